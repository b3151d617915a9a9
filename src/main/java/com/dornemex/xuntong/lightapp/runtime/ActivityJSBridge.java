/*
 * Connects a light-app web page to native features: sharing through a ShareDialog, forwarding to
 * colleagues through IntentHelper, camera, image and file pickers started with
 * startActivityForResult, and a one-shot back-key interception. Share text, thumbnail, URL and app
 * name are kept in fields that every share path reads, and each empty value falls back to the
 * received message or to the web view's current URL and title. Picker results come back through
 * onActivityResult, which hands them to an ActivityJSBridgeImplForResult created in the
 * constructor. Answers to the page go out through sendJsResult and webView.dispatchEvent.
 * onDestroy dismisses the loading dialog, cancels a pending request and tears down the result
 * handler.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.AppDetailView;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 轻应用与Native交互的辅助类，处理分享、拍照/图片/文件选择以及返回键等。
 */
@Deprecated
public class ActivityJSBridge {

    private static final int requestCodeBase = LightAppActivity.BG1_COLOR;
    protected LightAppActivity activity;
    protected boolean isLoaded = false;
    protected File file;
    private LoadingDialog loadingDialog;
    private String titleName;
    private String sAppName;
    /** Set when a person selection must fetch each person's details for the email; cleared once that request is queued. */
    protected boolean needFetchEmail;

    private LightAppEventData jsCallback;
    private LightAppEventArgs jsResponse;

    private ShareDialog shareDialog = null;
    private Message2 recMessage = null;
    private int attachIndex = 0;
    private ChatGroup group = null;

    private boolean keepOpen = true;

    //记录请求的ID, 页面销毁时取消该请求
    private int pendingRequestId = -1;
    private boolean backPending = false;    //一些back的操作
    private ActivityJSBridgeImplForResult activityResultHandler;

    private AppDetailView titlePopController;
    private boolean isPopShown = false; //菜单是否弹出
    private boolean shareEnabled = false;
    /**
     * Holds the URL and app name that a what == 2 message carries to the handler below.
     */
    class ShareInfo{
        private String url;
        private String appName;
    };



