/*
 * Process-wide holder of the emoji category providers, created lazily with double-checked locking
 * on a volatile field. The provider list is fixed at construction to default, favorite and recent.
 * getCategories flattens each provider's categories into a new list in that order. reset drops the
 * singleton so that the next getInstance builds fresh providers.
 */
package com.melvenix.android.emoji.manager;

import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.provider.CategoryProvider;
import com.melvenix.android.emoji.provider.DefaultCategoryProvider;
import com.melvenix.android.emoji.provider.FavoriteCategoryProvider;
import com.melvenix.android.emoji.provider.RecentCategoryProvider;

import java.util.ArrayList;
import java.util.List;

public class EmojiCategoryManager {
	private static volatile EmojiCategoryManager instance = null;

	private List<CategoryProvider> categories = new ArrayList<CategoryProvider>();

	private EmojiCategoryManager() {
		init();
	}

    private void init() {
        categories.clear();
        categories.add(new DefaultCategoryProvider());
        categories.add(new FavoriteCategoryProvider());
        categories.add(new RecentCategoryProvider());
    }
	
	public static EmojiCategoryManager getInstance() {
		// The local copy reads the volatile field once on the fast path; the second read under the
		// lock stops two threads from both constructing.
		EmojiCategoryManager result = instance;
		if (result == null) {
	        synchronized (EmojiCategoryManager.class) {
	            result = instance;
	            if (result == null) {
	                result = new EmojiCategoryManager();
	                instance = result;
	            }
	        }
	    }
		return result;
	}

	/**
	 * Clears only the static field; this object keeps working for holders, while later getInstance
	 * calls build a new manager.
	 */
	public void reset() {
		instance = null;
	}

	/**
	 * Synchronized on the instance. Each call queries the providers again and returns a new list,
	 * so modifying it leaves the providers' lists unchanged.
	 */
	public synchronized List<EmojiCategory> getCategories() {
		List<EmojiCategory> l = new ArrayList<EmojiCategory>();
		for (CategoryProvider categoryProvider : categories) {
			l.addAll(categoryProvider.getCategories());
		}
		return l;
	}

}
