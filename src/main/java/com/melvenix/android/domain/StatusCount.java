/*
 * Holds the comment, like and rt counts and the favorite flag of one status, read from a JSON
 * object. listStatusCounts builds one of these per array element.
 */
package com.melvenix.android.domain;

import com.melvenix.android.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusCount {

	private String commentCount;
	private String id;
	private String likeCount;
	private String relayCount;
	private boolean favorite = false;

	public StatusCount(){
		
	}

	public StatusCount(JSONObject json) {
		init(json);
	}

	/**
	 * json must be non-null. Missing counts default to "0" and then pass through
	 * ListUtils.parsePositiveInt, whose string result is what the getters return. favorite is true
	 * for any non-zero number, so both 1 and -1 count.
	 */
	private void init(JSONObject json) {
		id = json.optString("id");
		commentCount = json.optString("comments", "0");
		likeCount = json.optString("like", "0");
		relayCount = json.optString("rt", "0");
		favorite = json.optLong("favorite", 0) != 0;

		likeCount = ListUtils.parsePositiveInt(likeCount);
		relayCount = ListUtils.parsePositiveInt(relayCount);
		commentCount = ListUtils.parsePositiveInt(commentCount);
	}

	/**
	 * Keeps the array's order and size. Each element must be a JSON object, since init reads from
	 * whatever optJSONObject returns.
	 */
	public static List<StatusCount> listStatusCounts(JSONArray array) {
		int length = array.length();
		List<StatusCount> counts = new ArrayList<StatusCount>(length);
		for (int i = 0; i < length; i++) {
			counts.add(new StatusCount(array.optJSONObject(i)));
		}
		return counts;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getId() {
		return id;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getRelayCount() {
		return relayCount;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public void setRelayCount(String relayCount) {
		this.relayCount = relayCount;
	}
}
