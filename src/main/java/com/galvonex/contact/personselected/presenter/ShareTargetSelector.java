/*
 * Presenter that sends a share or forward, chosen in a contact picker, to one person, to an
 * existing or newly created group, or to the fixed account that the code pairs with
 * PUBLIC_ACCOUNT_NAME. The intent extras read at construction decide what is shared (one message,
 * a merge-forward list, or attached files and URIs) and where the share came from (appId and
 * sharedObject). A common path starts at forwardToTargets, which shows a forward dialog. On send,
 * resolveAndShare turns "_yzjend" contacts into server users, and dispatchShare then branches on
 * how many targets were selected. Async callbacks write the fields group, forwardTarget,
 * shareManyMsgs, uploadStarted and isCreateExtGroup, and later steps read them, so the order of
 * calls matters.
 */
package com.galvonex.contact.personselected.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.welrirex.imagechoose.util.FilePathResolver;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareParams;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.UnverifiedUser;
import com.galvonex.domain.LocalFile;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteCallback;
import com.galvonex.im.chat.constants.ChatConstants;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardSender;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.model.UnverifiedUserList;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.ProgressRequestBody;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.CreateBatchUnverifiedUserRequest;
import com.galvonex.request.CreateGroupRequest;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.PersonResolver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses intent, context, view, actionType, shareObjects and shareAsFile from BaseShareHandler; none
 * of them is declared here.
 */
public class ShareTargetSelector extends BaseShareHandler {
    /**
     * Taken from the "appId" extra, or from the data URI's query when there are no extras; a
     * non-empty value makes dispatchShare use the app-intent branches.
     */
    private String appid;

    private Bundle shareExtras;
    /**
     * Copy of the "not_finish_itself" extra; defaults to false.
     */
    private boolean notFinishItself;

    /**
     * The single message being forwarded; when it is null, initFromIntent reads the merge-forward
     * extras instead.
     */
    private SendMessageItem shareMsg = null;
    private Uri mUri;

