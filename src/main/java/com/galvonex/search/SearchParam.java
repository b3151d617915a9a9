/*
 * Carries the options of one search session between Android components as a mutable holder of
 * switches, paging numbers, keyword and ids that implements Parcelable. Callers fill it through
 * setters after the public constructor. writeToParcel flattens every field into a Parcel, and the
 * private Parcel constructor, reached through CREATOR, reads them back in exactly the same order.
 * The first block of booleans travels as ints 1 or 0, the later option groups as two boolean
 * arrays, and the Intent as a nested Parcelable. A field added to one method must be added at the
 * same position in the other, or every later value is read from the wrong slot.
 */
package com.galvonex.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

public class SearchParam implements Parcelable {
    /**
     * Result cap read by SearchTask's callback. With the default 0, the over-limit trim there
     * never fires and only the paged-mode condition can call limitList. With 3, a page of 5
     * results is trimmed.
     */
    private int limit = 0;
    /**
     * Declared on one line but written and read as four separate ints, in this order.
     */
    private boolean searchPerson, searchGroup, searchGroupChat, searchPortal;
    /**
     * Plain count carried through the Parcel; nothing in this class computes it.
     */
    private int messageNumFound;
    /**
     * Search text that every SearchTask request reads. It may be null, and writeString/readString
     * carry null through unchanged.
     */
    private String keyWord;
    private boolean searchFiles;
    private boolean searchContacts;
    private boolean limitDepartment;
    private boolean searchGroups;
    private boolean searchMessages;
    private boolean searchFileList;
    private boolean searchPortals;
    private boolean searchGlobalFiles;
    private boolean searchDocs;
    private boolean searchUnactivated;
    private boolean groupSearchMode;
    /**
     * Both are true for objects built with the public constructor; the Parcel constructor replaces
     * them with whatever was sent.
     */
    private boolean firstOptionEnabled = true;
    private boolean secondOptionEnabled = true;
    private boolean skipGroupFiles;
    /**
     * Changed through setShowMe, because the field name already has the is prefix.
     */
    private boolean isShowMe;
    private String groupId;
    /**
     * Written as a nested Parcelable and read back with Intent's class loader; writeParcelable and
     * readParcelable carry a null intent as null.
     */
    private Intent intent;
    private String appId;
    private boolean fromList;
    private boolean searchGlobal;
    private boolean fromLocal;
    private String searchFrom;
    private boolean searchOnline;
    private boolean showAll;
    private boolean hasGroupFilter = false;
    private String filterType;
    private boolean fromSearchAll;
    /**
     * Starts empty rather than null, but a null set later travels as null.
     */
    private String groupName = "";
    private boolean global;
    private boolean activeSearch;
    private boolean searchLocalAll;
    private boolean searchGroupOnly;
    private boolean searchGroupPerson;
    /**
     * Page size sent with each keyword and file request in SearchTask; it is 10 unless set or
     * overwritten from a Parcel.
     */
    private int pageSize = 10;
    private boolean onlyFirstPage = false;

