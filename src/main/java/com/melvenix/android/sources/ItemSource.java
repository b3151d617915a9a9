/*
 * Common contract for objects that hand out a list of EmojiCategory.
 */
package com.melvenix.android.sources;

import com.melvenix.android.emoji.category.EmojiCategory;

import java.util.List;

public interface ItemSource {
	public List<EmojiCategory> getItems();
}
