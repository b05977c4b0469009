// Stand-in for the notice SDK's LineNoticeCallback (jp.naver.common.android.notice; no registry
// here serves it).
package jp.naver.common.android.notice;

import jp.naver.common.android.notice.model.NoticeCallbackResult;

public interface LineNoticeCallback<T> {
	void onResult(boolean success, NoticeCallbackResult<T> result);
}
