/*
 * Uploads local files as a multipart request to the document service and returns the server's
 * description of each stored file. setParam or setFilePaths supplies the paths, which getFilePaths
 * places under the single part name file. getParams adds the network id and user id from
 * UserPrefs, plus the openFile flag. parse turns the JSON array reply into one KdFile per element
 * and derives each file's extension from its name.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class UploadFileRequest extends MultipartRequest<List<KdFile>> {

    public UploadFileRequest(NetworkResponse2.RequestCallback<List<KdFile>> callback) {
        super(1, UrlHelper.getBaseUrl("/docrest/doc/file/uploadfile"), callback);
    }

    @Override
    protected List<KdFile> parse(String response) throws JsonParseException2 {
        List<KdFile> result = new ArrayList<KdFile>();
        // A null or empty reply yields an empty list instead of a parse error.
        if (response == null || response.isEmpty())
            return result;

        try {
            JSONArray jsonArray = new JSONArray(response);

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not a JSON object makes optJSONObject return null, so
                    // doParse throws NullPointerException. The catch wraps that in
                    // JsonParseException2.
                    KdFile kdFile = doParse(jsonArray.optJSONObject(i));
                    result.add(kdFile);
                }

            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return result;
    }

    private KdFile doParse(JSONObject json) {
        // Missing keys give "" for strings and 0 for length, so such an entry gets an empty name
        // and an empty extension.
        String id = json.optString("fileId");
        int size = json.optInt("length");
        String name = json.optString("fileName");
        String ext = getFileExt(name);
        String date = json.optString("uploadDate");
        return new KdFile(id, name, ext, size, date);
    }

    // The extension is returned in lower case
    private String getFileExt(String fileName) {
        String orignalFileName = fileName;
        fileName = fileName.toLowerCase();
        String ext = "";
        // Names with no dot, and names whose first dot is at position 0, yield "", e.g. ".profile"
        // gives "". Otherwise the text after the last dot is taken from the lower-cased name, so
        // "Report.v2.PDF" gives "pdf".
        if (fileName.indexOf(".") > 0) {
            int index = fileName.lastIndexOf('.');
            ext = fileName.substring(index + 1, orignalFileName.length());
        }

        return ext;
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> imagePaths = new HashMap<String, List<String>>();
        imagePaths.put("file", mFilePaths);
        return imagePaths;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Each parameter is added only when it has a value, so an empty network id or user id is
        // left out rather than sent blank.
        String netWorkId = UserPrefs.getNetworkId();
        if (!TextUtils.isEmpty(netWorkId)) {
            params.put("networkId", netWorkId);
        }

        String wbUserId = UserPrefs.getWbUserId();
        if (!TextUtils.isEmpty(wbUserId)) {
            params.put("userId", wbUserId);
        }

        // openFile is only ever sent as "true". When the flag is false the key is absent, not
        // "false".
        if (bOpenFile) {
            params.put("openFile", "true");
        }

        return params;
    }

    /**
     * The list starts empty, so getFilePaths has a list before any setter runs. setFilePaths then
     * stores the caller's list itself, not a copy.
     */
    private List<String> mFilePaths = new ArrayList<String>();
    private boolean bOpenFile = false;

    public void setFilePaths(List<String> filePaths) {
        this.mFilePaths = filePaths;
    }

    public void setOpenFile(boolean open) {
        bOpenFile = open;
    }

    public void setParam(List<String> filePaths, boolean open) {
        setFilePaths(filePaths);
        setOpenFile(open);
    }
}
