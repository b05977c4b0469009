// Stand-in for the notice SDK's NoticeOption (jp.naver.common.android.notice; no registry here
// serves it): the kinds of notification that showNotices may show.
package jp.naver.common.android.notice.model;

import java.util.EnumSet;

import jp.naver.common.android.notice.notification.model.NotificationType;

public class NoticeOption {

	private final EnumSet<NotificationType> fShowingTypes = EnumSet.noneOf(NotificationType.class);

	public void addShowingType(NotificationType type) {
		fShowingTypes.add(type);
	}
}
