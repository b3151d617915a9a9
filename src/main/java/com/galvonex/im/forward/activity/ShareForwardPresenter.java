/*
 * Turns content shared into the app (a ready list from the "out_share_object" extra, or the
 * stream, text or data of an ACTION_SEND / ACTION_SEND_MULTIPLE intent) into a list of share
 * objects, then forwards it once a chat is picked. The caller is expected to call setSwitchView,
 * then refreshChats, which fills shareObjects and the forwardAsFile flag, and then setChatGroup,
 * which reads both. With the flag false, message items are built for the chosen group and shown in
 * a forward dialog. With it true, sendSharedFiles shows the dialog, uploads the files when the
 * user confirms, and forwards the returned files through ForwardSender. Unsupported or invalid
 * input shows a toast and finishes the activity shortly afterwards.
 */
package com.galvonex.im.forward.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.presenter.ChatListView;
import com.melvenix.android.ui.view.SwitchView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.LocalFile;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardSender;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.ProgressRequestBody;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.UploadFileRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareForwardPresenter implements ChatListView {

    private Context context;
    private Activity activity;

    private Intent intent;

    /**
     * Mixed list holding Uri entries, LocalFile entries for image files copied to
     * AppPaths.tempDir, or a non-Uri extra such as the EXTRA_TEXT string.
     */
    private ArrayList<Object> shareObjects;

    /**
     * Upper bound for ACTION_SEND_MULTIPLE: 9 URIs are accepted, 10 are refused.
     */
    private final int maxFileCount = 9;

    /**
     * False makes setChatGroup forward the built items directly; true routes through
     * sendSharedFiles and an upload. refreshChats sets it to true whenever it has to rebuild
     * shareObjects from the intent, so it stays false only when "out_share_object" supplied a
     * non-empty list.
     */
    private boolean forwardAsFile = false;

    SwitchView shareView;

    /**
     * Ends up holding the last item converted from an uploaded file.
     */
    private SendMessageItem currentMsg = null;

    private List<SendMessageItem> msgList = new ArrayList<SendMessageItem>();

    /**
     * Id of the running upload, used by the dialog's dismiss listener; it keeps its initial 1
     * until an upload is started.
     */
    private long taskId = 1;

    public ShareForwardPresenter(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
        // The context must be an Activity, otherwise this cast throws.
        activity = (Activity) context;
        try {
            // Any failure here leaves shareObjects null, which makes refreshChats rebuild the list
            // from the intent.
            shareObjects = (ArrayList<Object>) intent.getSerializableExtra("out_share_object");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare data share to SendMessageItem
     */
    @Override
    public void refreshChats() {
        // When a non-empty list came in through the extra, nothing is rebuilt and no intent extras
        // are written.
        if (shareObjects == null || shareObjects.size() <= 0) {
            forwardAsFile = true;
            if (intent != null && intent.getAction() != null) {
                if (intent.getType() != null && intent.getExtras() == null) {
                    if (intent.getData() != null) {
                        // An intent carrying only a type and data gets its data copied into
                        // EXTRA_STREAM, which the single-file branch reads first.
                        intent.putExtra(Intent.EXTRA_STREAM, intent.getData());
                    }
                }
                if (shareObjects != null) {
                    shareObjects.clear();
                } else {
                    shareObjects = new ArrayList<>();
                }
                if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) { //多个文件分享
                    ArrayList<Uri> list = intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
                    if (list != null && !list.isEmpty()) {
                        // For example, 10 shared URIs show the "less than 9 files" toast and stop
                        // here.
                        if (list.size() > maxFileCount) {
                            ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.personcontact_select_choose_less_9file));
                            finishActivityDelayed();
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // The URI is copied into tempDir. isAppPrivateFile treats paths under
                            // tempDir as not private, so for a copied file it is the check on the
                            // resolved original path that refuses sources inside the app's data
                            // directory.
                            String fileName = com.welrirex.imagechoose.util.FilePathResolver.copyToDir(context, list.get(i).toString(), AppPaths.tempDir);
                            if (isAppPrivateFile(fileName)
                                    || isAppPrivateFile(com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(context, list.get(i).toString()))) {
                                ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.personcontact_select_unsupport_file_format));
                                finishActivityDelayed();
                                return;
                            }
                            //根据获取到的路径判断是普通文件还是图片文件
                            if (!TextUtils.isEmpty(fileName)) {
                                // Case-insensitive suffix test: "IMG_1.JPG" becomes a LocalFile
                                // pointing at the temp copy, while other names keep the original
                                // Uri.
                                if (fileName.toLowerCase().endsWith("png")
                                        || fileName.toLowerCase().endsWith("jpg")
                                        || fileName.toLowerCase().endsWith("gif")) {
                                    LocalFile sharedFile = new LocalFile(fileName);
                                    shareObjects.add(sharedFile);
                                } else {
                                    shareObjects.add(list.get(i));
                                }
                            } else {
                                // When the copy yields no name, the Uri is kept and allItemsImages
                                // later judges it by its resolved path.
                                shareObjects.add(list.get(i));
                            }
                        } //end of for
                    }
                    //是否都是图片文件
                    boolean isAllImg = allItemsImages();
                    // The multi-file path accepts images only: one non-image entry, or an empty
                    // list, rejects the whole share.
                    if (!isAllImg) {
                        ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.personcontact_select_unsupport_file_format));
                        finishActivityDelayed();
                        return;
                    }
                } else { //单个文件分享
                    // Fallback order is EXTRA_STREAM, then EXTRA_TEXT, then the intent data; the
                    // first non-null value wins.
                    Object extra = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (extra == null) {
                        extra = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                    if (extra == null) {
                        extra = intent.getData();
                    }

                    if (extra != null) {
                        if (extra instanceof Uri) {
                            String fileName = com.welrirex.imagechoose.util.FilePathResolver.copyToDir(context, extra.toString(), AppPaths.tempDir);
                            // A Uri that cannot be copied is refused, because a local file is
                            // needed for the size and type checks below.
                            if (TextUtils.isEmpty(fileName)) {
                                ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.personcontact_select_unsupport_file_format));
                                finishActivityDelayed();
                                return;
                            }
                            File file = new File(fileName);
                            // Checks both the copied temp path and the resolved original path, so
                            // a source inside the app's private data is refused.
                            if (!file.exists() || isAppPrivateFile(fileName)
                                    || isAppPrivateFile(com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(context, extra.toString()))) {
                                ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.personcontact_select_unsupport_file_format));
                                finishActivityDelayed();
                                return;
                            }
                            // An empty file gets its own share_file_error message instead of the
                            // unsupported-format one.
                            if (file.length() == 0L) {
                                ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.share_file_error));
                                finishActivityDelayed();
                                return;
                            }
                            //根据获取到的路径判断是普通文件还是图片文件
                            if (fileName.toLowerCase().endsWith("png")
                                    || fileName.toLowerCase().endsWith("jpg")
                                    || fileName.toLowerCase().endsWith("gif")) {
                                LocalFile sharedFile = new LocalFile(fileName);
                                shareObjects.add(sharedFile);
                            } else {
                                Uri contentUri = Uri.parse("file://" + fileName);
                                shareObjects.add(contentUri);
                            }
                        } else {
                            // Non-Uri extras, such as shared text, are added as they are.
                            shareObjects.add(extra);
                        }
                    }
                    // shareObjects is non-null at this point, so this only catches the case where
                    // no extra was found.
                    if (shareObjects == null || shareObjects.isEmpty()) {
                        ToastUtils.showShortToast(activity, CursorUtils.getString(R.string.personcontact_select_unsupport_file_format));
                        finishActivityDelayed();
                        return;
                    }
                    //如果是文本或者连接 那么使用intent自带的分享
                    markFileSendIfNeeded(intent.getType());
                }
            }

            //分享
            if (shareObjects != null && shareObjects.size() > 0) {
                // Throws if setSwitchView has not been called before refreshChats when there is
                // something to share.
                shareView.setChecked(true);
                // An empty group id is passed because no target is chosen yet; setChatGroup
                // rebuilds the items with the real id.
                List<SendMessageItem> sendItems = ChatMessageFactory.buildMessagesFromSelection(shareObjects, "");
                // Stores the built items, a flag and the raw list in the activity's own intent for
                // code that reads it later.
                intent.putExtra("BundleShareManyMsgAlone", (Serializable) sendItems);
                intent.putExtra("intent_sendlocalfile", true);
                intent.putExtra("intent_sendlocalfile_object", shareObjects);
                // Clears every flag on the stored intent.
                intent.setFlags(0);
            }
        }
    }

    @Override
    public ArrayList<Object> getChatItems() {
        // Returns the field itself, not a copy, so it may be null and shows later changes.
        return shareObjects;
    }

    @Override
    public void setSwitchView(SwitchView switchView) {
        shareView = switchView;
    }

    //定时关闭activity
    private void finishActivityDelayed() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Skips finish when the activity is already closing, so repeated calls do nothing
                // extra.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }, 50);
    }

    @Override
    public void setChatGroup(ChatGroup group) {
        // A null group is ignored.
        if (group != null) {
            if (!forwardAsFile) { //自带的分享
                if (shareObjects != null && shareObjects.size() > 0) {
                    // Rebuilds the items with the chosen group's id, replacing the ones built in
                    // refreshChats with an empty id.
                    List<SendMessageItem> sendItems = ChatMessageFactory.buildMessagesFromSelection(shareObjects, group.groupId);
                    Intent newIntent = new Intent();
                    newIntent.putExtra("BundleShareManyMsgAlone", (Serializable) sendItems);
                    newIntent.putExtra("toChat", newIntent.getBooleanExtra("toChat", false));
                    List<ForwardTarget> targetList = new ArrayList<>();

                    // For a fake group, each item is addressed by toUserId with groupId cleared,
                    // and the target is a Person built from the group's id, name and header URL.
                    if (group.isFake) {
                        for (SendMessageItem item : sendItems) {
                            item.groupId = null;
                            item.toUserId = group.groupId;
                        }
                        Person per = new Person();
                        per.id = group.groupId;
                        per.name = group.groupName;
                        per.photoUrl = group.headerUrl;
                        targetList.add(per);
                    } else {
                        targetList.add(group);
                    }

                    ForwardHelper.showFromIntent(activity, targetList, newIntent);
                }
            } else {//文件类型

                sendSharedFiles("", "", group);
            }
        }
    }

    /**
     * Builds file message items from shareObjects and shows a forward dialog for the group. On
     * confirm it uploads the files, then converts the uploaded files into items and forwards them.
     * Only the group argument is read.
     */
    private void sendSharedFiles(final String path, final String content,
                                 final ChatGroup group) {

        if (shareObjects == null || shareObjects.size() == 0) {
            return;
        }

        // An empty conversion result returns silently, with no toast and no dialog.
        final List<SendMessageItem> sendMsgItemList = ChatMessageFactory.buildMessagesFromFiles(shareObjects, context);
        if (sendMsgItemList == null || sendMsgItemList.size() == 0) {
            return;
        }

        // Writes into the activity's intent and overwrites the items refreshChats stored there.
        intent.putExtra("BundleShareManyMsgAlone", (Serializable) sendMsgItemList);
        intent.putExtra("toChat", intent.getBooleanExtra("toChat", false));

        List<ForwardTarget> targetList = new ArrayList<>();

        if (group.isFake) {
            Person per = new Person();
            per.id = group.groupId;
            per.name = group.groupName;
            per.photoUrl = group.headerUrl;
            targetList.add(per);
        } else {
            targetList.add(group);
        }

        // When the first item has msgType 2, the dialog is shown without a send callback, so
        // nothing is uploaded here.
        if (sendMsgItemList.get(0).msgType == 2) {
            ForwardHelper.showFromIntent(activity, targetList, intent);
        } else {
            final ForwardDialog forwardDialog = ForwardHelper.showFromIntent(activity, targetList, intent);
            forwardDialog.setSendCallback(new ForwardDialog.SendCallback() {
                @Override
                public void onSendMessage(final String content) {
                    // Disables the confirm button, blocks cancel and shows progress, so the dialog
                    // stays locked while the upload runs.
                    final View confirmView = forwardDialog.getRightView();
                    confirmView.setEnabled(false);

                    final ProgressBar pb = forwardDialog.getProgressBar();
                    forwardDialog.setCancelable(false);
                    pb.setVisibility(View.VISIBLE);

                    List<String> filePaths = new ArrayList<>();
                    // Private-data paths are dropped again here, since shareObjects may have come
                    // from "out_share_object" without the checks in refreshChats.
                    for (int i = 0; i < shareObjects.size(); ++i) {
                        // Only Uri and LocalFile entries give paths; text or other objects are
                        // skipped, and private-data paths are dropped.
                        Object shareobj = shareObjects.get(i);
                        if (shareobj instanceof Uri) {
                            String uriPath = com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(context, shareobj.toString());
                            if (!isAppPrivateFile(uriPath)) {
                                filePaths.add(uriPath);
                            }
                        } else if (shareobj instanceof LocalFile) {
                            String sharedPath = ((LocalFile) shareobj).getPath();
                            if (!isAppPrivateFile(sharedPath)) {
                                filePaths.add(sharedPath);
                            }
                        }

                    }

                    UploadFileRequest uploadFileRequest = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {

                        @Override
                        protected boolean isCanceled() {
                            // Reports the request as cancelled once the activity is finishing.
                            return ActivityUtils.isContextFinishing(context);
                        }

                        @Override
                        protected void onSuccess(List<KdFile> kdFiles) {
                            forwardDialog.dismiss();
                            if (kdFiles != null && !kdFiles.isEmpty()) {
                                List<SendMessageItem> itemList = new ArrayList();
                                for (KdFile kdFile : kdFiles) {
                                    // Each uploaded file becomes a share item, and conversions
                                    // that return null are dropped.
                                    currentMsg = SendMessageItem.fromFileForShare(kdFile);
                                    if (currentMsg != null) {
                                        itemList.add(currentMsg);
                                    }
                                }
                                ForwardSender submitter = new ForwardSender();
                                // Whether to open the chat after sending comes from the "toChat"
                                // extra of the activity's intent.
                                submitter.setOpenChatAfterSend(intent.getBooleanExtra("toChat", false));
                                submitter.setContext(activity);
                                // The content passed in is the text entered in the dialog, and it
                                // is sent as extra text with the files.
                                submitter.setExtraText(content);

                                List<ForwardTarget> list = new ArrayList<>();
                                if (group.isFake) {
                                    Person per = new Person();
                                    per.id = group.groupId;
                                    per.name = group.groupName;
                                    per.photoUrl = group.headerUrl;
                                    list.add(per);
                                } else {
                                    list.add(group);
                                }
                                submitter.setTargets(list);

                                submitter.setSource(itemList, "");
                                submitter.doForward();

                                // Both broadcasts are sent right after doForward returns, whatever
                                // it did.
                                MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
                                CursorUtils.getContext().sendBroadcast(
                                        new Intent("finish_thirstIntent_to_personcontactivity"));
                            } else {
                                // An empty upload result is treated like an error: toast, dismiss
                                // and re-enable the confirm button.
                                ToastUtils.showShortToast(
                                        context,
                                        context.getString(R.string.file_send_fail));
                                forwardDialog.dismiss();
                                confirmView.setEnabled(true);
                            }
                        }

                        @Override
                        protected void onError(NetworkException e) {
                            ToastUtils.showShortToast(context,
                                    context.getString(R.string.file_send_fail));
                            forwardDialog.dismiss();
                            confirmView.setEnabled(true);
                        }
                    });
                    uploadFileRequest.setProgressListener(new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            // Progress is posted to the UI thread so the ProgressBar is only
                            // touched there, whatever thread reports it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb.setProgress(progress);
                                }
                            });
                        }
                    });
                    uploadFileRequest.setFilePaths(filePaths);
                    // Keeps the task id so the dismiss listener can address this upload.
                    taskId = RequestManager.getInstance().executeAsync(uploadFileRequest);
                }
            });

            forwardDialog.setDismissListener(new ForwardDialog.DismissListener() {
                @Override
                public void dismiss() {
                    // Dismissing before any upload starts passes the initial value 1.
                    RequestManager.getInstance().setTimeout(taskId);
                }
            });
        }

    }

    /**
     * Returns true when a canonical path lies inside this app's data directory, except under
     * AppPaths.tempDir, which is checked first so files copied there stay shareable. Paths are
     * canonicalized so "..", or symlinks resolving into the data dir, are caught. Empty path gives
     * false; an IOException while resolving gives true, so an unresolvable path is treated as
     * private and refused.
     */
    private boolean isAppPrivateFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String filePath = new File(path).getCanonicalPath();
            if (!TextUtils.isEmpty(AppPaths.tempDir)) {
                String tempDir = new File(AppPaths.tempDir).getCanonicalPath();
                // The separator suffix stops sibling directories from matching. With tempDir
                // "/data/x/cache/tmp", the path "/data/x/cache/tmp2/a" does not match and goes on
                // to the data directory check.
                if (filePath.equals(tempDir) || filePath.startsWith(tempDir + File.separator)) {
                    return false;
                }
            }
            // Without a known data directory, nothing is treated as private.
            String dataDir = context.getApplicationInfo().dataDir;
            if (TextUtils.isEmpty(dataDir)) {
                return false;
            }
            String privateDir = new File(dataDir).getCanonicalPath();
            // An exact match or any descendant counts. With dataDir "/data/data/app",
            // "/data/data/app/files/f" is private, while "/data/data/app2/f" is not.
            return filePath.equals(privateDir) || filePath.startsWith(privateDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * True only if the list is non-empty and every Uri entry resolves to a png, jpg or gif name;
     * LocalFile entries are already images and are skipped. An empty or null list gives false.
     */
    private boolean allItemsImages() {
        boolean ret = false;
        if (shareObjects != null && !shareObjects.isEmpty()) {
            for (int i = 0; i < shareObjects.size(); ++i) {
                Object shareobj = shareObjects.get(i);
                // LocalFile entries pass unchecked, because refreshChats creates them only for
                // png, jpg or gif names.
                if (shareobj instanceof Uri) {
                    String fileName = com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(context,
                            shareobj.toString());
                    if (!fileName.toLowerCase().endsWith("png")
                            && !fileName.toLowerCase().endsWith("jpg")
                            && !fileName.toLowerCase().endsWith("gif")) {
                        // Stops at the first non-image. For example, [LocalFile, Uri of "a.pdf"]
                        // gives false.
                        return ret;
                    }
                }
            }
            ret = true;
        }

        return ret;
    }

    //如果是普通文件类型 需要做标记
    private void markFileSendIfNeeded(String sharetype) {
        if (shareObjects == null || shareObjects.isEmpty()) {
            return;
        }
        // Only the first entry is inspected, and the method can only set the flag to true, never
        // back to false.
        Object shareobj = shareObjects.get(0);
        if (shareobj instanceof Uri) {
            String fileName = com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(context,
                    shareobj.toString());
            // For example, "report.pdf" shared with type "application/pdf" sets the flag, while an
            // extensionless "photo" with type "image/jpeg" leaves it unchanged.
            if (!fileName.toLowerCase().endsWith("png")
                    && !fileName.toLowerCase().endsWith("jpg")
                    && !fileName.toLowerCase().endsWith("gif")
                    && (sharetype == null || (!sharetype.contains("image/")))) {
                forwardAsFile = true;
            }
        }
    }

}
