/*
 * Presents a two-page pager for a downloads screen. Both pages are built in the constructor from
 * the same title, id, image, stream URL and download type. The host screen sends search text
 * through onTextChanged, which picks a page by tab index. The target is the instance most recently
 * returned by instantiateItem, or the constructor's instance if none has been returned yet.
 */
package co.lorrefen.study.trend1.players;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;

/**
 * Pager with two tabs: position 0 holds downloaded videos and position 1 holds downloaded PDFs.
 * Both fragments are built once here and reused; instantiateItem keeps the instances the pager
 * shows, so search text reaches them.
 */
public class DownloadsVideoPdfFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private int totalTabs;
    /**
     * Package-private and replaced in instantiateItem, so they may not stay the objects the
     * constructor made.
     */
    DownloadsVideoFragmentTabView videoFragmentTabView;
    DownloadsPdfFragmentTabView pdfFragmentTabView;

    public DownloadsVideoPdfFragmentAdapter(FragmentManager manager,
                                            Context context,
                                            int totalTabs,
                                            String videoTitle,
                                            String videoId,
                                            String imageURL,
                                            String videoStreamURL,
                                            String downloadType) {
        super(manager);
        this.context = context;
        // getCount reports this value as given; it is not checked against the two pages getItem
        // can supply.
        this.totalTabs = totalTabs;

        // Both pages are created up front with identical arguments. FragmentPagerAdapter asks
        // getItem only when its manager has no fragment stored for a position.
        videoFragmentTabView = DownloadsVideoFragmentTabView.newInstance(videoTitle, videoId, imageURL, videoStreamURL, downloadType);
        pdfFragmentTabView = DownloadsPdfFragmentTabView.newInstance(videoTitle, videoId, imageURL, videoStreamURL, downloadType);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            default:
                return null;
        }
    }

    /**
     * A recreated pager shows the fragments its manager restored, not getItem's, so those are the
     * ones kept.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already held by the manager for this position, and
        // falls back to getItem only when there is none.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof DownloadsVideoFragmentTabView) videoFragmentTabView = (DownloadsVideoFragmentTabView) fragment;
        if (fragment instanceof DownloadsPdfFragmentTabView) pdfFragmentTabView = (DownloadsPdfFragmentTabView) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    /**
     * Tab 0 routes to the video page and tab 1 to the PDF page; any other index is ignored. For
     * example, (1, "alg") filters only the PDF list.
     */
    public void onTextChanged (int selectedTab, String searchText) {
        switch (selectedTab) {
            case 0:
                videoFragmentTabView.onTextChanged(searchText);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(searchText);
                break;
        }
    }
}
