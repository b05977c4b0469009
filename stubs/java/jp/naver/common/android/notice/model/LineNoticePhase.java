// Stand-in for the notice SDK's LineNoticePhase (jp.naver.common.android.notice; no registry here
// serves it).
package jp.naver.common.android.notice.model;

public enum LineNoticePhase {
	BETA, REAL
}
