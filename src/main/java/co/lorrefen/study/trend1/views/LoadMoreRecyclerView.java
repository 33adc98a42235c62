/*
 * Extends RecyclerView with a scroll listener that asks a registered listener for more items once
 * the end of the list comes into view during a downward scroll. A boolean latch stops repeated
 * requests. The latch is set when loadMore fires, and it must be cleared by calling canLoadMore
 * after the new page is added, or no further requests are made. concatArray is a static helper for
 * joining two JSON pages.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.callback.OnLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadMoreRecyclerView extends RecyclerView {
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setHasFixedSize(true);
        OnScrollListener onScrollListener = new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a LinearLayoutManager or one of its subclasses is checked, and only
                // downward scrolls (dy > 0) count. Any other layout manager never triggers
                // loading.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (dy > 0) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (!isLoading) {
                            // Fires when the visible rows reach the end: 10 visible rows starting
                            // at position 40, with 50 items, gives 50 >= 50. The latch is set only
                            // when a listener exists.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                if (onLoadMoreListener != null) {
                                    isLoading = true;
                                    onLoadMoreListener.loadMore();
                                }
                            }
                        }
                    }
                }
            }
        };
        addOnScrollListener(onScrollListener);
    }

    /**
     * Copies the elements of arr1 and then those of arr2 into a new array. If a JSONException
     * occurs, it returns arr1 itself rather than a partial result.
     */
    public static JSONArray concatArray(JSONArray arr1, JSONArray arr2) {
        try {
            JSONArray result = new JSONArray();
            for (int i = 0; i < arr1.length(); i++) {
                result.put(arr1.get(i));
            }
            for (int i = 0; i < arr2.length(); i++) {
                result.put(arr2.get(i));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return arr1;
        }
    }

    public void canLoadMore() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
