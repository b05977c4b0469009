/*
 * Requests detail information for one local number. The URL is built from the configured detail
 * endpoint with language, localNum and caller, then signed with MACManager and fetched with a GET.
 * A successful response is parsed into a LocalInfoModel; anything else from the helper is returned
 * unchanged.
 */
package com.naver.sally.task;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.naver.api.security.client.MACManager;
import com.naver.sally.LineMapApplication;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

public class RequestLocalInfoTask {

    // *****************************************************************************
    // Tag
    // *****************************************************************************

    public final static String TAG = RequestLocalInfoTask.class.getSimpleName();

    // *****************************************************************************
    // Url Builder
    // *****************************************************************************

    public static Object execute(String localNum) {
        // Language and caller come from application-wide settings, so only localNum varies per
        // call.
        LineMapPropertyHelper.URLBuilder builder = LineMapPropertyHelper.getLocalDetailURL();
        builder.addParameter("langs", LineMapApplication.systemLanguage);
        builder.addParameter("localNum", localNum, true);
        builder.addParameter("caller", LineMapPropertyHelper.getApiCaller());

        String url = null;

        // A signing exception is swallowed, so url stays null and null is still passed to
        // HttpRequestHelper.get.
        try {
            url = MACManager.getEncryptUrl(builder.assembleURLString());
            Log.d("sally", url);
        } catch (Exception e) {

        }

        Object result = HttpRequestHelper.get(url);

        if (result instanceof HttpRequest) {
            // Parsing runs only for a live HttpRequest, and the non-model parse result is passed
            // through.
            Object object = HttpRequestHelper.parseJsonResult((HttpRequest) result, LocalInfoModel.class);
            if (object instanceof LocalInfoModel) {
                result = (LocalInfoModel) object;
            } else {
                result = object;
            }
        }

        return result;
    }
}
