/*
 * Sets up the app process at launch and runs a location check that opens a push screen when the
 * device sits inside a known complex. onCreate stores the singleton, reads build properties and
 * the version, and starts logging. In the main process only, it then registers map functions,
 * initializes managers and requests connection info. Each checkGeofence pass ends by scheduling a
 * broadcast to AlarmReceiver through setGeofenceTime, using a lazily built spatial index and the
 * "GeofenceInfo" preferences that showPush writes to stop repeats. A 200-entry LRU over files in
 * the cache directory backs loading and saving of PNG images keyed by URI.
 */
package com.naver.sally;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.naver.api.security.client.MACManager;
import com.naver.map.gl.GLBindings;
import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLHelper;
import com.naver.map.model.ComplexNode;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;
import com.naver.maroon.util.FileHelper;
import com.naver.maroon.util.GeometryHelper;
import com.naver.sally.activity.PushActivity;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.db.OnceADayDBManager;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.ga.GA;
import com.naver.sally.gl.GLCustomFacingImage;
import com.naver.sally.location.AlarmReceiver;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.model.GpopConnectionInfoModel;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.task.RequestGpopConnectionInfoTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.LanSystemHelper;
import com.naver.sally.util.LineMapPropertyHelper;
import com.naver.sally.util.function.DirDpLocale;
import com.naver.sally.util.function.NameDpLocale;
import com.naver.sally.util.function.POIOrder;
import com.nhncorp.nelo2.android.NeloLog;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.quadtree.Quadtree;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineMapApplication extends Application {

	public static final String TAG = LineMapApplication.class.getSimpleName();

	/**
	 * Set as the first step of onCreate; the static getters dereference it, so they only work once
	 * the application has been created.
	 */
	private static LineMapApplication sInstance;

	/**
	 * Spatial index of complex envelopes, built on the first checkGeofence that reaches it and
	 * reused afterwards; complexes already pushed when it is built are left out.
	 */
	private Quadtree fIndex;
	private static Map<String, Geometry> sTestGeometries = new HashMap<String, Geometry>();
	static {
		// test complexes checked in dev builds
		sTestGeometries.put("392001001001001", GeometryHelper.toGeometry(new Envelope(127.104528, 127.105832, 37.358757, 37.35972)));
		sTestGeometries.put("392001001010001", GeometryHelper.toGeometry(new Envelope(127.122409, 127.123895, 37.384461, 37.385979)));
		sTestGeometries.put("392001007001001", GeometryHelper.toGeometry(new Envelope(127.142899, 127.148349, 37.280387, 37.286055)));
	}

	/**
	 * Location client for the check in progress; set in checkGeofence and cleared to null once
	 * onConnected has read the last location.
	 */
	private GoogleApiClient fClient;

	/**
	 * Formats today as yyyyMMdd; the string is the stored push date, and the same text parsed as
	 * an int is the number compared in isPushedComplex.
	 */
	private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat SDF_DATE_TIME = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

	/**
	 * Read in onCreate from LineMapPropertyHelper; dev builds add ".dev" to the version, skip the
	 * connection info request and also match against sTestGeometries.
	 */
	private boolean fDevVersion;
	/**
	 * Stays null if the package lookup throws; initNelo passes it on as it is.
	 */
	private String fVersion;

	public static LineMapApplication getInstance() {
		return sInstance;
	}

	public static String getVersion() {
		return getInstance().fVersion;
	}

	public static boolean isDevVersion() {
		return getInstance().fDevVersion;
	}

	/**
	 * Order matters: the property helper and preferences must be ready before isDevVersion is
	 * read, and the version must be built before initNelo uses it. Processes other than the main
	 * one stop after logging setup, and super.onCreate sits in finally so it runs on that early
	 * return and on any exception.
	 */
	@Override
	public void onCreate() {
		try {
			sInstance = this;
			LineMapPropertyHelper.getInstance(this);
			LineMapPreferences.initContext(this);
			try {
				this.fDevVersion = LineMapPropertyHelper.isDevVersion();
				if (this.fDevVersion) {
					this.fVersion = this.getPackageManager().getPackageInfo(LineMapConstant.PACAKGE_NAME, 0).versionName + ".dev";
				} else {
					this.fVersion = this.getPackageManager().getPackageInfo(LineMapConstant.PACAKGE_NAME, 0).versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			initNelo();

			// the rest only runs in the main app process
			if (isLineMapProcess() == false) {
				return;
			}

			initLanguage();
			Function.registerFunction("NAME_DP_LOCALE", new NameDpLocale());
			Function.registerFunction("DIR_DP_LOCALE", new DirDpLocale());
			Function.registerFunction("POI_ORDER", new POIOrder(this));
			GLBindings.setGLBinding(NMLFacingImageSymbolizer.class, GLCustomFacingImage.class);
			GLContext.initContext(this);
			RecentSearchDBManager.initContext(this);
			OnceADayDBManager.initContext(this);
			LineMapLocationManager.initContext(this);

			// The remote domain lookup runs only in non-dev builds; dev builds keep the configured
			// properties.
			if (fDevVersion == false) {
				initGpopConnectionInfo(fVersion);
			}
			initMac();
			initLanSystem();
			GA.init(this);
		} finally {
			super.onCreate();
		}
	}

	/**
	 * With no location permission setting of 1 or no geofence allowance, nothing runs and no new
	 * alarm is set. If a push already went out today, or the hour is before 10 or from 23 on, the
	 * next check moves to the next day. If chunk data isn't loaded it retries in 5 minutes.
	 * Otherwise it connects a location client, and onConnected picks the next delay.
	 */
	public void checkGeofence() {
		// Captured before the asynchronous connection, so the push decision uses visibility as it
		// was when the check began.
		boolean invisible = false;
		if (isAppVisible() == false) {
			invisible = true;
		}
		if (LineMapPreferences.getLocationServiceAllow() == 1 && LineMapPreferences.isAllowedGeofence()) {
			final SharedPreferences sp = this.getSharedPreferences("GeofenceInfo", Context.MODE_PRIVATE);
			String lastPushDate = sp.getString("lastPushDate", null);
			long time = System.currentTimeMillis();
			final String dateKey = SDF_DATE.format(new Date(time));
			final int dateKeyInt = Integer.parseInt(dateKey);

			if (dateKey.equals(lastPushDate)) {
				this.setToNextDay(time);
			} else {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(time);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				if (hour < 10 || hour >= 23) {
					this.setToNextDay(time);
				} else {
					ChunkDataManager cdm = ChunkDataManager.getInstance();
					if (cdm == null) {
						this.setGeofenceTime(System.currentTimeMillis() + 300000); // 5 min.
					} else {
						// Built only once and never pruned, so complexes pushed since then stay in
						// it; that is why the query loop checks isPushedComplex again.
						if (this.fIndex == null) {
							this.fIndex = new Quadtree();
							for (ComplexNode cn : cdm.getMetadata().getComplexNodes()) {
								if (this.isPushedComplex(sp, cn.getId(), dateKeyInt)) {
									continue;
								}
								Geometry geometry = cn.getGeometry();
								if (geometry != null) {
									Envelope env = geometry.getEnvelopeInternal();
									this.fIndex.insert(env, cn);
								}
							}
						}
						final boolean invisibleCopy = invisible;
						GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this, new GoogleApiClient.ConnectionCallbacks() {

							@Override
							public void onConnectionSuspended(int arg0) {
								setGeofenceTime(System.currentTimeMillis() + 300000); // 5 min.
							}

							@Override
							public void onConnected(Bundle arg0) {
								// complexKey is set when the location lies inside a complex, and
								// minDist is then -1; otherwise minDist is the smallest distance
								// to a nearby unpushed complex, staying infinite if there is none.
								String complexKey = null;
								double minDist = Double.POSITIVE_INFINITY;
								Location loc = LocationServices.FusedLocationApi.getLastLocation(fClient);
								if (loc != null) {
									Point point = GeometryHelper.createPoint(loc.getLongitude(), loc.getLatitude());
									// Only complexes whose envelope meets a box of radius 5000
									// around the point are tested, which matches the widest
									// distance tier below.
									Envelope env = getQueryEnvelope(loc, 5000.0);
									@SuppressWarnings("unchecked")
									List<ComplexNode> list = fIndex.query(env);
									for (ComplexNode cn : list) {
										if (isPushedComplex(sp, cn.getId(), dateKeyInt)) {
											continue;
										}
										Geometry geo = cn.getGeometry();
										// Containment wins outright and ends the scan, so later
										// complexes are not measured.
										if (geo.contains(point)) {
											complexKey = cn.getId();
											minDist = -1;
											break;
										}

										double dist = GLHelper.getGeograpicDistance(geo, point, false);
										if (minDist > dist) {
											minDist = dist;
										}
									}
									// In dev builds the fixed test areas are tried only when no
									// real complex contains the point.
									if (LineMapApplication.isDevVersion() && complexKey == null) {
										for (Map.Entry<String, Geometry> e : sTestGeometries.entrySet()) {
											if (isPushedComplex(sp, e.getKey(), dateKeyInt)) {
												continue;
											}
											Geometry geo = e.getValue();
											if (geo.contains(point)) {
												complexKey = e.getKey();
												minDist = -1;
												break;
											}

											double dist = GLHelper.getGeograpicDistance(geo, point, false);
											if (minDist > dist) {
												minDist = dist;
											}
										}
									}
								} else {
									// Without a last known location, minDist falls into the
									// shortest tier, so the check repeats in one minute.
									minDist = -1;
								}

								Log.d("SALLY", "CLX: " + complexKey + ", DIST: " + minDist);
								// The client serves a single reading; disconnecting and clearing
								// it lets the next check build a fresh one.
								fClient.disconnect();
								fClient = null;
								String lastComplex = sp.getString("lastComplex", null);
								int min;
								// The tiers map distance to a delay in minutes: a nearest complex
								// at 150 gives 2, at 4000 gives 7, and no complex in range
								// (infinite) gives 10.
								if (minDist <= 100) { // 100m
									min = 1; // 60 sec.
								} else if (minDist <= 200) { // 200m
									min = 2; // 120 sec.
								} else if (minDist <= 500) { // 500m
									min = 3; // 180 sec.
								} else if (minDist <= 1000) { // 1km
									min = 4; // 240 sec.
								} else if (minDist <= 2000) { // 2km
									min = 5; // 300 sec.
								} else if (minDist <= 3000) { // 3km
									min = 6; // 360 sec.
								} else if (minDist <= 5000) { // 5km
									min = 7; // 420 sec.
								} else {
									min = 10; // 600 sec. = 10 min.
								}
								// Inside a complex the checks repeat every minute. The push fires
								// only when the previous check found this same complex and the app
								// was not in front when this check began, so the user must stay in
								// one complex across two checks; lastComplex is updated after
								// that.
								if (complexKey != null) {
									min = 1;
									if (complexKey.equals(lastComplex) && invisibleCopy) {
										showPush(complexKey, dateKey);
									}

									final SharedPreferences.Editor editor = sp.edit();
									editor.putString("lastComplex", complexKey);
									editor.commit();
								}

								setGeofenceTime(System.currentTimeMillis() + 60000 * min);
							}
						}, new GoogleApiClient.OnConnectionFailedListener() {

							@Override
							public void onConnectionFailed(ConnectionResult arg0) {
								setGeofenceTime(System.currentTimeMillis() + 300000); // 5 min.
							}
						});
						builder.addApi(LocationServices.API);

						this.fClient = builder.build();
						this.fClient.connect();
					}
				}
			}

		}

	}

	/**
	 * Moves the alarm to the day after time, at 10:00 plus a random 0–9 minutes and 0–59 seconds,
	 * with milliseconds carried over. A check at 23:30 lands between 10:00:00 and 10:09:59 the
	 * next morning, and a check at 09:00 also goes to the following day, not the same morning.
	 */
	private void setToNextDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time + (24 * 3600 * 1000));
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, (int) (Math.random() * 1000) % 10);
		c.set(Calendar.SECOND, (int) (Math.random() * 1000) % 60);
		this.setGeofenceTime(c.getTimeInMillis());
	}

	/**
	 * Converts loc to GLHelper's cartesian coordinates, steps radius down on both axes for the min
	 * corner and 2*radius up for the max corner, then converts each corner back to build a lon/lat
	 * envelope.
	 */
	protected Envelope getQueryEnvelope(Location loc, double radius) {
		double[] p = new double[] { loc.getLongitude(), loc.getLatitude(), 0.0 };
		p = GLHelper.geodeticToCartesian(p, null);
		p[0] -= radius;
		p[1] -= radius;
		double[] min = GLHelper.cartesianToGeodetic(p, null);
		p[0] += 2 * radius;
		p[1] += 2 * radius;
		double[] max = GLHelper.cartesianToGeodetic(p, null);
		return new Envelope(min[0], max[0], min[1], max[1]);
	}

	/**
	 * A complex counts as pushed while its stored yyyyMMdd value plus 7 exceeds today's number:
	 * stored N with today N+6 gives true, and today N+7 gives false. A missing value counts as not
	 * pushed, and so does one that won't parse, which is also logged.
	 */
	private boolean isPushedComplex(SharedPreferences sp, String complexId, int todayInt) {
		String lastPushedDate = sp.getString(complexId, null);
		boolean pushed = false;
		if (lastPushedDate != null) {
			try {
				int lastPusedDateInt = Integer.parseInt(lastPushedDate);
				if (lastPusedDateInt + 7 > todayInt) {
					pushed = true;
				}
			} catch (Exception ex) {
				Log.e("SALLY", "Geofence", ex);
			}
		}
		return pushed;
	}

	/**
	 * The intent, request code 0 and FLAG_UPDATE_CURRENT are the same on every call, so each call
	 * replaces the pending alarm rather than adding another; RTC_WAKEUP fires it even while the
	 * device sleeps.
	 */
	public void setGeofenceTime(long time) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("CHECK_LOCATION");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, pi);

		Log.d("SALLY", "SET_GEOFENCE_ALARM at " + SDF_DATE_TIME.format(time));
	}

	/**
	 * Stores the date under the complex id, which feeds isPushedComplex, and as lastPushDate,
	 * which sends checkGeofence to the next day; commit writes synchronously before the activity
	 * starts. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
	 * context.
	 */
	public void showPush(String complexKey, String dateKey) {
		SharedPreferences sp = this.getSharedPreferences("GeofenceInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(complexKey, dateKey);
		editor.putString("lastPushDate", dateKey);
		editor.commit();

		Intent intent = new Intent(this, PushActivity.class);
		intent.putExtra("complexId", complexKey);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		this.startActivity(intent);
	}

	/**
	 * Fetches connection info off the main thread and, on a model result, overwrites the primary
	 * and fallback domain properties. Any exception yields null, which leaves the properties as
	 * they were.
	 */
	private void initGpopConnectionInfo(final String version) {
		AsyncTask<Void, Void, Object> process = new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				try {
					result = RequestGpopConnectionInfoTask.excute(version);
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result == null) {
					return;
				}
				if (result instanceof GpopConnectionInfoModel) {
					GpopConnectionInfoModel gpopConnectionInfoModel = (GpopConnectionInfoModel) result;
					LineMapPropertyHelper.setProperty("api.gpop.domain", gpopConnectionInfoModel.connection.apis.url);
					LineMapPropertyHelper.setProperty("api.gpop.fallback.domain", gpopConnectionInfoModel.connection.apis.fallback.url);
				}

			}
		};
		process.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Failures are only printed, so startup goes on without MAC setup.
	 */
	private void initMac() {
		try {
			MACManager.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when this pid appears in the running list under a name not ending in ":service"; a
	 * pid missing from the list also gives false.
	 */
	private boolean isLineMapProcess() {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		boolean match = false;
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid != pid) {
				continue;
			}
			if (info.processName.endsWith(":service")) {
				return false;
			}
			match = true;
			break;
		}

		return match;
	}

	/**
	 * Looks only at the most recent task and reports visible when its base activity belongs to
	 * this package; a null list counts as not visible.
	 */
	public boolean isAppVisible() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks != null) {
			String packageName = this.getPackageName();
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (packageName.equals(task.baseActivity.getPackageName())) {
					return true;
				}
			}
		}

		return false;
	}

	private void initNelo() {
		NeloLog.init(this, "log-collector.example", 10006, "LINE_MAP", this.fVersion);
	}

	/**
	 * Sets both language forms from the default locale. Korean, Japanese and English map directly;
	 * Chinese picks TW only for country TW and CN otherwise; every other language falls back to
	 * the English pair.
	 */
	private void initLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if (language.equalsIgnoreCase("ko")) {
			systemLanguage = SYSYEM_LANGUAGE_KO;
			systemLabelLanguage = SYSYEM_LABEL_LANGUAGE_KO;
		} else if (language.equalsIgnoreCase("ja")) {
			systemLanguage = SYSTEM_LANGUAGE_JA;
			systemLabelLanguage = SYSTEM_LABEL_LANGUAGE_JA;
		} else if (language.equalsIgnoreCase("en")) {
			systemLanguage = SYSYEM_LANGUAGE_EN;
			systemLabelLanguage = SYSYEM_LABEL_LANGUAGE_EN;
		} else if (language.equalsIgnoreCase("zh")) {
			if (country.equalsIgnoreCase("tw")) {
				systemLanguage = SYSYEM_LANGUAGE_TW;
				systemLabelLanguage = SYSYEM_LABEL_LANGUAGE_TW;
			} else {
				systemLanguage = SYSYEM_LANGUAGE_CN;
				systemLabelLanguage = SYSYEM_LABEL_LANGUAGE_CN;
			}
		} else {
			systemLanguage = SYSYEM_LANGUAGE_EN;
			systemLabelLanguage = SYSYEM_LABEL_LANGUAGE_EN;
		}
	}

	private void initLanSystem() {
		LanSystemHelper.initLan(getApplicationContext());
	}

	/**********************
	 * Constants
	 **********************/
	public static final String APP_NAME = "LINE Maps for Indoor";

	// locale
	public static final String SYSTEM_LANGUAGE_ETC = "en-US";

	public static final String SYSTEM_LANGUAGE_JA = "ja-JP";

	public static final String SYSYEM_LANGUAGE_KO = "ko-KR";

	public static final String SYSYEM_LANGUAGE_EN = "en-US";

	public static final String SYSYEM_LANGUAGE_CN = "zh-CN";

	public static final String SYSYEM_LANGUAGE_TW = "zh-TW";

	/**
	 * Set by initLanguage, which runs only in the main process, so it stays null in other
	 * processes.
	 */
	public static String systemLanguage;

	public static final String SYSTEM_LABEL_LANGUAGE_ETC = "en_US";

	public static final String SYSTEM_LABEL_LANGUAGE_JA = "ja_JP";

	public static final String SYSYEM_LABEL_LANGUAGE_KO = "ko_KR";

	public static final String SYSYEM_LABEL_LANGUAGE_EN = "en_US";

	public static final String SYSYEM_LABEL_LANGUAGE_CN = "zh_CN";

	public static final String SYSYEM_LABEL_LANGUAGE_TW = "zh_TW";

	/**
	 * Same locale as systemLanguage but written with an underscore, set alongside it.
	 */
	public static String systemLabelLanguage;

	/**
	 * Default character set : UTF-8
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";

	// 이미지캐시
	private LruCache<File, File> fImageCache;
	/**
	 * Only stored here, for callers to read and set.
	 */
	private boolean fHttpDelayEnabled = false;

	public boolean isHttpDelayEnabled() {
		return fHttpDelayEnabled;
	}

	public void setHttpDelayEnabled(boolean b) {
		fHttpDelayEnabled = b;
	}

	/**
	 * Builds a file name from the Base64 of the URI: its first 10 and last 10 characters plus its
	 * hashCode, joined by underscores. A text shorter than 10 characters is used whole for both
	 * parts.
	 */
	private String getKey(URI uri) {
		String text = uri.toString();
		text = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
		String head = text.substring(0, Math.min(text.length(), 10));
		String tail = text.substring(Math.max(text.length() - 10, 0));
		return head + "_" + tail + "_" + text.hashCode();
	}

	private File getFile(URI uri) {
		return new File(this.getCacheDir(), "image_cache/" + this.getKey(uri));
	}

	/**
	 * Lazily creates the LRU of up to 200 files and seeds it with the files already in
	 * image_cache, in listFiles order. Every removal, whether eviction, replacement or evictAll,
	 * deletes that entry's file from disk, so the entry count also limits the files kept.
	 */
	public synchronized void initImageCache() {
		if (this.fImageCache == null) {
			this.fImageCache = new LruCache<File, File>(200) {
				@Override
				protected void entryRemoved(boolean evicted, File key, File oldValue, File newValue) {
					if (key != null) {
						Log.d("SALLY", "DELETE:" + key.toString());
						key.delete();
					}
				}
			};

			File dir = new File(this.getCacheDir(), "image_cache");
			if (dir.exists()) {
				for (File file : dir.listFiles()) {
					this.fImageCache.put(file, file);
				}
			}
		}
	}

	/**
	 * Deletes the directory first, so initImageCache has nothing to seed if the cache was still
	 * null; evictAll then drops the remaining entries, and their deletes find the files already
	 * gone.
	 */
	public synchronized void clearImageCache() {
		File dir = new File(this.getCacheDir(), "image_cache");
		FileHelper.delete(dir);
		this.initImageCache();
		this.fImageCache.evictAll();
	}

	/**
	 * Returns null when no file exists for the URI or when decoding throws, and in the latter case
	 * the file is removed; the get call only marks the entry as most recently used.
	 */
	public synchronized Bitmap loadImageCache(URI uri) {
		this.initImageCache();
		Bitmap bitmap = null;
		File cacheFile = this.getFile(uri);
		if (cacheFile.exists()) {
			try {
				this.fImageCache.get(cacheFile);
				bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			} catch (Exception ex) {
				cacheFile.delete();
			}
		}
		return bitmap;
	}

	/**
	 * Putting the key first matters: if it was already cached, the replacement triggers
	 * entryRemoved, which deletes the old file before the new PNG is written. mkdirs covers a
	 * first use or a cleared directory. A failed write deletes the partial file but leaves its
	 * entry in the cache.
	 */
	public synchronized void saveImageCache(URI uri, Bitmap bitmap) {
		this.initImageCache();
		File file = this.getFile(uri);
		this.fImageCache.put(file, file);

		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception ex) {
			file.delete();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

}
