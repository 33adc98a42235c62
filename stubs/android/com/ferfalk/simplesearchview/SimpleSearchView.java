// Stand-in for com.ferfalk:simplesearchview (SimpleSearchView), which no registry serves: a bar with
// a text field and a close control, built in code, hidden until showSearch(). Only the members the
// app calls.
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The library's voice button, reveal animation and clear control are left out, so
 * onQueryTextSubmit and onQueryTextCleared are never called. The library calls them when the
 * keyboard submits a query or the clear control empties the field.
 */
public class SimpleSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();

        void onSearchViewShownAnimation();

        void onSearchViewClosedAnimation();
    }

    private final EditText searchEditText;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        searchEditText = new EditText(context);
        searchEditText.setHint("Search");
        addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        addView(close);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null && getVisibility() == VISIBLE) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(GONE);
    }

    public void enableVoiceSearch(boolean voiceSearch) {
        // no voice input on this host: the text field is the only way in
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        searchEditText.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
            // This runs straight after the shown callback because no animation plays. The library
            // calls the animation callbacks only once its reveal or hide animation ends, and
            // closeSearch below does the same here.
            searchViewListener.onSearchViewShownAnimation();
        }
    }

    public void closeSearch() {
        setVisibility(GONE);
        searchEditText.setText("");
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
            searchViewListener.onSearchViewClosedAnimation();
        }
    }
}
