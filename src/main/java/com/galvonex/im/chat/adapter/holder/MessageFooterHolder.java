/*
 * Fills the optional footer strip under a chat message (source label, folder link, app name) and,
 * from the folder link, asks the server where a group file now sits and navigates there.
 * bindFooter hides every footer view first and then shows only what the message's type and fields
 * call for, so calling it on each bind clears a reused row. A tap on the folder name runs
 * openFolder, which checks the group, then openFolderFile, which shows a loading dialog, sends
 * GroupFileInFolderRequest asynchronously and, on reply, opens the folder or explains that the
 * file moved.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.GroupFileInFolderRequest;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.ChatDirectoryDetailActivity;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.ImageMsg;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import org.json.JSONObject;

public class MessageFooterHolder {
    /**
     * Used for dialogs, strings and starting screens from the callbacks below.
     */
    private Activity activity;
    public View footerContainer;
    public TextView footerText, extraText;
    public ImageView footerLogo;

    public MessageFooterHolder(Activity activity, View itemView) {
        this.activity = activity;

        footerContainer = itemView.findViewById(R.id.chatting_msg_item_footer);
        footerText = (TextView) itemView.findViewById(R.id.chatting_msg_item_footer_text);
        footerLogo = (ImageView) itemView.findViewById(R.id.chatting_msg_item_footer_logo);
        extraText = (TextView) itemView.findViewById(R.id.extra_text);
    }

    /**
     * The loading dialog shown here is dismissed in both onFolderResponse and onError, so either
     * outcome of the request closes it.
     */
    private void openFolderFile(final FileMessageWrapper fileMessage, final ChatItemCallback callback) {
        LoadingDialogHelper.getInstance().showResMessage(activity, R.string.ext_256);

        GroupFileInFolderRequest request = new GroupFileInFolderRequest(new NetworkResponse2.RequestCallback() {

            @Override
            protected void onSuccess(Object result) {
                // The result is cast to JSONObject, so a result of any other type would throw
                // ClassCastException here.
                onFolderResponse((JSONObject) result);
            }

            protected void onFolderResponse(JSONObject json) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // optString returns an empty string when fileId is absent, so oldId is never null
                // and the equals call below cannot throw on it.
                final String oldId = json.optString("fileId");
                final String folderName;
                // A fileId of "0" takes its display name from the root_foler resource instead of
                // the response's fileName.
                if ("0".equals(oldId)) {
                    folderName = CursorUtils.getStringById(R.string.root_foler);
                } else {
                    folderName = json.optString("fileName");
                }

                // If the folder from the response matches the folder stored in the message, that
                // folder opens at once; otherwise a dialog says where the file went. Example:
                // folderId "12" and fileId "12" open folder 12, while fileId "0" shows the dialog
                // naming the root folder; a null folderId never matches and always leads to the
                // dialog.
                if (oldId.equals(fileMessage.folderId)) {
                    ChatDirectoryDetailActivity.start(activity,
                            oldId,
                            callback.group.isGroupManagerIsMe(),
                            folderName,
                            callback.group.groupId,
                            -1);
                } else {
                    // The message text fills file_has_moved with the file name and the resolved
                    // folder name.
                    DialogUtils.showDialog(activity,
                            null,
                            String.format(activity.getString(R.string.file_has_moved), fileMessage.name, folderName),
                            CursorUtils.getStringById(R.string.ext_580),
                            null,
                            activity.getString(R.string.go_immediately),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    // For fileId "0" the group's file list screen opens at tab
                                    // position 1 instead of a folder detail screen, with the group
                                    // id and admin flag passed in the bundle.
                                    if ("0".equals(oldId)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("extra_groupid", callback.groupId);
                                        bundle.putSerializable("extra_group_isadmin", callback.group.isGroupManagerIsMe());
                                        bundle.putInt("tab_position", 1);
                                        IntentHelper.startActivityWithBundle(activity, ChatFilesActivity.class, bundle);
                                    } else {
                                        ChatDirectoryDetailActivity.start(activity,
                                                oldId,
                                                callback.group.isGroupManagerIsMe(),
                                                folderName,
                                                callback.group.groupId,
                                                -1);
                                    }
                                }
                            });
                }
            }

            @Override
            protected void onError(NetworkException exception) {
                // A network failure closes the loading dialog and shows a short toast; no retry is
                // made.
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(activity, CursorUtils.getStringById(R.string.ext_495));
            }
        });

        // Parameters are set after the callback is built and before the asynchronous call; the
        // callback runs later, when the response arrives.
        request.setParams(callback.groupId, fileMessage.fileId, fileMessage.msgId);
        RequestManager.getInstance().executeAsync(request);
    }

    private void openFolder(final FileMessageWrapper fileMessage, final ChatItemCallback callback) {
        // The tap is reported before the group check, so it is counted even when the user cannot
        // open the folder.
        TrackUtils.reportWithLabel(null, "groupfile_sysmessage_folder");
        // A missing or disabled group stops here with the not_in_group_tips dialog and no request
        // is sent.
        if (callback.group == null || !callback.group.isEnable()) {
            DialogUtils.showDialog(activity,
                    "", activity.getResources()
                            .getString(R.string.not_in_group_tips),
                    activity.getResources().getString(R.string.confirm), null);
            return;
        }

        openFolderFile(fileMessage, callback);
    }

    public void bindFooter(Message2 message, final ChatItemCallback callback) {
        // Rows are recycled, so all four footer views start hidden and each branch below only
        // switches some back on.
        footerContainer.setVisibility(View.GONE);
        footerLogo.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
        extraText.setVisibility(View.GONE);
        //加密文件消息
        if (message.msgType == 4 || message.msgType == 8 || message.msgType == 15) {
            // The else-if keeps the two labels apart: type 15 gets the only_preview text and icon
            // in colour fc5, while another type gets the message_from_pc label only if it is
            // left-shown, not an original emoji and its fromClientId is "10204"; that label sets
            // no colour and keeps whatever colour the text view had.
            if (15 == message.msgType) {
                footerContainer.setVisibility(View.VISIBLE);
                footerLogo.setVisibility(View.VISIBLE);
                footerLogo.setImageResource(R.drawable.fag_chatfile_jiami);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.only_preview);
                footerText.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc5));
            } else if ("10204".equals(message.fromClientId) && message.isLeftShow() && !message.isEmojiOriginal()) {
                footerContainer.setVisibility(View.VISIBLE);
                footerLogo.setVisibility(View.VISIBLE);
                footerLogo.setImageResource(R.drawable.message_tip_frompc);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.message_from_pc);
            }

            // Built for every message of types 4, 8 and 15, though only a type 8 message with a
            // non-empty folderId uses it.
            final FileMessageWrapper fileMessage = new FileMessageWrapper(message);
            // Runs after the block above and overrides it: the logo is hidden again and the text
            // becomes come_from_foler in colour fc2, so a type 8 message from the PC client that
            // has a folder shows only the folder line.
            if (!TextUtils.isEmpty(fileMessage.folderId) && 8 == message.msgType) {
                footerContainer.setVisibility(View.VISIBLE);
                footerLogo.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc2));
                footerText.setText(R.string.come_from_foler);
                extraText.setVisibility(View.VISIBLE);

                String folderName = fileMessage.folderName;
                // A null or empty folder name clears the view's text.
                extraText.setText(TextUtils.isEmpty(folderName) ? "" : folderName);
                // The listener captures this bind's wrapper and callback, so a tap opens the
                // folder of the message last bound to this row.
                extraText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(fileMessage, callback);
                    }
                });
            }

            // Runs last, so a non-empty appName replaces any footer text set above while leaving
            // the logo and text colour as they were.
            if (message instanceof ImageMsg) {
                ImageMsg imageMsg = new ImageMsg(message);
                if (!TextUtils.isEmpty(imageMsg.appName)) {
                    footerContainer.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setText(imageMsg.appName);
                }
            }
        }
    }

}
