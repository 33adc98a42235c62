/*
 * Reuses activity_menu as a plain content shell. The menu area is hidden, subclasses swap their
 * content into the frame, and they can set a header title and recolour the header. It wires no
 * drawer, search or back button. setFrameView and setTitle use views found in onCreate, so they
 * belong after super.onCreate.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

public class NoMenuActivity extends BaseActivity {

    FrameLayout mainLayout;
    TextView headerTitleTextView;
    ImageView headerLogoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mainLayout= findViewById(R.id.content_frame);
        RelativeLayout menuRelativeLayout = findViewById(R.id.menuRelativeLayout);
        // Hiding menuRelativeLayout removes the menu controls from the shared header.
        menuRelativeLayout.setVisibility(View.GONE);
        headerTitleTextView  = findViewById(R.id.headerTitleTextView);
        headerLogoImageView  = findViewById(R.id.headerLogoImageView);
    }

    /**
     * Replaces the frame's content with this single view, which must not already have a parent.
     */
    public void setFrameView(View dynamicView){
        mainLayout.removeAllViews();
        mainLayout.addView(dynamicView);
    }

    public void setFrameView(int resourceId){
        // Inflating against mainLayout without attaching keeps the layout's FrameLayout params;
        // addView then attaches it once.
        View dynamicView = getLayoutInflater().inflate(resourceId,mainLayout,false);
        mainLayout.removeAllViews();
        mainLayout.addView(dynamicView);
    }

    /**
     * Overloads Activity.setTitle(CharSequence) for String arguments. Unlike MenuActivity, it
     * shows the name in full without cutting it short.
     */
    public void setTitle(String name){
        if (name!=null && name!=""){
            headerLogoImageView.setVisibility(View.INVISIBLE);
            headerTitleTextView.setVisibility(View.VISIBLE);
            headerTitleTextView.setText(name);
        }
    }

    /**
     * Gives headerView and the app bar the same drawable or colour resource.
     */
    public void setHeaderBackground(int colourBackground){
        LinearLayout headerView = findViewById(R.id.headerView);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        headerView.setBackgroundResource(colourBackground);
        appBarLayout.setBackgroundResource(colourBackground);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
}
