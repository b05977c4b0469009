// Stand-in for the notice SDK's AbstractLineNoticeListener (jp.naver.common.android.notice; no
// registry here serves it).
package jp.naver.common.android.notice;

import jp.naver.common.android.notice.notification.model.NotificationData;

public abstract class AbstractLineNoticeListener {

	public abstract void onReceiveAppLink(String appLink);

	public abstract void onShowBanner(NotificationData notificationData);

	/** Called once showNotices has shown all it had to show. */
	public void onFinishShowNotifications() {
	}
}
