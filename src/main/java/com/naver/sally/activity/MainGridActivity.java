/*
 * Runs the home screen, which lists complexes from the chunk metadata below a category grid and
 * keeps a side menu in a drawer. onCreate builds the views and stops after a message when chunk
 * data is missing. Otherwise it loads categories from the cache or a background request, then
 * either acts on the launch intent or restores the saved title and rows. Every listing goes
 * through showNodes, which gives each node a distance from a location, sorts the nodes and turns
 * them into LocalSearchModel rows for MainListAdapter. Intent extras, the town dialog, the country
 * and district callback and the near-spot search decide which nodes are listed. Row, category and
 * search taps open other screens, and each is first checked with isMultipleEvent.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.map.gl.GLHelper;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.Node;
import com.naver.map.model.TownNode;
import com.naver.maroon.util.GeometryHelper;
import com.naver.sally.LineMapConstant;
import com.naver.sally.data.CategoryDataManager;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.data.Metadata;
import com.naver.sally.dialog.AnchorDialog;
import com.naver.sally.dialog.MainNearSpotDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.location.LocationUpdateAction;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.ParcelableLocalSearchModels.ParcelableMessage.ParcelableResult.ParcelableLocalSearchModel;
import com.naver.sally.task.RequestCategoryListTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.CategoryGridView;
import com.naver.sally.view.MainListView;
import com.naver.sally.view.MainMenuView;
import com.naver.sally.view.MainTopView;
import com.naver.sally.view.cell.MainContentViewCell;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * Home screen: the complexes of a town, of the whole country or near the user, under the search
 * bar and the category grid, with the side menu in a drawer. A row opens the map of its complex.
 */
