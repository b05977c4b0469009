/*
 * List adapter that reports a fixed item count and loads rows page by page in the background,
 * caching up to 20 pages by index. getView finds the page for a position; a missing page is
 * created and run as a Task on the shared list pool, and the row shows LOADING_MODEL until the
 * page is Loaded. Task marks pages that are off screen as Canceled, otherwise calls the subclass's
 * loadPage, and in every case posts notifyDataSetChanged to the main thread. A Canceled page is
 * removed on its next getView, so it can be requested again.
 */
package com.naver.sally.util.list;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.naver.sally.util.UIUtil;

import java.util.concurrent.RejectedExecutionException;

public abstract class PagingAdapter extends BaseAdapter {

	/**
	 * Sentinel model handed to createView and updateView while a row's page is not loaded;
	 * subclasses compare it by identity.
	 */
	public final static Object LOADING_MODEL = new Object();

	private final LruCache<Integer, Page> fPages = new LruCache<Integer, Page>(20);

	private final int fSize;

	private final int fItemsPerPage;

	private final AbsListView fListView;

	/**
	 * Bound to the main looper so the refresh posted by Task runs on the UI thread.
	 */
	private Handler fHandler = new Handler(Looper.getMainLooper());

	private final Runnable fHandlerRunnable = new Runnable() {

		@Override
		public void run() {
			notifyDataSetChanged();
		}

	};

	public PagingAdapter(AbsListView listView, int size, int itemsPerPage, Page firstPage) {
		fSize = size;
		fItemsPerPage = itemsPerPage;
		fListView = listView;
		// The first page is cached under index 0, so the first screen can render without a
		// background load.
		fPages.put(getPageIndex(0), firstPage);
	}

	@Override
	public int getCount() {
		return fSize;
	}

	@Override
	public Object getItem(int position) {
		final int pageIndex = getPageIndex(position);
		final Page page = fPages.get(pageIndex);
		// A page that is cached but not yet loaded yields null here, not LOADING_MODEL.
		return (page != null) ? page.getModel(position) : LOADING_MODEL;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		int pageIndex = getPageIndex(position);
		Page page = fPages.get(pageIndex);

		Object model = null;

		if (page == null) {
			page = new Page(pageIndex, fItemsPerPage);
			try {
				UIUtil.sListPool.execute(new Task(page));
				// The page is cached only after the pool accepts the task. After a rejection
				// nothing is cached, so a later getView tries again, and the notify triggers that
				// redraw.
				fPages.put(pageIndex, page);
			}
			catch (RejectedExecutionException e) {
				notifyDataSetChanged();
			}
		}
		else {
			switch (page.getState()) {
			case Canceled:
				// Evicting the canceled page makes the next getView for this row build a fresh
				// Page and task.
				fPages.remove(pageIndex);
				notifyDataSetChanged();
				break;
			case Loaded:
				model = page.getModel(position);
				break;
			default:
				break;
			}
		}

		if (model == null)
			model = LOADING_MODEL;

		return (convertView == null) ? createView(parent, position, model) : updateView(
				convertView, position, model);
	}

	protected abstract void loadPage(Page page);

	protected abstract View createView(ViewGroup parent, int position, Object model);

	protected abstract View updateView(View convertView, int position, Object model);

	public abstract boolean hasNetworkError();

	public int getNumPages() {
		// Example: 250 items at 20 per page give ceil(12.5) = 13 pages.
		return (int) Math.ceil((double) getCount() / fItemsPerPage);
	}

	public int getPageIndex(int position) {
		return position / fItemsPerPage;
	}

	protected boolean isVisibleItem(int index) {
		boolean result = false;

		if (fListView != null) {
			int start = fListView.getFirstVisiblePosition();
			int end = fListView.getLastVisiblePosition();
			result = index >= start && index <= end;
		}

		return result;
	}

	protected boolean isVisible(Page page) {
		boolean result = false;

		if (fListView != null) {
			int start = fListView.getFirstVisiblePosition();
			int end = fListView.getLastVisiblePosition();

			// When the list reports no range of at least two rows, the page counts as visible, so
			// loading is not skipped before layout.
			if (start >= 0 && end >= 0 && end - start > 0) {
				int firstIndex = page.getFirstIndex();
				int lastIndex = page.getLastIndex();

				if (firstIndex <= end && lastIndex >= start) {
					result = true;
				}
				else if (lastIndex >= start && lastIndex <= end) {
					result = true;
				}
			}
			else {
				// nothing is visible yet.
				result = true;
			}
		}

		return result;
	}

	private class Task implements Runnable {

		private Page fPage;

		public Task(Page page) {
			fPage = page;
		}

		@Override
		public void run() {
			try {
				// Checked when the task runs on the pool thread, so pages scrolled past while
				// queued are canceled instead of loaded.
				if (!isVisible(fPage)) {
					fPage.setState(Page.State.Canceled);
					return;
				}

				if (fPage.getState() == Page.State.Canceled)
					return;

				loadPage(fPage);
			}
			finally {
				// Runs even after a cancel or an exception from loadPage, so the list always
				// redraws and picks up Loaded or Canceled pages.
				fHandler.post(fHandlerRunnable);
			}
		}

	}

}
