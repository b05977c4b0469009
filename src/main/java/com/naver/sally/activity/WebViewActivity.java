/*
 * Shows a web page under a title bar. onCreate sets up the views, then show reads the URL and
 * TITLE extras from the launching intent. It sets the title and loads the page with JavaScript and
 * DOM storage enabled. Tapping the header closes the activity.
 */
package com.naver.sally.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.ga.GA;

import jp.linecorp.LINEMAPS.dev.R;

public class WebViewActivity extends Activity
{
    private LinearLayout fHeaderLayout;
    private TextView fTextViewTitle;

    private WebView fWebview;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initContentView must run first, since show uses the title view and WebView it looks up.
        initContentView();
        show();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        GA.sendView(this);
    }

    private void initContentView()
    {
        setContentView(R.layout.webview_activity);

        // titlebar 관련
        fTextViewTitle = (TextView)findViewById(R.id.TextView_webview_activity_title);

        fHeaderLayout = (LinearLayout)findViewById(R.id.LinearLayout_webview_activity_header);
        fHeaderLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        fWebview = (WebView)findViewById(R.id.WebView_about_webview_activity);
    }

    public void show()
    {
        String url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("TITLE");

        fTextViewTitle.setText(title);

        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        fWebview.setWebViewClient(new WebViewClient());
        fWebview.getSettings().setJavaScriptEnabled(true);
        fWebview.getSettings().setDomStorageEnabled(true);
        fWebview.loadUrl(url);
    }
}
