/*
 * Fetches autocomplete suggestions for a search keyword over HTTP and parses the JSON reply with
 * Gson into an AutoCompleteModel. execute checks the device language first, then builds the
 * request URL with assembleURL. It returns the parsed model, an ErrorModel, or any non-HttpRequest
 * value that HttpRequestHelper.get returned.
 */
package com.naver.sally.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.naver.sally.LineMapApplication;
import com.naver.sally.model.AutoCompleteModel;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.util.HttpRequestHelper;
import com.naver.sally.util.LineMapPropertyHelper;

import java.io.InputStreamReader;
import java.util.Locale;

public class RequestAutoCompleteTask {
    public static final String TAG = RequestAutoCompleteTask.class.getSimpleName();
    
    public static final int NORMAL_SEARCH = 1;
    public static final int ROUTE_SEARCH = 2;
    
    public static Object execute(String keyword, String complexId, int searchType) {
        Object object = null;
        // Languages other than Korean, Japanese, English and Chinese get an ErrorModel without any
        // network call.
        if(!isValidSystemLanguage()) {
            object = new ErrorModel();
        } else {
            object = HttpRequestHelper.get(assembleURL(keyword, complexId, searchType));
            if (object instanceof HttpRequest) {
                // Failures while streaming or parsing the body are caught below and returned as an
                // ErrorModel wrapping the exception.
                try {
                    Gson gson = new Gson();
                    JsonReader reader = new JsonReader(new InputStreamReader(((HttpRequest) object).stream()));
                    object = gson.fromJson(reader, AutoCompleteModel.class);
                } catch (Exception e) {
                    object = new ErrorModel(e);
                }
            }
        }
        return object;
    }

    /**
     * Assemble url string via given parameter.
     */
    private static String assembleURL(String _searchStr, String _complexId, int nType) {
        LineMapPropertyHelper.URLBuilder urlBuilder = LineMapPropertyHelper.getAutocompleteURL();
        urlBuilder.addParameter("caller", LineMapPropertyHelper.getApiCaller());
        
        StringBuffer qParam = new StringBuffer();
        qParam.append(LineMapApplication.systemLanguage).append("\u0011");
        if (_complexId == null) {
            qParam.append("\u0011")
            .append("\u0011").append(_searchStr);
        } else {
            if(nType == ROUTE_SEARCH)
                qParam.append(nType);
            qParam.append("\u0011").append(_complexId).append("\u0011").append(_searchStr);
        }
        
        urlBuilder.addParameter("q", qParam.toString(), true);
        urlBuilder.addParameter("st", "01");
        urlBuilder.addParameter("r_lt", "01");
        urlBuilder.addParameter("r_format", "json");
        urlBuilder.addParameter("q_enc", "UTF-8");
        urlBuilder.addParameter("r_enc", "UTF-8");
        urlBuilder.addParameter("n_katahira", "0");
        urlBuilder.addParameter("r_unicode", "0");
        
        return urlBuilder.assembleURLString();
    }
    
    private static boolean isValidSystemLanguage() {
        // Reads the default Locale, not LineMapApplication.systemLanguage, which is the value
        // assembleURL actually sends.
        String systemLanguage = Locale.getDefault().getLanguage();
        
        return ((systemLanguage.equalsIgnoreCase("ko")
                || systemLanguage.equalsIgnoreCase("ja")
                || systemLanguage.equalsIgnoreCase("en")
                || systemLanguage.equalsIgnoreCase("zh")));
    }   
}
