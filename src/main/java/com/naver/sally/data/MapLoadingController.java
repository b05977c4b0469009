/*
 * Works out which complex group a map-opening intent points to, makes sure that group's data is
 * loaded or downloaded, and only then launches the intent. startActivity, or
 * startActivityForResult after it records a request code, resolves the group id through
 * loadIntent. onCheckDownload then builds both progress dialogs and calls download if the group is
 * invalidated, or loadGroup otherwise. loadGroup falls back to download when loading yields
 * nothing, and both paths call start on success. The dialogs and fLoadingGroupId are shared
 * fields, so onCheckDownload must run before loadGroup or download can use them.
 */
package com.naver.sally.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.naver.map.model.ComplexGroupData;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.GroupNode;
import com.naver.map.model.Node;
import com.naver.map.model.ZoneNode;
import com.naver.map.util.ProgressMonitor;
import com.naver.sally.activity.MainGridActivity;
import com.naver.sally.dialog.DownloadProgressDialog;
import com.naver.sally.dialog.LineMapProgressDialog;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class MapLoadingController {

	private final Intent fIntent;
	private final Activity fActivity;
	private LineMapProgressDialog fProgressDialog;
	private DownloadProgressDialog fDownloadProgressDialog;
	private Uri fSchemeData;
	/**
	 * Group id set by loadIntent; it stays null when no lookup finds a group, and loadMap then
	 * shows a toast instead of loading.
	 */
	private String fLoadingGroupId;
	/**
	 * Null unless startActivityForResult set it; start uses it to choose between a result launch
	 * and a plain launch.
	 */
	private Integer fRequestCode;
	/**
	 * When true, the host activity is finished after a successful launch and also after a failed
	 * download.
	 */
	private boolean fFinishOnStartActivity = false;
	/**
	 * Read from the intent's backToMain extra; it only matters on a failed download with finishing
	 * enabled.
	 */
	private boolean fBackToMain = false;

	public MapLoadingController(Activity activity, Intent intent) {
		this(activity, intent, false);
	}

	public MapLoadingController(Activity activity, Intent intent, boolean finishOnStartActivity) {
		fActivity = activity;
		fIntent = intent;
		fFinishOnStartActivity = finishOnStartActivity;
		fBackToMain = fIntent.getBooleanExtra("backToMain", false);
	}

	public void startActivity() {
		ChunkDataManager cdm = ChunkDataManager.getInstance();

		// Without a data manager no ids can be resolved, so a network popup is shown and nothing
		// else runs.
		if (cdm == null) {
			UIUtil.showShortToast(fActivity, fActivity.getResources().getString(R.string.popup_network));
			return;
		}

		loadIntent();
		loadMap();
	}

	private void loadMap() {
		if (fLoadingGroupId == null) {
			UIUtil.showShortToast(fActivity, fActivity.getResources().getString(R.string.popup_noshow));
		} else
			onCheckDownload();
	}

	private void loadIntent() {
		ChunkDataManager cdm = ChunkDataManager.getInstance();

		fSchemeData = fIntent.getData();

		Metadata meta = cdm.getMetadata();
		// A URI in the intent takes priority and its complexGroupId query parameter is used as is;
		// otherwise searchCode, then zoneId or complexId are tried.
		if (fSchemeData != null)
			fLoadingGroupId = fSchemeData.getQueryParameter("complexGroupId");
		else {
			String searchCode = fIntent.getStringExtra("searchCode");
			if (searchCode != null) {
				Node searchNode = meta.getNodeByLocalNum(searchCode);
				if (searchNode != null) {
					fLoadingGroupId = searchNode.getGroupId();
				}
			} else {
				String zoneId = fIntent.getStringExtra("zoneId");
				String complexId = fIntent.getStringExtra("complexId");
				// A zone id overrides any complexId extra: the zone's grandparent is taken as the
				// complex. An unknown zone leaves the group id null.
				if (zoneId != null) {
					ZoneNode zoneNode = meta.getZoneNode(zoneId);
					if (zoneNode == null)
						return;
					complexId = zoneNode.getParent().getParent().getId();
				}
				// The group is the parent of the complex node; an unknown or absent complex id
				// leaves the group id null.
				ComplexNode complexNode = meta.getComplexNode(complexId);
				if (complexNode != null)
					fLoadingGroupId = complexNode.getParent().getId();
			}
		}
	}

	private void loadGroup() {
		// Loads already stored group data off the UI thread; any exception is treated as a null
		// result, which sends control to download instead of start.
		new AsyncTask<String, Void, ComplexGroupData>() {
			protected void onPreExecute() {
				// Attaching the task to the dialog lets a back press cancel it through the
				// listener set in onCheckDownload.
				fProgressDialog.setAsyncTask(this);
				fProgressDialog.show();
			}

			protected ComplexGroupData doInBackground(String... params) {
				ChunkDataManager cdm = ChunkDataManager.getInstance();
				ComplexGroupData data = null;
				try {
					data = cdm.loadComplexGroupData(params[0]);
				} catch (Exception e) {
				}
				return data;
			}

			protected void onPostExecute(ComplexGroupData cd) {
				fProgressDialog.dismiss();
				if (null == cd) {
					download();
				} else {
					start();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fLoadingGroupId);
	}

	protected void onCheckDownload() {
		fProgressDialog = new LineMapProgressDialog(fActivity);
		fProgressDialog.setTransparentBackground();
		fProgressDialog.setEventListener(new LineMapProgressDialog.LineMapProgressDialogEventListener() {

			public void onDismiss(LineMapProgressDialog dialog, boolean causeBackPress) {
				if (causeBackPress) {
					AsyncTask at = dialog.getAsyncTask();
					// The task is detached before cancelling so the dialog no longer holds it.
					dialog.setAsyncTask(null);
					if (at != null)
						at.cancel(true);
				}
			}
		});

		fDownloadProgressDialog = new DownloadProgressDialog(fActivity);
		fDownloadProgressDialog.setEventListener(new DownloadProgressDialog.DownloadProgressDialogEventListener() {

			public void onDismiss(DownloadProgressDialog dialog, boolean causeBackPress) {
				if (causeBackPress) {
					fDownloadProgressDialog.getAsyncTask().cancel(true);
				}
			}

			@Override
			public void onCancle() {
				fDownloadProgressDialog.getAsyncTask().cancel(true);
			}
		});

		ChunkDataManager cdm = ChunkDataManager.getInstance();
		// Invalidated groups skip the local load and go straight to download.
		if (cdm.isInvalidated(fLoadingGroupId)) {
			download();
		} else {
			loadGroup();
		}
	}

	private void download() {
		new AsyncTask<Void, Integer, ComplexGroupData>() {
			@Override
			protected void onPreExecute() {
				fDownloadProgressDialog.setAsyncTask(this);
				fDownloadProgressDialog.show();
			}

			@Override
			protected ComplexGroupData doInBackground(Void... params) {
				ComplexGroupData data = null;
				try {
					ChunkDataManager cdm = ChunkDataManager.getInstance();
					Metadata meta = cdm.getMetadata();
					GroupNode groupNode = meta.getGroupNode(fLoadingGroupId);
					final long totalSize = groupNode.getDataSize();
					ProgressMonitor pm = new ProgressMonitor() {
						public void work(int work) {
							super.work(work);
							// Percent is getProgress() over the group's data size, clamped to
							// 0..100; for example 2500 of 10000 gives 25.
							Integer[] integers = { (int) Math.max(0, Math.min(100, (float) getProgress() / totalSize * 100)) };
							publishProgress(integers);
						}
					};
					cdm.downloadGroupData(meta, fLoadingGroupId, pm);
					// Data is loaded again after the download, so a null result means either step
					// failed.
					data = cdm.loadComplexGroupData(fLoadingGroupId);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}

				return data;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				fDownloadProgressDialog.progress(values[0]);
			}

			@Override
			protected void onPostExecute(ComplexGroupData result) {
				fDownloadProgressDialog.dismiss();
				if (result == null) {
					// With finishing enabled, a failure either goes back to MainGridActivity,
					// reusing it and clearing activities above it, and finishes this activity 3
					// seconds later, or finishes it at once.
					if (fFinishOnStartActivity) {
						if (fBackToMain) {
							Intent intent = new Intent(fActivity, MainGridActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							fActivity.startActivity(intent);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								public void run() {
									fActivity.finish();
								}
							}, 3000);
						} else
							fActivity.finish();
					}
					// A cancelled task skips the network toast.
					if (!isCancelled())
						UIUtil.showShortToast(fActivity, fActivity.getResources().getString(R.string.popup_network));
				} else {
					start();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void start() {
		if (fRequestCode != null)
			fActivity.startActivityForResult(fIntent, fRequestCode);
		else
			fActivity.startActivity(fIntent);
		if (fFinishOnStartActivity)
			fActivity.finish();
	}

	public void startActivityForResult(int requestCode) {
		fRequestCode = requestCode;
		startActivity();
	}
}
