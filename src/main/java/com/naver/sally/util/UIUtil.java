/*
 * Static helpers for the views: dp and pixel conversion and screen measures from the system
 * display metrics, localized day and duration labels, coloured highlighting of a match in TextView
 * text, byte-bounded truncation, toasts and list images. loadImage is the only threaded path. It
 * runs fetchImage on the three-thread sListPool, consults the LoadingListener before and after,
 * and returns to the main thread through sMainHandler to set the bitmap. A refused submission is
 * retried by posting the same call to the main thread.
 */
package com.naver.sally.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.sally.LineMapApplication;
import com.naver.sally.LineMapConstant;
import com.naver.sally.task.RequestLoadImageFromUrlTask;

import java.net.URI;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * Screen sizes, text helpers and list image loading shared by the views. Sizes come from the
 * system display metrics, so no Context is needed for them.
 */
public final class UIUtil {

	/** Shown for rows that have no image. */
	public static final Bitmap EMPTY_IMAGE = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	/** Loads list pages and list images off the main thread. */
	public static final Executor sListPool = Executors.newFixedThreadPool(3);

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Callbacks of loadImage. Each returns whether the load goes on, e.g. while the row still shows
	 * the same item.
	 */
	public interface LoadingListener {
		/** The pool refused the load; true tries again a moment later. */
		boolean onRejected();

		/** On the pool thread, before the image is read from the cache or the network. */
		boolean beforeStart();

		/** On the main thread, before the image is put into the view. */
		boolean beforeLoading();

		/** The image could not be had. */
		void onException();
	}

	private UIUtil() {
	}

	public static float density() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static int pxFromDp(float dp) {
		// Rounds to the nearest pixel for positive values: at density 1.5, 3 dp gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dp * density() + 0.5f);
	}

	public static float dpFromPx(int px) {
		return px / density();
	}

	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getJellyBeanApiVersion() {
		return LineMapConstant.OS_JELLYBEAN_VERSION;
	}

