/*
 * Draws a tiled map surface plus overlay objects with OpenGL ES 1.1, rendering only when a frame
 * is requested. Each frame, onDrawFrame holds fLock and runs these steps in order: apply a pending
 * viewport, advance the animators and snapshot the model into a GLViewState. It then builds the
 * projection and modelview matrices, walks a quadtree of sectors (culling them by frustum and
 * splitting them by eye distance), and gathers, sorts and filters floating renderables. After that
 * it serves any pick request through an offscreen framebuffer, draws, queues loads for sectors
 * that are not ready and decides whether to render again. Other threads call project, unProject,
 * pickLocation and pickObjects, which take the same lock and raise fYieldLock so the render thread
 * briefly backs off. Camera changes flow through the change* methods into animators or the update*
 * methods, which write the NMLMap model.
 */
package com.naver.map.gl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.naver.map.gl.animator.GLAnimator;
import com.naver.map.gl.animator.GLCenterAnimator;
import com.naver.map.gl.animator.GLHeadingAnimator;
import com.naver.map.gl.animator.GLLevelAnimator;
import com.naver.map.gl.animator.GLTiltAnimator;
import com.naver.map.gl.floating.GLFloatingRenderable;
import com.naver.map.gl.floating.GLOrderedRenderable;
import com.naver.map.model.BuildingNode;
import com.naver.map.model.Cell;
import com.naver.map.model.ComplexGroupData;
import com.naver.map.model.Floor;
import com.naver.map.model.FloorKey;
import com.naver.map.model.LocationInfo;
import com.naver.map.model.Node;
import com.naver.map.model.Zone;
import com.naver.map.nml.MapChangeEvent;
import com.naver.map.nml.MapChangeListener;
import com.naver.map.nml.NMLMap;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.BufferHelper;
import com.naver.maroon.util.Frustum;
import com.naver.maroon.util.GeometryHelper;
import com.naver.maroon.util.Line;
import com.naver.maroon.util.LruCache;
import com.naver.maroon.util.MathUtil;
import com.naver.maroon.util.Matrix;
import com.naver.maroon.util.Vec;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.apache.commons.codec.binary.Base64;

/**
 * An OpenGL view which draws raster tiles dynamically.
 * 
 */
public class GLMapView extends GLSurfaceView implements GLSurfaceView.Renderer, NMLChangeListener, MapChangeListener {

	/**
	 * Slot indices into fAnimators; init fills all four slots, and the typed getters below cast by
	 * these indices.
	 */
	protected static final int LEVEL_ANIMATOR = 0;
	protected static final int CENTER_ANIMATOR = 1;
	protected static final int TILT_ANIMATOR = 2;
	protected static final int HEADING_ANIMATOR = 3;

	/**
	 * Zero-level sector grid for group z-order 0, built once in init and used whenever the model
	 * has no current complex group data.
	 */
	private Map<Integer, List<GLSector>> fDefaultZeroLevelSectors;
	/**
	 * Grid currently walked by assembleSectors, keyed by group z-order; it is either the default
	 * grid or one rebuilt when the complex id changes.
	 */
	private Map<Integer, List<GLSector>> fZeroLevelSectors;

	/**
	 * Sectors found this frame that still need loading; they are sorted by loading order, handed
	 * to request() in updateSectors and then cleared.
	 */
	private final List<GLSector> fEmptySectors = new ArrayList<GLSector>();
	/**
	 * Sectors drawn this frame, refilled from empty on every frame by init and assembleSector.
	 */
	private final List<GLSector> fRenderableSectors = new ArrayList<GLSector>();

	/**
	 * Scratch key that split mutates for each cache probe, so no key is allocated per lookup; a
	 * copy is made before anything is stored under it.
	 */
	private final GLSectorKey fSectorKey = new GLSectorKey(0, 0, 0, 0);

	/**
	 * Holds sectors handed to the loader by request(); drawSectors hits each drawn key so that
	 * visible sectors stay recent in the 200-entry LRU.
	 */
	private final LruCache<GLSectorKey, GLSector> fSectorCaches = new LruCache<GLSectorKey, GLSector>(200);
	/**
	 * Textures keyed by URI alone, so the first scale and inline content used for a URI decide the
	 * cached texture.
	 */
	private final LruCache<URI, GLTexture> fTextureCaches = new LruCache<URI, GLTexture>(100);
	/**
	 * Holds sectors created by split that were never loaded; drawing a sector removes its key here
	 * because it now lives in fSectorCaches.
	 */
	private final LruCache<GLSectorKey, GLSector> fLocalSectorCaches = new LruCache<GLSectorKey, GLSector>(300);

	/**
	 * Keys of floating renderables already assembled, so a renderable shared by several sectors is
	 * added once; keys survive between frames until a renderable is dropped.
	 */
	private final Set<Object> fAssembledKeys = new HashSet<Object>();
	/**
	 * Picked subset of the assembled renderables, rebuilt each frame because
	 * clearFloatingRenderables empties it after drawing.
	 */
	private final Map<Object, GLFloatingRenderable> fPickedRenderables = new HashMap<Object, GLFloatingRenderable>();
	/**
	 * Renderables added directly through add/addAll, assembled only when their group z-order
	 * matches the view.
	 */
	private final List<GLFloatingRenderable> fFloatingRenderables = new ArrayList<GLFloatingRenderable>();

	/**
	 * Assembled renderables grouped by layer order; the TreeMap makes drawing run from the lowest
	 * layer to the highest.
	 */
	private final TreeMap<Integer, List<GLFloatingRenderable>> fAssembledFloatingRenderables = new TreeMap<Integer, List<GLFloatingRenderable>>();
	/**
	 * Layers holding at least one GLOrderedRenderable; only these lists are sorted with
	 * fFloatingComparator.
	 */
	private final HashSet<Integer> fOrderedLayers = new HashSet<Integer>();
	private final GLRenderableCache fRenderableCache = new GLRenderableCache();

	/**
	 * Viewport as x, y, width and height in window pixels with a bottom-left origin, as passed to
	 * glViewport.
	 */
	private int[] fViewport = new int[4];
	private double[] fPMatrix = new double[16];
	private double[] fMVMatrix = new double[16];
	/**
	 * fPMVMatrix is the projection times the modelview matrix, and fPMVInvert is its inverse; both
	 * are rewritten in updateMatrix under fLock.
	 */
	private double[] fPMVMatrix = new double[16];
	private double[] fPMVInvert = new double[16];

	/**
	 * Scratch vectors shared by updateMatrix, project and unProject, so every user must hold
	 * fLock.
	 */
	private double[] fVecSource = new double[4];
	private double[] fVecResult = new double[4];

	/**
	 * World position computed in updateMatrix and used as the ray origin by computeRayLine.
	 */
	private double[] fEyePoint = new double[3];
	private float[] fFloatBuffer = new float[16];

	/**
	 * Ground units per screen pixel, set in applyView as the view scale divided by half the
	 * viewport height.
	 */
	private double fMetersPerPixel = 1.0;

	private GLAnimator[] fAnimators;

	private Frustum fFrustum = new Frustum();
	/**
	 * False until inverting the PMV matrix succeeds; while false, unProject returns null.
	 */
	private boolean fInverted = false;

	private List<GLPickListener> fPickListeners = new ArrayList<GLPickListener>();
	/**
	 * Guards the view state, the matrices, the scratch vectors and the floating renderable lists;
	 * the render thread holds it for the whole frame.
	 */
	private Object fLock = new Object();
	private static GLContext sContext = GLContext.getInstance();

	private NMLMap fModel;
	private GLMapContext fMapContext;

	private Region fClippingRegion = new Region();

	/**
	 * Default smoothing passed to animators when callers give none; a smoothing of 0 makes the
	 * change* methods apply a value at once.
	 */
	private double fSmoothingFactor = 0.85;
	/**
	 * Whether any animator advanced in the previous frame; updateAnimator compares it with the
	 * current frame to detect the end of an animation.
	 */
	private boolean fAnimating;

	/**
	 * Ratio of viewport height to display height, set in init; it widens or narrows the field of
	 * view and enters the fit computation in getTargetLevel.
	 */
	private double fFOVScale = 1.0;
	private Region fRegion = new Region();
	/**
	 * Bound to the main looper so that pick listeners run on the UI thread.
	 */
	private Handler fHandler = new Handler(Looper.getMainLooper());

	/**
	 * Orders renderables within an ordered layer. A picked left operand compares greater, else a
	 * picked right operand compares less, else the fading states decide; a tie falls back to the
	 * renderables' own order. Lists are drawn in order, so picked items end up last, on top.
	 */
	private Comparator<GLFloatingRenderable> fFloatingComparator = new Comparator<GLFloatingRenderable>() {
		public int compare(GLFloatingRenderable lhs, GLFloatingRenderable rhs) {
			int comp;
			boolean lp = fMapContext.isPicked(lhs);
			boolean rp = fMapContext.isPicked(rhs);
			if (lp) {
				comp = 1;
			} else if (rp) {
				comp = -1;
			} else {
				comp = fMapContext.getFadingState(lhs).compareTo(fMapContext.getFadingState(rhs));
			}

			if (comp == 0) {
				comp = lhs.compareTo(rhs);
			}
			return comp;
		}
	};

	/**
	 * Screen point to keep fixed under a gesture, and the ground location that was under it when
	 * it was set; applyView re-centres the map so that location stays under the point.
	 */
	private float fFocusPoint[];
	private double fFocusStartLocation[];
	/**
	 * Set by firePickEvent and consumed by finishDraw, which posts the picked objects to
	 * listeners.
	 */
	private boolean fFirePickEvent = false;
	/**
	 * Margin in pixels (64 density-independent units) added around the viewport to form
	 * fClippingRegion.
	 */
	private int fBufferSize;

	/**
	 * requestRender forwards to the surface only while this is true.
	 */
	private boolean fRepaint = true;
	/**
	 * Pending pick from another thread; the next frame serves it, releases it and sets this back
	 * to null.
	 */
	private GLPickRequest fPickRequest;
	private GLViewState fViewState;
	/**
	 * Viewport requested by setViewport, applied at the start of the next frame by updateViewport.
	 */
	private int[] fRequestViewport;

