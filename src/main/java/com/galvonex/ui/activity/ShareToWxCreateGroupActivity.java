/*
 * Lets the user name a new group and create it on the server, then fetches a share link for that
 * group and sends it to WeChat through ShareHelper. onCreate reads the source group id and the
 * selected member ids, wires up the name field and the complete button, and loads the cached
 * source group in a background request. A click chooses the multi-member or the single create
 * request. Either success stores createdGroupId and starts requestGroupDetail, which leads to
 * shareGroupToWx. A broadcast receiver later opens the new group's chat and closes the screen, and
 * onDestroy cancels the load task, unregisters the receiver and dismisses both dialogs.
 */
package com.galvonex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BitmapHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupQrcodeShareRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.CreateGroupRequest;
import com.galvonex.request.CreateSingleGroupRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 群二维码加入群微信分享创建群
 */
public class ShareToWxCreateGroupActivity extends SwipeBackActivity {

    /**
     * 创建群、获取群信息、获取分享链接所需数据
     */
    private String groupId;
    /**
     * Set only when a create request succeeds; the invite broadcast is ignored while it is empty.
     */
    private String createdGroupId;
    private List<String> selectedMemberIds;
    private String groupName;
    private ChatGroup group;

    /**
     * Id of the group-load task from loadGroupInfo, kept so onDestroy can cancel it.
     */
    private int taskId = -1;

    /**
     * 界面控件
     */
    private EditText groupNameInput;
    private ImageView groupIconView;
    private Button completeButton;

    private ShareHelper wxShareHelper = null;

