/*
 * A plain EditText subclass that only passes its constructor arguments through, giving the search
 * field its own type in layouts.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

}
