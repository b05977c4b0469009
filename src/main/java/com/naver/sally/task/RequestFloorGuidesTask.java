/*
 * Fetches the floor guides for one complex, identified by its localNum, from a URL passed through
 * MACManager.getEncryptUrl, and converts the reply to a FloorGuidesModel with
 * HttpRequestHelper.parseJsonResult.
 */
package com.naver.sally.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.naver.api.security.client.MACManager;
import com.naver.sally.LineMapApplication;
import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

public class RequestFloorGuidesTask {
    public static final String TAG = RequestFloorGuidesTask.class.getSimpleName();
    
    public static Object execute(String localNum) {
    	String getUrl = null;
    	try {
    		// A failure while building or encrypting the URL is swallowed, so getUrl stays null
    		// and that null is what gets requested.
    		getUrl = MACManager.getEncryptUrl(assembleURL(localNum));
    	} catch (Exception e) {}
        
        Object object = HttpRequestHelper.get(getUrl);
        if (object instanceof HttpRequest) {
            // Only an HttpRequest result is parsed; any other value from the helper is returned as
            // it is.
            object = HttpRequestHelper.parseJsonResult(object, FloorGuidesModel.class);
        }
        return object;
    }

    /**
     * Assemble url string via given parameter.
     */
    private static String assembleURL(String localNum) {
        LineMapPropertyHelper.URLBuilder localDetailURL = LineMapPropertyHelper.getFloorGuidesURL();
        localDetailURL.addParameter("langs", LineMapApplication.systemLanguage);
        localDetailURL.addParameter("localNum", localNum, true);
        localDetailURL.addParameter("caller", LineMapPropertyHelper.getApiCaller());
        return localDetailURL.assembleURLString();
    }
}
