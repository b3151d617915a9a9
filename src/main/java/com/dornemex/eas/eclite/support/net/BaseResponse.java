/*
 * Holds the parsed result of a request and the shared parsing steps. decode refuses a response
 * already marked as an exception. Otherwise decodeHeader turns the UTF-8 bytes into JSON and fills
 * success, error and errorCode, and the subclass's decodeBody runs only when a non-empty "data"
 * value is present. Transport failures are recorded separately through raiseException or the
 * exception setters, and isOk requires both no exception and success. The type copied from the
 * request decides whether a message counts as from the EMP server (0 or 1) or as built on the
 * client (-1).
 */
package com.dornemex.eas.eclite.support.net;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述请求后返回的结果
 */
@Deprecated
public abstract class BaseResponse {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_CLIENT_ERROR = -1;
    /**
     * Read from the runtime class at construction, so each subclass gets its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    public boolean success;
    /**
     * Starts empty rather than null, so callers can read it before any decode.
     */
    protected String error = "";
    protected int errorCode;
    protected boolean exception;
    protected String exceptionMsg;
    protected int exceptionStatusCode;
    protected JSONObject json = null;
    private boolean isOpen = false;
    private int type;
    private Headers headers;

    public BaseResponse() {
    }

    /**
     * Uses optBoolean, so a present value that is not a boolean yields false instead of throwing.
     */
    public static boolean getBoolean(JSONObject json, String key) throws Exception {
        if (json.has(key) == true && json.isNull(key) == false) {
            return json.optBoolean(key);
        }
        return false;
    }

    /**
     * Like the other numeric readers, returns 0 for a missing or null key but throws a
     * JSONException when the value cannot be converted, such as "abc".
     */
    public static double getDouble(JSONObject json, String key) throws Exception {
        if (json.has(key) == true && json.isNull(key) == false) {
            return json.getDouble(key);
        }
        return 0;
    }

    public static int getInt(JSONObject json, String key) throws Exception {
        if (json.has(key) == true && json.isNull(key) == false) {
            return json.getInt(key);
        }
        return 0;
    }

    /**
     * Returns null rather than an empty array for a missing or null key, so callers must check
     * before iterating.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) throws Exception {
        if (json.has(key) == true && json.isNull(key) == false) {
            return json.getJSONArray(key);
        }
        return null;
    }

    public static long getLong(JSONObject json, String key) throws Exception {
        if (json.has(key) == true && json.isNull(key) == false) {
            return json.getLong(key);
        }
        return 0;
    }

    /**
     * org.json's getString turns non-string values into text, so the number 12 comes back as "12";
     * a missing or null key gives null.
     */
    public static String getString(JSONObject json, String key) throws Exception {
        if (json.has(key) == true && json.isNull(key) == false) {
            return json.getString(key);
        }
        return null;
    }

    /***
     * @param buf 响应的原始数据，先解析公共字段，有"data"时再解析主体
     * @throws Exception
     */
    public void decode(byte[] buf) throws Exception {
        // A response already flagged through raiseException or setException is not parsed; its
        // stored error is appended to the failure message.
        if (isException()) {
            throw (new RequestException(CursorUtils.getStringRes(R.string.search_response_msg_error) + error));
        } else {

            JSONObject json = decodeHeader(buf);
            // decodeHeader returns null when the bytes are not a JSON object, and that becomes a
            // RequestException here.
            if (json == null) {
                throw (new RequestException(CursorUtils.getStringRes(R.string.search_response_error) + error));
            } else {
                // Stored before decodeBody, so getJson returns the whole object even when there is
                // no body.
                this.json = json;

                // json能正常被解析
                if (json.isNull("data") || json.getString("data").equals("")) {
                    return;
                } else {
                    decodeBody(json);
                }
            }
        }
    }

    /**
     * 解析主体内容
     */
    protected abstract void decodeBody(JSONObject json) throws Exception;

    /**
     * 解析success/error/errorCode公共字段，返回整个JSON对象，解析失败时返回null
     */
    public JSONObject decodeHeader(byte[] buf) throws Exception {
        JSONObject json = null;
        try {
            String jsonString = new String(buf, "UTF-8");
            Logger.info("HttpRemoter", "返回消息(" + getClass().getSimpleName() + "):" + jsonString);
            json = new JSONObject(jsonString);
            // optBoolean and optInt default to false and 0, so a reply without these fields reads
            // as a failure with errorCode 0.
            this.success = json.optBoolean("success");
            this.error = json.optString("error");
            this.errorCode = json.optInt("errorCode");
            // A failed reply with no error text gets the generic response-error string, so after
            // this step a failed reply always carries some message.
            if (!this.success && StringUtils2.isBlank(this.error)) {
                this.error = CursorUtils.getStringRes(R.string.search_response_error);
            }
        } catch (Throwable e) {
            Logger.info("HttpRemoter", "返回消息(" + getClass().getSimpleName() + "):" + e.getMessage());
        }
        return json;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public int getExceptionStatusCode() {
        return exceptionStatusCode;
    }

    public Headers getHeaders() {
        return headers;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getType() {
        return type;
    }

    /**
     * 是否为EMPServer返回的消息
     */
    public boolean isEMPServerMessage() {
        return getType() == 0
                || getType() == 1;

    }

    public boolean isException() {
        return exception;
    }

    /***
     * 是否为客户端构造出来的消息
     */
    public boolean isFakeMessage() {
        // Compares the type, not the error code, with CODE_CLIENT_ERROR; the type comes from the
        // request through setType.
        return getType() == BaseResponse.CODE_CLIENT_ERROR;
    }

    public boolean isOk() {
        return !exception && success;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isServerEndPointMissing() {
        return exceptionStatusCode == 404;
    }

    public boolean isSessionTimeout() {
        // errorCode 2 marks an expired session; NetRequestHelper.handleError sends such EMP-server
        // or client-built replies into the re-login dialog.
        return !isOk() && errorCode == 2;
    }

    public boolean isSuccess() {
        return success;
    }

    public void raiseException(String message) {
        // -1 equals CODE_CLIENT_ERROR, so handleError shows the message as a toast. isOk turns
        // false, and a later decode throws.
        this.errorCode = -1;
        this.error = message;
        this.exception = true;
        this.exceptionMsg = message;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public void setExceptionStatusCode(int exceptionStatusCode) {
        this.exceptionStatusCode = exceptionStatusCode;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setType(int type) {
        this.type = type;
    }

    /***
     * 验证返回的结果是否有效，用于外部有一些额外的特殊操作要执行,默认返回真。
     */
    public ValidationResult validate() {
        // Subclasses override this to reject replies that decoded without error; the default is
        // the shared always-valid result.
        return ValidationResult.OK;
    }

}