    String selectedGroupId;
    ProgressBar progressBar;
    /**
     * Holds the id returned by executeAsync for the file upload; the dialog's dismiss listener
     * passes it to setTimeout. The value stays 1 until an upload starts.
     */
    private long taskId = 1;
    /**
     * Text reported by the forward dialog's send callback; every ForwardSender built here gets it
     * through setExtraText.
     */
    private String forwardTarget;
    /**
     * Message code for upload progress; handleMessage ignores any other code.
     */
    private int progressWhat = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * progress posted from the upload listener is applied to progressBar on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the progress value unchanged from onProgress; nothing happens until
            // forwardShareMessages has set progressBar.
            if (msg.what == progressWhat) {
                int progress = msg.arg1;
                if (progressBar != null)
                    progressBar.setProgress(progress);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set once the file-forward dialog's send is pressed; for a single target, dispatchShare then
     * builds a ForwardSender instead of opening a chat.
     */
    private boolean uploadStarted;

    /**
     * Extras are read at once, so the intent must already carry them when the presenter is built.
     */
    public ShareTargetSelector(Intent intent, Context context) {
        super(intent, context);
        initFromIntent();
    }

    /**
     * The extras bundle wins over the data URI: appId comes from the URI only when the intent has
     * no extras. The merge-forward extras are read only when "ShareMsg" is absent, and the merge
     * group type defaults to 1.
     */
    private void initFromIntent() {
        shareMsg = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
        shareExtras = intent.getExtras();
        mUri = intent.getData();
        if (shareExtras != null) {
            appid = shareExtras.getString("appId");
            sharedObject = shareExtras.getString("sharedObject");

            if (shareMsg == null) { // 多条分享
                shareMergeMsgs = (List<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
                shareMergeGroupName = intent.getStringExtra("ShareMergeMsgGroupName");
                shareMergeGroupId = intent.getStringExtra("shareMergeMsgGroupId");
                shareMergeGroupType = intent.getIntExtra("shareMergeMsgGroupType", 1);
                // Sorting by sendTime here means every later merge send uses the list in ascending
                // time order.
                sortMergeMsgs();
            }

        } else if (mUri != null) {
            appid = mUri.getQueryParameter("appId");
        }
        // Read in every branch, even when the intent has neither extras nor data.
        notFinishItself = this.intent.getBooleanExtra("not_finish_itself", false);
    }

    /**
     * Changes and reuses the activity's own intent, so all the original share extras reach
     * DialogShareChoiceActivity along with the chosen person id. Request code 1 is used, and
     * multi-select is enabled again on the view.
     */
    private void openPersonChoice(Activity activity, String selectedPersonId) {
        Intent newIntent = activity.getIntent();

        newIntent.putExtra("selectedPersonId", selectedPersonId);
        newIntent.setClass(activity, DialogShareChoiceActivity.class);
        activity.startActivityForResult(newIntent, 1);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        view.setMultiEnabled(true);
    }

    /**
     * Same as openPersonChoice, but passes the group id under "groupId" and sets the target class
     * with context rather than activity.
     */
    private void openGroupChoice(Activity activity, String selectedGroupId) {
        Intent newIntent = activity.getIntent();

        newIntent.putExtra("groupId", selectedGroupId);
        newIntent.setClass(context, DialogShareChoiceActivity.class);
        activity.startActivityForResult(newIntent, 1);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        view.setMultiEnabled(true);
    }

    /**
     * Maps a server user to a Person. An empty name falls back to the phone, so a user with no
     * name and phone P gets name P. wbUserId is set to an empty string, and a null user gives
     * null.
     */
    public static Person toContact(UnverifiedUser user) {
        if (user == null) {
            return null;
        } else {
            Person contact = new Person();
            contact.id = user.getExtId();
            contact.name = TextUtils.isEmpty(user.getName()) ? user.getPhone() : user.getName();
            contact.defaultPhone = user.getPhone();
            contact.status = user.getStatus();
            contact.wbUserId = "";
            return contact;
        }

    }

    /**
     * When actionType is 1, existing messages are forwarded with ForwardSender. The single
     * shareMsg wins over the merge list (which also turns on merge send), and the merge list wins
     * over shareManyMsgs. For any other actionType, the group's ChatActivity opens with
     * shareObjects attached.
     */
    public void shareToGroup(Activity activity, ChatGroup group, ArrayList<String> extGroupIds) {
        if (1 == actionType) {
            ForwardSender builder = new ForwardSender();
            builder.setOpenChatAfterSend(intent.getBooleanExtra("toChat", false));
            builder.setContext(activity);
            builder.setExtraText(forwardTarget);
            List<SendMessageItem> messageItems = new ArrayList<>();
            if (this.shareMsg != null) {
                messageItems.add(this.shareMsg);
            } else if (this.shareMergeMsgs != null && shareMergeMsgs.size() > 0) {
                messageItems.addAll(shareMergeMsgs);
                builder.setMergeSend(true);
            } else if (this.shareManyMsgs != null && shareManyMsgs.size() > 0) {
                messageItems.addAll(shareManyMsgs);
            }
            List<ForwardTarget> targetList = new ArrayList<>();
            targetList.add(group);
            builder.setTargets(targetList);
            builder.setSource(messageItems, shareMergeGroupId);
            builder.doForward();
        } else {
            Intent newIntent = new Intent();
            // "isCreate" is true only when there is nothing to attach.
            newIntent.putExtra("isCreate", this.shareObjects == null || this.shareObjects.size() == 0);
            newIntent.putExtra("groupId", group.groupId);
            newIntent.putExtra("header", group);
            newIntent.putExtra("title", group.groupName);

            // A group with exactly one participant also passes that participant's id as "userId".
            if (group.paticipant.size() == 1) {
                newIntent.putExtra("userId", group.paticipant.get(0).id);
            }
            newIntent.putExtra("shareObject", this.shareObjects);
            // Broadcast asks the person-contact screen to close before the chat opens.
            CursorUtils.getAppContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            // With no registered home activity, the chat intent goes through openHomeWithIntent.
            // Otherwise ChatActivity starts directly, and FLAG_ACTIVITY_CLEAR_TOP closes any
            // activities above an existing ChatActivity in the task.
            if (HomeMainFragmentActivity.getHomeActivity() == null) {
                IntentHelper.openHomeWithIntent(activity, newIntent);
            } else {
                newIntent.setClass(activity, ChatActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 启动
                activity.startActivity(newIntent);
            }
            view.setMultiEnabled(true);
        }
    }

    /**
     * Puts the user id into the presenter's own intent, which still holds all the share extras,
     * and opens DialogShareChoiceActivity for result code 1.
     */
    private void shareToPerson(final String userId, final Activity activity) {
        intent.putExtra("userId", userId);
        intent.setClass(activity, DialogShareChoiceActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * File-sharing path. When FLAG_ZHONGXIN is set it prepares the fixed account as the dialog's
     * preset target: the cached group if one exists, otherwise a Person built in place. It returns
     * without effect when there are no shareObjects or no messages can be built from them. On send
     * it uploads the files, turns the results into messages, and hands them to resolveAndShare.
     */
    private void forwardShareMessages(final String flag, final String doScene, Activity activity, final boolean FLAG_ZHONGXIN,
                                      final List<String> selects, final List<Person> persons, final ArrayList<String> extGroupIds, final ArrayList<Person> extPersons) {

        List<ForwardTarget> officialAccounts = null;
        if (FLAG_ZHONGXIN) {
            // The fixed id is first mapped to a cached single-chat group id; the Person below is
            // used only when no group is cached under it.
            ChatGroup group = Cache.loadGroup(Cache.getSingleGroupIdByKey("XT-0060b6fb-b5e9-4764-a36d-e3be66276586"));
            officialAccounts = new ArrayList<>();
            if (group == null) {
                Person person = new Person();
                person.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                person.photoUrl = "https://assets.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                person.name = ChatConstants.PUBLIC_ACCOUNT_NAME;
                officialAccounts.add(person);
            } else {
                officialAccounts.add(group);
            }

        }

        if (this.shareObjects == null || this.shareObjects.size() == 0) {
            return;
        }
        List<SendMessageItem> messages = ChatMessageFactory.buildMessagesFromFiles(this.shareObjects, context);
        if (messages == null || messages.size() == 0) {
            return;
        }
        Intent i_share = new Intent();
        i_share.putExtra("BundleShareManyMsgAlone", (Serializable) messages);
        i_share.putExtra("toChat", intent.getBooleanExtra("toChat", false));
        // When the first built message has msgType 2, shareAsFile is cleared and forwardToTargets
        // runs again; because shareAsFile is now false, it takes the dialog branch there and does
        // not come back here.
        if (messages.get(0).msgType == 2) {
            this.shareAsFile = false;
            forwardToTargets(flag, doScene, FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);

        } else {
            // The callback argument is null because sending is handled by the SendCallback set
            // just below.
            final ForwardDialog dialog = ForwardHelper.showFromIntentWithCallback(activity, officialAccounts, i_share, persons, null);
            dialog.setSendCallback(new ForwardDialog.SendCallback() {
                @Override
                public void onSendMessage(String targetId) {
                    forwardTarget = targetId;
                    uploadStarted = true;
                    final View confirmButton = dialog.getLeftView();
                    confirmButton.setEnabled(false);

                    progressBar = dialog.getProgressBar();
                    dialog.setSearchEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);

                    // Each Uri is resolved to a filesystem path, and each LocalFile gives its path
                    // directly; other object types add nothing. A Uri that cannot be resolved, or
                    // that points to a missing file, stops the whole send with error code 2002,
                    // and no request is made.
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < shareObjects.size(); i++) {
                        Object o = shareObjects.get(i);
                        if (o instanceof Uri) {
                            Uri uri = (Uri) o;
                            String path = FilePathResolver.getPathFromString(context, uri.toString());
                            if (TextUtils.isEmpty(path)) {
                                ToastUtils.showShortToast(activity,
                                        CursorUtils.getString(R.string.personcontact_select_error_upload_files)
                                                + " " + CursorUtils.getString(R.string.error_code) + "2002");
                                return;
                            }
                            if (!new File(path).exists()) {
                                ToastUtils.showShortToast(activity,
                                        CursorUtils.getString(R.string.personcontact_select_error_upload_files)
                                                + " " + CursorUtils.getString(R.string.error_code) + "2002");
                                return;
                            }
                            paths.add(path);
                        } else if (o instanceof LocalFile) {
                            paths.add(((LocalFile) o).getPath());
                        }
                    }
                    UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {

                        @Override
                        protected boolean isCanceled() {
                            return ActivityUtils.isActivityFinishing(activity);
                        }

                        @Override
                        protected void onError(NetworkException exception) {
                            ToastUtils.showShortToast(activity,
                                    CursorUtils.getString(R.string.personcontact_select_error_upload_files)
                                            + " " + CursorUtils.getString(R.string.error_code) + exception.getErrorCode());
                            dialog.dismiss();
                            confirmButton.setEnabled(true);
                            dialog.setSearchEnabled(true);
                        }

                        @Override
                        protected void onSuccess(List<KdFile> files) {
                            dialog.dismiss();
                            if (files == null || files.isEmpty()) {
                                ToastUtils.showShortToast(activity,
                                        CursorUtils.getString(R.string.personcontact_select_error_upload_files)
                                                + " " + CursorUtils.getString(R.string.error_code) + "2000");
                                confirmButton.setEnabled(true);
                            } else {
                                if (shareManyMsgs == null) {
                                    shareManyMsgs = new ArrayList<>();
                                }
                                for (KdFile kdFile : files) {
                                    SendMessageItem item = SendMessageItem.fromFileForShare(kdFile);
                                    if (item != null) {
                                        shareManyMsgs.add(item);
                                    }
                                }

                                // Storing the uploaded messages in the presenter's intent changes
                                // later steps. dispatchShare with one target and shareToPersons
                                // both go to shareToNewGroup, and shareManyMsgsToGroup reads the
                                // list from here.
                                intent.putExtra("BundleShareManyMsgAlone", (Serializable) shareManyMsgs);

                                // The success toast is shown right after resolveAndShare returns,
                                // which can be before its own network request finishes.
                                resolveAndShare(FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);

                                ToastUtils.showShortToast(MelvenixApplication.getContext(),
                                        CursorUtils.getString(R.string.share_dialog_success_tv_share_text));
                            }
                        }
                    });
                    // Progress comes from the upload and is posted through mHandler, which updates
                    // progressBar on the handler's thread.
                    request.setProgressListener(new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = progressWhat;
                            msg.arg1 = progress;
                            mHandler.sendMessage(msg);
                        }
                    });
                    request.setFilePaths(paths);
                    // The task id is kept so that the dismiss listener can call setTimeout on this
                    // upload.
                    taskId = RequestManager.getInstance().executeAsync(request);
                }
            });
            // On dismiss, search is enabled again and setTimeout is called with the last stored
            // taskId.
            dialog.setDismissListener(new ForwardDialog.DismissListener() {
                @Override
                public void dismiss() {
                    dialog.setSearchEnabled(true);
                    RequestManager.getInstance().setTimeout(taskId);
                }
            });

        }

    }

