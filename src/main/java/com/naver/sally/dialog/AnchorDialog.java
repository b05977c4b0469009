/*
 * Shows a borderless, transparent dialog window that is placed next to an anchor view, using bit
 * flags to choose which dialog edge lines up with which anchor edge. Content goes into an inner
 * RelativeLayout, so the setContentView overrides replace that container's children instead of the
 * window content. On show, the dialog measures that container against the free space beside the
 * anchor, clamps the result with overridable min/max hooks, then writes size and top-left offsets
 * into the window attributes before showing. Dismissal can play a hide animation first. The event
 * listener learns of each dismissal, with a flag saying whether the back key caused it.
 */
package com.naver.sally.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.naver.sally.util.UIUtil;

/**
 * <p>
 * The Class AnchorDialog.
 * </p>
 * 
 */
public class AnchorDialog extends Dialog implements DialogInterface.OnDismissListener
{

	/** The Constant TAG. */
	public static final String TAG = AnchorDialog.class.getSimpleName();

	/** Anchor top Dialog bottom. */
	public static final int ALIGN_ANCHOR_TOP_SELF_BOTTOM = 0x10;

	/** Anchor top Dialog top. */
	public static final int ALIGN_ANCHOR_TOP_SELF_TOP = 0x01;

	/** Anchor left Dialog right. */
	public static final int ALIGN_ANCHOR_LEFT_SELF_RIGHT = 0x0100000;

	/** Anchor right Dialog left. */
	public static final int ALIGN_ANCHOR_RIGHT_SELF_LEFT = 0x1000000;

	/** Anchor right Dialog right. */
	public static final int ALIGN_ANCHOR_RIGHT_SELF_RIGHT = 0x10000000;

	/** Anchor left Dialog left. */
	public static final int ALIGN_ANCHOR_LEFT_SELF_LEFT = 0x010000;

	/** Anchor bottom Dialog bottom. */
	public static final int ALIGN_ANCHOR_BOTTOM_SELF_BOTTOM = 0x1000;

	/** Anchor bottom Dialog top. */
	public static final int ALIGN_ANCHOR_BOTTOM_SELF_TOP = 0x0100;

	/** The anchor view. */
	private View fAnchorView;

	/** The left margin. */
	private int fLeftMargin = 0;

	/** The right margin. */
	private int fRightMargin = 0;

	/** The top margin. */
	private int fTopMargin = 0;

	/** The bottom margin. */
	private int fBottomMargin = 0;

	/** The showing animation. */
	private Animation fShowingAnimation;

	/** The hiding animation. */
	private Animation fHidingAnimation;

	/**
	 * Container installed once as the window's real content; caller views live inside it, and the
	 * show/hide animations run on it.
	 */
	private ContentView fContentView;

	/** The anchor align flags. */
	public int fAlign = ALIGN_ANCHOR_TOP_SELF_TOP
			| ALIGN_ANCHOR_LEFT_SELF_LEFT
			| ALIGN_ANCHOR_LEFT_SELF_RIGHT;

	/**
	 * Receives one callback per dismissal; causeBackPressed is true only when the back key closed
	 * the dialog.
	 */
	public interface AnchorDialogEventListener
	{
		public void onDismiss(final AnchorDialog dialog,
				final boolean causeBackPressed);
	}

	/**
	 * No-op default, so the dismiss paths can call fEventListener without a null check.
	 */
	private final AnchorDialogEventListener nullListener = new AnchorDialogEventListener()
	{
		@Override
		public void onDismiss(AnchorDialog dialog, boolean causeBackPressed)
		{
		}
	};

	protected AnchorDialogEventListener fEventListener = nullListener;

	/**
	 *
	 * @param view
	 *            the view
	 */
	public AnchorDialog(Context context, View view)
	{
		super(context);
		initContentView();
		setAnchorView(view);
		// The dialog is its own dismiss listener so dismissals that do not come from the back key
		// are still reported.
		setOnDismissListener(this);
	}

	public AnchorDialog(Context context)
	{
		// No anchor yet: show() does nothing until setAnchorView supplies one.
		this(context, null);
	}