    /**
     * 创建群、获取群信息对话框
     */
    private LoadingDialog createDialog;
    private LoadingDialog loadDialog;

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after a group has been created here: it opens that group's chat, tells
            // other screens to close with "please_finish_yourself", then finishes itself.
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction()) && intent != null && !TextUtils.isEmpty(createdGroupId)) {
                IntentHelper.openChatMessage(ShareToWxCreateGroupActivity.this, createdGroupId, null, null);
                MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
                finish();
            }
        }
    };

    /**
     * 注册邀请入群广播接收器
     */
    private void registerInviteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvonex.share.invitejoingroup");
        // Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(myBroadcastReceiver, filter);
    }

    /**
     * 请求群分享数据
     */
    private void requestGroupDetail(ChatGroup group) {
        // Without a group or group id nothing is requested, so no share takes place and the user
        // sees no message.
        if (group == null || StringUtils2.isEmpty(group.groupId)) {
            return;
        }
        GroupQrcodeShareRequest req = new GroupQrcodeShareRequest();
        req.groupId = group.groupId;
        req.extId = CurrentUser.get().getExtId();
        // Only successful responses lead to a share; a failed response is dropped without
        // feedback.
        NetRequestHelper.execute4(this, req, new ShareInfoResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isSuccess()) {
                    ShareInfoResponse shareResponse = (ShareInfoResponse) response;
                    shareGroupToWx(shareResponse);
                }
            }
        });
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 分享群到微信
     */
    private void shareGroupToWx(ShareInfoResponse extend) {
        // Created on first share and reused for later shares.
        if (null == wxShareHelper) {
            wxShareHelper = new ShareHelper(this);
        }
        ShareInfo2 shareInfo = new ShareInfo2();
        shareInfo.shareTarget = 2;
        shareInfo.isShareToFriendCircle = false;
        shareInfo.shareType = 3;
        shareInfo.shareUrl = extend.url;
        shareInfo.shareContent = extend.weixinDesc;
        shareInfo.shareTitle = extend.weixinTitle;
        // The app icon becomes the PNG thumbnail; if decoding returns null, the share is sent
        // without thumbnail data.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        if (thumb != null) {
            shareInfo.thumbData = BitmapHelper.toPngBytes(thumb, true);
        }
        wxShareHelper.shareByTarget(shareInfo, getString(R.string.ext_233));
    }

    /**
     * 添加完全部成员后创建群组
     */
    private void createGroupWithMembers() {
        // Kept in a field so onDestroy can dismiss it if the screen closes mid-request.
        createDialog = DialogUtils.createWaitDialog(this, getString(R.string.ext_230));
        createDialog.show();
        CreateGroupRequest req = new CreateGroupRequest(new NetworkResponse2.RequestCallback<CreateGroupRequest.CreateGroupResult>() {

            @Override
            protected boolean isCanceled() {
                // Once the activity is finishing, the request is reported as canceled.
                return ShareToWxCreateGroupActivity.this.isFinishing();
            }

            @Override
            protected void onError(NetworkException exception) {
                dismissDialog(createDialog);
                ToastUtils.showShortToast(ShareToWxCreateGroupActivity.this, exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(CreateGroupRequest.CreateGroupResult data) {
                if (data != null && data.group != null) {
                    createdGroupId = data.group.groupId;
                    requestGroupDetail(data.group);
                }
                // Dismissed on every success, even when no group came back; in that case nothing
                // is shared.
                dismissDialog(createDialog);
            }

        });
        // The current user always comes first, followed by the selected ids, e.g. selected [a, b]
        // gives [self, a, b]; duplicates are not removed.
        List<String> ids = new ArrayList<>();
        ids.add(CurrentUser.get().getExtId());
        if (selectedMemberIds != null) {
            ids.addAll(selectedMemberIds);
        }
        // Passes the source group id along with the trimmed name typed by the user.
        req.setParams(groupId, groupName, ids, true, null);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(req);
    }

    /**
     * 未添加成员创建群聊
     */
    private void createGroupWithoutMembers() {
        createDialog = DialogUtils.createWaitDialog(this, getString(R.string.ext_230));
        createDialog.show();
        CreateSingleGroupRequest req = new CreateSingleGroupRequest(new NetworkResponse2.RequestCallback<ChatGroup>() {
            @Override
            protected boolean isCanceled() {
                // Same cancellation rule as the multi-member request.
                return isFinishing();
            }

            @Override
            protected void onError(NetworkException exception) {
                ToastUtils.showShortToast(ShareToWxCreateGroupActivity.this, "" + exception.getErrorMessage());
                dismissDialog(createDialog);
            }

            @Override
            protected void onSuccess(ChatGroup cGroup) {

                if (cGroup != null) {
                    // Storing the id here arms the invite receiver for this group.
                    createdGroupId = cGroup.groupId;
                    requestGroupDetail(cGroup);
                    dismissDialog(createDialog);
                }
            }
        });
        // Only the name is sent; no member list is involved.
        req.setParam(groupName);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(req);
    }

    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("wx_share_group_id");
        // The selection arrives through a shared store rather than the intent, and clearing it
        // right away means it is used once; it may be null, which the click handler allows for.
        selectedMemberIds = (List<String>) SelectedPersonStore.getInstance().getObject();
        SelectedPersonStore.getInstance().clear();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        groupNameInput = (EditText) findViewById(R.id.input_group);
        groupIconView = (ImageView) findViewById(R.id.group_icon);
        completeButton = (Button) findViewById(R.id.btn_complete);
        groupNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored name is the trimmed text, so "  abc " is sent as "abc", and input of
                // only spaces keeps the button disabled.
                groupName = s.toString();
                groupName = groupName.trim();

                if (TextUtils.isEmpty(groupName)) {
                    completeButton.setEnabled(false);
                } else {
                    completeButton.setEnabled(true);
                }
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("session_wechat_newgroup");
                // Clicks do nothing until loadGroupInfo has put a group with a participant list
                // into the field.
                if (null == group || null == group.paticipantIds) {
                    return;
                }
                // Example: a source group with 2 participants, or any selected member, uses the
                // multi-member request; 1 participant and no selection uses the single request.
                if ((group.paticipantIds.size() > 1) || (selectedMemberIds != null && selectedMemberIds.size() > 0)) {
                    createGroupWithMembers();
                } else {
                    createGroupWithoutMembers();
                }
            }
        });
        // Started after both listeners are attached; groupId must already have been read by
        // readIntentExtras.
        loadGroupInfo(groupId);

    }

    /**
     * 获取群信息
     */

    private void loadGroupInfo(final String id) {
        loadDialog = DialogUtils.createWaitDialog(this, getString(R.string.ext_232));
        loadDialog.show();
        // run fills the group field from the cache, then success shows its icon; the returned id
        // lets onDestroy cancel the task.
        taskId = RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            @Override
            public void run(String param) throws AbsException {
                // An empty id leaves group null, so the complete button never creates a group.
                if (!TextUtils.isEmpty(id)) {
                    group = Cache.loadGroup(id);
                }
            }

            @Override
            public void success(String r) {
                // The icon is loaded only when the group has a header URL; loading shows the
                // people placeholder.
                if (group != null && !TextUtils.isEmpty(group.headerUrl)) {
                    ImageLoader.loadImageWithPlaceholder(ShareToWxCreateGroupActivity.this, group.headerUrl, groupIconView, R.drawable.common_img_people);
                }
                dismissDialog(loadDialog);
            }

            @Override
            public void fail(String param, AbsException e) {
                dismissDialog(loadDialog);
            }

        });

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_231);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share_wx_create_group);
        initTitleBar(this);
        // Must come before initView, which starts loading with groupId.
        readIntentExtras();
        initView();
        registerInviteReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the cache load so its callbacks do not run against a destroyed screen.
        RequestManager.getInstance().getExecutor().cancelTask(taskId, true);
        unregisterReceiver(myBroadcastReceiver);
        dismissDialog(createDialog);
        dismissDialog(loadDialog);
    }
}
