/*
 * Posts a task comment to "/taskNew/comment.json", sending its three public fields as parameters.
 */
package com.melvenix.android.request;

import com.melvenix.android.util.DensityUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaskCommentRequest extends SnsPostRequest {

    /**
     * 内容
     */
    public String mContent;

    /**
     * 任务id
     */
    public String mTaskNewId;

    /**
     * 评论id
     */
    public String mTaskCommentId;

    public TaskCommentRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super("/taskNew/comment.json", callback);
    }

    @Override
    public Map<String, String> getParams() {
        // Builds a fresh map on each call and ignores setParams; a field is sent only when
        // DensityUtils.isEmpty reports it non-empty, so unset fields are left out, not sent blank.
        HashMap<String, String> params = new HashMap<>();
        if (!DensityUtils.isEmpty(mContent)) {
            params.put("content", mContent);
        }

        if (!DensityUtils.isEmpty(mTaskNewId)) {
            params.put("taskNewId", mTaskNewId);
        }

        if (!DensityUtils.isEmpty(mTaskCommentId)) {
            params.put("taskCommentId", mTaskCommentId);
        }

        return params;
    }

}
