/*
 * Describes an HTTP request for the network sender. Subclasses set type, path, mode and method in
 * init(), which the constructor calls. They supply parameters, a JSON body, form fields or headers
 * by overriding getters that return null here. Mode 1 is the default and mode 2 marks streaming
 * content. toString treats modes 1 and 3 as parameter-based and every other mode as carrying a
 * JSON body. Because init() runs inside the superclass constructor, a subclass's own field
 * initializers have not run yet when it executes.
 */
package com.dornemex.eas.eclite.support.net;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.networksdk.transport.ProgressRequestBody;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述请求的信息
 */
@Deprecated
public abstract class BaseRequest {
    protected int mode = 1;
    protected int type;
    protected String method = "POST";
    protected String actionPath;

    private ProgressRequestBody.ProgressListener progressListener;

    public BaseRequest() {
        init();
    }

    public abstract void init();

    public abstract Header[] getParams();

    public JSONObject getJsonBody() throws Exception {
        return null;
    }

    public HashMap<String, String> getFormParams() {
        return null;
    }

    ;

    public Header[] getHeaders() {
        return null;
    }

    ;

    /**
     * 内容是否为流
     */
    public boolean isStreaming() {
        return mode == 2;
    }

    public String getNormalizedPath() {
        // A path without a leading slash gets one, so "user/info" becomes "/user/info"; a path
        // already starting with "/" is returned unchanged.
        return actionPath != null && actionPath.startsWith("/") ? actionPath : "/" + actionPath;
    }

    /**
     * HTTP请求方法，GET/POST
     */
    public String getMethod() {
        return method;
    }

    /**
     * 请求模式，包括表单/json/流类型
     */
    public int getMode() {
        return mode;
    }

    public ProgressRequestBody.ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * 返回请求类型(云之家服务器、MCLOUD服务器)
     */
    public int getType() {
        return type;
    }

    /**
     * 设置URI路径部分
     */
    protected void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    protected void setTypeAndPath(int type, String actionPath) {
        this.type = type;
        this.actionPath = actionPath;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Types 0 and 1 get the EMP server label and any other type gets the MCLOUD label, the
        // same split that isEMPServerMessage uses on the response.
        sb.append("type:" + (type == 0 || type == 1 ? CursorUtils.getStringRes(R.string.empserver_end) : CursorUtils.getStringRes(R.string.mcloud_end)));
        sb.append(" actionPath");
        sb.append(":" + actionPath);
        // If getParams or getJsonBody throws, the exception is printed and the text built so far
        // is returned.
        try {
            if (mode == 1 || mode == 3) {
                sb.append(" params:" + (getParams() != null ? Arrays.asList(getParams()) : ""));
            } else {
                sb.append(getJsonBody() != null ? getJsonBody().toString() : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
