/*
 * Lets the user drag a circular knob along a horizontal bar and reports each move to a listener,
 * as offsets both from the press point and from the last reported point. A press cancels any
 * pending fade-out, records the start point and fades the view in. Moves beyond a small threshold
 * update the knob. Release reports the end and schedules a fade-out one second later. Guide mode
 * pins the knob at the center and keeps the view shown. The isVisible flag, set through setVisible
 * by the touch code and the fade animation listeners, decides whether onDraw paints anything.
 */
package com.naver.sally.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.naver.sally.ga.GA;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class MapRotateControlView extends ImageView {

	public static final String TAG = MapRotateControlView.class.getSimpleName();
	/**
	 * Milliseconds that postDelayed waits before fadeOutRunnable runs, after a release or after
	 * guide mode is left.
	 */
	private static final int DEALY_OF_FADE_OUT = 1000;
	private boolean fEnable = true;

	public interface MapRotateControlViewEventListener {
		void onStart(MapRotateControlView view, MotionEvent event);

		void onChange(MapRotateControlView view, MotionEvent event, float distanceX, float distanceY, float distX, float distY);

		void onEnd(MapRotateControlView view, MotionEvent event);
	}

	/**
	 * Shared no-op listener that setEventListener falls back to on null, so the touch code calls
	 * eventListener without null checks.
	 */
	private final static MapRotateControlViewEventListener nullListener = new MapRotateControlViewEventListener() {

		@Override
		public void onStart(MapRotateControlView view, MotionEvent event) {

		}

		@Override
		public void onChange(MapRotateControlView view, MotionEvent event, float distanceX, float distanceY, float distX, float distY) {

		}

		@Override
		public void onEnd(MapRotateControlView view, MotionEvent event) {

		}
	};
	private MapRotateControlViewEventListener eventListener = nullListener;

	private float fStartXPoint;
	private float fStartYPoint;
	private float fXPoint;
	private float fYPoint;
	private boolean fGuideMode;
	private boolean isVisible;

	/**
	 * Marks the view visible when the fade-in starts, so onDraw paints the bar and knob while the
	 * animation runs.
	 */
	private Animation.AnimationListener fadeInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			setVisible(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};
	/**
	 * Keeps the view visible during the fade-out and hides it at the end, which sets alpha 0 so
	 * the view stays blank once the animation's effect is dropped.
	 */
	private Animation.AnimationListener fadeOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			setVisible(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setVisible(false);
		}
	};
	private Runnable fadeOutRunnable = new Runnable() {

		@Override
		public void run() {
			// Skips the fade when the view is already hidden, so an extra scheduled run does not
			// replay it.
			if (isVisible) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
				animation.setFillEnabled(true);
				animation.setFillBefore(true);
				// The animation leaves no transformation behind when it ends; the listener's
				// setVisible(false) is what keeps the view hidden afterwards.
				animation.setFillAfter(false);
				animation.setAnimationListener(fadeOutAnimationListener);
				startAnimation(animation);
			}
		}
	};

	private Bitmap controllerImage;
	private NinePatchDrawable scrollBarDrawable;
	private Paint defaultPaint;
	private Xfermode xfremode;

	public MapRotateControlView(Context context) {
		super(context);
		initContentView();
	}

	public MapRotateControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public void setEventListener(MapRotateControlViewEventListener eventListener) {
		this.eventListener = eventListener == null ? nullListener : eventListener;
	}

	/**
	 * The knob bitmap and bar drawable are loaded once here; the view starts hidden at alpha 0
	 * until a press or guide mode shows it.
	 */
	private void initContentView() {
		defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		xfremode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		controllerImage = BitmapFactory.decodeResource(getResources(), R.drawable.indoormap_map_scroll_circle);
		scrollBarDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.indoormap_map_scroll_bar);
		setVisible(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		if (isVisible) {
			super.onDraw(canvas);
			scrollBarDrawable.draw(canvas);

			// The first draw uses CLEAR mode to erase what the bar drew where the knob goes, and
			// the second draw paints the knob normally over that erased area.
			defaultPaint.setXfermode(xfremode);
			Bitmap ctlImage = controllerImage;
			// Half the knob width, so drawX - startX centers the knob on drawX; a 40 px knob at
			// drawX 100 is drawn from x 80.
			float startX = ctlImage.getWidth() / 2;
			float drawX = 0;
			if (fGuideMode) {
				drawX = getWidth() / 2;
			} else {
				drawX = fXPoint;
			}

			// Centers the knob vertically: in a 26 px tall view, a 20 px knob starts at y 3.
			float startY = (getHeight() - ctlImage.getHeight()) / 2.0f;

			canvas.drawBitmap(ctlImage, drawX - startX, startY, defaultPaint);
			defaultPaint.setXfermode(null);
			canvas.drawBitmap(ctlImage, drawX - startX, startY, defaultPaint);
		}
	}

	/**
	 * 뷰를 출력여부를 설정한다.
	 * 
	 * @param visible
	 */
	@SuppressLint("NewApi")
	public void setVisible(boolean visible) {
		// The flag decides whether onDraw paints the bar and knob; alpha is switched with it so
		// that a hidden view is fully transparent.
		isVisible = visible;
		if (visible) {
			setAlpha(1f);
		} else {
			setAlpha(0f);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the press checks the enable flag; returning false on ACTION_DOWN means this
			// view does not receive the rest of that gesture.
			if(!fEnable) {
				return false;
			}
			// Cancels a fade-out scheduled by an earlier release, so the view stays shown for this
			// drag.
			removeCallbacks(fadeOutRunnable);
			fStartXPoint = event.getX();
			fStartYPoint = event.getY();
			fXPoint = event.getX();
			fYPoint = event.getY();

			eventListener.onStart(this, event);

			// The fade-in starts only from the hidden state; its listener sets the view visible as
			// soon as the animation begins.
			if (!isVisible) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
				animation.setAnimationListener(fadeInAnimationListener);
				startAnimation(animation);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			float afterXPoint = event.getX();
			float afterYPoint = event.getY();
			// The early return skips updating fXPoint and fYPoint, so small steps add up until one
			// axis moves by at least the threshold from the last reported point.
			float moveThreshold = UIUtil.pxFromDp(2);
			// 움직임이 적은 경우는 무시한다.
			if (Math.abs(fXPoint - afterXPoint) < moveThreshold && Math.abs(fYPoint - afterYPoint) < moveThreshold) {
				return true;
			}

			if (!isVisible) {
				setVisible(true);
			}

			// Both offsets are old minus new: pressing at x 100, last reported at 120, then moving
			// to 130 gives distanceX -30 and distX -10.
			eventListener.onChange(this, event, fStartXPoint - afterXPoint, fStartYPoint - afterYPoint, fXPoint - afterXPoint, fYPoint - afterYPoint);

			fXPoint = event.getX();
			fYPoint = event.getY();

			break;

		case MotionEvent.ACTION_UP:
			// The fade-out runs DEALY_OF_FADE_OUT ms after release unless another press cancels it
			// first.
			GA.sendEvent("Map", "controller");
			eventListener.onEnd(this, event);
			postDelayed(fadeOutRunnable, DEALY_OF_FADE_OUT);
			break;
		}

		// Every action, including any not matched above, redraws the view and reports the event as
		// handled.
		invalidate();
		return true;
	}

	/**
	 * Re-bases the vertical total offset, so later distanceY values are measured from this event's
	 * y.
	 */
	public void resetY(MotionEvent event) {
		fStartYPoint = event.getY();
	}

	/**
	 * Ignores the height spec: the height is always a 6 dp bar plus 10 dp above and below, 26 dp
	 * in all, while the width comes from the parent's spec. Each measure also moves the knob back
	 * to the horizontal center.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int scrollHeightPadding = UIUtil.pxFromDp(10);
		int scrollWidthPadding = UIUtil.pxFromDp(9);
		int scrollHeight = UIUtil.pxFromDp(6);
		int measuredHeight = scrollHeightPadding * 2 + scrollHeight;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(widthSize, measuredHeight);
		fXPoint = widthSize / 2f;

		// The bar is inset 9 dp at both ends and sits between the top and bottom paddings.
		scrollBarDrawable.setBounds(scrollWidthPadding, scrollHeightPadding, widthSize - scrollWidthPadding, scrollHeightPadding + scrollHeight);
	}

	/**
	 * 길찾기 가이드 시 사용되며 가이드 모드가 되면 컨트롤러 view를 표시하고 위치를 중앙에 고정시킨다.
	 * 
	 * @param b
	 */
	public void setGuideMode(boolean b) {
		fGuideMode = b;

		if (b) {
			removeCallbacks(fadeOutRunnable);
			setVisible(true);
		} else {
			// Removing the callback first leaves only one pending fade-out even if guide mode is
			// turned off repeatedly.
			removeCallbacks(fadeOutRunnable);
			postDelayed(fadeOutRunnable, DEALY_OF_FADE_OUT);
		}
		invalidate();
	}

	public boolean isGuideMode() {
		return fGuideMode;
	}

	public boolean isEnable() {
		return fEnable;
	}

	/**
	 * Only new presses check this flag; a drag already under way goes on.
	 */
	public void setEnable(boolean enable) {
		this.fEnable = enable;
	}

}
