/*
 * Root of the model: it holds the viewing state (center, field of view, tilt, heading, altitude
 * and their limits), descriptive text, drawing flags, a background color and an ordered list of
 * containers. Each setter stores its value and calls fireNMLChange. Adding a container registers
 * this world as that container's change listener, and nmlChanged re-fires, so edits anywhere below
 * bubble up to the world's listeners. accept visits the world and then each container.
 */
package com.naver.maroon.nml;

import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.datum.Ellipsoid;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMLWorld extends NMLObject 
		implements NMLSelectable, NMLChangeListener {
	
	private static final long serialVersionUID = -4714274923358262458L;

	/**
	 * The WGS84 semi-major axis, used below as both the starting altitude and the maximum
	 * altitude.
	 */
	public static final double SEMI_MAJOR = Ellipsoid.WGS84.getSemiMajorAxis();
		
	private String fTitle;
	/**
	 * Always holds at least three values once set through setCenter. Two-value input gets a third
	 * value of 0.
	 */
	private double[] fCenter = { 0, 0,  0 };
	private Envelope fBoundingBox = CRSHelper.DEGREE_BBOX;
	private double fFov = 45;
	private double fTilt;
	private double fHeading;
		
	private boolean fEnabled = true;
	private boolean fDrawWireframe = false;
	private boolean fDrawCulledOutline = false;
	
	/**
	 * The min and max fields are only stored. setAltitude and setTilt do not clamp to them, and
	 * the limit setters do not adjust the current values.
	 */
	private double fAltitude = SEMI_MAJOR;
	private double fMaxAltitude = SEMI_MAJOR;
	private double fMinAltitude = 20;
	
	private double fMinTilt = 0;
	
	private double fMaxTilt = 85;

	private String fName;

	private String fAuthority;

	private String fCopyright;

	private String fDescription;
	
	/**
	 * Kept in step with listener registration only through addContainer and removeContainer.
	 */
	@NMLSpec(updateListener=true)
	private List<NMLContainer> fContainers = new ArrayList<NMLContainer>();

	/**
	 * The value 0xFF000000 has its top byte all ones and its other bytes zero, which is opaque
	 * black if the int is read as ARGB.
	 */
	private int fBackgroundColor = 0xFF000000;
	
	
	public NMLWorld() {
	}

	public List<NMLContainer> getContainers() {
		return Collections.unmodifiableList(fContainers);
	}

	public String getTitle() {
		return fTitle;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the center without firing a
	 * change.
	 */
	public double[] getCenter() {
		return fCenter;
	}

	public double getFov() {
		return fFov;
	}

	public double getTilt() {
		return fTilt;
	}

	public double getHeading() {
		return fHeading;
	}
	
	public double getAltitude() {
		return fAltitude;
	}
	
	public void setAltitude(double altitude) {
		fAltitude = altitude;
		fireNMLChange();
	}
	
	@Override
	public boolean isEnabled() {
		return fEnabled;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
		fireNMLChange();
	}
	
	/**
	 * Removes the first equal container and detaches this world from it. A change fires only if
	 * something was removed.
	 */
	public void removeContainer(NMLContainer nmlContainer) {
		if (fContainers.remove(nmlContainer)) {
			nmlContainer.removeNMLChangeListener(this);
			fireNMLChange();
		}
	}
	
	/**
	 * An out-of-range index throws from ArrayList.remove. A stored null is removed without firing
	 * a change.
	 */
	public void removeContainer(int index) {
		NMLContainer container = fContainers.remove(index);
		if (container != null) {
			container.removeNMLChangeListener(this);
			fireNMLChange();
		}
	}
	
	/**
	 * An out-of-range index throws before any listener is registered.
	 */
	public void addContainer(int index, NMLContainer nmlContainer) {
		fContainers.add(index, nmlContainer);
		nmlContainer.addNMLChangeListener(this);
		fireNMLChange();
	}
	
	public void setTitle(String title) {
		fTitle = title;
		fireNMLChange();
	}
	
	/**
	 * ArrayList.add always returns true, so a container added twice is listed twice and gets a
	 * second listener registration.
	 */
	public void addContainer(NMLContainer container) {
		if (fContainers.add(container)) {
			container.addNMLChangeListener(this);
			fireNMLChange();
		}
	}

	/**
	 * An array longer than two is kept as given, with no copy, and a four-value array is stored
	 * whole. A two-value array such as {127.0, 37.5} becomes {127.0, 37.5, 0}. A shorter array
	 * throws ArrayIndexOutOfBoundsException and leaves the center unchanged.
	 */
	public void setCenter(double[] center3) {
		if (center3.length > 2)
			fCenter = center3;
		else {
			double[] center2 = center3;
			fCenter = new double[]{center2[0], center2[1], 0};
		}
		fireNMLChange();
	}
	
	public void setTilt(double tilt) {
		fTilt = tilt;
		fireNMLChange();
	}
	
	public void setHeading(double heading) {
		fHeading = heading;
		fireNMLChange();
	}
	
	public void setFov(double fov) {
		fFov = fov;
		fireNMLChange();
	}

	public boolean isDrawWireframe() {
		return fDrawWireframe;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
		fireNMLChange();
	}

	public String getAuthority() {
		return fAuthority;
	}

	public void setAuthority(String authority) {
		fAuthority = authority;
		fireNMLChange();
	}

	public String getCopyright() {
		return fCopyright;
	}

	public void setCopyright(String copyright) {
		fCopyright = copyright;
		fireNMLChange();
	}

	public String getDescription() {
		return fDescription;
	}

	public void setBoundingBox(Envelope boundingBox) {
		fBoundingBox = boundingBox;
		fireNMLChange();
	}

	public void setDrawWireframe(boolean drawWireframe) {
		fDrawWireframe = drawWireframe;
		fireNMLChange();
	}

	public void setDescription(String description) {
		fDescription = description;
		fireNMLChange();
	}

	public double getMinAltitude() {
		return fMinAltitude;
	}
	
	public double getMaxAltitude() {
		return fMaxAltitude;
	}
	
	public double getMinTilt() {
		return fMinTilt;
	}

	public double getMaxTilt() {
		return fMaxTilt;
	}

	public void setMaxAltitude(double maxAltitude) {
		fMaxAltitude = maxAltitude;
		fireNMLChange();
	}
	
	public void setMinTilt(double minTilt) {
		fMinTilt = minTilt;
		fireNMLChange();
	}
	
	public void setMaxTilt(double maxTilt) {
		fMaxTilt = maxTilt;
		fireNMLChange();
	}
	
	public void setMinAltitude(double minAltitude) {
		fMinAltitude = minAltitude;
		fireNMLChange();
	}

	public Envelope getBoundingBox() {
		return fBoundingBox;
	}

	/**
	 * Re-fires any registered container's change as a change of the world, whichever object is
	 * passed.
	 */
	@Override
	public void nmlChanged(NMLObject object) {
		fireNMLChange();
	}
	
	public int getNumContainers() {
		return fContainers.size();
	}

	public boolean isDrawCulledOutline() {
		return fDrawCulledOutline;
	}

	public void setDrawCulledOutline(boolean drawCulledOutline) {
		fDrawCulledOutline = drawCulledOutline;
		fireNMLChange();
	}

	/**
	 * The visitor sees the world first, then the containers in list order.
	 */
	@Override
	public void accept(NMLVisitor visitor) {
		visitor.visit(this);
		accept(visitor, fContainers);
	}

	public void setBackgroundColor(int color) {
		fBackgroundColor = color;
		fireNMLChange();
	}

	public int getBackgroundColor() {
		return fBackgroundColor;
	}
	
}
