/*
 * Fetches the guide detail for one floor, identified by zone id and z-order, from a URL passed
 * through MACManager.getEncryptUrl. The JSON reply is parsed with Gson into a
 * FloorGuideDetailModel. Parse failures come back as an ErrorModel, and any non-HttpRequest result
 * from HttpRequestHelper.get is returned unchanged.
 */
package com.naver.sally.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.naver.api.security.client.MACManager;
import com.naver.sally.LineMapApplication;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.FloorGuideDetailModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

import java.io.InputStreamReader;

public class RequestFloorGuideDetailTask {
    public static final String TAG = RequestFloorGuideDetailTask.class.getSimpleName();
    
    public static Object execute(String zoneId, int zorder) {
    	String getUrl = null;
    	try {
    		// A failure while building or encrypting the URL is swallowed, leaving getUrl null for
    		// the request that follows.
    		getUrl = MACManager.getEncryptUrl(assembleURL(zoneId, zorder));
    	} catch (Exception e) {}
        
        Object object = HttpRequestHelper.get(getUrl);
        if (object instanceof HttpRequest) {
            try {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new InputStreamReader(((HttpRequest) object).stream()));
                object = gson.fromJson(reader, FloorGuideDetailModel.class);
            } catch (Exception ex) {
                object = new ErrorModel(ex);
            }
        }
        return object;
    }

    /**
     * Assemble url string via given parameter.
     */
    private static String assembleURL(String zoneId, int zorder) {
        LineMapPropertyHelper.URLBuilder localDetailURL = LineMapPropertyHelper.getFloorGuideDetailURL();
        localDetailURL.addParameter("langs", LineMapApplication.systemLanguage);
        localDetailURL.addParameter("zoneID", zoneId, true);
        // The z-order is boxed to Integer for addParameter. Zone id and z-order are added with the
        // extra true flag; language and caller are added without it.
        localDetailURL.addParameter("zorder", Integer.valueOf(zorder), true);
        localDetailURL.addParameter("caller", LineMapPropertyHelper.getApiCaller());
        return localDetailURL.assembleURLString();
    }
}
