/*
 * Fetches detail for a shared document file from the doc service. addParameter fills one JSON body
 * with the ids and fixed paging values before the request is sent. parse maps the reply into a
 * FileDetail with Gson and raises a non-positive uploadCount to 1. It then resolves the user ids,
 * with duplicates removed, into Person objects, using one of two lookups chosen by the extPerson
 * flag.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DocFileDetailRequest extends BaseRequest<FileDetail> {
    public static final String InterfaceUrl = "docrest/doc/user/finddetailinfo";
    /**
     * Created once per request object; a second addParameter call overwrites the same keys.
     */
    private JSONObject mJsonObject;
    /**
     * Selects the lookup for user ids in parse: true uses the query by wb user id, false uses the
     * cache lookup by person id.
     */
    private boolean mExtPerson = false;

    public DocFileDetailRequest(NetworkResponse2.RequestCallback<FileDetail> requestCallback, boolean extPerson) {
        super(UrlHelper.getDocUrl(InterfaceUrl), requestCallback);
        mJsonObject = new JSONObject();
        mExtPerson = extPerson;
    }

    public void addParameter(String networkId, String dedicatorId, String threadId, String messageId, String fileId) {
        try {
            mJsonObject.put("networkId", networkId);
            mJsonObject.put("dedicatorId", dedicatorId);
            mJsonObject.put("threadId", threadId);
            mJsonObject.put("messageId", messageId);
            mJsonObject.put("fileId", fileId);
            // The body always asks for the first page of 20 in descending order; addParameter
            // takes no arguments for these.
            mJsonObject.put("pageIndex", 0);
            mJsonObject.put("pageSize", 20);
            mJsonObject.put("desc", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mJsonObject.toString();
    }

    @Override
    protected FileDetail parse(String result) throws JsonParseException2 {
        // An empty reply gives a null result instead of an exception.
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        FileDetail fileDetail = new Gson().fromJson(result, FileDetail.class);
        // A count of zero or below is reported as 1; for example, an uploadCount of -3 becomes 1.
        if (fileDetail.uploadCount <= 0) {
            fileDetail.uploadCount = 1;
        }

        if (fileDetail.users != null) {
            fileDetail.personDetailList = new ArrayList<Person>();
            // LinkedHashSet removes repeated ids but keeps first-seen order; for example, [a, b,
            // a] becomes [a, b].
            LinkedHashSet<String> listTemp = new LinkedHashSet<String>(fileDetail.users);
            for (String id : listTemp) {
                Person person = mExtPerson ? PersonDataHelper.getInstance().getByWbUserIdQuery(id, true) : Cache.getPersonByPersonId(id);
                // Ids with no matching person are skipped, so personDetailList can be shorter than
                // users.
                if (person != null) {
                    fileDetail.personDetailList.add(person);
                }
            }
        }
        return fileDetail;
    }

}
