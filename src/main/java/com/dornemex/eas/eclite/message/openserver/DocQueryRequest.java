/*
 * Holds a query whose JSON body is filled in as setters are called: each setter writes its key
 * into one shared requestBody, which getJsonBody returns as is. The path comes from the
 * constructor or setActionPath and is used both by init and by getNormalizedPath.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONException;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class DocQueryRequest extends BaseRequest {

    /**
     * Action path; init reads it once when it runs, getNormalizedPath reads it on every call.
     */
    protected String requestUrl;

    /**
     * Created once in the constructor and returned by getJsonBody as the same object, so setters
     * called after the body was fetched still change it.
     */
    private JSONObject requestBody;
    private boolean desc;
    private int pageIndex;// 查找的页数
    private int sort;
    private String fileId;// 文件id
    private String filter;
    private String docBoxId;
    private String threadId; // 话题id
    private String dedicatorId;
    private int pageSize;
    private String networkId; // 网络id
    private String fileExt;

    public DocQueryRequest(String actionName) {
        this.requestUrl = actionName;
        this.requestBody = new JSONObject();
    }

    @Override
    public Header[] getParams() {
        return new Header[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        return this.requestBody;
    }

    @Override
    public void init() {
        // setMode is called before setTypeAndPath, and the path passed is whatever requestUrl
        // holds at the moment init runs.
        setMode(2);
        setTypeAndPath(6, this.requestUrl);
    }

    @Override
    public String getNormalizedPath() {
        return this.requestUrl;
    }

    public void setDesc(boolean desc) throws JSONException {
        this.desc = desc;
        this.requestBody.put("desc", desc);
    }

    public void setPageIndex(int pageIndex) throws JSONException {
        this.pageIndex = pageIndex;
        this.requestBody.put("pageIndex", pageIndex);
    }

    public void setSort(int sort) throws JSONException {
        this.sort = sort;
        this.requestBody.put("sort", sort);
    }

    public void setFileId(String fileId) throws JSONException {
        this.fileId = fileId;
        this.requestBody.put("fileId", fileId);
    }

    public void setFilter(String filter) throws JSONException {
        this.filter = filter;
        // With org.json, putting null removes the key, so setFilter(null) after setFilter("pdf")
        // leaves no "filter" in the body; the same holds for every String setter.
        this.requestBody.put("filter", filter);
    }

    public void setDocBoxId(String docBoxId) throws JSONException {
        this.docBoxId = docBoxId;
        this.requestBody.put("docBoxId", docBoxId);
    }

    public void setThreadId(String threadId) throws JSONException {
        this.threadId = threadId;
        this.requestBody.put("threadId", threadId);
    }

    public void setDedicatorId(String dedicatorId) throws JSONException {
        this.dedicatorId = dedicatorId;
        this.requestBody.put("dedicatorId", dedicatorId);
    }

    public void setFileExt(String fileExt) throws JSONException {
        this.fileExt = fileExt;
        this.requestBody.put("fileExt", fileExt);
    }

    public void setNetworkId(String networkId) throws JSONException {
        this.networkId = networkId;
        this.requestBody.put("networkId", networkId);
    }

    public void setPageSize(int pageSize) throws JSONException {
        this.pageSize = pageSize;
        this.requestBody.put("pageSize", pageSize);
    }

    @Override
    public void setActionPath(String op_actionName) {
        // Only the stored path changes; the body keeps every key already set.
        this.requestUrl = op_actionName;
    }

    /**
     * These three setters write the body only and keep no field copy.
     */
    public void setType(String type) throws JSONException {
        this.requestBody.put("type", type);
    }

    public void setSaveType(String save_type) throws JSONException {
        this.requestBody.put("saveType", save_type);
    }

    public void setQryType(int qryType) throws JSONException {
        this.requestBody.put("qryType", qryType);
    }
}
