/*
 * Puts two tabs, Video and PDF, over a ViewPager whose VideoPdfFragmentAdapter gets the
 * activityName, courseId and subjectId extras. Listeners in both directions keep the tab and the
 * page in step. The header search sends its text, with the index of the current page, to the
 * adapter.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.exo.VideoPdfFragmentAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows a subject's videos and PDFs in two tabs; the header search filters the selected tab.
 */
public class VideoPdfTabViewActivity extends MenuActivity {
    VideoPdfFragmentAdapter adapter;
    /**
     * A field so that the search callback can read the current page.
     */
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_video_pdf_tab_view);
        showBackButton();

        String activityName = getIntent().getStringExtra("activityName");
        String courseId = getIntent().getStringExtra("courseId");
        String subjectId = getIntent().getStringExtra("subjectId");
        // The subjectName extra becomes the screen title.
        setTitle(getIntent().getStringExtra("subjectName"));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText("Video"));
        tabLayout.addTab(tabLayout.newTab().setText("PDF"));

        // The tab count, 2 here, tells the adapter how many pages to make.
        adapter = new VideoPdfFragmentAdapter(getSupportFragmentManager(), context, tabLayout.getTabCount(), activityName, courseId, subjectId);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Page index 0 is Video and 1 is PDF, matching the order the tabs are added in.
                adapter.onTextChanged(viewPager.getCurrentItem(), text);
            }
        });
    }
}
