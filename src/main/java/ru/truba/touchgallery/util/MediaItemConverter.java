/*
 * Turns a list of PhotoInfo into MediaItem objects, building one ImageItem per non-null entry in
 * the same order. Only size, data path and MIME type are copied. A null list gives an empty list.
 */
package ru.truba.touchgallery.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.model.ImageItem;
import ru.truba.touchgallery.model.MediaItem;
import ru.truba.touchgallery.model.PhotoInfo;

public class MediaItemConverter {

    public static ArrayList<MediaItem> toMediaItems(List<PhotoInfo> picList) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (picList != null) {
            for (int i = 0; i < picList.size(); i++) {
                PhotoInfo info = picList.get(i);
                if (info == null) {
                    // Null entries are dropped, so the output can be shorter than the input and
                    // its indexes can differ.
                    continue;
                }
                MediaItem item = new ImageItem();
                item.setSize((int) info.mSize);
                // The full URL is preferred. TextUtils.isEmpty counts both null and empty as
                // missing, and then mSmallUrl is used.
                item.setData(TextUtils.isEmpty(info.mUrl) ? info.mSmallUrl : info.mUrl);
                item.setMimeType(info.mContentType);
                items.add(item);
            }
        }
        return items;
    }

}
