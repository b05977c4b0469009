// Stand-in for the notice SDK's NotificationType (jp.naver.common.android.notice; no registry here
// serves it).
package jp.naver.common.android.notice.notification.model;

public enum NotificationType {
	maintenance, forceupdate, system
}
