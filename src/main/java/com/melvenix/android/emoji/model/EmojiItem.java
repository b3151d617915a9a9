/*
 * Common view of an emoji entry: identifiers, text, type code, thumbnail and original URLs, and an
 * icon resource.
 */
package com.melvenix.android.emoji.model;

public interface EmojiItem {
	String getFileId();

	String getInfo();
	String getName();
	int getType();
	String getThumbUrl();
	int getIconResource();
	String getOriginalUrl();
}
