/*
 * Category backed by a folder entry. The URI and icon URL come from the folder, and items wrap its
 * FileEntry objects, built on the first getItems call and cached.
 */
package com.melvenix.android.emoji.category;

import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.emoji.model.FileEmojiItem;
import com.melvenix.android.util.FileModels;

import java.util.ArrayList;
import java.util.List;

public class FileEmojiCategory implements EmojiCategory {
	private FileModels.FolderEntry fileGroup;
	private List<EmojiItem> items = new ArrayList<EmojiItem>();
	
	public FileEmojiCategory(FileModels.FolderEntry folderEntry) {
		this.fileGroup = folderEntry;
	}

	@Override
	public String getBaseUri() {
		return fileGroup.getUri();
	}

	@Override
	public int getIconResource() {
		return 0;
	}

	@Override
	public String getIconUrl() {
		// Plain concatenation of folder URI and logo, with no separator inserted between them.
		return fileGroup.getUri() + fileGroup.getLogo();
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public List<EmojiItem> getItems() {
		// For an empty folder the list stays empty and this loop runs again on each call.
		if (items.size() == 0) {
			for (FileModels.FileEntry entry : fileGroup.getItems()) {
				// Every item takes the folder's name, not a per-file name.
				items.add(new FileEmojiItem(fileGroup.getName(), entry));
			}
		}
		return items;
	}

}