public class MainGridActivity extends BaseActivity implements MainTopView.MainTopViewEventListener,
        MainNearSpotDialog.MainNearSpotDialogEventListener, CategoryGridView.CategoryGridViewEventListener {

    public static final String TAG = MainGridActivity.class.getSimpleName();

    private DrawerLayout fDrawerLayout;
    private MainTopView fMainTopView;
    private MainListView fMainListView;
    private CategoryGridView fCategoryGridView;
    private TextView fTownTextView;
    private MainNearSpotDialog fMainNearSpotDialog;
    private MainListAdapter fAdapter;
    /**
     * Title for the list that searchByLocation builds. searchNearSpot sets it before asking for a
     * location, so the later location callback shows the name that was chosen.
     */
    private String fNearSpotName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView();

        // If checkChunkData fails, there is no metadata to list, so the screen shows the network
        // message and stops with an empty grid and list.
        if (!checkChunkData()) {
            showMessageInCaseOfException(getString(R.string.popup_network), fMainTopView);
            return;
        }

        // Categories load on a restored screen as well, because only the rows and the title are
        // saved in the bundle.
        loadCategories();

        // A recreated screen keeps its list; only a new launch runs the intent's request.
        if (savedInstanceState == null) {
            searchDefaultTown();
            handleIntent(getIntent());
        } else {
            fTownTextView.setText(savedInstanceState.getCharSequence("title"));
            // The ArrayList constructor accepts the parcelables directly because
            // ParcelableLocalSearchModel is a LocalSearchModel. The rows come back in the order
            // onSaveInstanceState stored them.
            fAdapter.setModels(new ArrayList<LocalSearchModel>(savedInstanceState.<ParcelableLocalSearchModel>getParcelableArrayList("models")));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each adapter row is stored in its parcelable form, in adapter order, next to the town
        // title, so onCreate can rebuild the list without searching again.
        ArrayList<ParcelableLocalSearchModel> models = new ArrayList<ParcelableLocalSearchModel>();
        for (int i = 0; i < fAdapter.getCount(); i++) {
            models.add(fAdapter.getItem(i).getParcelable());
        }
        outState.putParcelableArrayList("models", models);
        outState.putCharSequence("title", fTownTextView.getText());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on, even when it is not
        // handled here.
        setIntent(intent);

        // If chunk data is missing, the intent is kept but not acted on, because handleIntent
        // reads the metadata.
        if (isContentInitialized()) {
            handleIntent(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GA.sendView("Main");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkToShowNewBadge();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only a second back leaves the screen.
        if (fDrawerLayout.isDrawerOpen(fMainMenuView)) {
            fDrawerLayout.closeDrawer(fMainMenuView);
        } else {
            super.onBackPressed();
        }
    }

    private void initContentView() {
        setContentView(R.layout.main_grid_activity);

        fDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout_main_grid_activity);
        fMainMenuView = (MainMenuView) findViewById(R.id.MainMenuView_main_grid_activity);
        fMainMenuView.setMainMenuViewEventListener(this);
        // The menu view supplies its own drawer listener, so it can react when the drawer opens
        // and closes.
        fDrawerLayout.setDrawerListener(fMainMenuView.getDrawerListener());

        fMainTopView = (MainTopView) findViewById(R.id.MainTopView_main_grid_activity);
        fMainTopView.setEventListener(this);
        // MainTopView leaves its menu button to the screen that holds the drawer.
        fMainTopView.findViewById(R.id.RelativeLayout_main_top_view_menu_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MainTopView does not know about the drawer, so its menu button is wired here to
                // open the start-side drawer.
                fDrawerLayout.openDrawer(Gravity.START);
            }
        });

        fTownTextView = (TextView) findViewById(R.id.TextView_main_grid_activity_town);
        fTownTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is offered the metadata's town nodes only when chunk data is present.
                // Otherwise the tap does nothing.
                if (checkChunkData()) {
                    fMainNearSpotDialog.loadNearSpotAndShow(ChunkDataManager.getInstance().getMetadata().getTownNodes());
                }
            }
        });
        // The dialog is tied to the town title and to a dim view on this layout, and it reports
        // its choices back through the listener set next.
        fMainNearSpotDialog = new MainNearSpotDialog(this, fTownTextView, findViewById(R.id.View_main_grid_activity_dim));
        fMainNearSpotDialog.setEventListener(this);

        fMainListView = (MainListView) findViewById(R.id.MainListView_main_grid_activity);
        fCategoryGridView = new CategoryGridView(this);
        fCategoryGridView.setEventListener(this);
        // Headers go in before the adapter.
        fMainListView.getListView().addHeaderView(fCategoryGridView);
        // A single adapter instance lives for the whole screen. showNodes and the restore path
        // swap its rows through setModels.
        fAdapter = new MainListAdapter();
        fMainListView.getListView().setAdapter(fAdapter);
        fMainListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the category header, so getItemAtPosition is used instead of
                // reading the adapter directly. The header is not a LocalSearchModel, and the
                // instanceof test drops it.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof LocalSearchModel && !isMultipleEvent()) {
                    // Only the complex id goes to the map, through moveToMap.
                    moveToMap(((LocalSearchModel) item).complexId);
                }
            }
        });
    }

    /**
     * byPassToMap (a push or a link) goes on to the map, fromHomeButton returns to the default
     * list, fromNearByKey lists what is near the user, mainTownId lists that town. Any other intent
     * keeps the list as it is.
     */
    private void handleIntent(Intent intent) {
        // The extras are checked in a fixed order, so an intent that carries several of them is
        // handled by the first one found: bypass, then home, then nearby, then town id.
        if (intent.getBooleanExtra(LineMapConstant.EXTRA_BOOLEAN_BY_PASS_TO_MAP, false)) {
            // The copy carries every other extra to the map. Removing the bypass flag keeps it off
            // the map screen's intent.
            Intent mapIntent = new Intent(intent);
            mapIntent.removeExtra(LineMapConstant.EXTRA_BOOLEAN_BY_PASS_TO_MAP);
            mapIntent.setClass(this, DefaultMapActivity.class);
            new MapLoadingController(this, mapIntent).startActivity();
        } else if (intent.getBooleanExtra(LineMapConstant.EXTRA_BOOLEAN_KEY_FROM_HOME, false)) {
            // Returning from home closes any open drawer before the default town is listed.
            fDrawerLayout.closeDrawers();
            searchDefaultTown();
        } else if (intent.getBooleanExtra(LineMapConstant.EXTRA_BOOLEAN_FROM_NEARBY_KEY, false)) {
            // The near-spot list is titled with the "my location" string.
            searchNearSpot(getString(R.string.route_mylocation));
        } else {
            String townId = intent.getStringExtra(LineMapConstant.EXTRA_STRING_KEY_TOWN_ID);
            if (townId != null) {
                // The last location can be null, and then showNodes orders the rows by name.
                showNodes(getMetadata().getSearchNodesByTownId(townId),
                        intent.getStringExtra(LineMapConstant.EXTRA_STRING_KEY_TOWN_NAME), fLocationManager.getLastLocation());
            }
        }
    }

    private Metadata getMetadata() {
        return ChunkDataManager.getInstance().getMetadata();
    }

    @Override
    protected boolean isContentInitialized() {
        // BaseActivity treats the content as ready whenever chunk data is present.
        return checkChunkData();
    }

    @Override
    protected MainTopView getMainTopView() {
        return fMainTopView;
    }

    private void loadCategories() {
        // A null or empty cached list counts as a miss, so the categories are requested again.
        CategoryModelList cached = CategoryDataManager.getInstance().getMainCategoryModelList();
        if (cached != null && cached.size() > 0) {
            fCategoryGridView.setCategoryModelList(cached);
            return;
        }

        // Runs on the thread-pool executor. onPostExecute updates the cache and the grid only for
        // a CategoryModelList result.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return RequestCategoryListTask.execute(LineMapConstant.CategorySearchType.MAIN_VIEW);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Any other result leaves both the grid and the cache empty, so the next onCreate
                // requests the categories again.
                if (result instanceof CategoryModelList) {
                    CategoryDataManager.getInstance().setMainCategoryModelList((CategoryModelList) result);
                    fCategoryGridView.setCategoryModelList((CategoryModelList) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The default town is the first town, in the metadata's order, that has complexes.
     */
    @Override
    protected void searchDefaultTown() {
        // Towns are tried in metadata order. If no town has any complex, nothing is listed and the
        // title keeps its current text.
        for (TownNode town : getMetadata().getTownNodes()) {
            Collection<Node> nodes = getMetadata().getSearchNodesByTownId(town.getId());
            if (!nodes.isEmpty()) {
                showNodes(nodes, town.getName().toString(), fLocationManager.getLastLocation());
                return;
            }
        }
    }

    @Override
    protected void searchByLocation(LocationModel lm) {
        // Lists every search target node, not the nodes of one town, and sorts them by distance
        // from lm.
        showNodes(getMetadata().getSearchTargetNodes(), fNearSpotName, lm);
    }

    @Override
    protected void onMoveToMyLocation(LocationModel lm) {
        searchByLocation(lm);
    }

    @Override
    protected void displayNotFoundLocation() {
        // A missing location falls back to the default town after the toast.
        UIUtil.showShortToast(this, getString(R.string.popup_no_current));
        searchDefaultTown();
    }

    /**
     * Lists the complexes near the user, nearest first, once the location is found.
     */
    private void searchNearSpot(final String name) {
        // The title is stored before the request because the location arrives later in a callback.
        fNearSpotName = name;
        checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {

            @Override
            public void onDisagree() {
                // Refusing location access also falls back to the default town.
                displayNotFoundLocation();
            }

            @Override
            public void onAgree() {
                // Tracking is given 10000 ms. The callbacks below stop all tracking, so at most
                // one list results.
                startNipsTracking(new LocationUpdateAction() {

                    @Override
                    public boolean isNipsOnly() {
                        return false;
                    }

                    @Override
                    public boolean canUseDeviceLocation(LocationModel lm) {
                        return true;
                    }

                    @Override
                    public void onUpdate(LineMapLocationManager manager, LocationModel lm) {
                        // Tracking stops on the first update, so only one list is built from that
                        // location.
                        manager.stopAll();
                        onMoveToMyLocation(lm);
                    }

                    @Override
                    public void onTimeout(LineMapLocationManager manager) {
                        manager.stopAll();
                        displayNotFoundLocation();
                    }

                    @Override
                    public void onCancel(LineMapLocationManager manager) {
                        // A cancelled search stops tracking and leaves the current list as it is.
                        manager.stopAll();
                    }

                    @Override
                    public void onLocationNotFound(LineMapLocationManager manager) {
                        manager.stopAll();
                        displayNotFoundLocation();
                    }
                }, 10000);
            }
        });
    }

    /**
     * Shows the nodes as rows under the given title. With a location the rows tell how far each
     * complex is and go nearest first; otherwise they go by name.
     */
    private void showNodes(Collection<Node> nodes, String title, LocationModel lm) {
        // With no location, or with a timeout instance, point stays null and every distance
        // becomes NaN.
        Point point = null;
        if (lm != null && !lm.isTimeoutInstance()) {
            // The location's EPSG:3857 point is converted to geodetic coordinates, which
            // createPoint receives in the order the array returns them.
            double[] gp = GLHelper.cartesianToGeodetic(lm.getE3857Point(), null);
            point = GeometryHelper.createPoint(gp[0], gp[1]);
        }

        // Sorting a copy leaves the metadata's collection in its order. setDistance still writes
        // onto the shared node objects, and the next showNodes overwrites those values.
        List<Node> list = new ArrayList<Node>(nodes);
        for (Node node : list) {
            ComplexNode complex = getMetadata().getComplexNode(node.getComplexId());
            Geometry geom = complex == null ? null : complex.getGeometry();
            // A node without a point, without a complex or without a geometry gets NaN, so it
            // sorts after every measured node.
            node.setDistance(point == null || geom == null ? Double.NaN : GLHelper.getGeograpicDistance(geom, point, true));
        }
        Collections.sort(list, new Comparator<Node>() {

            @Override
            public int compare(Node lhs, Node rhs) {
                // Double.compare puts NaN after all numbers and treats two NaNs as equal, so with
                // no location every row ties and the names decide. For example, 300 m sorts before
                // 1200 m.
                int comp = Double.compare(lhs.getDistance(), rhs.getDistance());
                return comp != 0 ? comp : lhs.getName().toString().compareTo(rhs.getName().toString());
            }
        });

        List<LocalSearchModel> models = new ArrayList<LocalSearchModel>();
        for (Node node : list) {
            LocalSearchModel model = new LocalSearchModel();
            model.type = LocalSearchModel.SEARCH_TYPE_COMPLEX;
            model.localNum = node.getLocalNum();
            model.complexId = node.getComplexId();
            model.title = node.getName().toString();
            model.images = node.getImageUrl();
            // Meters from the metadata's geometry, kilometres in the row.
            model.distance = node.getDistance() / 1000;
            if (node.getOpenHours() != null) {
                LocalSearchModel.BizHourInfo.BizHour hour = new LocalSearchModel.BizHourInfo.BizHour();
                // Open hours must contain " - " because times[1] is read. With a limit of 2,
                // "10:00 - 22:00" splits into "10:00" and "22:00", and any later " - " stays in
                // the close time.
                String[] times = node.getOpenHours().split(" - ", 2);
                hour.openTime = times[0];
                hour.closeTime = times[1];
                model.bizhourInfo.bizhourList.add(hour);
            }
            models.add(model);
        }

        // The title is set together with the rows, so the two always describe the same listing.
        fTownTextView.setText(title);
        fAdapter.setModels(models);
        // Position 0 is the category header, so the list scrolls back to its top.
        fMainListView.getListView().setSelection(0);
    }

    private void moveToMap(String complexId) {
        Intent intent = new Intent(this, DefaultMapActivity.class);
        intent.putExtra(LineMapConstant.EXTRA_STRING_COMPLEX_ID, complexId);
        new MapLoadingController(this, intent).startActivity();
    }

    @Override
    public void onSearchFacilitiesByCountryOrGroup(String aCountryId, String aDistrictId, String aName) {
        // A district id wins over a country id. A country lists every search target node, and when
        // neither id is given, the near-spot search runs under aName.
        if (aDistrictId != null) {
            showNodes(getMetadata().getSearchNodesByTownId(aDistrictId), aName, fLocationManager.getLastLocation());
        } else if (aCountryId != null) {
            showNodes(getMetadata().getSearchTargetNodes(), aName, fLocationManager.getLastLocation());
        } else {
            searchNearSpot(aName);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void onDismiss(AnchorDialog aAnchorDialog, boolean aCauseBackPress) {
    }

    @Override
    public void onTapCategoryItem(CategoryGridView categoryGridView, CategoryModelList.CategoryModel categoryModel) {
        if (isMultipleEvent()) {
            return;
        }

        Intent intent = new Intent(this, CategorySearchResultListActivity.class);
        intent.putExtra(LineMapConstant.EXTRA_SEARCH_RESULT_TYPE, LineMapConstant.SearchResultType.MAIN_PLACE);
        intent.putExtra(LineMapConstant.EXTRA_CATEGORY_MODEL, categoryModel);
        // The last location may be null, and then the intent carries null.
        intent.putExtra(LineMapConstant.EXTRA_RECEIVE_LOCATION_MODEL, fLocationManager.getLastLocation());
        startActivity(intent);
    }

    @Override
    public void onSearchTap() {
        if (isMultipleEvent()) {
            return;
        }

        startActivity(new Intent(this, SearchEditActivity.class));
    }

    @Override
    public void onTapBackBtn() {
        // The top view's back button opens the search screen, the same as tapping the search bar.
        onSearchTap();
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onBackList() {
    }

    /**
     * Rows of complexes; each image is loaded while its row still shows the same complex.
     */
    private class MainListAdapter extends BaseAdapter {

        /**
         * setModels replaces the list reference and does not copy it. Callers pass newly built
         * lists.
         */
        private List<LocalSearchModel> fModels = new ArrayList<LocalSearchModel>();

        public void setModels(List<LocalSearchModel> models) {
            fModels = models;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fModels.size();
        }

        @Override
        public LocalSearchModel getItem(int position) {
            return fModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a recycled MainContentViewCell is reused, and any other view is replaced by a
            // new cell.
            MainContentViewCell cell = convertView instanceof MainContentViewCell ? (MainContentViewCell) convertView
                    : new MainContentViewCell(MainGridActivity.this);
            final LocalSearchModel model = getItem(position);
            cell.setFacility(model);
            // Only the last row draws the bottom line.
            cell.setBottomLine(position == getCount() - 1);

            final ImageView imageView = cell.getComplexImageView();
            // The tag records which model the view shows now. The loading callbacks compare it by
            // identity.
            imageView.setTag(model);
            // The image is reset before loading, so a recycled cell does not keep showing the
            // previous complex's image, and a row without images shows the empty image.
            UIUtil.setImageView(imageView, null, model.images == null ? UIUtil.EMPTY_IMAGE : null, false);
            if (model.images != null) {
                // The images string must be a valid URI, since URI.create throws
                // IllegalArgumentException otherwise.
                UIUtil.loadImage(imageView, null, URI.create(model.images), 100, new UIUtil.LoadingListener() {

                    @Override
                    public boolean onRejected() {
                        // Each callback answers whether the view still shows this model. Once the
                        // row has been recycled for another complex, each one answers false.
                        return imageView.getTag() == model;
                    }

                    @Override
                    public boolean beforeStart() {
                        return imageView.getTag() == model;
                    }

                    @Override
                    public boolean beforeLoading() {
                        return imageView.getTag() == model;
                    }

                    @Override
                    public void onException() {
                    }
                }, true);
            }
            return cell;
        }
    }
}
