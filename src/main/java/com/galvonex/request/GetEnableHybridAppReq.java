/*
 * Posts an eid and an app id as JSON to the getEnableHybridApp endpoint and maps the reply onto
 * ResponseData using the Gson instance supplied by ConfigUtils. setAppId and setEId should run
 * before the body is built; a value left null is omitted from the JSON. ResponseData only holds
 * the reply values, with a getter and setter for each, for whoever handles the callback.
 */
package com.galvonex.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class GetEnableHybridAppReq extends BaseRequest<GetEnableHybridAppReq.ResponseData> {

    private String mAppId;
    private String mEId;

    public GetEnableHybridAppReq(NetworkResponse2.RequestCallback<ResponseData> callback) {
        super(UrlHelper.buildServiceUrl("openaccess/hybrid/getEnableHybridApp"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // The JSON key is eid in lower case, although the field and setter spell it EId; only the
        // key reaches the server.
        jsonObj.put("eid", mEId);
        jsonObj.put("appId", mAppId);
        return jsonObj.toString();
    }

    @Override
    protected ResponseData parse(String s) throws JsonParseException2 {
        // How reply keys map to fields depends on how that Gson instance is configured. Keys
        // absent from the reply leave the int fields 0 and the strings null.
        return ConfigUtils.getGson().fromJson(s, ResponseData.class);
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setEId(String eId) {
        mEId = eId;
    }

    /**
     * Non-static inner class, so building one by hand needs an enclosing request; parse leaves
     * construction to Gson.
     */
    public class ResponseData implements IProguardKeeper {
        private int channel;
        private String fileUrl;
        private String appIndex;
        /**
         * size is stored as a string, so any numeric use requires the caller to parse it.
         */
        private String size;
        private String MD5;
        private String codeVer;
        private int ver;
        private String titleBgColor;
        private String titlePbColor;

        public String getAppIndex() {
            return appIndex;
        }

        public void setAppIndex(String appIndex) {
            this.appIndex = appIndex;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public String getCodeVer() {
            return codeVer;
        }

        public void setCodeVer(String codeVer) {
            this.codeVer = codeVer;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getMD5() {
            return MD5;
        }

        public void setMD5(String MD5) {
            this.MD5 = MD5;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getTitleBgColor() {
            return titleBgColor;
        }

        public void setTitleBgColor(String titleBgColor) {
            this.titleBgColor = titleBgColor;
        }

        public String getTitlePbColor() {
            return titlePbColor;
        }

        public void setTitlePbColor(String titlePbColor) {
            this.titlePbColor = titlePbColor;
        }

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }
    }
}
