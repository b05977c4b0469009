/*
 * Android helpers that show a Google static map image and a reverse-geocoded address for a map
 * point given in the engine's Cartesian coordinates. createGoogleStaticMapUrl converts the point
 * to latitude and longitude, fills the URL template with that point as both centre and marker, and
 * appends an HMAC-SHA1 signature. setGoogleStaticMap sizes the request from the ImageView,
 * downloads the image in the background and shows it. reverseGeocoding asks the platform Geocoder
 * for one Address and builds a display string from it, using admin area, locality and thoroughfare
 * for addresses with country code JP.
 */
package com.naver.sally.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLHelper;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.linecorp.LINEMAPS.dev.R;

public class GoogleGeoMapUtil {
    private static String clientID = "YOUR_CLIENT_ID";
    private static String shareKey = "YOUR_SIGNING_KEY";
    /**
     * Template arguments in order are centre latitude and longitude, marker latitude and
     * longitude, width, height, client, zoom and scale, and createGoogleStaticMapUrl passes them
     * in exactly that order.
     */
    private static String GOOGLE_STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=%s,%s&size=%dx%d&client=%s&zoom=%d&sensor=false&scale=%d&maptype=roadmap";

    /***
     * Google Static Maps API
     * 위경도에 대한 Google 지도 static url 생성
     *
     * @param location 3차원 좌표계
     * @param width  width dp
     * @param height height dp
     * @param scale  scale
     * @param zoom   zoom
     * @return google static map url
     */
    private static String createGoogleStaticMapUrl(double[] location, int width, int height, int scale, int zoom) {

        // cartesianToGeodetic puts longitude at index 0 and latitude at index 1, so the reads
        // below are swapped.
        double[] ll = GLHelper.cartesianToGeodetic(location, null);
        String lat = String.valueOf(ll[1]);
        String lng = String.valueOf(ll[0]);
        String requestUrl = null;
        try {
            String urlString = String.format(GOOGLE_STATIC_MAP_URL, URLEncoder.encode(lat, "UTF-8"), URLEncoder.encode(lng, "UTF-8"), URLEncoder.encode(lat, "UTF-8"), URLEncoder.encode(lng, "UTF-8"), width, height, URLEncoder.encode(clientID, "UTF-8"), zoom, scale);
            URL url = new URL(urlString);

            // signature 생성
            String keyString = shareKey.replace('-', '+').replace('_', '/');
            byte[] key = Base64.decode(keyString, Base64.DEFAULT);
            // Only the path and query are signed. The resulting signature is made URL-safe the
            // opposite way and appended as the last parameter.
            String resource = url.getPath() + '?' + url.getQuery();
            SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(sha1Key);

            byte[] sigBytes = mac.doFinal(resource.getBytes());
            String signature = Base64.encodeToString(sigBytes, Base64.DEFAULT);
            signature = signature.replace('+', '-');
            signature = signature.replace('/', '_');

            requestUrl = url.getProtocol() + "://" + url.getHost() + resource + "&signature=" + URLEncoder.encode(signature, "UTF-8");
        } catch (Exception e) {
            Log.e("SALLY", "", e);
        }
        return requestUrl;
    }


    /**
     * @param location - 지도 3차원 좌표
     * @param context
     * @param imageView
     * @param zoom
     * @param scale
     */
    public static void setGoogleStaticMap(final double[] location,
                                          final Context context,
                                          final ImageView imageView,
                                          final int zoom,
                                          final int scale) {
        AsyncTask<Void, Void, Bitmap> getBitmap = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    // Size is requested in dp, as pixel size divided by density. For example, a
                    // 720x360px view at density 2 asks for 360x180. A view not yet laid out
                    // reports 0.
                    float density = GLContext.getInstance().getDensity();
                    int width = (int) (imageView.getWidth() / density);
                    int height = (int) (imageView.getHeight() / density);
                    String requestUrl = createGoogleStaticMapUrl(location, width, height, scale, zoom);
                    // A null URL from createGoogleStaticMapUrl makes URI.create throw, and the
                    // catch turns that into a null bitmap.
                    URI uri = URI.create(requestUrl);
                    bitmap = BitmapFactory.decodeStream(uri.toURL().openStream());
                } catch (Exception e) {
                    Log.d("sally", e.toString());
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Only a successful download makes the view visible. On failure, its visibility
                // and image are left unchanged.
                if (result != null && imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(result);
                }
            }
        };

        getBitmap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Reverse geocoding via Geocoder
     *
     * @param latlng   GLMap 좌표
     * @param context
     * @param textView
     */
    public static void reverseGeocoding(final double[] latlng, final Context context, final TextView textView) {
        AsyncTask<Void, Void, List<Address>> getBitmap = new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                List<Address> retVal = null;
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // A null point yields null, so onPostExecute does nothing.
                if (latlng != null) {
                    try {
                        // GLMap 위경도 좌표 추출
                        double[] ll = GLHelper.cartesianToGeodetic(latlng, null);
                        // Rounds to five decimals with US symbols, so the separator is always '.'
                        // and Double.parseDouble can read it in any default locale. For example,
                        // 35.6812345 becomes 35.68123.
                        DecimalFormat format = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
                        String latitude = format.format(ll[1]);
                        String longitude = format.format(ll[0]);
                        // Requests at most one result, and any exception leaves the result null.
                        retVal = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                    } catch (Exception e) {
                    }
                }
                return retVal;
            }

            @Override
            protected void onPostExecute(List<Address> result) {
                if (result != null && result.size() > 0) {
                    Address address = result.get(0);
                    StringBuilder sb = new StringBuilder();
                    boolean done = false;

                    // For country code JP, joins admin area, locality and thoroughfare with
                    // spaces, skipping empty parts. done records whether any part was used.
                    if (address.getCountryCode() != null && address.getCountryCode().equals("JP")) {
                        String admin = address.getAdminArea();
                        String locality = address.getLocality();
                        String throughtfare = address.getThoroughfare();

                        if (admin != null && !admin.isEmpty()) {
                            sb.append(address.getAdminArea()).append(" ");
                            done = true;
                        }
                        if (locality != null && !locality.isEmpty()) {
                            sb.append(address.getLocality()).append(" ");
                            done = true;
                        }
                        if (throughtfare != null && !throughtfare.isEmpty()) {
                            sb.append(address.getThoroughfare());
                            done = true;
                        }

                    }

                    // For other countries, or when none of those parts exist, all address lines
                    // are joined, each followed by a space.
                    if (!done) {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append(" ");
                        }

                    }

                    // Strips "Unnamed Rd" text. If nothing is left and a context is available, the
                    // main_nolocation string is shown instead.
                    String formattedAddr = sb.toString().replaceAll("Unnamed Rd", "").replaceAll("nnnamed rd", "");

                    if (textView != null) {
                        if (formattedAddr == null || formattedAddr.isEmpty()) {
                            if (context != null) {
                                formattedAddr = context.getResources().getString(R.string.main_nolocation);
                            }
                        }
                        textView.setText(formattedAddr);
                    }

                }
            }
        };

        getBitmap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
