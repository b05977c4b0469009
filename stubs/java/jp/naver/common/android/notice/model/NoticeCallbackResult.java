// Stand-in for the notice SDK's NoticeCallbackResult (jp.naver.common.android.notice; no registry
// here serves it).
package jp.naver.common.android.notice.model;

public class NoticeCallbackResult<T> {

	private final T fData;

	public NoticeCallbackResult(T data) {
		fData = data;
	}

	public T getData() {
		return fData;
	}
}
