// Stand-in for the notice SDK's NoticeBoardActivity (jp.naver.common.android.notice; no registry
// here serves it): a vertical page with the header that a subclass adds, then the board's
// notices. There is no notice server, so the board says it has none.
package jp.naver.common.android.notice.board;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.naver.common.android.notice.res.NoticeLanguage;

public class NoticeBoardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		addHeader(root);
		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText(NoticeLanguage.getString("board_no_article"));
		root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}

	/** Lets a subclass put its own header above the notices. */
	public void addHeader(LinearLayout parentLayout) {
	}
}
