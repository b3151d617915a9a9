/*
 * Turns a tap on a search result row into the matching action. onItemClick fetches the row's
 * SearchResult from the list, hides the keyboard and switches on its searchType to one of the open
 * handlers. Most handlers log an open event tagged with whether the search began from messages or
 * from colleagues. They then navigate, forward, return a selection to the caller or open a file
 * preview, and many end with a click report carrying the row position. The activity, result list
 * and SearchParam given to the constructor are shared by every handler, and the SearchParam mode
 * flags decide whether a tap picks a target or opens content. Chat-record and single-hit group
 * taps first check the local group cache off the main thread and show an alert when the group is
 * missing.
 */
package com.galvonex.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.search.base.SearchResultList;
import com.galvonex.search.forwardingselect.SearchCommonActivity;
import com.galvonex.search.forwardingselect.SearchForwardingSelectActivity;
import com.galvonex.search.groupchat.SearchGroupChatRecordMoreActivity;
import com.galvonex.search.groupchat.request.GroupSelectReportRequest;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.search.result.SearchHit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The listener keeps no state between clicks, so one instance can serve every row; all work
 * happens inside onItemClick and the handlers it calls.
 */
public class SearchResultClickListener implements AdapterView.OnItemClickListener {

    /**
     * Supplies the clicked SearchResult; onItemClick looks it up by the row position it receives.
     */
    private SearchResultList resultAdapter;
    /**
     * Used for strings, navigation, dialogs and results; several selection modes cast it to
     * SearchCommonActivity or SearchForwardingSelectActivity to finish with a chosen target.
     */
    private Activity mActivity;
    /**
     * Holds the search mode and origin flags: isFromMsg and isFromCol pick the analytics value,
     * and the select, forward, choose-group and share-merge flags pick what a tap does.
     */
    private SearchParam searchOptions;

    /**
     * Stores the three collaborators as given; if any of them is null, onItemClick returns without
     * acting.
     */
    public SearchResultClickListener(Activity activity, SearchResultList resultAdapter, SearchParam options) {
        this.mActivity = activity;
        this.resultAdapter = resultAdapter;
        this.searchOptions = options;
    }

    /**
     * Opens the portal detail for an app result; the positional success report is sent in every
     * case, after navigation.
     */
    private void openLightApp(SearchResult result, int position) {
        HashMap<String, String> map = new HashMap<>();
        // The map key names the result kind and the value names the search origin; when neither
        // origin flag is set, no open event is logged at all. The same pattern repeats in the
        // other handlers.
        if (searchOptions.isFromMsg()) {
            map.put(mActivity.getString(R.string.search_light_app_text), mActivity.getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchOptions.isFromCol()) {
            map.put(mActivity.getString(R.string.search_light_app_text), mActivity.getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }
        PortalModel model = result.getAppPortalModel();
        SearchNavigator.openPortalDetail(mActivity, model);

        TrackUtils.reportWithSourceAndType("search_application_success_click", searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
    }

    /**
     * Jumps to a chat record's message after confirming that its group is in the local cache, or
     * shows an alert when it is not.
     */
    private void openChatRecordMessage(SearchResult result) {
        HashMap<String, String> map = new HashMap<>();
        if (searchOptions.isFromMsg()) {
            map.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchOptions.isFromCol()) {
            map.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }

        // The cache lookup runs on a computation thread and its single Boolean is delivered on the
        // main thread, where navigation and dialogs are allowed. A null result, a null group or an
        // empty group id emits false without touching the cache, so such taps end in the alert.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (result == null ||
                        result.group == null ||
                        TextUtils.isEmpty(result.group.groupId)) {
                    e.onNext(false);
                    return;
                }
                e.onNext(Cache.loadGroup(result.group.groupId) != null);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Even when the group is cached, nothing happens if the result carries no message,
                // because msgId and sendTime are needed to position the chat.
                if ((boolean) o) {
                    if (result.message != null) {
                        String msgId = result.message.msgId;
                        String sendTime = result.message.sendTime;
                        SearchNavigator.openChatAtMessage(mActivity, result.group.groupId, msgId, sendTime);
                    }
                } else {
                    showAlert(mActivity.getString(R.string.ext_206));
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
            }
        });
    }

