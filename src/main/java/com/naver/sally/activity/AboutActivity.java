/*
 * Shows the about screen, with the installed and the latest known app versions, an update button,
 * and rows that open the terms, privacy and legal pages in an in-app web view. On creation it
 * looks up the views, then fills in both versions, shows the update button only when
 * VersionUtil.needToUpdate returns true, and copies the latest version into the confirmed-version
 * preference. Every button and row sends its clicks to one onClick, which dispatches by comparing
 * the clicked view with each stored field.
 */
package com.naver.sally.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.LineMapApplication;
import com.naver.sally.LineMapConstant;
import com.naver.sally.ga.GA;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.VersionUtil;

import java.util.Locale;

import jp.linecorp.LINEMAPS.dev.R;
import jp.naver.common.android.notice.util.LanguageUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private TextView fTextViewCurrentVersion;
	private TextView fTextViewLatestVersion;
	private TextView fButtonUpdate;
	private String fCurrentVersion;
	private String fLatestVersion;
	private int fHitCount = 0;
	private LinearLayout fLinearLayoutBackKey;
	private LinearLayout fLinearLayoutTerm;
	private LinearLayout fLinearLayoutPrivacy;
	private LinearLayout fLinearLayoutLegal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookup must come first, because checkAppVersion writes into the text views and
		// the button it finds; in the reverse order those fields are still null.
		initContentView();
		checkAppVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fHitCount = 0;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Reports the screen view each time the activity becomes visible, not only when it is
		// created.
		GA.sendView(this);
	}

	private void initContentView(){
		setContentView(R.layout.about_activity);

		fTextViewCurrentVersion = (TextView) findViewById(R.id.TextView_about_view_current_version);
		fTextViewLatestVersion = (TextView) findViewById(R.id.TextView_about_view_latest_version);
		// The field is declared as a TextView but holds a Button, which works because Button
		// extends TextView.
		fButtonUpdate = (Button) findViewById(R.id.Button_about_activity_update);
		fButtonUpdate.setOnClickListener(this);

		fLinearLayoutBackKey = (LinearLayout) findViewById(R.id.LinearLayout_about_activity_back);
		fLinearLayoutBackKey.setOnClickListener(this);

		/* 서비스 약관 */
		fLinearLayoutTerm = (LinearLayout) findViewById(R.id.LinearLayout_about_activity_tos);
		fLinearLayoutTerm.setOnClickListener(this);

		/* 개인정보 처리방침 */
		fLinearLayoutPrivacy = (LinearLayout) findViewById(R.id.LinearLayout_about_activity_pp);
		fLinearLayoutPrivacy.setOnClickListener(this);

		/* 법적 고지 */
		fLinearLayoutLegal = (LinearLayout) findViewById(R.id.LinearLayout_about_activity_ln);
		fLinearLayoutLegal.setOnClickListener(this);

	}

	private void checkAppVersion(){
		// getCheckCurrentVersion also stores fCurrentVersion, which showLatestVersion reads next,
		// so this call must come before it.
		fTextViewCurrentVersion.setText(getCheckCurrentVersion());
		showLatestVersion();
		// Reads the preference again rather than fLatestVersion, but both hold the same value at
		// this point.
		LineMapPreferences.setConfirmLatestVersion(LineMapPreferences.getLatestVersion());
	}

	protected void showLatestVersion(){
		fLatestVersion = LineMapPreferences.getLatestVersion();
		// A null or empty value leaves the label showing its layout text, yet the comparison below
		// still runs with that value.
		if(fLatestVersion != null && !fLatestVersion.isEmpty()) {
			fTextViewLatestVersion.setText(fLatestVersion);
		}

		if(needToUpdate(fCurrentVersion, fLatestVersion)){
			fButtonUpdate.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no layout space.
			fButtonUpdate.setVisibility(View.GONE);
		}
	}

	private String getCheckCurrentVersion(){
		fCurrentVersion = LineMapApplication.getVersion();
		return fCurrentVersion;
	}

	private boolean needToUpdate(String currentVersion, String latestVersion){
		return VersionUtil.needToUpdate(currentVersion, latestVersion);
	}

	@Override
	public void onClick(View v) {
		// A view that matches none of the stored fields falls through and does nothing.
		if(v.equals(fButtonUpdate)){
			update();
		} else if(v.equals(fLinearLayoutTerm)) {
            getResources().getString(R.string.menu_about_crt);
            startWebview(LineMapConstant.LINEMAP_LAN_TERM_URL, getResources().getString(R.string.menu_about_tos));
        } else if(v.equals(fLinearLayoutPrivacy)) {
            startWebview(LineMapConstant.LINEMAP_LAN_PRIVACY_URL, getResources().getString(R.string.menu_about_pp));
        } else if(v.equals(fLinearLayoutLegal)) {
            startWebview(LineMapConstant.LINEMAP_LAN_LEGAL_URL, getResources().getString(R.string.menu_about_ln));
        }
		else if(v.equals(fLinearLayoutBackKey)){
			AboutActivity.this.finish();
		}
	}

	private void update(){
		try {
    		// Tries the market scheme first, and if no installed app handles it, the
    		// ActivityNotFoundException branch opens the same details page in a browser.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+LineMapConstant.PACAKGE_NAME)));
    	}catch(ActivityNotFoundException e){
    		startActivity(new Intent(
	          Intent.ACTION_VIEW, 
	          Uri.parse("http://play.google.com/store/apps/details?id=" 
	            										+ LineMapConstant.PACAKGE_NAME)));
    	}
	}

	private void startWebview(String strumeUrl, String title){

        Locale locale = Locale.getDefault();
        String languageCode = LanguageUtil.getLanguageCode(locale);
        // If LanguageUtil returns "ja", a base address B becomes B?lang=ja, so the page is
        // requested in the device's default language.
        String TermUrl = strumeUrl + "?lang=" + languageCode;

        // WebViewActivity must read the URL and the title with these same two keys.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(LineMapConstant.INTENTKEY_LAN_URL, TermUrl);
        intent.putExtra(LineMapConstant.INTENTKEY_LAN_TITLE, title);
        startActivity(intent);
    }

}
