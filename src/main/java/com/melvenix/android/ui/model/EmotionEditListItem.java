/*
 * Lombok data holder for one emoji edit list row, of type Default or Add.
 */
package com.melvenix.android.ui.model;

import com.melvenix.android.emoji.model.EmojiItem;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = {"m", "b"})
public class EmotionEditListItem {

    private EmojiItem mEmotionDataItem;
    private ItemType mItemType;
    private String mBaseUrl;
    // The b prefix is stripped, giving isEditMode and setEditMode accessors.
    private boolean bEditMode;

    private boolean bChecked;

    public static enum ItemType {
        Default,
        Add
    }
}
