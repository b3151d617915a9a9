/*
 * Fetches the list of classifications with an empty JSON object as the body. parse maps each entry
 * of the reply's "list" array, field by field, into an AppClassify inside a ClassifyListResult. No
 * extra headers are added, so only the base class headers go out.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.AppClassify;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用分类列表
 */

public class ClassifyListRequest extends BaseRequest<ClassifyListRequest.ClassifyListResult> {

    public ClassifyListRequest(RequestCallback<ClassifyListResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/classify/listClassify"),requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // The body is always "{}"; the request has no parameters to filter the list.
        return jsonObject.toString();
    }

    @Override
    protected ClassifyListResult parse(String json) throws JsonParseException2 {
        // The result and its list are created before parsing, so the callback always gets a
        // non-null list. A malformed reply makes the JSONException get printed and swallowed, so
        // the caller sees an empty list instead of an error.
        ClassifyListResult result= new ClassifyListResult();
        result.classifies =new ArrayList<>();
        try {
            JSONObject all = new JSONObject(json);
            JSONArray jsonArray = all.optJSONArray("list");
           // If "list" is absent, optJSONArray returns null and this loop is skipped,
           // leaving the list empty.
           for (int i=0;jsonArray!=null&&i<jsonArray.length();i++){
               AppClassify appClassify =new AppClassify();
                // Missing keys take the optX defaults, e.g. an entry {"classifyId":"7"} yields
                // name "", count 0, order 0 and recommend false.
                appClassify.id=jsonArray.optJSONObject(i).optString("classifyId");
                appClassify.name=jsonArray.optJSONObject(i).optString("classifyName");
                appClassify.count=jsonArray.optJSONObject(i).optInt("count");
                appClassify.order=jsonArray.optJSONObject(i).optInt("order");
               appClassify.recommend=jsonArray.optJSONObject(i).optBoolean("recommend");
                result.classifies.add(appClassify);
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Plain holder whose only field is the parsed list, filled by parse.
     */
    public class  ClassifyListResult{
        public List<AppClassify> classifies;
    }
}