    /**
     * Screen and filter options of the search pages; they travel in the Parcel as one boolean
     * array after the fields above.
     */
    @Getter @Setter
    private boolean fromMsg;
    @Getter @Setter
    private boolean fromCol;
    @Getter @Setter
    private boolean selectPersonMode;
    @Getter @Setter
    private boolean forwardMode;
    @Getter @Setter
    private boolean chooseGroupMode;
    @Getter @Setter
    private boolean multiSelect;
    @Getter @Setter
    private boolean loadDataIfEmptyListView;
    @Getter @Setter
    private boolean needSubPersonCheck;
    @Getter @Setter
    private boolean taskSearch;
    @Getter @Setter
    private boolean scheduleSearch;
    @Getter @Setter
    private boolean searchOrg;
    @Getter @Setter
    private boolean personTypeEnabled;
    @Getter @Setter
    private boolean groupTypeEnabled;
    @Getter @Setter
    private boolean fileTypeEnabled;
    @Getter @Setter
    private boolean firstMessageFilter;
    @Getter @Setter
    private boolean secondMessageFilter;
    @Getter @Setter
    private boolean thirdMessageFilter;
    @Getter @Setter
    private boolean firstTaskFilter;
    @Getter @Setter
    private boolean secondTaskFilter;
    @Getter @Setter
    private boolean firstScheduleFilter;
    @Getter @Setter
    private boolean secondScheduleFilter;
    @Getter @Setter
    private boolean firstFileFilter;
    @Getter @Setter
    private boolean secondFileFilter;
    @Getter @Setter
    private boolean showHeader;
    @Getter @Setter
    private boolean showFooter;
    @Getter @Setter
    private boolean reloadOnResume;
    @Getter @Setter
    private boolean autoSearch;
    @Getter @Setter
    private boolean showGroups;
    @Getter @Setter
    private boolean showFiles;
    @Getter @Setter
    private boolean showContacts;
    @Getter @Setter
    private boolean searchAll;
    @Getter @Setter
    private boolean resetResult;
    @Getter @Setter
    private boolean resetPage;
    @Getter @Setter
    private boolean recommendEnabled;
    @Getter @Setter
    private boolean onlineEnabled;
    @Getter @Setter
    private boolean networkSearch;
    @Getter @Setter
    private boolean needRefresh;
    @Getter @Setter
    private boolean needClear;
    @Getter @Setter
    private boolean loadMore;
    @Getter @Setter
    private boolean fileOnly;
    @Getter @Setter
    private boolean cacheEnabled;
    @Getter @Setter
    private boolean showResult;
    @Getter @Setter
    private boolean shareMergeMsgMode;
    @Getter @Setter
    private boolean selectMode;
    @Getter @Setter
    private boolean fromForward;
    @Getter @Setter
    private boolean confirmToEnd;
    /**
     * Has only a Lombok setter; getForwardMsg at the end of the class supplies the read, under a
     * get prefix instead of is.
     */
    @Setter
    private boolean forwardMsg;
    @Getter @Setter
    private boolean searchExtPerson;
    @Getter @Setter
    private boolean searchCooperation;
    @Getter @Setter
    private boolean showCompany;
    @Getter @Setter
    private boolean showDepartment;
    @Getter @Setter
    private boolean showJobTitle;
    @Getter @Setter
    private boolean refresh;
    @Getter @Setter
    private boolean fromCache;
    @Getter @Setter
    private boolean checkable;
    @Getter @Setter
    private boolean showSendMsg;
    @Getter @Setter
    private boolean showTypeHeader;
    @Getter @Setter
    private boolean showMoreFooter;
    @Getter @Setter
    private boolean showPosition;
    /**
     * Written as a plain int right after the first boolean array, not inside it.
     */
    @Getter @Setter
    private int searchType;
    @Getter @Setter
    private String shareMergeMsgGroupId;
    @Getter @Setter
    private String fileSearchKey;
    @Getter @Setter
    private String fileParam;
    @Getter @Setter
    private int fromType;
    @Getter @Setter
    private String extraData;
    /**
     * Options of the pick/forward screens that open the search; they travel after extraData.
     */
    @Getter @Setter
    private boolean includeLocal;
    @Getter @Setter
    private boolean exactMatch;
    @Getter @Setter
    private boolean deptSelectable;
    @Getter @Setter
    private boolean selectAllOnly;
    @Getter @Setter
    private boolean updateContactCache;
    @Getter @Setter
    private boolean fromConcernPersons;
    @Getter @Setter
    private boolean showHistory;
    @Getter @Setter
    private boolean searchRecent;
    @Getter @Setter
    private boolean searchPublic;
    @Getter @Setter
    private boolean searchFileHelper;
    @Getter @Setter
    private boolean searchExtGroup;
    @Getter @Setter
    private boolean showExtFriend;
    /**
     * These three ints are the last values in the Parcel, after the second boolean array.
     */
    @Getter @Setter
    private int permissionType;
    @Getter @Setter
    private int personLimit;
    @Getter @Setter
    private int groupLimit;

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. A Parcel holds no field names,
     * so each read must match the writer's type and position. Initializer defaults such as
     * pageSize 10 do not survive, because every field is assigned from the stream.
     */
    private SearchParam(Parcel in) {
        limit = in.readInt();
        // Only an int of exactly 1 becomes true; the writer emits 1 or 0 and nothing else.
        searchPerson = in.readInt() == 1;
        searchGroup = in.readInt() == 1;
        searchGroupChat = in.readInt() == 1;
        searchPortal = in.readInt() == 1;
        messageNumFound = in.readInt();
        // String reads sit between int reads at the same spots as in the writer; reading them as
        // ints would misalign everything after.
        keyWord = in.readString();
        searchFiles = in.readInt() == 1;
        searchContacts = in.readInt() == 1;
        limitDepartment = in.readInt() == 1;
        searchGroups = in.readInt() == 1;
        searchMessages = in.readInt() == 1;
        searchFileList = in.readInt() == 1;
        searchPortals = in.readInt() == 1;
        searchGlobalFiles = in.readInt() == 1;
        searchDocs = in.readInt() == 1;
        searchUnactivated = in.readInt() == 1;
        groupSearchMode = in.readInt() == 1;
        firstOptionEnabled = in.readInt() == 1;
        secondOptionEnabled = in.readInt() == 1;
        skipGroupFiles = in.readInt() == 1;
        isShowMe = in.readInt() == 1;
        groupId = in.readString();
        // The Intent's class loader lets the nested Parcelable be instantiated; the writer passed
        // its flags on to the Intent.
        intent = in.readParcelable(Intent.class.getClassLoader());
        appId = in.readString();
        fromList = in.readInt() == 1;
        searchGlobal = in.readInt() == 1;
        fromLocal = in.readInt() == 1;
        searchFrom = in.readString();
        searchOnline = in.readInt() == 1;
        showAll = in.readInt() == 1;
        filterType = in.readString();
        // filterType comes before hasGroupFilter here and in the writer, although the field
        // declarations list them the other way round.
        hasGroupFilter = in.readInt() == 1;
        fromSearchAll = in.readInt() == 1;
        groupName = in.readString();
        global = in.readInt() == 1;
        activeSearch = in.readInt() == 1;
        searchLocalAll = in.readInt() == 1;
        searchGroupOnly = in.readInt() == 1;
        searchGroupPerson = in.readInt() == 1;
        pageSize = in.readInt();
        onlyFirstPage = in.readInt() == 1;
        // The writer always sends exactly 59 entries, so indices 0 to 58 exist. Changing the
        // writer's array literal without this index list shifts or breaks every flag below.
        boolean[] options = in.createBooleanArray();
        fromMsg = options[0];
        fromCol = options[1];
        selectPersonMode = options[2];
        forwardMode = options[3];
        chooseGroupMode = options[4];
        multiSelect = options[5];
        loadDataIfEmptyListView = options[6];
        needSubPersonCheck = options[7];
        taskSearch = options[8];
        scheduleSearch = options[9];
        searchOrg = options[10];
        personTypeEnabled = options[11];
        groupTypeEnabled = options[12];
        fileTypeEnabled = options[13];
        firstMessageFilter = options[14];
        secondMessageFilter = options[15];
        thirdMessageFilter = options[16];
        firstTaskFilter = options[17];
        secondTaskFilter = options[18];
        firstScheduleFilter = options[19];
        secondScheduleFilter = options[20];
        firstFileFilter = options[21];
        secondFileFilter = options[22];
        showHeader = options[23];
        showFooter = options[24];
        reloadOnResume = options[25];
        autoSearch = options[26];
        showGroups = options[27];
        showFiles = options[28];
        showContacts = options[29];
        searchAll = options[30];
        resetResult = options[31];
        resetPage = options[32];
        recommendEnabled = options[33];
        onlineEnabled = options[34];
        networkSearch = options[35];
        needRefresh = options[36];
        needClear = options[37];
        loadMore = options[38];
        fileOnly = options[39];
        cacheEnabled = options[40];
        showResult = options[41];
        shareMergeMsgMode = options[42];
        selectMode = options[43];
        fromForward = options[44];
        confirmToEnd = options[45];
        // Index 46 matches forwardMsg's place in the writer's literal, between confirmToEnd and
        // searchExtPerson.
        forwardMsg = options[46];
        searchExtPerson = options[47];
        searchCooperation = options[48];
        showCompany = options[49];
        showDepartment = options[50];
        showJobTitle = options[51];
        refresh = options[52];
        fromCache = options[53];
        checkable = options[54];
        showSendMsg = options[55];
        showTypeHeader = options[56];
        showMoreFooter = options[57];
        showPosition = options[58];
        // After the array, reading resumes value by value in the writer's order.
        searchType = in.readInt();
        shareMergeMsgGroupId = in.readString();
        fileSearchKey = in.readString();
        fileParam = in.readString();
        fromType = in.readInt();
        extraData = in.readString();
        // The second array has 12 entries, indices 0 to 11, in the order of the writer's second
        // literal.
        boolean[] pickOptions = in.createBooleanArray();
        includeLocal = pickOptions[0];
        exactMatch = pickOptions[1];
        deptSelectable = pickOptions[2];
        selectAllOnly = pickOptions[3];
        updateContactCache = pickOptions[4];
        fromConcernPersons = pickOptions[5];
        showHistory = pickOptions[6];
        searchRecent = pickOptions[7];
        searchPublic = pickOptions[8];
        searchFileHelper = pickOptions[9];
        searchExtGroup = pickOptions[10];
        showExtFriend = pickOptions[11];
        permissionType = in.readInt();
        personLimit = in.readInt();
        groupLimit = in.readInt();
    }

