/*
 * A website row that shows the URL and, on tap, logs an analytics event and opens the address with
 * an ACTION_VIEW intent. An empty URL hides the text view and attaches no listener.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.ga.GA;
import com.naver.sally.model.LocalInfoModel;

import jp.linecorp.LINEMAPS.dev.R;

public class ComplexUrlCell extends LinearLayout {

    public ComplexUrlCell(Context context, final LocalInfoModel.LocalUrl localUrl) {
        super(context);
        inflate(context, R.layout.complex_url_cell, this);

        TextView url = (TextView) findViewById(R.id.TextView_ComplexUrlCell_url);

        if (!TextUtils.isEmpty(localUrl.url)) {
            url.setText(localUrl.url);
            url.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GA.sendEvent("Information", "website");
                    String urlString = localUrl.url;
                    if (!urlString.startsWith("http")) {
                        urlString = "http://" + urlString;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    // The intent is started from the view's own context.
                    getContext().startActivity(intent);
                }
            });

        } else {
            url.setVisibility(View.GONE);
        }
    }

}
