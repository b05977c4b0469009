/*
 * Reuses the result map in place when a new intent carries "clearResult", otherwise relaunches
 * itself with that intent and finishes; tracking updates follow fQuickResultMode.
 */
package com.naver.sally.activity;

import android.content.Intent;

public class SearchResultMapActivity extends DefaultMapActivity {
	@Override
	protected void onNewIntent(Intent intent) {
		boolean reuseResultMap = intent.getBooleanExtra("clearResult", false);

		if (reuseResultMap) {
			fBackToMain = intent.getBooleanExtra("backToMain", false);
			onClear();
		} else {
			intent.setFlags(0);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected boolean isTrackingUpdateAvailable() {
		return fQuickResultMode;
	}
}
