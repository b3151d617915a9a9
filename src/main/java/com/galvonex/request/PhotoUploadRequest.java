package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.melvenix.android.util.UrlHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads a photo taken for a light app, as the multipart part "file". The reply's data is handed
 * on as text.
 */
public class PhotoUploadRequest extends MultipartRequest<String> {
    private String photoPath;

    public PhotoUploadRequest(RequestCallback<String> callback) {
        super(1, UrlHelper.buildUrl("openapi/client/v1/file/upload/photo"), callback);
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> files = new HashMap<>();
        files.put("file", Arrays.asList(photoPath));
        return files;
    }

    @Override
    protected String parse(String rawData) throws JsonParseException2 {
        return rawData;
    }
}
