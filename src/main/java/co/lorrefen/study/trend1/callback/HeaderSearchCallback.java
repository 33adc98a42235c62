/*
 * Single-method callback that passes a changed text string to its implementer.
 */
package co.lorrefen.study.trend1.callback;

public interface HeaderSearchCallback {
     void onTextChanged(String str);
}
