package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a group's recent files: the entries of data.data and the paging cursor for the next
 * page (page = data.lastFlag, pageNum = data.lastCount, sent back by FileListRequest). dirs starts
 * empty.
 */
public class GroupDirResponse extends BaseResponse {

	public List<KdFile> dirs = new ArrayList<KdFile>();
	public int page;
	public int pageNum;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject dataObj = body.optJSONObject("data");
		if (dataObj == null) {
			return;
		}
		page = dataObj.optInt("lastFlag");
		pageNum = dataObj.optInt("lastCount");
		JSONArray array = dataObj.optJSONArray("data");
		if (array != null) {
			dirs = new ArrayList<KdFile>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					dirs.add(new KdFile(json));
				}
			}
		}
	}
}
