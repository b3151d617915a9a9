/*
 * Helpers for post-processing lists of SearchResult: removing duplicate person entries, sorting,
 * capping a list for display, pulling out attached files and wrapping a Person as a result.
 * removeDuplicatePerson changes the list it is given, and limitList returns a view of it.
 */
package com.galvonex.search.result2;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchResultUtils {


    /**
     * 过滤去掉重复的联系人
     */
    public synchronized static boolean removeDuplicatePerson(List<SearchResult> items) {

        // Removes at most one entry per call and returns true when it did, so calling again until
        // it returns false clears every duplicate. Only person results of searchType 0 or 1 take
        // part, keyed by wbUserId or, when that is empty, by userId; entries with neither are
        // skipped.
        for (int i = 0; i < items.size(); i++) {
            SearchResult result = items.get(i);
            Person currPerson = result.person;
            if ((result.searchType == 0
                    || result.searchType == 1)
                    && currPerson != null) {
                String wbUserId;
                if (!TextUtils.isEmpty(currPerson.wbUserId)) {
                    wbUserId = currPerson.wbUserId;
                } else {
                    wbUserId = currPerson.userId;
                }
                if (TextUtils.isEmpty(wbUserId)) {
                    continue;
                }
                // 遍历当前节点后面的记录
                for (int j = i + 1; j < items.size(); j++) {
                    SearchResult item2 = items.get(j);
                    Person person = item2.person;
                    if ((item2.searchType == 0
                            || item2.searchType == 1)
                            && person != null) {
                        String wbUserId2;
                        if (!TextUtils.isEmpty(person.wbUserId)) {
                            wbUserId2 = person.wbUserId;
                        } else {
                            wbUserId2 = person.userId;
                        }
                        if (!TextUtils.isEmpty(wbUserId2)) {
                            // Example: a type 1 at index 0 and a type 0 at index 3 with the same
                            // id drop index 0, while a type 0 at index 0 drops index 3.
                            if (wbUserId.equals(wbUserId2)) {
                                // 遇到重复时，当前记录类型为1则移除当前记录，否则移除后面的记录
                                if (result.searchType == 1) {
                                    items.remove(result);
                                } else {
                                    items.remove(item2);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Puts the results in their natural order (SearchResult is Comparable), in place.
     */
    public static void sortResults(List<SearchResult> list) {
        Collections.sort(list);
    }

    /**
     * 最多保留limit个元素 -> 超过limit数据，替换为subList的尾部元素决定是否显示【全部显示】
     */
    public static List<SearchResult> limitList(List<SearchResult> list, int limit) {
        if (list != null) {
            // The limit is first clamped to the list size, so an empty list or a zero limit
            // returns the list unchanged.
            limit = list.size() < limit ? list.size() : limit;

            if (limit == 0)
                return list;

            // Only when more than limit items exist is the last kept item flagged with
            // ifNextUpToLimit. Example: five results with limit 3 keep indices 0 to 2 and flag
            // index 2, while three results with limit 3 flag nothing. The returned subList is a
            // view backed by the input list, and the flag is set on the shared item itself.
            if (ListUtils.hasAtLeast(list, limit + 1)) {
                List<SearchResult> resultList = list.subList(0, limit);
                SearchResult item = list.get(limit - 1);
                item.ifNextUpToLimit = true;
                resultList.set(limit - 1, item);
                list = resultList;
            } else {
                list = list.subList(0, limit);
            }
        }
        return list;
    }


    /**
     * 提取搜索结果中的文件
     */
    public static List<KdFile> extractFiles(List<SearchResult> files) {
        // Results without a kdFile are skipped; the returned list is new, and empty when no result
        // has a file.
        final List<KdFile> arrays = new ArrayList<>();
        for (SearchResult item : files) {
            if (item.kdFile != null)
                arrays.add(item.kdFile);
        }
        return arrays;
    }

    public static SearchResult createSearchItem(Person person, int type) {
        SearchResult item = new SearchResult();
        item.searchType = type;
        item.person = person;
        return item;
    }
}
