/*
 * Wraps up to two Google Analytics trackers, created once by init from configured ids, and copies
 * every hit and field to both. Fields set through set, such as screen name, complex name, z-order
 * and the location dimension, stay on the trackers and go out with later hits. The metrics
 * helpers, by contrast, put complex and floor values only into the single event they build.
 * Complex ids become English full names through ChunkDataManager metadata. A tracker whose id was
 * not configured stays null, and send and set skip it.
 */
package com.naver.sally.ga;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.naver.map.model.ComplexData;
import com.naver.map.model.Node;
import com.naver.map.nml.NMLMap;
import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.util.LineMapPropertyHelper;
import com.naver.sally.util.UIUtil;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionClxData;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionFloorData;

import java.util.Map;

public class GA {

    /**
     * Null until init reads a tracking id for each; every sender checks each one before use.
     */
    private static Tracker
        TRACKER_1,
        TRACKER_2;

    /**
     * Looks up a string resource named after the activity's full class name. A zero id or a null
     * string returns null, and sendView then sends nothing.
     */
    private static String getActivityName(final Activity activity) {
        final String clsName = activity.getClass().getName();
        final Resources res = activity.getResources();
        final int id = UIUtil.getIdentifier(activity.getResources(), clsName, "string");

        if (id != 0) {
            String string;
            if ((string = res.getString(id)) != null) {
                return string;
            }
        }

        return null;
    }

    /**
     * Uses the map's most recent complex and its group z-order; nothing is set if the map or that
     * complex is null.
     */
    public static void setComplex(NMLMap mapModel) {
        if (mapModel != null) {
            ComplexData rc = mapModel.getRecentComplex();
            if (rc != null) {
                setComplex(rc.getId(), mapModel.getGroupZOrder());
            }
        }
    }

    /**
     * Each argument is applied on its own, so a null id keeps the previous complex name while a
     * non-null zOrder still updates the floor dimension.
     */
    public static void setComplex(String clxId, Integer zOrder) {
        if (clxId != null) {
            set(Dim.COMPLEX_NAME, ChunkDataManager.getInstance().getMetadata().getComplexNode(clxId).getName().toFullNameString("en-US"));
        }
        if (zOrder != null) {
            set(Dim.Z_ORDER, String.valueOf(zOrder));
        }
    }

    public static void sendEvent(String category, String action) {
        sendEvent(category, action, null);
    }
    public static void sendEvent(String category, String action, String label) {
        final MapBuilder mb = MapBuilder.createEvent(category, action, label, null);

        send(mb.build());
    }

    /**
     * In dev builds it logs first. A hit without the event category key "&ec", such as a screen
     * view, goes to the view tag and others to the event tag, both showing the tracker's current
     * screen and dimensions.
     */
    private static void send(final Map<String, String> map) {
        if (LineMapApplication.isDevVersion() && TRACKER_1 != null) {
            if (map.get("&ec") == null) {
                Log.d("GAT_VIEW", String.format("View: '%s', Complex: '%s', zOrder: '%s'", TRACKER_1.get("&cd"), TRACKER_1.get(Dim.COMPLEX_NAME), TRACKER_1.get(Dim.Z_ORDER)));
            }
            else {
                Log.d("GAT_EVENT", String.format("View: '%s', Category: '%s', Action: '%s', Label: '%s',  Complex: '%s', zOrder: '%s'", TRACKER_1.get("&cd"), map.get("&ec"), map.get("&ea"), map.get("&el"), TRACKER_1.get(Dim.COMPLEX_NAME), TRACKER_1.get(Dim.Z_ORDER)));
            }
        }
        if (TRACKER_1 != null) TRACKER_1.send(map);
        if (TRACKER_2 != null) TRACKER_2.send(map);
    }

    public static void sendView(final Activity activity) {
        final String name = getActivityName(activity);
        if (name != null) {
            sendView(name);
        }
    }
    /**
     * The name is stored on the trackers as screen name "&cd" rather than in this hit alone, so
     * later events also report this screen.
     */
    public static void sendView(String name) {
        final MapBuilder mb = MapBuilder.createAppView();
        set("&cd", name);
        send(mb.build());
    }

    public static void sendClxMetrics(final String category, final String action, final SatisfactionClxData clxData) {
        final MapBuilder mb = MapBuilder.createEvent(category, action, null, null);

        apply(clxData, mb);

        send(mb.build());
    }

