/*
 * Carries one search result, holding payload fields for several kinds (person, file, message,
 * group, portal app) plus an integer searchType code. compareTo orders results by that code.
 * getHighLightToShowForHtml turns the server's em-tagged highlight snippets into HTML font tags
 * for display.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.search.result.SearchHit;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class SearchResult implements Serializable, Comparable
{
    public static final int SEARCH_TYPE_WEB_APP = 8;

    public static final String BUNDLE_SEARCH_TO_FORWARDING = "bundle_search_to_forwarding";

    public static final String HIGHLIGHT_PATTERN_LEFT = "<em class=\"highlight\">";

    public static final String HIGHLIGHT_PATTERN_RIGHT = "</em>";

    public static final String HIGHLIGHT_PATTERN = HIGHLIGHT_PATTERN_LEFT + HIGHLIGHT_PATTERN_LEFT + ".*?" + HIGHLIGHT_PATTERN_RIGHT;

    public static final int SEARCHTYPE_CONTACT = 0;

    public static final int SEARCHTYPE_EXT_PERSON = 1;

    public static final int SEARCHTYPE_COOPERATION_PERSON = 2;

    public static final int SEARCH_REQUEST_CODE = 1001;

    public static final int SEARCHTYPE_CHAT = 3;

    public final static int SEARCHTYPE_WEB_GROUP_MSG = 4;

    public final static int SEARCHTYPE_WEB_FILE = 5;

    public final static int SEARCHTYPE_WEB_YUN_FILE = 6;

    /** 公共号 */
    public final static int SEARCHTYPE_PUBLICACCOUNT = 7;

    public final static int SEARCHTYPE_MYFILE = 11;

    public final static int SEARCHTYPE_WEB_MSG = 35;

    public int searchType = SEARCHTYPE_CONTACT;

    public boolean hasMore = true;

    public boolean ifNextUpToLimit = false;

    public Person person;

    public com.galvonex.search.result.YunFileInfo yunFile;

    public Message2 message;

    public ChatGroup group;

    public KdFile kdFile;

    public int messageNumFound;

    public List<String> highlight;// 高亮显示

    public List<com.galvonex.search.result.SearchHit> messageList;

    public List<String> personIds;

    private PortalModel mAppPortalModel;

    /**
     * Takes the first non-null snippet, shortens it when its first highlight tag starts after
     * index 10, and swaps the em tags for font tags in the given color. Returns null only for a
     * null or empty list; if every entry is null the result is the empty string.
     */
    public static String getHighLightToShowForHtml(List<String> fromData, int color) {
        // 支持html
        String temp = null;
        if (null == fromData || fromData.isEmpty()) {
            return temp;
        }

        for (String highlight : fromData) {
            if (highlight == null) {
                continue;
            }

            int index = highlight.indexOf(HIGHLIGHT_PATTERN_LEFT);// 第一个高亮位置
            // Example: a tag at index 15 gives "..." plus substring(12), keeping three characters
            // of context before the tag. An index of -1 (no tag) or anything up to 10 keeps the
            // whole snippet.
            if (index > 10) {
                highlight = "..." + highlight.substring(index - 3);
            }
            temp = highlight;
            break;
        }
        String showing = "";
        if (null != temp) {
            showing = temp;
        }
        // replaceAll reads the tag as a regex, which matches literally because the tag holds no
        // regex metacharacters. The color is written as a decimal int, so 0xFFFF0000 appears as
        // -65536.
        showing = showing.replaceAll(HIGHLIGHT_PATTERN_LEFT, "<font color='" + color + "'>");
        showing = showing.replaceAll(HIGHLIGHT_PATTERN_RIGHT, "</font>");
        return showing;
    }

    @Override
    public int compareTo(Object another)
    {
        // Sorts by searchType ascending, so contacts (0) come before chats (3) and web messages
        // (35). The cast throws ClassCastException for an argument of any other type.
        int otherType = ((SearchResult) another).searchType;
        return searchType > otherType ? 1 : (searchType < otherType ? -1 : 0);
    }

    public PortalModel getAppPortalModel() {
        return mAppPortalModel;
    }

    public void setAppPortalModel(PortalModel mAppPortalModel) {
        this.mAppPortalModel = mAppPortalModel;
    }


    /**
     * Returns the first message hit, or null when messageList is null or empty.
     */
    public SearchHit getSearchMsgInfoFound0() {
        if (null != messageList && !messageList.isEmpty()) {
            return messageList.get(0);
        }
        return null;
    }
}
