/*
 * Performs an HTTP request described by the page and returns the outcome through JsCallDispatcher.
 * parseData turns the raw JSON string into a RequestJsData, and handleData hands it to
 * sendRequest. sendRequest may first answer from RequestJsCache, expands relative URLs, and then
 * sends either a JSON-body request or a form request asynchronously. Each successful response is
 * stored back into the cache, and with caching enabled the fresh result goes through
 * refreshTrigger so the page can get both the cached and the refreshed reply.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.RequestJsCache;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.RequestJsData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.FormRequest;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.request.PureJsonRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends JsBridgeOperation {

  /**
   * Maps the method name to FormRequest's code: "get" gives 0, while "post" and any other string,
   * including "" or "GET" in capitals, give 1.
   */
  private int parseMethod(String method) {
    switch (method) {
      case "get":
        return 0;
      case "post":
      default:
        return 1;
    }
  }

  @Override
  protected void handleData(IProguardKeeper data) {
    // The cast relies on parseData below, which returns a RequestJsData.
    RequestJsData requestData = (RequestJsData) data;
    sendRequest(requestData);
  }

  protected void sendRequest(final RequestJsData requestData) {
    // A null request returns without any reply to the page.
    if (requestData == null) {
      return;
    }

    if (requestData.isAllowCache()) {
      // The cached reply is sent immediately, but the network request still follows, so one call
      // can produce two answers.
      String cache = RequestJsCache.getInstance().getCache(requestData);
      if (cache != null) {
        JsCallDispatcher.getInstance().callback(webView, callbackId, cache);
      }
    }

    // A missing url leaves an empty string, which is passed to the request as is.
    String url = "";
    if (requestData.getUrl() != null) {
      url = requestData.getUrl();
      Uri uri = Uri.parse(url);
      if (uri != null && TextUtils.isEmpty(uri.getScheme())) {
        //相对url处理
        url = UrlHelper.toAbsoluteUrl(url);
      }
    }

    NetworkResponse2.RequestCallback callback = new NetworkResponse2.RequestCallback<Object>() {
      @Override
      protected void onError(NetworkException ex) {
        JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, ex.getErrorMessage(), "-1", null));
      }

      @Override
      protected void onSuccess(Object t) {
        // The body t becomes the data of a success response with code "1".
        String response = buildResponse(true, "", "1", t);
        if (requestData.isAllowCache()) {
          //第一次返回 storage 缓存结果 再返回刷新后的内容
          JsCallDispatcher.getInstance().refreshTrigger(webView, callbackId, response);
        } else {
          JsCallDispatcher.getInstance().callback(webView, callbackId, response);
        }
        // The whole built response string is cached, not the raw body, so a later cache hit
        // replays it unchanged.
        RequestJsCache.getInstance().putCache(requestData, response);
      }
    };
    // Any serializer other than "json", including the empty default, selects the form branch.
    if ("json".equals(requestData.getSerializer())) {
      //json请求
      PureJsonRequest jsonRequest = new PureJsonRequest(url, callback);
      jsonRequest.setHeaders(requestData.getHeaders());
      // The data object is reparsed to confirm it is a JSON object before it becomes the raw body;
      // absent or empty data sends no body.
      if (requestData.getData() != null && !TextUtils.isEmpty(requestData.getData().toString())) {
        try {
          JSONObject jsonObject = new JSONObject(requestData.getData().toString()); //校验是json
          jsonRequest.setPureJSON(jsonObject.toString());
        } catch (JSONException e) {
          //非json格式
          JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, e.getMessage(), "-1", null));
          // Returning here skips the request, so the error reply is the only answer.
          return;
        }
      }
      RequestManager.getInstance().executeAsync(jsonRequest);
    } else {
      //form
      FormRequest formRequest = new FormRequest(parseMethod(requestData.getMethod()), url, callback);
      formRequest.setHeaders(requestData.getHeaders());
      if (requestData.getData() != null) {
        try {
          // Gson reads data as a flat string-to-string map; a nested object as a value makes it
          // throw, which is reported as a failure with no request sent.
          Map<String, String> params = ConfigUtils.getGson().fromJson(requestData.getData().toString(), new TypeToken<Map<String, String>>() {
          }.getType());
          formRequest.setParams(params);
        } catch (JsonSyntaxException e) {
          JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(false, e.getMessage(), "-1", null));
          return;
        }

      }
      RequestManager.getInstance().executeAsync(formRequest);
    }

  }

  @Override
  protected IProguardKeeper parseData(String dataString) throws JsBridgeException {
    return parseRequestData(dataString);
  }


  /**
   * Builds RequestJsData from the call's JSON. method and serializer default to "" and allowCache
   * to false, url comes from optString, and headers are set only when present as an object. A
   * JSONException, for example on a non-object string, is only logged, so the fields set so far
   * are kept and a partly filled object is returned.
   */
  protected RequestJsData parseRequestData(String dataString) {
    RequestJsData requestData = null;
    try {
      requestData = new RequestJsData();
      JSONObject paramsObj = new JSONObject(dataString);
      requestData.setMethod(paramsObj.optString("method", ""));
      requestData.setAllowCache(paramsObj.optBoolean("allowCache", false));
      requestData.setSerializer(paramsObj.optString("serializer"));
      requestData.setUrl(paramsObj.optString("url"));
      final JSONObject headers = paramsObj.optJSONObject("headers");
      if (headers != null) {
        Iterator<String> keys = headers.keys();
        Map<String, String> headersMap = new HashMap<>();
        while (keys.hasNext()) {
          String key = keys.next();
          // getString converts non-string header values, so a header of 5 becomes "5".
          String value = headers.getString(key);
          headersMap.put(key, value);
        }
        requestData.setHeaders(headersMap);
      }
      // data is null when absent or not an object, which later means no body or params.
      requestData.setData(paramsObj.optJSONObject("data"));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return requestData;
  }
}
