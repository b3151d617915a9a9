/*
 * Downloads contact changes since a given update time and writes the raw reply body to a file path
 * chosen by the caller. The JSON body carries the stored open token and the update time, and the
 * headers add a fixed app key and a signature from EnvConfig. parseNetworkResponse skips JSON
 * parsing and copies the stream to mTargetFilePath, returning that File on success. setParams and
 * setTargetFilePath must both be called before sending.
 */
package com.galvonex.request;

import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPersonInfoRequest extends BaseRequest<File> {
    private static final String TAG = "DownloadPersonInfoRequest";
    private String mTargetFilePath;
    private String mUpdateTime;

    public DownloadPersonInfoRequest() {
        super(UrlHelper.buildUrl("/openaccess/contacts/getChangedAddress"), null);
    }

    public void setParams(String updateTime) {
        mUpdateTime = updateTime;
    }

    /**
     * 设置返回文件保存的路径
     */
    public void setTargetFilePath(String filePath) {
        mTargetFilePath = filePath;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The token is read from AppPrefs when the body is built, not when the request is created,
        // so a token that changes in between is the one sent.
        object.put("token", AppPrefs.getInstance().getOpenToken());
        object.put("updateTime", mUpdateTime);
        return object.toString();
    }

    @Override
    protected File parse(String se) throws JsonParseException2 {
        return null;
    }

    @Override
    public NetworkResponse2<File> parseNetworkResponse(NetworkResponse response) {
        NetworkResponse2<File> networkResponse2 = null;
        InputStream input = null;
        try {
            input = response.getInputStream();
            File toFile = new File(mTargetFilePath);
            // copyInputStreamToFile creates missing parent directories and overwrites an existing
            // file. A null path or null response throws here, and the catch turns it into an error
            // response instead of a crash.
            FileUtils.copyInputStreamToFile(input, toFile);
            networkResponse2 = NetworkResponse2.success(toFile);
        } catch (Exception e) {
            // The exception is logged and returned wrapped in NetworkException, so callers see a
            // failure rather than a null File.
            Logger.e(TAG, "写文件失败：", e);
            networkResponse2 = NetworkResponse2.error(new NetworkException(e));
        } finally {
            IOUtils.closeQuietly(input);
        }
        return networkResponse2;
    }
}
