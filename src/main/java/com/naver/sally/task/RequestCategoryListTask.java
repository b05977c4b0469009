/*
 * Requests category lists from several endpoint variants and returns them as a CategoryModelList,
 * or as whatever error object the HTTP helpers produce. The execute overloads turn a location or
 * complex id into the complex's localNum through the chunk metadata. executeRequest then picks the
 * endpoint by search type. excuteByCategorySearchUrl adds the common parameters, passes the URL
 * through MACManager.getEncryptUrl and parses the reply. The edit-view search type fetches two
 * lists and merges them.
 */
package com.naver.sally.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.naver.api.security.client.MACManager;
import com.naver.sally.LineMapApplication;
import com.naver.sally.LineMapConstant;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.db.OnceADayDBManager;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

public class RequestCategoryListTask {
    public static final String TAG = RequestCategoryListTask.class.getSimpleName();

    public static ErrorModel sErrorModel = new ErrorModel();

    public static Object execute(LineMapConstant.CategorySearchType searchType) {
        return executeRequest(searchType, null);
    }

    public static Object execute(LineMapConstant.CategorySearchType searchType, LocationModel lm) {
        // With no location, or a location without a complex id, the request goes out with no
        // localNum parameter.
        if (lm != null && lm.fComplexId != null) {
            Metadata metadata = ChunkDataManager.getInstance().getMetadata();
            return executeRequest(searchType, metadata.getNode(lm.fComplexId).getLocalNum());
        } else {
            return executeRequest(searchType, null);
        }
    }

    public static Object execute(LineMapConstant.CategorySearchType searchType, String complexID) {
        if (complexID != null) {
            Metadata metadata = ChunkDataManager.getInstance().getMetadata();
            return executeRequest(searchType, metadata.getNode(complexID).getLocalNum());
        } else {
            return executeRequest(searchType, null);
        }
    }

    public static Object executeRequest(LineMapConstant.CategorySearchType searchType, String searchObjLocalNum) {
        Object object = null;
        // A null search type is treated as MAIN_VIEW; the default branch also sends any other enum
        // value to the main URL.
        searchType = (searchType == null ? LineMapConstant.CategorySearchType.MAIN_VIEW : searchType);
        switch (searchType) {
        case MAIN_VIEW:
            object = excuteByCategorySearchUrl(searchType, searchObjLocalNum, LineMapPropertyHelper.getCategoryMainURL());
            break;
        case SEARCH_EDIT_VIEW:
            object = mergeAmenityAndLocalCategory(searchType, searchObjLocalNum);
            break;
        case MAP_QUICK_VIEW:
            object = excuteByCategorySearchUrl(searchType, searchObjLocalNum, LineMapPropertyHelper.getCategoryQuickURL());
            break;
        case TOTAL:
            object = excuteByCategorySearchUrl(searchType, searchObjLocalNum, LineMapPropertyHelper.getCategoryTotalURL());
            break;
        default:
            object = excuteByCategorySearchUrl(searchType, searchObjLocalNum, LineMapPropertyHelper.getCategoryMainURL());
            break;
        }
        return object;
    }

    /**
     * 기본 아이콘과 로컬 아이콘의 categoryList를 요청해 합쳐 최대 8개가 되도록 한다
     */
    private static Object mergeAmenityAndLocalCategory(LineMapConstant.CategorySearchType searchType, String searchObjLocalNum) {
        CategoryModelList newList = new CategoryModelList();

        Object amenityResult = excuteByCategorySearchUrl(searchType, searchObjLocalNum, LineMapPropertyHelper.getCategoryAmenityURL());
        Object localResult = excuteByCategorySearchUrl(searchType, searchObjLocalNum, LineMapPropertyHelper.getCategoryLocalURL());

        // A failed request, meaning anything that is not a CategoryModelList, counts as an empty
        // list, so the merge still returns a list.
        CategoryModelList amenityCategoryList = (amenityResult instanceof CategoryModelList) ? (CategoryModelList)amenityResult : new CategoryModelList();
        CategoryModelList localCategoryList = (localResult instanceof CategoryModelList) 
                ? (CategoryModelList)localResult : new CategoryModelList();

        // Every entry from the local endpoint is marked local before merging; amenity entries keep
        // their own flag value.
        for (CategoryModelList.CategoryModel m : localCategoryList) {
            m.local = true;
        }

        // Worked cases: 2 local and 10 amenity give 6 amenity plus 2 local; 5 local and 10 amenity
        // give 4 plus 4; 0 local and 3 amenity give only the 3 amenity. Amenity entries always
        // come first in the result.
        int localItemCount = 4;
        int amenityItemCount = 4;

        if (localCategoryList.size() < localItemCount) { // 4개가 안되는 경우 기본아이콘 보충, 로컬아이콘은 다 include
            amenityItemCount = 8 - localCategoryList.size();
            localItemCount = localCategoryList.size();
        }

        // Clamping to the available size keeps subList from throwing when the amenity list is
        // short.
        if (amenityItemCount > amenityCategoryList.size()) {
            amenityItemCount = amenityCategoryList.size(); // min
        }

        newList.addAll(amenityCategoryList.subList(0, amenityItemCount));

        if (localItemCount > 0) {
            newList.addAll(localCategoryList.subList(0, localItemCount));
        }
        return newList;
    }
    
    public static Object excuteByCategorySearchUrl(LineMapConstant.CategorySearchType searchType, String searchObjLocalNum, LineMapPropertyHelper.URLBuilder lineApiURL) {
    	String getUrl = null;
    	try {
    		// If assembling or encrypting throws, the exception is dropped and getUrl stays null,
    		// and that null is what is then passed to HttpRequestHelper.get.
    		getUrl = MACManager.getEncryptUrl(assembleURL(searchType, searchObjLocalNum, lineApiURL));
    	} catch (Exception e) {}
    	
        Object object = HttpRequestHelper.get(getUrl);
        if (object instanceof HttpRequest) {
            object = HttpRequestHelper.parseJsonResult(object, CategoryModelList.class);
        }
        return object;
    }

    /**
     * Assemble url string via given parameter.
     */
    private static String assembleURL(LineMapConstant.CategorySearchType searchType, String searchObjLocalNum, LineMapPropertyHelper.URLBuilder lineApiURL) {
        // Adds to the builder passed in, so the caller's builder carries these parameters
        // afterwards; localNum is added only when it is known.
        lineApiURL.addParameter("langs", LineMapApplication.systemLanguage);
        lineApiURL.addParameter("caller", LineMapPropertyHelper.getApiCaller());
        if (searchObjLocalNum != null) {
            lineApiURL.addParameter("localNum", searchObjLocalNum);
        }

        return lineApiURL.assembleURLString();
    }

    public static void createDailyImpression(LineMapConstant.CategorySearchType searchType, String searchObjLocalNum, LineMapPropertyHelper.URLBuilder lineApiURL) {

        // Only edit-view searches with a localNum get the onceADay parameter: 1 when
        // OnceADayDBManager reports true for the key onceADayMap, otherwise 0.
        if (searchType == LineMapConstant.CategorySearchType.SEARCH_EDIT_VIEW && searchObjLocalNum != null) {
            boolean isOnceADayMap = OnceADayDBManager.getInstance().isOnceADay("onceADayMap");
            lineApiURL.addParameter("onceADay", isOnceADayMap ? "1" : "0");
        }
    }
}
