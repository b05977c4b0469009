/*
 * Builds configured HttpRequest objects and turns their JSON responses into model objects,
 * reporting every failure as an ErrorModel with a localized message. get, post and request return
 * Object: either the unsent HttpRequest or an ErrorModel, and callers must tell the two apart
 * before passing the result to parseJsonResult. The three messages are resolved once, when the
 * class loads, so LineMapApplication.getInstance() must already return an application at that
 * point.
 */
package com.naver.sally.util;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.naver.sally.LineMapApplication;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.FloorGuideDetailModel;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocalSearchModels;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

import jp.linecorp.LINEMAPS.dev.R;

public class HttpRequestHelper {

	public final static int CONNECT_TIME_OUT = 10000;
	public final static int READ_TIME_OUT = 10000;
	
	public static Context sApplicationContext;
	public final static String RESULT_ERROR_NETWORK;
	public final static String RESULT_NO_RESULT;
	public final static String POPUP_NOSHOW;
	
	static {
		sApplicationContext = LineMapApplication.getInstance().getApplicationContext();
		RESULT_ERROR_NETWORK = sApplicationContext.getResources().getString(R.string.popup_network);
		RESULT_NO_RESULT = sApplicationContext.getResources().getString(R.string.result_no_result);
		POPUP_NOSHOW = sApplicationContext.getResources().getString(R.string.popup_noshow);
	}
	
	/**
	 * When the app enables HTTP delay, first sleeps 3000 ms on the calling thread. With no
	 * connectivity, returns a network ErrorModel instead of the request. Otherwise sets both 10
	 * second timeouts and hands the same request back without sending it.
	 */
	private static Object request(HttpRequest request)
	{
		if (LineMapApplication.getInstance().isHttpDelayEnabled()) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
				
		try {
			if (!WifiUtil.isConnectedToNetwork(sApplicationContext)) {
				throw new RuntimeException("network disabled!");
			}
			request.connectTimeout(CONNECT_TIME_OUT);
			request.readTimeout(READ_TIME_OUT);
			return request;
		} catch (Exception e) {
			ErrorModel rm = new ErrorModel();
			rm.exception = e;
			rm.displayMessage = RESULT_ERROR_NETWORK;
			return rm;
		}
	}//private Object request(HttpRequest request)
	
	/**
	 * Unlike request, this path skips the connectivity check and catches only
	 * HttpRequestException; params are sent as form fields.
	 */
	public static Object post(String baseUrl, Map<String, Object> params, boolean encode){
		if (LineMapApplication.getInstance().isHttpDelayEnabled()) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try {
			final HttpRequest request = HttpRequest.post(baseUrl);
			request.connectTimeout(CONNECT_TIME_OUT);
			request.readTimeout(READ_TIME_OUT);
			request.form(params);
			return request;
		} catch (HttpRequest.HttpRequestException e) {
			ErrorModel rm = new ErrorModel();
			rm.exception = e;
			rm.displayMessage = RESULT_ERROR_NETWORK;
			return rm;
		}
	}
	
	public static Object get(String url) {
		return request(HttpRequest.get(url));
	}

	public static Object post(String url) {
		return request(HttpRequest.post(url));
	}

	public static Object get(String baseUrl, Map<String, Object> params, boolean encode) {
		return request(HttpRequest.get(baseUrl, params, encode));
	}
	
	/**
	 * Reading request.stream() is what sends the request. An ErrorModel passed in fails the cast
	 * and, like any parse or I/O exception, yields a plain network-error result.
	 */
	public static Object parseJsonResult(Object object, Type typeOfReturnModel){
		ErrorModel error = new ErrorModel();
		try{
			final Gson gson = new Gson();
			final HttpRequest request = (HttpRequest) object;
			
			JsonReader jsonReader = new JsonReader(new InputStreamReader(request.stream()));
			
			Object returnModel = gson.fromJson(jsonReader, typeOfReturnModel);
			com.naver.sally.model.Error errorNode = null;
			// Only these three model types carry an error node; a result of any other type is
			// returned as parsed.
			if(returnModel instanceof LocalSearchModels){
				LocalSearchModels returnModels = (LocalSearchModels) returnModel;
				errorNode = returnModels.getMessage().error;
			} else if (returnModel instanceof LocalInfoModel) {
				LocalInfoModel returnModels = (LocalInfoModel) returnModel;
				errorNode = returnModels.getMessage().error;
			} else if (returnModel instanceof FloorGuideDetailModel) {
				FloorGuideDetailModel returnModels = (FloorGuideDetailModel) returnModel;
				errorNode = returnModels.getMessage().error;
			}
			if(errorNode == null){
				return returnModel;
			}else{
				// A non-numeric code throws NumberFormatException, which the catch turns into the
				// network message. Code 1 maps to the network message, 2 to no result, 3 to the
				// "noshow" popup, and anything else to the network message.
				error.errorCode = Integer.parseInt(errorNode.code);
				switch(error.errorCode){
					case 1: 
						error.displayMessage = RESULT_ERROR_NETWORK;
						break;
					case 2:
						error.displayMessage = RESULT_NO_RESULT;
						break;
					case 3:
						error.displayMessage = POPUP_NOSHOW;
						break;
					default:
						error.displayMessage = RESULT_ERROR_NETWORK;
						break;
				}
			}
		}catch (Exception e) {
			error.displayMessage = RESULT_ERROR_NETWORK;
		}
		return error;
	}
}
