package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DeviceUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.util.AndroidUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.im.message.MessageSendCallback;
import com.galvonex.im.message.MessageSender;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.ui.activity.app.HybridAppActivity;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {
    private Timer timer = null;
    private boolean isImportantMode = false;
    private AudioManager mAudioManager = null;
    private MessageAdapter chatAdapter;
    private boolean isFromCustomerService = false;
    private ChatGroup group;
    private Person personDetail;
    private String userId;
    private String personId;
    private String publicId;
    private String groupId;
    private String msgId;
    private String locateMsgId;
    private String msgSendTime;
    private TextView pressToTalkText;
    private EditText messageInput;
    private ImageButton toolbarMoreButton;

    private LinearLayout sendBarLayout;
    private EmotionFunctionPanel inputPanel;
    private LinearLayout bottomContainer;
    private VoiceTranslator voiceRecorder;
    private WaterMarkRelativeLayout waterMarkLayout;
    private TimerTask recordTimerTask = null;
    private SendMessageItem voiceMessage;
    private String extraMentionId = null;
    private String draft;
    private String title;
    private SendMessageItem pendingMessage = null;
    private MessageSender messageSender;
    private ArrayList<Object> shareObjects;
    private boolean isTraceless = false;

    private List<String> atList = new ArrayList<>();

    private GroupAppView chatPresenter;
    private boolean isFromNewMembers;
    private int groupUnreadCount = 0;
    private String tag;

    private AtomicBoolean isTimerRunning = new AtomicBoolean(false);

    private ImageButton toolbarKeyboardButton;
    private ImageButton toolbarModeButton;
    private String customerServiceEventData;

    /**
     * Locale.US keeps the digits of stored send times ASCII whatever the device locale is.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private boolean isCreate = false;
    private int groupType = -1;
    private String publicUserAvatar = null;

    /**
     * Holds 0 for the text keyboard and 2 for voice, as set in setInputState. Panel state 2 leaves
     * it unchanged.
     */
    private int inputType = 1;
    private Uri mUri;
    private Handler uiHandler = null;
    private boolean isAuto;

    /**
     * Starts at -1 so that the first setInputState call is never skipped as "same state".
     */
    private int toolbarMode = -1;
    // Elapsed recording time in tenths of a second.
    private long recordTicks = 0L;
    private boolean canShowSoftInput = true;

    /**
     * Ends a voice recording. With isCommit false the recording is discarded; with true it is kept
     * only if it lasted at least one whole second. A second call is a no-op because the timer
     * fields it checks are nulled at the end.
     */
    private void stopRecording(boolean isCommit) {
        this.pressToTalkText.setPressed(false);
        this.pressToTalkText.setText(R.string.auto_transfer_text);
        if (this.recordTimerTask != null || this.timer != null) {
            // Clearing the flag first makes onRecordTick ignore any tick that fires while the
            // teardown below is still running.
            this.isTimerRunning.set(false);
            ((Vibrator) getSystemService("vibrator")).vibrate(100);
            hideRecordDialog();
            SystemClock.sleep(300);
            if (!isCommit) {
                this.voiceRecorder.finish(false);
                this.voiceRecorder = null;
            } else if (this.voiceMessage.msgLen < 1) {
                this.voiceMessage = null;
                this.voiceRecorder.finish(false);
                ToastUtils.showShort(MelvenixApplication.getContext(), R.string.msg_audio_recorder_short);
            } else {
                // A recording stopped right at the limit counts as a full minute.
                if (this.voiceMessage.msgLen == 59 || this.voiceMessage.msgLen == 58) {
                    this.voiceMessage.msgLen = 60;
                }
                this.voiceRecorder.finish(true);
            }
            if (this.mAudioManager != null) {
                this.mAudioManager.abandonAudioFocus(null);
                this.mAudioManager = null;
            }
            // Both fields are nulled so the entry check fails on the next call. recordTicks goes
            // back to zero so the next recording counts from the start.
            this.recordTimerTask.cancel();
            this.timer.cancel();
            this.timer.purge();
            this.recordTimerTask = null;
            this.timer = null;
            this.recordTicks = 0L;
        }
    }

    /**
     * Shows a toast and starts nothing when storage is unavailable. The chooser's result comes
     * back to the caller under requestCode.
     */
    public static void openMultiImageChooser(Activity activity, int requestCode) {
        if (!DeviceUtils.isStorageAvailable()) {
            ToastUtils.show(activity, AndroidUtils.getResString(R.string.toast_57), 1);
            return;
        }
        Intent i = new Intent();
        i.setClass(activity, MultiImageChooseActivity.class);
        i.putExtra("extra_show_type", 1);
        activity.startActivityForResult(i, requestCode);
    }

    private void setInputMode(int mode) {
        setInputState(mode, null);
    }

    /**
     * Saved state takes precedence over the launch intent. Without saved state, a data URI is
     * required; with neither, the activity finishes and every argument field keeps its default.
     */
    private void parseArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.isCreate = savedInstanceState.getBoolean("isCreate", false);
            this.groupId = savedInstanceState.getString("groupId");
            this.msgId = savedInstanceState.getString("msgId");
            this.locateMsgId = savedInstanceState.getString("msgId");
            this.msgSendTime = savedInstanceState.getString("msgSendTime");
            EcLiteDispatcher.setCurrentGroupId(this.groupId);
            this.publicId = savedInstanceState.getString("publicId");
            this.userId = savedInstanceState.getString("userId");
            this.groupType = savedInstanceState.getInt("extra_group_type", -1);
            this.publicUserAvatar = savedInstanceState.getString("publicUserAvatar");
            this.personDetail = (Person) savedInstanceState.getSerializable("personDetail");
            this.tag = savedInstanceState.getString("tag");
            this.title = savedInstanceState.getString("title");
            this.shareObjects = (ArrayList) savedInstanceState.getSerializable("shareObject");
            this.groupUnreadCount = savedInstanceState.getInt("groupUnreadCount");
            this.draft = savedInstanceState.getString("draft");
            this.isAuto = savedInstanceState.getBoolean("auto", false);
            this.customerServiceEventData = savedInstanceState.getString("intent_eventdata_from_customer_service");
            this.isFromCustomerService = savedInstanceState.getBoolean("intent_is_from_customer_service", false);
            this.isFromNewMembers = savedInstanceState.getBoolean("isFromNewMembers", false);
        } else if ((this.mUri = getIntent().getData()) != null) {
            SchemeRouter.handleSchemeLaunch(this);
            this.userId = SchemeRouter.getParam(getIntent().getData(), "userId");
            this.msgId = SchemeRouter.getParam(getIntent().getData(), "msgId");
            this.locateMsgId = SchemeRouter.getParam(getIntent().getData(), "msgId");
            this.groupId = SchemeRouter.getParam(getIntent().getData(), "groupId");
            this.msgSendTime = SchemeRouter.getParam(getIntent().getData(), "scheme_todomsg_sendtime");
            this.draft = SchemeRouter.getParam(getIntent().getData(), "draft");
            // Even on a URI launch, the auto flag still comes from the intent extras, not from the
            // URI.
            this.isAuto = getIntent().getBooleanExtra("auto", false);
        } else {
            super.finish();
        }
    }

    /**
     * run reloads the group from Cache and success refreshes the title, adapter and watermark. The
     * lookup keys on the current group's groupId, not on absId.
     */
    private void loadGroupInfo(final String absId) {
        RequestManager.execute(absId, new RequestManager.RequestCallback() {
            public void onRequestError(String s, AbsException exception) {
            }

            // Requires group to be non-null before the request starts.
            public void loadGroupFromCache(String absId) throws AbsException {
                ChatActivity.this.group = Cache.loadGroup(ChatActivity.this.group.groupId);
            }

            public void updateGroupUi(String absId) {
                if (ChatActivity.this.chatPresenter != null) {
                    ChatActivity.this.chatPresenter.setGroup(ChatActivity.this.group);
                }
                if (ChatActivity.this.group != null) {
                    ChatActivity.this.title = ChatActivity.this.group.groupName;
                    // A null participant list is shown as zero participants.
                    int participantCount = ChatActivity.this.group.paticipantIds != null ? ChatActivity.this.group.paticipantIds.size() : 0;
                    ChatActivity.this.titleBar.setChatTopTitle(ChatActivity.this.group, participantCount, ChatActivity.this.personDetail, ChatActivity.this.avatarClickListener);
                    ChatActivity.this.chatAdapter.setGroup(ChatActivity.this.group);
                    if (ChatActivity.this.group == null || !ChatActivity.this.group.isSafeMode()) {
                        ChatActivity.this.waterMarkLayout.setBackgroundColor(ChatActivity.this.getResources().getColor(R.color.chat_bg));
                        ChatActivity.this.waterMarkLayout.setIsShowWaterMark(false);
                        return;
                    }
                    // Safe-mode groups show the watermark over a transparent background. Other
                    // groups get chat_bg and no watermark.
                    ChatActivity.this.waterMarkLayout.setBackgroundColor(ChatActivity.this.getResources().getColor(R.color.transparent));
                    ChatActivity.this.waterMarkLayout.setIsShowWaterMark(true);
                }
            }

            @Override
            public void run(Object o) throws AbsException {
                loadGroupFromCache((String) o);
            }

            @Override
            public void success(Object o) {
                updateGroupUi((String) o);
            }

            @Override
            public void fail(Object o, AbsException exception) {
                onRequestError((String) o, exception);
            }
        });
    }

    /**
     * Looks up the person by id, then redraws the title with a participant count of 0.
     */
    private void loadPersonDetail(final String personId) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                ChatActivity.this.personDetail = PersonDataHelper.getInstance().getByPersonId(personId);
                // The emitted object carries nothing; it only signals that personDetail has been
                // assigned.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).d(Schedulers.aTx()).c(AndroidSchedulers.mainThread()).b(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                ChatActivity.this.titleBar.setChatTopTitle(ChatActivity.this.group, 0, ChatActivity.this.personDetail, ChatActivity.this.avatarClickListener);
            }
        });
    }

    private void sendMsg() {
        String content = this.messageInput.getText().toString();
        // Blank input only shows a toast and leaves the input text in place.
        if (StringUtils2.isBlank(content)) {
            AndroidUtils.toast(getString(R.string.ext_497));
        } else {
            if (content.length() > 0) {
                SendMessageItem item = null;
                // A pending item is reused, so any field not set below keeps its earlier value.
                if (this.pendingMessage != null) {
                    item = this.pendingMessage;
                } else {
                    item = new SendMessageItem();
                }
                item.groupId = this.groupId;
                item.toUserId = this.userId;
                // A traceless message sends placeholder content as type 14. The real text travels
                // in param with its inner msgType 2.
                if (this.isTraceless) {
                    item.content = MessageDirectionHelper.TRACELESS_NORMAL_CONTENT;
                    item.msgType = 14;
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("content", content);
                        obj.put("msgType", 2);
                        item.param = obj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    item.content = content;
                    item.msgType = 2;
                }
                item.important = this.isImportantMode;
                item.traceless = this.isTraceless;
                appendMessage(item);
                // Important mode applies to one message only and is cleared once it is sent.
                clearImportantMode();
                resetInputState();
            }
            this.messageInput.setText("");
        }
    }

    /**
     * Counts tenths of a second. For example, 125 ticks shows "00:12:5" and sets msgLen to 12.
     */
    private void onRecordTick() {
        if (this.isTimerRunning.get()) {
            this.recordTicks++;
            int totalSeconds = (int) (this.recordTicks / 10);
            int tenths = (int) (this.recordTicks % 10);
            int minute = totalSeconds / 60;
            int second = totalSeconds % 60;
            try {
                updateRecordingDialog(String.format(Locale.US, "%1$02d:%2$02d:%3$d", Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(tenths)), second);
                this.voiceMessage.msgLen = (int) (this.recordTicks / 10.0);
                // Stops at 59 seconds (590 ticks), so minute is always 0 here. stopRecording then
                // rounds a 59-second length up to 60.
                if (second > 58) {
                    stopRecording(true);
                }
            } catch (Exception ex) {
                stopRecording(true);
                ex.printStackTrace();
                Logger.e("MyTimer onCreate", "Format string error.");
            }
        }
    }

    /**
     * Does nothing when the person's hasOpened is negative. Without a person, the group's first
     * participant is passed as userId. The result returns under request code 3.
     */
    private void openPublicInfo(Person person) {
        if (person == null || person.hasOpened >= 0) {
            Intent i = new Intent();
            i.setClass(this, PublicInfoActivity.class);
            if (person != null) {
                i.putExtra("userId", person.id);
                i.putExtra("header", person);
            } else if (!(this.group == null || this.group.paticipantIds == null || this.group.paticipantIds.isEmpty())) {
                i.putExtra("userId", this.group.paticipantIds.get(0));
            }
            i.putExtra("isFromChat", true);
            if (this.group != null) {
                i.putExtra("groupId", this.group.groupId);
            }
            startActivityForResult(i, 3);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Sharing is allowed when no person is loaded. A public account decides through isCanShare.
     * Otherwise only link messages (type 7) pass their webpage URL to canShareUrl, and all other
     * types pass null.
     */
    public boolean canShareMessage(Message2 model) {
        if (this.personDetail == null) {
            return true;
        }
        return this.personDetail.isPublicAccount() ? this.personDetail.isCanShare("") : canShareUrl(model.msgType == 7 ? new ShareMsg(model).webpageUrl : null);
    }

    public void openMessageActions(Message2 model) {
        this.chatPresenter.showMessageActions(model, this, this.groupId);
    }

    @Override
    public void showEmotionManageDialog() {
        DialogUtils.showConfirmDialog(this, getString(R.string.ext_492), "", AndroidUtils.getResString(R.string.cancel), null, getString(R.string.ext_493), new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View view) {
                IntentHelper.gotoActivity(ChatActivity.this, EmotionEditActivity.class);
            }
        });
    }

    /**
     * Returns "2" for an external group or person and "1" otherwise. The group wins over
     * personDetail, and "1" is returned when neither is set.
     */
    @Override
    public String getChatType() {
        String str;
        if (this.group != null) {
            if (this.group.isExtGroup()) {
                str = "2";
            } else {
                str = "1";
            }
            return str;
        } else if (this.personDetail == null) {
            return "1";
        } else {
            if (this.personDetail.isExtPerson()) {
                str = "2";
            } else {
                str = "1";
            }
            return str;
        }
    }

    public void openHybridApp(String name, String lightAppId, String webviewUrl) {
        Intent i = new Intent();
        i.setClass(this, HybridAppActivity.class);
        i.putExtra("titleName", name);
        i.putExtra("light_app_id", lightAppId);
        i.putExtra("webviewUrl", webviewUrl);
        startActivity(i);
    }

    /**
     * Does nothing unless both emojiId and emojiName are present. The item is built and appended
     * on a new thread.
     */
    public void sendEmojiMessage(final String emojiName, final String emojiId, final String emojiCode) {
        if (emojiId != null && emojiName != null) {
            new Thread() {
                @Override
                public void run() {
                    SendMessageItem item = new SendMessageItem();
                    String line = "[" + emojiName + "]";
                    // The size is random between 20 and 24 KiB: (0..4 + 20) * 1024 gives 20480 to
                    // 24576 bytes.
                    String byteSize = "" + ((new Random().nextInt(5) + 20) * 1024);
                    String fileId = emojiId;
                    // Seconds since the epoch, used for both mtime and uploadDate.
                    String time = "" + (System.currentTimeMillis() / 1000);
                    try {
                        item.msgType = 8;
                        JSONObject json = new JSONObject();
                        json.put("name", line);
                        json.put("ext", "png");
                        json.put("size", byteSize);
                        json.put("file_id", fileId);
                        json.put("mtime", time);
                        json.put("emojiType", "original");
                        json.put("ftype", 2);
                        json.put("uploadDate", time);
                        item.groupId = ChatActivity.this.groupId;
                        item.toUserId = ChatActivity.this.userId;
                        // The length counts the brackets, so "smile" becomes "[smile]" with msgLen
                        // 7.
                        item.msgLen = Integer.parseInt("" + line.length());
                        item.content = "[" + emojiCode + "]";
                        item.param = json.toString();
                        item.changeToRec(null);
                        ChatActivity.this.appendMessage(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public void showSignInTip(String message) {
        Dialog dialog = DialogUtils.showTipDialog(this, this.title, message, getString(R.string.i_know_tips), new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View view) {
                TrackUtils.traceEvent("signin_nol_photo");
                AppSettings.setShowSignInPhotoTip(false);
            }
        }, true, true);
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK, so only the first,
                    // non-repeated back press is tracked. Returning false lets the dialog's
                    // default back handling run as well.
                    if (event.getAction() == 0 && event.getKeyCode() == 4 && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        TrackUtils.traceEvent("signin_nol_cancel");
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Does nothing when state equals the current toolbarMode. State 0 is text with the keyboard, 1
     * is hold-to-talk, 2 is the bottom panel, and 3 is text without focusing or opening the
     * keyboard. Visibility 0 is VISIBLE and 8 is GONE.
     */
    public void setInputState(int state, final Message2 msg) {
        if (this.toolbarMode != state) {
            this.toolbarMode = state;
            switch (state) {
                case 0:
                    this.inputType = 0;
                    this.bottomContainer.setVisibility(8);
                    this.sendBarLayout.setVisibility(0);
                    this.messageInput.setVisibility(0);
                    this.pressToTalkText.setVisibility(8);
                    this.toolbarMoreButton.setVisibility(0);
                    this.toolbarModeButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                    this.toolbarKeyboardButton.setVisibility(0);
                    this.toolbarKeyboardButton.setImageResource(R.drawable.selector_dm_btn_voice);
                    this.toolbarKeyboardButton.setTag(Boolean.valueOf(false));
                    // Runs 200 ms later, so canShowSoftInput is read at that time, not now. The
                    // keyboard opens only if focus was gained; otherwise it is hidden. The message
                    // is scrolled to only after the keyboard opens.
                    this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean checkResult = ChatActivity.this.messageInput.requestFocus();
                            Logger.i("CheckFocus", "" + checkResult);
                            if (!checkResult || !ChatActivity.this.canShowSoftInput) {
                                ActivityUtils.hideSoftInput(ChatActivity.this);
                                return;
                            }
                            ((InputMethodManager) ChatActivity.this.getSystemService("input_method")).showSoftInput(ChatActivity.this.messageInput, 0);
                            if (msg != null) {
                                ChatActivity.this.chatAdapter.scrollToMessage(msg);
                            }
                        }
                    }, 200);
                    return;
                case 1:
                    this.inputType = 2;
                    ActivityUtils.hideSoftInput(this);
                    this.inputPanel.hide();
                    this.bottomContainer.setVisibility(8);
                    this.sendBarLayout.setVisibility(0);
                    this.messageInput.setVisibility(8);
                    this.pressToTalkText.setVisibility(0);
                    this.toolbarMoreButton.setVisibility(8);
                    this.toolbarModeButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                    this.toolbarKeyboardButton.setVisibility(0);
                    this.toolbarKeyboardButton.setImageResource(R.drawable.selector_message_btn_keyboard);
                    this.toolbarKeyboardButton.setTag(Boolean.valueOf(true));
                    return;
                case 2:
                    ActivityUtils.hideSoftInput(this);
                    this.sendBarLayout.setVisibility(8);
                    this.bottomContainer.setVisibility(0);
                    this.toolbarModeButton.setImageResource(R.drawable.selector_message_btn_menu_up);
                    this.toolbarKeyboardButton.setVisibility(8);
                    return;
                case 3:
                    this.inputType = 0;
                    this.bottomContainer.setVisibility(8);
                    this.sendBarLayout.setVisibility(0);
                    this.messageInput.setVisibility(0);
                    this.pressToTalkText.setVisibility(8);
                    this.toolbarMoreButton.setVisibility(0);
                    this.toolbarModeButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                    this.toolbarKeyboardButton.setVisibility(0);
                    this.toolbarKeyboardButton.setImageResource(R.drawable.selector_dm_btn_voice);
                    this.toolbarKeyboardButton.setTag(Boolean.valueOf(false));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A null message is ignored. Past the server's withdraw time limit, only an alert is shown and
     * nothing is sent.
     */
    public void withdrawMessage(Message2 message, boolean isFixedMsg) {
        if (message != null) {
            if (!message.ifMsgCanWithdraw(ServerConfig.getWithdrawTimeLimit())) {
                DialogUtils.showAlertDialog(this, null, getResources().getString(R.string.msg_withdraw_timeout, String.valueOf(ServerConfig.getWithdrawTimeLimit())), AndroidUtils.getResString(R.string.sure), null);
                return;
            }
            // The first-time tip is shown once and never for fixed voice messages. The withdraw is
            // still sent after it.
            if (!isFixedMsg && AppSettings.shouldShowTip("chat_withdraw_tips")) {
                AppSettings.markTipShown("chat_withdraw_tips");
                DialogUtils.showAlertDialog(this, null, getResources().getString(R.string.msg_withdraw_tips, String.valueOf(ServerConfig.getWithdrawTimeLimit())), AndroidUtils.getResString(R.string.sure), null);
            }
            SendMessageItem item = new SendMessageItem();
            item.groupId = this.groupId;
            item.toUserId = this.userId;
            // Withdrawal is a type 9 control message whose param names the target message id.
            // Fixed voice withdrawals also carry "withdrawMsgBy": "voice_fix".
            item.msgType = 9;
            if (isFixedMsg) {
                item.content = getString(R.string.fix_voice_content);
            } else {
                item.content = getString(R.string.ext_496);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "withdrawMsg");
                jsonObject.put("withdrawMsgId", message.msgId);
                if (isFixedMsg) {
                    jsonObject.put("withdrawMsgBy", "voice_fix");
                }
                item.param = jsonObject.toString();
            } catch (JSONException e) {
            }
            appendMessage(item);
            TrackUtils.traceEvent("msg_withdraw");
        }
    }

    /**
     * Overwrites publicId, groupId and toUserId (from personId) on every item. Nothing at all
     * happens while chatAdapter is null, and atList is then kept.
     */
    public void sendMessageItem(SendMessageItem item, boolean isPreSend) {
        item.publicId = this.publicId;
        item.groupId = this.groupId;
        item.toUserId = this.personId;
        Message2 model = item.changeToRec(null);
        model.groupId = this.groupId;
        model.syncFlag = 0;
        if (this.chatAdapter != null) {
            Message2 oldModel = this.chatAdapter.findMessage(model);
            // Type 9 control messages are sent but never added to the list.
            if (model.msgType != 9) {
                if (oldModel == null) {
                    if (StringUtils2.isBlank(model.sendTime)) {
                        Date date = this.chatAdapter.getNextSendTime();
                        model.sendTime = this.simpleDateFormat.format(date);
                        item.sendTime = model.sendTime;
                    }
                    this.chatAdapter.addMessage(model);
                } else {
                    model.sendTime = oldModel.sendTime;
                    item.sendTime = oldModel.sendTime;
                    this.chatAdapter.replaceMessage(oldModel, model);
                }
                // A pre-send updates the list data without refreshing the view.
                if (!isPreSend) {
                    refreshAdapter();
                }
            }
            if (this.messageSender != null) {
                // The mention ids are atList plus extraMentionId, added once and not duplicated.
                // extraMentionId is cleared only when a sender exists, while atList is always
                // cleared below.
                item.mMentionIds = new ArrayList<>();
                item.mMentionIds.addAll(this.atList);
                if (!TextUtils.isEmpty(this.extraMentionId) && !item.mMentionIds.contains(this.extraMentionId)) {
                    item.mMentionIds.add(this.extraMentionId);
                }
                this.extraMentionId = null;
                // The built item replaces the local reference, so both the send and the tracking
                // call use it.
                item = SendMessageItem.buildSendMessageItemParam(item);
                if (item.isNeedUpload()) {
                    // Upload callbacks report back by msgId and are ignored once chatAdapter is
                    // null.
                    this.messageSender.sendWithUpload(item, new MessageSendCallback() {
                        @Override
                        public void onSendResult(boolean isSuccess, String msgId) {
                            if (ChatActivity.this.chatAdapter != null) {
                                ChatActivity.this.chatAdapter.updateSendState(100, false, msgId);
                            }
                        }

                        @Override
                        public void onSendFailed(String msgId) {
                            if (ChatActivity.this.chatAdapter != null) {
                                ChatActivity.this.chatAdapter.updateSendState(0, true, msgId);
                            }
                        }

                        @Override
                        public void onNotice(int result, String msg) {
                        }

                        @Override
                        public void onStatusChanged(int progress, String msgId) {
                            if (ChatActivity.this.chatAdapter != null) {
                                ChatActivity.this.chatAdapter.updateProgress(progress, msgId);
                            }
                        }
                    });
                } else {
                    this.messageSender.send(item);
                }
            }
            this.atList.clear();
            TrackUtils.traceSendMessage(this.userId, item);
        }
    }
}
