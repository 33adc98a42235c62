/*
 * Single-method callback that passes the chosen position as an int.
 */
package co.lorrefen.study.trend1.callback;

public interface PlayerSelectionCallback {
    void onPlayerSelection(int position);
}
