// Stand-in for the notice SDK's BoardInfo (jp.naver.common.android.notice; no registry here serves
// it).
package jp.naver.common.android.notice.board.model;

public class BoardInfo {

	public String category;
	public String headerTitle;
	public int listSize;
}
