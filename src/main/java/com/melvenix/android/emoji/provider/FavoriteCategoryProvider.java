package com.melvenix.android.emoji.provider;

import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.category.FavoriteEmojiCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab of the user's saved emotions.
 */
public class FavoriteCategoryProvider implements CategoryProvider {

    @Override
    public List<EmojiCategory> getCategories() {
        List<EmojiCategory> list = new ArrayList<EmojiCategory>();
        list.add(new FavoriteEmojiCategory());
        return list;
    }
}