	private void initContentView()
	{
		// Must run before any content is set, which is why initContentView is called before
		// anything else in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// With TOP|LEFT gravity, lp.x and lp.y computed in adjustLayout are offsets from the
		// top-left corner of the screen area.
		window.getAttributes().gravity = Gravity.TOP | Gravity.LEFT;

		fContentView = new ContentView(getContext());
		// Calls the Dialog version directly because this class's own setContentView puts views
		// inside fContentView.
		super.setContentView(fContentView);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void setContentView(View view)
	{
		// Earlier content is dropped; the new view fills the container in both directions.
		fContentView.removeAllViews();
		fContentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID)
	{
		fContentView.removeAllViews();
		// Passing fContentView as the root attaches the inflated views straight to the container.
		View.inflate(getContext(), layoutResID, fContentView);
	}

	/**
	 * Sets the anchor view.
	 * 
	 * @param anchorView
	 *            the new anchor view
	 */
	public void setAnchorView(View anchorView)
	{
		fAnchorView = anchorView;
	}

	/**
	 * Sets the margin.
	 * 
	 * @param left
	 *            the left
	 * @param top
	 *            the top
	 * @param right
	 *            the right
	 * @param bottom
	 *            the bottom
	 */
	public void setMargin(int left, int top, int right, int bottom)
	{
		fLeftMargin = left;
		fTopMargin = top;
		fRightMargin = right;
		fBottomMargin = bottom;
	}

	/**
	 * Sets the showing animation.
	 * 
	 * @param ani
	 *            the new showing animation
	 */
	public void setShowingAnimation(Animation ani)
	{
		fShowingAnimation = ani;
	}

	/**
	 * Sets the hiding animation.
	 * 
	 * @param ani
	 *            the new hiding animation
	 */
	public void setHidingAnimation(Animation ani)
	{
		fHidingAnimation = ani;
	}

	/**
	 * on dialog dismissed by event
	 */
	protected void onDismiss()
	{
	}

	@Override
	public void dismiss()
	{
		// Cancel and back press also arrive here, so they play the hide animation too when one is
		// set.
		dismiss(true);
	}

	public void dismiss(boolean bAnimation)
	{
		if (bAnimation && fHidingAnimation != null)
		{
			// A second dismiss while the hide animation is still running cancels it and closes at
			// once instead of restarting it.
			if (fHidingAnimation.hasStarted() && !fHidingAnimation.hasEnded())
			{
				fHidingAnimation.cancel();
				super.dismiss();
			}
			else
			{
				// The actual close is deferred to fHideAnimationListener once the animation ends.
				fHidingAnimation.setAnimationListener(fHideAnimationListener);
				fContentView.startAnimation(fHidingAnimation);
			}
		}
		else
			super.dismiss();
	}

	/**
	 * Sets the anchor align.
	 * 
	 * @param align
	 *            the new anchor align
	 */
	public void setAnchorAlign(int align)
	{
		fAlign = align;
	}

	@Override
	public void show()
	{
		// Assumes a status bar is showing, so anchor y is shifted up by its height.
		show(false);
	}

	public void show(boolean isFullscreen)
	{
		// Without an anchor the dialog is not shown at all.
		if (fAnchorView != null)
		{
			adjustLayout(isFullscreen);
			// Zero clears the window's own transition, so only fShowingAnimation plays.
			getWindow().getAttributes().windowAnimations = 0x00000000;
			super.show();
			if (fShowingAnimation != null)
				fContentView.startAnimation(fShowingAnimation);
		}
	}

	/**
	 * Adjust layout.
	 * 
	 * @param isFullscreen
	 */
	protected void adjustLayout(boolean isFullscreen)
	{
		// Example: anchor at screen y 300 with a 50 px status bar gives y 250, measured from the
		// area below the bar.
		int status_height = 0;
		if (!isFullscreen)
			status_height = UIUtil.getStatusBarHeight();
		// view coordinate to screen
		int[] anchorPosition = UIUtil.getLocationOnScreen(fAnchorView);
		int x = anchorPosition[0];
		int y = anchorPosition[1] - status_height;
		int anchor_width = fAnchorView.getWidth();
		int anchor_height = fAnchorView.getHeight();

		int screen_height = UIUtil.screenHeightWithoutStatusBarInPixel();
		int screen_width = UIUtil.screenWidthInPixel();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		int maxMeasureWidth = 0;
		int maxMeasureHeight = 0;
		int maxWidth = 0;
		int maxHeight = 0;

		// align y
		if ((fAlign & ALIGN_ANCHOR_TOP_SELF_TOP) != 0)
		{
			// Top and bottom both aligned: height is fixed to the anchor's, e.g. anchor 200 with
			// margins 10 and 10 gives exactly 180.
			if ((fAlign & ALIGN_ANCHOR_BOTTOM_SELF_BOTTOM) != 0)
			{
				maxHeight = anchor_height - (fTopMargin + fBottomMargin);
				maxMeasureHeight = View.MeasureSpec.makeMeasureSpec(maxHeight,
						View.MeasureSpec.EXACTLY);
			}
			else
			{
				// Space from the anchor's top to the screen bottom, e.g. screen 1000, y 250,
				// margin 10 gives 740; UNSPECIFIED lets the content measure freely and the cap is
				// applied later.
				maxHeight = screen_height - y - fTopMargin;
				maxMeasureHeight = View.MeasureSpec.makeMeasureSpec(maxHeight,
						View.MeasureSpec.UNSPECIFIED);
			}
		}
		else if ((fAlign & ALIGN_ANCHOR_BOTTOM_SELF_TOP) != 0)
		{
			// Dialog below the anchor: e.g. 1000 - 250 - anchor 100 - margin 10 leaves 640.
			maxHeight = screen_height - y - anchor_height - fTopMargin;
			maxMeasureHeight = View.MeasureSpec.makeMeasureSpec(maxHeight,
					View.MeasureSpec.UNSPECIFIED);
		}
		else if ((fAlign & ALIGN_ANCHOR_TOP_SELF_BOTTOM) != 0)
		{
			// Dialog above the anchor: only the space above its top edge, less the bottom margin.
			maxHeight = y - fBottomMargin;
			maxMeasureHeight = View.MeasureSpec.makeMeasureSpec(maxHeight,
					View.MeasureSpec.UNSPECIFIED);
		}
		else if ((fAlign & ALIGN_ANCHOR_BOTTOM_SELF_BOTTOM) != 0)
		{
			// If no vertical flag is set, maxHeight stays 0 and the final height clamps to 0.
			maxHeight = y + anchor_height - fBottomMargin;
			maxMeasureHeight = View.MeasureSpec.makeMeasureSpec(maxHeight,
					View.MeasureSpec.UNSPECIFIED);
		}

		// align x
		if ((fAlign & ALIGN_ANCHOR_LEFT_SELF_LEFT) != 0)
		{
			// LEFT_SELF_LEFT is tested first, so with the default flags LEFT_SELF_RIGHT has no
			// effect.
			if ((fAlign & ALIGN_ANCHOR_RIGHT_SELF_RIGHT) != 0)
			{
				// Same exact-fit rule as the vertical case, using the anchor width and left/right
				// margins.
				maxWidth = anchor_width - (fLeftMargin + fRightMargin);
				maxMeasureWidth = View.MeasureSpec.makeMeasureSpec(maxWidth,
						View.MeasureSpec.EXACTLY);
			}
			else
			{
				maxWidth = screen_width - x - fLeftMargin;
				maxMeasureWidth = View.MeasureSpec.makeMeasureSpec(maxWidth,
						View.MeasureSpec.UNSPECIFIED);
			}
		}
		else if ((fAlign & ALIGN_ANCHOR_RIGHT_SELF_LEFT) != 0)
		{
			maxWidth = screen_width - x - anchor_width - fLeftMargin;
			maxMeasureWidth = View.MeasureSpec.makeMeasureSpec(maxWidth,
					View.MeasureSpec.UNSPECIFIED);
		}
		else if ((fAlign & ALIGN_ANCHOR_LEFT_SELF_RIGHT) != 0)
		{
			// Dialog left of the anchor: the space left of its left edge, less the right margin.
			maxWidth = x - fRightMargin;
			maxMeasureWidth = View.MeasureSpec.makeMeasureSpec(maxWidth,
					View.MeasureSpec.UNSPECIFIED);
		}
		else if ((fAlign & ALIGN_ANCHOR_RIGHT_SELF_RIGHT) != 0)
		{
			maxWidth = x + anchor_width - fRightMargin;
			maxMeasureWidth = View.MeasureSpec.makeMeasureSpec(maxWidth,
					View.MeasureSpec.UNSPECIFIED);
		}

		// calculate view size
		fContentView.measure(maxMeasureWidth, maxMeasureHeight);
		// Clamp order is max hook, then min hook, then the free space, so the free space wins over
		// getMinHeight; e.g. measured 900 with maxHeight 740 gives 740.
		lp.height = Math.min(fContentView.getMeasuredHeight(), getMaxHeight());
		lp.width = Math.min(fContentView.getMeasuredWidth(), getMaxWidth());
		lp.height = Math.max(lp.height, getMinHeight());
		lp.width = Math.max(lp.width, getMinWidth());
		lp.height = Math.min(lp.height, maxHeight);
		// Positioning below uses these clamped sizes, e.g. TOP_SELF_BOTTOM with y 250, height 200
		// and bottom margin 10 puts lp.y at 40.
		lp.width = Math.min(lp.width, maxWidth);

		// align first y axis
		if ((fAlign & ALIGN_ANCHOR_TOP_SELF_TOP) != 0)
			lp.y = y + fTopMargin;
		else if ((fAlign & ALIGN_ANCHOR_BOTTOM_SELF_TOP) != 0)
			lp.y = y + anchor_height + fTopMargin;
		else if ((fAlign & ALIGN_ANCHOR_TOP_SELF_BOTTOM) != 0)
			lp.y = y - lp.height - fBottomMargin;
		else if ((fAlign & ALIGN_ANCHOR_BOTTOM_SELF_BOTTOM) != 0)
			lp.y = y + anchor_height - lp.height - fBottomMargin;

		// align first x axis
		if ((fAlign & ALIGN_ANCHOR_LEFT_SELF_LEFT) != 0)
			lp.x = x + fLeftMargin;
		else if ((fAlign & ALIGN_ANCHOR_RIGHT_SELF_LEFT) != 0)
			lp.x = x + anchor_width + fLeftMargin;
		else if ((fAlign & ALIGN_ANCHOR_LEFT_SELF_RIGHT) != 0)
			lp.x = x - lp.width - fRightMargin;
		else if ((fAlign & ALIGN_ANCHOR_RIGHT_SELF_RIGHT) != 0)
			lp.x = x + anchor_width - lp.width - fRightMargin;
	}

	/**
	 * Hooks for subclasses; the defaults put no extra bound on size.
	 */
	protected int getMaxHeight()
	{
		return Integer.MAX_VALUE;
	}

	protected int getMaxWidth()
	{
		return Integer.MAX_VALUE;
	}

	protected int getMinHeight()
	{
		return 0;
	}

	protected int getMinWidth()
	{
		return 0;
	}

	/** The hide animation listener. */
	private Animation.AnimationListener fHideAnimationListener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// The close runs on a later pass of the message loop instead of inside the animation
			// callback.
			fContentView.post(new Runnable()
			{

				@Override
				public void run()
				{
					// Bypasses the overridden dismiss(), which would start the hide animation
					// again.
					AnchorDialog.super.dismiss();
					// The onDismiss() hook is called only on this animated path.
					onDismiss();
				}
			});
		}
	};

	/**
	 * Set after a back press so the dismiss-listener callback that follows does not report the
	 * same close again.
	 */
	private boolean dismissCauseBackPress;

	public void setEventListener(final AnchorDialogEventListener eventListener)
	{
		this.fEventListener = eventListener;
	}

	@Override
	public void onBackPressed()
	{
		// The Dialog default cancels the dialog, which goes through dismiss() and later fires
		// onDismiss(DialogInterface).
		super.onBackPressed();
		fEventListener.onDismiss(this, true);
		dismissCauseBackPress = true;
	}

	@Override
	public void onDismiss(DialogInterface arg0)
	{
		// Skips the report already made by onBackPressed, then clears the flag so later dismissals
		// are reported.
		if (!dismissCauseBackPress)
			fEventListener.onDismiss(this, false);
		dismissCauseBackPress = false;
	}

	private class ContentView extends RelativeLayout
	{

		public ContentView(Context context)
		{
			super(context);
		}

		@Override
		public void dispatchConfigurationChanged(Configuration newConfig)
		{
			super.dispatchConfigurationChanged(newConfig);
			// Any configuration change closes the dialog at once, with no hide animation.
			dismiss(false);
		}

	}

}
