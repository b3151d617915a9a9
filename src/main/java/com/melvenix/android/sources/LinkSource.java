/*
 * Holds a fixed list with a single DefaultEmojiCategory, built once in the constructor and
 * returned as the same list on every call.
 */
package com.melvenix.android.sources;

import com.melvenix.android.emoji.category.DefaultEmojiCategory;
import com.melvenix.android.emoji.category.EmojiCategory;

import java.util.ArrayList;
import java.util.List;

public class LinkSource implements ItemSource {
	private List<EmojiCategory> items = new ArrayList<EmojiCategory>();
	public LinkSource(){
		items.add(new DefaultEmojiCategory());
	}
	
	@Override
	public List<EmojiCategory> getItems() {
		return items;
	}

}
