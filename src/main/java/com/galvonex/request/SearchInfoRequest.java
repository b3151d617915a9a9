/*
 * Searches for information by a word with paging. setWork, setBegin and setCount fill fields that
 * getPureJSON serializes, the headers gain an appkey and signature, and parse turns the JSON
 * object reply into a SearchResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.model.SearchResult;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchInfoRequest extends BaseRequest<SearchResult> {

	public SearchInfoRequest(NetworkResponse2.RequestCallback<SearchResult> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/newrest/searchInfo"), callback);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	@Override
	protected SearchResult parse(String response) throws JsonParseException2 {
		try {
			// A reply that is not a JSON object raises JSONException, which is rethrown as
			// JsonParseException2. Other exceptions from the SearchResult constructor are not
			// caught here.
			JSONObject data = new JSONObject(response);
			return new SearchResult(data);
		} catch (JSONException e) {
			throw new JsonParseException2(e);
		}
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject data = new JSONObject();
		// The field named work is sent under the key word.
		data.put("word", work);
		// Paging numbers go out as strings, e.g. begin 20 and count 10 give "20" and "10". Left
		// unset, both are "0".
		data.put("begin", "" + begin);
		data.put("count", "" + count);
		return data.toString();
	}

	private String work;
	private int begin;
	private int count;

	public void setWork(String work) {
		this.work = work;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