    /**
     * Chosen in shareToPersons or shareToNewGroup just before a group is created;
     * createGroupRequest and createGroupRx both read it, so it must be set first.
     */
    private boolean isCreateExtGroup = false;

    /**
     * Sends to several people. With groupClass "sale" it goes to the choice activity. If uploaded
     * messages exist, shareToNewGroup is called. Otherwise an existing group with exactly these
     * members is looked up through the router and reused, and a new group is created when none is
     * found.
     */
    private void shareToPersons(final String[] userIdArray, final Activity activity, final ArrayList<String> extGroupIds) {
        if (newChatConfirm) {
            TrackUtils.reportSimple("new_chat_confirm_new");
        }
        if (TextUtils.equals(groupClass, "sale")) {
            Intent newIntent = activity.getIntent();
            newIntent.putExtra("personIdArray", userIdArray);
            newIntent.putExtra("groupClass", groupClass);

            newIntent.setClass(activity, DialogShareChoiceActivity.class);
            activity.startActivityForResult(newIntent, 1);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            List<SendMessageItem> shareManyMsgs = (List<SendMessageItem>) this.intent.getSerializableExtra("BundleShareManyMsgAlone");
            // Uploaded or batch messages are handled in shareToNewGroup, which adds the current
            // user to the group.
            if (shareManyMsgs != null && shareManyMsgs.size() > 0) {//在业务层单独实现单条和多条消息
                shareToNewGroup(userIdArray, extGroupIds, true);
                return;

            }

            // A new group is external when any external group ids were passed, or in personal
            // space. The id-suffix check below can also mark it external, but only when 20 or
            // fewer ids were given.
            if (extGroupIds != null && extGroupIds.size() > 0) {
                isCreateExtGroup = true;
            } else {
                isCreateExtGroup = false;
            }
            if (UserPrefs.isPersonalSpace()) {
                isCreateExtGroup = true;
            }
            // The existing-group lookup and the extSuffix scan run only for 20 ids or fewer. For
            // example, 21 ids go straight to createGroupRequest, and isCreateExtGroup comes only
            // from extGroupIds and personal space.
            if ((userIdArray != null) && (userIdArray.length <= 20)) {
                for (String id : userIdArray) {
                    if (!TextUtils.isEmpty(id) && id.endsWith(ServerConfig.extSuffix)) {
                        isCreateExtGroup = true;
                        break;
                    }
                }
                final ArrayList<String> userIds = new ArrayList<>();
                userIds.addAll(Arrays.asList(userIdArray));
                final Bundle params = new Bundle();
                params.putStringArrayList("extra_participants", userIds);

                // judgeExist returns a Pair of a participant digest and an external flag. Both go
                // into params for chooseExist. A failure, or isCallback false, at either step
                // falls back to creating a new group.
                RouteBuilder.request(context, "cloudhub://createGroup/judgeExist")
                        .setBundle(params)
                        .start(new RouteCallback<Pair<String, Boolean>>() {
                            @Override
                            public void onFailure(Object data) {
                                createGroupRequest(userIdArray, activity, extGroupIds);
                            }

                            @Override
                            public void onResult(boolean isCallback, Pair<String, Boolean> data) {
                                if (isCallback) {
                                    params.putString("extra_participants_md5", data.first);
                                    params.putBoolean("extra_participants_ext_group", data.second);
                                    RouteBuilder.request(context, "cloudhub://createGroup/chooseExist")
                                            .setBundle(params)
                                            .start(new RouteCallback<ChatGroup>() {
                                                @Override
                                                public void onFailure(Object data) {
                                                    createGroupRequest(userIdArray, activity, extGroupIds);
                                                }

                                                @Override
                                                public void onResult(boolean isCallback, ChatGroup data) {
                                                    if (isCallback && data != null) {
                                                        // The existing group is opened through shareToGroup,
                                                        // using the presenter's context cast to Activity.
                                                        shareToGroup((Activity) context, data, extGroupIds);
                                                    } else {
                                                        createGroupRequest(userIdArray, activity, extGroupIds);
                                                    }
                                                }
                                            });
                                } else {
                                    createGroupRequest(userIdArray, activity, extGroupIds);
                                }

                            }
                        });
            } else {
                createGroupRequest(userIdArray, activity, extGroupIds);
            }
        }
    }

