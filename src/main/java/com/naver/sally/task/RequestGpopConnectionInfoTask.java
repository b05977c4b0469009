/*
 * Fetches connection info with a GET to the configured gpop connection-info URL, passing the
 * service id and the caller's app version. excute builds the address through assembleURL, hands it
 * to HttpRequestHelper.get, and parses JSON only when that call yields an HttpRequest. Any other
 * object is handed back unchanged, so callers must check the returned type.
 */
package com.naver.sally.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.GpopConnectionInfoModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

public class RequestGpopConnectionInfoTask {

    // *****************************************************************************
    // Tags
    // *****************************************************************************

    public final static String TAG = RequestGpopConnectionInfoTask.class.getSimpleName();

    // *****************************************************************************
    // Variables
    // *****************************************************************************

    public static ErrorModel sErrorModel = new ErrorModel();

    // *****************************************************************************
    // Request
    // *****************************************************************************
    public static Object excute(String appVersion) {
        Object result = HttpRequestHelper.get(assembleURL(appVersion));

        // Only a live HttpRequest is parsed; any other result from get is returned to the caller
        // as is.
        if (result instanceof HttpRequest) {
            Object object = HttpRequestHelper.parseJsonResult((HttpRequest)result, GpopConnectionInfoModel.class);
            if (object instanceof GpopConnectionInfoModel) {
                result = (GpopConnectionInfoModel)object;
            }
            else {
                // Whatever parseJsonResult produced that is not a GpopConnectionInfoModel is
                // passed through in place of the model.
                result = object;
            }
        }

        return result;
    }

    private static String assembleURL(String appVersion) {
        // The base URL comes from the property helper; serviceId comes from the same
        // configuration, and appVersion is the only caller input.
        LineMapPropertyHelper.URLBuilder builder = LineMapPropertyHelper.getGpopConnectionInfoURL();
        builder.addParameter("serviceId", LineMapPropertyHelper.getServiceId());
        builder.addParameter("appVersion", appVersion);
        return builder.assembleURLString();
    }
}
