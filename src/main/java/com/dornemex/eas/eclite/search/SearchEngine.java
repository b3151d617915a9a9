/*
 * Searches local contacts, chat groups and public accounts. search() runs a group pass, a person
 * pass and a service-account pass, feeding person ids from lookupIds into group lookups and
 * trimming each list with computeLimit, while searchWithResults returns person hits directly. For
 * ASCII queries both paths walk a trie: the root's children seed a queue of MatchState objects,
 * and matchTrie matches query characters against each state's word index, queuing new states
 * wherever a segment can end and the next trie level begin. The shared cancelled flag stops any
 * walk, and replaceData clears initialized so the next trie search calls init again.
 */
package com.dornemex.eas.eclite.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.ListLoader;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 快速本地搜索，如果搜索结果（联系人 群组均）有更新，先重置缓存，再查询结果
 */
public class SearchEngine {
    /**
     * Created lazily by getInstance without locking.
     */
    private static SearchEngine instance = null;

    private TrieNode trieRoot = null;
    private boolean initialized = false;
    /**
     * Checked between steps of every trie walk; only searchWithResults resets it to false.
     */
    private boolean cancelled = false;

    private Context ctx;

    /**
     * Sorts newer lastMsgSendTime first. Pairs where either side lacks a group or a time compare
     * as equal, so Collections.sort, being stable, leaves them in their existing order.
     */
    private static Comparator<SearchResult> recentComparator = new Comparator() {
        public int compareByLastMsgTime(SearchResult lhs, SearchResult rhs) {
            if (lhs.group != null
                    && lhs.group.lastMsgSendTime != null
                    && rhs.group != null
                    && rhs.group.lastMsgSendTime != null) {
                return rhs.group.lastMsgSendTime
                        .compareTo(lhs.group.lastMsgSendTime);
            }
            return 0;
        }

        @Override
        public int compare(Object p1, Object p2) {
            return compareByLastMsgTime((SearchResult) p1, (SearchResult) p2);
        }
    };

    /**
     * Returns the group list it appended to ret, or null when there is none; with groupSelect true
     * it only appends the list passed in.
     */
    @Nullable
    private List<SearchResult> mergeGroups(String searchKey,
                                           boolean groupSelect, int limit, List<SearchResult> ret, List<SearchResult> resultInMulitGroup, GroupCacheDao groupCache) {
        if (!groupSelect) {
            // Asks for one more row than limit so an overflow can be seen; a limit of zero or less
            // is passed unchanged.
            List<SearchResult> resultInGroup = groupCache
                    .searchSingleGroups(searchKey, (limit > 0 ? limit + 1
                            : limit), false);
            // When the extra row arrived it is dropped, and the last kept row is flagged
            // ifNextUpToLimit to show that more exist. Example: limit 5 returns 6 rows, 5 are kept
            // and the fifth is flagged.
            if (ListUtils.hasAtLeast(resultInGroup,
                    (limit > 0 ? limit + 1 : limit))) {
                resultInGroup.remove(resultInGroup.size() - 1);
                SearchResult lastSearchResult = resultInGroup
                        .get(resultInGroup.size() - 1);
                lastSearchResult.ifNextUpToLimit = true;
                resultInGroup.set(resultInGroup.size() - 1,
                        lastSearchResult);
            }
            Person person = null;
            List<SearchResult> searchResultList = new ArrayList<>();
            if (resultInGroup != null) {
                // A group is kept only when its first participant resolves to a person who is not
                // active and has a non-blank name.
                for (SearchResult searchResult : resultInGroup) {
                    List<String> persons = GroupCacheDao.getParticipantIds(searchResult.group.groupId);
                    if (persons != null && persons.size() > 0) {
                        person = PersonDataHelper.getInstance().getByPersonIdQuery(persons.get(0), false);
                    }
                    if (person != null && !person.isAcitived() && !StringUtils2.isBlank(person.name)) {
                        searchResultList.add(searchResult);
                    }
                }
            }
            // single groups whose first participant is not activated are kept as well
            if (searchResultList.size() > 0) {
                if (resultInMulitGroup == null)
                    resultInMulitGroup = new ArrayList<>();
                resultInMulitGroup.addAll(searchResultList);
            }
        }
        // groups
        if (resultInMulitGroup != null)
            ret.addAll(resultInMulitGroup);
        return resultInMulitGroup;
    }