    /**
     * Stores the reference as given; writeToParcel later flattens it as a nested Parcelable.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public boolean isSearchGroupPerson() {
        return searchGroupPerson;
    }

    public boolean isFromSearchAll() {
        return fromSearchAll;
    }

    public boolean isSearchFiles() {
        return searchFiles;
    }

    public boolean isSearchContacts() {
        return searchContacts;
    }

    public boolean isLimitDepartment() {
        return limitDepartment;
    }

    public boolean isSearchGroups() {
        return searchGroups;
    }

    public boolean isSearchMessages() {
        return searchMessages;
    }

    public boolean isSearchFileList() {
        return searchFileList;
    }

    public boolean isSearchPortals() {
        return searchPortals;
    }

    public boolean isSearchGlobalFiles() {
        return searchGlobalFiles;
    }

    public boolean isSearchDocs() {
        return searchDocs;
    }

    public boolean isSearchUnactivated() {
        return searchUnactivated;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isSearchGroup() {
        return searchGroup;
    }

    public boolean isFromList() {
        return fromList;
    }

    public boolean isSearchGlobal() {
        return searchGlobal;
    }

    public boolean isFromLocal() {
        return fromLocal;
    }

    public String getSearchFrom() {
        return searchFrom;
    }

    public boolean isSearchOnline() {
        return searchOnline;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public String getFilterType() {
        return filterType;
    }

    public boolean isHasGroupFilter() {
        return hasGroupFilter;
    }

    public boolean isGroupSearchMode() {
        return groupSearchMode;
    }

    /**
     * Read by every search helper in SearchTask; a value set after start() still reaches later
     * requests because SearchTask reads it at each call.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Used both for the over-limit check and as the cap passed to limitList.
     */
    public int getLimit() {
        return limit;
    }

