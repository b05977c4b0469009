// Stand-in for the notice SDK's LineNoticeDomain (jp.naver.common.android.notice; no registry here
// serves it).
package jp.naver.common.android.notice.model;

public enum LineNoticeDomain {
	LINE3RD
}
