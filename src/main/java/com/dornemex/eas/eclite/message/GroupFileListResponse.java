/*
 * Turns the data object of a group file listing into KdFile objects and keeps the folder and file
 * offsets that the reply returns for paging.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupFileListResponse extends BaseResponse {
	
	public List<KdFile> files;
	
	public int folderOffset;
	
	public int fileOffset;
	

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject data = body.optJSONObject("data");
		if(data != null) {
			JSONArray array = data.optJSONArray("content");
			if(array !=null) {
				// files stays null when data or content is missing, so callers must check for
				// null. Array entries that are not objects are skipped, so the list can be shorter
				// than the array.
				files = new ArrayList<KdFile>(array.length());
				for(int i = 0; i < array.length(); i ++) {
					JSONObject fileJson = array.optJSONObject(i);
					if(fileJson != null) {
						KdFile file = new KdFile(fileJson);
						files.add(file);
					}
				}
			}
			// optInt returns 0 for an absent key, which is the same value the request offsets
			// start with.
			folderOffset = data.optInt("folderOffset");
			fileOffset = data.optInt("fileOffset");
		}
	}
}
