/*
 * Holds the constants shared across the app's screens: Intent extra key names, search type and
 * sort values, request and result codes, paging and timing numbers, web page addresses and two
 * small enums for search screens. The two package-name fields are computed at class initialization
 * from the application singleton, so this class must not be loaded before that singleton and its
 * context exist. Every other field has a constant initializer, so the compiler copies its value
 * into each place that uses it, and changing a value needs the callers rebuilt.
 */
package com.naver.sally;

import jp.linecorp.LINEMAPS.dev.R;

public class LineMapConstant {
	/**
	 * Read from the running application's context the first time this class is initialized;
	 * AboutActivity appends it to the store links, so it must be the installed app's package.
	 */
	public static final String PACAKGE_NAME = LineMapApplication.getInstance().getApplicationContext().getPackageName();
	/**
	 * Resolved through a resource id rather than from the context, so it names the package that
	 * owns the generated resources, which can differ from the application package above.
	 */
	public static final String RES_PACAKGE_NAME = LineMapApplication.getInstance().getApplicationContext().getResources().getResourcePackageName(R.id.packageName);

	public static final int DEALY_REQUEST_AUTO_COMPLETE = 200;          // 자동완성 검색시 딜레이(0.2초)
	public static final int TOP_BUTTON_SHOWING_DURATION = 4000;
	public static final String API_CALLER = "lineMapAndroidApp";

	/**
	 * The same country value is kept twice, as an int and as its string form, so code can compare
	 * either type without converting; change both together.
	 */
	public static final int NATION_CODE_JAPAN = 392;
	public static final String DEFAULT_COUNTRY_ID = "392";

	/**
	 * Only the string value is written into the Intent bundle, and the word after EXTRA_ in each
	 * name shows the value type. Sender and receiver must use the same constant, and renaming a
	 * value breaks any reader still using the old one.
	 */
	public static final String EXTRA_STRING_MID = "mid";
	public static final String EXTRA_STRING_CRS = "crs";
	public static final String EXTRA_STRING_CCOORDS = "ccoords";
	public static final String EXTRA_STRING_ZOOM = "zoom";
	public static final String EXTRA_STRING_SEARCH_CODE = "searchCode";
	public static final String EXTRA_STRING_ZONE_ID = "zoneId";
	public static final String EXTRA_STRING_LOCAL_NUM = "localNum";
	public static final String EXTRA_STRING_HEADING = "heading";
	public static final String EXTRA_STRING_TILT = "tilt";
	public static final String EXTRA_STRING_QUERY = "query";
	public static final String EXTRA_STRING_MAXBOUNDS = "maxbounds";
    public static final String EXTRA_STRING_PCOORDS = "pcoords";
    public static final String EXTRA_STRING_VERSION = "version";
	public static final String EXTRA_STRING_COMPLEX_GROUP_ID = "complexGroupId";
	public static final String EXTRA_STRING_COMPLEX_NAME = "complexGroupName";
	public static final String EXTRA_STRING_COMPLEX_ID = "complexId";
	public static final String EXTRA_INT_COMPLEX_Z_ORDER = "zOrder";
	public static final String EXTRA_STRING_KEY_TOWN_ID = "mainTownId";
	public static final String EXTRA_STRING_KEY_TOWN_NAME = "mainTownName";
	/**
	 * The constant's name and its stored key differ, so search by the value as well as the name
	 * when tracing where this flag is set.
	 */
	public static final String EXTRA_BOOLEAN_QUICK_MODE = "zoomToAllResults";
	public static final String EXTRA_BOOLEAN_USE_MARKER = "useMarker";
	public static final String EXTRA_START_ROUTE_GUIDE = "startRouteGuide";

