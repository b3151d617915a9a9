/*
 * Builds and sends one usage collection request. A caller creates it, then calls one of the set
 * methods, each of which writes a type string and a record into the single shared
 * CollectorContainer. A later set call replaces the earlier one, so only the last record is sent.
 * getPureJSON turns that container into the request body with Gson when the request is built.
 */
package com.galvonex.assistant.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.assistant.model.ClearCancelAction;
import com.galvonex.assistant.model.CollectorContainer;
import com.galvonex.assistant.model.ContactAction;
import com.galvonex.assistant.model.NavigationAction;
import com.galvonex.assistant.model.UsageRecord;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;

public class DataCollectRequest extends BaseRequest<DataCollectRequest.DataCollectResult> {
    private CollectorContainer collectorContainerBean;

    public static final String APP = "app";
    public static final String CLICK = "click";
    public static final String SEARCH = "search";
    public static final String USERINFO = "userinfo";

    private static final String COLLECTION = "/gateway/robot-assistant/dataCollection";


    public DataCollectRequest(NetworkResponse2.RequestCallback<DataCollectResult> callback) {
        super(UrlHelper.getDefaultUrl(COLLECTION), callback);

        // Created in the constructor, before any setter runs, so every set method can write into
        // it.
        collectorContainerBean = new CollectorContainer();
    }

    /**
     * Returns a request whose callback passes success results to handleResult; callers still
     * choose the data with a set method.
     */
    public static DataCollectRequest create() {
        return new DataCollectRequest(new NetworkResponse2.RequestCallback<DataCollectResult>() {
            @Override
            protected void onSuccess(DataCollectResult result) {
                handleResult(result);
            }

            @Override
            protected void onError(NetworkException error) {

            }

            protected void handleResult(DataCollectResult result) {

            }
        });
    }

    /**
     * Click record holding only an id; selected stays unset.
     */
    public DataCollectRequest setData(String ids) {
        collectorContainerBean.setType(CLICK);

        UsageRecord usageRecord = new UsageRecord(ids);
        collectorContainerBean.setData(usageRecord);

        return this;
    }
    /**
     * The same click record with the selection stored; the int is boxed into the Integer field.
     */
    public DataCollectRequest setData(String ids, int selectorType) {
        collectorContainerBean.setType(CLICK);

        UsageRecord usageRecord = new UsageRecord(ids);
        usageRecord.setSelected(selectorType);
        collectorContainerBean.setData(usageRecord);

        return this;
    }
    /**
     * The action's own flags are written as well, because Gson serializes an object field using
     * the type of the value it holds.
     */
    public DataCollectRequest setAppData(NavigationAction action) {
        collectorContainerBean.setType(APP);
        collectorContainerBean.setData(action);

        return this;
    }

    public DataCollectRequest setUserInfoData(ContactAction action) {
        collectorContainerBean.setType(USERINFO);//处理userInfo
        collectorContainerBean.setData(action);

        return this;
    }
    public DataCollectRequest setSearchData(ClearCancelAction action) {
        collectorContainerBean.setType(SEARCH);//处理搜索和清除
        collectorContainerBean.setData(action);

        return this;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Serializes whatever type and data were set last; if no set method was called, both
        // fields are null.
        return ConfigUtils.getGson().toJson(collectorContainerBean);
    }

    @Override
    protected DataCollectResult parse(String json) throws JsonParseException2 {
        return null;
    }

    public class DataCollectResult {
    }
}
