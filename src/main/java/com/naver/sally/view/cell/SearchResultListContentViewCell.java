/*
 * Renders one search-result row that can take three layouts, all inflated together: a main list
 * layout, a map/route layout and a facility layout, each owned by an inner holder.
 * setLocalSearchModel hides all three, stores the model in fLocalSearchModel, and then picks one
 * holder from the source path and cell type. That holder shows its layout, fills it from the
 * shared model field through its requestLayout, and gets a background that depends on the row
 * position. The flags fUseMargin, fUseLeftIcon and fShowDistance are read during that fill, so
 * they must be set before binding. Image loads check that the cell still holds the same model, so
 * a reused cell ignores results meant for an earlier one.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.map.model.BuildingNode;
import com.naver.map.model.Node;
import com.naver.map.model.NodeVisitor;
import com.naver.map.model.ZoneNode;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.CenteredImageSpan;
import com.naver.sally.view.FlowLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * A row view meant to be rebound to different models, with only the chosen holder's sublayout
 * visible after each bind.
 */
public class SearchResultListContentViewCell extends RelativeLayout {
    /**
     * Taps on any of the three sublayouts are reported through this callback, with the cell itself
     * as sender.
     */
    public interface SearchResultListContentViewCellEventListener {
        void onTapCell(SearchResultListContentViewCell sender);
    }

    /**
     * Only CELL_TYPE_FACILITY is compared in this class; every other value is routed to one of the
     * common layouts.
     */
    public static final int CELL_TYPE_PLACE = 0;
    public static final int CELL_TYPE_WC = 1;
    public static final int CELL_TYPE_FACILITY = 2;
    public static final int CELL_TYPE_EXIT = 3;

    /**
     * FROM_PATH_MAIN and FROM_ROUTE_SEARCH are matched directly; FROM_PATH_MAP and any other value
     * take the final else branch in setLocalSearchModel.
     */
    public static final int FROM_PATH_MAIN = 0;
    public static final int FROM_PATH_MAP = 1;
    public static final int FROM_ROUTE_SEARCH = 2;

    public static final String TAG = SearchResultListContentViewCell.class.getSimpleName();

    private LocalSearchModel fLocalSearchModel;
    private MainCommonLayoutHolder fMainCommonLayoutHolder;
    private MapCommonLayoutHolder fMapCommonLayoutHolder;
    private FacilityLayoutHolder fFacilityLayoutHolder;

    private SearchResultListContentViewCellEventListener fEventListener;
    /**
     * Distances are in kilometres. ".#" gives kilometres at most one fraction digit (3.14 ->
     * "3.1"), and "#" gives whole metres (0.3456 * 1000 = 345.6 -> "346").
     */
    String patternKmeter = ".#";
    String patternMeter = "#";
    DecimalFormat dfKmeter = new DecimalFormat(patternKmeter);
    DecimalFormat dfMeter = new DecimalFormat(patternMeter);

    private View fBottomLine;
    private View fBottomBox;

