/*
 * Builds a deep-link URL describing the current indoor map view and the chosen place, shortens it
 * with a background request, then opens the Android share chooser with a text message holding the
 * short link. The constructor takes a snapshot of the zone, complex, group, floor and names from
 * the map model and metadata. share() fills the URL builder, then an AsyncTask posts it for
 * shortening while a transparent progress dialog holds that task so Back can cancel it. On
 * success, one explicit ACTION_SEND intent is built for each activity that accepts plain text. The
 * process-wide ShareIntentOrderings singleton moves its packages to fixed slots before the chooser
 * starts.
 */
package com.naver.sally.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLViewState;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.Floor;
import com.naver.map.model.Node;
import com.naver.map.model.Zone;
import com.naver.map.nml.NMLMap;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.dialog.LineMapProgressDialog;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.task.RequestShortUrlTask;
import com.vividsolutions.jts.geom.Envelope;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import jp.linecorp.LINEMAPS.dev.R;

public class ShareLocation {
    /**
     * Used both to query matching activities and on every explicit intent, so the targets built
     * match the list that was resolved.
     */
    private final String MIME_TYPE = "text/plain";
    private static final String LINE = "jp.naver.line.android";
    private static final String BAND = "com.nhn.android.band";
    private Context fContext;
    private GLMapView fMapView;
    private NMLMap fMap;
    /**
     * Serves only as the query template for queryIntentActivities; intent categories form a set,
     * so adding CATEGORY_DEFAULT on each share adds nothing new.
     */
    private Intent fIntent = new Intent(Intent.ACTION_SEND);;
    private ChunkDataManager fChunkDataManager = ChunkDataManager.getInstance();
    private String fBname;
    private String fFname;
    private String fSname;
    /**
     * Static, so every instance shares one builder; initShareURL assigns it again before each
     * share.
     */
    private static LineMapPropertyHelper.URLBuilder fShareURL;
    private LocalSearchModels.Message.Result.LocalSearchModel fLocalSearchModel;
    private ShareIntentOrderings fShareOrders = ShareIntentOrderings.getInstance();
    private LineMapProgressDialog fTransparentProgressDialog;

    private String fComplexId;
    private String fGroupId;
    private String fZoneId;
    private int fZorder;
    /**
     * Stays empty unless the search model carries a real local number instead of the "share"
     * marker; it is sent as the localNum URL parameter.
     */
    private String fLocalNum = "";
    /**
     * Shape of the shortening response; onPostExecute reads only data.short_url when the
     * background result is of this type.
     */
    public class ShortUrl {

        public class Data {
            public String long_url;
            public String short_url;
            public String hash;
        }

        public class Status {
            public int code;
            public String text;
        }

        public ShortUrl.Status status;
        public ShortUrl.Data data;
    }

    /**
     * Keyed by each activity's position in the resolve list; being a TreeMap, startActivity walks
     * the indices in ascending order, keeping the system order before reordering.
     */
    private TreeMap<Integer, IntentParameter> fResultMap = new TreeMap<Integer, IntentParameter>();

    public class IntentParameter {
        public int index;
        public String packageName;
        public String activityInfoName;
        public String message;


        public IntentParameter(int index, String packageName, String activityInfoName, String message) {
            this.index = index;
            this.packageName = packageName;
            this.activityInfoName = activityInfoName;
            this.message = message;
        }
    }

    /**
     * fNewOrder is the wanted list slot for a package; fOldOrder holds Integer.MIN_VALUE until
     * setOldOrder records where the package actually landed, and sort skips entries still at that
     * value.
     */
    public static class ShareIntentOrdering {
        public String fPackageName;
        public int fNewOrder;
        public int fOldOrder;

        public ShareIntentOrdering(String packageName, int newOrder) {
            this.fPackageName = packageName;
            this.fNewOrder = newOrder;
            this.fOldOrder = Integer.MIN_VALUE;
        }
    }

    /**
     * Shared map from package name to wanted slot. The slots are zero-based, so 1 and 2 mean the
     * second and third intent before startActivity removes the first one for the chooser.
     */
    public static class ShareIntentOrderings extends HashMap<String, ShareIntentOrdering> {
        private static final long serialVersionUID = -4675720884711542856L;
        private static ShareIntentOrderings sInstance;

        public static ShareIntentOrderings getInstance() {
            if (sInstance == null) {
                sInstance = new ShareIntentOrderings();
            }
            return sInstance;
        }

        public ShareIntentOrderings() {
            this.put(LINE, new ShareIntentOrdering(LINE, 1));
            this.put(BAND, new ShareIntentOrdering(BAND, 2));
        }

        /**
         * Keys not seeded in the constructor are ignored, so only those packages ever get an old
         * order.
         */
        public void setOldOrder(String key, int oldOrder) {
            if (this.containsKey(key)) {
                ShareIntentOrdering shareOrder = this.get(key);
                shareOrder.fOldOrder = oldOrder;
            }
        }

