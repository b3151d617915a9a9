package com.melvenix.android.emoji.provider;

import com.melvenix.android.emoji.category.DefaultEmojiCategory;
import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.category.FileEmojiCategory;
import com.melvenix.android.util.FileModels;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in emoji tab, then one tab per emoji package FileModels has loaded.
 */
public class DefaultCategoryProvider implements CategoryProvider {

    @Override
    public List<EmojiCategory> getCategories() {
        List<EmojiCategory> list = new ArrayList<EmojiCategory>();
        list.add(new DefaultEmojiCategory());
        for (FileModels.FolderEntry folder : FileModels.emojiGroups) {
            list.add(new FileEmojiCategory(folder));
        }
        return list;
    }
}
