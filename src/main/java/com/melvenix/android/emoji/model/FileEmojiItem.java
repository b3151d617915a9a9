/*
 * Adapts a file-backed emoji entry: the PNG path is the thumbnail, the GIF path the original, and
 * the name is the folder name passed in by the caller.
 */
package com.melvenix.android.emoji.model;

import com.melvenix.android.util.FileModels;

public class FileEmojiItem implements EmojiItem {
	private FileModels.FileEntry entry;
	/**
	 * Holds the group name given to the constructor, not a name taken from the entry.
	 */
	private String fileName;
	
	public FileEmojiItem(String groupName, FileModels.FileEntry entry) {
		this.fileName = groupName;
		this.entry = entry;
	}

	@Override
	public String getFileId() {
		return entry.getFileId();
	}

	@Override
	public String getInfo() {
		return entry.getInfo();
	}

	@Override
	public String getName() {
		return fileName;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getThumbUrl() {
		return entry.getPngPath();
	}

	@Override
	public int getIconResource() {
		return 0;
	}

	@Override
	public String getOriginalUrl() {
		return entry.getGifPath();
	}

}