    public boolean isOnlyFirstPage() {
        return onlyFirstPage;
    }

    /**
     * Keeps the initializer defaults: limit 0, pageSize 10, groupName empty, both option switches
     * true, every other flag false and every other reference null.
     */
    public SearchParam() {
    }

    /**
     * Entry point Android uses to unmarshal this type; createFromParcel delegates all reading to
     * the private constructor.
     */
    public static final Creator<SearchParam> CREATOR = new Creator<SearchParam>() {
        @Override
        public SearchParam createFromParcel(Parcel in) {
            return new SearchParam(in);
        }

        @Override
        public SearchParam[] newArray(int size) {
            return new SearchParam[size];
        }
    };

    public boolean isSearchPerson() {
        return searchPerson;
    }

    public boolean isSearchGroupChat() {
        return searchGroupChat;
    }

    public boolean isSearchPortal() {
        return searchPortal;
    }

    public int getMessageNumFound() {
        return messageNumFound;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isActiveSearch() {
        return activeSearch;
    }

    /**
     * When true, SearchTask adds results to SearchAllCache and trims the local group list before
     * showing it.
     */
    public boolean isGlobal() {
        return global;
    }

    public boolean isSearchLocalAll() {
        return searchLocalAll;
    }

    public boolean isSearchGroupOnly() {
        return searchGroupOnly;
    }

    public boolean isSkipGroupFiles() {
        return skipGroupFiles;
    }

    public void setOnlyFirstPage(boolean onlyFirstPage) {
        this.onlyFirstPage = onlyFirstPage;
    }

    public void setSearchPerson(boolean searchPerson) {
        this.searchPerson = searchPerson;
    }

    public void setSearchGroupChat(boolean searchGroupChat) {
        this.searchGroupChat = searchGroupChat;
    }

    public void setSearchPortal(boolean searchPortal) {
        this.searchPortal = searchPortal;
    }

    public void setSearchFiles(boolean searchFiles) {
        this.searchFiles = searchFiles;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public void setActiveSearch(boolean activeSearch) {
        this.activeSearch = activeSearch;
    }

    public void setSearchLocalAll(boolean searchLocalAll) {
        this.searchLocalAll = searchLocalAll;
    }

    public void setSearchGroupOnly(boolean searchGroupOnly) {
        this.searchGroupOnly = searchGroupOnly;
    }

    public void setSearchGroupPerson(boolean searchGroupPerson) {
        this.searchGroupPerson = searchGroupPerson;
    }

    public void setFromSearchAll(boolean fromSearchAll) {
        this.fromSearchAll = fromSearchAll;
    }

    public void setSearchContacts(boolean searchContacts) {
        this.searchContacts = searchContacts;
    }

    public void setLimitDepartment(boolean limitDepartment) {
        this.limitDepartment = limitDepartment;
    }

    public void setSearchGroups(boolean searchGroups) {
        this.searchGroups = searchGroups;
    }

    public void setSearchMessages(boolean searchMessages) {
        this.searchMessages = searchMessages;
    }

    public void setSearchFileList(boolean searchFileList) {
        this.searchFileList = searchFileList;
    }

    public void setSearchPortals(boolean searchPortals) {
        this.searchPortals = searchPortals;
    }

    public void setSearchGlobalFiles(boolean searchGlobalFiles) {
        this.searchGlobalFiles = searchGlobalFiles;
    }

    public void setSearchDocs(boolean searchDocs) {
        this.searchDocs = searchDocs;
    }

    public void setSearchUnactivated(boolean searchUnactivated) {
        this.searchUnactivated = searchUnactivated;
    }

    public void setGroupSearchMode(boolean groupSearchMode) {
        this.groupSearchMode = groupSearchMode;
    }

    public void setFirstOptionEnabled(boolean firstOptionEnabled) {
        this.firstOptionEnabled = firstOptionEnabled;
    }

    public void setSecondOptionEnabled(boolean secondOptionEnabled) {
        this.secondOptionEnabled = secondOptionEnabled;
    }

    public void setSkipGroupFiles(boolean skipGroupFiles) {
        this.skipGroupFiles = skipGroupFiles;
    }

    public void setSearchGroup(boolean searchGroup) {
        this.searchGroup = searchGroup;
    }

    public void setFromList(boolean fromList) {
        this.fromList = fromList;
    }

    public void setSearchGlobal(boolean searchGlobal) {
        this.searchGlobal = searchGlobal;
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    public void setSearchOnline(boolean searchOnline) {
        this.searchOnline = searchOnline;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setHasGroupFilter(boolean hasGroupFilter) {
        this.hasGroupFilter = hasGroupFilter;
    }

    public void setMessageNumFound(int messageNumFound) {
        this.messageNumFound = messageNumFound;
    }

    public void setSearchFrom(String searchFrom) {
        this.searchFrom = searchFrom;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setShowMe(boolean showMe) {
        isShowMe = showMe;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppId() {
        return appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        // Each boolean here takes one int slot as 1 or 0. The reader turns it back with == 1.
        dest.writeInt(searchPerson ? 1 : 0);
        dest.writeInt(searchGroup ? 1 : 0);
        dest.writeInt(searchGroupChat ? 1 : 0);
        dest.writeInt(searchPortal ? 1 : 0);
        dest.writeInt(messageNumFound);
        dest.writeString(keyWord);
        dest.writeInt(searchFiles ? 1 : 0);
        dest.writeInt(searchContacts ? 1 : 0);
        dest.writeInt(limitDepartment ? 1 : 0);
        dest.writeInt(searchGroups ? 1 : 0);
        dest.writeInt(searchMessages ? 1 : 0);
        dest.writeInt(searchFileList ? 1 : 0);
        dest.writeInt(searchPortals ? 1 : 0);
        dest.writeInt(searchGlobalFiles ? 1 : 0);
        dest.writeInt(searchDocs ? 1 : 0);
        dest.writeInt(searchUnactivated ? 1 : 0);
        dest.writeInt(groupSearchMode ? 1 : 0);
        dest.writeInt(firstOptionEnabled ? 1 : 0);
        dest.writeInt(secondOptionEnabled ? 1 : 0);
        dest.writeInt(skipGroupFiles ? 1 : 0);
        dest.writeInt(isShowMe ? 1 : 0);
        dest.writeString(groupId);
        // Nested Parcelable write; the reader pairs it with readParcelable at the same position.
        dest.writeParcelable(intent, flags);
        dest.writeString(appId);
        dest.writeInt(fromList ? 1 : 0);
        dest.writeInt(searchGlobal ? 1 : 0);
        dest.writeInt(fromLocal ? 1 : 0);
        dest.writeString(searchFrom);
        dest.writeInt(searchOnline ? 1 : 0);
        dest.writeInt(showAll ? 1 : 0);
        dest.writeString(filterType);
        dest.writeInt(hasGroupFilter ? 1 : 0);
        dest.writeInt(fromSearchAll ? 1 : 0);
        dest.writeString(groupName);
        dest.writeInt(global ? 1 : 0);
        dest.writeInt(activeSearch ? 1 : 0);
        dest.writeInt(searchLocalAll ? 1 : 0);
        dest.writeInt(searchGroupOnly ? 1 : 0);
        dest.writeInt(searchGroupPerson ? 1 : 0);
        dest.writeInt(pageSize);
        dest.writeInt(onlyFirstPage ? 1 : 0);
        // Sends the 59 later flags as one array. An entry's position in this literal is the index
        // the reader uses: fromMsg at 0, forwardMsg at 46, showPosition at 58.
        dest.writeBooleanArray(new boolean[]{
                fromMsg, fromCol, selectPersonMode, forwardMode, chooseGroupMode, multiSelect,
                loadDataIfEmptyListView, needSubPersonCheck, taskSearch, scheduleSearch, searchOrg,
                personTypeEnabled, groupTypeEnabled, fileTypeEnabled, firstMessageFilter,
                secondMessageFilter, thirdMessageFilter, firstTaskFilter, secondTaskFilter,
                firstScheduleFilter, secondScheduleFilter, firstFileFilter, secondFileFilter,
                showHeader, showFooter, reloadOnResume, autoSearch, showGroups, showFiles, showContacts,
                searchAll, resetResult, resetPage, recommendEnabled, onlineEnabled, networkSearch,
                needRefresh, needClear, loadMore, fileOnly, cacheEnabled, showResult, shareMergeMsgMode,
                selectMode, fromForward, confirmToEnd, forwardMsg, searchExtPerson, searchCooperation,
                showCompany, showDepartment, showJobTitle, refresh, fromCache, checkable, showSendMsg,
                showTypeHeader, showMoreFooter, showPosition
        });
        // Resumes single-value writes; the reader expects searchType first, then the three
        // strings, fromType and extraData.
        dest.writeInt(searchType);
        dest.writeString(shareMergeMsgGroupId);
        dest.writeString(fileSearchKey);
        dest.writeString(fileParam);
        dest.writeInt(fromType);
        dest.writeString(extraData);
        // Sends 12 pick-screen flags, from includeLocal at index 0 to showExtFriend at index 11.
        dest.writeBooleanArray(new boolean[]{
                includeLocal, exactMatch, deptSelectable, selectAllOnly, updateContactCache, fromConcernPersons, showHistory, searchRecent, searchPublic, searchFileHelper, searchExtGroup, showExtFriend
        });
        // Last three ints, matching the final reads of the Parcel constructor.
        dest.writeInt(permissionType);
        dest.writeInt(personLimit);
        dest.writeInt(groupLimit);
    }

    /**
     * Read access for forwardMsg, which has only a generated setter.
     */
    public boolean getForwardMsg() {
        return forwardMsg;
    }
}
