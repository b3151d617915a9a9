/*
 * Serves a JS bridge call that lets a page pick files and returns them as JSON. execute starts
 * KdFileMainActivity when TeamSettings.isYunPanJsEnabled() is true, or MyFileActivity otherwise,
 * passing the page's pLink and type options under requestCode07. onActivityResult forwards that
 * code to handleFileResult, which reads the file list, pLink flag and type back from the result.
 * With pLink set, it asks the server for the chosen files in one FileDownloadUrlRequest and
 * returns the server's data. Without it, each file is turned into a FileRecord and its JSON
 * locally, still through RequestManager.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.FileRecord;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.openaccess.request.FileDownloadUrlRequest;
import com.dornemex.openaccess.request.JsonArrayResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.ui.activity.KdFileMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择文件
 */
public class SelectFileOperation extends BaseOperation implements ActivityResultListener {

    public SelectFileOperation(Activity activity) {
        super(activity);
    }

    private void handleFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<KdFile> fileList = (List<KdFile>) data.getSerializableExtra("fileList");
            boolean isplink = data.getBooleanExtra("pLink", false);
            // fileType is final because the callback below reads it; a null type is sent to the
            // server as "0".
            final String fileType = data.getStringExtra("type");

            if (fileList != null && fileList.size() > 0) {
                if (isplink) {
                    RequestManager.getInstance().request(fileList, new RequestManager.RequestCallback<List<KdFile>>() {
                        // request and response are held on the callback so run can fill them and
                        // success can read the server's reply afterwards.
                        FileDownloadUrlRequest request = new FileDownloadUrlRequest();
                        JsonArrayResponse response = new JsonArrayResponse();

                        @Override
                        public void run(List<KdFile> param) throws AbsException {
                            // Joins the file ids with commas and trims the trailing comma: ids a,
                            // b, c build "a,b,c," and then "a,b,c". An empty list leaves an empty
                            // string.
                            StringBuilder fids = new StringBuilder();
                            for (KdFile v : param) {
                                fids.append(v.getFileId()).append(",");
                            }
                            if (fids.length() > 0
                                    && fids.lastIndexOf(",") == (fids.length() - 1)) {
                                fids.setLength(fids.length() - 1);
                            }
                            this.request.setFids(fids.toString());
                            this.request.setType(fileType == null ? "0" : fileType);
                            NetworkSender.send(this.request, this.response);
                        }

                        @Override
                        public void fail(List<KdFile> param, AbsException e) {
                            handleFailure(param, e);
                        }

                        public void handleFailure(List<KdFile> param, AbsException e) {
                            mResponse.fail(e.getMessage());
                            mResponse.dispatch();
                        }


                        @Override
                        public void success(List<KdFile> result) {
                            handleSuccess(result);
                        }

                        public void handleSuccess(List<KdFile> result) {
                            JSONObject data = new JSONObject();
                            // response was filled by NetworkSender.send in run; a reply that is
                            // not ok fails with an empty message.
                            if (response.isOk()) {
                                try {
                                    // If the put throws, the error is printed and the success
                                    // reply still goes out without a files key.
                                    data.put("files", response.getData());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mResponse.setData(data);
                                mResponse.setSuccess(true);
                                mResponse.dispatch();
                            } else {
                                mResponse.fail("");
                                mResponse.dispatch();
                            }
                        }
                    });
                } else {
                    RequestManager.getInstance().request(fileList, new RequestManager.RequestCallback<List<KdFile>>() {
                        // State shared between run and success: run fills fileRecords and
                        // jsonFiles, and success sends them and then drops the records.
                        ArrayList<FileRecord> fileRecords = null;
                        JSONArray jsonFiles = null;
                        FileRecord currentRecord = null;

                        @Override
                        public void run(List<KdFile> param) throws AbsException {
                            fileRecords = new ArrayList<FileRecord>(param.size());
                            for (KdFile kdFile : param) {
                                // Null entries are skipped, so the JSON array can be shorter than
                                // the picked list.
                                if (kdFile != null) {
                                    currentRecord = FileRecord.construct(kdFile);
                                    fileRecords.add(currentRecord);
                                }
                            }
                            if (fileRecords != null) {
                                jsonFiles = new JSONArray();
                                for (FileRecord record : fileRecords) {
                                    try {
                                        jsonFiles.put(record.toJson());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void fail(List<KdFile> param, AbsException e) {
                            handleFailure(param, e);
                        }

                        public void handleFailure(List<KdFile> param, AbsException e) {
                            if (param != null) {
                                param.clear();
                            }
                        }

                        @Override
                        public void success(List<KdFile> result) {
                            handleSuccess(result);
                        }

                        public void handleSuccess(List<KdFile> result) {
                            // Nothing is sent when the activity is null or finishing.
                            if (mActivity != null && !mActivity.isFinishing() && fileRecords != null) {
                                try {
                                    if (jsonFiles != null) {
                                        JSONObject data = new JSONObject();
                                        data.put("files", jsonFiles);
                                        mResponse.setData(data);
                                        mResponse.setSuccess(true);
                                        mResponse.dispatch();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Clearing and nulling the records releases them from the callback
                                // once the reply is built.
                                if (fileRecords != null) {
                                    fileRecords.clear();
                                    fileRecords = null;
                                }
                            }
                        }
                    });
                }
            }
        } else {
            mResponse.fail(CursorUtils.getStringById(R.string.user_cancel));
            mResponse.dispatch();
        }
    }

    /**
     * keepCallback is set first, because the answer comes later from onActivityResult.
     */
    @Override
    public void execute(JsRequest jsRequest, JsResponse res) throws Exception {
        res.setKeepCallback(true);
        JSONObject jobj = jsRequest.getParams();

        Intent intent = new Intent();
        if (jobj != null) {
            boolean isplink = jobj.optBoolean("pLink", false);
            // type defaults to "0" and pLink to false when the keys are missing; with no params at
            // all, neither extra is added.
            String type = jobj.optString("type", "0");
            intent.putExtra("pLink", isplink);
            intent.putExtra("type", type);
        }

        intent.putExtra("selectFileMode", true);
        intent.putExtra("extra_show_secfile", false);
        intent.putExtra("extra_from_js", true);
        // The team setting alone decides which of the two file screens opens; both get the same
        // extras and request code.
        if (TeamSettings.isYunPanJsEnabled()) {
            intent.setClass(mActivity, KdFileMainActivity.class);
        } else {
            intent.setClass(mActivity, MyFileActivity.class);
        }
        mActivity.startActivityForResult(intent, RequestCodes.requestCode07);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for requestCode07 are handled, and false is returned for every code.
        if(requestCode == RequestCodes.requestCode07) {
            handleFileResult(resultCode, data);
        }
        return false;
    }
}
