/*
 * Header bar around an NCSearchText that turns its callbacks into four events on a
 * SearchEditTopViewEventListener: back, clear, query change and search request. The listener field
 * never holds null. It starts as a do-nothing listener, and setEventListener falls back to that
 * listener, so callbacks may fire before a caller attaches. The search action or Enter trims the
 * text and requests a search only if something remains. The field's buttons map to clear or back.
 * The keyboard helpers move focus along with showing or hiding the keyboard.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchEditTopView extends LinearLayout implements NCSearchText.CallBackListener {
    public static final String TAG = SearchEditTopView.class.getSimpleName();
    protected NCSearchText searchText;
    /**
     * Do-nothing default that stands in whenever no real listener is attached.
     */
    private SearchEditTopViewEventListener nullListener = new SearchEditTopViewEventListener() {
        @Override
        public void onTapBack(SearchEditTopView view) {}
        @Override
        public void onRequestQuery(SearchEditTopView view, String query) {}
        @Override
        public void onClear(SearchEditTopView view) {}
        @Override
        public void onChangeQuery(SearchEditTopView view, String text) {}
    };

    private SearchEditTopViewEventListener listener = nullListener;

    public SearchEditTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditTopView(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: initContentView must assign searchText before this class registers as its
     * callback. A subclass overriding initContentView must still assign searchText, or the next
     * line fails.
     */
    protected void init() {
        initContentView();
        searchText.setCallBackListener(this);
    }

    protected void initContentView() {
        inflate(getContext(), R.layout.search_edit_top_view, this);
        searchText = (NCSearchText) findViewById(R.id.SearchText_search_edit_top_view);
        searchText.setDelBtnRightMargin(19.5f);
        searchText.setDelBtnLeftMargin(22f);
    }

    public void setHintText(String hint) {
        // Guard for calls made while searchText is unassigned.
        if (searchText == null) {
            return;
        }
        searchText.setHint(hint);
    }

    public void setHintColor(int res) {
        if (searchText == null) {
            return;
        }
        searchText.setHintColor(res);
    }
    
    /**
     * Acts only when the field has focus. Focus is cleared before the keyboard is hidden.
     */
    public void dismissKeyboard() {
        if (searchText.hasFocus()) {
            searchText.clearFocus();
            searchText.hideKeyboard();
        }
    }

    public boolean isKeyboardVisible() {
        return searchText.isKeyboardVisible();
    }
    
    /**
     * Focus is requested first so the keyboard is shown for this field.
     */
    public void showKeyboard() {
        searchText.requestFocus();
        searchText.postShowKeyboard();
    }

    public void setText(String text) {
        searchText.setText(text);
    }

    public String getText() {
        return searchText.getText();
    }

    public void setEventListener(SearchEditTopViewEventListener listener) {
        // A null argument resets to the do-nothing listener, so the callbacks below never need a
        // null check.
        if (listener == null) {
            this.listener = this.nullListener;
        } else {
            this.listener = listener;
        }
    }

    @Override
    public void onCommitCompletion(NCSearchText view, CompletionInfo text) {
        // ignore
    }

    @Override
    public void onEditorFocusChange(NCSearchText view, boolean hasFocus) {
        // ignore
    }

    @Override
    public void onButtonClick(NCSearchText view, int buttonType) {
        // 3: delete button, 4: back button
        if (buttonType == 3) {
            // The keyboard is requested again before the listener hears of the clear.
            view.postShowKeyboard();
            listener.onClear(this);
        } else if (buttonType == 4) {
            listener.onTapBack(this);
        }
    }

    @Override
    public void afterTextChanged(NCSearchText view, String text) {
        listener.onChangeQuery(this, text);
    }

    @Override
    public boolean onEditorAction(NCSearchText view, int actionId, KeyEvent event) {
        boolean handled = false;

        // Accepts the IME search action, or a hardware Enter key only on key-down. The key-up of
        // the same press falls to the else branch and returns false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            handled = true;
            // The text is trimmed, so "  cafe " requests "cafe". Text of only spaces requests
            // nothing but still counts as handled.
            String query = view.getText().trim();
            if (query.length() > 0) {
                requestSearch(query);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * A protected hook, so subclasses can change what a search request does.
     */
    protected void requestSearch(String query) {
        listener.onRequestQuery(this, query);
    }

    public void setTextSize(float size) {
        searchText.setTextSize(size);
    }

    public interface SearchEditTopViewEventListener {
        void onTapBack(SearchEditTopView view);
        void onRequestQuery(SearchEditTopView view, String query);
        void onClear(SearchEditTopView view);
        void onChangeQuery(SearchEditTopView view, String text);
    }

}
