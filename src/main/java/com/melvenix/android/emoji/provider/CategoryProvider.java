package com.melvenix.android.emoji.provider;

import com.melvenix.android.emoji.category.EmojiCategory;

import java.util.List;

/**
 * One source of emoji panel tabs; EmojiCategoryManager joins the tabs of all sources.
 */
public interface CategoryProvider {
    List<EmojiCategory> getCategories();
}
