package com.melvenix.android.emoji.provider;

import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.sources.ItemSource;
import com.melvenix.android.sources.ObservingSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab of the user's saved emotions, from the source that rebuilds it when the stored emotions
 * change.
 */
public class FavoriteCategoryProvider implements CategoryProvider {

    private final ItemSource source = new ObservingSource();

    @Override
    public List<EmojiCategory> getCategories() {
        return new ArrayList<EmojiCategory>(source.getItems());
    }
}
