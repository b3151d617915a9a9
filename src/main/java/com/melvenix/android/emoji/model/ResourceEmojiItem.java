/*
 * Emoji drawn from a local drawable resource with its info text, and no file id, name or URLs. The
 * type starts at 0 and changes through setType, which DefaultEmojiCategory uses to mark delete
 * entries with -2.
 */
package com.melvenix.android.emoji.model;

public class ResourceEmojiItem implements EmojiItem {
	private int iconResource;
	private String mInfo;
	private int mType = 0;

	public ResourceEmojiItem(int iconResource, String mInfo) {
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
