/*
 * Holds a tiled surface's settings (tile geometry, level range, CRS, rendering flags) together
 * with its ordered list of layers, and reports any change to its listeners. Every setter stores
 * its value and then calls fireNMLChange. Adding a layer registers this surface as that layer's
 * change listener, and nmlChanged re-fires, so an edit inside any layer also reaches the surface's
 * listeners. Removing a layer unregisters the listener. createCompatibleTiledImageLayer copies the
 * tile geometry into a new image layer, and accept walks the surface and then its layers.
 */
package com.naver.maroon.nml;

import com.naver.maroon.nml.layer.NMLLayer;
import com.naver.maroon.nml.layer.NMLTiledImageLayer;
import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMLSurface extends NMLContainer
		implements NMLChangeListener {
	
	private static final long serialVersionUID = 8755688735269416153L;

	private int fDensity = 10;
	private double fSplitFactor = 1.0;
	
	private String fTitle = "Surface";

	private Envelope fBoundingBox = CRSHelper.DEGREE_BBOX;
	private int fMinLevel = 0;
	private int fMaxLevel = 21;
	private double fZeroLevelWidth = 90.0;
	private double fZeroLevelHeight = 90.0;
	private double fOriginX = -180;
	private double fOriginY = 90;
	private int fInterpolationX = 4;
	private int fInterpolationY = 4;
	private boolean fStartFromBottom = false;
	private float fOpacity = 1;

	private int fSurfaceImageWidth = 512;
	private int fSurfaceImageHeight = 512;
	
	private boolean fDrawSectorOutline = false;
	
	private boolean fElevationSurface = false;
	private boolean fMakeSkirt = false;
	private boolean fUseTransitionBuffer = true;
	
	private CoordinateReferenceSystem fCRS = CRSHelper.WGS84;
	
	/**
	 * Change listeners on the layers are registered and unregistered only by the add and remove
	 * methods below, so this list must not be changed any other way.
	 */
	@NMLSpec(updateListener=true)
	private List<NMLLayer> fLayers = new ArrayList<NMLLayer>();

	/**
	 * Marked transient, so it is left out of serialized surface state, unlike the other settings.
	 */
	private transient boolean fAssemblingSector = true;

	public NMLSurface() {
	}
	
	/**
	 * Like every setter in this class, the value is stored before the change fires, so listeners
	 * read the new value. No checks are made: a min level above the max level, for example, is
	 * stored as given.
	 */
	public void setTitle(String title) {
		fTitle = title;
		fireNMLChange();
	}
	
	public void setBoundingBox(Envelope bbox) {
		fBoundingBox = bbox;
		fireNMLChange();
	}
	
	public void setMinLevel(int minLevel) {
		fMinLevel = minLevel;
		fireNMLChange();
	}
	
	public void setMaxLevel(int maxLevel) {
		fMaxLevel = maxLevel;
		fireNMLChange();
	}
		
	public void setSplitFactor(double splitFactor) {
		fSplitFactor = splitFactor;
		fireNMLChange();
	}
	
	/**
	 * Returns a read-only view of the live list, so callers see later additions but cannot bypass
	 * the listener bookkeeping in add and remove.
	 */
	public List<NMLLayer> getLayers() {
		return Collections.unmodifiableList(fLayers);
	}
	
	/**
	 * An out-of-range index makes ArrayList.add throw before the listener is registered, so a
	 * failed insert leaves no listener behind and fires no change.
	 */
	public void add(int index, NMLLayer layer) {
		fLayers.add(index, layer);
		layer.addNMLChangeListener(this);
		fireNMLChange();
	}

	/**
	 * ArrayList.add returns true, so this branch runs for every call, including duplicates: adding
	 * the same layer twice stores it twice and calls addNMLChangeListener twice.
	 */
	public void add(NMLLayer layer) {
		if (fLayers.add(layer)) {
		layer.addNMLChangeListener(this);
		fireNMLChange();
		}
	}
	
	/**
	 * An out-of-range index throws from ArrayList.remove. If the slot held null, nothing is
	 * unregistered and no change fires.
	 */
	public void remove(int index) {
		NMLLayer layer = fLayers.remove(index);
		if (layer != null) {
			layer.removeNMLChangeListener(this);
			fireNMLChange();
		}
	}
	
	/**
	 * Removes only the first element equal to the argument. A layer stored twice stays listed once
	 * and keeps one registration.
	 */
	public void remove(NMLLayer nmlLayer) {
		if (fLayers.remove(nmlLayer)) {
			nmlLayer.removeNMLChangeListener(this);
			fireNMLChange();
		}
	}
	
	/**
	 * Listeners are detached before the list is cleared, so removed layers stop reporting to this
	 * surface. A single change fires even when the list was already empty.
	 */
	public void removeAll() {
		for (NMLLayer layer : fLayers) {
			layer.removeNMLChangeListener(this);
		}
		
		fLayers.clear();
		fireNMLChange();
	}
		
	public NMLLayer get(int index) {
		return fLayers.get(index);
	}
	
	public int indexOf(NMLLayer nmlLayer) {
		return fLayers.indexOf(nmlLayer);
	}
	
	public double getSplitFactor() {
		return fSplitFactor;
	}

	public String getTitle() {
		return fTitle;
	}

	public Envelope getBoundingBox() {
		return fBoundingBox;
	}
	
	public int getMinLevel() {
		return fMinLevel;
	}
	
	public int getMaxLevel() {
		return fMaxLevel;
	}

	

	public void setCRS(CoordinateReferenceSystem crs) {
		fCRS = crs;
		fireNMLChange();
	}
		
	public double getZeroLevelWidth() {
		return fZeroLevelWidth;
	}

	public void setZeroLevelWidth(double zeroLevelDeltaWidth) {
		fZeroLevelWidth = zeroLevelDeltaWidth;
		fireNMLChange();
	}

	public double getZeroLevelHeight() {
		return fZeroLevelHeight;
	}
	
	public void setZeroLevelHeight(double zeroLevelDeltaHeight) {
		fZeroLevelHeight = zeroLevelDeltaHeight;
		fireNMLChange();
	}

	public double getOriginX() {
		return fOriginX;
	}

	public double getOriginY() {
		return fOriginY;
	}
	
	public void setOriginX(double originX) {
		fOriginX = originX;
		fireNMLChange();
	}

	public void setOriginY(double originY) {
		fOriginY = originY;
		fireNMLChange();
	}
	
	public void setInterpolationX(int x) {
		fInterpolationX = x;
		fireNMLChange();
	}
	
	public void setInterpolationY(int y) {
		fInterpolationY = y;
		fireNMLChange();
	}
	
	public int getInterpolationX() {
		return fInterpolationX;
	}

	public int getInterpolationY() {
		return fInterpolationY;
	}
	
	public boolean isStartFromBottom() {
		return fStartFromBottom;
	}
		
	public void setStartFromBottom(boolean startFromBottom) {
		fStartFromBottom = startFromBottom;
		fireNMLChange();
	}
	
	public float getOpacity() {
		return fOpacity;
	}
	
	public void setOpacity(float opacity) {
		fOpacity = opacity;
		fireNMLChange();
	}
	
	public CoordinateReferenceSystem getCRS() {
		return fCRS;
	}
	
	/**
	 * Returns a new layer that is not added to this surface. It copies the CRS, bounding box,
	 * zero-level size, level range, origin and row order, and uses the surface image size as the
	 * tile size. Density, split factor, interpolation, opacity and the rendering flags are not
	 * copied.
	 */
	public NMLTiledImageLayer createCompatibleTiledImageLayer() {
		NMLTiledImageLayer imageLayer = new NMLTiledImageLayer();
		imageLayer.setCRS(fCRS);
		imageLayer.setBoundingBox(fBoundingBox);
		imageLayer.setZeroLevelWidth(fZeroLevelWidth);
		imageLayer.setZeroLevelHeight(fZeroLevelHeight);
		imageLayer.setMinLevel(fMinLevel);
		imageLayer.setMaxLevel(fMaxLevel);
		imageLayer.setOriginX(fOriginX);
		imageLayer.setOriginY(fOriginY);
		imageLayer.setStartFromBottom(fStartFromBottom);
		imageLayer.setTileWidth(fSurfaceImageWidth);
		imageLayer.setTileHeight(fSurfaceImageHeight);
		
		return imageLayer; 
	}
	
	public void setSurfaceImageWidth(int surfaceImageWidth) {
		fSurfaceImageWidth = surfaceImageWidth;
		fireNMLChange();
	}

	public void setSurfaceImageHeight(int surfaceImageHeight) {
		fSurfaceImageHeight = surfaceImageHeight;
		fireNMLChange();
	}

	public int getSurfaceImageWidth() {
		return fSurfaceImageWidth;
	}

	public int getSurfaceImageHeight() {
		return fSurfaceImageHeight;
	}

	public boolean isDrawSectorOutline() {
		return fDrawSectorOutline;
	}
	
	public void setDrawSectorOutline(boolean drawSectorOutline) {
		fDrawSectorOutline = drawSectorOutline;
		fireNMLChange();
	}

	public boolean isElevationSurface() {
		return fElevationSurface;
	}
		
	public boolean isMakeSkirt() {
		return fMakeSkirt;
	}

	public void setMakeSkirt(boolean makeSkirt) {
		fMakeSkirt = makeSkirt;
		fireNMLChange();
	}

	public boolean isUseTransitionBuffer() {
		return fUseTransitionBuffer;
	}

	public void setElevationSurface(boolean elevationSurface) {
		fElevationSurface = elevationSurface;
		fireNMLChange();
	}
	
	public void setUseTransitionBuffer(boolean useTransitionBuffer) {
		fUseTransitionBuffer = useTransitionBuffer;
		fireNMLChange();
	}


	/**
	 * Returns the title, which is null if setTitle(null) was called.
	 */
	@Override
	public String toString() {
		return getTitle();
	}

	public int getDensity() {
		return fDensity;
	}

	public void setDensity(int density) {
		fDensity = density;
		fireNMLChange();
	}

	/**
	 * Forwards any registered layer's change as a change of this surface, whichever object is
	 * passed in.
	 */
	@Override
	public void nmlChanged(NMLObject object) {
		fireNMLChange();
	}

	public boolean isAssemblingSector() {
		return fAssemblingSector;
	}

	public void setAssemblingSector(boolean b) {
		fAssemblingSector = b;
		fireNMLChange();
	}
	
	/**
	 * The visitor sees the surface before any of its layers, in list order.
	 */
	@Override
	public void accept(NMLVisitor visitor) {
		visitor.visit(this);
		accept(visitor, fLayers);
	}
}
