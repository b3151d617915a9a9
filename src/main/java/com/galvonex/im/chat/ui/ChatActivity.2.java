package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.message.MessageManager;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.ui.view2.MarkerListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {

    /**
     * 群组Id
     */
    private String groupId;
    /**
     * 个人聊天id
     */
    private String userId;
    private String publicId;
    private String msgId;
    /**
     * 默认的消息Id
     */
    private String originMsgId;
    /**
     * 群组未读消息总数
     */
    private int groupUnreadCount = 0;
    /**
     * 是否自动刷新
     */
    private boolean autoRefresh = true;
    /**
     * 无痕模式下的表情及功能面板
     */
    private EmotionFunctionPanel bottomPanel;

    private Person personDetail;
    private ChatGroup group;
    private int chatType = -1;
    private RelativeLayout bottomTagLayout;
    /**
     * 跳转到指定消息位置
     */
    private String pendingMsgId;

    private boolean groupChanged;
    private GroupAppView chatPresenter;
    private MessageListLoader chatPresenter2;
    private EditText inputEdit;
    private VoiceTranslator audioRecorder;
    private MessageAdapter chatAdapter;
    private AtomicBoolean isCancelVoice = new AtomicBoolean(false);
    private Handler uiHandler = null;

    private void loadChatData() {
        if (!StringUtils2.isEmpty(groupId)) {
            applyGroupState(group);
            if (group != null && group.groupType == 2) {
                titleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
                setupAnnouncement();
            }
            io.reactivex.Observable<List<Message2>> listObservable = Observable.create(new ObservableOnSubscribe<List<Message2>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Message2>> emitter) throws Exception {
                    // The cap is written back to the field, so initMessageList later also sees
                    // 999; a count of exactly 1000 is left unchanged.
                    if (groupUnreadCount > 1000) {
                        //未读数超过1000时按999条读取
                        groupUnreadCount = 999;
                    }
                    //在后台线程读取该会话的消息
                    List<Message2> messages = chatAdapter.getMessagesForGroup(groupId, groupUnreadCount);
                    if (messages != null) {
                        emitter.onNext(messages);
                    } else {
                        // An empty list is emitted instead of null, so the main-thread handler
                        // always receives a list.
                        emitter.onNext(new ArrayList<Message2>());
                    }
                }
            });
            // Messages are read on an IO thread and handled on the main thread, where the adapter
            // and views are touched.
            listObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<Message2>>() {
                        @Override
                        public void accept(List<Message2> list) throws Exception {
                            handleMessages(list);
                        }

                        public void handleMessages(List<Message2> messages) {
                            // The group is marked read before the list is shown.
                            MessageManager.getInstance().markGroupRead(groupId, true);
                            chatAdapter.setMessages(messages);
                            MsgSliceDao.getInstance().trimSlices(groupId);
                            if (group != null && group.isExtGroup()) {
                                IntentHelper.syncMemberNames(group);
                            }
                            loadExtGroupMembers();
                            groupChanged = true;
                            refreshOnResume();
                            String lastMsgId = "";
                            if (chatAdapter.getLastMessage() != null) {
                                lastMsgId = chatAdapter.getLastMessage().msgId;
                            }

                            // With local messages present, only messages after the last one are
                            // fetched. With none, the latest page is requested. In both cases
                            // lastMsgId stays "" when the adapter has no last message.
                            if (messages != null && messages.size() != 0) {
                                chatPresenter2.loadLatestWithFlag(lastMsgId, true);
                            } else {
                                //本地如果没有消息，则加载最新的一页
                                chatPresenter2.refreshLatest(lastMsgId);
                            }

                            uiHandler.sendEmptyMessageDelayed(5, 300L);
                        }
                    });
        } else {
            // In non-group chats, the title and right button are set only for a non-public person.
            if (personDetail != null && !personDetail.isPublicAccount()) {
                titleBar.setChatTopTitle(personDetail, avatarClickListener);
                setupTopRightButton();

            }
            refreshOnResume();
        }
    }


    private void openPhotoFilter(Activity activity, String path) {
        ArrayList<ImageUrl> sl = new ArrayList<ImageUrl>();
        // The rotation is read from the file so the filter screen gets the correct orientation.
        // The result returns under request code 5 to the given activity.
        int degree = BitmapUtils.getRotateDegree(path);
        ImageUrl media = new ImageUrl(path);
        media.setThumbUrl(path);
        media.setRotateDegree(degree);
        sl.add(media);
        Intent intent = new Intent();
        intent.setClass(this, PhotoFilterActivity.class);
        intent.putExtra("sl", sl);
        activity.startActivityForResult(intent, 5);

    }

    private boolean isBottomHidden(ChatGroup chatGroup) {
        if (chatGroup != null) {
            if (chatGroup.isUnableChatBottom()) {
                return true;
            }
            if (chatGroup.groupType == 1) {

                // Side effect: for single chats this overwrites personDetail with the group's
                // single person. The type 3/7 branch below reads whatever personDetail already
                // holds.
                personDetail = chatGroup.getSinglePerson();
                if (personDetail != null && !isExtGroup() && !personDetail.isAcitived()) {
                    //单对单聊天，非外部群且对方未激活
                    return true;
                }
            } else if (chatGroup.groupType == 3 || chatGroup.groupType == 7) {
                //判断是否允许回复
                if (personDetail != null) {
                    // A reply value of 0 hides the input bar. When personDetail is null, the first
                    // participant decides instead.
                    if (personDetail.reply == 0) {
                        return true;
                    }
                } else if (null != chatGroup.paticipant
                        && !chatGroup.paticipant.isEmpty()
                        && chatGroup.paticipant.get(0).reply == 0) {
                    return true;
                }
            }
        } else {
            // With no group known, the input bar is hidden.
            return true;
        }
        return false;
    }

    private boolean isChatUnavailable(ChatGroup chatGroup) {
        return (chatGroup == null || !chatGroup.isUnableChatBottom() || !chatGroup.isChatNormal());
    }

    private void applyGroupState(ChatGroup chatGroup) {
        if (chatGroup != null) {
            // chatType stays -1 until a non-null group is applied.
            chatType = chatGroup.groupType;
            boolean bottomHidden = isBottomHidden(chatGroup);
            // The input bar visibility follows isBottomHidden, and the adapter's empty view is
            // cleared when the bar is hidden.
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(bottomHidden ? View.GONE : View.VISIBLE);
            if (bottomHidden && chatAdapter != null) {
                chatAdapter.clearEmptyView();
            }
            //聊天是否可用，作用于标题栏右边按钮是否可用；
            titleBar.setRightBtnStatus(isChatUnavailable(chatGroup) ? 0 : 4);
            if (chatGroup.groupType == 1) {
                setupTopRightButton();
            }
            // -1 is passed when the chat is not an external group.
            int drawableRes = -1;
            if (isExtGroup()) {
                drawableRes = R.drawable.contact_tip_wai_label;
            }
            titleBar.setTitleLeftDrawable(drawableRes);
            applyBannedState();
        }
    }

    private boolean atSelectorOpen = false;

    private void selectReplyContact() {
        if (!TextUtils.isEmpty(groupId)) {
            // The flag is set before launching so the result with request code 100 can be told
            // apart; only group chats can pick a contact.
            atSelectorOpen = true;
            ActivityUtils.hideKeyboard(this);
            SelectReplyContactActivity.launchForResult(this, groupId, 100);
        }
    }

    private boolean isSameChat(String uid, String gid, String pid) {
        // An empty id on this screen never matches, so an event matches only the chat type
        // actually open.
        if (!TextUtils.isEmpty(groupId) && TextUtils.equals(gid, groupId)) {
            return true;
        }
        if (!TextUtils.isEmpty(userId) && TextUtils.equals(uid, userId)) {
            return true;
        }
        if (!TextUtils.isEmpty(publicId) && TextUtils.equals(pid, publicId)) {
            return true;
        }
        return false;
    }

    /**
     * A null path is ignored. Otherwise the path goes through a file Uri and back to a path before
     * sending, with the third flag false.
     */
    private void sendFilePath(String path, boolean isVideo) {
        if (path != null)
            sendUriFile(Uri.fromFile(new File(path)), isVideo);
    }

    private void sendLocalFile(String path, boolean isVideo) {
        sendImagePath(path, isVideo, false);
    }

    private void sendUriFile(Uri uri, boolean isVideo) {
        if (uri != null) {
            sendLocalFile(uri.getPath(), isVideo);
        }
    }

    private void openAppLink(MenuItem menu) {
        MenuItem menuItem = menu;
        String url = menuItem.getAndroid();
        String openMenu = menuItem.getName();
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A link without a query is only routed when it has a scheme and is not local. Either
            // way the method returns here without launching the intent.
            if (url != null && !url.contains("?")) {
                if (SchemeRouter.hasUriScheme(url) && !StringUtils2.isLocalUrl(url)) {
                    SchemeRouter.routeUrl(ChatActivity.this, url, null);
                }
                return;
            }
            Map<String, String> map = CacheMigrator.parseParams(url);
            // Local links are handled in-process: "camera" takes a photo and "gallery" opens the
            // picker with request code 1. Any other func does nothing.
            if (url != null && url.startsWith("cloudhub://local")) {
                String func = map.get("func");
                if (func != null) {
                    if (func.equals("camera")) {
                        takePhoto();
                        return;
                    } else if (func.equals("gallery")) {
                        startActivityForResult(DensityUtils.createPickImageIntent(this), 1);
                        return;
                    }
                }

                return;
            }
            // Each query parameter is copied into the intent as a string extra before the link is
            // started as its data URI.
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return;
        } catch (Exception e) {
            // 按链接打开失败时，改为按组件名启动
        }
        try {
            if (!StringUtils2.isEmpty(menuItem.getAndroid())) {
                String packs = url.split("://")[0];
                String clss = url.replace("://", "");
                intent.setComponent(new ComponentName(packs, clss));
                startActivity(intent);
            }
        } catch (Exception e) {
            // Shown only when the component launch also fails; confirming opens the menu's web URL
            // instead.
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, CursorUtils.getStringById(R.string.warm_tips_im),
                    String.format(getString(R.string.ext_488), openMenu),
                    CursorUtils.getStringById(R.string.cancel), null,
                    CursorUtils.getStringById(R.string.sure), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            CursorUtils.openUrl(ChatActivity.this, menuItem.getUrl());
                        }
                    });
        }
    }


    private void showBottomTag(String msg, View.OnClickListener onClickListener) {
        // Any announcement is dismissed first. The tag is visible only while its show animation
        // runs and is set to GONE when it ends.
        dismissAnnouncement();
        bottomTagLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) bottomTagLayout.findViewById(R.id.tv_left);
        textView.setText(msg);
        bottomTagLayout.setOnClickListener(onClickListener);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.chat_bottom_tag_show);
        bottomTagLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomTagLayout.clearAnimation();
                bottomTagLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 发送视频消息
     */
    private void sendVideoMessage(String filePath, String thumbPath, long size, int msgLen, Bundle bundle) {
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.groupId = groupId;
        sendMessageItem.publicId = publicId;
        sendMessageItem.toUserId = userId;
        List<String> list = new ArrayList<>();
        // Order matters: the thumbnail comes first and the video second, both here and in the
        // "filePath" JSON array. localPath is the thumbnail.
        list.add(thumbPath);
        list.add(filePath);
        sendMessageItem.filePath = list;
        sendMessageItem.localPath = thumbPath;
        sendMessageItem.msgType = 8;
        sendMessageItem.isVideo = true;
        sendMessageItem.msgLen = msgLen;
        sendMessageItem.size = String.valueOf(size);
        sendMessageItem.content = getString(R.string.small_video_content);
        // The caller's bundle is merged into the item's own bundle rather than replacing it.
        sendMessageItem.getBundle().putAll(bundle);
        try {
            JSONObject jo = new JSONObject();
            jo.put("isEncrypted", false);
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(i, list.get(i));
            }
            jo.put("filePath", array);
            // The extension is the text after the last dot; for example, ".../clip.mp4" gives
            // "mp4". Without a dot, no "ext" key is written.
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".")) {
                String[] ext = filePath.split("\\.");
                jo.put("ext", ext[ext.length - 1]);
            }
            jo.put("size", size);
            jo.put("ftype", 3);
            jo.put("isVideo", true);
            sendMessageItem.param = jo.toString();
        } catch (JSONException e) {
        }
        appendMessage(sendMessageItem);
    }

    private void sendGalleryMedia(final ru.truba.touchgallery.a.g videoItem) {
        // A cached thumbnail is used directly; otherwise one is produced asynchronously from the
        // video data.
        String thumbFile = ru.truba.touchgallery.c.e.g(this, videoItem.getId());
        if (TextUtils.isEmpty(thumbFile)) {
            compressAndReturnImage(videoItem.getData(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String path) {
                    if (TextUtils.isEmpty(path)) {
                        // If compression yields no thumbnail, a one-pixel image from raw resources
                        // is used. It is copied into the thumbnail directory once and reused on
                        // later sends.
                        File thumbDir = getVideoThumbDir();
                        File tmp = new File(thumbDir, "one_px_pure_black.png");
                        if (!tmp.exists()) {
                            InputStream inputStream = getResources().openRawResource(R.raw.one_px_pure_black);
                            try {
                                FileUtils.copyInputStreamToFile(inputStream, tmp);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        path = tmp.getAbsolutePath();
                    }
                    Date date = new Date(videoItem.getDuration());
                    int time = date.getMinutes() * 60 + date.getSeconds();
                    Bundle bundle = new Bundle();
                    // Both branches ask for the video to be compressed and carry the original
                    // media item along with the message.
                    bundle.putBoolean("extra_video_need_compress", true);
                    bundle.putSerializable("extra_media_item", videoItem);
                    sendVideoMessage(videoItem.getData(), path, videoItem.getSize(), time, bundle);
                }
            });
        } else {
            Date date = new Date(videoItem.getDuration());
            int time = date.getMinutes() * 60 + date.getSeconds();
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_video_need_compress", true);
            bundle.putSerializable("extra_media_item", videoItem);

            sendVideoMessage(videoItem.getData(), thumbFile, videoItem.getSize(), time, bundle);
        }
    }

    TextView recordCountView;

    /**
     * 更改录音时界面显示
     */
    private void updateRecordingDialog(String title, int time) {
        int level = audioRecorder.getRecordVolume();
        findViewById(R.id.record_dialog).setVisibility(View.VISIBLE);
        // In cancel state, only the cancel hint is shown and the volume and countdown views are
        // not updated.
        if (isCancelVoice.get()) {
            findViewById(R.id.recording_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recording_container).setVisibility(View.VISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.INVISIBLE);
            if (null == recordCountView)
                recordCountView = (TextView) findViewById(R.id.tv_record_count);
            // The countdown is shown only when the presenter returns something other than -1 for
            // the elapsed time.
            if (chatPresenter != null && chatPresenter.getCountdown(time) != -1) {
                recordCountView.setVisibility(View.VISIBLE);
                recordCountView.setText(getResources().getString(R.string.record_down_count,
                        chatPresenter.getCountdown(time)));
            } else {
                recordCountView.setVisibility(View.INVISIBLE);
            }

            ImageView pic = (ImageView) findViewById(R.id.recording_amp);
            pic.getLayoutParams();

            // Volume levels 1 to 6 pick an icon; any other level keeps the previous image.
            switch (level) {
                case 1:
                    pic.setImageResource(R.drawable.message_tip_volume_1);
                    break;
                case 2:
                    pic.setImageResource(R.drawable.message_tip_volume_2);
                    break;
                case 3:
                    pic.setImageResource(R.drawable.message_tip_volume_3);
                    break;
                case 4:
                    pic.setImageResource(R.drawable.message_tip_volume_4);
                    break;
                case 5:
                    pic.setImageResource(R.drawable.message_tip_volume_5);
                    break;
                case 6:
                    pic.setImageResource(R.drawable.message_tip_volume_6);
                    break;
            }
        }
    }

    private void initMessageList() {
        // Runs only once per screen, since autoRefresh is cleared on first use.
        if (autoRefresh) {
            autoRefresh = false;
            if (groupUnreadCount >= 10 && chatAdapter != null && chatAdapter.mMessages != null && chatAdapter.mMessages.size() >= groupUnreadCount) {
                // Points at the first unread message. For example, with 30 loaded messages and 12
                // unread, index 30 - 12 = 18 is chosen. This is only done when at least 10 are
                // unread and the list holds that many.
                pendingMsgId = chatAdapter.mMessages.get(chatAdapter.mMessages.size() - groupUnreadCount).msgId;
            }
            showUnreadTip(groupUnreadCount);
            jumpToMessage(originMsgId);
            sendPendingItems();
        }
    }

    private void showTracelessPanel() {
        // Insertion order fixes the panel order: image, camera, exit. Keys are string resource
        // ids, and they come back as the holder tag in the click switch below.
        LinkedHashMap<Integer, Pair<Integer, String>> panelMap = new LinkedHashMap<>();
        panelMap.put(R.string.multexpression_item_image_traceless,
                new Pair<>(R.drawable.inbox_btn_picture_normal, getString(R.string.multexpression_item_image_traceless)));
        panelMap.put(R.string.multexpression_item_camera_traceless,
                new Pair<>(R.drawable.inbox_btn_traceless_normal, getString(R.string.multexpression_item_camera_traceless)));
        panelMap.put(R.string.multexpression_item_traceless_exit,
                new Pair<>(R.drawable.inbox_btn_traceless_out_normal, getString(R.string.multexpression_item_traceless_exit)));
        bottomPanel = new EmotionFunctionPanel(this, inputEdit, findViewById(R.id.chat_lay), panelMap, null, true);
        bottomPanel.setLimitLength(true);

        bottomPanel.setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra button behaves like a backspace key press in the input.
                ActivityUtils.sendKeyCode(KeyEvent.KEYCODE_DEL);
            }
        });

        bottomPanel.setPanelStateListener(new EmotionFunctionPanel.PanelSendListener() {
            @Override
            public void onClick(String name, String path, String key) {
                sendEmojiMessage(name, path, key);
            }

            @Override
            public void onClick(Uri uri, String content) {
            }
        });
        bottomPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final View holder = (View) view.getTag();
                final int index = (Integer) holder.getTag();
                switch (index) {
                    case R.string.multexpression_item_image_traceless:
                        bottomPanel.hide();
                        TrackUtils.reportWithLabel("session_panel_item", "\u65e0\u75d5\u56fe\u7247");
                        openFileChooser2();
                        break;
                    case R.string.multexpression_item_camera_traceless:
                        // Taking a photo requires mounted external storage; otherwise a toast is
                        // shown and the panel stays open.
                        if (!DensityUtils.isExternalStorageMounted()) {
                            ToastUtils.showToast(ChatActivity.this, CursorUtils.getStringById(R.string.toast_57), 1);
                        } else {
                            bottomPanel.hide();
                            takePhoto();
                            TrackUtils.reportWithLabel("session_panel_item", "\u65e0\u75d5\u62cd\u7167");
                        }
                        break;
                    case R.string.multexpression_item_traceless_exit:
                        setupPanelMenu();
                        // The normal panel menu is restored before traceless mode is cleared.
                        clearTracelessMode();
                        TrackUtils.reportWithLabel("session_panel_item", "\u9000\u51fa\u65e0\u75d5\u6d88\u606f");
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
