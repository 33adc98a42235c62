/*
 * A screen shell that subclasses fill with their own content, placed in a frame under a header
 * with a title, logo, back button, search view and a right-side drawer. onCreate inflates
 * activity_menu, wires the header and drawer controls, fills the drawer's profile name and logout
 * row, and builds the menu rows from MenuEntry.getMenus(). Subclasses call setFrameView, setTitle,
 * showBackButton, setHeaderBackground and enableSearchView after super.onCreate, because those
 * methods use views looked up there. Logout and some drawer rows navigate only when
 * Util.isInternetConnected reports a connection.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.menu.MenuEntry;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public class MenuActivity extends BaseActivity {

    FrameLayout mainLayout;
    TextView headerTitleTextView;
    ImageView headerLogoImageView,headerBackButton;
    DrawerLayout mDrawerLayout;
    EditText headerSearchEditText;
    ImageButton clearTextButton;
    /**
     * Search UI opened from headerSearchButton; when it is enabled, the searchBarRelativeLayout
     * bar is hidden.
     */
    SimpleSearchView materialSearchView;
    RelativeLayout searchBarRelativeLayout;
    LinearLayout logoutButton;
    LinearLayout menusLinearLayout;

    /**
     * Made visible by enableSearchView, which also makes its click open materialSearchView.
     */
    private ImageButton headerSearchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before every findViewById below, because all the header and
        // drawer views come from activity_menu.
        setContentView(R.layout.activity_menu);

        mainLayout= findViewById(R.id.content_frame);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ImageView headerMenuButton = findViewById(R.id.headerMenuButton);
        headerBackButton = findViewById(R.id.headerBackButton);
        headerTitleTextView = findViewById(R.id.headerTitleTextView);
        headerLogoImageView = findViewById(R.id.headerLogoImageView);

        searchBarRelativeLayout = findViewById(R.id.searchBarRelativeLayout);
        headerSearchEditText = findViewById(R.id.headerSearchEditText);
        clearTextButton = findViewById(R.id.clearTextButton);


        materialSearchView = findViewById(R.id.searchView);
        headerSearchButton =  findViewById(R.id.headerSearchButton);


        // The drawer is addressed by Gravity.RIGHT, so it is expected on the right edge of
        // drawer_layout; each tap flips it between open and closed.
        headerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });


        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The back arrow acts like the system back key; showBackButton makes it visible.
              onBackPressed();
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        TextView profileName = navigationView.findViewById(R.id.nav_profileName);

        // getProfileName is read twice, once for the check and once for the text; when
        // ObjectUtil.notNull rejects it, the label reads Guest User.
        profileName.setText(ObjectUtil.notNull(AppManager.getInstance(context).getProfileName()) ?
                AppManager.getInstance(context).getProfileName() : "Guest User");

        logoutButton = navigationView.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout needs a connection: offline, the user stays signed in on this screen.
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the whole back stack, so after logout
                // the user cannot go back into a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (Util.isInternetConnected(context)) {
                    // The login status is cleared before LoginActivity starts, and finish() then
                    // closes this screen as well.
                    AppManager.getInstance(context).setLoginStatus(false);
                    startActivity(intent);
                    finish();
                }
            }
        });

        menusLinearLayout = navigationView.findViewById(R.id.menusLinearLayout);
        // createMenu fills menusLinearLayout, so it runs after that view has been found.
        createMenu();
    }


    /**
     * Takes a drawable or colour resource id and applies it to both headerView and the app bar, so
     * the two always match.
     */
    public void setHeaderBackground(int colourBackground){
        LinearLayout headerView = findViewById(R.id.headerView);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        headerView.setBackgroundResource(colourBackground);
        appBarLayout.setBackgroundResource(colourBackground);
    }

    /**
     * Switches the header to the SimpleSearchView. It hides the inline bar, shows the search
     * button and passes every query change to the callback. Closing the search sends an empty
     * string, so the callback can reset any filter. Returning false from each listener leaves the
     * default handling to the library.
     */
    public void enableSearchView(final HeaderSearchCallback headerSearchCallback){
        searchBarRelativeLayout.setVisibility(View.GONE);
        headerSearchButton.setVisibility(View.VISIBLE);

        materialSearchView.enableVoiceSearch(true);

        headerSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialSearchView.showSearch();
            }
        });

        materialSearchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                headerSearchCallback.onTextChanged(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextCleared() {
                return false;
            }
        });

        materialSearchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                headerSearchCallback.onTextChanged("");
            }

            @Override
            public void onSearchViewShownAnimation() {

            }

            @Override
            public void onSearchViewClosedAnimation() {

            }
        });

    }

    private void startAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        clearTextButton.startAnimation(anim);
    }
    /**
     * The zoom-out runs first, and the button is hidden only in onAnimationEnd, so it stays
     * visible until the animation finishes.
     */
    private void endAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearTextButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clearTextButton.startAnimation(anim);
    }

    /**
     * Swaps whatever the frame holds for this view, which leaves exactly one child. The view must
     * not already have a parent, or addView throws.
     */
    public void setFrameView(View dynamicView){
        mainLayout.removeAllViews();
        mainLayout.addView(dynamicView);
    }

    public void setFrameView(int resourceId){
        // Inflating with mainLayout as the parent but attachToRoot false keeps the layout's own
        // FrameLayout params, and the view is added only once, by addView.
        View dynamicView = getLayoutInflater().inflate(resourceId,mainLayout,false);
        mainLayout.removeAllViews();
        mainLayout.addView(dynamicView);
    }

    /**
     * Overloads Activity.setTitle(CharSequence); a String argument picks this version, which
     * changes only the header views. A null or empty name leaves the logo showing. A name longer
     * than 17 characters is cut to its first 14 plus "...": a 20-character title shows 14
     * characters and the dots, 17 in all, while a 17-character title shows in full.
     */
    public void setTitle(String name){
        if (name!=null && !name.isEmpty()){
            headerLogoImageView.setVisibility(View.INVISIBLE);
            headerTitleTextView.setVisibility(View.VISIBLE);
            headerTitleTextView.setText(name.length()> 17 ? name.substring(0,14)+"..." : name);
        }
    }

    public void showBackButton(){
        headerBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Rebuilds the drawer menu from MenuEntry.getMenus(); each entry is matched on its title text,
     * so renaming a title moves it into the generic class-path branch.
     */
    private void createMenu(){
        // Clearing first stops the rows from doubling if the menu is rebuilt.
        menusLinearLayout.removeAllViews();
        for (final MenuEntry menuEntry: MenuEntry.getMenus()){
            // With a null parent, the row's root layout params from the XML are dropped, and
            // menusLinearLayout gives it default params when the row is added.
            View view = getLayoutInflater().inflate(R.layout.item_header_menu,null,false);
            ImageView iconImageView = view.findViewById(R.id.iconImageView);
            TextView titleTextView = view.findViewById(R.id.titleTextView);

            iconImageView.setImageResource(menuEntry.getIcon());
            titleTextView.setText(menuEntry.getTitle());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share App opens a chooser with the app name as subject and the
                    // application_url string in the text. It does no connection check and leaves
                    // the drawer open.
                    if (menuEntry.getTitle().equals("Share App")){
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
                        String shareMessage= "Let me recommend you this application\n\n"+getResources().getString(R.string.application_url);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "Choose one"));
                    }

                    else if (menuEntry.getTitle().equals("Join Telegram Group")){
                        // The group link opens in a browser only when online; offline, the tap
                        // does nothing.
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                        launchBrowser.setData(Uri.parse("https://group-invite.example/join"));
                        if (Util.isInternetConnected(context)) {
                            if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            startActivity(launchBrowser);
                        }
                    }

                    else if (menuEntry.getTitle().equals("Downloads")){
                        // Unlike the class-path branch, Downloads starts without a connection
                        // check. CLEAR_TOP reuses a DownloadsTabViewActivity already in the stack
                        // and removes the activities above it.
                        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                        startActivity(intent);
                    }

                    else {
                        try {
                            // Any other title is resolved by reflection from getClassPath(). An
                            // unknown class name is only printed, and the tap does nothing. The
                            // class lookup comes before the connection check, so it runs even
                            // offline.
                            Class<?> activity = Class.forName(menuEntry.getClassPath());
                            Intent intent = new Intent(context, activity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (Util.isInternetConnected(context)) {

                                if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                }
                                startActivity(intent);
                            }
                        } catch (java.lang.ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Rows are added in the order getMenus() returns them.
            menusLinearLayout.addView(view);
        }

    }

}
