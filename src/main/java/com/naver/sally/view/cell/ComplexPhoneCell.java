/*
 * Builds a phone row from a LocalPhone, showing the first title and the number and hiding
 * whichever is absent. The phone icon is hidden along with the number.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.model.LocalInfoModel;

import jp.linecorp.LINEMAPS.dev.R;

public class ComplexPhoneCell extends LinearLayout {

    private ImageView fIcon;

    public ComplexPhoneCell(Context context, LocalInfoModel.LocalPhone localPhone) {
        super(context);
        inflate(context, R.layout.complex_phone_cell, this);

        TextView title = (TextView) findViewById(R.id.TextView_ComplexPhoneCell_title);
        TextView phone = (TextView) findViewById(R.id.TextView_ComplexPhoneCell_phone);
        fIcon = (ImageView) findViewById(R.id.ImageView_ComplexPhoneCell_icon);

        // Only the first title is used; an empty list hides the title view.
        if (localPhone.titles.size() > 0) {
            title.setText(localPhone.titles.get(0).title);
        } else {
            title.setVisibility(View.GONE);
        }

        // The icon goes with the number: an empty number hides both.
        if (!TextUtils.isEmpty(localPhone.phone)) {
            phone.setText(localPhone.phone);
        } else {
            phone.setVisibility(View.GONE);
            fIcon.setVisibility(View.GONE);
        }
    }
}