    public static SearchEngine getInstance() {
        if (instance == null) {
            instance = new SearchEngine();
        }
        return instance;
    }

    /**
     * Depth-first along one segment. For the query character at i, each alternative from
     * SearchChars.candidatesOf is looked up among n's children by its code. On the last query
     * character the match is recorded in ret. Otherwise the walk continues at i + 1, and if the
     * ids under this prefix still overlap the scores so far, a new state is queued for every child
     * of the trie node starting at i + 1, so the query may split there into a new segment.
     */
    private void matchTrie(MatchResult ret, char[] queryChars,
                           List<MatchState> stack, MatchState state, int i, WordIndexNode n) {
        if (i >= queryChars.length || cancelled) {
            return;
        }
        TrieNode node = state.node;
        MatchResult mr = state.result;
        char[] chars = SearchChars.candidatesOf(queryChars[i]);
        for (char ch : chars) {
            int ichar = SearchChars.codeOf(ch);
            WordIndexNode nn = null;
            // Length of the current segment, from state.begin through i inclusive.
            int len = i - state.begin + 1;
            if (n.children != null) {
                nn = n.children.get(ichar, null);
            }

            if (nn != null) {
                if (i == queryChars.length - 1) {
                    // Builds the segment lengths by prepending each ancestor's matchLength, then
                    // drops the outermost state's 0. Example: for "zs" split after z, the state
                    // with matchLength 1 and begin 1 matches s with len 1, giving [0,1,1] and then
                    // [1,1].
                    List<Integer> ll = new LinkedList<Integer>();
                    ll.add(0, len);
                    MatchState parent = state;
                    while (parent != null) {
                        ll.add(0, parent.matchLength);
                        parent = parent.parent;
                    }
                    ll.remove(0);
                    ret.addMatches(mr.mergeFlags(nn.getAllIds()), ll
                            .toArray(new Integer[ll.size()]));
                } else {
                    // Deeper matches are recorded before any split state is queued for this
                    // prefix.
                    matchTrie(ret, queryChars, stack, state, i + 1, nn);
                    if (cancelled) return;
                    // mergeFlags scores every id under nn against the scores carried so far.
                    MatchResult mrn = mr.mergeFlags(nn.getAllIds());
                    if (!mrn.isEmpty()) {
                        int size = (node.children != null ? node.children
                                .size() : 0);
                        for (int j = 0; j < size; j++) {
                            TrieNode child = node.children.valueAt(j);
                            MatchState newState = new MatchState(state,
                                    child, i + 1, len, mrn, state.depth + 1);
                            stack.add(newState);
                        }
                    }
                }
            }
            if (cancelled) return;
        }
    }

    /**
     * Appends public accounts matching searchKey, using the same one-extra-row overflow check as
     * mergeGroups.
     */
    private void appendFromDb(String searchKey, int limit,
                              List<SearchResult> searchResults) {
        List<SearchResult> results = new GroupCacheDao(ctx, 0, null).searchPublicAccounts(searchKey, (limit > 0 ? limit + 1 : limit));
        if (ListUtils.hasAtLeast(results, (limit > 0 ? limit + 1 : limit))) {
            results.remove(results.size() - 1);
            SearchResult lastSearchResult = results.get(results.size() - 1);
            lastSearchResult.ifNextUpToLimit = true;
            results.set(results.size() - 1, lastSearchResult);
        }
        if (results != null)
            searchResults.addAll(results);
    }