	/**
	 * Search type values follow a target.variant pattern, with localInside, complex or local as
	 * the target and basic or null as the variant.
	 */
	public static final String SEARCH_TYPE_LOCALINSIDE_BASIC = "localInside.basic";
	public static final String SEARCH_TYPE_LOCALINSIDE_NULL = "localInside.null";
	public static final String SEARCH_TYPE_COMPLEX_NULL = "complex.null";
	public static final String SEARCH_TYPE_COMPLEX_NORMAL = "complex.basic";
	public static final String SEARCH_TYPE_LOCAL_NULL = "local.null";
	public static final String SEARCH_TYPE_LOCAL_NORMAL = "local.basic";
	public static final String SEARCH_SORT_BASIC = "basic";
	/**
	 * The distance sort value ends in asc, which asks for ascending order.
	 */
	public static final String SEARCH_SORT_DISTANCE_REL = "distance_rel.asc";

    public static final String EXTRA_BOOLEAN_CLEAR_MAP_ON_BACK = "clearDefaultMapOnBack";
	public static final String EXTRA_BOOLEAN_IS_START = "isStart";
	public static final String EXTRA_BOOLEAN_UPDATE_START_LOCATION = "updateStartLocation";
    public static final String EXTRA_BOOLEAN_SELF_CALL = "selfCall";

    /**
     * Map level, heading and tilt travel as doubles, and the location as a double array.
     */
    public static final String EXTRA_DOUBLE_LEVEL = "mapLeel";
	public static final String EXTRA_DOUBLE_HEADING = "mapHeading";
	public static final String EXTRA_DOUBLE_TILT = "mapTilt";
	public static final String EXTRA_DOUBLE_ARRAY_LOCATION = "location";
	public static final String EXTRA_BOOLEAN_LIST_BACK_TO_NEW_CATEGORY_LIST = "backToNewCategoryList";
	public static final String EXTRA_COMPLEX_GROUP_INFORMATION_TYPE = "complexGroupInformationType";
	public static final String EXTRA_SEARCH_RESULT_TYPE = "searchResultType";
	public static final String EXTRA_SEARCH_RESULT_PLACE_MODELS = "searchResultPlaceModels";
	public static final String EXTRA_SEARCH_RESULT_FACILITY_MODELS = "searchResultFacilityModels";
	public static final String EXTRA_SEARCH_RESULT_MODEL = "localSearchModel";
	public static final String EXTRA_SEARCH_FILTER_GROUPS = "searchFilterGroups";
	public static final String EXTRA_INT_URL_IMAGE_INDEX = "urlImageIndex";
	public static final String EXTRA_LIST_URL_IMAGE_MODEL = "urlImageModel";
	public static final String EXTRA_BOOLEAN_RELOAD = "reloadResult";
	public static final String EXTRA_BOOLEAN_CLEAR_RESULT = "clearResult";
	public static final String EXTRA_BOOLEAN_BY_PASS_TO_MAP = "byPassToMap";
	public static final String EXTRA_CATEGORY_MODEL = "categoryModel";
	public static final String EXTRA_INT_EDIT_TYPE = "editType";
	public static final String EXTRA_BOOLEAN_FROM_NEARBY_KEY = "fromNearByKey";
	public static final String EXTRA_BOOLEAN_DESTROY_MYSELF = "destroy_myself";

    public static final String EXTRA_LOCATION_MODEL = "locationModel";
    public static final String EXTRA_URI_MODEL = "uriModel";
    public static final String EXTRA_FLOOR_INFO_MODEL = "floorInfoModel";

	public static final int OS_JELLYBEAN_VERSION = 18;
    public static final String EXTRA_RESTORE_MAP_CLASS_NAME = "backClassName";
	public static final String EXTRA_BOOLEAN_CLEAR_ROUTE_EDIT = "clear_route_edit";
	public static final String EXTRA_BOOLEAN_KEY_FROM_HOME = "fromHomeButton";
	/**
	 * Edit-type codes run from 0 to 3, and each must stay distinct so that a receiver can tell the
	 * edit modes apart.
	 */
	public static final int SEARCH_EDIT_TYPE_SEARCH_ROUTE = 0;
	public static final int SEARCH_EDIT_TYPE_SEARCH_START = 1;
	public static final int SEARCH_EDIT_TYPE_SEARCH_END = 2;
	public static final int SEARCH_EDIT_TYPE_SEARCH = 3;
	public static final String EXTRA_BOOLEAN_FROM_INDOOR_TO_INTEGRATE_SEARCH = "fromIndoorToIntegrateSearch";

