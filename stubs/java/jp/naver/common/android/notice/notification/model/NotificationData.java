// Stand-in for the notice SDK's NotificationData (jp.naver.common.android.notice; no registry here
// serves it). With no notice server there is never a banner to hand over.
package jp.naver.common.android.notice.notification.model;

public class NotificationData {
}
