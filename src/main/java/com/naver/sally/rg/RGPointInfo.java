/*
 * Holds one point of an indoor route guide on a floor (position, angle, text, icon type and
 * floor-transfer flags) and turns it into a floating map marker. Callers fill the fields through
 * the setters, then call setNumber and updateMarker; updateMarker reads fIconType,
 * fEndOfFloorGuide, fUp, fIndexOnFloor and the floor's escalator-passing state to choose textures,
 * and only then are the list icon id, sliding icon id and transfer direction assigned. Numbered
 * points get round number badges that are drawn once per number, cached in GLContext local
 * resources under a URI, and looked up as GL textures through the map view. An escalator end next
 * to a passing floor gets a grouped pin plus a bubble bitmap naming the floor it leads to.
 */
package com.naver.sally.rg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLTexture;
import com.naver.map.gl.floating.GLFacingImage;
import com.naver.map.gl.floating.GLFloatingGroup;
import com.naver.map.gl.floating.GLFloatingRenderable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class RGPointInfo {
	
	/**
	 * Owning floor; used for escalator-passing checks, for finding the neighbouring point in the
	 * group's visibility test, and as the base index for getEscalatorPassingFloor.
	 */
	private final RGFloor fFloor;
	
	private final int fIndex;
	private int fGuideCode;
	/**
	 * Selects the branch in setNumber and updateMarker: 0 start, 1 arrival, 4 stairs, 5 elevator,
	 * 6 escalator; 2, 3 and 7 pick the left, right and straight arrow drawables; any other value
	 * gets a numbered node with the delete-button drawable.
	 */
	private int fIconType;

	/**
	 * Drawable ids for the route list and the sliding guide; they stay 0 until updateMarker
	 * assigns them, and a point on an escalator-passing floor with a turn-type icon keeps 0.
	 */
	private int fListIconId = 0;
	private int fSlidingIconId = 0;
	
	private float fAngle;
	private int fGID;
	private double[] fPoint;
	private boolean fHasNumber;
	private int fNumber;
	private String fText;
	private String fTextWithoutUnit;
	private int fZOrder;
	/**
	 * Badge drawables filled as a side effect of updateMarker's numbered-node branch; null for
	 * pins and before updateMarker runs.
	 */
	private BitmapDrawable fNumberGuideImage;
	private BitmapDrawable fNumberNormalImage;
	private BitmapDrawable fNumberHighlightImage;
	
	/**
	 * Count of floors skipped by an escalator; getEscalatorPassingFloor adds it to this floor's
	 * index.
	 */
	private int fNumPassingFloors;
	private boolean fEndOfFloorGuide;
	private boolean fNextFloorIsEscalatorPassingFloor;
	private boolean fUp;
	private int fTurnGuideIndex;
	private boolean fSlidingGuide;
	private int fSlidingGuideIndex;
	/**
	 * Last renderable built by updateMarker, either a single pin or a pin-plus-bubble group; it is
	 * left unchanged when a call builds nothing.
	 */
	private GLFloatingRenderable fMarker;
	/**
	 * Position within the floor; 0 marks the first point on a floor, which selects the centred
	 * middle-start texture and a transfer direction of -1.
	 */
	private int fIndexOnFloor;
	private int fTransferDirection = 0; //none : 0, end of floor : 1, first on floor : -1
	
	public RGPointInfo(int index, int indexOnFloor, RGFloor floor) {
		fIndex = index;
		fIndexOnFloor = indexOnFloor;
		fFloor = floor;
	}
	
	public String getText() {
		return fText;
	}
	
	public void setText(String text) {
		fText = text;
	}
	
	public String getTextWithoutUnit() {
		return fTextWithoutUnit;
	}
	
	public void setTextWithoutUnit(String text) {
		fTextWithoutUnit = text;
	}
	
	public GLFloatingRenderable getMarker() {
	    return fMarker;
	}
	
	public RGFloor getFloor() {
		return fFloor;
	}
	
	public int getIndex() {
		return fIndex;
	}
	
	public float getAngle() {
		return fAngle;
	}

	public void setAngle(float angle) {
		this.fAngle = angle;
	}
	
	public void setGID(int pGID) {
	    fGID = pGID;
	}
	
	public int getGID() {
	    return fGID;
	}

	public void setPoint(double[] point) {
		this.fPoint = point;
	}
	
	public void setZOrder(int cZOrder) {
	    this.fZOrder = cZOrder;
	}
	
	public int getZOrder() {
	    return fZOrder;
	}

	public double[] getPoint() {
		return fPoint;
	}

	/**
	 * Must run after setIconType because it reads fIconType. Returns 1 when the point carries a
	 * visible number and 0 otherwise, so callers can count numbered points. Pin types and points
	 * on an escalator-passing floor return 0 and leave fHasNumber as it was; fNumber is stored in
	 * every case and is still used for the badge textures.
	 */
	public int setNumber(int number) {
		fNumber = number;
		switch (fIconType) {
		case 0:
		case 1:
		case 4:
		case 5:
		case 6:
			return 0;
		default:
			if (fFloor.isEscalatorPassingFloor()) {
				return 0;
			}
			fHasNumber = true;
			return 1;
		}
	}
	
	/**
	 * Needs fPoint and fIconType set first. Every single pin uses the same layer order with order
	 * 1, anchored at its horizontal centre and bottom edge so the pin tip sits on the point.
	 * Numbered nodes use order 0 and are centred on the point. Returns fMarker rather than result,
	 * so a call that builds nothing returns the previous marker, or null on the first call.
	 */
	public GLFloatingRenderable updateMarker(GLMapView mapView) {
		GLFloatingRenderable result = null;
		GLRGMarker marker;

		switch (fIconType) {
		case 0: // start
			fSlidingIconId = R.drawable.indoormap_map_pin_start;
			fListIconId = R.drawable.indoormap_route_pin_start;

			marker = new GLRGMarker();
			marker.setLayerOrder(2147483247);
			marker.setOrder(1);
			marker.setAnchorX(0.5f);
			marker.setAnchorY(1.0f);
			marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_start));
			marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_start));
			marker.setLocation(fPoint);
			result = marker;
			break;
		case 1: // arrival
			fSlidingIconId = R.drawable.indoormap_map_pin_arrive;
			fListIconId = R.drawable.indoormap_route_pin_arrive;

			marker = new GLRGMarker();
			marker.setLayerOrder(2147483247);
			marker.setOrder(1);
			marker.setAnchorX(0.5f);
			marker.setAnchorY(1.0f);
			marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_arrive));
			marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_arrive));
			marker.setLocation(fPoint);
			result = marker;
			break;
		case 4: // stairs
			// End of floor takes precedence over first on floor. A point that is both the only and
			// the last point on its floor gets 1. When neither holds, the value stays as it was,
			// which is 0 for a new object.
			if (fEndOfFloorGuide) {
				fTransferDirection = 1;
			} else if (fIndexOnFloor == 0) {
				fTransferDirection = -1;
			}
			
			fSlidingIconId = R.drawable.indoormap_map_pin_stairs;
			fListIconId = R.drawable.indoormap_route_pin_stairs;

			marker = new GLRGMarker();
			marker.setLayerOrder(2147483247);
			marker.setOrder(1);
			marker.setAnchorX(0.5f);
			// The first point on a floor shows the middle-start texture centred on the point. The
			// list and sliding icons still use the stairs ids.
			if (fIndexOnFloor == 0) {
				marker.setAnchorY(0.5f);
				marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
				marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
			} else {
				marker.setAnchorY(1.0f);
				marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_stairs));
				marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_stairs));
			}
			marker.setLocation(fPoint);
			result = marker;
			
			break;
		case 5: // elevator
			if (fEndOfFloorGuide) {
				fTransferDirection = 1;
			} else if (fIndexOnFloor == 0) {
				fTransferDirection = -1;
			}
			
			// Up or down arrows are chosen only for the point that ends a floor. Any other
			// elevator point, such as the one where the route arrives on a floor, uses the
			// elevator-start icons.
			if (fUp && fEndOfFloorGuide) {
				fSlidingIconId = R.drawable.indoormap_map_pin_elevator_up;
				fListIconId = R.drawable.indoormap_route_pin_elevator_up;

				marker = new GLRGMarker();
				marker.setLayerOrder(2147483247);
				marker.setOrder(1);
				marker.setAnchorX(0.5f);
				if (fIndexOnFloor == 0) {
					marker.setAnchorY(0.5f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
				} else {
					marker.setAnchorY(1.0f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_elevator_up));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_elevator_up));
				}
				marker.setLocation(fPoint);
			} else if (!fUp && fEndOfFloorGuide) {
				fSlidingIconId = R.drawable.indoormap_map_pin_elevator_down;
				fListIconId = R.drawable.indoormap_route_pin_elevator_down;

				marker = new GLRGMarker();
				marker.setLayerOrder(2147483247);
				marker.setOrder(1);
				marker.setAnchorX(0.5f);
				if (fIndexOnFloor == 0) {
					marker.setAnchorY(0.5f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
				} else {
					marker.setAnchorY(1.0f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_elevator_down));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_elevator_down));
				}
				marker.setLocation(fPoint);
			} else {
				fSlidingIconId = R.drawable.indoormap_map_pin_elevator_start;
				fListIconId = R.drawable.indoormap_route_pin_elevator_start;

				marker = new GLRGMarker();
				marker.setLayerOrder(2147483247);
				marker.setOrder(1);
				marker.setAnchorX(0.5f);
				if (fIndexOnFloor == 0) {
					marker.setAnchorY(0.5f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
				} else {
					marker.setAnchorY(1.0f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_elevator_start));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_elevator_start));
				}
				marker.setLocation(fPoint);
			}
			result = marker;
			break;
		case 6: // escalator
			if (fEndOfFloorGuide) {
				fTransferDirection = 1;
			} else if (fIndexOnFloor == 0) {
				fTransferDirection = -1;
			}
			
			// Only the escalator point that ends a floor can get the floor bubble. Other escalator
			// points follow the same first-on-floor texture rule as stairs and elevators.
			if (fEndOfFloorGuide) {
				int pinID;
				if (fUp) {
					fSlidingIconId = R.drawable.indoormap_map_pin_escalator_up;
					fListIconId = R.drawable.indoormap_route_pin_escalator_up;
					pinID = R.drawable.indoormap_map_pin_escalator_up;
				} else {
					fSlidingIconId = R.drawable.indoormap_map_pin_escalator_down;
					fListIconId = R.drawable.indoormap_route_pin_escalator_down;
					pinID = R.drawable.indoormap_map_pin_escalator_down;
				}
				
				GLTexture pinTexture = mapView.getTexture(pinID);

				GLRGMarker pin = new GLRGMarker();
				pin.setLayerOrder(2147483247);
				pin.setOrder(1);
				pin.setAnchorX(0.5f);
				pin.setAnchorY(1.0f);
				pin.setNormalTexture(pinTexture);
				pin.setHighlightedTexture(pinTexture);
				pin.setLocation(fPoint);
				pin.setItem(this);

				// The pin and bubble are bundled when either the floor reached next or this floor
				// itself is an escalator-passing floor.
				if (fNextFloorIsEscalatorPassingFloor || fFloor.isEscalatorPassingFloor()) {
					/*
					 * escalator passing floor
					 */
					List<GLRGMarker> markers = new ArrayList<GLRGMarker>();
					markers.add(pin);

					GLTexture texture = getEscalatorPassingTexture(mapView);

					GLRGMarker pickMarker = new GLRGMarker();
					pickMarker.setLayerOrder(2147483247);
					pickMarker.setOrder(1);
					pickMarker.setAnchorX(0.5f);
					pickMarker.setAnchorY(1.0f);
					// Shifts the bubble up by the pin's own height so it sits on top of the pin
					// instead of covering it.
					pickMarker.setDisplacementY(-pinTexture.getActualHeight());
					pickMarker.setNormalTexture(texture);
					pickMarker.setHighlightedTexture(texture);
					pickMarker.setLocation(fPoint);
					// The bubble's item is the passing floor, not this point, so picking the
					// bubble yields an RGFloor. The shared tail of updateMarker later sets this
					// point as the item of the group itself.
					pickMarker.setItem(getEscalatorPassingFloor());
					markers.add(pickMarker);

					GLFloatingGroup<GLRGMarker> group = new GLFloatingGroup<GLRGMarker>(markers) {

						@Override
						public boolean updateMatrix(GLMapContext mc) {
							return super.updateMatrix(mc);
						}

						@Override
						public boolean isVisible(GLMapContext mc,
								GLFloatingRenderable child) {
							// On a passing floor both children are always shown. Otherwise the
							// previous point on the floor is checked: for index 3 that is point 2.
							// For index 0 the clamp makes it check this point's own marker, which
							// is this group. If that point's marker is picked, both children show.
							// Failing that, the pin is always visible and the bubble appears only
							// while the pin is picked.
							if (fFloor.isEscalatorPassingFloor()) {
								/*
								 * in escalator passing floor
								 */
								return true;
							}

							int floorIndex = Math.max(0, fFloor.getIndexOf(RGPointInfo.this) - 1);
							if (floorIndex >= 0) {
								RGPointInfo pointInfo = fFloor.getPointInfo(floorIndex);
								if ((pointInfo != null) && (pointInfo.fMarker != null)
										  && (mc.isPicked(pointInfo.fMarker))) {
									return true;
								}
							}
							
							return ((child == pin) || mc.isPicked(pin));
						}

						@Override
						public int getLayerOrder() {
							// Uses a larger layer order than the 2147483247 of the single pins.
							return 2147483597;
						}
					};
					group.setAllowOverlaps(true);

					result = group;
				} else {
					result = pin;
				}
			} else {
				fSlidingIconId = R.drawable.indoormap_map_pin_escalator_start;
				fListIconId = R.drawable.indoormap_route_pin_escalator_start;

				marker = new GLRGMarker();
				marker.setLayerOrder(2147483247);
				marker.setOrder(1);
				marker.setAnchorX(0.5f);
				if (fIndexOnFloor == 0) {
					marker.setAnchorY(0.5f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_middle_start));
				} else {
					marker.setAnchorY(1.0f);
					marker.setNormalTexture(mapView.getTexture(R.drawable.indoormap_map_pin_escalator_start));
					marker.setHighlightedTexture(mapView.getTexture(R.drawable.indoormap_map_pin_escalator_start));
				}
				marker.setLocation(fPoint);
				result = marker;
			}
			break;
		// On an escalator-passing floor no marker is made for non-pin types. The result stays
		// null, so fMarker and the icon ids keep their earlier values.
		default:
			if (fFloor.isEscalatorPassingFloor()) {
				break;
			}
			
			// Type 3 gives right arrows, 2 left and 7 straight. Any other code falls back to the
			// delete-button drawable for both icons.
			switch (fIconType) {
			case 3:
				fListIconId = R.drawable.indoormap_route_arrow_small_right;
				fSlidingIconId = R.drawable.indoormap_route_arrow_right;
				break;
			case 2:
				fListIconId = R.drawable.indoormap_route_arrow_small_left;
				fSlidingIconId = R.drawable.indoormap_route_arrow_left;
				break;
			case 7:
				fListIconId = R.drawable.indoormap_route_arrow_small_straight;
				fSlidingIconId = R.drawable.indoormap_route_arrow_straight;
				break;
			default:
				fListIconId = R.drawable.indoormap_route_btn_delete;
				fSlidingIconId = R.drawable.indoormap_route_btn_delete;
				break;
			}

			marker = new GLRGMarker();
			marker.setLayerOrder(2147483247);
			marker.setOrder(0);
			marker.setAnchorX(0.5f);
			marker.setAnchorY(0.5f);
			// Only fills fNumberGuideImage for list display. Unlike the next two calls, it
			// produces no GL texture for the marker.
			setNodeGuideTexture(fNumber);
			marker.setNormalTexture(getNodeNormalTexture(mapView, fNumber));
			marker.setHighlightedTexture(getNodeHighlightTexture(mapView, fNumber));
			marker.setLocation(fPoint);
			result = marker;
			break;
		}

		// Shared tail for every branch that built something: tag the renderable with this point,
		// apply the group z-order and remember it as the current marker.
		if (result != null) {
		    result.setItem(this);
		    result.setGroupZOrder(fZOrder);
		    this.fMarker = result;
		}
		
		return fMarker;
	}
	
	/**
	 * Skips this floor and the passing floors. For example, a point on floor index 2 with 1
	 * passing floor asks the group for floor index 4. The result depends on what the group's
	 * getFloor returns for that index.
	 */
	public RGFloor getEscalatorPassingFloor() {
		int floorIndex = fFloor.getIndex() + 1 + fNumPassingFloors;
		return fFloor.getGroup().getFloor(floorIndex);
	}
	
	/**
	 * Builds, or reuses by floor name, a speech-bubble bitmap that shows the floor-move string.
	 * Example at density 2 with text 100 px wide: width 130, height 87, and a body height of 70 in
	 * which the text is centred vertically. The bottom 8.5 dp below the body is left out of the
	 * centring.
	 */
	private GLTexture getEscalatorPassingTexture(GLMapView mapView) {
		String floorName = getEscalatorPassingFloor().getName();
		
		GLContext context = GLContext.getInstance();
		URI uri = URI.create("local:/route/escalatorPassingBubble/" + floorName);
		
		Bitmap bitmap = context.getLocalResources(uri);
		// Cache miss: the bitmap is drawn once and registered, so later points with the same floor
		// name reuse it.
		if (bitmap == null) {
			Resources resources = context.getContext().getResources();
			// Both drawables must be nine-patch resources, or the casts throw ClassCastException.
			NinePatchDrawable bgLeft =  (NinePatchDrawable) resources.getDrawable(R.drawable.indoormap_map_bubble_bg_left);
			NinePatchDrawable bgRight =  (NinePatchDrawable) resources.getDrawable(R.drawable.indoormap_map_bubble_bg_right);
			
			float density = context.getDensity();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(density * 15.0f);
			paint.setColor(0xFF212834);
			
			String text = resources.getString(R.string.navi_moveto_flr, floorName);
			Rect normalTextRect = new Rect();
			paint.getTextBounds(text, 0, text.length(), normalTextRect);
			
			int width = (int) ((normalTextRect.width() + (density * 15.0f)));
			int height = (int) (density * 43.5);
			int bgHeight = (int) (height - (density * 8.5));
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			bgLeft.setFilterBitmap(true);
			// The left and right nine-patch halves each stretch over half the width, with the
			// split at width / 2 in integer pixels.
			bgLeft.setBounds(0, 0, width / 2, height);
			bgLeft.draw(canvas);
			bgRight.setFilterBitmap(true);
			bgRight.setBounds(width / 2, 0, width, height);
			bgRight.draw(canvas);
			
			int textPosX = (width - normalTextRect.width()) / 2;
			// Text bounds have a negative top measured from the baseline. Subtracting it places
			// the glyph top at y 0, and half the leftover body height then centres the text.
			int textPosY = -normalTextRect.top + ((bgHeight - normalTextRect.height()) / 2);
			
			canvas.drawText(text, textPosX, textPosY, paint);
			
			context.registerLocalResources(uri, bitmap);
		}
		
		// The lookup by URI works because the bitmap was registered under the same URI just above,
		// or on an earlier call.
		return mapView.getTexture(uri);
	}

	public int getListIconId() {
		return fListIconId;
	}
	
	public int getSlidingIconId() {
		return fSlidingIconId;
	}
	
	/**
	 * Draws a 20 dp white circle with a grey outline and the number centred in bold, cached per
	 * number under its own URI prefix. It only produces the BitmapDrawable for list use.
	 */
	private void setNodeGuideTexture(int number) {
		URI resId = URI.create("local:/rgGuide/" + number);
		
		GLContext context = GLContext.getInstance();
		float density = context.getDensity();
		Bitmap bitmap = context.getLocalResources(resId);
		if (bitmap == null) {
			float lineWidth = 1.0f * density;
			float offset = lineWidth / 2;
			float bandRadius = 1.0f;
			
			int width = (int) (20 * density);
			int height = (int) (20 * density);
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			Canvas			canvas	= new Canvas(bitmap);
			Paint			paint	= new Paint();
			
			// Insets the oval by half the stroke width plus one pixel so the outline is not
			// clipped at the bitmap edge.
			RectF bound = new RectF((offset + bandRadius), (offset + bandRadius), (width - offset - bandRadius), (height - offset - bandRadius));

			/**
			 * Oval
			 */
			paint.setAntiAlias(true);

			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawOval(bound, paint);

			paint.setColor(0xFF6D6F79);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			canvas.drawOval(bound, paint);

			/**
			 * Text
			 */
			paint.setColor(0xFF6D6F79);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(14.0f * density);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			Rect textRect = new Rect();
			String text = String.valueOf(number);
			paint.getTextBounds(text, 0, text.length(), textRect);
			// Centres the glyphs on the 10 dp midpoint, with the bounds' left and top offsets
			// removed. At density 2 with bounds left 1, width 16, top -20 and height 20: x = 20 -
			// 8 - 1 = 11 and y = 20 - 10 + 20 = 30.
			float x = 10.0f * density - textRect.width() / 2f - textRect.left;
			float y = 10.0f * density - textRect.height() / 2f - textRect.top;
			canvas.drawText(text, x, y, paint);

			context.registerLocalResources(resId, bitmap);
		}
		
		fNumberGuideImage = new BitmapDrawable(context.getContext().getResources(), bitmap);
	}

	/**
	 * Same badge as the guide version but with a darker outline and text, cached under a separate
	 * prefix. It also stores the drawable and returns the GL texture for the marker's normal
	 * state.
	 */
	private GLTexture getNodeNormalTexture(GLMapView mapView, int number) {
		URI resId = URI.create("local:/rgNormal/" + number);
		
		GLContext context = GLContext.getInstance();
		float density = context.getDensity();
		Bitmap bitmap = context.getLocalResources(resId);
		if (bitmap == null) {
			float lineWidth = 1.0f * density;
			float offset = lineWidth / 2;
			float bandRadius = 1.0f;
			
			int width = (int) (20 * density);
			int height = (int) (20 * density);
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			Canvas			canvas	= new Canvas(bitmap);
			Paint			paint	= new Paint();
			
			RectF bound = new RectF((offset + bandRadius), (offset + bandRadius), (width - offset - bandRadius), (height - offset - bandRadius));

			/**
			 * Oval
			 */
			paint.setAntiAlias(true);

			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawOval(bound, paint);

			paint.setColor(0xFF323B4C);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			canvas.drawOval(bound, paint);

			/**
			 * Text
			 */
			paint.setColor(0xFF323B4C);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(14.0f * density);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			Rect textRect = new Rect();
			String text = String.valueOf(number);
			paint.getTextBounds(text, 0, text.length(), textRect);
			float x = 10.0f * density - textRect.width() / 2f - textRect.left;
			float y = 10.0f * density - textRect.height() / 2f - textRect.top;
			canvas.drawText(text, x, y, paint);

			context.registerLocalResources(resId, bitmap);
		}
		
		fNumberNormalImage = new BitmapDrawable(context.getContext().getResources(), bitmap);
		
		return mapView.getTexture(resId);
	}

	/**
	 * Highlighted badge: a filled blue circle with white text and no outline, so the oval is inset
	 * by only one pixel. It is cached per number, and the texture is used for the marker's
	 * highlighted state.
	 */
	private GLTexture getNodeHighlightTexture(GLMapView mapView, int number) {
		URI resId = URI.create("local:/rgHighlight/" + number);
		
		GLContext context = GLContext.getInstance();
		Bitmap bitmap = context.getLocalResources(resId);
		float density = context.getDensity();
		
		if (bitmap == null) {
			float bandRadius = 1.0f;
			
			int width = (int) (20 * density);
			int height = (int) (20 * density);
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			Canvas			canvas	= new Canvas(bitmap);
			Paint			paint	= new Paint();
			
			RectF bound = new RectF(bandRadius, bandRadius, (width - bandRadius), (height - bandRadius));

			/**
			 * Oval
			 */
			paint.setAntiAlias(true);

			paint.setColor(0xFF5198FF);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawOval(bound, paint);

			/**
			 * Text
			 */
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(14.0f * density);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			Rect textRect = new Rect();
			String text = String.valueOf(number);
			paint.getTextBounds(text, 0, text.length(), textRect);
			float x = 10.0f * density - textRect.width() / 2f - textRect.left;
			float y = 10.0f * density - textRect.height() / 2f - textRect.top;
			canvas.drawText(text, x, y, paint);

			context.registerLocalResources(resId, bitmap);
		}
		
		fNumberHighlightImage = new BitmapDrawable(context.getContext().getResources(), bitmap);
		
		return mapView.getTexture(resId);
	}

	public BitmapDrawable getNumberGuideImage() {
		return fNumberGuideImage;
	}

	public BitmapDrawable getNumberNormalImage() {
		return fNumberNormalImage;
	}

	public BitmapDrawable getNumberHighlightImage() {
		return fNumberHighlightImage;
	}

	public void setGuideCode(int guideCode) {
		fGuideCode = guideCode;
	}
	
	public int getGuideCode() {
		return fGuideCode;
	}
	
	public void setIconType(int iconType) {
		fIconType = iconType;
	}
	
	public int getIconType() {
		return fIconType;
	}
	
	public void setNumPassingFloors(int numPassingFloors) {
		fNumPassingFloors = numPassingFloors;
	}
	
	public int getNumPassingFloors() {
		return fNumPassingFloors;
	}
	
	public void setEndOfFloorGuide(boolean endOfFloorGuide) {
		fEndOfFloorGuide = endOfFloorGuide;
	}
	
	public boolean isEndOfFloorGuide() {
		return fEndOfFloorGuide;
	}
	
	public void setUp(boolean up) {
		fUp = up;
	}
	
	public boolean isUp() {
		return fUp;
	}
	
	public void setTurnGuideIndex(int turnGuideIndex) {
		fTurnGuideIndex = turnGuideIndex;
	}
	
	public int getTurnGuideIndex() {
		return fTurnGuideIndex;
	}
	
	public int getIndexOnFloor() {
		return fIndexOnFloor;
	}
	
	public boolean isSlidingGuide() {
		return fSlidingGuide;
	}
	
	public int getSlidingGuideIndex() {
		return fSlidingGuideIndex;
	}
	
	public void setSlidingGuideIndex(int slidingGuideIndex) {
		fSlidingGuideIndex = slidingGuideIndex;
	}
	
	public void setSlidingGuide(boolean slidingGuide) {
		fSlidingGuide = slidingGuide;
	}
	
	public boolean hasNumber() {
		return fHasNumber;
	}
	
	/**
	 * Sets the flag directly, bypassing the icon-type and passing-floor rules that setNumber(int)
	 * applies.
	 */
	public void setNumber(boolean number) {
		this.fHasNumber = number;
	}
	
	/**
	 * Read only by updateMarker's escalator end-of-floor branch to decide whether the floor bubble
	 * is added.
	 */
	public void setNextFloorIsEscalatorPassingFloor(boolean escalatorPassingFloor) {
		fNextFloorIsEscalatorPassingFloor = escalatorPassingFloor;
	}

	/**
     * Marker
     */
    private class GLRGMarker extends GLFacingImage {

        {
            setAllowOverlaps(true);
        }

        @Override
        public boolean hasRegion() {
            return false;
        }
        
        @Override
        public int getLayerOrder() {
        	return fLayerOrder;
        }
    }
    
    /**
     * Only meaningful after updateMarker has run for a stairs, elevator or escalator point. It
     * returns 0 for every other type.
     */
    public int getTransferDirection() {
    	return fTransferDirection;
    }
}
