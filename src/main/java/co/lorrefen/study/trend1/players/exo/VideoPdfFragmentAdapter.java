/*
 * Serves a two-page pager: page 0 is a video tab and page 1 a PDF tab, both made from the same
 * activity name, course id and subject id. getItem hands out the two kept fragments,
 * instantiateItem swaps in whichever fragments the manager actually attaches, and onTextChanged
 * forwards filter text to the kept tab for a position. getCount reports totalTabs as given.
 */
package co.lorrefen.study.trend1.players.exo;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;

public class VideoPdfFragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private int totalTabs;
    VideoFragmentTabView videoFragmentTabView;
    PdfFragmentTabView pdfFragmentTabView;
    private String activityName, courseId, subjectId;
    public VideoPdfFragmentAdapter(@NonNull FragmentManager fm,  Context context, int totalTabs, String activityName, String courseId, String subjectId) {
        super(fm);
        this.context = context;
        this.totalTabs = totalTabs;
        this.activityName = activityName; this.courseId = courseId; this.subjectId = subjectId;
        // Both tabs are built eagerly here, so getItem returns these same instances rather than
        // making new ones.
        videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, subjectId);
        pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, subjectId);
    }
    public VideoPdfFragmentAdapter(FragmentManager fm, int behavior, Context context, int totalTabs, String activityName, String courseId, String subjectId) {
        // The behavior value goes to FragmentPagerAdapter, which uses it to set the lifecycle
        // state of pages that are not current.
        super(fm, behavior);
        this.context = context;
        this.totalTabs = totalTabs;
        this.activityName = activityName; this.courseId = courseId; this.subjectId = subjectId;
        videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, subjectId);
        pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, subjectId);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields null, so totalTabs above 2 has no page to show.
        switch (position) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    /**
     * A recreated pager shows the fragments its manager restored, not getItem's; the tabs kept
     * here follow the ones shown, so the filter text reaches them.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass first looks for a fragment already in the manager for this position, and
        // calls getItem only when none is found.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof VideoFragmentTabView) videoFragmentTabView = (VideoFragmentTabView) fragment;
        if (fragment instanceof PdfFragmentTabView) pdfFragmentTabView = (PdfFragmentTabView) fragment;
        return fragment;
    }

    public void onTextChanged(int position, String filterText) {
        // Positions other than 0 and 1 are ignored.
        switch (position) {
            case 0:
                videoFragmentTabView.onTextChanged(filterText);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(filterText);
                break;
        }
    }
}