    /**
     * When addSelfToGroup is false, each message in "BundleShareManyMsgAlone" is sent on its own
     * to the first id only; for example, three messages to ["a"] make three sendMessageToPerson
     * calls to "a". When it is true, an existing group is reused or one is created with
     * createGroupRx, and the messages are then forwarded to it.
     */
    private void shareToNewGroup(final String[] userIdArray, ArrayList<String> extGroupIds, final boolean addSelfToGroup) {
        if (!addSelfToGroup) {
            List<SendMessageItem> shareManyMsgs = (List<SendMessageItem>) this.intent.getSerializableExtra("BundleShareManyMsgAlone");//单条合并转发和多条转发
            if (shareManyMsgs != null && shareManyMsgs.size() > 0) {
                for (int i = 0, j = shareManyMsgs.size(); i < j; i++) {
                    IntentHelper.sendMessageToPerson((Activity) context, shareManyMsgs.get(i), userIdArray[0], null, shareMergeGroupId,
                            shareMergeGroupName, shareMergeGroupType, this.intent.getBooleanExtra("not_finish_itself", false));
                }
            }
        } else {//建群
            // Same external-group rule as shareToPersons, but no extSuffix scan is done here.
            if (extGroupIds != null && extGroupIds.size() > 0) {
                isCreateExtGroup = true;
            } else {
                isCreateExtGroup = false;
            }
            if (UserPrefs.isPersonalSpace()) {
                isCreateExtGroup = true;
            }
            // A null or empty id array gives an empty id list, which is what createGroupRx
            // receives.
            final List<String> ids = new ArrayList<>();
            if (userIdArray != null && userIdArray.length > 0) {
                for (int i = 0; i < userIdArray.length; i++) {
                    ids.add(userIdArray[i]);
                }
            }

            if ((userIdArray != null) && (userIdArray.length <= 20)) {
                final ArrayList<String> userIds = new ArrayList<>();
                userIds.addAll(Arrays.asList(userIdArray));
                final Bundle params = new Bundle();
                params.putStringArrayList("extra_participants", userIds);

                RouteBuilder.request(context, "cloudhub://createGroup/judgeExist")
                        .setBundle(params)
                        .start(new RouteCallback<Pair<String, Boolean>>() {
                            @Override
                            public void onResult(boolean isCallback, Pair<String, Boolean> data) {
                                if (isCallback) {
                                    params.putString("extra_participants_md5", data.first);
                                    params.putBoolean("extra_participants_ext_group", data.second);
                                    RouteBuilder.request(context, "cloudhub://createGroup/chooseExist")
                                            .setBundle(params)
                                            .start(new RouteCallback<ChatGroup>() {
                                                @Override
                                                public void onFailure(Object data) {
                                                    createGroupRx(ids);
                                                }

                                                @Override
                                                public void onResult(boolean isCallback, ChatGroup data) {
                                                    if (isCallback && data != null) {
                                                        // The reused group is stored in the field that
                                                        // shareManyMsgsToGroup reads.
                                                        group = data;
                                                        shareManyMsgsToGroup();
                                                    } else {
                                                        createGroupRx(ids);
                                                    }
                                                }
                                            });
                                } else {
                                    createGroupRx(ids);
                                }

                            }

                            @Override
                            public void onFailure(Object data) {
                                createGroupRx(ids);
                            }
                        });
            } else {
                createGroupRx(ids);
            }

        }
    }

    /**
     * Forwards every message in the intent's "BundleShareManyMsgAlone" extra to the field group.
     * The caller must have set group and stored that extra, because addAll throws on a null list.
     */
    private void shareManyMsgsToGroup() {
        ForwardSender builder = new ForwardSender();
        builder.setOpenChatAfterSend(intent.getBooleanExtra("toChat", false));
        builder.setContext(context);
        builder.setExtraText(forwardTarget);
        List<SendMessageItem> messageItems = new ArrayList<>();
        List<SendMessageItem> shareManyMsgs = (List<SendMessageItem>) this.intent.getSerializableExtra("BundleShareManyMsgAlone");
        messageItems.addAll(shareManyMsgs);
        List<ForwardTarget> targetList = new ArrayList<>();
        targetList.add(group);
        builder.setTargets(targetList);
        builder.setSource(messageItems, shareMergeGroupId);
        builder.doForward();
        view.setMultiEnabled(true);
    }

    /**
     * Orders the merge-forward list by ascending sendTime; a null or empty list is left untouched.
     */
    private void sortMergeMsgs() {
        if (shareMergeMsgs == null || shareMergeMsgs.size() <= 0) {
            return;
        }
        Collections.sort(shareMergeMsgs, new Comparator() {
            public int compareBySendTime(SendMessageItem lhs,
                                         SendMessageItem rhs) {
                // Returns 1 only when lhs is strictly later; in every other case it returns -1.
                return lhs.sendTime.compareTo(rhs.sendTime) > 0 ? 1 : -1;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareBySendTime(
                        (SendMessageItem) lhs,
                        (SendMessageItem) rhs);
            }
        });
    }

