/*
 * Abstract base for an API request that carries a method code, URL, callback and caller tag, and
 * turns the raw response bytes into a typed result. The transport calls parseNetworkResponse on a
 * worker thread. There the body is decoded and passed to parseExtras, then either handed whole to
 * parse or unwrapped from a success/errorCode/error/data JSON envelope. The outcome is then passed
 * to deliverResponse or deliverError, which forward it to the callback along with the tag. After
 * finish drops the callback, later deliveries do nothing; cancel only sets a flag that isCanceled
 * reports.
 */
package com.galvonex.networksdk.request;

import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;

import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.ResourceIds;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.util.AppResources;
import com.galvonex.networksdk.util.StringUtils2;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest<T> implements Serializable {

    private final static String TAG = ApiRequest.class.getSimpleName();

    private int mMethod;
    private String mUrl;
    private NetworkResponse2.RequestCallback<T> mListener;
    private boolean mCanceled;
    /**
     * Opaque caller value passed back with every delivery; set through setTag.
     */
    private Object mTag;

    public void cancel() {
        mCanceled = true;
    }

    public void deliverError(NetworkException error) {
        if (mListener != null) {
            mListener.deliverError(mTag, error);
        }
    }

    public void deliverResponse(T response) {
        if (mListener != null) {
            mListener.deliverSuccess(mTag, response);
        }
    }

    public void finish() {
        this.mListener = null;
    }

    /**
     * 默认请求头中会加token,子类可以根据需要重写
     */
    @CallSuper
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        if (needOpenTokenInHeader()) {
            String openToken = SdkConfig.getInstance().getOpenToken();
            if (openToken != null && !openToken.isEmpty()) {
                header.put("openToken", openToken);
            }
        }
        return header;
    }

    public int getMethod() {
        return mMethod;
    }

    public Map<String, String> getParams() {
        // The default is an immutable empty map, so subclasses that send parameters must override
        // this method instead of adding entries to the result.
        return Collections.emptyMap();
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 获取原始的返回内容
     * 不处理，由用户自己处理
     */
    @WorkerThread
    protected boolean handleRawResultData() {
        return false;
    }

    public ApiRequest(int method, String url, NetworkResponse2.RequestCallback<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public ApiRequest(int method, NetworkResponse2.RequestCallback<T> listener) {
        mMethod = method;
        mListener = listener;

        // initUrl runs inside the superclass constructor, before the subclass's own field
        // initializers, so an override can't rely on subclass fields. The default implementation
        // throws.
        mUrl = initUrl();
    }

    protected String initUrl() {
        throw new IllegalArgumentException("initUrl method must be override by subclass!");
    }

    /**
     * 请求是否已经被取消
     */
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 获取请求的数据
     */
    @WorkerThread
    protected abstract T parse(String rawData) throws JsonParseException2;

    /**
     * 解析请求下来的json中的额外数据
     * 供子类实现
     */
    protected void parseExtras(String rawJsonData) throws JsonParseException2 {
    }

    @WorkerThread
    public NetworkResponse2<T> parseNetworkResponse(NetworkResponse response) {

        LogSdk2.i(TAG, "请求成功，开始解析结果");
        NetworkResponse2 result;
        // All failures are turned into an error response rather than thrown. A missing "success"
        // key, a non-JSON body or a non-numeric errorCode reach the generic catch and are wrapped
        // in NetworkException.
        try {
            String rawData = new String(response.getData(), "UTF-8");
            // parseExtras always sees the whole body, even when the envelope is unwrapped
            // afterwards.
            parseExtras(rawData);
            // When true, the whole body goes to parse and no envelope checks are made.
            if (handleRawResultData()) {
                T data = parse(rawData);

                result = NetworkResponse2.success(data);
                return result;
            } else {
                JSONObject json = new JSONObject(rawData);
                boolean success = json.getBoolean("success");
                int errorCode = 0;
                Object errorObj = json.opt("errorCode");
                // An absent, JSON-null or empty-string errorCode stays 0. Any other value is
                // parsed from its string form, so both 401 and "401" become 401.
                if(errorObj != null && errorObj != JSONObject.NULL){
                	if(errorObj instanceof String && ((String)errorObj).isEmpty()) {
                    
                	} else {
                		errorCode = Integer.valueOf(errorObj.toString());
                	}
                }
                String errorMessage = null;
                // "error" takes priority over "errorMessage" when both are present.
                if (json.has("error")) {
                	errorMessage = json.getString("error");
                } else if (json.has("errorMessage")) {
                	errorMessage = json.getString("errorMessage");
                }
                // Failure responses with a blank message fall back to a bundled localized string.
                if (!success && StringUtils2.isBlankOrNull(errorMessage)) {
                    errorMessage = AppResources.getString3(ResourceIds.StringIds.ext_265);
                }
                String data = "";
                // An absent or null "data" becomes "". An object or array comes back as its JSON
                // text, e.g. {"a":1} gives the string {"a":1}, so parse always receives a string.
                if (!json.isNull("data")) {
                    data = json.optString("data");
                }
                if (success) {
                    T serverLyticResult = parse(data);

                    LogSdk2.i(TAG, "解析结果成功：" + (serverLyticResult == null ? "Void" : serverLyticResult.getClass().getSimpleName()));

                    result = NetworkResponse2.success(serverLyticResult);
                    return result;
                } else {
                    // Thrown here only so the ServerException catch below logs it and turns it
                    // into an error response.
                    throw new ServerException(errorCode, errorMessage, data);
                }
            }
        } catch (JsonParseException2 e) {
            LogSdk2.e(TAG, "解析结果失败：", e);
            result = NetworkResponse2.error(e);
            return result;
        } catch (ServerException e) {
            LogSdk2.e(TAG, "服务端返回失败：errorCode=" + e.getErrorCode() + "errorMsg=" + e.getErrorMessage());
            result = NetworkResponse2.error(e);
            return result;
        } catch (Exception e) {
            LogSdk2.e(TAG, "处理数据失败：", e);
            result = NetworkResponse2.error(new NetworkException(e));
            return result;
        }
    }

    protected boolean needOpenTokenInHeader() {
        return true;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

}
