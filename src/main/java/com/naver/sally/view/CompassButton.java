/*
 * Draws a compass button from bitmaps instead of a background, and fades it in and out with the
 * map's heading and tilt. setAngle is the only input. It stores the values, starts a fade-in when
 * the view is hidden and either value becomes non-zero, and schedules a delayed fade-out once both
 * are zero again. The fade-out runnable and its animation listener share fHeading, fTilt and the
 * view's visibility with setAngle, and onDraw rotates the bitmap by the stored heading.
 */
package com.naver.sally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import jp.linecorp.LINEMAPS.dev.R;

public class CompassButton extends Button {
    public static final String TAG = CompassButton.class.getSimpleName();

    private Bitmap fCompassNormalImage;
    private Bitmap fCompassNorthImage;
    /**
     * Heading is kept as a truncated int, so a heading of 0.7 counts as 0 and shows the unrotated
     * grey image.
     */
    private int fHeading = 0;
    private double fTilt;
    private final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float pivotX;
    private float pivotY;
    private AnimationListener fadeOutAnimationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }
    };

    private Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // The state is checked again when the runnable actually runs, because it was posted
            // one second earlier and the angle may have changed in between.
            if (fHeading == 0 && fTilt == 0 && getVisibility() == View.VISIBLE) {

                final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.fade_out);
                fadeOutAnimation.setAnimationListener(fadeOutAnimationListener);
                startAnimation(fadeOutAnimation);
            }
        }
    };

    public CompassButton(Context context) {
        super(context);
        initContentView();
    }

    public CompassButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    private void initContentView() {
        setBackgroundResource(0);
        fCompassNormalImage =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.indoormap_route_btn_compass_grey);
        fCompassNorthImage =
                BitmapFactory.decodeResource(getResources(), R.drawable.indoormap_route_btn_compass);

        // Centre of the grey bitmap, used as the rotation pivot. Integer division drops the half
        // pixel, so a width of 45 gives 22.
        pivotX = fCompassNormalImage.getWidth() / 2;
        pivotY = fCompassNormalImage.getHeight() / 2;

        setVisibility(View.GONE);
    }

    public void setAngle(final double heading, final double tilt) {
        if ((int)heading != fHeading || fTilt != tilt) {
            // Any change cancels a pending fade-out, so turning the map again within the
            // one-second delay keeps the button visible.
            removeCallbacks(fadeOutRunnable);

            fHeading = (int)heading;
            fTilt = tilt;

            if ((fHeading != 0 || fTilt != 0) && getVisibility() == View.GONE) {


                setVisibility(View.VISIBLE);
                final Animation fadeInAnimation =
                        AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                startAnimation(fadeInAnimation);
            } else if (fHeading == 0 && fTilt == 0 && getVisibility() == View.VISIBLE) {
                // Delay if fHeading and fTilt is 0
                postDelayed(fadeOutRunnable, 1000);
            }

            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the view always takes the grey bitmap's size.
        setMeasuredDimension(fCompassNormalImage.getWidth(), fCompassNormalImage.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fHeading == 0) {
            canvas.drawBitmap(fCompassNormalImage, 0, 0, defaultPaint);
        } else {
            // Rotating the canvas by the negative heading around the centre keeps the north image
            // pointing north as the map turns. Tilt only affects visibility, never the drawing.
            canvas.rotate(-fHeading, pivotX, pivotY);
            canvas.drawBitmap(fCompassNorthImage, 0, 0, defaultPaint);
        }
    }
}