    /**
     * Bound to the main looper, so messages posted from any thread run their dialog and JS
     * dispatch on the UI thread. what == 2 expects a ShareInfo in obj and asks for confirmation
     * before opening its url. what == 3 expects a share type string and reports it to the page
     * with the stored jsCallback/jsResponse pair. Other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                final ShareInfo shareInfo = (ShareInfo) msg.obj;
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity
                        , CursorUtils.getStringById(R.string.setting_dialog_update_index_title)
                        , String.format(CursorUtils.getStringById(R.string.ext_488), shareInfo.appName)
                        , CursorUtils.getStringById(R.string.cancel)
                        , null
                        , CursorUtils.getStringById(R.string.btn_dialog_ok)
                        , new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                CursorUtils.openUrl(activity, shareInfo.url);
                            }
                        });

            } else if (msg.what == 3) {
                String shareType = (String) msg.obj;
                // An empty or null share type sends nothing, so the page gets no answer in that
                // case.
                if (!TextUtils.isEmpty(shareType)) {
                    sendShareType(shareType, jsCallback, jsResponse);
                }
            }
        }
    };

    public ActivityJSBridge(LightAppActivity activity) {
        this.activity = activity;
        // Created before the intent extras are read, and given this bridge so it can work with the
        // fields here.
        activityResultHandler = new ActivityJSBridgeImplForResult(this);
        readIntentExtras(activity);
    }

    /**
     * Web-page share: an empty share URL or title falls back to the web view's current URL and
     * title. The dialog is created once with SMS hidden and then reused, and its share listener is
     * reset to null on each call.
     */
    private void shareWebMessage() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            shareDialog.setHideSms(true);
        }
        shareDialog.setShareListener((ShareDialog.ShareWayListener) null);

        String shareTitle = this.shareTitle;
        String shareContent = this.shareContent;
        String shareThumb = this.shareThumb;
        String appName = sAppName;
        String shareUrl = this.shareUrl;

        if (StringUtils2.isEmpty(shareUrl)) {
            shareUrl = activity.webView.getUrl();
        }
        if (StringUtils2.isEmpty(shareTitle)) {
            shareTitle = activity.webView.getTitle2();
        }

        ShareInfo2 shareInfo = ShareInfo2.genMediaMsgFromWeb(shareUrl
                , shareTitle, shareContent, shareThumb, appName);

        shareDialog.setHideColleague(false);
        shareDialog.showShareOptions(shareInfo);
    }

    /**
     * A missing serializable extra leaves recMessage or group null, and a missing attachment index
     * reads as 0.
     */
    private void readIntentExtras(Activity activity) {
        titleName = activity.getIntent().getStringExtra("titleName");
        recMessage = (Message2) activity.getIntent().getSerializableExtra("RecMessageItem");
        attachIndex = activity.getIntent().getIntExtra("RecMessageItem_IndexAttach", 0);
        group = (ChatGroup) activity.getIntent().getSerializableExtra("Group");
    }

    /**
     * 生成用以保存图像的文件
     *
     * @return 尚不存在的图像文件
     */
    public static File createImageFile() {
        Date now = new Date(System.currentTimeMillis());
        // The quotes keep IMG as literal text in the pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        File file = null;
        // The name has second precision, so the suffixes _0 to _99 separate files made in the same
        // second, and the loop stops at the first name that does not exist. Example: when
        // IMG_<date>_<time>_0.jpg exists and _1 does not, the _1 file is returned. If all 100
        // names exist, the loop ends on the _99 name, which then already exists.
        for (int j = 0; j < 100; j++) {
            String suffix = "_" + j;
            file = new File(FileUtils2.imagesDir, simpleDateFormat.format(now) + suffix + ".jpg");
            if (!file.exists()) {
                break;
            }
        }

        return file;
    }

    /**
     * Wraps the share type as {"shareType": value}. If building the JSON throws, the page gets a
     * failed response instead.
     */
    private void sendShareType(String shareType, LightAppEventData callback, LightAppEventArgs response) {
        try {
            JSONObject data = new JSONObject();
            data.put("shareType", shareType);
            sendJsResult(data, callback, response, false);
        } catch (Exception e) {
            sendJsResult(null, callback, response, false);
        }
    }

    /**
     * Does nothing unless both the callback and the response are present. Non-null data is
     * attached to the response. Null data marks the response failed with a localized error unless
     * failIgnore is set, in which case the response goes out as it is. The response object is
     * changed in place before dispatch.
     */
    private void sendJsResult(JSONObject data, LightAppEventData callback
            , LightAppEventArgs response, boolean failIgnore) {
        if(response == null || callback == null){
            return ;
        }
        if (data != null) {
            response.setData(data);
        } else {
            if (!failIgnore) {
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_1));
            }
        }
        activity.webView.dispatchEvent(callback, response, true);
    }

    private void openCamera(int actionCode) {
        // The target is stored in the file field rather than a local, so it is still available
        // when the camera result arrives. Each call replaces it, and nanoTime gives each call its
        // own name.
        file = new File(FileUtils2.imagesDir, (System.nanoTime()) + ".jpg");
        DensityUtils.startCameraCapture(activity, actionCode, file);
    }

    private void openImagePicker(int actionCode) {
        Intent intent = new Intent();
        // Marks the image chooser request as coming from a JS page.
        intent.putExtra("extra_from_js", true);
        intent.setClass(activity, MultiImageChooseActivity.class);
        activity.startActivityForResult(intent, actionCode);
    }

    private void openFilePicker(int actionCode) {
        // Accepts any MIME type, limited to openable content.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent != null) {
            try {
                // If no app handles the intent, the exception is swallowed, no result arrives and
                // the page is not told.
                activity.startActivityForResult(intent, actionCode);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    /**
     * 分享前最终调用函数, 当没有消息体时分享网页消息.
     *
     * @param recMessage 消息体
     */
    public void shareRecMessage(Message2 recMessage, int attachIndex, ChatGroup group) {
        // Without a received message, the current web page is shared instead.
        if (recMessage == null) {
            shareWebMessage();
            return;
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            shareDialog.setHideSms(true);
        }
        shareDialog.setShareListener((ShareDialog.ShareWayListener) null);
        // Values from the message are built first, and each non-empty share field below then
        // overrides its counterpart.
        ShareInfo2 info = ShareInfo2.getMediaMsgFromRecMsg(recMessage, attachIndex, group);

        if (!StringUtils2.isEmpty(shareTitle)) {
            info.shareTitle = shareTitle;
        }
        if (!StringUtils2.isEmpty(shareContent)) {
            info.shareContent = shareContent;
        }
        if (!StringUtils2.isEmpty(shareThumb)) {
            // A supplied thumbnail replaces the message icon: bytes are decoded from the Base64
            // text, the text is kept too, and the icon URL is cleared.
            info.thumbData = ImageUtils.thumbnailBytesFromBase64(shareThumb);
            info.thumbDataBase64 = shareThumb;
            info.shareIconUrl = null;
        }
        if (!StringUtils2.isEmpty(sAppName)) {
            info.shareAppName = sAppName;
        }
        if(!StringUtils2.isEmpty(shareUrl)){
            info.shareUrl = shareUrl;
        }

        // 根据消息类型决定是否隐藏QQ
        if (recMessage.msgType == 2) {
            shareDialog.setHideQq(true);
        } else if (recMessage.msgType == 6) {
            shareDialog.setHideQq(false);
        }
        shareDialog.setHideColleague(false);
        if (info != null) {
            shareDialog.showShareOptions(info);
        }
    }

    public void setTitlePopController(AppDetailView controller) {
        this.titlePopController = controller;
    }




    /**
     * ok is passed as failIgnore. With null data, ok true dispatches the response unchanged while
     * ok false marks it failed. Non-null data is sent the same way in both cases.
     */
    public void returnResult(JSONObject data, boolean ok) {
        sendJsResult(data, this.jsCallback, this.jsResponse, ok);
    }

    private String shareContent;
    private String shareUrl;
    private String shareThumb;
    private String shareTitle;

    /**
     * 转发消息给同事, 当没有消息体时转发网页消息.
     *
     * @param recMessage 需要分享的消息
     */
    public void shareMessage(Message2 recMessage, int attachIndex, ChatGroup group) {
        // 先把Base64的图标转换为缩略图
        if (!TextUtils.isEmpty(shareThumb)) {
            // Overwrites the field, so both branches below and any later call see the converted
            // thumbnail. A second call converts the already converted value again.
            shareThumb = ImageUtils.toThumbnailBase64(shareThumb);
        }

        if (recMessage == null) { //当消息无时直接分享网页消息给自己或其他同事
            String shareTitle = this.shareTitle;
            String shareContent = this.shareContent;
            String shareThumb = this.shareThumb;
            String appName = sAppName;
            String shareUrl = this.shareUrl;
            // Local copies let the empty URL and title fall back to page values without changing
            // the fields.
            boolean keepOpen = this.keepOpen;

            if (StringUtils2.isEmpty(shareUrl)) {
                shareUrl = activity.webView.getUrl();
            }
            if (StringUtils2.isEmpty(shareTitle)) {
                shareTitle = activity.webView.getTitle2();
            }
            // Title fallback order is the share title field, then the web view title, then the
            // activity title.
            shareTitle = StringUtils2.isEmpty(shareTitle) ? activity.titleName : shareTitle;

            SendMessageItem item = SendMessageItem.fromWebForShare(shareUrl
                    , shareTitle, shareContent, shareThumb, appName);
            IntentHelper.forwardShareMessage(activity, item, keepOpen, false);

        } else {    //当是分享消息的情况
            // Stays empty when no group is given.
            String groupName = "";
            if (group != null) {
                groupName = group.groupName;
            }
            SendMessageItem item;
            // Type 6 messages are built as news with the group name and group. Every other type
            // uses the plain received-message builder.
            if (recMessage.msgType == 6) {
                item = SendMessageItem.fromNewsForShare(groupName, recMessage, attachIndex, group);
            } else {
                item = SendMessageItem.fromRecMsgForShare(recMessage, attachIndex);
            }

            if (!StringUtils2.isEmpty(shareTitle)) {
                // Changes the caller's Message2 object in place.
                recMessage.content = shareTitle;
            }
            try {
                // Parses the item's param JSON and writes the non-empty share overrides into it.
                // If parsing or writing fails, the stack trace is printed and item.param keeps its
                // earlier value.
                JSONObject jsonObject = new JSONObject(item.param);

                if (!StringUtils2.isEmpty(shareTitle)) {
                    jsonObject.put("title", shareTitle);
                }
                if (!StringUtils2.isEmpty(shareContent)) {
                    jsonObject.put("content", shareContent);
                }
                if (!StringUtils2.isEmpty(shareThumb)) {
                    jsonObject.put("thumbData", shareThumb);
                    // An empty thumbUrl goes with the inline thumbnail data.
                    jsonObject.put("thumbUrl", "");
                }
                if (!StringUtils2.isEmpty(sAppName)) {
                    jsonObject.put("appName", sAppName);
                }
                if(!StringUtils2.isEmpty(shareUrl)){
                    jsonObject.put("webpageUrl", shareUrl);
                }
                item.param = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Whatever type the builder chose, the forwarded item is sent as type 7 with a fresh
            // id taken from nanoTime.
            item.msgType = 7;
            item.msgId = System.nanoTime() + "";
            IntentHelper.forwardShareMessage(activity, item, keepOpen, false);
        }
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    /**
     * 显示所有的选择框(拍照/图片/文件)
     * @param type 类型
     */
    public void showAllPickerDialog(final int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Backing out or touching outside the dialog calls onReceiveValue(null, null) so the
        // page's pending request gets an empty answer. Choosing an item dismisses the dialog
        // without cancelling it, so the picker's result gives the answer.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (activity.webView != null) {
                    activity.webView.onReceiveValue(null, null);
                }
            }
        });
        String[] items = new String[]{
                CursorUtils.getStringById(R.string.multexpression_item_camera),
                CursorUtils.getStringById(R.string.contact_choose_picture),
                CursorUtils.getStringById(R.string.myfile_select_file)
        };
        builder.setTitle(CursorUtils.getStringById(R.string.ext_173))
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击了哪个项
                                switch (which) {
                                    case 0:
                                        // Request codes depend on type: 14 uses 9 for the camera
                                        // and 7 for images, and any other type uses 8 and 2. The
                                        // file picker always uses 27. Example: type 14 with item 1
                                        // starts the image picker with code 7.
                                        openCamera(type == 14 ? 9 : 8);
                                        break;
                                    case 1:
                                        openImagePicker(type == 14 ? 7 : 2);
                                        break;
                                    case 2:
                                        openFilePicker(27);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
        builder.create().show();
    }
    /**
     * 显示拍照/图片选择框
     * @param type 类型, 为14时使用另一组请求码
     */
    public void showCameraOrPickerDialog(final int type) {
        // Works like showAllPickerDialog without the file choice, including the null answer on
        // cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (activity.webView != null) {
                    activity.webView.onReceiveValue(null, null);
                }
            }
        });
        String[] items = new String[]{
                CursorUtils.getStringById(R.string.multexpression_item_camera),
                CursorUtils.getStringById(R.string.contact_choose_picture)
        };
        builder.setTitle(CursorUtils.getStringById(R.string.ext_173))
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击了哪个项
                                switch (which) {
                                    case 0: //摄像头
                                        openCamera(type == 14 ? 9 : 8);
                                        break;
                                    case 1: //图片
                                        openImagePicker(type == 14 ? 7 : 2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
        builder.create().show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the handler made in the constructor, whatever the request code.
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The default -1 means no request, so only a positive id is cancelled.
        if (pendingRequestId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(pendingRequestId, true);
        }
        if (activityResultHandler != null) {
            activityResultHandler.onDestroy();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key pressed while backPending is set is consumed. The stored back callback
        // gets a response with null data and failIgnore true, so it is not marked failed. The flag
        // is then cleared, so the next back key goes through normally. Any other key, or back with
        // nothing pending, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
            sendJsResult(null, backCallback, backResponse, true);
            backPending = false;
            return true;
        }
        return false;
    }

    private LightAppEventData backCallback;
    private LightAppEventArgs backResponse;

    /**
     * 处理清空顶部的icon
     */
    public void resetTitlePopAndDefBack() {
        // Clears the back interception and empties the title pop controller when one is set.
        this.backPending = false;
        if (titlePopController != null) {
            titlePopController.showEmpty();
        }
    }

}
