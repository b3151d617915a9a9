/*
 * Lombok data holder pairing an emoji item with its base URL and an int view type.
 */
package com.melvenix.android.ui.model;

import com.melvenix.android.emoji.model.EmojiItem;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class EmotionGifWrapper {
    private int mViewType;

    private String mBaseUrl;

    private EmojiItem mEmotionDataItem;
}
