/*
 * Holds the playback status fields that PlayInfoParser extracts from a key/value XML reply, one
 * field per recognised key. Fields absent from the XML keep Java defaults: null for strings, 0 for
 * numbers.
 */
package com.hpplay.model;

/**
 * 播放信息
 */
public class PlayInfo {

	private String packageName;// packagename

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	private String category;

	// sessionID
	private int sessionId;

	// Duration
	private int duration;

	// stoptype
	private String stopType;

	public void setStopType(String stopType) {
		this.stopType = stopType;
	}

	// currentpageurl
	private String currentPageUrl;

	public void setCurrentPageUrl(String currentPageUrl) {
		this.currentPageUrl = currentPageUrl;
	}

	// vdlist
	private String vdList;

	public void setVdList(String vdList) {
		this.vdList = vdList;
	}

	// vdnumber
	private String vdNumber;

	/**
	 * Kept as text even though the parser reads it from an integer element; setVdEid is handled
	 * the same way.
	 */
	public void setVdNumber(String vdNumber) {
		this.vdNumber = vdNumber;
	}

	// vdeid
	private String vdEid;

	public void setVdEid(String vdEid) {
		this.vdEid = vdEid;
	}

	// currentno
	private int currentNo;

	public void setCurrentNo(int currentNo) {
		this.currentNo = currentNo;
	}

	/**
	 * PlayInfoParser folds any state containing error, playfaile or playfailure into the single
	 * value error; other states are stored unchanged.
	 */
	private String state;

	private String reason;

	// currentvolume
	private int currentVolume;

	public void setCurrentVolume(int currentVolume) {
		this.currentVolume = currentVolume;
	}

	// volumemax
	private int volumeMax;

	public void setVolumeMax(int volumeMax) {
		this.volumeMax = volumeMax;
	}

	// Position
	private int position;

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setState(String state) {
		this.state = state;
	}

}
