/*
 * Wraps the SearchEditText inflated from search_edit_view and forwards each of its editor actions
 * to a single CallbackListener. Both constructors inflate and wire the field the same way. The
 * listener must be set before the first editor action, because it is called directly.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchEditView extends LinearLayout implements TextView.OnEditorActionListener {
    private SearchEditText fSearchEditText;
    private CallbackListener fListener;

    public SearchEditView(Context context, AttributeSet attr) {
        super(context, attr);

        inflate(getContext(), R.layout.search_edit_view, this);

        fSearchEditText = (SearchEditText) findViewById(R.id.editText);
        fSearchEditText.setOnEditorActionListener(this);
    }

    public SearchEditView(Context context) {
        super(context);

        inflate(getContext(), R.layout.search_edit_view, this);

        fSearchEditText = (SearchEditText) findViewById(R.id.editText);
        fSearchEditText.setOnEditorActionListener(this);
    }

    public void setCallbackListener(CallbackListener listener) {
        this.fListener = listener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the text view still applies its default
        // handling after the listener runs.
        fListener.onEditorAction(this, actionId, event);
        return false;
    }

    public String getText() {
        return fSearchEditText.getText().toString();
    }

    public interface CallbackListener {
        public void onEditorAction(SearchEditView view, int actionId, KeyEvent event);
    }

}