    /**
     * Returns null for a null query, a missing trie root, or a cancelled walk. Otherwise
     * name-search ids come first, followed by each trie candidate id once in Candidate order. For
     * queries of two or more characters, phone ids are then appended and name ids not yet in the
     * list are put at the front.
     */
    private List<Integer> lookupIds(String queryChars) {
        List<Integer> ret = null;

        if (queryChars == null) {
            return null;
        }

        ret = PersonDataHelper.getInstance().searchIdsByName(queryChars);

        if (!isInit()) {
            init();
        }

        TrieNode root = trieRoot;
        if (root == null) {
            return null;
        }
        MatchResult initMR = new MatchResult(true);

        char[] chars = queryChars.toCharArray();

        // Used as a first-in first-out queue: states are taken from the front and appended at the
        // back, so the trie is visited level by level.
        List<MatchState> stack = new LinkedList<MatchState>();
        int size = (root.children != null ? root.children.size() : 0);
        for (int i = 0; i < size; i++) {
            TrieNode n = root.children.valueAt(i);
            // Root-level states start matching at query index 0 with no scores.
            MatchState initState = new MatchState(null, n, 0, 0, MatchResult.EMPTY, 0);
            stack.add(initState);
        }

        while (!stack.isEmpty() && !cancelled) {
            MatchState state = stack.remove(0);
            TrieNode n = state.node;
            if (n == null) {
                continue;
            }
            matchTrie(initMR, chars, stack, state, state.begin, n.idNode);
            // Only states still at query index 0 spawn children at index 0, which lets a match
            // begin at any deeper trie level; states that begin mid-query descend only through
            // matchTrie.
            if (state.begin == 0) {
                size = (n.children != null ? n.children.size() : 0);
                for (int i = 0; i < size; i++) {
                    TrieNode subn = n.children.valueAt(i);
                    MatchState newState = new MatchState(state, subn, 0, 0,
                            MatchResult.EMPTY, state.depth + 1);
                    stack.add(newState);
                }
            }
        }
        if (cancelled) return null;

        // matches is a TreeMap keyed by Candidate, so iteration follows compareWith order, with
        // heavier and better-positioned candidates first.
        HashSet<Integer> added = new HashSet<Integer>();
        Set<Candidate> tail = initMR.matches.keySet();
        Iterator<Candidate> it = tail.iterator();
        if (ret == null) {
            ret = new LinkedList<>();
        }
        while (it.hasNext()) {
            Candidate candidate = it.next();
            int id = candidate.id;
            if (added.add(id))
                ret.add(id);
        }
        if (queryChars.length() >= 2) {
            List<Integer> phoneIds = PersonDataHelper.getInstance().searchIdsByPhone(queryChars);
            if (ret == null)
                ret = new LinkedList<>();
            if (phoneIds != null) {
                ret.addAll(phoneIds);
            }
            List<Integer> nameIds = PersonDataHelper.getInstance().searchIdsByName(queryChars);
            for (Integer integer : nameIds) {
                if (!ret.contains(integer)) {
                    ret.add(0, integer);
                }
            }
        }
        return ret;
    }

    private List<String> splitPinyin(String q) {
        ListLoader loader = new ListLoader();
        loader.loadList(q, 0, -1);
        return loader.getItems();
    }

