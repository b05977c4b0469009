// Stand-in for the notice SDK's BoardNewCount (jp.naver.common.android.notice; no registry here
// serves it).
package jp.naver.common.android.notice.board.model;

public class BoardNewCount {

	private final int fNewCount;

	public BoardNewCount(int newCount) {
		fNewCount = newCount;
	}

	public int getNewCount() {
		return fNewCount;
	}
}