	private GL11 fGL;
	/**
	 * Lowest and highest sector levels assembled in the current frame; init resets them and keeps
	 * the previous frame's values in fLast* for the getters.
	 */
	private int fMaxAssemblingLevel;
	private int fMinAssemblingLevel;
	/**
	 * Zone refresh is pending until updateZone succeeds; fLastZoneUpdateTime limits attempts to
	 * one per 500 ms.
	 */
	private boolean fUpdateZoneRequest;
	private long fLastZoneUpdateTime;
	/**
	 * Once set, finishDraw stops rendering every frame and renders again only when the context
	 * asks for a repaint or during the loading window.
	 */
	private boolean fSceneUpdated;
	/**
	 * Start of the 10-second window during which isLoading reports true.
	 */
	private long fSurfaceUpdatedTime;
	private int fNumRenderingSectors;

	private String fLastComplexId;
	/**
	 * Pick framebuffer resources: [0] framebuffer, [1] depth renderbuffer, [2] colour texture.
	 */
	private int[] fFBO;
	private int fLastMaxAssemblingLevel;
	private int fLastMinAssemblingLevel;

	/**
	 * Set after the first onSurfaceChanged; later calls skip the setup.
	 */
	private boolean fSurfaceChanged;
	/**
	 * Set once a non-picked renderable has had its region computed; it allows fSceneUpdated to be
	 * raised on a later scene pass.
	 */
	private boolean fVisiblityUpdated;

	/**
	 * True after the first complete frame; the yield sleep in onDrawFrame applies only from then
	 * on.
	 */
	private boolean fDisplayed;
	/**
	 * Raised by other threads while they wait for fLock; the render thread then sleeps 50 ms
	 * before taking the lock.
	 */
	private boolean fYieldLock;
	/**
	 * Render thread recorded in onSurfaceChanged; yield() ignores calls made on this thread so
	 * that the renderer never signals itself.
	 */
	private Thread fGLThread;
	private boolean fPaused;
	private long fLastAnimationTime;

	/**
	 * Scale at level 0; each level halves it (see getScaleForLevel).
	 */
	private final double fMaxScale;