        /**
         * Moves the LINE and BAND share targets to their fixed positions in the list.
         */
        public List<Intent> sort(List<Intent> target) {

            // Each entry swaps the intents at its old and new index; e.g. [A,B,C,X] with X old 3,
            // new 1 becomes [A,X,C,B]. HashMap key order is undefined, so when two swaps touch the
            // same slot, the result depends on iteration order.
            for (String packageName : this.keySet()) {
                ShareIntentOrdering shareOrder = this.get(packageName);

                // store value in a temp variable:
                if (shareOrder.fOldOrder != Integer.MIN_VALUE && shareOrder.fNewOrder < target.size()
                        && shareOrder.fOldOrder < target.size()) {
                    Intent topValue = target.get(shareOrder.fNewOrder);

                    // swap values indices:
                    target.set(shareOrder.fNewOrder, target.get(shareOrder.fOldOrder));
                    target.set(shareOrder.fOldOrder, topValue);
                }
            }

            return target;
        }
    }


    /**
     * Picks the QR scheme builder in initShareURL; it is set only by the four-argument
     * constructor.
     */
    private boolean fQRCodeMode = false;


    /**
     * Needs the map model to have a recent zone and floor. The complex comes from the zone's
     * complex id, and its parent node gives the group id.
     */
    public ShareLocation(GLMapView mapView, Context context,
            LocalSearchModels.Message.Result.LocalSearchModel localSearchModel) {

        fMapView = mapView;
        fMap = mapView.getModel();
        fContext = context;

        fTransparentProgressDialog = new LineMapProgressDialog(context);
        fTransparentProgressDialog.setTransparentBackground();
        // Only a Back-press dismissal cancels the running shortening task, with interruption, and
        // detaches it; the dismissals in onPostExecute and startActivity leave nothing to cancel.
        fTransparentProgressDialog.setEventListener(new LineMapProgressDialog.LineMapProgressDialogEventListener() {
            @Override
            public void onDismiss(LineMapProgressDialog dialog, boolean causeBackPress) {
                if (causeBackPress) {
                    AsyncTask at = dialog.getAsyncTask();
                    if (at != null) {
                        at.cancel(true);
                        dialog.setAsyncTask(null);
                    }
                }
            }
        });

        Metadata meta = fChunkDataManager.getMetadata();

        Zone zone = fMap.getRecentZone();
        ComplexNode complex = meta.getComplexNode(zone.getComplexId());
        Floor floor = fMap.getRecentFloor();

        fComplexId = complex.getId();
        fGroupId = meta.getComplexNode(fComplexId).getParent().getId();
        fZorder = floor.getGroupZOrder();

        // The building name comes from the search-target node that the metadata resolves for the
        // zone's node.
        Node sn = meta.getSearchTargetNode(meta.getNode(zone.getId()));
        fBname = sn.getName().toString();
        fZoneId = zone.getId();
        fFname = floor.getName();
        fSname = "";

        fLocalSearchModel = localSearchModel;

        // The "share" marker means no specific place, so fLocalNum and fSname stay empty and
        // makeMessage uses the shorter format.
        if (!fLocalSearchModel.localNum.equals("share")) {
            fLocalNum = fLocalSearchModel.localNum;
            fSname = fLocalSearchModel.title;
        }
    }

    /**
     * The flag is read only in initShareURL, which runs during share(), so setting it after
     * delegation still takes effect.
     */
    public ShareLocation(GLMapView mapView, Context context,
            LocalSearchModels.Message.Result.LocalSearchModel localSearchModel, boolean qrCodeMode) {
        this(mapView, context, localSearchModel);
        fQRCodeMode = qrCodeMode;
    }

    /**
     * If assembling the URL throws, no task starts; the dialog is dismissed and a network toast is
     * shown.
     */
    public void share() {
        initShareURL();
        try {
            loadShortUrl();
        } catch (MalformedURLException ex) {
            fTransparentProgressDialog.dismiss();

            UIUtil.showShortToast(fContext, fContext.getResources().getString(R.string.popup_network));
        }
    }

