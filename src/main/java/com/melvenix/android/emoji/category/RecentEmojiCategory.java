/*
 * Recent-emoji tab that wraps a list supplied by the caller and returns it as is.
 */
package com.melvenix.android.emoji.category;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.model.EmojiItem;

import java.util.List;

public class RecentEmojiCategory implements EmojiCategory {
	private List<EmojiItem> items;
	
	public RecentEmojiCategory(List<EmojiItem> items) {
		// Stored by reference without copying, so the caller's later changes show through
		// getItems.
		this.items = items;
	}

	@Override
	public String getBaseUri() {
		return null;
	}

	@Override
	public int getIconResource() {
		return R.drawable.recent_emojis;
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	@Override
	public int getType() {
		// Shares type 0 with the default category.
		return 0;
	}

	@Override
	public List<EmojiItem> getItems() {
		return items;
	}

}