    /**
     * Handles a person result. The first mode flag that is set wins, in the order select person,
     * forward, choose group, then plain open.
     */
    private void openPersonResult(SearchResult result, int position) {
        // In select-person mode the person is handed to a hosting SearchCommonActivity; any other
        // host ignores the tap.
        if (searchOptions.isSelectPersonMode()) {
            if (null != result && null != mActivity) {
                if (mActivity instanceof SearchCommonActivity) {
                    SearchCommonActivity commActivity = (SearchCommonActivity) mActivity;
                    commActivity.selectContact(result.person, false);
                }
            }
        } else if (searchOptions.isForwardMode()) {
            openChatOrForward(result);
        } else if (searchOptions.isChooseGroupMode()) {
            // Choose-group mode returns a ChatGroup to the caller. A person result without a group
            // is wrapped in a ChatGroup marked isFake, with id, name and header taken from the
            // person. If both group and person are null, a null group is returned.
            ChatGroup group = result.group;
            Intent intent = new Intent();
            if (result.group == null) {
                if (result.person == null) {
                } else {
                    group = new ChatGroup();
                    group.groupId = result.person.id;
                    group.groupName = result.person.name;
                    group.headerUrl = result.person.photoUrl;
                    group.isFake = true;
                }
            }

            // The result is set on mActivity under the group_selected_choosed key before the host
            // type is checked.
            intent.putExtra("group_selected_choosed", group);
            mActivity.setResult(Activity.RESULT_OK, intent);
            // A SearchForwardingSelectActivity finishes through finishWithResult with the same
            // intent; any other host simply finishes and relies on the result set above.
            if (null != mActivity && mActivity instanceof SearchForwardingSelectActivity) {
                SearchForwardingSelectActivity selectActivity = (SearchForwardingSelectActivity) mActivity;
                selectActivity.setResult(Activity.RESULT_OK, intent);
                selectActivity.finishWithResult(intent);
            } else {
                mActivity.finish();
            }

        } else {
            // Plain mode opens the person's detail page and then reports the click with its row
            // position.
            HashMap<String, String> map = new HashMap<>();
            if (searchOptions.isFromMsg()) {
                map.put(mActivity.getString(R.string.search_ext_friend_text), mActivity.getString(R.string.search_file_from_msg_text));
                TrackUtils.logEvent("search_result_open", map);
            } else if (searchOptions.isFromCol()) {
                map.put(mActivity.getString(R.string.search_ext_friend_text), mActivity.getString(R.string.search_file_from_col_text));
                TrackUtils.logEvent("search_result_open", map);
            }
            SearchNavigator.openPersonDetail(mActivity, result.person);
            TrackUtils.reportWithSourceAndType("search_exfriends_success_click", searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
        }
    }

    /**
     * Sends a person or a group into the share or forward flow. A non-empty app id from the search
     * options selects the share-choice path. An empty or null one uses ForwardHelper with a
     * one-element target list and the launching intent.
     */
    private void openChatOrForward(SearchResult result) {
        String whereFrom = searchOptions.getAppId();
        if (result.group == null) {
            if (!TextUtils.isEmpty(whereFrom)) {
                // The activity's own launching intent is reused: userId and an empty groupId are
                // added, its target class becomes DialogShareChoiceActivity, and it is started
                // with request code 1 and a fade transition. Because getIntent returns the
                // activity's intent object, these extras stay on it afterwards.
                Intent startIntent = mActivity.getIntent();
                startIntent.putExtra("userId", result.person.id);
                startIntent.putExtra("groupId", "");
                startIntent.setClass(mActivity, DialogShareChoiceActivity.class);
                mActivity.startActivityForResult(startIntent, 1);
                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                // Person and ChatGroup are both accepted as ForwardTarget, so the same helper call
                // serves the person branch and the group branch.
                List<ForwardTarget> list = new ArrayList<>();
                list.add(result.person);
                ForwardHelper.showFromIntent(mActivity, list, mActivity.getIntent());
            }
        } else {
            if (!TextUtils.isEmpty(whereFrom)) {
                IntentHelper.openShareChoice(mActivity, result.group);
            } else {
                List<ForwardTarget> list = new ArrayList<>();
                list.add(result.group);
                ForwardHelper.showFromIntent(mActivity, list, mActivity.getIntent());
            }
        }
    }

    /**
     * Builds a KdFile from the file message and opens FilePreviewActivity on it, passing the
     * result's person as the file's source.
     */
    private void openFileMessage(SearchResult result, int position) {
        HashMap<String, String> map = new HashMap<>();
        if (searchOptions.isFromMsg()) {
            map.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchOptions.isFromCol()) {
            map.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }
        FileMessageWrapper wapper = new FileMessageWrapper(result.message);
        // Long.parseLong throws NumberFormatException if the wrapper's size is null or not a plain
        // decimal number, and that exception leaves onItemClick uncaught. For example, a size of
        // "2048" becomes 2048L.
        KdFile file = new KdFile(wapper.fileId, wapper.name, wapper.ext, Long.parseLong(wapper.size), wapper.uploadDate);
        // The message's group id is preferred. The result's group id is used only when the message
        // has none, and the file stays without a group if both are missing.
        file.setGroupId(result.message.groupId);
        if (file.getGroupId() == null && result.group != null) {
            file.setGroupId(result.group.groupId);
        }
        file.setMsgId(result.message.msgId);
        file.setEncrypted(wapper.isEncrypted);

        Intent intent = new Intent(mActivity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        intent.putExtra("filefromdetail", result.person);
        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        // This extra is true only when the message type equals 15; it is set separately from the
        // isEncrypted flag copied from the wrapper above.
        intent.putExtra("Extra_File_Is_Encrypted", 15 == result.message.msgType);
        mActivity.startActivity(intent);
        TrackUtils.reportWithSourceAndType("search_file_success_click", searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
    }

    /**
     * Works like openFileMessage, but when a cloud file is attached to the result, its data
     * overrides the message-derived KdFile.
     */
    private void openKdriveFile(SearchResult result, int position) {
        HashMap<String, String> map = new HashMap<>();
        if (searchOptions.isFromMsg()) {
            map.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchOptions.isFromCol()) {
            map.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }

        FileMessageWrapper wapper = new FileMessageWrapper(result.message);
        KdFile file = new KdFile(wapper.fileId, wapper.name, wapper.ext,
                Long.parseLong(wapper.size), wapper.uploadDate);
        file.setGroupId(result.message.groupId);
        if (file.getGroupId() == null && result.group != null) {
            file.setGroupId(result.group.groupId);
        }
        // For searchType 6 with a yunFile, the preview uses the cloud file: the download URL, the
        // read-only flag, the third-party file id and the MD5 are set, the file id is cleared to
        // null, and the current user becomes the owner. Any non-zero only_read value counts as
        // read-only. Without a yunFile, the message-based fields stay as built.
        if (6 == result.searchType) {
            if (result.yunFile != null) {
                file.setYunFile(result.yunFile);
                file.setDownloadUrl(result.yunFile.getDownload_url());
                file.setFileOnlyRead(result.yunFile.getOnly_read() != 0);
                file.setFileId(null);
                file.setTpFileId(result.yunFile.getFile_id());
                file.setMd5(result.yunFile.getFile_md5());
                file.setOwnerId(CurrentUser.get().getUserId());
            }
        }
        file.setEncrypted(wapper.isEncrypted);

        Intent intent = new Intent(mActivity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        // The message id and the sender extra are added only when searchType is 5; other types get
        // neither here.
        if (5 == result.searchType) {
            file.setMsgId(result.message.msgId);
            intent.putExtra("filefromdetail", result.person);
        }

        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        intent.putExtra("Extra_File_Is_Encrypted", 15 == result.message.msgType);
        mActivity.startActivity(intent);

        TrackUtils.reportWithSourceAndType("search_kdrive_success_click", searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
    }

    /**
     * Chooses by hit count. With 0 or 1 matching messages the chat opens directly at the hit; with
     * 2 or more a list screen opens, so messageNumFound 3 goes to openGroupRecordMore.
     */
    private void openGroupResult(SearchResult result, int position) {
        if (result.messageNumFound <= 1) {
            loadGroupAndOpenMessage(result, position);
        } else {
            openGroupRecordMore(result, position);
        }
    }

    /**
     * Starts a follow-up search limited to one group's messages, using a fresh SearchParam that
     * copies only the keyword from the current options.
     */
    private void openGroupRecordMore(SearchResult result, int position) {
        Intent intent = new Intent();
        SearchParam searchParam = new SearchParam();
        // search-all off, search type 0 and group-chat search on narrow the follow-up, and the hit
        // count that led here is passed along.
        searchParam.setSearchAll(false);
        searchParam.setKeyWord(searchOptions.getKeyWord());
        searchParam.setSearchType(0);
        searchParam.setSearchGroupChat(true);
        searchParam.setMessageNumFound(result.messageNumFound);

        // Group id and name are copied only when the result has a group; otherwise they stay at
        // SearchParam's defaults.
        if (result.group != null) {
            searchParam.setGroupId(result.group.groupId);
            searchParam.setGroupName(result.group.groupName);
        }

        intent.putExtra("search_param", searchParam);

        HashMap<String, String> map = new HashMap<>();
        if (searchOptions.isFromMsg()) {
            map.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchOptions.isFromCol()) {
            map.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }

        // The group-chat screen needs a group id. When none was copied, the generic
        // SearchCommonActivity receives the same search_param extra instead.
        if (searchParam.isSearchGroupChat() && !TextUtils.isEmpty(searchParam.getGroupId())) {
            intent.setClass(mActivity, SearchGroupChatRecordMoreActivity.class);
        } else {
            intent.setClass(mActivity, SearchCommonActivity.class);
        }
        // The request code lets the calling activity recognise the result of this screen.
        mActivity.startActivityForResult(intent, SearchResult.SEARCH_REQUEST_CODE);

        TrackUtils.reportWithSourceAndType("search_group_success_click",
                searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
    }

    /**
     * Opens the chat at the single hit once the group is confirmed in the local cache, or shows an
     * alert if it is missing.
     */
    private void loadGroupAndOpenMessage(SearchResult result, int position) {

        // run does the cache lookup and records the outcome in groupLoaded, which success then
        // reads. Because the flag is a field of the anonymous callback, each click gets a fresh
        // one.
        TaskManager.request(result, new TaskManager.TaskCallback<SearchResult>() {

            boolean groupLoaded = false;

            @Override
            public void run(SearchResult result) throws com.melvenix.android.network.exception.AbsException {

                // With no group the flag stays false, which sends success to the alert.
                if (result.group != null) {
                    groupLoaded = Cache.loadGroup(result.group.groupId) != null;
                }
            }

            @Override
            public void success(SearchResult result) {

                String groupId = null;
                if (result.group != null) {
                    groupId = result.group.groupId;
                }

                // A cached group and a non-empty id are both needed. A direct message is tried
                // first; otherwise the first entry of messageList supplies the message id and send
                // time.
                if (groupLoaded && !TextUtils.isEmpty(groupId)) {
                    if (result.message != null) {
                        String msgId = result.message.msgId;
                        String sendTime = result.message.sendTime;
                        SearchNavigator.openChatAtMessage(mActivity, groupId, msgId, sendTime);
                    } else if (result.messageList != null && !result.messageList.isEmpty()) {

                        SearchHit searchHit = result.messageList.get(0);
                        if (searchHit != null && searchHit.message != null) {
                            String msgId = searchHit.message.msgId;
                            String sendTime = searchHit.message.sendTime;
                            SearchNavigator.openChatAtMessage(mActivity, groupId, msgId, sendTime);
                            // In this method the success report is sent only when the message came
                            // from messageList; the direct-message branch sends none.
                            TrackUtils.reportWithSourceAndType("search_group_success_click",
                                    searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
                        }
                    }
                } else {
                    showAlert(mActivity.getString(R.string.ext_206));
                }
            }

            // Failures end here, with no alert and no navigation.
            @Override
            public void fail(SearchResult result, AbsException e) {

            }
        });
    }

    /**
     * The success report is sent before SearchNavigator opens the group; the other handlers that
     * report send it after navigating.
     */
    private void openSubscription(SearchResult result, int position) {
        HashMap<String, String> map = new HashMap<>();
        if (searchOptions.isFromMsg()) {
            map.put(mActivity.getString(R.string.search_subscription_text), mActivity.getString(R.string.search_file_from_msg_text));
            TrackUtils.logEvent("search_result_open", map);
        } else if (searchOptions.isFromCol()) {
            map.put(mActivity.getString(R.string.search_subscription_text), mActivity.getString(R.string.search_file_from_col_text));
            TrackUtils.logEvent("search_result_open", map);
        }

        TrackUtils.reportWithSourceAndType("search_subscription_success_click",
                searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
        SearchNavigator.openGroupByManager(mActivity, result.group);
    }

    /**
     * Handles a conversation result. The mode order is forward, select person, choose group, share
     * merge message, then plain open.
     */
    private void openGroupConversation(SearchResult result, int position) {
        if (searchOptions.isForwardMode()) {
            openChatOrForward(result);
        } else if (searchOptions.isSelectPersonMode()) {
            // Select-person mode wraps the group as a Person marked isFake, reusing the group id,
            // name and header URL, so the picker receives it like a contact; result.group must be
            // non-null here.
            ChatGroup group = result.group;
            Person person = new Person();
            person.id = group.groupId;
            person.name = group.groupName;
            person.photoUrl = group.headerUrl;
            person.isFake = true;
            if (null != mActivity && mActivity instanceof SearchCommonActivity) {
                SearchCommonActivity commActivity = (SearchCommonActivity) mActivity;
                commActivity.selectContact(person, false);
            }
        } else if (searchOptions.isChooseGroupMode()) {
            // The person-to-group wrapping matches openPersonResult. Here, though, the result is
            // set only on the two known host types, checked in order, and any other host gets no
            // result and is not finished.
            ChatGroup group = result.group;
            Intent intent = new Intent();
            if (result.group == null) {
                if (result.person == null) {
                } else {
                    group = new ChatGroup();
                    group.groupId = result.person.id;
                    group.groupName = result.person.name;
                    group.headerUrl = result.person.photoUrl;
                    group.isFake = true;
                }
            }

            intent.putExtra("group_selected_choosed", group);
            if (null != mActivity && mActivity instanceof SearchCommonActivity) {
                SearchCommonActivity commActivity = (SearchCommonActivity) mActivity;
                commActivity.setResult(Activity.RESULT_OK, intent);
                commActivity.finishWithIntent(intent);
            } else if (null != mActivity && mActivity instanceof SearchForwardingSelectActivity) {
                SearchForwardingSelectActivity commActivity = (SearchForwardingSelectActivity) mActivity;
                commActivity.setResult(Activity.RESULT_OK, intent);
                commActivity.finishWithResult(intent);
            }


        } else if (searchOptions.isShareMergeMsgMode()) {
            // Share-merge mode returns the group together with the forwarded message, the
            // is_from_forward flag and the source group id, all taken from the search options.
            ChatGroup group = result.group;
            Intent intent = new Intent();
            intent.putExtra("group_selected_choosed", group);
            intent.putExtra("forward_msg", searchOptions.getForwardMsg());
            intent.putExtra("is_from_forward", searchOptions.isFromForward());
            intent.putExtra("shareMergeMsgGroupId", searchOptions.getShareMergeMsgGroupId());
            if (null != mActivity && mActivity instanceof SearchCommonActivity) {
                SearchCommonActivity commActivity = (SearchCommonActivity) mActivity;
                commActivity.setResult(Activity.RESULT_OK, intent);
                commActivity.finishWithIntent(intent);
            } else if (null != mActivity && mActivity instanceof SearchForwardingSelectActivity) {
                SearchForwardingSelectActivity commActivity = (SearchForwardingSelectActivity) mActivity;
                commActivity.setResult(Activity.RESULT_OK, intent);
                commActivity.finishWithResult(intent);
            }
        } else {
            // Plain mode opens the group chat and sends two click reports, then records which
            // group the keyword led to.
            HashMap<String, String> map = new HashMap<>();
            if (searchOptions.isFromMsg()) {
                map.put(mActivity.getString(R.string.search_group_text), mActivity.getString(R.string.search_file_from_msg_text));
                TrackUtils.logEvent("search_result_open", map);
            } else if (searchOptions.isFromCol()) {
                map.put(mActivity.getString(R.string.search_group_text), mActivity.getString(R.string.search_file_from_col_text));
                TrackUtils.logEvent("search_result_open", map);
            }

            TrackUtils.reportSimple("serarch_initiate_conversation_click");
            SearchNavigator.openGroupChatActivity(mActivity, result.group);
            TrackUtils.reportWithSourceAndType("search_message_success_click",
                    searchOptions.isFromMsg(), searchOptions.isFromCol(), position);

            // The group report is sent after navigation and carries the row position as its index.
            searchGroupChatRecord(result, position);
        }
    }

    /**
     * Sends the keyword, the user id, the group id and the row index asynchronously through
     * RequestManager.
     */
    private void searchGroupChatRecord(SearchResult result, int index) {
        try {
            String groupId = result.group.groupId;
            // Group ids ending in "_ext" use the current user's external id, and all others use
            // the regular id. For example, "g1_ext" sends getExtId() and "g1" sends id.
            String userId = (!TextUtils.isEmpty(groupId) && groupId.endsWith("_ext")) ? CurrentUser.get().getExtId() : CurrentUser.get().id;
            GroupSelectReportRequest request = new GroupSelectReportRequest(null);
            request.criteria = searchOptions.getKeyWord();
            request.userId = userId;
            request.groupId = result.group.groupId;
            request.index = index;
            // Any exception thrown while building or sending the request, including one from a
            // null group, is caught below and dropped, so the navigation that already happened is
            // not disturbed.
            RequestManager.getInstance().executeAsync(request);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same mode handling as openPersonResult to colleague results, with its own
     * analytics labels.
     */
    private void openColleague(SearchResult result, int position) {
        if (searchOptions.isSelectPersonMode()) {
            if (null != result && null != mActivity) {
                if (mActivity instanceof SearchCommonActivity) {
                    SearchCommonActivity commActivity = (SearchCommonActivity) mActivity;
                    commActivity.selectContact(result.person, false);
                }
            }
        } else if (searchOptions.isForwardMode()) {
            openChatOrForward(result);
        } else if (searchOptions.isChooseGroupMode()) {
            ChatGroup group = result.group;
            Intent intent = new Intent();
            if (result.group == null) {
                if (result.person == null) {
                } else {
                    group = new ChatGroup();
                    group.groupId = result.person.id;
                    group.groupName = result.person.name;
                    group.headerUrl = result.person.photoUrl;
                    group.isFake = true;
                }
            }

            intent.putExtra("group_selected_choosed", group);
            mActivity.setResult(Activity.RESULT_OK, intent);
            if (null != mActivity && mActivity instanceof SearchForwardingSelectActivity) {
                SearchForwardingSelectActivity selectActivity = (SearchForwardingSelectActivity) mActivity;
                selectActivity.setResult(Activity.RESULT_OK, intent);
                selectActivity.finishWithResult(intent);
            } else {
                mActivity.finish();
            }

        } else {
            HashMap<String, String> map = new HashMap<>();
            if (searchOptions.isFromMsg()) {
                map.put(mActivity.getString(R.string.search_colleague_text), mActivity.getString(R.string.search_file_from_msg_text));
                TrackUtils.logEvent("search_result_open", map);
            } else if (searchOptions.isFromCol()) {
                map.put(mActivity.getString(R.string.search_colleague_text), mActivity.getString(R.string.search_file_from_col_text));
                TrackUtils.logEvent("search_result_open", map);
            }
            SearchNavigator.openPersonDetail(mActivity, result.person);
            TrackUtils.reportWithSourceAndType("search_colleague_success_click",
                    searchOptions.isFromMsg(), searchOptions.isFromCol(), position);
        }
    }

    /**
     * Shows a message with a single negative button; the null listener means the button only
     * dismisses the dialog.
     */
    private void showAlert(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(content)
                .setNegativeButton(mActivity.getString(R.string.ext_207), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Missing collaborators, or a null item at this position, make the tap a no-op before any
        // keyboard or navigation work.
        if (mActivity == null || resultAdapter == null || searchOptions == null) {
            return;
        }

        SearchResult result = resultAdapter.getItemAt(position);
        if (result == null)
            return;


        // The keyboard is hidden before dispatch, so it does not stay over the screen or dialog
        // that follows.
        if (ContextUtils.isSoftInputShown(mActivity)) {
            ContextUtils.hideSoftInput(mActivity);
        }

        int searchType = result.searchType;
        // Types 1 and 2 share the person handler, and any searchType not listed here is ignored.
        switch (searchType) {
            case 0:     //搜你的同事
                openColleague(result, position);
                break;

            case 1:
                openPersonResult(result, position);
                break;

            case 2:
                openPersonResult(result, position);
                break;

            case 3:   //搜你的会话
                openGroupConversation(result, position);
                break;

            case 4:           //搜你的聊天消息
                openGroupResult(result, position);
                break;

            case 5:           //用户文件
                openFileMessage(result, position);
                break;

            case 6:       //KDrive文件
                openKdriveFile(result, position);
                break;

            case 7:         //订阅号
                openSubscription(result, position);
                break;

            case 8:       //轻应用
                openLightApp(result, position);
                break;

            case 35:      //聊天记录
                openChatRecordMessage(result);
                break;
        }
    }
}
