/*
 * Splits a file-list reply into unread and read KdFile lists taken from data.noReadFile and
 * data.readFile. Each file's read flag is set by the list it came from.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnreadFileListResponse extends BaseResponse {
	public List<KdFile> noReadFiles = new ArrayList<KdFile>();
	public List<KdFile> readFiles = new ArrayList<KdFile>();

	@Override
	protected void decodeBody(JSONObject jsonObject) throws Exception {
		JSONObject json = jsonObject.optJSONObject("data");
		if (json != null) {
			JSONArray noreadFilesJson = json.optJSONArray("noReadFile");
			if (noreadFilesJson != null) {
				// Each list is replaced only when its array exists; otherwise the initial empty
				// list remains, so decoding never leaves either list null.
				noReadFiles = new ArrayList<KdFile>(noreadFilesJson.length());
				mergeModules(noReadFiles, noreadFilesJson, false);
			}
			JSONArray readFilesJson = json.optJSONArray("readFile");
			if (readFilesJson != null) {
				readFiles = new ArrayList<KdFile>(readFilesJson.length());
				mergeModules(readFiles, readFilesJson, true);
			}
		}
	}

	private void mergeModules(List<KdFile> arrays, JSONArray json, boolean readFlag) {
		for (int i = 0; i < json.length(); i++) {
			// An entry that is not an object gives null here and is skipped, so the list can be
			// shorter than the array.
			JSONObject jsonModule = json.optJSONObject(i);
			if (jsonModule != null) {
				KdFile file = new KdFile(jsonModule);
				file.setIsRead(readFlag);
				arrays.add(file);
			}
		}
	}
}
