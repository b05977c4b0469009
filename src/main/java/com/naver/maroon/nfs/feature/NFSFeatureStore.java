/*
 * Client for a remote feature store over HTTP, where each operation is a request to the base URI
 * plus "/" and the operation name. Arguments are passed as alternating name and value strings,
 * placed in the query string by openConnection or in a form body by openPostStream, while
 * createFeatureType posts JSON. A response header "status" equal to "error" makes the call read
 * the JSON body and throw a RuntimeException with its "message". The static block installs a
 * JVM-wide cookie manager so cookies set by responses are sent back on later requests.
 */
package com.naver.maroon.nfs.feature;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.maroon.feature.FeatureStore;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.SimpleFeatureType;
import com.naver.maroon.util.JsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class NFSFeatureStore implements FeatureStore {

    static {
        // Replaces the default handler for every HttpURLConnection in the JVM, not only this
        // class; the null store means cookies are kept in memory, and ACCEPT_ALL takes cookies
        // from any host.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private final URI fURI;
    private final Properties fProperties;
    /**
     * String form of the URI, used as the prefix of every request URL.
     */
    private final String fURL;

    public NFSFeatureStore(URI uri, Properties properties) {
        fURI = uri;
        fProperties = properties;
        fURL = uri.toString();
    }

    @Override
    public URI getURI() {
        return fURI;
    }

    @Override
    public Properties getProperties() {
        return fProperties;
    }

    @Override
    public String[] getFeatureTypeNames() throws Exception {
        // The response is expected to be a JSON array of name strings.
        InputStreamReader reader = new InputStreamReader(openStream("getFeatureTypeNames"), "utf-8");
        JsonArray array = (JsonArray) new JsonParser().parse(reader);
        reader.close();
        String[] names = new String[array.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = array.get(i).getAsString();
        }
        return names;
    }

    /**
     * Treats params as pairs: names are appended as given and values are URL-encoded, with a null
     * value leaving "name=" empty. For example ("getFeatureType", "featureTypeName", "a b") gives
     * base/getFeatureType?featureTypeName=a+b. The connection is returned unopened and sends its
     * request when a header or stream is first read.
     */
    protected HttpURLConnection openConnection(String operation, String... params) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(fURL);
        sb.append("/").append(operation);
        boolean first = true;
        boolean key = true;
        for (String param : params) {
            if (key) {
                if (first) {
                    sb.append("?");
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(param);
                sb.append("=");
                key = false;
            } else {
                if (param != null) {
                    sb.append(URLEncoder.encode(param, "utf-8"));
                }
                key = true;
            }
        }
        return (HttpURLConnection) new URL(sb.toString()).openConnection();
    }

    /**
     * Encodes params with the same pair rules as openConnection but writes them to the request
     * body, so the URL carries only the operation name.
     */
    protected InputStream openPostStream(String operation, String... params) throws IOException {
        HttpURLConnection http = openConnection(operation);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // write the data
        OutputStream os = http.getOutputStream();
        StringBuffer sb = new StringBuffer();

        boolean first = true;
        boolean key = true;
        for (String param : params) {
            if (key) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(param);
                sb.append("=");
                key = false;
            } else {
                if (param != null) {
                    sb.append(URLEncoder.encode(param, "utf-8"));
                }
                key = true;
            }
        }

        os.write(sb.toString().getBytes("utf-8"));
        os.close();

        // throw exception if error
        if ("error".equals(http.getHeaderField("status"))) {
            // read json
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(new InputStreamReader(http.getInputStream(), "utf-8"))
                    .getAsJsonObject();
            throw new RuntimeException(JsonHelper.getString(jo, "message", "Server Exception!"));
        }

        return http.getInputStream();
    }

    /**
     * Plain GET request with params in the query string; the caller owns and must close the
     * returned stream.
     */
    protected InputStream openStream(String operation, String... params) throws IOException {
        HttpURLConnection http = openConnection(operation, params);
        // throw exception if error
        if ("error".equals(http.getHeaderField("status"))) {
            // read json
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(new InputStreamReader(http.getInputStream(), "utf-8"))
                    .getAsJsonObject();
            throw new RuntimeException(JsonHelper.getString(jo, "message", "Server Exception!"));
        }

        return http.getInputStream();
    }

    @Override
    public FeatureType[] getFeatureTypes() throws Exception {
        InputStreamReader reader = new InputStreamReader(openStream("getFeatureTypes"), "utf-8");
        SimpleFeatureType[] arr = JsonHelper.fromJson(
                new JsonParser().parse(reader), SimpleFeatureType[].class, getClass().getClassLoader());
        reader.close();
        return arr;
    }

    @Override
    public FeatureType getFeatureType(String featureTypeName) throws Exception {
        InputStreamReader reader = new InputStreamReader(openStream("getFeatureType", "featureTypeName",
                featureTypeName), "utf-8");
        SimpleFeatureType featureType = JsonHelper.fromJson(new JsonParser().parse(reader),
                SimpleFeatureType.class, getClass().getClassLoader());
        reader.close();
        return featureType;
    }

    @Override
    public void createFeatureType(FeatureType featureType) throws Exception {
        // Content-Length is the byte count of the UTF-8 encoding, not the character count of the
        // JSON.
        byte[] buffer = JsonHelper.toJson(featureType).getBytes("utf-8");
        HttpURLConnection http = openConnection("createFeatureType");
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("Content-Length", String.valueOf(buffer.length));

        // write
        OutputStream os = http.getOutputStream();
        os.write(buffer);
        os.flush();

        // throw exception if error
        if ("error".equals(http.getHeaderField("status"))) {
            // read json
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(new InputStreamReader(http.getInputStream(), "utf-8"))
                    .getAsJsonObject();
            throw new RuntimeException(JsonHelper.getString(jo, "message", "Server Exception!"));
        }
    }

    @Override
    public void removeFeatureType(String featureTypeName) throws Exception {
        // The body is only closed, but an error status still throws through openStream.
        openStream("deleteFeatureType", "featureTypeName", featureTypeName).close();
    }

    @Override
    public FeatureTransaction createTransaction(boolean readOnly) throws Exception {
        InputStreamReader reader = new InputStreamReader(openStream("createTransaction", "readOnly",
                String.valueOf(readOnly)), "utf-8");
        JsonObject jo = new JsonParser().parse(reader).getAsJsonObject();
        reader.close();
        // A missing or negative "transactionId" is rejected; any id from 0 up is accepted.
        int id = JsonHelper.getInt(jo, "transactionId", -1);
        if (id < 0) {
            throw new RuntimeException("Invalid Transaction!");
        }
        return new NFSFeatureTransaction(id, this, readOnly);
    }

    /**
     * Holds no open resources between calls, since each operation opens its own connection.
     */
    @Override
    public void close() throws Exception {
        // do nothing
    }

    @Override
    public boolean hasFeatureType(String name) throws Exception {
        // Any exception from getFeatureType, including network failures and server errors, is
        // reported as false.
        boolean found = false;
        try {
            if (this.getFeatureType(name) != null) {
                found = true;
            }
        } catch (Exception e) {
            // nothing
        }
        return found;
    }

}