	public static final int SEARCH_RESULT_ROWS_PER_PAGE = 15;
	/**
	 * Result numbering starts at 1, not 0.
	 */
	public static final int SEARCH_RESULT_START_NUM = 1;

	// Facility와 Place 검색의 Type
	public static final String SEARCH_PLACE_TYPE_AMENITY = "amenity";
	/**
	 * The two accepted values for the place search type.
	 */
	public static final String SEARCH_PLACE_TYPE_LOCAL = "local";

	public static final String EXTRA_BOOLEAN_REROUTED = "rerouted";

	public static final String EXTRA_BOOLEAN_IS_LIST = "isList";

	public static final String EXTRA_RECEIVE_LOCATION_MODEL = "receiveLocationModel";

	/* WebView에서 사용할 Key 값들 */
	public static final String INTENTKEY_LAN_URL = "URL";
    /**
     * Keys used to hand a page address and a title to the web view screen. AboutActivity appends a
     * lang query to the addresses below, so none of them may already carry a query string.
     */
    public static final String INTENTKEY_LAN_TITLE = "TITLE";
    public static final String LINEMAP_LAN_TERM_URL = "https://terms2.line.me/line_Inmap_terms/sp";
    public static final String LINEMAP_LAN_PRIVACY_URL = "https://terms.line.me/line_rules";
    public static final String LINEMAP_LAN_LEGAL_URL = "https://terms2.line.me/line_Inmap_rules/sp";
    public static final String LINEMAP_LAN_HELP_URL = "https://help2.line.me/line_Inmap/android/sp";

	public static final String EXTRA_BOOLEAN_START_TRACKING = "startTracking";

	/* 실내 경로 안내에서 사용할 Key 값들 */
	public static final String INTENTKEY_ROUTE_START_DATA = "startData";
	public static final String INTENTKEY_ROUTE_GOAL_DATA = "goalData";
	public static final String INTENTKEY_ROUTE_STATE = "routeState";
	public static final String INTENTKEY_ROUTE_SELECT_INDEX = "selectedIndex";
	public static final String INTENTKEY_ROUTE_GUIDE_CODE = "guideCode";
	public static final String INTENTKEY_ROUTE_MOVE_FLOOR = "moveFloor";
	public static final String INTENTKEY_ROUTE_MOVE_TEXT = "moveText";
	public static final String INTENTKEY_ROUTE_MOVE_NEXT = "moveNext";
	public static final String INTENTKEY_ROUTE_RETRY = "retryRoute";
	/**
	 * A request code paired with its result code for returning to the main screen; neither may
	 * match another request or result code used by the same activity.
	 */
	public static final int REQUEST_BACK_TO_MAIN = 998;
	public static final int RESULT_BACK_TO_MAIN = 999;

	//backToMain flag
	public static final String EXTRA_BOOLEAN_BACK_TO_MAIN = "backToMain";

	//backToMap Flag
    public static final String EXTRA_BOOLEAN_BACK_TO_MAP = "backToMap";

	public static enum SearchResultType {
		MAIN_FACILITY, MAIN_PLACE, MAP_PLACE
	}

	public static enum CategorySearchType {
		MAIN_VIEW, SEARCH_EDIT_VIEW, MAP_QUICK_VIEW, TOTAL
	}

	public static final int RADIOUS_VALUE_OF_CATEGORY_SEARCH = 30;
}
