package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.DownloadsVideoPdfFragmentAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * Downloads screen: a Videos tab and a PDFs tab. A download request in the extras (videoTitle,
 * videoId, videoImg, videoStreamURL, downloadType) goes to the tabs, and selectedTab picks the tab
 * shown first; header search goes to the selected tab.
 */
public class DownloadsTabViewActivity extends MenuActivity {

    DownloadsVideoPdfFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_downloads_tab_view);
        setTitle("Downloads");
        showBackButton();

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("PDFs"));

        adapter = new DownloadsVideoPdfFragmentAdapter(getSupportFragmentManager(), context, 2,
                getIntent().getStringExtra("videoTitle"),
                getIntent().getStringExtra("videoId"),
                getIntent().getStringExtra("videoImg"),
                getIntent().getStringExtra("videoStreamURL"),
                getIntent().getStringExtra("downloadType"));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedTab", 0));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                adapter.onTextChanged(viewPager.getCurrentItem(), text);
            }
        });
    }
}
