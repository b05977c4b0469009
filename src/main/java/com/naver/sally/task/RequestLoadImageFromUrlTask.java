/*
 * Downloads an image by POST or GET through HttpRequestHelper and decodes the response body into a
 * Bitmap with BitmapFactory. A non-HttpRequest result from the helper is returned unchanged, and a
 * stream or decode exception is turned into an ErrorModel.
 */
package com.naver.sally.task;

import android.graphics.BitmapFactory;

import com.github.kevinsawicki.http.HttpRequest;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.util.HttpRequestHelper;

import java.io.InputStream;
import java.util.Map;

public class RequestLoadImageFromUrlTask {

    // *****************************************************************************
    // Tags
    // *****************************************************************************

    public final static String TAG = RequestLoadImageFromUrlTask.class.getSimpleName();

    // *****************************************************************************
    // Request
    // *****************************************************************************

    public static Object executePost(String imageUrl, Map<String, Object> parameters, boolean auth) {
        // The parameters map and the auth flag go straight to the helper's post.
        Object result = HttpRequestHelper.post(imageUrl, parameters, auth);
        if (result instanceof HttpRequest) {
            try {
                InputStream bodyStream = ((HttpRequest) result).stream();
                // BitmapFactory.decodeStream returns null for data it cannot decode, so a null
                // result is possible besides a Bitmap or an ErrorModel.
                result = BitmapFactory.decodeStream(bodyStream);
            } catch (Exception e) {
                result = new ErrorModel(e);
            }
        }
        return result;
    }


    public static Object execute(String imageUrl) {
        // A plain GET with no parameters; otherwise handled the same way as executePost.
        Object result = HttpRequestHelper.get(imageUrl);
        if (result instanceof HttpRequest) {
            try {
                InputStream bodyStream = ((HttpRequest) result).stream();
                result = BitmapFactory.decodeStream(bodyStream);
            } catch (Exception e) {
                result = new ErrorModel(e);
            }
        }
        return result;
    }

}
