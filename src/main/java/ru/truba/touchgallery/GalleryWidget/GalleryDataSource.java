/*
 * Contract shared by the cursor- and list-backed gallery adapters: lookup by position, current
 * item, count, refresh, cursor swap, edit map and position.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.database.Cursor;

import java.util.Map;

import ru.truba.touchgallery.model.MediaItem;

public interface GalleryDataSource {
	MediaItem getCurrentItem();
	void    clear();
	MediaItem getItem(int position);
	int     getCount();
	void    notifyDataSetChanged();
	void setCursor(Cursor cursor);

	void setImageEditMap(Map<String,String> extras);
	void setPosition(int position);
}
