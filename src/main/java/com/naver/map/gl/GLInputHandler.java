/*
 * Turns touch input on a map view into camera changes. One finger pans, two fingers pan, tilt,
 * rotate or pinch-zoom, a drag after a double tap zooms, and a tap picks objects. Each event goes
 * first to the Android gesture detector. When the detector consumes the event, onTouch clears the
 * tracking state; otherwise its own down/move/up handling runs. Fields keep start, last and
 * current two-finger samples, with -1 meaning no sample, and each pointer down and the final up
 * reset them. Camera changes go through the overridable onChange methods, which forward to the map
 * view.
 */
package com.naver.map.gl;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Set;

public class GLInputHandler implements View.OnTouchListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * Base threshold that onTouch multiplies by 10 or 7 and by the screen density to choose a
	 * two-finger gesture.
	 */
	public static final float MIN_TRANS = 1.0f;
	public static final float MIN_ANGLE = 0.25f;
	
	protected Context fContext;
	protected GLMapView fMapView;
	private android.view.GestureDetector fGestureDetector;
	/**
	 * Result of GLContext toDP(1) truncated to int; onSingleTapConfirmed raises it to at least 1
	 * before picking.
	 */
	protected final int fPickAccuracy; 
	private double[] fStartPickPoint;
	private float[] fLastTouchPoint;
	private boolean fPointerDowned;
	private long fPointerUpTime;
	private long fPointerDownTime;
	private float fStartLength = -1;
	private float fStartAngle = -1;
	private double fStartLevel;
	private double fLastLength;
	private double fLastAngle;
	/**
	 * Sum of unwrapped two-finger angle steps since the last pointer down; onHeadingTrans scales
	 * it into a heading change.
	 */
	private double fAngleChange;
	private float fCurrentLength = -1;
	private float fCurrentAngle = -1;
	private boolean fEnabled = true;
	/**
	 * Set once a double-tap drag has zoomed; it blocks the one-level zoom-in in reset and the
	 * long-press callback.
	 */
	private boolean fDragVerticalTranslated;
	private float[] fTouchPoint;
	/**
	 * Event saved by onDoubleTap; while it is non-null, moves zoom by vertical drag instead of
	 * panning, until reset clears it on the final up.
	 */
	private MotionEvent fDoubleTappedPoint;

	private double fStartHeading;
	private float fStartTouchTilt = -1;
	private float fCurrentTilt = -1;
	private double fLastTouchTilt;
	private boolean fHeadingTranslating;
	private boolean fTiltTranslating;
	private double fStartTilt;
	private boolean fVerticalTranslating;
	private float fStartDeltaX = -1;
	private float fStartDeltaY = -1;
	private float fCurrentDeltaX = -1;
	private float fCurrentDeltaY = -1;

	public GLInputHandler(Context context, GLMapView mapView) {
		fContext = context;
		fMapView = mapView;
		fGestureDetector = new android.view.GestureDetector(context, this);
		fGestureDetector.setOnDoubleTapListener(this);	
		fGestureDetector.setIsLongpressEnabled(true);
		fPickAccuracy = (int)GLContext.getInstance().toDP(1);
	}
	
	public void setGestureDetector(android.view.GestureDetector detector) {
		fGestureDetector = detector;
	}
	
	/**
	 * Midpoint of the first two pointers when two or more are down, e.g. (100,200) and (300,400)
	 * give (200,300).
	 */
	protected float[] getTouchPoint(MotionEvent me) {
		if (me.getPointerCount() >= 2) {
			return new float[] {(me.getX(0) + me.getX(1)) / 2, (me.getY(0) + me.getY(1)) / 2};
		}
		else {
			return new float[] {me.getX(), me.getY()};
		}
	}
	
	/**
	 * The upper finger's Y (the smaller value) is the tilt reference, so moving both fingers up
	 * raises the tilt in onTiltTrans.
	 */
	protected float getTouchTilt(MotionEvent me) {
		if (me.getPointerCount() > 1) {
			return Math.min(me.getY(0), me.getY(1));
		} else {
			return -1;
		}
	}

	/**
	 * Negated atan2(dx, dy) in degrees, folded into [0,360); e.g. pointer 0 directly right of
	 * pointer 1 gives -90, then 270.
	 */
	protected float getTouchAngle(MotionEvent me) {
		if (me.getPointerCount() > 1) {
			float dx = me.getX(0) - me.getX(1);
			float dy = me.getY(0) - me.getY(1);
			float angle = (float) -Math.toDegrees(Math.atan2(dx, dy));
			if (angle < 0)
				angle += 360;
			return angle;
		} else {
			return -1;
		}
	}
	
	protected float getTouchLength(MotionEvent me) {
		if (me.getPointerCount() > 1) {
			return PointF.length(me.getX(1) - me.getX(0), me.getY(1) - me.getY(0));
		} else {
			return -1;
		}
	}

	/**
	 * Skipped for 100 ms after a finger lifts, so the midpoint jump from two fingers to one
	 * doesn't pan. The first picked location becomes the anchor, and each later pick shifts the
	 * center by anchor minus pick so that point follows the finger.
	 */
	protected void onCenterTrans(MotionEvent me) {
		if (System.currentTimeMillis() - fPointerUpTime < 100) return;
			
		double[] ptNew = fMapView.pickLocation(fTouchPoint[0], fTouchPoint[1]);
		if (ptNew != null) {
			if (fStartPickPoint == null) {
				fStartPickPoint = ptNew;
			} else {
				double dx = fStartPickPoint[0] - ptNew[0];
				double dy = fStartPickPoint[1] - ptNew[1];
				if (dx != 0 || dy != 0) {
					double[] center = fMapView.getViewState().getCenter();
					double[] newCenter = { center[0] + dx, center[1] + dy, center[2] };
					onChangeCenter(newCenter);
				}
			}
		}
	}

	protected void onHeadingTrans(MotionEvent me) {
		// Rotating the fingers by 10 degrees sets the heading to the start heading minus 12.
		double heading = fStartHeading - fAngleChange * 1.2;
		onChangeHeading(heading);
	}

	protected void onTiltTrans(MotionEvent me) {
		// Half the upper finger's vertical travel: moving it up 40 px adds 20 to the tilt captured
		// when tilt mode began.
		double tiltChange = (fStartTouchTilt - fCurrentTilt) / 2;
		float newTilt = (float) (fStartTilt + tiltChange);
		onChangeTilt(newTilt);
	}

	protected void onLevelTrans(MotionEvent me) {
		// Each 360 px of spread change is one level; spreading from 200 to 560 px gives -1, so the
		// level becomes start level + 1.
		double levelChange = (fStartLength - fCurrentLength) / 360.0f;
		onChangeLevel(fStartLevel - levelChange);
	}
	
	protected void onDragVerticalTransTouchAction(MotionEvent me) {
		if (fTouchPoint == null || fLastTouchPoint == null)
			return;

		// Per-event vertical step; nothing happens until one step reaches 3 px, after which every
		// step zooms about the double-tap point and dragging down 40 px zooms out one level.
		float deltaY = (fTouchPoint[1] - fLastTouchPoint[1]);
		if (fDragVerticalTranslated || Math.abs(deltaY) >= 3f) {
			if (!fDragVerticalTranslated) {
				fMapView.setFocusPoint(new float[] {
						fDoubleTappedPoint.getX(), fDoubleTappedPoint.getY() });
				fDragVerticalTranslated = true;
			}
			
			onChangeLevel(fMapView.getViewState().getLevel() - deltaY / 40);
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Returning false keeps the detector from consuming the event, so onTouch still runs its
		// own handling.
		fDoubleTappedPoint = e;
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// While disabled, every event is consumed with no effect.
		if (!fEnabled) return true;
		
		// A consumed event, such as a fling, clears the tracking state, and the down/move/up
		// handling below, including reset on ACTION_UP, is skipped for that event.
		if (fGestureDetector.onTouchEvent(me)) {
			fMapView.setFocusPoint(null);
			fStartPickPoint = null;
			fLastTouchPoint = null;
			fTouchPoint = null;
			fStartLength = -1;
			fStartAngle = -1;
			fStartTouchTilt = -1;
			fCurrentLength = -1;
			fCurrentAngle = -1;
			fCurrentTilt = -1;
		}
		else {
			try {
				GLViewState viewState = fMapView.getViewState();
				
				switch (me.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Each down, first finger or additional, stops animations and starts a fresh
					// gesture with no mode chosen, so adding a finger starts a new classification.
					fPointerDownTime = System.currentTimeMillis();
					fPointerDowned = true;
					fMapView.stopAnimations();
					fPointerUpTime = 0;
					fAngleChange = 0;
					fStartLevel = viewState.getLevel();
					fStartPickPoint = null;
					fLastTouchPoint = null;
					fTouchPoint = null;
					fStartLength = -1;
					fStartAngle = -1;
					fStartTouchTilt = -1;
					fStartDeltaX = -1;
					fStartDeltaY = -1;
					fCurrentLength = -1;
					fCurrentAngle = -1;
					fCurrentTilt = -1;
					fCurrentDeltaX = -1;
					fCurrentDeltaY = -1;
					fDragVerticalTranslated = false;
					fMapView.setFocusPoint(null);
					fTiltTranslating = false;
					fVerticalTranslating = false;
					fHeadingTranslating = false;
					break;

				case MotionEvent.ACTION_UP:
					reset();
					break;
				// Dropping the anchor makes the remaining finger re-anchor; the timestamp drives
				// the 100 ms pan and fling guard and the two-finger-tap test in reset.
				case MotionEvent.ACTION_POINTER_UP:
					fStartPickPoint = null;
					fPointerUpTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves after reset are ignored until the next down.
					if (!fPointerDowned)
						break;

					fLastTouchPoint = fTouchPoint;
					fTouchPoint = getTouchPoint(me);

					// With three or more pointers, only the touch point updates.
					switch (me.getPointerCount()) {
					case 1:
						if (fDoubleTappedPoint != null) {
							onDragVerticalTransTouchAction(me);
						} else {
							onCenterTrans(me);	
						}
						break;
					case 2:
						if (fDoubleTappedPoint != null) {
							onDragVerticalTransTouchAction(me);
						} else {
							// Once tilting, the midpoint movement no longer pans.
							if (!fTiltTranslating)
								onCenterTrans(me);
						}

						fLastLength = fCurrentLength;
						fLastAngle = fCurrentAngle;
						
						fLastTouchTilt = fCurrentTilt;
						
						fCurrentLength = getTouchLength(me);
						fCurrentAngle = getTouchAngle(me);
						fCurrentTilt = getTouchTilt(me);
						
						fCurrentDeltaX = getTouchDeltaX(me);
						fCurrentDeltaY = getTouchDeltaY(me);
						
						// fLastLength is -1 only on the first two-finger sample after a down,
						// which becomes the start sample for all thresholds.
						if (fLastLength < 0) {
							fStartLength = fCurrentLength;
							fStartAngle = fCurrentAngle;
							fStartTouchTilt = fCurrentTilt;
							fStartDeltaX = fCurrentDeltaX;
							fStartDeltaY = fCurrentDeltaY;
						} else {
							// Unwraps across 0/360: last 350, current 10 gives -340, corrected to
							// +20; last 10, current 350 gives -20.
							double angleChange = fCurrentAngle - fLastAngle;
							if (Math.abs(angleChange) > 180) {
								if (fCurrentAngle > 180) {
									angleChange = -(360f - fCurrentAngle + fLastAngle); 
								} else {
									angleChange = (360D - fLastAngle + fCurrentAngle); 
								}
							}
							
							fAngleChange += angleChange;
							
							float dl = Math.abs(fStartLength - fCurrentLength);
							float dt = Math.abs(fStartTouchTilt - fCurrentTilt);
							float ddx = Math.abs(fStartDeltaX - fCurrentDeltaX);
							float ddy = Math.abs(fStartDeltaY - fCurrentDeltaY);

							// With density 2 the thresholds are 20 px (MIN_TRANS2) and 14 px
							// (MIN_TRANS3, MIN_TRANS4).
							float density = GLContext.getInstance().getDensity();
							float MIN_TRANS2 = MIN_TRANS * 10 * density;
							float MIN_TRANS3 = MIN_TRANS * 7 * density;
							float MIN_TRANS4 = MIN_TRANS * 7 * density;
							
							
							// A chosen mode lasts until the next down or up; heading mode also
							// pinch-zooms.
							if (fTiltTranslating) {
								onTiltTrans(me);
							} else if (fVerticalTranslating) {
								onLevelTrans(me);
							} else if (fHeadingTranslating){
								onHeadingTrans(me);
								onLevelTrans(me);
							} else if (ddx < MIN_TRANS2 && ddy < MIN_TRANS2 && dt >= MIN_TRANS3) {
								fStartTilt = viewState.getTilt();
								fTiltTranslating = true;
								onTiltTrans(me);
							} else if (dl >= MIN_TRANS3){
								fVerticalTranslating = true;
								onLevelTrans(me);
							} else if (dl < MIN_TRANS2 && (ddy >= MIN_TRANS4 || ddx >= MIN_TRANS4)){
								fStartHeading = viewState.getHeading();
								fHeadingTranslating = true;
								onHeadingTrans(me);
							}
						}
						break;
					}
					
					break;
				}

			} catch (Exception e) {

			}
		}
		return true;
	}

	/**
	 * Absolute vertical spread of the two pointers, or 0 unless exactly two are down.
	 */
	private float getTouchDeltaY(MotionEvent me) {
		if (me.getPointerCount() == 2)
			return Math.abs(me.getY(0) - me.getY(1));
		else 
			return 0;
	}

	private float getTouchDeltaX(MotionEvent me) {
		if (me.getPointerCount() == 2)
			return Math.abs(me.getX(0) - me.getX(1));
		else 
			return 0;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Picks objects in a square around the tap; onPickedObjects decides the result and a pick
		// event fires either way.
		int accuracy = Math.max(1, fPickAccuracy);
		Set<GLPickable> keys = fMapView.pickObjects((int)e.getX(), (int)e.getY(), accuracy, accuracy);
		boolean result = onPickedObjects(e, keys);
		fMapView.firePickEvent();
		return result;
	}

	/**
	 * Earlier picks are cleared even when nothing is hit; returns true only if something was
	 * picked.
	 */
	protected boolean onPickedObjects(MotionEvent e, Set<GLPickable> keys) {
		GLMapContext ctx = fMapView.getMapContext();
		ctx.clearPickedKeys();
		if (keys != null && !keys.isEmpty()) {
		    ctx.addPickedObjects(keys);
		    return true;
		}
		
		return false;
	}
	

	public int getPickAccuracy() {
		return fPickAccuracy;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Ignored within 100 ms of a finger lifting, when there is no previous touch point, or
		// when both velocities are under 10.
		if (System.currentTimeMillis() - fPointerUpTime < 100) return true;
		
		float[] sp = fLastTouchPoint;
		
		if (sp == null)
			return true;
		
		float svx = Math.abs(velocityX);
		float svy = Math.abs(velocityY);
		
		if (svx < 10 && svy < 10)
			return true;
		
		// Sets the yield flag before waiting for the map view's lock and clears it once the lock
		// is held.
		fMapView.setYieldLock(true);
		synchronized(fMapView.getLock()) {
			fMapView.setYieldLock(false);

			double[] ptOldCoord = fMapView.pickLocation(sp[0], sp[1]);
			if (ptOldCoord == null) return true;
			double[] ptNewCoord = fMapView.pickLocation(e2.getX(), e2.getY());
			if (ptNewCoord == null) return true;
			
			// Unit direction from the release point's map location back to the previous touch
			// point's map location.
			double dx = ptOldCoord[0] - ptNewCoord[0];
			double dy = ptOldCoord[1] - ptNewCoord[1];
			double d = Math.sqrt(dx * dx + dy * dy);
			
			double speed = Math.max(svx, svy);
			
			double dx2 = dx / d;
			double dy2 = dy / d;
			
			// Travel in pixels is speed/10 capped at twice the screen height: 3000 px/s gives 300
			// px, then metersPerPixel times density converts it to map units.
			double distance = Math.min(fMapView.getScreenHeight() * 2.0f, speed / 10);
			
			double mpp = fMapView.getMetersPerPixel() * GLContext.getInstance().getDensity();

			dx = mpp * distance * dx2;
			dy = mpp * distance * dy2;

			double[] center = fMapView.getViewState().getCenter(); 
			double[] newCenter = { center[0] + dx, center[1] + dy, center[2] };
			
			onChangeCenterFling(newCenter);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Long press is reported only if no double-tap drag zoomed.
		if (!fDragVerticalTranslated) {
			onLongTabConfirmed(e);
		}
	}

	/**
	 * A double tap without a drag zooms in one level at the tap point. Otherwise, if no two-finger
	 * mode started and a finger lifted within 300 ms of the last down, it zooms out one level.
	 * Then all state is cleared.
	 */
	protected void reset() {
		if (fDoubleTappedPoint != null && !fDragVerticalTranslated) {
			fMapView.setFocusPoint(new float[] {fDoubleTappedPoint.getX(), fDoubleTappedPoint.getY()});
			onChangeLevel(fMapView.getViewState().getLevel() + 1);
		} else if (!fHeadingTranslating && !fVerticalTranslating && !fTiltTranslating) {
			if (fPointerUpTime > 0 && fPointerUpTime - fPointerDownTime < 300) {
				onChangeLevel(fMapView.getViewState().getLevel() - 1);
			}
		}
		fPointerDowned = false;
		fDoubleTappedPoint = null;
		fStartPickPoint = null;
		fLastTouchPoint = null;
		fTouchPoint = null;
		fStartLength = -1;
		fStartAngle = -1;
		fStartTouchTilt = -1;
		fStartDeltaX = -1;
		fStartDeltaY = -1;
		fLastLength = -1;
		fCurrentLength = -1;
		fCurrentAngle = -1;
		fCurrentTilt = -1;
		fCurrentDeltaX = -1;
		fCurrentDeltaY = -1;
		fTiltTranslating = false;
		fVerticalTranslating = false;
		fHeadingTranslating = false;
	}

	/**
	 * Hook for subclasses; the default does nothing and returns true.
	 */
	protected boolean onLongTabConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Running animations stop before the fling pan starts.
	 */
	protected void onChangeCenterFling(double[] newCenter) {
		fMapView.stopAnimations();
		fMapView.changeCenter(newCenter, 0.85, true);
	}

	protected void onChangeCenter(double[] newCenter) {
		fMapView.changeCenter(newCenter, 0.6, true);
	}

	protected void onChangeTilt(float newTilt) {
		fMapView.changeTilt(newTilt, 0.6, true);
	}

	protected void onChangeLevel(double level) {
		fMapView.changeLevel(level, 0.6, true);
	}

	protected void onChangeHeading(double heading) {
		fMapView.changeHeading(heading, 0.7, true, true);
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.fEnabled = enabled;
	}
}
