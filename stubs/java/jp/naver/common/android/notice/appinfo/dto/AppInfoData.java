// Stand-in for the notice SDK's AppInfoData (jp.naver.common.android.notice; no registry here
// serves it).
package jp.naver.common.android.notice.appinfo.dto;

public class AppInfoData {

	/** The latest version of the app. */
	public String version;
}
