/*
 * Registers KdFile entries with the document service's file create endpoint. It sends a needDetail
 * flag and a Gson-built list of the files' FileInfo objects as form parameters. addFileInfo or
 * addFileInfos stores the file list and puts its JSON under the file key before the request is
 * sent. handleRawResultData returns true, and parse reads errCode and data from the top level of
 * the reply. Depending on mNeedFileDetail, parse either builds one new KdFile from the first
 * returned FileDetail or writes server file ids back onto the stored KdFile objects, matched by
 * tpFileId.
 */
package com.galvonex.request;

import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.FileInfo;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenKdFileRequest extends ApiRequest<List<KdFile>> {
    /**
     * Relative path that already carries the lappName query; both constructors pass it to
     * UrlHelper.buildAppUrl.
     */
    public static final String InterfaceUrl = "/docrest/tp/file/create?lappName=document";
    private List<KdFile> mKdFileInfos;
    /**
     * Returned as-is by getParams. It holds needDetail from construction, and also file once a
     * file setter has run.
     */
    private HashMap<String, String> mParamMap = new HashMap<>();
    private boolean mNeedFileDetail;

    public GenKdFileRequest(NetworkResponse2.RequestCallback<List<KdFile>> callback) {
        super(1, UrlHelper.buildAppUrl(InterfaceUrl), callback);
        // The one-argument constructor always sends needDetail as the string false, so parse takes
        // the file-id matching branch.
        mParamMap.put("needDetail", String.valueOf(false));
        mNeedFileDetail = false;
    }

    public GenKdFileRequest(NetworkResponse2.RequestCallback<List<KdFile>> callback, boolean needFileDetail) {
        super(1, UrlHelper.buildAppUrl(InterfaceUrl), callback);
        mParamMap.put("needDetail", String.valueOf(needFileDetail));
        mNeedFileDetail = needFileDetail;
    }

    /**
     * Each call replaces the stored list with a new one-element list, so calling it twice keeps
     * only the second file. A null argument leaves the request unchanged.
     */
    public void addFileInfo(KdFile kdFile) {
        if (kdFile != null) {
            mKdFileInfos = new ArrayList<>();
            mKdFileInfos.add(kdFile);
            FileListBody body = new FileListBody();
            body.files = new ArrayList<>();
            body.files.add(kdFile.getFileInfo());
            // The SerializedName on FileListBody.files makes the value look like {"file":[...]},
            // and that string becomes the file parameter.
            mParamMap.put("file", new Gson().toJson(body));
        }
    }

    /**
     * Keeps the caller's list object itself, so parse later sets file ids on those same KdFile
     * instances. A null or empty list is ignored and any earlier values stay.
     */
    public void addFileInfos(List<KdFile> kdFiles) {
        if (kdFiles != null && !kdFiles.isEmpty()) {
            mKdFileInfos = kdFiles;

            List<FileInfo> fileInfos = new ArrayList<>();
            for (KdFile kdFile : kdFiles) {
                fileInfos.add(kdFile.getFileInfo());
            }
            FileListBody body = new FileListBody();
            body.files = fileInfos;
            mParamMap.put("file", new Gson().toJson(body));
        }
    }

    @Override
    public Map<String, String> getParams() {
        return mParamMap;
    }


    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected List<KdFile> parse(String s) throws JsonParseException2 {
        try {
            JSONObject jResult = new JSONObject(s);
            // optInt returns 0 when errCode is absent, so a reply without errCode is treated as
            // success.
            int errCode = jResult.optInt("errCode");
            if (errCode != 0) {
                // This exception is thrown inside the try, so the catch below wraps it a second
                // time.
                throw new JsonParseException2(new Exception("server error"));
            }

            List<KdFile> result = null;
            JSONArray jdata = jResult.optJSONArray("data");
            // If data is missing or is not an array, the result is null rather than an error.
            if (jdata == null) {
                return result;
            }
            // With detail on, only the first element is used. For a data array of three details,
            // the result is a one-item list built from element 0. An empty array fails in get(0)
            // and is reported as a parse error.
            if (mNeedFileDetail) {
                Gson gson = new Gson();
                List<FileDetail> fileDetails = gson.fromJson(jdata.toString(), new TypeToken<List<FileDetail>>() {}.getType());
                result = new ArrayList<>();
                KdFile kdFile = new KdFile();
                kdFile.updateFileDetail(fileDetails.get(0));
                result.add(kdFile);
            } else {
                Gson gson = new Gson();
                List<JsonFileInfo> jsonFileInfos = gson.fromJson(jdata.toString(), new TypeToken<List<JsonFileInfo>>() {}.getType());
                for (JsonFileInfo jsonFileInfo : jsonFileInfos) {
                    // mKdFileInfos is set by addFileInfo or addFileInfos; if neither was called
                    // this loop throws.
                    for (KdFile kdFile : mKdFileInfos) {
                        // Matching ignores case. A reply entry with no matching tpFileId is
                        // skipped, and a null tpFileId in the reply throws and ends up as a parse
                        // error.
                        if (jsonFileInfo.tpFileId.equalsIgnoreCase(kdFile.getTpFileId())) {
                            kdFile.setFileId(jsonFileInfo.fileId);
                            break;
                        }
                    }
                }
                // Returns the request's file list, with file ids written onto the caller's
                // items.
                result = mKdFileInfos;
            }
            return result;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }


    }

    /**
     * Serialisation shape for the file parameter. Gson writes only the files field, under the name
     * file, and skips the synthetic reference to the enclosing request.
     */
    protected class FileListBody {
        @SerializedName( "file")
        List<FileInfo> files;
    }

    /**
     * Target type for each data entry when detail is off; only fileId and tpFileId are read from
     * each entry.
     */
    protected class JsonFileInfo implements IProguardKeeper {
        @SerializedName("fileId")
        String fileId;
        @SerializedName("tpFileId")
        String tpFileId;
    }
}
