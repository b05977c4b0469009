/*
 * Holds the app's configuration, loaded from the raw resource R.raw.application into one static
 * Properties object, and builds service URLs from it. Every static getter reads that shared
 * object, so getInstance(context) or the constructor must run once first; before that, getProperty
 * throws NullPointerException. Most URL getters join the gpop domain, the URL context and a
 * per-endpoint path by plain concatenation and wrap the result in a URLBuilder. Callers then add
 * query parameters and assemble the final string or URL.
 */
package com.naver.sally.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import jp.linecorp.LINEMAPS.dev.R;

public class LineMapPropertyHelper {
	private static LineMapPropertyHelper sLineMapPropertyHelper;
	private static Properties sProperties;
	
	/**
	 * Creates the single instance on first use; later calls ignore the context and return the
	 * first instance.
	 */
	public static LineMapPropertyHelper getInstance(Context context){
		if(sLineMapPropertyHelper == null){
			sLineMapPropertyHelper = new LineMapPropertyHelper(context);
		}
		return sLineMapPropertyHelper;
	}
	
	public LineMapPropertyHelper(Context context) {
		reload(context);
	}
	
	/**
	 * Loads into the existing Properties rather than a new one. Keys missing from the resource,
	 * including values put by setProperty, survive a reload, and keys present in it are
	 * overwritten. An IOException is rethrown as IllegalArgumentException.
	 */
	public void reload(Context context) {
		InputStream input = null;
		try {
			if(sProperties == null){
				sProperties = new Properties();
			}
			input = context.getResources().openRawResource(R.raw.application);
			sProperties.load(input);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} 
	}
	
	public static String getProperty(String key, String defaultValue) {
		String value = sProperties.getProperty(key);
		return (value != null) ? value : defaultValue;
	}
	
	/**
	 * A null value is ignored, leaving any earlier value for the key in place.
	 */
	public static void setProperty(String key, String value) {
		if(value != null){
			sProperties.setProperty(key, value);
		}
	}
	
	public static boolean isDevVersion() {
		// Boolean's string constructor gives true only for "true" in any letter case; a missing
		// key gives false.
		return new Boolean(getProperty("dev.version", "false")).booleanValue();
	}
	
	public static int getDBVersion() {
		// A missing key gives version 1; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(getProperty("db.version", "1"));
	}
	public static String getSchemeVersion(){
		return getProperty("scheme.version", null);
	}
	
	public static String getApiCaller() {
		// Joins two keys with an underscore, so "app" and "2.1" give "app_2.1"; a missing key
		// appears as the text "null".
		return getProperty("api.caller", null) + "_" + getProperty("api.caller.version", null);
	}
	
	public static String getServiceId() {
		return getProperty("api.gpop.serviceId", null);
	}
	
	public static LineMapPropertyHelper.URLBuilder getGpopConnectionInfoURL() {
		return new URLBuilder(getProperty("api.gpop.connectioninfo", null));
	}
	
	public static String getGpopDomain(){
		return getProperty("api.gpop.domain", null);
	}
	
	public static LineMapPropertyHelper.URLBuilder getVersionInfoURL() {
		// No separator is inserted, so the slashes must be part of the property values; a missing
		// key puts "null" into the URL.
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("version.url", null));
	}

	public static LineMapPropertyHelper.URLBuilder getSearchURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("search.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getAutocompleteURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("autocomplete.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getLocalDetailURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("localdetail.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getFloorGuidesURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("floorguides.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getFloorGuideDetailURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("floorguide.detail.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getSchemeURL() {
		return new URLBuilder(getProperty("scheme.url", null));
	}
	public static LineMapPropertyHelper.URLBuilder getQRSchemeURL() {
		return new URLBuilder(getProperty("qr.scheme.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getStaticmapURL() {
		return new URLBuilder(getProperty("staticmap.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getCategoryMainURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("category.main.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getCategoryTotalURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("category.total.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getCategoryAmenityURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("category.amenity.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getCategoryLocalURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("category.local.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getCategoryQuickURL() {
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("category.quick.url", null));
	}
	
	public static LineMapPropertyHelper.URLBuilder getIndoorCategoryUrl(){
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("indoor.category.url", null));
	}

	public static LineMapPropertyHelper.URLBuilder getRegionListeUrl(){
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null) 
				+ getProperty("region.list.url", null));
	}
	public static LineMapPropertyHelper.URLBuilder getMetadataURL(){
		return new URLBuilder(getGpopDomain()
				+ getProperty("api.gpop.url.context", null)
				+ getProperty("metadata.url", null));
	}
	public static LineMapPropertyHelper.URLBuilder getShortUrl(){
		return new URLBuilder(getProperty("short.url", null));
	}
	
	
	/**
	 * Collects a base URL and query parameters in a TreeMap, so parameters come out sorted by key
	 * whatever the insertion order.
	 */
	public static class URLBuilder {

		public String fURL;
		public Map<String, Object> fParameters = new TreeMap<String, Object>();		
		
		public URLBuilder(String pURL){
			fURL = pURL;
		}
		
		public void setURL(String pURL){
			this.fURL = pURL;
		}
		
		/**
		 * Stores the key with a null value, which assembleQueryString writes as a bare key without
		 * "=".
		 */
		public void addParameter(String pKey){
			fParameters.put(pKey, null);
		}

		public void addParameter(String pPrameterKey, Object pPrameterValue){
			addParameter(pPrameterKey ,pPrameterValue ,false);
		}

		/**
		 * A null value is skipped, so it neither adds the key nor clears an earlier value; an
		 * existing key is replaced. With pEncoded the value is URL-encoded as UTF-8; otherwise its
		 * toString() is stored as is.
		 */
		public void addParameter(String pPrameterKey, Object pPrameterValue, boolean pEncoded){
			try {
					if(pPrameterValue != null){
					fParameters.put(pPrameterKey, 
								pEncoded ? URLEncoder.encode(pPrameterValue.toString(), "UTF-8")
									   	 : pPrameterValue.toString());
				}
			} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			}
		}
		
		/**
		 * Returns the live map, so the caller's changes affect later assembly.
		 */
		public Map<String, Object> getPrameterMap(){
			return fParameters;
		}
		
		/**
		 * Parameters b=2, a=1 and bare flag give "?a=1&b=2&flag", or "a=1&b=2&flag" without the
		 * question mark; no parameters give an empty string. Values are appended with no further
		 * encoding.
		 */
		public String assembleQueryString(boolean prefixQuestionMark){
			Iterator<String> i = fParameters.keySet().iterator();
			String prefix = prefixQuestionMark ? "?" : "";
			StringBuffer buffer = new StringBuffer();
			
			while(i.hasNext()){
				String k = i.next();
				Object value = fParameters.get(k);
				if(value == null){
					buffer.append(prefix).append(k);
				} else{
					buffer.append(prefix).append(k).append("=").append(value);
				}
				prefix = "&";
			}
			return buffer.toString();
		}
		
		public URL assembleURL() throws MalformedURLException{
			return new URL(fURL + assembleQueryString(true));
		}
		
		public String assembleURLString(){
			return fURL + assembleQueryString(true);
		}
	}
}
