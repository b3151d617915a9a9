/*
 * Supplies one FileEmojiCategory per entry of FileModels.emojiGroups and rebuilds that list on
 * every getItems() call.
 */
package com.melvenix.android.sources;

import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.category.FileEmojiCategory;
import com.melvenix.android.util.FileModels;

import java.util.ArrayList;
import java.util.List;

public class AppSource implements ItemSource {
	private List<EmojiCategory> items = new ArrayList<EmojiCategory>();

	public AppSource() {
		for (FileModels.FolderEntry group : FileModels.emojiGroups) {
			items.add(new FileEmojiCategory(group));
		}
	}

	@Override
	public List<EmojiCategory> getItems() {
		// The same list is cleared and refilled, so a reference from an earlier call changes with
		// it.
		items.clear();
		for (FileModels.FolderEntry group : FileModels.emojiGroups) {
			items.add(new FileEmojiCategory(group));
		}
		return items;
	}
}