    /**
     * One listener instance is attached to all three sublayouts; with no event listener set, a tap
     * does nothing.
     */
    private View.OnClickListener fCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fEventListener != null) fEventListener.onTapCell(SearchResultListContentViewCell.this);
        }
    };

    /**
     * Set by each holder's showLayout, so it stays null until the first bind; setLoading forwards
     * to it.
     */
    public SearchResultHolder fShowingHolder = null;

    public SearchResultListContentViewCell(Context context) {
        super(context);

        initContentView();
    }

    public SearchResultListContentViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        initContentView();
    }

    public void setEventListener(SearchResultListContentViewCellEventListener eventListener) {
        fEventListener = eventListener;
    }

    /**
     * The holders must be built after the inflate, because their constructors look up views inside
     * the inflated layout.
     */
    private void initContentView() {
        View.inflate(getContext(), R.layout.search_result_list_content_view_cell, this);

        fMainCommonLayoutHolder = new MainCommonLayoutHolder();
        fMapCommonLayoutHolder = new MapCommonLayoutHolder();
        fFacilityLayoutHolder = new FacilityLayoutHolder();
        fBottomLine = findViewById(R.id.View_RouteSearchResultContentViewCell_BottomLine);
        fBottomBox = findViewById(R.id.View_SearchResultListContentViewCell_bottomBox);

        initLayout();
    }

    /**
     * Hides all three sublayouts, so after a bind only the holder that called showLayout is
     * visible.
     */
    private void initLayout() {
        fMainCommonLayoutHolder.hideLayout();
        fMapCommonLayoutHolder.hideLayout();
        fFacilityLayoutHolder.hideLayout();
    }

    /**
     * The bottom divider is hidden for the last row. Only the main holder changes on loading, by
     * going INVISIBLE; the other two holders do nothing.
     */
    public void setLoading(int position, int totalCount, boolean last, boolean handleBottomBox) {
        fBottomLine.setVisibility(last?View.GONE:View.VISIBLE);
        if (fShowingHolder != null) fShowingHolder.setToLoading();
    }

    /**
     * Binds a model: the divider is hidden on the last row (position 4 of totalCount 5), and then
     * one holder is shown and filled. With the main path, facility cells use the facility layout
     * and other cells use the main layout. Route search always uses the map layout. Any other path
     * uses the facility layout for facility cells and the map layout for the rest.
     */
    public void setLocalSearchModel(LocalSearchModel model, int cellType, int fromPath, int position, boolean handleBottomBox, int totalCount) {
        initLayout();

        // The holders' requestLayout read this field rather than taking a parameter, so it must be
        // assigned before any holder fills itself.
        fLocalSearchModel = model;

        fBottomLine.setVisibility(position == (totalCount - 1)?View.GONE:View.VISIBLE);

        if (fromPath == FROM_PATH_MAIN) {
            if (cellType == CELL_TYPE_FACILITY) {
                fFacilityLayoutHolder.showLayout();
                fFacilityLayoutHolder.requestLayout();
                fFacilityLayoutHolder.setHolderBackground(position, totalCount, handleBottomBox);
            } else {
                fMainCommonLayoutHolder.showLayout();
                fMainCommonLayoutHolder.requestLayout();
                fMainCommonLayoutHolder.setHolderBackground(position, totalCount, handleBottomBox);
            }

        } else if (FROM_ROUTE_SEARCH == fromPath) {
            fMapCommonLayoutHolder.showLayout();
            fMapCommonLayoutHolder.requestLayout();
            fMapCommonLayoutHolder.setHolderBackground(position, totalCount, handleBottomBox);
        } else {
            if (cellType == CELL_TYPE_FACILITY) {
                fFacilityLayoutHolder.showLayout();
                fFacilityLayoutHolder.requestLayout();
                fFacilityLayoutHolder.setHolderBackground(position, totalCount, handleBottomBox);
            } else {
                fMapCommonLayoutHolder.showLayout();
                fMapCommonLayoutHolder.requestLayout();
                fMapCommonLayoutHolder.setHolderBackground(position, totalCount, handleBottomBox);
            }

        }
    }

    /**
     * Non-exit items, and exits with an empty direction, return the raw title without the display
     * conversion. Otherwise both parts are converted and joined with "-".
     */
    private String mergeTitleAndExitDirection(LocalSearchModel item) {
        if (!item.isExit || TextUtils.isEmpty(item.exitDirection)) {
            return item.title;
        }
        else {
            return UIUtil.getJapanDisplayTitle(item.title) + "-" + UIUtil.getJapanDisplayTitle(item.exitDirection);
        }

    }

    public LocalSearchModel getLocalSearchModel() {
        return fLocalSearchModel;
    }
    
    /**
     * Returns null for 0 or anything above 500 km, which the callers treat as "hide distance". Up
     * to 1 m gives "1m" (0.0004 -> "1m"), below 1 km gives metres (0.25 -> "250m"), and from 1 km
     * to 500 km gives kilometres (12.05 -> "12" or "12.1" after DecimalFormat's half-even
     * rounding).
     */
    private String convertDistance(double distance) {
        if (distance != 0 && !(distance > 500)) {
            if (distance > 0 && distance < 0.001) {
                return "1m";
            } else if (distance >= 0.001 && distance < 1) {
                return dfMeter.format(distance * 1000) + "m";
            } else {

                return dfKmeter.format(distance) + "km";
            }
        } else {
            return null;
        }
    }

    /**
     * Counts the BuildingNodes that parent's visitor reports as search targets, and returns true
     * only when there are two or more. A parent that is the building itself never shows the name.
     */
    private boolean isShowBuildingName(Node parent, final BuildingNode buildingNode) {
        if (parent == buildingNode) return false;

        // AtomicInteger serves as a mutable counter that the anonymous visitor can update, because
        // captured locals must be effectively final.
        final AtomicInteger count = new AtomicInteger();
        parent.accept(new NodeVisitor() {
            @Override
            public void accept(BuildingNode building) {
                if (building.isSearchTarget()) {
                    count.incrementAndGet();
                }
            }
        });

        return count.get() > 1;
    }

    /**
     * Unlike the building check, every ZoneNode the visitor reaches is counted, with no
     * search-target filter; a single zone means the name is not shown.
     */
    private boolean isShowZoneName(Node parent, Node zone) {
        if (parent == zone) return false;

        final AtomicInteger count = new AtomicInteger();
        parent.accept(new NodeVisitor() {
            @Override
            public void accept(ZoneNode zoneNode) {
                count.incrementAndGet();
            }
        });

        return count.get() > 1;
    }

    /**
     * Splits categoryCodes on commas and adds a 22dp icon for each code whose drawable
     * "indoormap_facility_icon_<code>" exists; getIdentifier returns 0 for unknown names, so those
     * codes are skipped. With null codes, or no matching icons, the flow layout ends up GONE.
     */
    private void fillWcInfo(LocalSearchModel item, FlowLayout fl) {
        // The flow layout keeps views from the previous bind, so it is cleared first.
        fl.removeAllViews();

        int size = UIUtil.pxFromDp(22);
        // The same LayoutParams object is shared by every icon added in this call.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);

        if (item.categoryCodes != null) {
            String[] code = item.categoryCodes.split("\\,");

            for (int i = 0; i < code.length; i++) {
                int imgInt = UIUtil.getIdentifier(this.getResources(), String.format("indoormap_facility_icon_%s", code[i]), "drawable");
                if (imgInt > 0) {
                    ImageView iv = new ImageView(getContext());
                    iv.setLayoutParams(lp);
                    iv.setImageResource(imgInt);

                    fl.addView(iv);
                }
            }
        }

        if (fl.getChildCount() > 0) {
            fl.setVisibility(VISIBLE);
        }
        else {
            fl.setVisibility(GONE);
        }
    }
    
    /**
     * Like fillWcInfo, but codes are separated by '|' (escaped, since split takes a regex) and map
     * to "transport_<code>" drawables. An empty code string hides the layout at once.
     */
    private void fillExitInfo(LocalSearchModel item, FlowLayout fl) {
        fl.removeAllViews();

        if (TextUtils.isEmpty(item.subwayRouteCode)) {
            fl.setVisibility(GONE);
        }
        else {
            String[] arrCode = item.subwayRouteCode.split("\\|");
            if (arrCode != null) {
                int size = UIUtil.pxFromDp(22);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                for (int i = 0; i < arrCode.length; i++) {
                    if (arrCode[0] != null) {
                        // Empty segments are skipped, for example the middle one in "A||B".
                        if (!arrCode[i].isEmpty()) {
                            int imgInt = UIUtil.getIdentifier(this.getResources(), String.format("transport_%s", arrCode[i]), "drawable");
                            if (imgInt > 0) {
                                ImageView iv = new ImageView(getContext());
                                iv.setLayoutParams(lp);
                                iv.setImageResource(imgInt);

                                fl.addView(iv);
                            }
                        }
                    }
                }

                if (fl.getChildCount() > 0) {
                    fl.setVisibility(VISIBLE);
                }
                else {
                    fl.setVisibility(GONE);
                }
            }
        }
    }

    // The loading callbacks only proceed while this cell still shows the same model.
    private void setImageView(final ImageView iv, final LocalSearchModel item) {
        // Only the first image entry is used; with no images, the view gets the placeholder bitmap
        // and no load starts.
        URI fimg = getImageURI(item, 0);

        Bitmap defaultBitmap = null;

        if (fimg == null) {
            defaultBitmap = UIUtil.EMPTY_IMAGE;
        }

        // The view is reset before any load, so a reused cell never keeps the previous model's
        // picture while the new one loads.
        UIUtil.setImageView(iv, null, defaultBitmap, true);

        if (fimg != null && defaultBitmap == null) {
            UIUtil.loadImage(iv, null, fimg, 100, new UIUtil.LoadingListener() {
                @Override
                public boolean onRejected() {
                    return fLocalSearchModel == item;
                }

                @Override
                public boolean beforeStart() {
                    return fLocalSearchModel == item;
                }

                @Override
                public boolean beforeLoading() {
                    return fLocalSearchModel == item;
                }

                @Override
                public void onException() {}
            }, true);
        }
    }

    /**
     * Base for the three holders; each subclass assigns fLayout in its constructor to its own
     * sublayout inside the cell.
     */
    public abstract class SearchResultHolder {
        protected View fLayout;

        /**
         * Chooses rounded backgrounds so that consecutive rows form one box. A single row gets the
         * "all" shape only when handleBottomBox is set; otherwise, like any first row, it gets
         * "top" (totalCount 1 without the flag -> top). A last row gets "bottom" and the extra
         * bottom box only with handleBottomBox, and otherwise "middle".
         */
        public void setHolderBackground(int position, int totalCount, boolean handleBottomBox) {

            // Reset first so a reused cell does not keep the bottom box from an earlier last-row
            // bind.
            fBottomBox.setVisibility(View.GONE);
            if (position == 0) {
                if (position == totalCount - 1 && handleBottomBox) {
                    // 단일 case
                    fLayout.setBackgroundResource(R.drawable.indoormap_search_list_bg_all);
                } else {
                    // 첫 칸
                    fLayout.setBackgroundResource(R.drawable.indoormap_search_list_bg_top);
                }

            } else if (position == totalCount - 1) {
                // 끝 case
                if (handleBottomBox) {
                    fBottomBox.setVisibility(View.VISIBLE);
                    fLayout.setBackgroundResource(R.drawable.indoormap_search_list_bg_bottom);
                } else {
                    fLayout.setBackgroundResource(R.drawable.indoormap_search_list_bg_middle);
                }
            } else {
                // 가운데
                fLayout.setBackgroundResource(R.drawable.indoormap_search_list_bg_middle);
            }
        }

        /**
         * Called by setLoading on whichever holder is currently shown.
         */
        public abstract void setToLoading();
    }

    /**
     * Splits the ';'-separated images string and returns entry pos as a URI, or null when images
     * is empty or has too few entries ("a;b" with pos 1 -> b, pos 2 -> null). URI.create throws
     * IllegalArgumentException for text that is not a valid URI.
     */
    public URI getImageURI(LocalSearchModel item, int pos) {
        if (item.images == null || item.images.isEmpty()) return null;

        String[] fImgArray = item.images.split(";");
        if (fImgArray == null || !(fImgArray.length > pos)) return null;

        URI fimg = URI.create(fImgArray[pos]);
        return fimg;
    }

    /**
     * Main-list layout: title, a location line (search target, optional zone, floor), category,
     * distance, and a row of exit or toilet icons.
     */
    public class MainCommonLayoutHolder extends SearchResultHolder {
        private TextView fTitleView;
        private TextView fFacilityView;
        private TextView fCategoryView;
        private View fDistanceDivider;
        private TextView fDistanceView;
        private ImageView fImageView;
        private FlowLayout fDesc2;

        MainCommonLayoutHolder() {
            fLayout = findViewById(R.id.Layout_SearchResultListContentViewCell_MainCommon);
            fTitleView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MainCommonTitle);
            fFacilityView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MainCommonFacility);
            fCategoryView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MainCommonCategory);
            fDistanceDivider = fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MainCommonDistanceDivider);
            fDistanceView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MainCommonDistance);
            fImageView = (ImageView) fLayout.findViewById(R.id.ImageView_SearchResultListContentViewCell_MainImage);
            fDesc2 = (FlowLayout)fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MainDescSub);
            fLayout.setOnClickListener(fCellClickListener);
        }

        /**
         * INVISIBLE rather than GONE keeps the row's height while it is loading.
         */
        public void setToLoading() {
            fLayout.setVisibility(INVISIBLE);
        }

        /**
         * A holder fill method, not an override of View.requestLayout: the holder is not a View.
         * It applies the margin and left-icon flags and then writes every field from
         * fLocalSearchModel.
         */
        public void requestLayout() {
            // With margins turned off, the outer layout's margins are zeroed when its params
            // support margins.
            if (!fUseMargin) {
                View v = findViewById(R.id.Layout_SearchResultListContentViewCell);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(0,0,0,0);
                }
            }
            // Exactly one of the left icon and the left padding view is visible, chosen by
            // fUseLeftIcon.
            if (fUseLeftIcon) {
                fLayout.findViewById(R.id.leftIcon).setVisibility(VISIBLE);
                fLayout.findViewById(R.id.leftPadding).setVisibility(GONE);
            } else {
                fLayout.findViewById(R.id.leftIcon).setVisibility(GONE);
                fLayout.findViewById(R.id.leftPadding).setVisibility(VISIBLE);
            }
            // The layout is made visible again here because setToLoading may have left it
            // INVISIBLE.
            fLayout.setVisibility(VISIBLE);
            fImageView.setVisibility(View.GONE);

            LocalSearchModel item = fLocalSearchModel;

            if (item.isExit) {
                fTitleView.setText(mergeTitleAndExitDirection(item));
            }
            else {
                fTitleView.setText(UIUtil.getJapanDisplayTitle(item.title));
            }

            Resources r = getResources();
            // Bounds must be set for the drawable to have a size when it is drawn inside a span.
            Drawable stepIcon = r.getDrawable(R.drawable.indoormap_search_result_icon_step);
            stepIcon.setBounds(0, 0, stepIcon.getIntrinsicWidth(), stepIcon.getIntrinsicHeight());

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // Builds the location line: the search-target name in opaque blue, then an optional
            // step-icon plus zone name, then a step-icon plus floor. Each "-" is a placeholder
            // character covered by the image span set on the last character.
            Metadata meta = ChunkDataManager.getInstance().getMetadata();
            ZoneNode zoneNode = meta.getZoneNode(item.zoneId);
            int imgWidth = UIUtil.pxFromDp(6);
            String text;
            Node node = meta.getSearchTargetNode(zoneNode);
            if (node == null) {
                Log.d("SALLY", "search target is null with zone "+item.zoneId);
            } else {
                text = node.getName().toFullNameString();
                ssb.append(text);
                ssb.setSpan(new ForegroundColorSpan(0xff4188f0), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The zone is added only when the search target contains more than one zone and is not
            // the zone itself.
            if (node != null && isShowZoneName(node, zoneNode)) {
                ssb.append("-");
                ssb.setSpan(new CenteredImageSpan(stepIcon, imgWidth, imgWidth), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(item.getZoneName());
            }

            ssb.append("-");
            ssb.setSpan(new CenteredImageSpan(stepIcon, imgWidth, imgWidth), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Floors without an "F" get one appended: "B1" -> "B1F", while "3F" stays unchanged.
            ssb.append(item.floor + (item.floor.contains("F")?"":"F"));
            fFacilityView.setText(ssb);

            if (item.getLastCategory() != null) {
                fCategoryView.setVisibility(View.VISIBLE);
                fCategoryView.setText(item.getLastCategory());
            } else {
                fCategoryView.setVisibility(View.GONE);
            }

            String d = convertDistance(item.distance);

            // Distance and its divider are hidden both when convertDistance returns null (0 or
            // over 500 km) and when the owner turned distance off.
            if (d == null || !fShowDistance) {
                fDistanceDivider.setVisibility(View.GONE);
                fDistanceView.setVisibility(View.GONE);
            } else {
                fDistanceDivider.setVisibility(View.VISIBLE);
                fDistanceView.setVisibility(View.VISIBLE);
                fDistanceView.setText(d);
            }

            setImageView(fImageView, item);

            // Exits and toilets replace the category and divider with icon rows. For other items,
            // the category visibility is worked out again and the icon row is hidden.
            if (item.isExit) {
                fCategoryView.setVisibility(View.GONE);
                fDistanceDivider.setVisibility(View.GONE);
                fillExitInfo(item, fDesc2);
            }
            else if (item.isWC()) {
                fCategoryView.setVisibility(View.GONE);
                fDistanceDivider.setVisibility(View.GONE);
                fillWcInfo(item, fDesc2);
            } else {
				fCategoryView.setVisibility(item.getLastCategory() != null ? View.VISIBLE : View.GONE);
				fDesc2.setVisibility(View.GONE);
            }
        }

        /**
         * Records this holder as the shown one, so later setLoading calls reach it.
         */
        void showLayout() {
            fShowingHolder = MainCommonLayoutHolder.this;
            fLayout.setVisibility(View.VISIBLE);
        }

        void hideLayout() {
            fLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read during the holder fill, so it affects only binds made after the call.
     */
    public void setUseMargin(boolean set) {
        fUseMargin = set;
    }

    /**
     * True by default, so the layout's own margins are kept unless turned off.
     */
    private boolean fUseMargin = true;

    /**
     * Map and route-search layout: the title, a description line that starts with the floor, and
     * an optional second row of icons or category.
     */
    public class MapCommonLayoutHolder extends SearchResultHolder {

        private TextView fTitleView;
        private TextView fDesc1;
        private FlowLayout fDesc2;
        private ImageView fImageView;

        MapCommonLayoutHolder() {
            fLayout = findViewById(R.id.Layout_SearchResultListContentViewCell_MapCommon);
            fTitleView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MapCommonTitle);
            fDesc1 = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MapDesc);
            fDesc2 = (FlowLayout) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_MapDescSub);
            fImageView = (ImageView) fLayout.findViewById(R.id.ImageView_SearchResultListContentViewCell);

            fLayout.setOnClickListener(fCellClickListener);
        }

        /**
         * This layout has no loading state; setLoading leaves it unchanged.
         */
        public void setToLoading() { }

        /**
         * The description line starts with the floor in blue. Building and zone names can follow:
         * the first separator is a dot and later ones are step icons. The category then goes
         * either onto that line after a dot, or into the second row when a location name is shown.
         */
        public void requestLayout() {
            if (!fUseMargin) {
                View v = findViewById(R.id.Layout_SearchResultListContentViewCell);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(0,0,0,0);
                }
            }
            if (fUseLeftIcon) {
                fLayout.findViewById(R.id.leftMapIcon).setVisibility(VISIBLE);
                fLayout.findViewById(R.id.leftMapPadding).setVisibility(GONE);
            } else {
                fLayout.findViewById(R.id.leftMapIcon).setVisibility(GONE);
                fLayout.findViewById(R.id.leftMapPadding).setVisibility(VISIBLE);
            }

            LocalSearchModel item = fLocalSearchModel;

            if (item.isExit) {
                fTitleView.setText(mergeTitleAndExitDirection(item));
            }
            else {
                fTitleView.setText(UIUtil.getJapanDisplayTitle(item.title));
            }

            Resources r = SearchResultListContentViewCell.this.getResources();
            Drawable dot = r.getDrawable(R.drawable.indoormap_search_result_dot);
            dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
            Drawable stepIcon = r.getDrawable(R.drawable.indoormap_search_result_icon_step);
            stepIcon.setBounds(0, 0, stepIcon.getIntrinsicWidth(), stepIcon.getIntrinsicHeight());

            String floor = item.floor + (item.floor.contains("F")?"":"F");
            SpannableStringBuilder ssb = new SpannableStringBuilder(floor);
            ssb.setSpan(new ForegroundColorSpan(0xff4188f0), 0, floor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Metadata meta = ChunkDataManager.getInstance().getMetadata();
            ZoneNode zone = meta.getZoneNode(item.zoneId);

            // The building is the zone's parent, and the visibility checks count children of the
            // complex node, not of the building.
            BuildingNode building = zone.getParent();
            Node parent = meta.getComplexNode(item.complexId);
            Node searchTarget = meta.getSearchTargetNode(zone);

            boolean showBuilding = isShowBuildingName(parent, building);
            boolean showZone = isShowZoneName(parent, zone);

            int imgWidth = UIUtil.pxFromDp(6);
            if (searchTarget == null) {
                Log.d("SALLY", "search target is null with zone "+item.zoneId);
            } else {
                // Example: floor "1F" with the building and zone both shown gives "1F", dot,
                // building, step icon, zone.
                boolean isFirst = true;

                if (showBuilding) {
                    ssb.append("-");
                    ssb.setSpan(new CenteredImageSpan(isFirst? dot : stepIcon, imgWidth, imgWidth), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(building.getName().toString());
                    isFirst = false;
                }

                if (showZone) {
                    // When the building is shown and has at most one child, the zone name would
                    // add nothing, so it is dropped. Clearing showZone here also affects where the
                    // category is placed below.
                    if (showBuilding && building.getChildren().size() <= 1) {
                        showZone = false;
                    } else {
                        ssb.append("-");
                        ssb.setSpan(new CenteredImageSpan(isFirst?dot : stepIcon, imgWidth, imgWidth), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(zone.getName().toString());
                    }
                }
            }

            if (item.isExit) {
                fillExitInfo(item, fDesc2);
            }
            else if (item.isWC()) {
                fillWcInfo(item, fDesc2);
            }
            else {
                // Clears icons or text left from an earlier bind of this reused cell.
                fDesc2.removeAllViews();

                if (item.getLastCategory() != null) {
                    // When a building or zone name already fills the first line, the category
                    // moves to its own gray, single-line, end-ellipsized TextView in the second
                    // row. The size is passed in pixels after converting 13dp.
                    if (showZone || showBuilding) {
                        TextView tv = new TextView(getContext());
                        tv.setSingleLine(true);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setMaxLines(1);
                        tv.setTextColor(0xff6d6f79);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtil.pxFromDp(13));
                        tv.setText(item.getLastCategory());
                        fDesc2.addView(tv);
                        fDesc2.setVisibility(View.VISIBLE);
                    }
                    else {
                        ssb.append("-");
                        ssb.setSpan(new CenteredImageSpan(dot, imgWidth, imgWidth), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(item.getLastCategory());
                    }
                }
            }

            fDesc1.setText(ssb);
            // Hides the second row when nothing was added, for example a plain place with no
            // category.
            if (fDesc2.getChildCount() == 0) fDesc2.setVisibility(View.GONE);

            setImageView(fImageView, item);
        }

        /**
         * Makes this holder the target of setLoading.
         */
        void showLayout() {
            fShowingHolder = MapCommonLayoutHolder.this;
            fLayout.setVisibility(View.VISIBLE);
        }

        void hideLayout() {
            fLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the left icon over the left padding in both common layouts; read only when a holder
     * fills itself.
     */
    public void setUseLeftIcon(boolean set) {
        fUseLeftIcon = set;
    }

    /**
     * False by default, so the padding view is shown instead of the icon.
     */
    private boolean fUseLeftIcon = false;

    public void setShowDistance(boolean set) {
        fShowDistance = set;
    }

    /**
     * True by default; both holders that show a distance also require convertDistance to return
     * non-null.
     */
    private boolean fShowDistance = true;

    /**
     * Facility layout: picture, name, category, distance and the first business-hours entry.
     */
    public class FacilityLayoutHolder extends SearchResultHolder {
        private ImageView fImageView;
        private TextView fTitleView;
        private View fSplitBar;
        private TextView fDistanceView;
        private TextView fDescView;
        private TextView fOpenCloseTimeView;

        FacilityLayoutHolder() {
            fLayout = findViewById(R.id.Layout_SearchResultListContentViewCell_Facility);
            fImageView = (ImageView) fLayout.findViewById(R.id.ImageView_SearchResultListContentViewCell_FacilityImage);
            fTitleView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_FacilityName);
            fSplitBar = fLayout.findViewById(R.id.splitBar);
            fDistanceView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_FacilityDistance);
            fDescView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_FacilityDescription);
            fOpenCloseTimeView = (TextView) fLayout.findViewById(R.id.TextView_SearchResultListContentViewCell_FacilityOpenCloseTime);

            fLayout.setOnClickListener(fCellClickListener);
        }

        /**
         * The picture is cached on the model's bitmap field. When it is absent, images exist and
         * the model is not marked as loading, a background download starts, passing the model as
         * the task's parameter.
         */
        public void requestLayout() {
            StringBuilder fStrigBuilder = new StringBuilder();

            final LocalSearchModel model = SearchResultListContentViewCell.this.fLocalSearchModel;

            if (model.bitmap != null) {
                fImageView.setImageBitmap(model.bitmap);
            } else {
                // Cleared first so the view does not keep the previous model's picture while this
                // one downloads.
                fImageView.setImageBitmap(null);

                if (model.images != null && !model.isLoading) {
                    new AsyncTask<LocalSearchModel, Void, Bitmap>() {
                        // Holds the model that started the task, so the result is stored on that
                        // model even if the cell has since been rebound.
                        LocalSearchModel fLoadingModel;
                        @Override
                        protected Bitmap doInBackground(LocalSearchModel... params) {
                            fLoadingModel = params[0];

                            // Only the first ';'-separated URL is downloaded.
                            return downloadImage(getFirstImage(fLoadingModel.images));
                        }

                        private Bitmap downloadImage(String url) {
                            // Read or URL errors print a stack trace and return null, which
                            // onPostExecute stores like any other result.
                            try {
                                URL connectURL = new URL(url);
                                InputStream is = connectURL.openStream();
                                Bitmap b = (Bitmap) processResultData(is);
                                is.close();
                                return b;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        private Object processResultData(InputStream inputStream) {
                            // decodeStream returns null when the data is not a decodable image.
                            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                            if (bmp == null)  {
                                bmp = null;
                            }
                            return bmp;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            // Stored even when null. Because isLoading is cleared, a later bind
                            // with a null bitmap starts another download.
                            fLoadingModel.bitmap = result;
                            fLoadingModel.isLoading = false;
                            // The identity check stops a late result from showing in a cell that
                            // now displays a different model.
                            if (fLocalSearchModel == fLoadingModel) {
                                fImageView.setImageBitmap(result);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model);
                }
            }

            // Unlike the two common layouts, the title is shown without the display conversion.
            fTitleView.setText(model.title);

            if (model.getLastCategory() != null) {
                fDescView.setVisibility(View.VISIBLE);
                fDescView.setText(model.getLastCategory());
            } else {
                fDescView.setVisibility(View.GONE);
            }

        	//if fShowDistance is false, don't show the distance.
            String d = convertDistance(model.distance);

            if (d == null || !fShowDistance) {
            	fDistanceView.setVisibility(View.GONE);
                fSplitBar.setVisibility(View.GONE);
            } else {
                fSplitBar.setVisibility(View.VISIBLE);
            	fDistanceView.setVisibility(View.VISIBLE);
            	fDistanceView.setText(d);
            }

            // Shows the poi_hours text, then the first entry's open and close times (for example
            // "<poi_hours> 10:00 - 20:00"). Any further entries are ignored.
            if (model.bizhourInfo != null) {
                fOpenCloseTimeView.setVisibility(View.VISIBLE);
                // The builder is reset before appending, so no earlier text is included.
                fStrigBuilder.setLength(0);
                if (model.bizhourInfo != null && model.bizhourInfo.bizhourList != null && model.bizhourInfo.bizhourList.size() > 0) {
                    final LocalSearchModel.BizHourInfo.BizHour bizInfo = model.bizhourInfo.bizhourList.get(0);
                    fStrigBuilder.append(getResources().getString(R.string.poi_hours));
                    fStrigBuilder.append(" ");
                    fStrigBuilder.append(bizInfo.openTime);
                    fStrigBuilder.append(" - ");
                    fStrigBuilder.append(bizInfo.closeTime);
                    fOpenCloseTimeView.setText(fStrigBuilder.toString());
                }
            } else {
                fOpenCloseTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the text before the first ';' ("a;b" -> "a"), or null for a null or empty
         * string, since TextUtils.isEmpty treats both as empty.
         */
        public String getFirstImage(String images) {

            String firstImageUrl = null;

            if (!TextUtils.isEmpty(images)) {
                String[] temp = images.split("\\;");
                if (temp.length > 0) {
                    firstImageUrl = temp[0];
                }
            }

            return firstImageUrl;

        }

        /**
         * Loading has no visual effect on this layout.
         */
        public void setToLoading() { }

        /**
         * Records this holder as the one shown, so setLoading reaches it.
         */
        void showLayout() {
            fShowingHolder = FacilityLayoutHolder.this;
            fLayout.setVisibility(View.VISIBLE);
        }

        void hideLayout() {
            fLayout.setVisibility(View.GONE);
        }

	}
}