    /**
     * Builds results in this order: groups from mergeGroups, then chat groups, then public
     * accounts when serviceAccount is set. A limit above zero caps each part, with one extra row
     * used to detect that more exist; zero or below is passed through.
     */
    public List<SearchResult> search(String searchKey, boolean dept,
                                     boolean person, boolean serviceAccount,
                                     boolean contactSelect, boolean conferenceSelect,
                                     boolean groupSelect, int limit) {
        List<SearchResult> ret = new ArrayList<SearchResult>();

        List<SearchResult> chatGroups = null;
        List<SearchResult> multiChatGroups = null;

        if (dept) {
            GroupCacheDao groupCache = new GroupCacheDao(ctx, 0, null);
            multiChatGroups = mergeGroups(searchKey, groupSelect, limit, ret, multiChatGroups, groupCache);
            // Chat groups are searched only when the merged group list has not already overflowed,
            // with the limit reduced by what that list holds.
            if (!ListUtils.hasAtLeast(multiChatGroups, (limit > 0 ? limit + 1 : limit))) {
                chatGroups = groupCache.searchChatGroups(searchKey, computeLimit(limit, multiChatGroups), contactSelect, conferenceSelect);
            }
        }

        // Person ids from lookupIds are turned into groups containing those people, added to
        // chatGroups and sorted newest first.
        if (person && !ListUtils.hasAtLeast(multiChatGroups, (limit > 0 ? limit + 1 : limit))) {
            List<Integer> indexes = null;
            if (null == indexes) {
                indexes = lookupIds(searchKey);
            }
            List<SearchResult> groups = new GroupCacheDao(ctx, 0, null).getGroupsByPersonIds(PersonDataHelper.getInstance().idsFromCacheIndexes(indexes), searchKey, chatGroups, computeLimit(limit, multiChatGroups), contactSelect, conferenceSelect);
            if (groups != null) {
                if (chatGroups == null) {
                    chatGroups = new ArrayList<SearchResult>();
                }
                chatGroups.addAll(groups);
                Collections.sort(chatGroups, recentComparator);
            }
        }

        if (chatGroups != null) {
            if (multiChatGroups == null) {
                multiChatGroups = new ArrayList<>();
            }
            // Example: limit 10 with 3 groups gives useLimit 8, so at most 8 chat groups are
            // appended after the 3.
            int useLimit = computeLimit(limit, multiChatGroups);
            if (useLimit > 0) {
                // ret already holds the merged groups from mergeGroups; they are removed and
                // re-added together with the trimmed chat groups so they stay in one block.
                ret.removeAll(multiChatGroups);
                if (chatGroups.size() < useLimit) {
                    multiChatGroups.addAll(chatGroups);
                } else {
                    multiChatGroups.addAll(chatGroups.subList(0, useLimit));
                }
                ret.addAll(multiChatGroups);
            } else {
                ret.addAll(chatGroups);
            }

        }


        if (serviceAccount) {
            appendFromDb(searchKey, limit, ret);
        }

        return ret;
    }

    /**
     * Marks the engine initialized, installs a new root TrieNode as trieRoot and logs the
     * milliseconds taken.
     */
    public void init() {
        Logger.info("dalvikvm-T9", "init begin");
        initialized = true;
        long t = System.currentTimeMillis();
        TrieNode root = new TrieNode();

        Cursor c = null;
        if (c != null) {
            for (; c != null && !c.isClosed(); ) {
                c.close();
                break;
            }
        }
        trieRoot = root;
        Logger.info("dalvikvm-T9", "init cache use:" + (System.currentTimeMillis() - t));
    }

    public boolean isInit() {
        return initialized;
    }

    private SearchEngine() {

    }

    /**
     * Returns how many more rows to request, including one extra for the overflow check. With
     * limit 10: 0 used gives 11, 3 used gives 8, 10 used gives 1 and 12 used gives -2. A limit of
     * zero gives 0, and a negative limit is returned unchanged.
     */
    public int computeLimit(int limit, List<SearchResult> list) {
        int size = list != null ? list.size() : 0;
        int remaining = limit > 0 ? limit - size : limit;
        // the limit is already used up by the given list
        boolean zeroCheck = limit != 0 && size != 0 && remaining == 0;
        return zeroCheck ? 1 : (remaining > 0 ? remaining + 1 : remaining);
    }

