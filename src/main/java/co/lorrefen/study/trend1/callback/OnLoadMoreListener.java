/*
 * Callback with no arguments, invoked to ask for more items.
 */
package co.lorrefen.study.trend1.callback;

public interface OnLoadMoreListener {
    void loadMore();
}
