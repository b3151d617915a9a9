/*
 * Sends a search for the people who uploaded files in a chat group and turns the reply into a list
 * of FilterAuthorItem. Callers set page, count and groupId, then the request is sent. getPureJSON
 * serializes those fields, and parse reads the reply's "list" array.
 */
package com.galvonex.search.file.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.result2.JsonListParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class FileUploaderSearchRequest extends BaseRequest<List<FilterAuthorItem>> {

   public int page = 1;

   public int count = 10;

   public String groupId;

   public FileUploaderSearchRequest() {
      super(UrlHelper.getDefaultUrl("xuntong/ecLite/convers/v2/file/uploaders/search.action"), null);
   }

   public FileUploaderSearchRequest(
       NetworkResponse2.RequestCallback<List<FilterAuthorItem>> listener) {
      super(UrlHelper.getDefaultUrl("xuntong/ecLite/convers/v2/file/uploaders/search.action"), listener);
   }

   @Override
   public String getPureJSON() throws JSONException {
      JSONObject jo = new JSONObject();
      // putOpt skips null values, so a null groupId is left out of the body. Page and count are
      // ints, so they are always sent.
      jo.putOpt("count", count).putOpt("page", page)
          .putOpt("groupId", groupId);
      return jo.toString();
   }

   @Override
   protected List<FilterAuthorItem> parse(String json) {
      // Stays null, and is returned as null, when the body is not a JSON object, has no "list"
      // array, or any step below throws, because every exception is caught.
      List<FilterAuthorItem> item = null;
      try {
         JSONObject res = new JSONObject(json);
         item = JsonListParser.parseList(res.optJSONArray("list").toString(),
             FilterAuthorItem.class);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return item;
   }
}
