/*
 * Asks the short-URL service for a shortened form of a given URL. The request URL carries the
 * target url, the app type and a domain read from properties, and is sent as a POST. The JSON body
 * is mapped by Gson onto ShareLocation.ShortUrl. Non-HttpRequest results pass through, and read or
 * parse exceptions become an ErrorModel.
 */
package com.naver.sally.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;
import com.naver.sally.util.ShareLocation;

import java.io.InputStreamReader;

public class RequestShortUrlTask {

    // *****************************************************************************
    // Tags
    // *****************************************************************************

    public final static String TAG = RequestShortUrlTask.class.getSimpleName();

    /**
     * Fixed app type value sent with every shortening request.
     */
    private final static String SHORT_URL_APPTYPE = "line-inmap";

    // *****************************************************************************
    // Request
    // *****************************************************************************

    public static Object executePost(String url) {
        LineMapPropertyHelper.URLBuilder shortUrlBuilder = LineMapPropertyHelper.getShortUrl();
        shortUrlBuilder.addParameter("url", url, true); // url 파라미터
        // The key is sent exactly as written, including its prefix.
        shortUrlBuilder.addParameter("amp;apptype", SHORT_URL_APPTYPE, true); // apptype 파라미터
        // Falls back to null when the short.url.domain property is absent.
        String domain = LineMapPropertyHelper.getProperty("short.url.domain", null);
        shortUrlBuilder.addParameter("domain", domain, true); // domain 파라미터

        // All inputs travel in the query string; post is called with no separate body parameters.
        Object result = HttpRequestHelper.post(shortUrlBuilder.assembleURLString());
        if (result instanceof HttpRequest) {
            try {
                Gson gson = new Gson();
                JsonReader jsonReader = new JsonReader(new InputStreamReader(((HttpRequest) result).stream()));
                // Gson reads directly from the response stream; malformed JSON or a stream failure
                // throws and becomes an ErrorModel.
                result = gson.fromJson(jsonReader, ShareLocation.ShortUrl.class);
            } catch (Exception e) {
                result = new ErrorModel(e);
            }
        }
        return result;
    }
}
