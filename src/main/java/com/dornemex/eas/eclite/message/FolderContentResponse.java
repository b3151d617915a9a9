package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a group folder's contents (the reply to GroupFileListRequest): the files from
 * data.data, and the folder's own name and id from data. fileList starts empty.
 */
public class FolderContentResponse extends BaseResponse {

	public List<KdFile> fileList = new ArrayList<KdFile>();
	public String folderName;
	public String folderId;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject dataObj = body.optJSONObject("data");
		if (dataObj == null) {
			return;
		}
		folderName = dataObj.optString("folderName");
		folderId = dataObj.optString("folderId");
		JSONArray array = dataObj.optJSONArray("data");
		if (array != null) {
			fileList = new ArrayList<KdFile>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					fileList.add(new KdFile(json));
				}
			}
		}
	}
}
