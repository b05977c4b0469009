// Stand-in for the notice SDK's LineNotice (jp.naver.common.android.notice; no registry here serves
// it). There is no notice server: showNotices has nothing to show and tells the listener so on
// the main thread, the board lists no notices, the latest version is the installed one and no
// notice is new. Every answer comes on the main thread, after the call returns.
package jp.naver.common.android.notice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.model.NoticeCallbackResult;
import jp.naver.common.android.notice.model.NoticeOption;

public final class LineNotice {

	private static Context sContext;

	private LineNotice() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void showNotices(boolean showDialogs, NoticeOption option, LineNoticeCallback<?> callback) {
		final AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onFinishShowNotifications();
				}
			});
		}
	}

	public static void showBoard(String category) {
		Intent intent = new Intent(sContext, LineNoticeConfig.getBoardActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}

	public static void getAppInfo(final LineNoticeCallback<AppInfoData> callback) {
		post(new Runnable() {
			@Override
			public void run() {
				AppInfoData data = new AppInfoData();
				try {
					data.version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					callback.onResult(false, null);
					return;
				}
				callback.onResult(true, new NoticeCallbackResult<AppInfoData>(data));
			}
		});
	}

	public static void getBoardNewCount(String category, final LineNoticeCallback<BoardNewCount> callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(true, new NoticeCallbackResult<BoardNewCount>(new BoardNewCount(0)));
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
