/*
 * Holds one search tab's fragment, index, title and hint text.
 */
package com.galvonex.search.home;

import com.galvonex.search.base.SearchBaseFragment;

/**
 * tab实体
 */

public class SearchTab {
    public SearchBaseFragment fragment;
    public int position;
    public String title;
    public String hintText;
}
