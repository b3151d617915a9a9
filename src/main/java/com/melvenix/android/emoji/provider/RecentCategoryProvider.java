package com.melvenix.android.emoji.provider;

import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.category.RecentEmojiCategory;
import com.melvenix.android.emoji.model.EmojiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab of recently used emoji. Nothing in the app records them yet, so it starts empty.
 */
public class RecentCategoryProvider implements CategoryProvider {

    private final List<EmojiItem> recentItems = new ArrayList<EmojiItem>();

    @Override
    public List<EmojiCategory> getCategories() {
        List<EmojiCategory> list = new ArrayList<EmojiCategory>();
        list.add(new RecentEmojiCategory(recentItems));
        return list;
    }
}
