/*
 * Turns the file array nested at data.data of a user file listing into KdFile objects, each one
 * marked as unread.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupFileListUserResponse extends BaseResponse {
	
	/**
	 * Starts as an empty list, so callers get an empty list rather than null when data or the
	 * nested array is missing.
	 */
	public List<KdFile> files = new ArrayList<KdFile>();

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject dataObj = body.optJSONObject("data");
		if(dataObj != null) {
			JSONArray array = dataObj.optJSONArray("data");
			if(array != null) {
				files = new ArrayList<KdFile>(array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					if(json != null) {
						KdFile file  =new KdFile(json);
						// Every file from this reply is marked unread, whatever the JSON says.
						file.setIsRead(false);
						files.add(file);
					}
				}
			}
		}
	}
	
	

}