	public static int screenWidthInPixel() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int screenHeightWithoutStatusBarInPixel() {
		// Subtracts the status-bar height found below, which is 0 when the system has no such
		// dimension.
		return Resources.getSystem().getDisplayMetrics().heightPixels - getStatusBarHeight();
	}

	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : res.getDimensionPixelSize(id);
	}

	public static int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	/**
	 * True when no status bar takes the top of the window (it sits at the bottom, or the window is
	 * full screen).
	 */
	public static boolean isBottomStatusBar(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top == 0;
	}

	/** Returns 0 when the app has no resource of that name and type. */
	public static int getIdentifier(Resources res, String name, String type) {
		return res.getIdentifier(name, type, LineMapConstant.RES_PACAKGE_NAME);
	}

	/** A "^" joins the parts of a title; the display form shows them apart with a space. */
	public static String getJapanDisplayTitle(String title) {
		return title == null ? null : title.replace('^', ' ').trim();
	}

	/**
	 * Day codes of the opening hours (mon … sun, week, weekend, holiday, everyday, any case) become
	 * the string poi_&lt;code&gt;; an unknown code is returned as it is.
	 */
	public static String getXLTFromDay(Context context, String day) {
		if (TextUtils.isEmpty(day)) {
			return day;
		}
		// Trimmed and lower-cased with Locale.US, so " Mon " looks up poi_mon whatever the device
		// locale is.
		int id = getIdentifier(context.getResources(), "poi_" + day.trim().toLowerCase(Locale.US), "string");
		return id == 0 ? day : context.getString(id);
	}

	/** Minutes as "1 h 5 min", or "5 min" under an hour. */
	public static String getTimeText(Context context, int time) {
		Resources res = context.getResources();
		// E.g. 125 minutes gives hours 2 and minutes 5, so the text is the hour plural for 2
		// followed by the minute plural for 5. 120 gives the hour text alone, and 0 gives the
		// minute plural for 0.
		int hours = time / 60;
		int minutes = time % 60;
		String text = res.getQuantityString(R.plurals.navi_min_plural, minutes, minutes);
		if (hours > 0) {
			String hourText = res.getQuantityString(R.plurals.navi_hour_plural, hours, hours);
			text = (minutes > 0) ? hourText + " " + text : hourText;
		}
		return text;
	}

	public static String getTotalDistanceAndTime(Context context, int distance, int time) {
		return distance + "m, " + getTimeText(context, time);
	}

	/** Sets the text and draws its first match of part (any case) in the given colour. */
	public static void SetTextViewChangePartialColor(TextView view, String text, String part, int argb) {
		if (text == null || TextUtils.isEmpty(part)) {
			view.setText(text);
			return;
		}
		// Both sides are lower-cased with Locale.ROOT, so the match ignores case. start is -1 when
		// there is no match, and setColoredText then sets the plain text.
		int start = text.toLowerCase(Locale.ROOT).indexOf(part.toLowerCase(Locale.ROOT));
		setColoredText(view, text, start, start + part.length(), argb);
	}

	/**
	 * Like SetTextViewChangePartialColor, but the marks that enclose the query in the phrase
	 * (quotes, brackets) take the colour too.
	 */
	public static void SetTextViewChangePartialColorWithMarkCharacter(TextView view, String phrase, String query, int argb) {
		if (phrase == null || TextUtils.isEmpty(query)) {
			view.setText(phrase);
			return;
		}
		// Here the match is case sensitive.
		int start = phrase.indexOf(query);
		int end = start + query.length();
		// Widens the span by one character on each side only when both neighbours are marks. In
		// 「abc」 with query abc, start moves from 1 to 0 and end from 4 to 5. The start > 0 test
		// also leaves a missing match (start -1) untouched.
		if (start > 0 && isMark(phrase.charAt(start - 1)) && end < phrase.length() && isMark(phrase.charAt(end))) {
			start--;
			end++;
		}
		setColoredText(view, phrase, start, end, argb);
	}

	private static boolean isMark(char c) {
		// Covers the Unicode open, close and quote punctuation categories, plus the ASCII double
		// and single quotes, which fall outside them.
		int type = Character.getType(c);
		return type == Character.START_PUNCTUATION || type == Character.END_PUNCTUATION
				|| type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION
				|| c == '"' || c == '\'';
	}

	private static void setColoredText(TextView view, String text, int start, int end, int argb) {
		if (start < 0) {
			view.setText(text);
			return;
		}
		SpannableString span = new SpannableString(text);
		// EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted later at either
		// edge of the span.
		span.setSpan(new ForegroundColorSpan(argb), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(span);
	}

	/** Empty text hides the view. */
	public static void setTextVisibleOrGone(String text, TextView view) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public static float measureTextLengthToPixel(float textSize, String text) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/**
	 * Whether the text, at textSize dp, is wider than the screen less the two margins (dp), so that
	 * it takes a second line.
	 */
	public static boolean isCategoryNewLine(TextView view, String text, float textSize, float leftMargin, float rightMargin) {
		Paint paint = new Paint(view.getPaint());
		// The view's paint is copied, so its typeface is kept while the size changes without
		// touching the view itself.
		paint.setTextSize(pxFromDp(textSize));
		// E.g. on a 1080 px wide screen at density 3 with 16 dp margins on each side, the limit is
		// 1080 - 48 - 48 = 984 px.
		return paint.measureText(text) > screenWidthInPixel() - pxFromDp(leftMargin) - pxFromDp(rightMargin);
	}

	/** The longest start of text that takes at most byteLength bytes, without cutting a character. */
	public static String subStringBytes(String text, int byteLength) {
		int end = 0;
		int bytes = 0;
		// Walks code points, so a surrogate pair is counted and kept or dropped as a whole. The
		// byte counts come from the platform default charset.
		while (end < text.length()) {
			int next = text.offsetByCodePoints(end, 1);
			bytes += text.substring(end, next).getBytes().length;
			// E.g. with a limit of 4 in UTF-8, "aé€" adds 1, then 2 (total 3), then 3 (total 6 >
			// 4), so "aé" is returned. A limit of 0 or less returns an empty string.
			if (bytes > byteLength) {
				break;
			}
			end = next;
		}
		return text.substring(0, end);
	}

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Puts the bitmap into the view; a progress view, if any, shows until there is one. */
	public static void setImageView(ImageView view, View progressView, Bitmap bitmap, boolean fadeIn) {
		view.setImageBitmap(bitmap);
		if (progressView != null) {
			progressView.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
		}
		if (fadeIn && bitmap != null) {
			AlphaAnimation fade = new AlphaAnimation(0, 1);
			fade.setDuration(200);
			view.startAnimation(fade);
		}
	}

	/**
	 * Loads the image on sListPool, from the disk cache of LineMapApplication or else from the
	 * network (then cached), scaled down to at most size dp, and puts it into the view.
	 */
	public static void loadImage(final ImageView view, final View progressView, final URI uri, final int size,
			final LoadingListener listener, final boolean fadeIn) {
		try {
			sListPool.execute(new Runnable() {
				@Override
				public void run() {
					// A false answer ends the task before any cache or network work, and no
					// main-thread callback is posted.
					if (!listener.beforeStart()) {
						return;
					}
					final Bitmap bitmap = fetchImage(uri, pxFromDp(size));
					sMainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A failed fetch always reports onException, without asking
							// beforeLoading.
							if (bitmap == null) {
								listener.onException();
							} else if (listener.beforeLoading()) {
								setImageView(view, progressView, bitmap, fadeIn);
							}
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
			// Retrying through sMainHandler defers the resubmission until the main looper runs the
			// message. Each further refusal asks onRejected again.
			if (listener.onRejected()) {
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						loadImage(view, progressView, uri, size, listener, fadeIn);
					}
				});
			}
		}
	}

	private static Bitmap fetchImage(URI uri, int maxSize) {
		LineMapApplication app = LineMapApplication.getInstance();
		Bitmap bitmap = app.loadImageCache(uri);
		if (bitmap == null) {
			// Only a Bitmap result counts; any other object or null makes the load fail.
			Object result = RequestLoadImageFromUrlTask.execute(uri.toString());
			if (!(result instanceof Bitmap)) {
				return null;
			}
			bitmap = (Bitmap) result;
			int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// Scales so that the longer side equals maxSize and the aspect ratio is kept: a
			// 400×200 image with maxSize 150 becomes 150×75. Math.max keeps a very thin side at
			// least 1 px.
			if (longest > maxSize) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxSize / longest),
						Math.max(1, bitmap.getHeight() * maxSize / longest), true);
			}
			// Only network images are saved, and they are stored already scaled. A later cache hit
			// is returned as stored, without checking it against maxSize.
			app.saveImageCache(uri, bitmap);
		}
		return bitmap;
	}
}
