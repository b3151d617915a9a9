/*
 * Base class for bridge operations whose JSON argument Gson parses into the Data type named by the
 * concrete subclass. execute stores the web view, url, callback id, activity and result model,
 * then parses the JSON, then calls onExtraArgs and finally handleData. Subclasses reply through
 * callbackSuccess, callbackWithResult or onFail. Each wraps its values in the buildResponse
 * envelope and sends it to the stored callbackId through JsCallDispatcher.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class JsBridgeOperation<Data extends IProguardKeeper> {
	/**
	 * Bound to the main looper so subclasses can post UI work from any thread.
	 */
	protected Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Builds the envelope. For example, (true, "", "1", obj) gives
	 * {"success":"true","error":"","errorCode":"1","data":{…}}. success is a string, not a
	 * boolean. With org.json, a null value removes its key, so a failure has no "data" entry.
	 * Exceptions from put are swallowed and whatever was already added is returned.
	 */
	public static String buildResponse(final boolean success, final String error, final String errorCode, final Object data){
		JSONObject jsData = new JSONObject();
		try {
			jsData.put("success", String.valueOf(success));
			jsData.put("error", error);
			jsData.put("errorCode", errorCode);
			jsData.put("data", data);
		} catch (Exception e) {
			
		}

		return jsData.toString();
	}
	private Data parsedData;
	protected WebViewBridge webView;
	protected String mUrl;
	protected String callbackId;
	protected Activity mActivity;
	protected ActivityResultModel mActivityResultModel;
	protected String jsonData;

	/**
	 * The context fields are set before parsing, so they are in place even when parseData throws.
	 */
	private void initRequest(WebViewBridge wv, String url, String callBackId,
							 String jsonData, Activity activity, ActivityResultModel activityModel){
		Logger.info("fellow","preDisposeData   callbackId="+callBackId+" || jsonData="+jsonData);
		webView = wv;
		mUrl = url;
		callbackId = callBackId;
		mActivity = activity;
		mActivityResultModel = activityModel;
		this.jsonData = jsonData;
		parsedData = parseData(jsonData);
	}

	protected void callbackSuccess(JSONObject jsData) {
		JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(true, "", "1", jsData));
	}

	/**
	 * Even with a custom message and code, the success flag is "true".
	 */
	protected void callbackWithResult(String result, String errorCode, JSONObject jsData) {
		JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(true, result, errorCode, jsData));
	}

	/**
	 * Hook for extra arguments. By default it does nothing, and it runs after parsing but before
	 * handleData.
	 */
	protected void onExtraArgs(Object params){

	}

	public void execute(WebViewBridge webView, String url, String callBackId
			, String jsonData, Activity activity, ActivityResultModel activityModel, Object params) {
		initRequest(webView, url, callBackId, jsonData, activity, activityModel);
		onExtraArgs(params);
		// A parse failure escapes execute before onExtraArgs, so handleData is never called.
		handleData(parsedData);
	}

	protected abstract void handleData(Data data);

	/**
	 * Takes Data from the generic superclass, so it only resolves when the concrete class directly
	 * extends JsBridgeOperation with a type argument. Otherwise, and for empty input, it returns
	 * the current parsedData, which is null on a first call. Interface types give null. Any error
	 * Gson raises is rethrown as JsBridgeException with its message.
	 */
	protected Data parseData(String data) throws JsBridgeException {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) type;
			Type[] types = parameterizedType.getActualTypeArguments();
			if(types != null && types.length > 0){
				if(!TextUtils.isEmpty(data)){
					try {
						if(Class.class.isInstance(types[0])){
							boolean isIntf = ((Class<?>)types[0]).isInterface();
							if(isIntf){
								return null;
							}
						}
						parsedData = (Data) ConfigUtils.getGson().fromJson(data, types[0]);
					} catch (JsonSyntaxException e) {
						throw new JsBridgeException(e.getMessage());
					}catch (JsonIOException e){
						throw new JsBridgeException(e.getMessage());
					} catch (Throwable e) {
						throw new JsBridgeException(e.getMessage());
					}
				}
			}
		}
		return parsedData;
	}

	/**
	 * The numeric code is sent as a string, for example 404 becomes "404".
	 */
	protected void onFail(int code, String errorMsg){
		JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false,errorMsg,""+code,null));
	}

	/**
	 * Uses errorCode "1", the same code callbackSuccess sends.
	 */
	protected void onFail(String errorMsg){
		JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false,errorMsg,"1",null));
	}
	
	
}