	/**
	 * Computes the sizes that depend on density. For example, with a density of 2 and a display
	 * height of 1024, inch is 1 and fMaxScale equals the Mercator box height times 2 / 2 / 1,
	 * which is the box height. The EGL config chooser must be set before setRenderer, and
	 * setRenderMode may only be called after it.
	 */
	public GLMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float inch = 2.0f / sContext.getDensity();
		fBufferSize = (int) (64.0f * sContext.getDensity());
		fMaxScale = CRSHelper.MERCATOR_BBOX.getHeight() * (sContext.getDisplayHeight() / 512.0) / 2.0 * inch;
		setEGLConfigChooser(sContext);
		setPreserveEGLContextOnPause(true);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * In landscape, returns the display width, so the result is the screen extent along the
	 * current vertical axis.
	 */
	public float getOrientatedScreenHeight() {
		Configuration configuration = getContext().getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return sContext.getDisplayWidth();
		}
		return sContext.getDisplayHeight();
	}

	public float getScreenHeight() {
		return sContext.getDisplayHeight();
	}

	public float getScreenWidth() {
		return sContext.getDisplayWidth();
	}

	/**
	 * Must run before any frame draws anything, because onDrawFrame does nothing while fModel is
	 * null. fModel is assigned first since createZeroLevelSectors reads its surface, and the
	 * context exists before updateViewState hands it the view state.
	 */
	public void init(NMLMap model) {

		fModel = model;
		fMapContext = new GLMapContext(this);
		fDefaultZeroLevelSectors = createZeroLevelSectors(null);
		fModel.addNMLChangeListener(this);
		fModel.addMapChangeListener(this);
		fAnimators = new GLAnimator[4];

		fAnimators[LEVEL_ANIMATOR] = new GLLevelAnimator(this);
		fAnimators[CENTER_ANIMATOR] = new GLCenterAnimator(this);
		fAnimators[HEADING_ANIMATOR] = new GLHeadingAnimator(this);
		fAnimators[TILT_ANIMATOR] = new GLTiltAnimator(this);

		updateViewState();
		requestRender();
	}

	/**
	 * Tiles the Mercator box with zero-level cells, walking from the surface origin outward in
	 * four directions, and builds one list per group z-order (only z-order 0 when cd is null).
	 * Column j counts rightward from 0 and leftward from -1. Row i grows upward when the surface
	 * starts from the bottom, otherwise downward. Example: origin x 0, box x range ±20e6, width
	 * 10e6 gives columns 0 and 1 on the right and -1 and -2 on the left. The last cell may
	 * overhang the box.
	 */
	private Map<Integer, List<GLSector>> createZeroLevelSectors(ComplexGroupData cd) {

		Envelope bbox = CRSHelper.MERCATOR_BBOX;
		NMLSurface surface = fModel.getSurface();
		double zeroWidth = surface.getZeroLevelWidth();
		double zeroHeight = surface.getZeroLevelHeight();
		double oriX = surface.getOriginX();
		double oriY = surface.getOriginY();

		List<Integer> zOrders;
		if (cd != null) {
			zOrders = cd.getGroupZOrders();
		} else {
			// Without group data there is a single grid at z-order 0.
			zOrders = Collections.singletonList(0);
		}

		Map<Integer, List<GLSector>> zeroLevelSectors = new HashMap<Integer, List<GLSector>>(zOrders.size());
		for (int zOrder : zOrders) {
			List<GLSector> sectors = new ArrayList<GLSector>();
			// In bottom-start mode, rows above the origin get i = 0, 1, … and rows below get i =
			// -1, -2, …; split uses the same sign convention.
			if (surface.isStartFromBottom()) {
				long i = 0;
				for (double y = oriY; y < bbox.getMaxY(); y += zeroHeight, i++) {
					long j = 0;
					for (double x = oriX; x < bbox.getMaxX(); x += zeroWidth, j++) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x, y, x + zeroWidth, y + zeroHeight)));
					}

					// Cells to the left of the origin have their right edge at x, so the first
					// one, j = -1, ends exactly at the origin.
					j = -1;
					for (double x = oriX; x > bbox.getMinX(); x -= zeroWidth, j--) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x - zeroWidth, y, x, y + zeroHeight)));
					}
				}

				i = -1;
				for (double y = oriY; y > bbox.getMinY(); y -= zeroHeight, i--) {
					long j = 0;
					for (double x = oriX; x < bbox.getMaxX(); x += zeroWidth, j++) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x, y - zeroHeight, x + zeroWidth, y)));
					}

					j = -1;
					for (double x = oriX; x > bbox.getMinX(); x -= zeroWidth, j--) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x - zeroWidth, y - zeroHeight, x, y)));
					}
				}

			} else {
				// In top-start mode, rows below the origin count up from 0 and rows above count
				// down from -1, which matches split computing maxY = oriY - fY * height.
				long i = 0;
				for (double y = oriY; y > bbox.getMinY(); y -= zeroHeight, i++) {
					long j = 0;
					for (double x = oriX; x < bbox.getMaxX(); x += zeroWidth, j++) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x, y - zeroHeight, x + zeroWidth, y)));
					}

					j = -1;
					for (double x = oriX; x > bbox.getMinX(); x -= zeroWidth, j--) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x - zeroWidth, y - zeroHeight, x, y)));
					}
				}

				i = -1;
				for (double y = oriY; y < bbox.getMaxY(); y += zeroHeight, i--) {
					long j = 0;
					for (double x = oriX; x < bbox.getMaxX(); x += zeroWidth, j++) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(x,
								y, x + zeroWidth, y + zeroHeight)));
					}

					j = -1;
					for (double x = oriX; x > bbox.getMinX(); x -= zeroWidth, j--) {
						sectors.add(new GLSector(new GLSectorKey(0, j, i, zOrder), GeometryHelper.createBoundingBox(
								x - zeroWidth, y, x, y + zeroHeight)));
					}
				}
			}

			zeroLevelSectors.put(zOrder, sectors);
		}
		return zeroLevelSectors;
	}

	public GL11 getGL() {
		return fGL;
	}

	private void clear(GL11 gl) {
		if (fMapContext.isPickMode()) {
			gl.glClearColor(0, 0, 0, 1);
		} else {
			float[] background = fMapContext.getBackgroundColor();
			gl.glClearColor(background[0], background[1], background[2], 1.0f);
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glDepthFunc(GL10.GL_LESS);
		gl.glShadeModel(GL10.GL_SMOOTH);
	}

	private void assembleSectors() {
		// Only the grid for the view's current group z-order is walked; a missing entry draws no
		// sectors.
		List<GLSector> sectors = fZeroLevelSectors.get(fViewState.fGroupZOrder);
		if (sectors != null) {
			for (GLSector sector : sectors) {
				assembleSectors(sector);
			}
		}
	}

	/**
	 * Adds directly added renderables on the current group z-order, skipping keys already
	 * assembled from sectors or earlier frames.
	 */
	private void assembleLocalFloatingRenderables() {
		for (GLFloatingRenderable f : fFloatingRenderables) {
			Object key = f.getKey();
			if (!fAssembledKeys.contains(key) && (f.getGroupZOrder() == fViewState.fGroupZOrder)) {
				fAssembledKeys.add(key);
				if (fMapContext.isPicked(f)) {
					fPickedRenderables.put(key, f);
				}
				addAssembledFloatingRenderable(f);
			}
		}
	}

	/**
	 * Creates the layer list on first use, and records the layer for sorting when the renderable
	 * is ordered.
	 */
	private void addAssembledFloatingRenderable(GLFloatingRenderable f) {
		List<GLFloatingRenderable> list = fAssembledFloatingRenderables.get(f.getLayerOrder());
		if (list == null) {
			list = new ArrayList<GLFloatingRenderable>();
			fAssembledFloatingRenderables.put(f.getLayerOrder(), list);
		}

		list.add(f);
		if (f instanceof GLOrderedRenderable) {
			fOrderedLayers.add(f.getLayerOrder());
		}
	}

	/**
	 * Returns whether the sector is visible. Outside the frustum it is invisible. With an empty
	 * surface image nothing is assembled, but it still counts as visible. When a split is needed
	 * the children recurse, and in transition-buffer mode the parent is assembled underneath
	 * whenever some visible child is neither covered nor rendered; if all are, the parent is
	 * marked covered. With no visible child the parent reports invisible. Without transition
	 * buffering a split parent is never assembled.
	 */
	private boolean assembleSectors(GLSector sector) {
		boolean visible = true;
		if (intersects(sector)) {
			sector.setCoveredSector(false);
			sector.setInternalSector(false);

			if (!sector.isEmptySurfaceImage()) {

				// The eye distance must be computed before needSplit, which reads it.
				sector.computeDistanceFromEye(this);
				if (needSplit(sector)) {
					sector.setInternalSector(true);
					int visibleCount = 0;
					int renderedCount = 0;
					GLSector[] children = split(sector);
					for (GLSector child : children) {
						if (assembleSectors(child)) {
							visibleCount++;
							if (child.isCoveredSector() || child.isRendered()) {
								renderedCount++;
							}
						}
					}

					if (fModel.getSurface().isUseTransitionBuffer()) {
						if (visibleCount == 0) {
							visible = false;
						} else if (visibleCount > renderedCount) {
							assembleSector(sector);
						} else {
							sector.setCoveredSector(true);
						}
					}
				} else {
					assembleSector(sector);
				}
			}
		} else {
			visible = false;
		}
		return visible;
	}

	/**
	 * Sectors below the surface's minimum level are skipped. A sector that needs an update is
	 * queued for loading; otherwise a renderable one is drawn and contributes its floating
	 * renderables once per key.
	 */
	private void assembleSector(GLSector sector) {
		if (fModel.getSurface().getMinLevel() <= sector.getLevel()) {
			fMaxAssemblingLevel = Math.max(fMaxAssemblingLevel, sector.getLevel());
			fMinAssemblingLevel = Math.min(fMinAssemblingLevel, sector.getLevel());
			if (sector.needUpdate()) {
				fEmptySectors.add(sector);
			} else if (sector.isRenderable()) {
				fRenderableSectors.add(sector);
				List<GLFloatingRenderable> renderables = sector.getFloatingRenderables();
				if (renderables != null) {
					for (GLFloatingRenderable r : renderables) {
						Object key = r.getKey();
						if (!fAssembledKeys.contains(key)) {
							fAssembledKeys.add(key);
							if (fMapContext.isPicked(r)) {
								fPickedRenderables.put(key, r);
							}
							addAssembledFloatingRenderable(r);
						}
					}
				}
			}
		}
	}

	/**
	 * Child indices are twice the parent's plus 0 or 1, and each child's box is computed from the
	 * surface origin rather than from the parent box. Example: children of (0, 0) are (0..1, 0..1)
	 * with width zeroWidth / 2, so child x = 1 starts at oriX + width. Lookup tries the main cache
	 * without LRU promotion, then the local cache, and only then builds a new sector.
	 */
	private GLSector[] split(GLSector sector) {
		GLSectorKey key = sector.getKey();
		int childLevel = key.fLevel + 1;
		long sx = key.fX * 2;
		long sy = key.fY * 2;

		NMLSurface surface = fModel.getSurface();
		double zeroWidth = surface.getZeroLevelWidth();
		double zeroHeight = surface.getZeroLevelHeight();

		double pow = Math.pow(2, childLevel);
		double width = zeroWidth / pow;
		double height = zeroHeight / pow;

		double oriX = surface.getOriginX();
		double oriY = surface.getOriginY();

		int i = 0;
		GLSectorKey sectorKey = fSectorKey;
		GLSector[] children = new GLSector[4];
		for (long y = 0; y < 2; y++) {
			for (long x = 0; x < 2; x++) {
				sectorKey.fLevel = childLevel;
				sectorKey.fX = sx + x;
				sectorKey.fY = sy + y;
				sectorKey.fZOrder = fViewState.fGroupZOrder;
				GLSector childSector = fSectorCaches.getSilent(sectorKey);

				if (childSector == null) {
					childSector = fLocalSectorCaches.get(sectorKey);
				}

				if (childSector == null) {
					// A copy is needed because fSectorKey is mutated on every iteration and must
					// not become a stored cache key.
					GLSectorKey childKey = new GLSectorKey(sectorKey);
					double minX = oriX + (childKey.fX * width);
					if (surface.isStartFromBottom()) {
						double minY = oriY + (childKey.fY * height);
						childSector = new GLSector(childKey,
								GeometryHelper.createBoundingBox(minX, minY, minX + width, minY + height));
					} else {
						double maxY = oriY - (childKey.fY * height);
						childSector = new GLSector(childKey,
								GeometryHelper.createBoundingBox(minX, maxY - height, minX + width, maxY));
					}
					fLocalSectorCaches.put(childKey, childSector);
				}

				children[i++] = childSector;
			}
		}

		return children;
	}

	/**
	 * Splits when the surface has deeper levels and log10(cellHeight / density) > log10(distance)
	 * - splitFactor, that is cellHeight / density > distance / 10^splitFactor. Example: split
	 * factor 1, height 2560, density 256 gives 1; at distance 1000, 1 > 2 is false, but at
	 * distance 50, 1 > 0.7 splits. A distance of 0 gives -Infinity, which always splits.
	 */
	private boolean needSplit(GLSector sector) {
		boolean split = false;
		NMLSurface surface = fModel.getSurface();
		if (surface.getMaxLevel() > sector.getLevel()) {
			Envelope bbox = sector.getBoundingBox();
			double target = surface.getSplitFactor();
			double logDist = Math.log10(sector.getDistanceFromEye());
			double log10CellSize = Math.log10(bbox.getHeight() / surface.getDensity());
			if (log10CellSize > logDist - target) {
				split = true;
			}
		}
		return split;
	}

	/**
	 * Advances every animator that has a next step. When animation stops after having run, it
	 * resets the context's scene and intersection update times and asks for another frame.
	 */
	private void updateAnimator() {
		boolean animating = false;
		for (GLAnimator a : fAnimators) {
			if (a.hasNext()) {
				a.next();
				animating = true;
			}
		}

		if (animating) {
			fLastAnimationTime = System.currentTimeMillis();
		} else if (fAnimating) {
			fMapContext.resetSceneUpdateTime();
			fMapContext.resetIntersectionUpdateTime();
			requestRender();
		}

		fAnimating = animating;
	}

	/**
	 * Calls purgeSectorQueue, then queues this frame's empty sectors in their sorted loading
	 * order, then clears the list.
	 */
	private void updateSectors() {
		sContext.purgeSectorQueue();

		for (GLSector sector : fEmptySectors) {
			request(sector);
		}
		fEmptySectors.clear();
	}

	/**
	 * Depth testing is off so tiles layer purely by their sorted drawing order. Each drawn key is
	 * hit in the main LRU and leaves the local cache.
	 */
	private void drawSectors(GL11 gl) {
		fNumRenderingSectors = fRenderableSectors.size();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		LruCache<GLSectorKey, GLSector> sectorCaches = fSectorCaches;
		for (GLSector sector : fRenderableSectors) {
			GLSectorKey key = sector.getKey();
			sectorCaches.hit(key);
			fLocalSectorCaches.remove(key);
			sector.render(fMapContext);
		}
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * The sector enters the main cache before loading starts, so split finds it there on later
	 * frames. If execute throws, the loading flag is reset but the sector stays cached.
	 */
	public void request(GLSector sector) {
		try {
			fSectorCaches.put(sector.getKey(), sector);
			sector.setLoading(true);
			sContext.execute(new GLSectorLoadingTask(fMapContext, sector));
		} catch (Exception e) {
			sector.setLoading(false);
		}
	}

	/**
	 * World coordinates reach the matrices as (world - centre) / scale, so `scale` world units
	 * span half the viewport height. With distance = 1 / tan(fov / 2), for example fov 60 gives
	 * 1.732, the camera sits where one such unit fills the half-height. The camera is translated
	 * back by that distance, tilted about -x and turned about z.
	 */
	private void applyView(GL11 gl) {
		double w = fViewport[2];
		double h = fViewport[3];

		double fov = fModel.getFOV();
		double tanA = Math.tan(Math.toRadians(fov / 2.0));
		double distance = 1.0 / tanA;
		double aspect = w / h;

		fViewState.fScale = getScaleForLevel(fViewState.getLevel());
		// Example: scale 500 with a viewport height of 1000 gives 1 world unit per pixel.
		fMetersPerPixel = fViewState.fScale / (h / 2.0);

		Matrix.perspectiveM(fPMatrix, 0, fFOVScale * fov, aspect, 0.01, 100.0);
		Matrix.setLookAtM(fMVMatrix, 0, 0, 0, 0, 0, 0, -distance, 0, 1, 0);

		Matrix.translateM(fMVMatrix, 0, 0, 0, -distance);
		Matrix.rotateM(fMVMatrix, 0, fViewState.fTilt, -1, 0, 0);
		Matrix.rotateM(fMVMatrix, 0, fViewState.fHeading, 0, 0, 1);

		// The frustum and inverse must be current before pickLocation is used below.
		updateMatrix();

		float[] focusPoint = fFocusPoint;
		double[] focusStartLocation = fFocusStartLocation;

		// Keeps the ground point under the focus pixel fixed. For example, a start location (100,
		// 200) with a current pick (110, 195) moves the centre by (-10, +5). The centre is then
		// re-read from the model, which may have clamped it, and the matrices are rebuilt.
		if (focusPoint != null && focusStartLocation != null) {
			double[] currentPickPoint = pickLocation(focusPoint[0], focusPoint[1]);
			if (currentPickPoint != null) {
				double changeX = focusStartLocation[0] - currentPickPoint[0];
				double changeY = focusStartLocation[1] - currentPickPoint[1];

				double[] center = fViewState.fCenter;
				double[] newCenter = new double[3];
				newCenter[0] = center[0] + changeX;
				newCenter[1] = center[1] + changeY;
				newCenter[2] = center[2];

				updateCenter(newCenter, false);
				fViewState.setCenter(fModel.getCenter());
				updateMatrix();
			}
		}

		// The double matrices are converted into the float scratch buffer before being loaded into
		// the fixed-function pipeline.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		BufferHelper.toFloat(fPMatrix, fFloatBuffer);
		gl.glLoadIdentity();
		gl.glMultMatrixf(fFloatBuffer, 0);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		BufferHelper.toFloat(fMVMatrix, fFloatBuffer);
		gl.glLoadIdentity();
		gl.glMultMatrixf(fFloatBuffer, 0);
	}

	/**
	 * Rebuilds the combined matrix, the frustum planes and the inverse under fLock. It then maps
	 * the clip-space point (0, 0, 0, 1), the view centre at mid depth, back through the inverse,
	 * and converts it from view units to world units with the view scale and centre to get
	 * fEyePoint.
	 */
	private void updateMatrix() {
		synchronized (fLock) {
			Matrix.multiplyMM(fPMVMatrix, 0, fPMatrix, 0, fMVMatrix, 0);
			fFrustum.updateByPMV(fPMVMatrix, 0);
			fInverted = Matrix.invertM(fPMVInvert, 0, fPMVMatrix, 0);

			fVecSource[0] = 0;
			fVecSource[1] = 0;
			fVecSource[2] = 0;
			fVecSource[3] = 1.0f;

			Matrix.multiplyMV(fVecResult, 0, fPMVInvert, 0, fVecSource, 0);

			if (fVecResult[3] != 0) {
				fVecResult[0] /= fVecResult[3];
				fVecResult[1] /= fVecResult[3];
				fVecResult[2] /= fVecResult[3];
				fVecResult[3] /= fVecResult[3];
			}

			fEyePoint[0] = fVecResult[0] * fViewState.fScale + fViewState.fCenter[0];
			fEyePoint[1] = fVecResult[1] * fViewState.fScale + fViewState.fCenter[1];
			fEyePoint[2] = fVecResult[2] * fViewState.fScale + fViewState.fCenter[2];
		}

	}

	/**
	 * Moves the box corners into view units (subtract the centre, divide by scale, z = 0) and
	 * tests the flat box against the frustum. yield(true) before taking the lock asks the render
	 * thread to back off; yield(false) withdraws the request once the lock is held.
	 */
	public boolean intersects(GLSector glSector) {
		Envelope bbox = glSector.getBoundingBox();
		yield(true);
		synchronized (fLock) {
			yield(false);

			double scale = fViewState.fScale;
			AABBox aabbox = new AABBox();
			aabbox.resize((bbox.getMinX() - fViewState.fCenter[0]) / scale,
					(bbox.getMinY() - fViewState.fCenter[1]) / scale, 0, false);
			aabbox.resize((bbox.getMaxX() - fViewState.fCenter[0]) / scale,
					(bbox.getMinY() - fViewState.fCenter[1]) / scale, 0, false);
			aabbox.resize((bbox.getMaxX() - fViewState.fCenter[0]) / scale,
					(bbox.getMaxY() - fViewState.fCenter[1]) / scale, 0, false);
			aabbox.resize((bbox.getMinX() - fViewState.fCenter[0]) / scale,
					(bbox.getMaxY() - fViewState.fCenter[1]) / scale, 0, false);
			aabbox.update();

			return !fFrustum.isAABBoxOutside(aabbox);
		}
	}

	/**
	 * Compute the intersection with the horizontal plane at the given
	 * elevation.
	 * 
	 * @param line
	 *            An instance of {@link Line}.
	 * @param elevation
	 *            The elevation value.
	 * @return The intersection coordinates.
	 */
	protected double[][] intersection(Line line, double elevation) {
		// Three points on the plane give two edge vectors whose cross product is the plane normal
		// (0, 0, 1).
		double[] v0 = new double[] { 0, 0, elevation };
		double[] v1 = new double[] { 1, 0, elevation };
		double[] v2 = new double[] { 0, 1, elevation };
		double[] e1 = new double[] { v1[0] - v0[0], v1[1] - v0[1], v1[2] - v0[2] };
		double[] e2 = new double[] { v2[0] - v0[0], v2[1] - v0[1], v2[2] - v0[2] };
		double[] N = Vec.cross(null, e1, e2);

		double[] w0 = Vec.subtract(null, line.getOrigin(), v0);

		// Solves origin + r * direction on the plane. Example: origin z = 5, direction z = -1,
		// elevation 0 gives r = 5 / 1 = 5. A direction nearly parallel to the plane (|d1| < 1e-5)
		// yields null.
		double d0 = -Vec.dot(N, w0);
		double d1 = Vec.dot(N, line.getDirection());

		if (Math.abs(d1) < 0.00001) {
			// the line and the plane are parallel.
			return null;
		} else {
			double r = d0 / d1;
			return new double[][] { Vec.add(null, line.getOrigin(), Vec.scale(null, line.getDirection(), r)) };
		}
	}

	/**
	 * Applies the same margin on all four sides.
	 */
	public float[] projectWorld(double[] coord, float buffer, float[] dest) {
		return projectWorld(coord, buffer, buffer, buffer, buffer, dest);
	}

	/**
	 * Converts a world coordinate into the view units the PMV matrix expects, then projects it;
	 * the result is null when the point falls outside the viewport plus margins.
	 */
	public float[] projectWorld(double[] coord, float bufferLeft, float bufferTop, float bufferRight,
			float bufferBottom, float[] dest) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			double x = (coord[0] - fViewState.fCenter[0]) / fViewState.fScale;
			double y = (coord[1] - fViewState.fCenter[1]) / fViewState.fScale;
			double z = (coord[2] - fViewState.fCenter[2]) / fViewState.fScale;
			return project(fPMVMatrix, x, y, z, bufferLeft, bufferTop, bufferRight, bufferBottom, dest);
		}
	}

	/**
	 * Only threads other than the render thread touch the flag, so the render thread's own calls
	 * to locked methods do not trigger the sleep.
	 */
	private void yield(boolean yield) {
		if (Thread.currentThread() != fGLThread) {
			fYieldLock = yield;
		}
	}

	/**
	 * Project the coordinate to the device coordinate.
	 * 
	 * @param pmvMatrix
	 *            The Projection-ModelView matrix.
	 * @param x
	 *            The x position.
	 * @param y
	 *            The y position.
	 * @param z
	 *            The z position.
	 * @param buffer
	 *            The buffer size to filter out out-of-viewport results.
	 * @param dest
	 *            The result buffer. The window coordinate system has its
	 *            origin at the lower left. If <code>null</code>, a new buffer
	 *            is created.
	 * 
	 * @return If <code>null</code>, the result is out of the viewport,
	 *         otherwise the result window coordinate is returned.
	 */
	public float[] project(double[] pmvMatrix, double x, double y, double z, float buffer, float[] dest) {
		return project(pmvMatrix, x, y, z, buffer, buffer, buffer, buffer, dest);
	}

	/**
	 * Runs under fLock because it writes the shared scratch vectors. After the perspective divide,
	 * NDC values from -1 to 1 are mapped to 0 to 1 and then to pixels. Example: NDC x 0 in a
	 * 1080-pixel viewport gives 540. The result is null when w is 0, when the point lies beyond
	 * the margins, or when the depth is outside 0 to 1.
	 */
	public float[] project(double[] pmvMatrix, double x, double y, double z, float bufferLeft, float bufferTop,
			float bufferRight, float bufferBottom, float[] dest) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			double[] result = fVecResult;
			double[] source = fVecSource;
			int[] vp = fViewport;

			source[0] = x;
			source[1] = y;
			source[2] = z;
			source[3] = 1.0f;

			Matrix.multiplyMV(result, 0, pmvMatrix, 0, source, 0);
			if (result[3] == 0) {
				return null;
			}

			// Folds the perspective divide and the 0.5 scale into one factor, 0.5 / w.
			result[3] = 1.0f / result[3] * 0.5f;

			// Map x, y and z to range 0-1 using NDC (-1 to 1)
			result[0] = result[0] * result[3] + 0.5f;
			result[1] = result[1] * result[3] + 0.5f;
			result[2] = result[2] * result[3] + 0.5f;

			if (dest == null) {
				dest = new float[3];
			}

			// Map x,y to viewport
			dest[0] = (float) (result[0] * vp[2] + vp[0]);
			dest[1] = (float) (result[1] * vp[3] + vp[1]);
			dest[2] = (float) result[2];
			float left = vp[0] - bufferLeft;
			float bottom = vp[1] - bufferBottom;
			float right = vp[0] + vp[2] + bufferRight;
			float top = vp[1] + vp[3] + bufferTop;

			if (dest[0] < left || dest[0] > right || dest[1] < bottom || dest[1] > top || dest[2] < 0 || dest[2] > 1) {
				dest = null;
			}
			return dest;
		}
	}

	/**
	 * Unproject the window coordinate to the world coordinate.
	 * 
	 * @param winx
	 *            The x device coordinate.
	 * @param winy
	 *            The y device coordinate.
	 * @param winz
	 *            The z (depth) value. The value can be 0.0 for the near plane.
	 *            The value can be 1.0 for the far plane.
	 * @param out
	 *            The world coordinate. If <code>null</code>, a new buffer is
	 *            created.
	 * 
	 * @return The computed world coordinate.
	 */
	public double[] unProject(double winx, double winy, double winz, double[] out) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			if (!fInverted) {
				return null;
			}

			// Depths greater than 1 lie beyond the far plane.
			if (winz > 1.0) {
				return null;
			}

			// Maps window pixels to NDC; for example x 540 in a 1080-pixel viewport gives 0. Depth
			// 0 to 1 maps to -1 to 1. The output is in the same view units that project accepts.
			fVecSource[0] = 2 * (winx - fViewport[0]) / fViewport[2] - 1.0f;
			fVecSource[1] = 2 * (winy - fViewport[1]) / fViewport[3] - 1.0f;
			fVecSource[2] = 2 * winz - 1.0f;
			fVecSource[3] = 1.0f;

			Matrix.multiplyMV(fVecResult, 0, fPMVInvert, 0, fVecSource, 0);
			if (fVecResult[3] != 0) {
				fVecResult[0] = fVecResult[0] / fVecResult[3];
				fVecResult[1] = fVecResult[1] / fVecResult[3];
				fVecResult[2] = fVecResult[2] / fVecResult[3];
			}

			if (out == null) {
				out = new double[3];
			}

			out[0] = fVecResult[0];
			out[1] = fVecResult[1];
			out[2] = fVecResult[2];
			return out;
		}
	}

	public double getMetersPerPixel() {
		return fMetersPerPixel;
	}

	public GLLevelAnimator getLevelAnimator() {
		return (GLLevelAnimator) fAnimators[LEVEL_ANIMATOR];
	}

	public GLCenterAnimator getCenterAnimator() {
		return (GLCenterAnimator) fAnimators[CENTER_ANIMATOR];
	}

	public GLHeadingAnimator getHeadingAnimator() {
		return (GLHeadingAnimator) fAnimators[HEADING_ANIMATOR];
	}

	public GLTiltAnimator getTiltAnimator() {
		return (GLTiltAnimator) fAnimators[TILT_ANIMATOR];
	}

	/**
	 * With the default smoothing this animates; see the four-argument form for the immediate case.
	 */
	public void changeHeading(double heading) {
		changeHeading(heading, fSmoothingFactor, false);
	}

	public void changeHeading(double heading, double smoothing, boolean userAction) {
		changeHeading(heading, smoothing, userAction, false);
	}

	/**
	 * A smoothing of 0 writes the heading straight to the model; any other value hands the target
	 * to the heading animator.
	 */
	public void changeHeading(double heading, double smoothing, boolean userAction, boolean linear) {
		if (smoothing == 0.0) {
			updateHeading(heading, userAction);
		} else {
			GLHeadingAnimator headingAnimator = getHeadingAnimator();
			headingAnimator.start(heading, smoothing, userAction, linear);
		}
	}

	public void changeTilt(double tilt) {
		changeTilt(tilt, fSmoothingFactor, false);
	}

	/**
	 * The animated path clamps the target to the model's tilt range itself; the immediate path
	 * relies on updateTilt's clamp.
	 */
	public void changeTilt(double tilt, double smoothing, boolean userAction) {
		if (smoothing == 0.0) {
			updateTilt(tilt, userAction);
		} else {
			tilt = MathUtil.max(fModel.getMinTilt(), MathUtil.min(fModel.getMaxTilt(), tilt));
			GLTiltAnimator tiltAnimator = getTiltAnimator();
			tiltAnimator.start(tilt, smoothing, userAction);
		}
	}

	public void changeLevel(double level) {
		changeLevel(level, fSmoothingFactor, false);
	}

	/**
	 * The target level is not clamped here; updateLevel clamps when it is applied immediately.
	 */
	public void changeLevel(double level, double smoothing, boolean userAction) {
		if (smoothing == 0.0) {
			updateLevel(level, userAction);
		} else {
			GLLevelAnimator animator = getLevelAnimator();
			animator.start(level, smoothing, userAction);
		}
	}

	public void changeCenter(double[] center, boolean userAction) {
		changeCenter(center, fSmoothingFactor, userAction);
	}

	public void changeCenter(double[] center) {
		changeCenter(center, fSmoothingFactor, false);
	}

	public void changeCenter(double[] center, double smoothing) {
		changeCenter(center, smoothing, false);
	}

	/**
	 * A smoothing of 0 applies the centre at once through updateCenter, including its bounding-box
	 * clamp.
	 */
	public void changeCenter(double[] center, double smoothing, boolean userAction) {
		if (smoothing == 0.0) {
			updateCenter(center, userAction);
		} else {
			GLCenterAnimator animator = getCenterAnimator();
			animator.start(center, smoothing, userAction);
		}
	}

	public GLMapContext getMapContext() {
		return fMapContext;
	}

	/**
	 * Returns a copy so callers cannot alter the shared eye point.
	 */
	public double[] getEyePoint() {
		return fEyePoint.clone();
	}

	public void nmlChanged(NMLObject object) {
		requestRender();
	}

	public NMLMap getModel() {
		return fModel;
	}

	/**
	 * Clears the focus anchor first so applyView stops re-centring, then stops only the animators
	 * that are still running.
	 */
	public void stopAnimations() {
		fFocusPoint = null;
		fFocusStartLocation = null;

		for (GLAnimator a : fAnimators) {
			if (a.hasNext()) {
				a.stop(false);
			}
		}
	}

	/**
	 * Flips y from top-down view coordinates to GL's bottom-up window coordinates, unprojects at
	 * the near (0) and far (1) depths, and returns a ray from fEyePoint along the normalised
	 * difference; it returns null if either unprojection fails.
	 */
	public Line computeRayLine(float x, float y) {
		Line line = null;
		float gy = getHeight() - y;

		double[] a = unProject(x, gy, 0, null);
		double[] b = unProject(x, gy, 1.0, null);
		if (a != null && b != null) {
			double[] dir = Vec.subtract(null, b, a);
			line = new Line(fEyePoint, Vec.normalize(dir, dir));
		}
		return line;
	}

	/**
	 * Hands the request to the render thread and blocks. The caller holds the request's monitor
	 * while publishing it under fLock and while waiting up to 3000 ms. The render thread fills it
	 * in doPick and calls release(). On timeout or interrupt, whatever result has been collected
	 * so far is returned.
	 */
	public Set<GLPickable> pickObjects(int x, int y, int width, int height) {
		yield(true);
		GLPickRequest request = new GLPickRequest(x, y, width, height);
		synchronized (request) {
			synchronized (fLock) {
				yield(false);
				fPickRequest = request;
			}
			requestRender();
			try {
				request.wait(3000);
			} catch (Exception e) {

			}
		}
		return request.getResult();
	}

	/**
	 * Casts the ray for a view pixel onto the plane z = 0; it returns null when the ray cannot be
	 * built, when the ray is parallel to the plane, or when nearestIntersectionPoint finds
	 * nothing. applyView calls it on the render thread, which already holds the reentrant lock.
	 */
	public double[] pickLocation(float x, float y) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			double[] pick = null;
			Line line = computeRayLine(x, y);
			if (line == null) {
				return null;
			}

			double[][] coords = intersection(line, 0.0);
			if (coords == null) {
				return null;
			}

			pick = line.nearestIntersectionPoint(coords);
			if (pick == null) {
				return null;
			}
			return pick;
		}
	}

	public Object getLock() {
		return fLock;
	}

	public double getSmoothingFactor() {
		return fSmoothingFactor;
	}

	public void setSmoothingFactor(double smoothingFactor) {
		this.fSmoothingFactor = smoothingFactor;
	}

	public void add(GLFloatingRenderable renderable) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			// List changes happen under fLock so they never overlap a frame that is iterating
			// fFloatingRenderables.
			fFloatingRenderables.add(renderable);
			requestRender();
		}
	}

	public void addAll(Collection<? extends GLFloatingRenderable> collection) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			fFloatingRenderables.addAll(collection);
			requestRender();
		}
	}

	/**
	 * Each renderable is first dropped from the context's picked objects, then from the list.
	 */
	public void removeAll(Collection<? extends GLFloatingRenderable> collection) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			for (GLFloatingRenderable renderable : collection) {
				fMapContext.removePickedObject(renderable, false);
			}
			fFloatingRenderables.removeAll(collection);
			requestRender();
		}
	}

	public void remove(GLFloatingRenderable renderable) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			fMapContext.removePickedObject(renderable, false);
			fFloatingRenderables.remove(renderable);
			requestRender();
		}
	}

	public void addPickListener(GLPickListener glPickListener) {
		fPickListeners.add(glPickListener);
	}

	/**
	 * The event is sent at the end of the next frame by finishDraw, after the picks for that frame
	 * are known.
	 */
	public void firePickEvent() {
		fFirePickEvent = true;
		requestRender();
	}

	/**
	 * Converts the request rectangle to the half-size pick framebuffer. Example: viewport
	 * 1080x1920 with request (500, 600, 40, 40) gives x 500, y 1920 - 600 = 1320, clamped width
	 * and height 40, then x 250, y 660, w 20, h 20. It reads RGBA pixels and scans them until the
	 * first colour that maps to a GLPickable, so at most one object is added.
	 */
	protected void assemblePickedFloatingRenderables(GL11 gl) {
		int x = (int) Math.min(fViewport[0] + fViewport[2], Math.max(0, fPickRequest.getX())) - fViewport[0];
		int y = Math.min(fViewport[1] + fViewport[3], Math.max(0, getHeight() - fPickRequest.getY())) - fViewport[1];
		int w = fPickRequest.getWidth();
		int h = fPickRequest.getHeight();

		int sw = fViewport[0] + fViewport[2];
		int sh = fViewport[1] + fViewport[3];

		// Clips the width and height so the read stays inside the viewport.
		if (x + w > sw) {
			w = sw - x;
		}

		if (y + h > sh) {
			h = sh - y;
		}

		x /= 2;
		y /= 2;

		w = Math.max(1, w / 2);
		h = Math.max(1, h / 2);

		ByteBuffer pickBuffer = BufferHelper.newByteBuffer(w * 4 * h);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pickBuffer.clear());

		GLPickColor pickColor = fMapContext.getPickColor();
		IntBuffer ib = pickBuffer.asIntBuffer();
		ib.clear();
		while (ib.hasRemaining()) {
			int rgba = ib.get();
			// Takes the int's highest byte as red, the next as green and the next as blue, ignores
			// alpha, and rebuilds an opaque ARGB colour to look up in the pick colour table.
			int r = (rgba >> 24) & 0xff;
			int g = (rgba >> 16) & 0xff;
			int b = (rgba >> 8) & 0xff;
			int color = 0xff << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff) << 0;
			Object obj = pickColor.getObjectForColor(color);
			if (obj != null && obj instanceof GLPickable) {
				fPickRequest.add((GLPickable) obj);
				break;
			}
		}
	}

	public GLRenderableCache getRenderableCache() {
		return fRenderableCache;
	}

	/**
	 * Synchronises on the cache object, the same monitor that outside users of getRenderableCache
	 * can hold.
	 */
	public void clearRenderableCaches() {
		synchronized (fRenderableCache) {
			fRenderableCache.clearCaches();
		}
	}

	/**
	 * Walks the layers in ascending order. In pick mode only pickable renderables draw their pick
	 * colours; otherwise each drawn key is hit in the renderable cache before rendering.
	 */
	private void drawFloatingRenderables(GL11 gl) {
		for (List<GLFloatingRenderable> list : fAssembledFloatingRenderables.values()) {
			for (GLFloatingRenderable r : list) {
				if (fMapContext.isPickMode()) {
					if (r.isPickable()) {
						r.pick(fMapContext);
					}
				} else {
					fRenderableCache.hitCache(r.getKey());
					r.render(fMapContext);
				}
			}
		}
	}

	/**
	 * Uploads textures on the render thread, then drops renderables whose updateMatrix returns
	 * false and frees their keys so they can be assembled again in a later frame.
	 */
	private void updateMatrixAndDistanceFromEye(GL11 gl) {
		for (List<GLFloatingRenderable> list : fAssembledFloatingRenderables.values()) {
			Iterator<GLFloatingRenderable> iter = list.iterator();
			while (iter.hasNext()) {
				GLFloatingRenderable r = iter.next();
				r.uploadTexture(gl);
				if (!r.updateMatrix(fMapContext)) {
					iter.remove();
					fAssembledKeys.remove(r.getKey());
				}
			}
		}
	}

	public boolean isPickedRenderable(Object key) {
		return fPickedRenderables.containsKey(key);
	}

	/**
	 * When the intersection flag is set, picked renderables get their regions computed first; if
	 * one fails and hide succeeds, only its key is freed. Others compute their regions next and
	 * leave the list when hidden. On scene-only updates, fading states advance instead. Every pass
	 * ends by dropping renderables that report themselves invisible.
	 */
	private void updateVisiblity() {
		if (fMapContext.getIntesectionUpdateFlag()) {
			Iterator<GLFloatingRenderable> iter = fPickedRenderables.values().iterator();
			while (iter.hasNext()) {
				GLFloatingRenderable r = iter.next();
				// fRegion is a shared scratch region, emptied before each renderable uses it.
				fRegion.setEmpty();
				if (!r.computeAndUpdateRegion(fMapContext, fRegion)) {
					if (fMapContext.hide(r)) {
						fAssembledKeys.remove(r.getKey());
					}
				}
			}
		}

		for (List<GLFloatingRenderable> list : fAssembledFloatingRenderables.values()) {
			Iterator<GLFloatingRenderable> iter = list.iterator();
			while (iter.hasNext()) {
				GLFloatingRenderable r = iter.next();
				GLFadingInfo fi = fMapContext.getFadingInfo(r);
				if (fMapContext.getIntesectionUpdateFlag()) {
					if (!fPickedRenderables.containsKey(r.getKey())) {
						fVisiblityUpdated = true;
						fRegion.setEmpty();
						if (!r.computeAndUpdateRegion(fMapContext, fRegion)) {
							if (fMapContext.hide(r)) {
								iter.remove();
								fAssembledKeys.remove(r.getKey());
							}
							// A renderable whose region failed skips the visibility check below,
							// whether or not hide removed it.
							continue;
						}
					}
				} else if (fMapContext.getSceneUpdateFlag()) {
					// The scene counts as settled only after a visibility pass has run and the
					// 10-second loading window has passed; finishDraw then stops rendering every
					// frame.
					if (fVisiblityUpdated && !isLoading()) {
						fSceneUpdated = true;
					}

					if (fi != null) {
						switch (fi.getFadingState()) {
						case FadingIn:
							fMapContext.fadeIn(r);
							break;
						case FadingOut:
							fMapContext.fadeOut(r);
							break;
						}
					}
				}

				if (!r.isVisible(fMapContext)) {
					iter.remove();
					fAssembledKeys.remove(r.getKey());
				}
			}
		}
	}

	/**
	 * True for 10 seconds after the surface changed, requestUpdate or requestUpdateZone.
	 */
	private boolean isLoading() {
		return System.currentTimeMillis() - fSurfaceUpdatedTime < 10000;
	}

	/**
	 * Runs after drawing. Renderables whose checkKeepAlive returns true stay assembled into the
	 * next frame; the rest leave and free their keys. The picked map and ordered-layer set are
	 * rebuilt every frame.
	 */
	private void clearFloatingRenderables() {
		fOrderedLayers.clear();
		fPickedRenderables.clear();
		for (List<GLFloatingRenderable> list : fAssembledFloatingRenderables.values()) {
			Iterator<GLFloatingRenderable> iter = list.iterator();
			while (iter.hasNext()) {
				GLFloatingRenderable r = iter.next();
				if (!r.checkKeepAlive(fMapContext)) {
					iter.remove();
					fAssembledKeys.remove(r.getKey());
				}
			}
		}
	}

	public boolean isAnimating() {
		return fAnimating;
	}

	public int[] getViewport() {
		return fViewport;
	}

	public Region getClippingRegion() {
		return fClippingRegion;
	}

	/**
	 * Sectors are drawn in drawing order and loaded in loading order; floating lists are sorted
	 * only in layers that contain ordered renderables.
	 */
	private void sorting() {
		Collections.sort(fRenderableSectors, GLHelper.SECTOR_DRAWING_ORDER_COMPARATOR);
		Collections.sort(fEmptySectors, GLHelper.SECTOR_LOADING_ORDER_COMPARATOR);

		for (Integer layerOrder : fOrderedLayers) {
			Collections.sort(fAssembledFloatingRenderables.get(layerOrder), fFloatingComparator);
		}
	}

	/**
	 * Inverse of getScaleForLevel: log2(fMaxScale / scale). Example: a scale of fMaxScale / 8
	 * gives level 3.
	 */
	public double getLevelFromScale(double scale) {
		double levelPower = fMaxScale / scale;
		return Math.log(levelPower) / Math.log(2.0);
	}

	/**
	 * Uses the display height rather than the current viewport height, so the answer does not
	 * depend on the viewport.
	 */
	public double getMeterPerPixel(double targetLevel) {
		return getScaleForLevel(targetLevel) / (sContext.getDisplayHeight() / 2.0f);
	}

	/**
	 * Each level halves the scale; level 2 gives fMaxScale / 4.
	 */
	public double getScaleForLevel(double targetLevel) {
		return fMaxScale / Math.pow(2.0f, targetLevel);
	}

	/**
	 * Picks the level whose scale (half the viewport height in world units) fits the box. Example:
	 * viewport 1000 wide and 2000 high gives aspect 2; a 100x100 box with fFOVScale 1 gives sw 100
	 * and sh 50, so the scale is 100.
	 */
	public double getTargetLevel(Envelope bbox) {
		double aspect = ((double) fViewport[3]) / fViewport[2];
		double sw = (bbox.getWidth() * aspect) / 2 / fFOVScale;
		double sh = (bbox.getHeight() / 2 / fFOVScale);
		return getLevelFromScale(Math.max(sw, sh));
	}

	/**
	 * Depth testing is suspended so the fill never hides the tiles drawn after it.
	 */
	private void drawBackground(GL11 gl) {
		gl.glDisable(GL10.GL_DEPTH_TEST);
		fillBackground(gl);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * Scales the shape by 100 in x and y and draws it blended in the background colour, binding
	 * buffer 0 so the vertex pointer reads client memory; the matrix and states are restored
	 * afterwards.
	 */
	private void fillBackground(GL11 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glScalef(100.0f, 100.0f, 1.0f);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLFactory.RECT_XY);

		float[] c = fMapContext.getBackgroundColor();
		gl.glColor4f(c[0], c[1], c[2], c[3]);

		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();

	}

	/**
	 * Takes the ground location once, when the point is set, so later frames compare against it;
	 * null clears both values.
	 */
	public void setFocusPoint(float[] focusPoint) {
		fFocusPoint = focusPoint;
		if (focusPoint == null) {
			fFocusStartLocation = null;
		} else {
			fFocusStartLocation = pickLocation(focusPoint[0], focusPoint[1]);
		}
	}

	/**
	 * Unlike the sector test, this keeps the box's z range, with every side moved into view units.
	 */
	public boolean intersects(AABBox box) {
		yield(true);
		synchronized (fLock) {
			yield(false);
			double[] centerPoint = fViewState.fCenter;
			double scale = fViewState.fScale;

			AABBox bbox = new AABBox();
			bbox.setSize((box.getMinX() - centerPoint[0]) / scale, (box.getMinY() - centerPoint[1]) / scale,
					(box.getMinZ() - centerPoint[2]) / scale, (box.getMaxX() - centerPoint[0]) / scale,
					(box.getMaxY() - centerPoint[1]) / scale, (box.getMaxZ() - centerPoint[2]) / scale);
			return !fFrustum.isAABBoxOutside(bbox);
		}
	}

	public int getNumRenderingSector() {
		return fNumRenderingSectors;
	}

	public int getMaxAssemblingLevel() {
		return fLastMaxAssemblingLevel;
	}

	public int getMinAssemblingLevel() {
		return fLastMinAssemblingLevel;
	}

	/**
	 * With no group data the view is forced to z-order 0 and the default grid. Otherwise the grid
	 * is rebuilt only when none exists yet or the complex id differs from the last one.
	 */
	private void updateZeroLevelSector() {
		ComplexGroupData cd = fModel.getCurrentGroupData();
		if (cd == null) {
			fViewState.fGroupZOrder = 0;
			fZeroLevelSectors = fDefaultZeroLevelSectors;
		} else {
			if (fZeroLevelSectors == null || !cd.getId().equals(fLastComplexId)) {
				fZeroLevelSectors = createZeroLevelSectors(cd);
				fLastComplexId = cd.getId();
			}
		}
	}

	public double[] getMvMatrix() {
		return fMVMatrix;
	}

	public double[] getPMatrix() {
		return fPMatrix;
	}

	public double[] getPMVMatrix() {
		return fPMVMatrix;
	}

	/**
	 * Runs at most once every 500 ms and never during an animation; it returns true only when
	 * group data existed and the model was updated. Model events are muted while zone, floors and
	 * floor change together. A floor with a location also starts an animated move to it.
	 */
	private boolean updateZone(double[] point) {
		boolean updated = false;
		long t1 = System.currentTimeMillis();
		if (t1 - fLastZoneUpdateTime > 500 && !isAnimating()) {
			fLastZoneUpdateTime = t1;
			ComplexGroupData cd = fModel.getCurrentGroupData();
			if (cd != null) {
				LocationInfo li = getLocationInfo(cd, fModel.getGroupZOrder(), fViewState.fCenter);
				fModel.setFireEvent(false);
				if (li == null) {
					fModel.setCurrentZone(null);
					fModel.setCurrentFloors(null);
					fModel.setCurrentFloor(null);
				} else {
					Floor floor = li.getFloor();
					fModel.setCurrentZone(li.getZone());
					fModel.setCurrentFloors(li.getFloors());
					fModel.setCurrentFloor(floor);

					if (floor != null) {
						double[] location = floor.getLocation();
						if (location != null) {
							changeCenter(location);
						}
					}
				}

				fModel.setFireEvent(true);
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * Finds the first zone with a cell on the hinted group z-order that contains the point, or
	 * returns null. For each sibling zone under that zone's building node, a group z-order whose
	 * cell contains the point gets a real Floor. Other cells on that z-order are recorded by floor
	 * name with a representative location, and a repeated name keeps the last location. Floors are
	 * then listed in the group's z-order sequence, with named entries standing in where no real
	 * floor exists.
	 */
	public LocationInfo getLocationInfo(ComplexGroupData gd, int groupZOrderHint, double[] locationHint) {
		if (locationHint != null) {
			Point p = GeometryHelper.createPoint(locationHint[0], locationHint[1]);
			Zone currentZone = null;
			zones: for (Zone zone : gd.getZones()) {
				List<Cell> cells = zone.getCellsByGroupZOrder(groupZOrderHint);
				if (cells == null) {
					continue;
				} else {
					for (Cell cell : cells) {
						if (cell.getGeometry().contains(p)) {
							currentZone = zone;
							break zones;
						}
					}
				}
			}

			if (currentZone == null) {
				return null;
			}

			ChunkDataManager cdm = ChunkDataManager.getInstance();
			Metadata meta = cdm.getMetadata();
			BuildingNode node = meta.getZoneNode(currentZone.getId()).getParent();

			Map<Integer, Floor> gzfloors = new HashMap<Integer, Floor>();
			Map<Integer, TreeMap<String, double[]>> zVFloors = new HashMap<Integer, TreeMap<String, double[]>>();

			for (Node child : node.getChildren()) {
				Zone zone = gd.getZone(child.getId());
				for (Cell cell : zone.getCells()) {
					int groupZOrder = cell.getGroupZOrder();
					int complexZOrder = cell.getComplexZOrder();
					FloorKey fk = new FloorKey(groupZOrder, complexZOrder);
					
					// Once a containing cell is found for a group z-order, later cells on that
					// z-order are skipped and any names recorded earlier for it are not used.
					if (!gzfloors.containsKey(groupZOrder)) {
						if (cell.getGeometry().contains(p)) {
							gzfloors.put(groupZOrder, new Floor(fk, cell.getFloorName(), null));
							continue;
						}
						
						TreeMap<String, double[]> floorNames = zVFloors.get(groupZOrder);
						if (floorNames == null) {
							floorNames = new TreeMap<String, double[]>();
							zVFloors.put(groupZOrder, floorNames);
						}
						floorNames.put(cell.getFloorName(), cell.getRepresentiveLocation());
					}
				}
			}
						
			// The current floor is the real floor on the hinted z-order; it is null when the point
			// lies in no cell there.
			Floor currentFloor = gzfloors.get(groupZOrderHint);
			List<Floor> floors = new ArrayList<Floor>();
			for (int groupZOrder : gd.getGroupZOrders()) {
				Floor floor = gzfloors.get(groupZOrder);
				if (floor != null) {
					floors.add(floor);
				} else {
					TreeMap<String, double[]> vFloors = zVFloors.get(groupZOrder);
					if (vFloors != null) {
						for (Map.Entry<String, double[]> e : vFloors.entrySet()) {
							floors.add(new Floor(new FloorKey(groupZOrder, currentZone.getComplexZOrder(groupZOrder)),
									e.getKey(), e.getValue()));
						}
					}
				}
			}

			return new LocationInfo(currentZone, floors, currentFloor);
		}

		return null;
	}

	/**
	 * Also starts the 10-second loading window, so rendering continues while the zone data
	 * settles.
	 */
	public void requestUpdateZone() {
		fSurfaceUpdatedTime = System.currentTimeMillis();
		fUpdateZoneRequest = true;
		requestRender();
	}

	/**
	 * Any of the listed event codes marks the zone for refresh and wakes the renderer.
	 */
	public void onMapChanged(MapChangeEvent mapEvent) {
		if (mapEvent.hasEvent(64) || mapEvent.hasEvent(32) || mapEvent.hasEvent(128) || mapEvent.hasEvent(256)) {
			fUpdateZoneRequest = true;
			requestRender();
		}

		if (mapEvent.hasEvent(4)) {
			fUpdateZoneRequest = true;
			requestRender();
		}
	}

	/**
	 * Until the scene has settled, every frame requests another. Afterwards, frames continue only
	 * when the context wants a repaint or within the loading window. A zone refresh that did not
	 * run is retried on a later frame. Picked objects are copied on the render thread and posted
	 * to listeners on the main thread.
	 */
	private void finishDraw(GL11 gl) {
		if (fSceneUpdated) {
			if (fMapContext.checkNeedRepaint() || isLoading()) {
				requestRender();
			}
		} else {
			requestRender();
		}

		if (fUpdateZoneRequest) {
			if (updateZone(fViewState.fCenter)) {
				fUpdateZoneRequest = false;
			}

			if (fUpdateZoneRequest) {
				requestRender();
			}
		}

		if (fFirePickEvent) {
			fFirePickEvent = false;
			final List<GLPickable> pickedList = new ArrayList<GLPickable>(fMapContext.getPickedObjects());
			fHandler.post(new Runnable() {
				@Override
				public void run() {
					for (GLPickListener listener : fPickListeners) {
						listener.onPicked(fMapContext, pickedList);
					}
				}
			});
		}
	}

	/**
	 * Keeps the GL interface for code that runs outside the frame callback, such as init and
	 * deleteFBO.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		fGL = (GL11) gl;
		Log.d("SALLY", "onSurfaceCreated");
	}

	/**
	 * Only the first call sets the viewport to the full surface and creates the pick framebuffer.
	 * Later size changes reach the view only through setViewport. The order matters: the view
	 * state must exist before init and applyView, and init reads the viewport.
	 */
	public void onSurfaceChanged(GL10 gl10, int width, int height) {

		fGLThread = Thread.currentThread();
		Log.d("SALLY", "onSurfaceChanged");
		
		if (!fSurfaceChanged) {
			fSurfaceUpdatedTime = System.currentTimeMillis();
			fViewport[0] = 0;
			fViewport[1] = 0;
			fViewport[2] = width;
			fViewport[3] = height;
	
			GL11 gl = (GL11) gl10;
			deleteFBO(gl);
			createFBO(gl, width, height);
	
			updateViewState();
			init();
			applyView(gl);
			clear(gl);
			requestRender();
	
			fSurfaceChanged = true;
		}
	}

	/**
	 * Resets the per-frame sector lists and the level range (min starts at Integer.MAX_VALUE so
	 * any level lowers it) and sets the GL viewport. It also builds the clipping region in
	 * top-down view pixels. Example: height 1920, viewport (0, 0, 1080, 1920), buffer 128 gives
	 * (-128, -128, 1208, 2048).
	 */
	private void init() {
		fLastMaxAssemblingLevel = fMaxAssemblingLevel;
		fLastMinAssemblingLevel = fMinAssemblingLevel;
		fMaxAssemblingLevel = 0;
		fMinAssemblingLevel = Integer.MAX_VALUE;
		fRenderableSectors.clear();
		fEmptySectors.clear();
		fMapContext.clear();

		if (fMapContext.getSceneUpdateFlag()) {
			sContext.getUserStyle().getPickedObjectStyle().update();
		}

		fGL.glViewport(fViewport[0], fViewport[1], fViewport[2], fViewport[3]);
		int h = getHeight();
		int l = fViewport[0] - fBufferSize;
		int t = h - (fViewport[1] + fViewport[3]) - fBufferSize;
		int r = fViewport[0] + fViewport[2] + fBufferSize;
		int b = h - fViewport[1] + fBufferSize;
		fClippingRegion.set(l, t, r, b);
		fFOVScale = ((double) fViewport[3]) / sContext.getDisplayHeight();
	}

	/**
	 * Renders pick colours into the offscreen framebuffer at half the viewport size, recreating
	 * the framebuffer once if it is incomplete. Picking runs only when the framebuffer is
	 * complete. The default framebuffer and the full viewport are always restored, so the normal
	 * draw that follows is unaffected.
	 */
	private void doPick(GL11 gl) {
		GL11ExtensionPack gle = (GL11ExtensionPack) gl;
		gle.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fFBO[0]);
		int status = gle.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
		if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
			deleteFBO(gl);
			createFBO(gl, getWidth(), getHeight());
			gle.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fFBO[0]);
			status = gle.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
		}

		gl.glViewport(0, 0, Math.max(1, fViewport[2] / 2), Math.max(1, fViewport[3] / 2));
		if (status == GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
			fMapContext.setPickMode(true);
			fMapContext.getPickColor().clear();
			clear(gl);
			drawFloatingRenderables(gl);
			assemblePickedFloatingRenderables(gl);
			fMapContext.setPickMode(false);
			fMapContext.getPickColor().clear();
		}
		gle.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
		gl.glViewport(fViewport[0], fViewport[1], fViewport[2], fViewport[3]);
	}

	public float getBufferSize() {
		return fBufferSize;
	}

	public double getViewportWidth() {
		return fViewport[2];
	}

	public double getViewportHeight() {
		return fViewport[3];
	}

	/**
	 * Returns true when the viewport already matches. Otherwise it stores the request and returns
	 * false, and the request takes effect at the start of the next frame.
	 */
	public boolean setViewport(int x, int y, int width, int height) {
		boolean matches = true;
		
		int[] vp = fViewport;
		if (vp == null || vp[0] != x || vp[1] != y || vp[2] != width || vp[3] != height) {
			fRequestViewport = new int[] { x, y, width, height };
			requestRender();
			matches = false;
		}
		return matches;
	}

	/**
	 * Keeps frames coming while a viewport change is still pending.
	 */
	public boolean isViewportRequested() {
		boolean requested = fRequestViewport != null;
		if (requested) {
			requestRender();
		}
		return requested;
	}

	public boolean isAssembled(Object key) {
		return fAssembledKeys.contains(key);
	}

	public long getLastAnimationTime() {
		return fLastAnimationTime;
	}

	public GLViewState getViewState() {
		return fViewState;
	}

	/**
	 * Writes to the model only when the heading differs and reports whether it did.
	 */
	public boolean updateHeading(double heading, boolean userAction) {
		boolean changed = false;
		if (fModel.getHeading() != heading) {
			fModel.setHeading(heading, userAction);
			changed = true;
		}
		return changed;
	}

	/**
	 * Clamps to the model's tilt range before comparing, so an out-of-range request that clamps to
	 * the current tilt reports no change.
	 */
	public boolean updateTilt(double tilt, boolean userAction) {
		tilt = Math.min(fModel.getMaxTilt(), Math.max(fModel.getMinTilt(), tilt));
		boolean changed = false;
		if (fModel.getTilt() != tilt) {
			fModel.setTilt(tilt, userAction);
			changed = true;
		}
		return changed;
	}

	/**
	 * Clamps to the model's level range before comparing, as updateTilt does for tilt.
	 */
	public boolean updateLevel(double level, boolean userAction) {
		level = Math.max(fModel.getMinLevel(), Math.min(fModel.getMaxLevel(), level));
		boolean changed = false;
		if (level != fModel.getLevel()) {
			fModel.setLevel(level, userAction);
			changed = true;
		}
		return changed;
	}

	/**
	 * Works on a copy so the caller's array is never stored. A centre outside the model's box is
	 * replaced by the nearest point on the box with z set to 0; that branch still returns false
	 * even though the model changed.
	 */
	public boolean updateCenter(double[] center, boolean userAction) {
		boolean updated = false;
		center = center.clone();
		if (!Arrays.equals(fModel.getCenter(), center)) {
			Envelope bbox = fModel.getBoundingBox();
			if (bbox.contains(center[0], center[1])) {
				fModel.setCenter(center, userAction);
				updated = true;
			} else {
				Coordinate[] coords = DistanceOp.nearestPoints(GeometryHelper.toGeometry(bbox),
						GeometryHelper.createPoint(center[0], center[1]));

				if (coords != null && coords.length > 0) {
					fModel.setCenter(new double[] { coords[0].x, coords[0].y, 0 }, userAction);
				}
			}
		}
		return updated;
	}

	/**
	 * Re-applies the model's own values through the update* methods so their clamps hold, then
	 * snapshots the model into a fresh GLViewState shared with the context.
	 */
	private void updateViewState() {
		updateHeading(fModel.getHeading(), false);
		updateTilt(fModel.getTilt(), false);
		updateLevel(fModel.getLevel(), false);
		updateCenter(fModel.getCenter(), false);

		fViewState = new GLViewState(fModel);
		fMapContext.setViewState(fViewState);
	}

	/**
	 * The pending request is cleared before it is copied, and the frame applies it under fLock.
	 */
	private void updateViewport() {
		int[] rv = fRequestViewport;
		if (rv != null) {
			fRequestViewport = null;
			fViewport[0] = rv[0];
			fViewport[1] = rv[1];
			fViewport[2] = rv[2];
			fViewport[3] = rv[3];
		}
	}

	@Override
	public void requestRender() {
		if (fRepaint) {
			super.requestRender();
		}
	}

	public void setYieldLock(boolean yieldLock) {
		fYieldLock = yieldLock;
	}

	public boolean isSurfaceChanged() {
		return fSurfaceChanged;
	}

	public boolean isDisplayed() {
		return fDisplayed;
	}

	public boolean isInZone(double[] pick) {
		ComplexGroupData cd = fModel.getCurrentGroupData();
		return cd != null && (getLocationInfo(cd, fModel.getGroupZOrder(), pick) != null);
	}

	@Override
	public void onPause() {
		fPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		fPaused = false;
		super.onResume();
	}

	public boolean isPaused() {
		return fPaused;
	}
	
	/**
	 * Clears fSceneUpdated, so finishDraw returns to rendering every frame, and restarts the
	 * loading window.
	 */
	public void requestUpdate() {
		fSurfaceUpdatedTime = System.currentTimeMillis();
		fSceneUpdated = false;
		requestRender();
	}

	public int[] getFBO() {
		return fFBO;
	}

	@Override
	protected void finalize() {
		deleteFBO(fGL);
	}

	public void onDestroy() {
		deleteFBO(fGL);
	}

	/**
	 * Frees all three framebuffer resources and nulls the array so a second call does nothing; it
	 * needs a GL interface.
	 */
	public void deleteFBO(GL11 gl) {
		if (gl != null && fFBO != null) {
			GL11ExtensionPack gle = (GL11ExtensionPack) gl;
			gle.glDeleteFramebuffersOES(1, fFBO, 0);
			gle.glDeleteRenderbuffersOES(1, fFBO, 1);
			gl.glDeleteTextures(1, fFBO, 2);
			fFBO = null;
		}
	}

	/**
	 * The colour texture is half the viewport in each direction, rounded up to a power of two.
	 * Example: 1080x1920 becomes 540x960 and then 1024x1024. The depth renderbuffer uses the same
	 * size, and the framebuffer is unbound when done.
	 */
	public void createFBO(GL11 gl, int width, int height) {
		GL11ExtensionPack gle = (GL11ExtensionPack) gl;
		fFBO = new int[3];
		gle.glGenFramebuffersOES(1, fFBO, 0);
		gle.glGenRenderbuffersOES(1, fFBO, 1);
		gl.glGenTextures(1, fFBO, 2);

		// Initialize the color texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, fFBO[2]);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);

		int texWidth = Math.max(1, width / 2);
		int texHeight = Math.max(1, height / 2);

		if (!GLHelper.isPowerOfTwo(texWidth)) {
			texWidth = GLHelper.nextPowerOfTwo(texWidth);
		}

		if (!GLHelper.isPowerOfTwo(texHeight)) {
			texHeight = GLHelper.nextPowerOfTwo(texHeight);
		}

		Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		gle.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fFBO[0]);
		gle.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, fFBO[2], 0);

		// Initialize the depth buffer storage
		gle.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, fFBO[1]);
		gle.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
				GL11ExtensionPack.GL_DEPTH_COMPONENT16, bitmap.getWidth(), bitmap.getHeight());
		gle.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_DEPTH_ATTACHMENT_OES, GL11ExtensionPack.GL_RENDERBUFFER_OES, fFBO[1]);

		gle.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
	}

	public GLTexture newTexture(final Bitmap bitmap) {
		return newTexture(bitmap, 1.0f);
	}

	/**
	 * Scales the bitmap if asked, then pads it to power-of-two sides, drawing the original at the
	 * top-left. The texture scales give the used fraction. Example: 100x60 pads to 128x64 with
	 * scales 0.78125 and 0.9375.
	 */
	private GLTexture newTexture(Bitmap bitmap, final float scale) {
		int w = (int) (bitmap.getWidth() * scale);
		int h = (int) (bitmap.getHeight() * scale);

		if (scale != 1.0f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}

		boolean resize = false;

		if (!GLHelper.isPowerOfTwo(w)) {
			w = GLHelper.nextPowerOfTwo(w);
			resize = true;
		}

		if (!GLHelper.isPowerOfTwo(h)) {
			h = GLHelper.nextPowerOfTwo(h);
			resize = true;
		}

		float textureScaleX = 1;
		float textureScaleY = 1;

		if (resize) {
			Bitmap temp = Bitmap.createBitmap(w, h, bitmap.getConfig());

			Canvas canvas = new Canvas(temp);
			canvas.drawBitmap(bitmap, 0, 0, null);

			textureScaleX = ((float) bitmap.getWidth()) / w;
			textureScaleY = ((float) bitmap.getHeight()) / h;

			bitmap = temp;
		}

		return new StaticGLTexture(bitmap, textureScaleX, textureScaleY);
	}

	/**
	 * The scale is the device density divided by the texture's dp value for the feature
	 * (defaulting to the density, that is scale 1). Inline contents are Base64-decoded from their
	 * UTF-8 bytes. Without a URI, or when the URI evaluates to null, defaultValue is returned.
	 */
	public GLTexture acceptTexture(NMLTexture nmlTexture, Feature feature, GLTexture defaultValue) {

		if (nmlTexture != null) {
			Expression uriExp = nmlTexture.getRasterDataURI();
			float scale = sContext.getDensity()
					/ SymbolizerHelper.acceptFloat(nmlTexture.getDP(), feature, sContext.getDensity());
			if (uriExp != null) {
				Object obj = uriExp.evaluate(feature);
				if (obj != null) {

					Object o = null;
					Expression inlineContentsExp = nmlTexture.getInlineContents();
					if (inlineContentsExp != null) {
						o = inlineContentsExp.evaluate(feature);
					}

					byte[] inline = null;
					if (o != null) {
						try {
							inline = Base64.decodeBase64(o.toString().getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {

						}
					}

					defaultValue = getTexture(URI.create(obj.toString()), scale, inline);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Decodes and caches on a miss; because the key is only the URI, a later call with another
	 * scale or inline content gets the first texture.
	 */
	public GLTexture getTexture(URI uri, final float scale, byte[] inlineContents) {
		GLTexture texture = fTextureCaches.get(uri);
		if (texture == null) {
			Bitmap bitmap = sContext.resolveRasterData(uri, inlineContents);
			texture = newTexture(bitmap, scale);
			fTextureCaches.put(uri, texture);
		}
		return texture;
	}

	public GLTexture getTexture(URI uri) {
		GLTexture texture = fTextureCaches.get(uri);
		if (texture == null) {
			Bitmap bitmap = sContext.resolveRasterData(uri, null);
			texture = newTexture(bitmap);
			fTextureCaches.put(uri, texture);
		}
		return texture;
	}

	/**
	 * Caches resources under a "drawable:/" URI built from the resource id.
	 */
	public GLTexture getTexture(int resId) {
		URI uri = URI.create(String.valueOf("drawable:/" + resId));
		GLTexture texture = fTextureCaches.get(uri);
		if (texture == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
			texture = newTexture(bitmap);
			fTextureCaches.put(uri, texture);
		}

		return texture;
	}

	public void clearSectorCaches() {
		fSectorCaches.evictAll();
	}

	/**
	 * Does nothing until the model has a complex group id. The step order matters: the viewport
	 * and view state come before the matrices, the matrices before sector culling, and assembly
	 * before sorting and visibility. Picking uses its own framebuffer before the normal clear, and
	 * loads are queued after drawing. Model events stay muted for the frame, and any exception
	 * ends only this frame.
	 */
	public void onDrawFrame(GL10 gl10) {
		try {
			if (fModel != null && fModel.getComplexGroupId() != null) {
				
				// Gives a waiting thread 50 ms to take fLock before this frame holds it.
				if (fDisplayed && fYieldLock) {
					Thread.sleep(50);
				}
				
				GL11 gl = (GL11) gl10;
				synchronized (fLock) {
					updateViewport();
					updateAnimator();
					updateViewState();
					updateZeroLevelSector();
					fModel.setFireEvent(false);
					init();
					applyView(gl);
					assembleSectors();
					assembleLocalFloatingRenderables();
					updateMatrixAndDistanceFromEye(gl);
					sorting();
					updateVisiblity();

					if (fPickRequest != null) {
						doPick(gl);
						fPickRequest.release();
						fPickRequest = null;
					}

					clear(gl);
					drawBackground(gl);
					drawSectors(gl);
					drawFloatingRenderables(gl);
					clearFloatingRenderables();
					updateSectors();
					finishDraw(gl);
					fModel.setFireEvent(true);
				}
				fDisplayed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
