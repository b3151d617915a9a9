/*
 * Decodes a file list response by turning each object in the data array into a KdFile.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件列表
 */
public class FileListResponse extends BaseResponse {
	public List<KdFile> fileList;

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {

		JSONArray array = jo.optJSONArray("data");

		// fileList stays null when data is missing or is not an array, and non-object entries are
		// skipped, so the list can be shorter than the array.
		if (array != null) {
			fileList = new ArrayList<KdFile>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					KdFile kdFile = new KdFile(item);
					fileList.add(kdFile);
				}
			}
		}
	}

}
