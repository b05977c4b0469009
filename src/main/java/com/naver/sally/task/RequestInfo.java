/*
 * Builds and runs a search request from public fields that the caller sets before calling execute.
 * The response becomes either a LocalSearchModels page or, when summary is set, a sorted list of
 * per-town SearchFilterGroup entries. assembleURL reads the fields, zone metadata from
 * ChunkDataManager and the device LocationModel to choose sorting, position, paging and scope
 * parameters. execute signs that URL with MACManager, sends the GET and picks the parser. Signing
 * or summary-parsing failures come back as an ErrorModel instead of data, so callers must check
 * the result type.
 */
package com.naver.sally.task;

import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.api.security.client.MACManager;
import com.naver.map.model.BuildingNode;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.Node;
import com.naver.map.model.TownNode;
import com.naver.map.model.ZoneNode;
import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.db.OnceADayDBManager;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.SearchFilterGroup;
import com.naver.sally.model.SearchFilterItem;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class RequestInfo {

    // *****************************************************************************
    // Search Types
    // *****************************************************************************

    public final static String SEARCH_TYPE_LOCALINSIDE_NULL = "localInside.null";
    public final static String SEARCH_TYPE_LOCALINSIDE_BASIC = "localInside.basic";    
    public final static String SEARCH_TYPE_COMPLEX_NULL = "complex.null";
    public final static String SEARCH_TYPE_COMPLEX_NORMAL = "complex.basic";
    public final static String SEARCH_TYPE_LOCAL_NULL = "local.null";
    public final static String SEARCH_TYPE_LOCAL_NORMAL = "local.basic";

    // *****************************************************************************
    // Sort Types
    // *****************************************************************************

    public final static String SEARCH_SORT_DISTANCE_REL = "distance_rel.asc";

    // *****************************************************************************
    // Fields
    // *****************************************************************************

    public CategoryModelList.CategoryModel categoryModel;
    /**
     * Device position. It is used only when present and not a timeout instance, and it drives
     * sorting, mapX/mapY, radius and the in-complex zone filters.
     */
    public LocationModel locationModel;

    /**
     * Expected to be one of the SEARCH_TYPE constants. When null, sm is sent as local.basic and
     * none of the type checks match.
     */
    public String searchType;
    public String query;

    /**
     * When set, it is sent as an exist: filter on stType.
     */
    public String stType;

    /**
     * Scopes the search. It is sent raw as stLocalNum only when searchType is exactly "local";
     * otherwise it is resolved to a metadata node.
     */
    public String localNum;
    /**
     * Resolved to a ZoneNode, whose complex id is compared with the device's complex id. If the
     * zone is unknown, complexId stays null.
     */
    public String zoneId;
    /**
     * Sent as page only when start or rowsPerPage is zero.
     */
    public String pageBound;
    /**
     * Search radius, used only with a usable location and only when greater than zero.
     */
    public int radius;

    public int start = 1;
    /**
     * Integer.MIN_VALUE means no stZOrder filter; any other value is sent, including zero.
     */
    public int zOrder = Integer.MIN_VALUE;
    public int rowsPerPage = 100;

    /**
     * Adds ic=summary to the URL and also switches execute to the filter-group parser.
     */
    public boolean summary;
    /**
     * Forces the zone node as the scope, replacing any node found through localNum or the complex
     * id.
     */
    public boolean useZone;
    /**
     * Makes serviceType "directions" instead of the search type.
     */
    public boolean isRouteSearch;

    // *****************************************************************************
    // Url Builder
    // *****************************************************************************

    public String assembleURL() {
        LineMapPropertyHelper.URLBuilder searchURLBuilder = LineMapPropertyHelper.getSearchURL();

        if (TextUtils.isEmpty(query) == false) {
            // The once-a-day flag is attached only to searches that carry a non-empty query.
            boolean onceADay = OnceADayDBManager.getInstance().isOnceADay("onceADaySearch");
            searchURLBuilder.addParameter("onceADay", onceADay ? "1" : "0");
        }

        Metadata metadata = ChunkDataManager.getInstance().getMetadata();

        ZoneNode zoneNode = null;
        String complexId = null;

        if (zoneId != null) {
            zoneNode = metadata.getZoneNode(zoneId);
            if (zoneNode != null) {
                complexId = zoneNode.getComplexId();
            }
        }

        // Position-based parameters need a real fix; a timed-out LocationModel is treated the same
        // as having no location.
        if (locationModel != null && locationModel.isTimeoutInstance() == false) {
            // 거리순 정렬
            if (isDistanceSortSearch(searchType, complexId, locationModel.fComplexId)) {
                searchURLBuilder.addParameter("sort", SEARCH_SORT_DISTANCE_REL);
            }

            // MapX, MapY
            searchURLBuilder.addParameter("mapX", locationModel.fLocation[0]);
            searchURLBuilder.addParameter("mapY", locationModel.fLocation[1]);

            // 반경 검색
            if (radius > 0) {
                // For example, radius 500 produces stDistance=range:0.0:500.
                searchURLBuilder.addParameter("stDistance", "range:0.0:" + radius);
            }

            // Zone and Z-order filters apply only to localInside searches when the device is
            // inside the same complex as the searched zone.
            if (isLocalInsideSearch(searchType) && locationModel.fComplexId != null && locationModel.fComplexId.equals(complexId)) {
                // 존 아이디
                if (locationModel.fZoneId != null) {
                    searchURLBuilder.addParameter("zoneId", locationModel.fZoneId);
                }

                // Z-Order
                searchURLBuilder.addParameter("zOrder", locationModel.fComplexZOrder);
            }
        }

        searchURLBuilder.addParameter("langs", LineMapApplication.systemLanguage);
        searchURLBuilder.addParameter("output", "json");
        searchURLBuilder.addParameter("caller", LineMapPropertyHelper.getApiCaller());

        if (query != null) {
            searchURLBuilder.addParameter("query", query, true);
        }

        if (categoryModel != null) {
            searchURLBuilder.addParameter("stCategoryId", "exist:" + categoryModel.dir_num);
        }

        // With the defaults start=1 and rowsPerPage=100, this sends start=1&display=100. The page
        // form is used only if either value is set to zero and pageBound is non-empty.
        if (start != 0 && rowsPerPage != 0) {
            searchURLBuilder.addParameter("start", start);
            searchURLBuilder.addParameter("display", rowsPerPage);
        } else if (pageBound != null && !pageBound.isEmpty()) {
            searchURLBuilder.addParameter("page", pageBound);
            searchURLBuilder.addParameter("display", rowsPerPage);
        }

        // A null searchType falls back to local.basic for "sm" only. The type checks further down
        // treat a null searchType as matching no type.
        if (searchType != null) {
            searchURLBuilder.addParameter("sm", searchType);
        } else {
            // Locla 검색으로 기본 설정
            searchURLBuilder.addParameter("sm", SEARCH_TYPE_LOCAL_NORMAL);
        }

        if (summary) {
            searchURLBuilder.addParameter("ic", "summary");
        }

        // Otherwise a scope node is chosen: localNum takes precedence over the complex of zoneId.
        if ("local".equals(searchType) && localNum != null) {
            searchURLBuilder.addParameter("stLocalNum", "exist:" + localNum);
        } else {
            Node useNode = null;

            if (localNum != null) {
                useNode = metadata.getNodeByLocalNum(localNum);
            } else if (complexId != null) {
                useNode = metadata.getComplexNode(complexId);
            }

            // With useZone set and an unknown zoneId, useNode becomes null and no scope parameter
            // is sent.
            if (useZone) useNode = zoneNode;

            // The node's class decides the parameter name; a node of any other Node subtype adds
            // no scope.
            if (useNode != null) {
                if (useNode instanceof ComplexNode) {
                    searchURLBuilder.addParameter("stComplexId", "exist:" + useNode.getId());
                } else if (useNode instanceof BuildingNode) {
                    searchURLBuilder.addParameter("stBuildingId", "exist:" + useNode.getId());
                } else if (useNode instanceof ZoneNode) {
                    searchURLBuilder.addParameter("stZoneId", "exist:" + useNode.getId());
                }
            }
        }

        if (zOrder != Integer.MIN_VALUE) {
            searchURLBuilder.addParameter("stZOrder", "exist:" + zOrder);
        }

        if (stType != null) {
            searchURLBuilder.addParameter("stType", "exist:" + stType);
        }

        // serviceType is only sent for non-complex, non-null searches
        if (isComplexSearch(searchType) == false && isLocalNullSearch(searchType) == false) {
            if (isRouteSearch == true) {
                searchURLBuilder.addParameter("serviceType","directions");
            } else {
                searchURLBuilder.addParameter("serviceType", searchType); 
            }
        }

        return searchURLBuilder.assembleURLString();
    }


    /**
     * All three type checks return false for a null searchType.
     */
    private static boolean isLocalInsideSearch(String searchType) {
    	return RequestInfo.SEARCH_TYPE_LOCALINSIDE_BASIC.equals(searchType)// localInside.basic
        		|| RequestInfo.SEARCH_TYPE_LOCALINSIDE_NULL.equals(searchType)// localInside.null
        		; 
    }
    
    private static boolean isComplexSearch(String searchType) {
    	return RequestInfo.SEARCH_TYPE_COMPLEX_NORMAL.equals(searchType)// complex.basic
        		|| RequestInfo.SEARCH_TYPE_COMPLEX_NULL.equals(searchType)// complex.null
        	;
    }
    
    private static boolean isLocalNullSearch(String searchType) {
    	return RequestInfo.SEARCH_TYPE_LOCAL_NULL.equals(searchType) // local.null
        		|| RequestInfo.SEARCH_TYPE_LOCALINSIDE_NULL.equals(searchType) // localInside.null
        	;
    }

    /**
     * Returns true for complex types and for every type that is not localInside, including null.
     * For a localInside type, it is true only when the device's complex id is non-null and equals
     * the searched complex. Example: localInside.basic with device complex A and searched complex
     * B gives false, so no sort parameter is sent.
     */
    private static boolean isDistanceSortSearch(String searchType, String searchComplexId, String myLocationComplexId) {
    	boolean ret = true;
    	//true : complex.basic, complex.null 타입인 경우 
    	if(!RequestInfo.isComplexSearch(searchType)){
    		//현재 searchType이 localInside 에 해당하는 타입
    		if(RequestInfo.isLocalInsideSearch(searchType)){
    			//current Location 정보가 없으면 정렬에서 제외 
    			if(myLocationComplexId == null) {
    				ret = false;
    			}else{
    				//searchcomplexId는 현재장소의 complexid
    				//mycurLocation의 Complex id와 동일하면 거리순 정렬 수행. 
    				if(!myLocationComplexId.equals(searchComplexId)) ret = false;
    			}
    		}
    	}
    	return ret;
    }


    // *****************************************************************************
    // Request
    // *****************************************************************************

    public Object execute() {
        Object result;

        String url;

        try {
            // Signing happens before any network call; a failure here returns an ErrorModel
            // without sending a request.
            url = MACManager.getEncryptUrl(assembleURL());
            Log.d("SALLY", url);
        } catch (Exception e) {
            result = new ErrorModel(e);
            return result;
        }

        result = HttpRequestHelper.get(url);

        if (summary) {
            try {
                JsonParser parser = new JsonParser();
                // The result is cast to HttpRequest without a type check. If get returned
                // something else, the cast throws and the catch below replaces it with an
                // ErrorModel.
                JsonElement je = parser.parse(new InputStreamReader(((HttpRequest) result).stream()));


                JsonObject jsonObject = je.getAsJsonObject();
                // The summary object is read from the path message.result.summary; a missing level
                // throws and becomes an ErrorModel.
                result = toSearchFilterGroups(jsonObject.getAsJsonObject("message").getAsJsonObject("result").getAsJsonObject("summary"), locationModel);
            } catch (Exception e) {
                result = new ErrorModel(e);
            }
        } else if (result instanceof HttpRequest) {
            Object object = HttpRequestHelper.parseJsonResult((HttpRequest) result, LocalSearchModels.class);
            if (object instanceof LocalSearchModels) {
                LocalSearchModels models = (LocalSearchModels) object;
                result = models;
                // Attaches the request's query to the parsed models.
                models.setQuery(query);
            } else {
                result = object;
            }
        }

        return result;
    }

    /**
     * Aggregates zoneIDList entries (key is a zone id, value is a count) into filter items grouped
     * by town. Each group is then built against the location and the groups are sorted.
     */
    private ArrayList<SearchFilterGroup> toSearchFilterGroups(JsonObject toMap, LocationModel location) {
        ArrayList<SearchFilterGroup> filterGroups;

        Metadata metadata = ChunkDataManager.getInstance().getMetadata();
        Map<String, SearchFilterItem> searchFilterItems = new HashMap<String, SearchFilterItem>();
        Map<String, SearchFilterGroup> searchFilterGroups = new HashMap<String, SearchFilterGroup>();

        for (JsonElement jsonElement : toMap.getAsJsonArray("zoneIDList")) {
            JsonObject item = jsonElement.getAsJsonObject();
            String zoneId = item.get("key").getAsString();
            // Town Group
            ZoneNode zoneNode = metadata.getZoneNode(zoneId);
            // Zone ids unknown to local metadata are skipped, and their counts are dropped.
            if (zoneNode == null) continue;

            // The town is four parent steps above the zone.
            TownNode townNode = zoneNode.getParent().getParent().getParent().getParent();
            SearchFilterGroup searchFilterGroup = searchFilterGroups.get(townNode.getId());
            if (searchFilterGroup == null) {
                searchFilterGroup = new SearchFilterGroup();
                searchFilterGroup.setTownNode(townNode);
                searchFilterGroups.put(townNode.getId(), searchFilterGroup);
            }

            // Items are keyed by the local number of the zone's search target node, across all
            // towns. Two zones mapping to the same localNum with values 3 and 4 give one item with
            // count 7, held by the group of the first zone that created it.
            String localNum = metadata.getSearchTargetNode(zoneNode).getLocalNum();
            SearchFilterItem searchFilterItem = searchFilterItems.get(localNum);
            if (searchFilterItem == null) {
                searchFilterItem = new SearchFilterItem();
                searchFilterItem.setLocalNum(localNum);
                searchFilterGroup.addItem(searchFilterItem);
                searchFilterItems.put(localNum, searchFilterItem);
            }

            searchFilterItem.setCount(searchFilterItem.getCount() + item.get("value").getAsInt());
        }

        for (SearchFilterGroup searchFilterGroup : searchFilterGroups.values()) {
            searchFilterGroup.build(location);
        }

        filterGroups = new ArrayList<SearchFilterGroup>(searchFilterGroups.values());
        // With a usable location, SearchFilterGroup's own ordering is used; otherwise groups are
        // ordered by the town's parent name and then by town name.
        if (location != null && location.isTimeoutInstance() == false) {
            Collections.sort(filterGroups);
        } else {
            Collections.sort(filterGroups, new Comparator<SearchFilterGroup>() {
                @Override
                public int compare(SearchFilterGroup group1, SearchFilterGroup group2) {
                    int compare = group1.getTownNode().getParent().getName().toString().compareTo(group2.getTownNode().getParent().getName().toString());
                    if (compare == 0) {
                        compare = group1.getTownNode().getName().toString().compareTo(group2.getTownNode().getName().toString());
                    }

                    return compare;
                }
            });
        }

        return filterGroups;
    }
}
