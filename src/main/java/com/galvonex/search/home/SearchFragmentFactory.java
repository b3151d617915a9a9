/*
 * Maps a tab index to the search fragment for that tab: 0 is all results, 1 contacts, 2 group
 * chats, 3 files and 4 other. Any other index, negative ones included, falls back to the
 * all-results fragment. The index is also passed to each fragment's newInstance.
 */
package com.galvonex.search.home;

import com.galvonex.search.all.SearchAllFragment;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.contact.SearchContactFragment;
import com.galvonex.search.file.SearchFileFragment;
import com.galvonex.search.groupchat.SearchGroupChatFragment;
import com.galvonex.search.other.SearchOtherFragment;

/**
 * fragment工厂
 */

public class SearchFragmentFactory {
    public static SearchBaseFragment createFragment(int position) {
        SearchBaseFragment fragment;
        switch (position) {
            case 0:
                fragment = SearchAllFragment.newInstance(position);
                break;
            case 1:
                fragment = SearchContactFragment.newInstance(position);
                break;
            case 2:
                fragment = SearchGroupChatFragment.newInstance(position);
                break;
            case 3:
                fragment = SearchFileFragment.newInstance(position);
                break;
            case 4:
                fragment = SearchOtherFragment.newInstance(position);
                break;
            // For example, position 7 returns SearchAllFragment.newInstance(7).
            default:
                fragment = SearchAllFragment.newInstance(position);
                break;
        }
        return fragment;
    }
}