    public static void sendFloorMetrics(final String category, final String action, final String clxId, final SatisfactionFloorData floorData) {
        final MapBuilder mb = MapBuilder.createEvent(category, action, null, null);

        apply(clxId, floorData, mb);

        send(mb.build());
    }

    /**
     * Fills custom metrics 1 to 17 in a fixed order, so reordering these lines changes which
     * metric each counter lands in. The z-order dimension is set to null in this hit instead of a
     * floor value.
     */
    private static void apply(final SatisfactionClxData clxData, final MapBuilder mb) {
        mb.set(Dim.COMPLEX_NAME, ChunkDataManager.getInstance().getMetadata().getComplexNode(clxData.clxId).getName().toFullNameString("en-US"));

        mb.set(Dim.Z_ORDER, null);

        int metricIndex = 1;
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsRequestCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsResultSucCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsResultFailCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeReqestCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeResultSucCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeStartGuideCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeReachGoalCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeBreakAwayCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsRouteResultSucCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsRouteResultDiscardCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeRecommend1Count));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeRecommend2Count));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeElevatorCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeEscalatorCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.routeStairCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsApCountSuc));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(clxData.nipsApCountFail));
    }

    /**
     * Uses metrics 18 and 19, right after the 17 complex metrics, so the two helpers never share a
     * metric slot; the hit carries the floor's z-order.
     */
    private static void apply(final String clxId, final SatisfactionFloorData floorData, final MapBuilder mb) {
        mb.set(Dim.COMPLEX_NAME, ChunkDataManager.getInstance().getMetadata().getComplexNode(clxId).getName().toFullNameString("en-US"));
        mb.set(Dim.Z_ORDER, String.valueOf(floorData.cZOrder));

        int metricIndex = 18;
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(floorData.sucCount));
        mb.set(Fields.customMetric(metricIndex++), String.valueOf(floorData.routeBreakAwayCount));
    }

    /**
     * Dimension 5 gets the complex's English name, or the fixed "Location_CLX_Fail" text when no
     * id is given.
     */
    public static void setMyLocationOn(String clxId) {
        String clxName = null;
        if (clxId != null) {
            clxName = ChunkDataManager.getInstance().getMetadata().getComplexNode(clxId).getName().toFullNameString("en-US");
        }
        if (clxName != null) {
            set(Fields.customDimension(5), clxName);
        }
        else {
            set(Fields.customDimension(5), "Location_CLX_Fail");
        }
    }

    /**
     * Guarded by TRACKER_1, so repeat calls do nothing once a first id has produced a tracker.
     */
    public static void init(Context context) {
        if (TRACKER_1 == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
            if (LineMapApplication.isDevVersion()) {
                ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            }

            String tid1 = LineMapPropertyHelper.getProperty("ga.tracking.id_1", null);
            String tid2 = LineMapPropertyHelper.getProperty("ga.tracking.id_2", null);

            if (tid1 != null) {
                TRACKER_1 = ga.getTracker(tid1);
                TRACKER_1.set("&av", LineMapApplication.getVersion());
                // Copies the tracker's client id "&cid" into dimension 4 so it is reported as a
                // dimension on later hits.
                TRACKER_1.set(Fields.customDimension(4), TRACKER_1.get("&cid"));
            }
            if (tid2 != null) {
                TRACKER_2 = ga.getTracker(tid2);
                TRACKER_2.set("&av", LineMapApplication.getVersion());
                TRACKER_2.set(Fields.customDimension(4), TRACKER_2.get("&cid"));
            }

            // Starts dimension 5 at the fallback value until a complex is known.
            setMyLocationOn(null);
        }
    }

    /**
     * Writes to each tracker that exists, so the value sticks for all later hits rather than just
     * the next one.
     */
    public static void set(String key, String value) {
        if (TRACKER_1 != null) {
            TRACKER_1.set(key, value);
        }
        if (TRACKER_2 != null) {
            TRACKER_2.set(key, value);
        }
    }

    /**
     * Returns the English full name of the search target for the code, or null when the metadata
     * has no such node.
     */
    public static String getNameFromSearchCode(final String localNum) {
        final Node sn = ChunkDataManager.getInstance().getMetadata().getSearchTargetNode(localNum);

        return sn == null ? null : sn.getName().toFullNameString("en-US");
    }

}
