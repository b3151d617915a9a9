package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.FileInfo;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the files of a document folder, or of one file type when no folder is given. The query
 * (pfolder_id, offset, limit, type) is built with addKeyParam and sent as a GET.
 */
public class FileListRequest extends ApiRequest<List<KdFile>> {
    public static final String InterfaceUrl = "docrest/doc/user/filelist";

    private final Map<String, String> params = new HashMap<>();

    public FileListRequest(NetworkResponse2.RequestCallback<List<KdFile>> callback) {
        super(0, UrlHelper.getDocUrl(InterfaceUrl), callback);
    }

    public void addKeyParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected List<KdFile> parse(String data) throws JsonParseException2 {
        try {
            List<FileInfo> infos = new Gson().fromJson(data, new TypeToken<List<FileInfo>>() {}.getType());
            List<KdFile> files = new ArrayList<>();
            if (infos != null) {
                for (FileInfo info : infos) {
                    files.add(new KdFile(info));
                }
            }
            return files;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