    private void initShareURL() {
        GLViewState vs = fMapView.getViewState();

        fShareURL = (fQRCodeMode ? LineMapPropertyHelper.getQRSchemeURL() : LineMapPropertyHelper.getSchemeURL());

        // Both coordinate pairs come from the place, with four decimals; Locale.US forces a '.'
        // separator, e.g. 12.5 becomes "12.5000" on any device locale.
        fShareURL.addParameter("ccoords",
                String.format(Locale.US, "%.4f,%.4f", fLocalSearchModel.mapX, fLocalSearchModel.mapY));
        fShareURL.addParameter("zoom", String.format(Locale.US, "%.4f", vs.getLevel()));
        fShareURL.addParameter("pcoords",
                String.format(Locale.US, "%.4f,%.4f", fLocalSearchModel.mapX, fLocalSearchModel.mapY));
        // Zero-padded to width three, e.g. z-order 3 gives "g003" and -1 gives "g-01".
        fShareURL.addParameter("mid", String.format(Locale.US, "g%03d", fZorder));
        fShareURL.addParameter("version", LineMapPropertyHelper.getSchemeVersion());
        fShareURL.addParameter("heading", String.format(Locale.US, "%.4f", vs.getHeading()));
        fShareURL.addParameter("tilt", String.format(Locale.US, "%.4f", vs.getTilt()));
        fShareURL.addParameter("complexGroupId", fGroupId);
        fShareURL.addParameter("complexId", fComplexId);
        fShareURL.addParameter("zoneId", fZoneId);
        fShareURL.addParameter("zOrder", fZorder);
        fShareURL.addParameter("localNum", fLocalNum);

        Envelope boundingBox = fMap.getBoundingBox();
        // The whole map's bounding box, with two decimals, in the form "minX,minY:maxX,maxY".
        String maxBounds = String.format(Locale.US, "%.2f,%.2f:%.2f,%.2f",
                boundingBox.getMinX(),
                boundingBox.getMinY(),
                boundingBox.getMaxX(),
                boundingBox.getMaxY());
        fShareURL.addParameter("maxbounds", maxBounds);

        // Declares the coordinates as EPSG:3857 (Web Mercator).
        fShareURL.addParameter("crs", "epsg3857");

        fIntent.addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void loadShortUrl() throws MalformedURLException {
        // A MalformedURLException from assembling propagates to share() before the task is
        // created.
        final String longUrl = fShareURL.assembleURLString();

        new AsyncTask<Void, Void, Object>() {
            private boolean fIsStarted = false; // keeps the chooser from being started more than once

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the request; registering the task lets the
                // Back-press listener cancel it.
                fTransparentProgressDialog.show();
                fTransparentProgressDialog.setAsyncTask(this);
            }

            @Override
            protected Object doInBackground(Void... params) {
                // Runs off the main thread. Any result that is neither ShortUrl nor ErrorModel,
                // null included, makes onPostExecute show nothing.
                return RequestShortUrlTask.executePost(longUrl);
            }

            @Override
            protected void onPostExecute(final Object result) {

                // Dismissed first so the dialog closes on success and on failure alike.
                fTransparentProgressDialog.dismiss();

                if (result instanceof ShortUrl) {

                    ShortUrl shortUrl = (ShortUrl) result;
                    // 공유 메세지 생성
                    String message = makeMessage(shortUrl.data.short_url);
                    PackageManager packageManager = fContext.getPackageManager();
                    fIntent.setType(MIME_TYPE);
                    // The query uses fIntent (ACTION_SEND, CATEGORY_DEFAULT, text/plain), so only
                    // activities accepting plain text are listed.
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(fIntent, 0);
                    List<Intent> targetShareIntents = new ArrayList<Intent>();
                    fResultMap.clear();


                    // The map was just cleared and keys 0..n-1 are unique, so the size check at
                    // the bottom is first true on the last pass. With no matching activities the
                    // loop never runs and no chooser opens.
                    for (int i = 0; i < resolveInfos.size(); i++) {

                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        String packageName = resolveInfo.activityInfo.packageName;

                        fResultMap.put(i, new IntentParameter(i, packageName, resolveInfo.activityInfo.name, message));


                        if (fResultMap.size() == resolveInfos.size() && !fIsStarted) {
                            fIsStarted = true;
                            startActivity(targetShareIntents);
                        }
                    }

                } else if (result instanceof ErrorModel) {
                    final String message = fContext.getResources().getString(R.string.popup_network);

                    UIUtil.showLongToast(fContext, message);
                }
            }

            private String makeMessage(String shortUrlString) {
                final String message;
                // With a place, the text looks like "[title]\nPlace | Building 1F\nshortUrl";
                // without one, the "Place |" part is dropped.
                if (!fLocalSearchModel.localNum.equals("share")) {
                    message = String.format("[%s]\n%s | %s %s\n%s",
                            "LINE Maps for Indoor", fSname, fBname, fFname, shortUrlString);
                } else {
                    message = String.format("[%s]\n%s %s\n%s",
                            "LINE Maps for Indoor", fBname, fFname, shortUrlString);
                }
                return message;
            }


            // Builds the explicit intents in index order and records each index as the old order
            // for seeded packages. After reordering, the first intent becomes the chooser's main
            // target and the rest are passed as initial intents.
            private void startActivity(List<Intent> targetShareIntents) {
                fTransparentProgressDialog.dismiss();

                Iterator<Integer> iterator = fResultMap.keySet().iterator();

                while (iterator.hasNext()) {
                    int index = iterator.next();
                    IntentParameter param = fResultMap.get(index);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setComponent(new ComponentName(param.packageName, param.activityInfoName));
                    intent.setType(MIME_TYPE);
                    intent.putExtra(Intent.EXTRA_TEXT, param.message);
                    intent.setPackage(param.packageName);
                    targetShareIntents.add(intent);

                    fShareOrders.setOldOrder(param.packageName, index);
                }

                // Reorders the list in place; the returned reference is the same list.
                fShareOrders.sort(targetShareIntents);

                // E.g. four targets give one main intent plus three initial intents.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), fContext.getResources().getString(R.string.poi_share));
                // NEW_TASK allows starting from a non-Activity context; setFlags replaces any
                // flags already set on the chooser intent.
                chooserIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));

                fContext.startActivity(chooserIntent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
