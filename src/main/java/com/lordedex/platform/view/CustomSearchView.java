/*
 * A SearchView that stays expanded and exposes its inner query field so callers can move or close
 * the suggestion drop-down. When the back key is released before the input method handles it, it
 * posts a SearchBackPressedHolder on the default EventBus. Each constructor looks up the inner
 * field once.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.event.SearchBackPressedHolder;

public class CustomSearchView extends SearchView {
    SearchAutoComplete searchSrcTextView;


    public CustomSearchView(Context context) {
        super(context);
        initViews();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    void initViews() {
        // The result may be null if the inflated SearchView has no search_src_text child.
        // setAnchorId and dismissSuggestions check for that case and then do nothing.
        searchSrcTextView = (SearchAutoComplete) findViewById(R.id.search_src_text);
        // Keeps the query field shown instead of collapsing the view to a search icon.
        setIconifiedByDefault(false);
    }

    /**
     * id is the view id that the suggestion list drops below.
     */
    public void setAnchorId(int id) {
        if (searchSrcTextView != null) {
            searchSrcTextView.setDropDownAnchor(id);
        }
    }

    public void dismissSuggestions() {
        if (searchSrcTextView != null) {
            searchSrcTextView.dismissDropDown();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left,int top,int right,int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public SearchAutoComplete getmSearchSrcTextView() {
        return searchSrcTextView;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back released while the input method is still showing
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Posting only on ACTION_UP gives one event per back press, not one for the down and
            // another for the up.
            de.greenrobot.event.EventBus.getDefault().post(new SearchBackPressedHolder());
        }

        // The event still goes to the superclass, so posting SearchBackPressedHolder does not consume the back
        // press.
        return super.dispatchKeyEventPreIme(event);
    }
}