    /**
     * Returns null when cancelled. Hits from the trie keep their positions, and all other hits
     * carry an empty array.
     */
    public List<SearchHit> searchWithResults(String query) throws Exception {
        List<SearchHit> ret = null;

        // The lengths differ when the default charset encodes some character in more than one
        // byte, as with Chinese text. Such queries skip the trie and use a name lookup, or pinyin
        // splitting when TeamSettings.isSecretOrg() is true.
        if (query.length() != query.getBytes().length) {
            ret = new LinkedList<SearchHit>();
            List<Integer> ids = new ArrayList<Integer>();
            if (TeamSettings.isSecretOrg()) {
                List<String> quanpin = splitPinyin(query);
                ids = PersonDataHelper.getInstance().getIndexesByPersonIds(quanpin);
            } else {
                ids = PersonDataHelper.getInstance().searchIdsByName(query);
            }

            if (ids != null) {
                for (int id : ids) {
                    SearchHit hit = new SearchHit(query, id, new Integer[]{}, false);
                    ret.add(hit);
                }
            }

        } else {

            if (!isInit()) {
                init();
            }

            TrieNode root = trieRoot;
            if (root == null) {
                return new ArrayList<SearchHit>();
            }

            // Clears any cancellation left over from an earlier search.
            cancelled = false;
            MatchResult initMR = new MatchResult(true);

            char[] chars = query.toCharArray();
            List<MatchState> stack = new LinkedList<MatchState>();
            int size = (root.children != null ? root.children.size() : 0);
            for (int i = 0; i < size; i++) {
                TrieNode n = root.children.valueAt(i);
                MatchState initState = new MatchState(null, n, 0, 0, MatchResult.EMPTY, 0);
                stack.add(initState);
            }

            while (!stack.isEmpty() && !cancelled) {
                MatchState state = stack.remove(0);
                TrieNode n = state.node;
                if (n == null) {
                    continue;
                }
                matchTrie(initMR, chars, stack, state, state.begin, n.idNode);
                if (state.begin == 0) {
                    size = (n.children != null ? n.children.size() : 0);
                    for (int i = 0; i < size; i++) {
                        TrieNode subn = n.children.valueAt(i);
                        MatchState newState = new MatchState(state, subn, 0, 0,
                                MatchResult.EMPTY, state.depth + 1);
                        stack.add(newState);
                    }
                }
            }
            if (cancelled) {
                return null;
            }

            ret = new LinkedList<SearchHit>();
            HashSet<Integer> added = new HashSet<Integer>();
            for (Candidate result : initMR.matches.keySet()) {
                int id = result.id;
                if (added.add(id)) {
                    SearchHit hit = new SearchHit(query, id, result.positions, false);
                    ret.add(hit);
                }
            }

            // For queries of two or more characters, pinyin-matched ids missing from the phone
            // list are inserted at index 0, which reverses their order. Every id the trie did not
            // already return is then appended after the trie hits.
            if (query.length() >= 2) {
                List<Integer> ids = new ArrayList<Integer>();
                List<Integer> ids2 = new ArrayList<Integer>();
                if (TeamSettings.isSecretOrg()) {
                    List<String> quanpin = splitPinyin(query);
                    ids = PersonDataHelper.getInstance().getIndexesByPersonIds(quanpin);
                } else {
                    List<Integer> idsMobile = PersonDataHelper.getInstance().searchIdsByPhone(query);
                    ids = idsMobile;
                    List<Integer> idsPinyin = PersonDataHelper.getInstance().searchIdsByPinyin(query);
                    ids2 = idsPinyin;
                }
                for (Integer integer : ids2) {
                    if (!ids.contains(integer)) {
                        ids.add(0, integer);
                    }
                }
                for (int id : ids) {
                    if (added.add(id)) {
                        SearchHit hit = new SearchHit(query, id, new Integer[]{}, false);
                        ret.add(hit);
                    }
                }
            }

            if (cancelled) {
                return null;
            }
        }

        return ret;
    }

    /**
     * Saves the rows through PersonDataHelper and clears initialized so the next trie search runs
     * init again.
     */
    public void replaceData(final List<ContentValues> values, boolean more) {
        PersonDataHelper.getInstance().bulkSave(values, more, false, true);
        initialized = false;
    }
}
