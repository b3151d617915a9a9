/*
 * Contract for an emoji panel tab: icon source, base URI, numeric type and its list of items.
 */
package com.melvenix.android.emoji.category;

import com.melvenix.android.emoji.model.EmojiItem;

import java.util.List;

public interface EmojiCategory {

	String getBaseUri();
	int getIconResource();
	String getIconUrl();
	int getType();
	
	List<EmojiItem> getItems();

}