    /**
     * Opens a one-to-one chat (extra_group_type 1) with shareObjects attached. The title, opened
     * state and phone are copied only when a header person is given. Routing is the same as for
     * group chats: through home when no home activity is registered, otherwise directly with
     * CLEAR_TOP.
     */
    private void openChat(Context context, String chatId, Person headerPerson) {
        Intent newIntent = new Intent();

        newIntent.putExtra("userId", chatId);
        newIntent.putExtra("header", headerPerson);
        newIntent.putExtra("extra_group_type", 1);

        if (null != headerPerson) {
            newIntent.putExtra("title", headerPerson.name);
            newIntent.putExtra("hasOpened", headerPerson.hasOpened);
            newIntent.putExtra("defaultPhone", headerPerson.defaultPhone);
        }
        newIntent.putExtra("shareObject", shareObjects);

        if (HomeMainFragmentActivity.getHomeActivity() == null) {
            IntentHelper.openHomeWithIntent((Activity) context, newIntent);
        } else {
            newIntent.setClass(context, ChatActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // 启动
            context.startActivity(newIntent);
        }
        view.setMultiEnabled(true);
    }

    /**
     * Creates a group with the older request and response classes, adding each id to both. On
     * success the new group is stored in group and opened through shareToGroup. On failure the
     * server error is shown and multi-select is enabled again.
     */
    private void createGroupRequest(final String[] userIdArray, Activity activity, final ArrayList<String> extGroupIds) {
        com.dornemex.eas.eclite.message.CreateGroupRequest createRequest = new com.dornemex.eas.eclite.message.CreateGroupRequest();
        createRequest.isCreateExtGroup = isCreateExtGroup;
        GroupInfoResponse createResponse = new GroupInfoResponse();
        for (int i = 0; i < userIdArray.length; i++) {
            createRequest.addUserId(userIdArray[i]);
            createResponse.addUserId(userIdArray[i]);
        }
        // The request is sent with the isCreateExtGroup value set by the caller just before.
        NetRequestHelper.execute4(activity, createRequest, createResponse, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                handleResult((BaseResponse) response);
            }

            public void handleResult(BaseResponse response) {
                if (response.isSuccess()) {
                    GroupInfoResponse createResponse = (GroupInfoResponse) response;
                    group = createResponse.getGroup();
                    shareToGroup((Activity) context, group, extGroupIds);
                } else {
                    CursorUtils.showError(CursorUtils.getString(R.string.personcontact_select_create_fail) + response.getError());
                    view.setMultiEnabled(true);
                }
            }
        });
    }

    /**
     * When actionType is 1, the stored message or merge list is sent straight to the id. Otherwise
     * the id is resolved to a Person before the chat opens. A loaded person's own non-empty id
     * replaces the given id. If loading fails, a person cached by wb id is tried, and then the
     * passed header person.
     */
    private void shareToPersonOrChat(Activity activity, final String id, final Person headerPerson) {
        if (1 == actionType) {
            IntentHelper.sendMessageToPerson(activity, shareMsg, id, shareMergeMsgs,
                    shareMergeGroupId, shareMergeGroupName, shareMergeGroupType, this.intent.getBooleanExtra("not_finish_itself", false));
        } else {
            CursorUtils.getAppContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            new PersonResolver(context, id, null, new PersonResolver.Callback2() {

                @Override
                public void onLoaded(Person person, String msg) {
                    String chatId = id;
                    if (null != person) {
                        if (!TextUtils.isEmpty(person.id))
                            chatId = person.id;
                        openChat(context, chatId, person);
                    } else {
                        openChat(context, chatId, headerPerson);
                    }
                }

                @Override
                public void onFailed(Person chatPerson) {
                    Person p = Cache.getPersonByWbId(id);
                    if (p != null) {
                        openChat(context, id, p);
                    } else {
                        openChat(context, id, headerPerson);
                    }
                }
            }).loadPerson();
        }
    }

    /**
     * The group is created with the observable request. The flatMap on the io scheduler stores the
     * new group on success and emits only the success flag. The result is then handled on the main
     * thread: forward the messages, or show an error and enable multi-select again. Because group
     * is written before the flag is emitted, it is already set when shareManyMsgsToGroup reads it.
     */
    private void createGroupRx(final List<String> ids) {
        final CreateGroupRequest request = new CreateGroupRequest(null);
        request.setParams(null, null, ids, isCreateExtGroup, null);
        RequestManager.getInstance().executeObservable(request)
                .observeOn(Schedulers.io())
                .flatMap(new Function<NetworkResponse2<CreateGroupRequest.CreateGroupResult>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(NetworkResponse2<CreateGroupRequest.CreateGroupResult> result) throws Exception {
                        final boolean isSuccess = result.isSuccess();
                        if (isSuccess) {
                            group = result.getResult().group;
                        }
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                emitter.onNext(isSuccess);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            shareManyMsgsToGroup();
                        } else {
                            CursorUtils.showError(CursorUtils.getString(R.string.personcontact_select_create_fail));
                            view.setMultiEnabled(true);
                        }
                    }
                });
    }

    /**
     * Returns only the persons whose id ends in "_yzjend". Null or empty input gives null, and
     * input with no match gives an empty list. Every id must be non-null.
     */
    public static List<Person> filterYzjEndContacts(List<Person> persons) {
        List<Person> ret = null;

        if (persons != null && !persons.isEmpty()) {

            ret = new ArrayList<Person>();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).id.endsWith("_yzjend")) {
                    ret.add(persons.get(i));
                }
            }

        }

        return ret;
    }

    /**
     * Builds a JSON array with one object for each contact that has a default phone, holding the
     * phone, the name, the current user id and two fixed source tags. For example, two contacts
     * where only one has a phone give a one-element array; if none has a phone the result is "[]".
     * Null or empty input gives null.
     */
    public static String buildContactsJson(List<Person> contacts) {
        String ret = null;

        if (contacts != null && contacts.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject contactJson = new JSONObject();
                Person contact = contacts.get(i);
                if (!StringUtils2.isEmpty(contact.defaultPhone)) {
                    try {
                        contactJson.put("phone", contact.defaultPhone);
                        contactJson.put("name", contact.name);
                        contactJson.put("ctxUserId", CurrentUser.get().getUserId());
                        contactJson.put("regSourceType", "TXLSHOUQUAN");
                        contactJson.put("regSource", "CHAT_ADD_CONTACT");
                        array.put(contactJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            ret = array.toString();
        }

        return ret;
    }

    /**
     * Ids and an empty group id go in the intent, while the Person objects go to the
     * SelectedPersonStore singleton for DialogShareChoiceActivity to read.
     */
    public void openPersonSelection(Activity activity, String[] selects, List<Person> persons) {
        intent.putExtra("personIdArray", selects);
        intent.putExtra("groupId", "");

        SelectedPersonStore.getInstance().setObject(persons);
        intent.setClass(activity, DialogShareChoiceActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * When not sharing as files, it shows the forward dialog with a preset target: the fixed
     * account when FLAG_ZHONGXIN is set, or the one selected person when exactly one was picked.
     * On send, the fixed-account case goes straight to dispatchShare and all others go through
     * resolveAndShare. Sharing as files goes to forwardShareMessages instead.
     */
    public void forwardToTargets(String flag, String doScene, boolean FLAG_ZHONGXIN, final List<String> selects, final List<Person> persons, final ArrayList<String> extGroupIds, final ArrayList<Person> extPersons) {
        if (!shareAsFile) {
            List<ForwardTarget> officialAccounts = null;
            String key = null;
            if (FLAG_ZHONGXIN) {
                officialAccounts = new ArrayList<>();
                key = Cache.getSingleGroupIdByKey("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
                ChatGroup group = Cache.loadGroup(key);
                if (group == null) {
                    Person person = new Person();
                    person.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                    person.photoUrl = "https://assets.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                    person.name = ChatConstants.PUBLIC_ACCOUNT_NAME;
                    officialAccounts.add(person);
                } else {
                    officialAccounts.add(group);
                }
            } else {
                if (persons != null && persons.size() == 1) {
                    officialAccounts = new ArrayList<>();
                    officialAccounts.add(persons.get(0));
                }
            }
            // This local intent hides the field; this.intent is still used for "toChat" and when
            // no shareObjects exist.
            Intent  intent = null;
            if (shareObjects != null && shareObjects.size() > 0) {
                // key stays null unless FLAG_ZHONGXIN is set; shareManyMsgs is replaced here by
                // the messages built from the selection.
                shareManyMsgs = ChatMessageFactory.buildMessagesFromSelection(shareObjects, key);
                intent = new Intent();
                intent.putExtra("BundleShareManyMsgAlone", (Serializable) shareManyMsgs);
                intent.putExtra("toChat", this.intent.getBooleanExtra("toChat", false));

            }
            ForwardHelper.showFromIntentWithCallback(context, officialAccounts, intent == null ? this.intent : intent, persons, new ForwardDialog.FallbackSendCallback() {
                @Override
                public void onFallbackSend(String targetId) {
                    forwardTarget = targetId;
                    if (FLAG_ZHONGXIN) {
                        dispatchShare(FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);
                    } else {
                        resolveAndShare(FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);
                    }
                }
            });
        } else {
            forwardShareMessages(flag, doScene, (Activity) context, FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);
        }
    }

    /**
     * Turns _yzjend contacts into server ext users, then replaces selects and persons in place.
     * External ids and persons are appended to extGroupIds and extPersons. A failed request
     * makes the view editable again.
     */
    public void resolveExtContacts(final List<String> selects, final List<Person> persons, final ArrayList<String> extGroupIds, final ArrayList<Person> extPersons, final boolean showEmptyState) {
        List<Person> mPersons = filterYzjEndContacts(persons);

        if (mPersons != null && mPersons.size() > 0) {
            String mContacts = buildContactsJson(mPersons);

            if (!StringUtils2.isEmpty(mContacts)) {

                CreateBatchUnverifiedUserRequest request = new CreateBatchUnverifiedUserRequest(
                        new NetworkResponse2.RequestCallback() {

                            // The callback assumes the result object is an UnverifiedUserList.
                            protected void onSuccess(Object o) {
                                UnverifiedUserList result = (UnverifiedUserList) o;
                                handleExtIds(result);
                            }

                            private void handleExtIds(UnverifiedUserList data) {
                                List<UnverifiedUser> extUsers = data.getExtIds();
                                if (extUsers != null && !extUsers.isEmpty()) {
                                    List<Person> resolveExtPersons = new ArrayList<>();
                                    List<String> resolveExtIds = new ArrayList<>();

                                    for (int i = 0; i < extUsers.size(); i++) {
                                        Person p = toContact(extUsers.get(i));
                                        if (p != null) {
                                            // A resolved user already stored locally is reused;
                                            // otherwise the new Person is saved so later lookups
                                            // by id find it.
                                            Person cachedPerson = PersonDataHelper.getInstance().getByPersonId(p.id);
                                            if (cachedPerson == null) {
                                                PersonDataHelper.getInstance().saveOne(p);
                                            } else {
                                                p = cachedPerson;
                                            }

                                            extPersons.add(p);

                                            resolveExtPersons.add(p);
                                        }

                                        // This runs even when p is null, so a null UnverifiedUser entry
                                        // throws here.
                                        extGroupIds.add(p.id);

                                        resolveExtIds.add(p.id);
                                    }

                                    List<Person> myexclude = new ArrayList<>();
                                    List<String> extexclude = new ArrayList<>();

                                    // Rebuilds the selection: the non-"_yzjend" persons keep their
                                    // order, and the resolved ones are added at the end. For
                                    // example, [A, B_yzjend, C] with B resolved to X gives persons
                                    // [A, C, X] and selects [A.id, C.id, X.id].
                                    for (int i = 0; i < persons.size(); i++) {
                                        if (!persons.get(i).id.endsWith("_yzjend")) {
                                            myexclude.add(persons.get(i));
                                            extexclude.add(persons.get(i).id);
                                        }
                                    }

                                    if (resolveExtPersons != null && resolveExtPersons.size() > 0) {
                                        myexclude.addAll(resolveExtPersons);
                                    }

                                    if (resolveExtIds != null && resolveExtIds.size() > 0) {
                                        extexclude.addAll(resolveExtIds);
                                    }

                                    if (selects != null && extexclude != null) {
                                        // The caller's lists are changed in place, so every holder
                                        // of these list references sees the resolved selection.
                                        selects.clear();
                                        selects.addAll(extexclude);
                                    }

                                    if (persons != null && myexclude != null) {
                                        persons.clear();
                                        persons.addAll(myexclude);
                                    }

                                    // With showEmptyState false the view gets the full resolved
                                    // selection and becomes editable; otherwise it only refreshes.
                                    if (!showEmptyState) {//分享功能的自己选联系人
                                        ShareTargetSelector.this.view.showInitialSelection(extexclude, myexclude, extGroupIds, extPersons);
                                        ShareTargetSelector.this.view.setEditable(true);
                                    } else {
                                        ShareTargetSelector.this.view.refreshSelection();
                                    }


                                }
                            }

                            protected void onError(NetworkException exception) {
                                ShareTargetSelector.this.view.setEditable(true);
                            }
                        });

                // The JSON is sent Base64-encoded from the platform default charset bytes, with
                // create-space set to 1.
                request.setUserStr(new String(Base64.encodeBase64(mContacts.getBytes())));
                request.setCreateSpace(1);

                RequestManager.getInstance().executeAsync(request);
            }
        } else {
            // Reached when there are no "_yzjend" contacts, including when persons is null or
            // empty; the view just becomes editable.
            view.setEditable(true);
        }
    }

    /**
     * With FLAG_ZHONGXIN the selection is replaced by the fixed account id. For one target, an
     * app-intent share goes to a person choice, or to a dialog when the scope is group. Otherwise
     * the target gets the uploaded messages, a ForwardSender send, or a chat. For more than one
     * target, person scope shows a dialog, an app intent opens person selection, and any other
     * case creates or reuses a group. An empty selection does nothing.
     */
    public void dispatchShare(final boolean FLAG_ZHONGXIN, List<String> selects, final List<Person> persons, final ArrayList<String> extGroupIds, final ArrayList<Person> extPersons) {
        List<String> mSelects = new ArrayList<>();

        // 如果分享到公众帐号。覆盖之前的选择结果。
        if (FLAG_ZHONGXIN) {
            mSelects.add("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
            selects = mSelects;
        }
        int flag = selects.size();

        if (flag == 1) {
            // 从桌面appIntent分享
            if (!StringUtils2.isNullOrEmpty(appid)) {
                if (ShareParams.ShareScope.GROUP.value().equals(sharedObject)) {
                    ToastDisplay.showOkDialog((Activity) context,
                            CursorUtils.getString(R.string.personcontact_select_create_group_than_share));
                } else {
                    // Same element as selects.get(0).
                    String userId = selects.toArray(new String[selects.size()])[0];
                    shareToPerson(userId, (Activity) context);
                }
            } else {
                List<SendMessageItem> shareManyMsgs = (List<SendMessageItem>) this.intent.getSerializableExtra("BundleShareManyMsgAlone");//单条合并转发和多条转发
                if (shareManyMsgs != null && shareManyMsgs.size() > 0) {
                    // One target with uploaded messages: each message is sent straight to that
                    // person, and no group is created.
                    shareToNewGroup(selects.toArray(new String[selects.size()]), extGroupIds, false);
                } else {
                    // Forward targets are chosen in order: the fixed account, then a group set
                    // earlier by a lookup or create, then the single selected person. If none
                    // applies, the target list is empty.
                    if (uploadStarted) {//多条
                        ForwardSender builder = new ForwardSender();
                        builder.setOpenChatAfterSend(intent.getBooleanExtra("toChat", false));
                        builder.setContext(context);
                        builder.setExtraText(forwardTarget);
                        List<SendMessageItem> messageItems = new ArrayList<>();
                        if (shareMsg != null) {
                            messageItems.add(shareMsg);
                        } else if (shareMergeMsgs != null) {
                            messageItems.addAll(shareMergeMsgs);
                            builder.setMergeSend(true);

                        }
                        List<ForwardTarget> targetList = new ArrayList<>();
                        if (FLAG_ZHONGXIN) {
                            ChatGroup forwardGroup = Cache.loadGroup(Cache.getSingleGroupIdByKey("XT-0060b6fb-b5e9-4764-a36d-e3be66276586"));
                            targetList = new ArrayList<>();
                            if (forwardGroup == null) {
                                Person officialPerson = new Person();
                                officialPerson.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                                officialPerson.photoUrl = "https://assets.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                                officialPerson.name = ChatConstants.PUBLIC_ACCOUNT_NAME;
                                targetList.add(officialPerson);
                            } else {
                                targetList.add(forwardGroup);
                            }
                        } else if (group != null) { //点击列表创建临时群
                            targetList.add(group);
                        } else if (persons != null && persons.size() == 1) {
                            targetList.add(persons.get(0));
                        }

                        builder.setTargets(targetList);
                        builder.setSource(messageItems, shareMergeGroupId);
                        builder.doForward();
                        view.setMultiEnabled(true);
                    } else {
                        if (persons != null && !persons.isEmpty()) {
                            // The first selected id is paired with the first person as the header
                            // for the chat.
                            shareToPersonOrChat((Activity) context, selects.toArray(new String[selects.size()])[0], persons.get(0));
                        } else {
                            // Reached with no persons only for the fixed-account case, whose id
                            // was put into selects above.
                            if (FLAG_ZHONGXIN && selects != null && selects.size() > 0) {
                                shareToPersonOrChat((Activity) context, selects.get(0), null);
                            }
                        }
                    }
                }
            }
        } else if (flag > 0) {
            // 从桌面appIntent分享
            if (ShareParams.ShareScope.PERSON.value().equals(sharedObject)) {
                ToastDisplay.showOkDialog((Activity) context,
                        CursorUtils.getString(R.string.personcontact_select_choose_for_person));
                return;
            } else if (!StringUtils2.isNullOrEmpty(appid)) {
                openPersonSelection((Activity) context, selects.toArray(new String[selects.size()]), persons);
            } else {
                shareToPersons(selects.toArray(new String[selects.size()]), (Activity) context, extGroupIds);
            }
        }
    }

    /**
     * A group id in the construction extras wins over a person id. When neither is present,
     * nothing opens.
     */
    public void handleSelectionResult() {
        if (shareExtras != null) {
            selectedGroupId = shareExtras.getString("selectedGroupId");
            if (!TextUtils.isEmpty(selectedGroupId)) {
                openGroupChoice((Activity) context, selectedGroupId);
            } else {
                String selectedPersonId = shareExtras.getString("selectedPersonId");
                if (!TextUtils.isEmpty(selectedPersonId)) {
                    openPersonChoice((Activity) context, selectedPersonId);

                }
            }
        }
    }

    /**
     * Last group found or created. It is written by createGroupRequest, by createGroupRx on the io
     * thread, and by the chooseExist callback; shareManyMsgsToGroup and dispatchShare read it.
     */
    public ChatGroup group;

    /**
     * Opens the group chat with shareObjects attached, routed like shareToGroup's non-forward
     * branch but without the close broadcast.
     */
    public void openGroupChat(Activity activity, ChatGroup group) {
        Intent newIntent = new Intent();
        newIntent.putExtra("isCreate", this.shareObjects == null || this.shareObjects.size() == 0);
        newIntent.putExtra("groupId", group.groupId);
        newIntent.putExtra("header", group);
        newIntent.putExtra("title", group.groupName);

        if (group.paticipant.size() == 1) {
            newIntent.putExtra("userId", group.paticipant.get(0).id);
        }
        newIntent.putExtra("shareObject", this.shareObjects);
        if (HomeMainFragmentActivity.getHomeActivity() == null) {
            IntentHelper.openHomeWithIntent(activity, newIntent);
        } else {
            newIntent.setClass(activity, ChatActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // 启动
            activity.startActivity(newIntent);
        }
        view.setMultiEnabled(true);
    }

    /**
     * The fixed-account case goes straight to dispatchShare. Otherwise "_yzjend" contacts are
     * turned into server users first, and dispatchShare gets new lists. Unlike resolveExtContacts,
     * the caller's selects and persons are not changed. Null or empty persons dispatch nothing.
     */
    public void resolveAndShare(final boolean FLAG_ZHONGXIN, final List<String> selects, final List<Person> persons, final ArrayList<String> extGroupIds, final ArrayList<Person> extPersons) {
        List<Person> mPersons = null;

        if (FLAG_ZHONGXIN) {
            dispatchShare(FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);
        } else {
            if (persons != null && !persons.isEmpty()) {
                mPersons = filterYzjEndContacts(persons);
                if (mPersons != null && mPersons.size() > 0) {
                    String mContacts = buildContactsJson(mPersons);

                    if (!StringUtils2.isEmpty(mContacts)) {

                        CreateBatchUnverifiedUserRequest request = new CreateBatchUnverifiedUserRequest(
                                new NetworkResponse2.RequestCallback() {

                                    protected void onSuccess(Object o) {
                                        UnverifiedUserList result = (UnverifiedUserList) o;
                                        handleExtIds(result);
                                    }

                                    private void handleExtIds(UnverifiedUserList data) {
                                        List<UnverifiedUser> extUsers = data.getExtIds();
                                        if (extUsers != null && !extUsers.isEmpty()) {
                                            List<Person> resolveExtPersons = new ArrayList<>();
                                            List<String> resolveExtIds = new ArrayList<String>();

                                            for (int i = 0; i < extUsers.size(); i++) {
                                                Person p = toContact(extUsers.get(i));
                                                if (p != null) {
                                                    Person cachedPerson = PersonDataHelper.getInstance().getByPersonId(p.id);
                                                    if (cachedPerson == null) {
                                                        PersonDataHelper.getInstance().saveOne(p);
                                                    } else {
                                                        p = cachedPerson;
                                                    }

                                                    extPersons.add(p);

                                                    resolveExtPersons.add(p);
                                                }

                                                // The id is added to extGroupIds in the same loop,
                                                // so the external group ids grow by one per returned
                                                // user.
                                                extGroupIds.add(p.id);

                                                resolveExtIds.add(p.id);
                                            }

                                            List<Person> myexclude = new ArrayList<>();
                                            List<String> extexclude = new ArrayList<>();

                                            for (int i = 0; i < persons.size(); i++) {
                                                if (!persons.get(i).id.endsWith("_yzjend")) {
                                                    myexclude.add(persons.get(i));
                                                    extexclude.add(persons.get(i).id);
                                                }
                                            }

                                            if (resolveExtPersons != null && resolveExtPersons.size() > 0) {
                                                myexclude.addAll(resolveExtPersons);
                                            }

                                            if (resolveExtIds != null && resolveExtIds.size() > 0) {
                                                extexclude.addAll(resolveExtIds);
                                            }


                                            // The rebuilt lists follow the resolveExtContacts
                                            // order: non-"_yzjend" persons first, then the
                                            // resolved ones.
                                            dispatchShare(false, extexclude, myexclude, extGroupIds, extPersons);
                                        } else {
                                            // An empty server result dispatches the original
                                            // selection unchanged.
                                            dispatchShare(false, selects, persons, extGroupIds, extPersons);
                                        }
                                    }

                                    // On a request error nothing is dispatched; an error is shown
                                    // and the buttons are enabled again.
                                    protected void onError(NetworkException exception) {
                                        CursorUtils.showError(CursorUtils.getString(R.string.error_code) + exception.getErrorCode());
                                        view.setMultiEnabled(true);
                                    }
                                });

                        request.setUserStr(new String(Base64.encodeBase64(mContacts.getBytes())));
                        request.setCreateSpace(1);

                        RequestManager.getInstance().executeAsync(request);
                    }
                } else {
                    // No "_yzjend" contacts among the persons, so nothing needs resolving.
                    dispatchShare(FLAG_ZHONGXIN, selects, persons, extGroupIds, extPersons);
                }
            }
        }
    }

    /**
     * When true, shareToPersons reports a tracking event before it does anything else.
     */
    private boolean newChatConfirm = false;

    public void setNewChatConfirm(boolean newChatConfirm) {
        this.newChatConfirm = newChatConfirm;
    }

    /**
     * The merge-forward group metadata defaults here match the fallback type 1 used in
     * initFromIntent.
     */
    public int shareMergeGroupType = 1;
    public String shareMergeGroupName = "";
    public String shareMergeGroupId = "";
    /**
     * Compared with the ShareParams.ShareScope values to refuse a group or multi-person share that
     * does not fit the requested scope.
     */
    private String sharedObject = "";
    /**
     * Starts empty, but initFromIntent replaces it with the extra's value, which can be null when
     * "ShareMergeMsgs" is absent.
     */
    public List<SendMessageItem> shareMergeMsgs = new ArrayList<>();
    /**
     * Replaced by forwardToTargets when shareObjects exist; the upload success callback appends to
     * it.
     */
    public List<SendMessageItem> shareManyMsgs = new ArrayList<>();
    /**
     * The value "sale" sends multi-person shares to DialogShareChoiceActivity instead of creating
     * a group.
     */
    private String groupClass;

    public void setGroupClass(String groupClass) {
        this.groupClass = groupClass;
    }

}
