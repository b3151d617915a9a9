/*
 * Same shape as ResourceEmojiItem: a drawable resource id and info string, null for file id, name
 * and URLs. Its type starts at 0 and changes only through setType.
 */
package com.melvenix.android.emoji.model;

public class StaticEmojiItem implements EmojiItem {
	private int iconResource;
	private String mInfo;
	private int mType = 0;

	public StaticEmojiItem(int iconResource, String mInfo) {
		this.iconResource = iconResource;
		this.mInfo = mInfo;
	}

	@Override
	public String getFileId() {
		return null;
	}

	@Override
	public String getInfo() {
		return mInfo;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getType() {
		return mType;
	}

	/**
	 * The only mutator; the resource id and info stay as the constructor set them.
	 */
	public void setType(int mType) {
		this.mType = mType;
	}

	@Override
	public String getThumbUrl() {
		return null;
	}

	@Override
	public int getIconResource() {
		return iconResource;
	}

	@Override
	public String getOriginalUrl() {
		return null;
	}

}
