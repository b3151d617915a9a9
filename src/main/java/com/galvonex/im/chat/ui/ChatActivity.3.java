package com.galvonex.im.chat.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welrirex.imagechoose.util.FilePathResolver;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.ExpressionPanel;
import com.melvenix.android.ui.view2.GroupUnreadTip;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.DialogShareSuccessActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DialogUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.dornemex.eas.eclite.ui.widget.MenuPopupWindow;
import com.galvonex.audio.RecordResultListener;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.camera.VideoCaptureHelper;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.domain.PathItem;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.video.live.RoomController;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.ui.activity.KdFileMainActivity;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.ui.presenter.ContactCallPresenter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 聊天窗口
 *
 */
public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {
	private EditText messageInput;
	private FrameLayout contentFrame;
	private RelativeLayout inputBarLayout;
	private RelativeLayout emoticonBarLayout;
	private EmotionFunctionPanel inputPanel;

	private LinearLayout topBarLayout, bottomBarLayout;
	/**
	 * 删除、合并、转发、收藏按钮
	 */
	private FrameLayout menuFrame, moreFrame, extraFrame, voiceFrame;
	/**
	 * 删除、合并、收藏对应的imageview
	 */
	private ImageView voiceIcon, cameraIcon, locationIcon;
	/**
	 * 转发对应的文本
	 */
	private TextView voiceHintText;
	private boolean isEditMode;
	private String msgId;
	private GroupUnreadTip bottomSheet;
	private Runnable hideToolbarRunnable;
	private GroupAppView messageDeleter;
	private String publicId;
	private boolean isCollapsed;
	private TextView unreadText;
	private Button sendButton;
	private boolean isSendingLocked = false; //是否处于加急模式
	private String pendingFilePath = null;
	private SendMessageItem pendingMessage2 = null;
	private boolean isMentionPending = false;
	private boolean isSelectMode = false; //是否处于无痕模式

	private ChatGroup group;
	private String groupId;
	private boolean isRecording;
	private VoiceTranslator voiceRecorder;
	private StringBuilder contentBuilder;
	private SendMessageItem pendingMessage;
	private RecordResultListener emojiManager;
	private MessageAdapter chatAdapter;

	private ImageButton toolbarModeButton;  // 模式切换按钮
	private ImageButton toolbarKeyboardButton; // 键盘切换按钮
	private ImageButton toolbarVoiceButton;
	private ImageButton toolbarMoreButton;
	private LinearLayout sendBarLayout;
	private LinearLayout moreMenuLayout;
	private View dividerView;

	private List<GroupAppInfo> forwardItems = new ArrayList<>();
	private Timer timer = null;
	private TimerTask refreshTask = null;
	private AtomicBoolean isTimerRunning = new AtomicBoolean(false);
	private View recordView;
	private ContactCallPresenter mediaPicker;
	private ArrayList<Object> pendingItems;
	private String userId;
	private LinearLayout bottomContainer;
	private List<MenuItem> menu;
	private Map<String, MenuPopupWindow> popupMenuMap = new HashMap<>();
	private Person personDetail;
	private Handler uiHandler = null;
	private String lastMessageId;
	private Uri mUri;
	private AudioManager mAudioManager = null;

	private void setupPanelMenu() {
		// LinkedHashMap keeps the apps in forwardItems order. Keys are app names, so two apps with
		// the same name collapse into one entry, and the later one wins.
		LinkedHashMap<String, Pair<String, GroupAppInfo>> extraFunc = new LinkedHashMap<>();
		if (forwardItems != null && forwardItems.size() > 0) {
			for (int i = 0; i < forwardItems.size(); i++) {
				extraFunc.put(forwardItems.get(i).getAppName(), new Pair<>(forwardItems.get(i).getIconUrl(), forwardItems.get(i)));
			}
			// The add entry goes in last, and only when there is at least one group app and the
			// current user manages the group.
			if (group != null && group.isGroupManagerIsMe()) {
				GroupAppInfo appInfo = new GroupAppInfo();
				appInfo.setIconUrl("inbox_btn_add_normal");
				appInfo.setAppUrl("cloudhub://lightapp?appid=10541");
				appInfo.setAppName(getString(R.string.sessison_func_add_light_app));
				extraFunc.put("", new Pair<String, GroupAppInfo>("inbox_btn_add_normal",appInfo));
			}
		}

		// System functions are passed only when there are no group apps. When extraFunc has any
		// entry, the image, camera, video and cloud drive items are left out of the panel.
		// extraFunc is never null here.
		LinkedHashMap<Integer, Pair<Integer, String>> sysFunc = new LinkedHashMap<>();
		if (extraFunc == null || extraFunc.size() <= 0) {
			sysFunc.put(R.string.multexpression_item_image, new Pair<Integer, String>(R.drawable.inbox_btn_picture_normal, getString(R.string.multexpression_item_image)));
			sysFunc.put(R.string.multexpression_item_camera, new Pair<Integer, String>(R.drawable.inbox_btn_camera_normal, getString(R.string.multexpression_item_camera)));
			sysFunc.put(R.string.multexpression_item_video, new Pair<Integer, String>(R.drawable.selector_inbox_btn_video, getString(R.string.multexpression_item_video)));
			sysFunc.put(R.string.multexpression_item_yunpan, new Pair<Integer, String>(R.drawable.inbox_btn_document_yunpan, getString(R.string.multexpression_item_yunpan)));
		}

		inputPanel = new EmotionFunctionPanel(this, messageInput, findViewById(R.id.chat_lay), sysFunc, extraFunc, false);
		// The soft keyboard is hidden only on the first build, because isEditMode stays true
		// afterwards.
		if (!isEditMode) {
			inputPanel.hideSoftInput();
			isEditMode = true;
		}
		inputPanel.setLimitLength(false);
		inputPanel.setExtraClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra button deletes one character by injecting a DEL key event.
				ActivityUtils.sendKeyCode(KeyEvent.KEYCODE_DEL);
			}
		});

		inputPanel.setPanelStateListener(new EmotionFunctionPanel.PanelSendListener() {
			@Override
			public void onClick(Uri uri, String uuid) {
			}

			@Override
			public void onClick(String expressName, String expressUrl,
								String packageID) {
				sendEmojiMessage(expressName, expressUrl, packageID);
			}
		});

		inputPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// 条目视图的tag是一个视图，其tag为功能对应的字符串资源id
				switch ((Integer) ((View) view.getTag()).getTag()) {
					case R.string.multexpression_item_image:
						inputPanel.hide();
						TrackUtils.reportWithLabel("session_panel_item", "\u56fe\u7247");

						openFileChooser2();
						break;
					case R.string.multexpression_item_camera:
						// Without mounted external storage the panel stays open and only a toast
						// is shown.
						if (!DensityUtils.isExternalStorageMounted()) {
							ToastUtils
									.showToast(
											ChatActivity.this,
											CursorUtils
													.getStringById(R.string.toast_57),
											1);
							break;
						}
						inputPanel.hide();
						takePhoto();
						TrackUtils.reportWithLabel("session_panel_item", "\u62cd\u7167");

						break;
					case R.string.multexpression_item_video: {
						// Without both camera and audio permissions this tap only requests them,
						// and capture does not start.
						if (!PermissionUtils.hasPermissions(ChatActivity.this, Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO)) {
							PermissionUtils.requestPermissions(ChatActivity.this, 1005,
									Manifest.permission.CAMERA,
									Manifest.permission.RECORD_AUDIO);
							break;
						}
						TrackUtils.reportWithLabel("session_panel_item", "\u89c6\u9891");

						VideoCaptureHelper.startVideoCapture(ChatActivity.this, 13);
						break;
					}
					// File and cloud drive items open the same chooser with the same label.
					case R.string.multexpression_item_file: {
						inputPanel.hide();
						TrackUtils.reportWithLabel("session_panel_item", "\u6587\u4ef6");

						openFileChooser();
						break;
					}
					case R.string.multexpression_item_yunpan: {
						inputPanel.hide();
						TrackUtils.reportWithLabel("session_panel_item", "\u6587\u4ef6");

						openFileChooser();
						break;
					}
					default:
						break;
				}
			}
		});

		setRefreshing(true);
	}

	private void initBottomViews() {
		toolbarModeButton = (ImageButton) findViewById(R.id.chat_bottom_btn_mode);
		toolbarKeyboardButton = (ImageButton) findViewById(R.id.chat_bottom_btn_keyboard);
		toolbarVoiceButton = (ImageButton) findViewById(R.id.chat_bottom_btn_more);
		toolbarMoreButton = (ImageButton) findViewById(R.id.chat_bottom_btn_face);
		messageInput = (EditText) findViewById(R.id.chat_bottom_edit_input);
		messageInput.addTextChangedListener(mTextWatcher);

		sendBarLayout = (LinearLayout) findViewById(R.id.chat_bottom_ll_send);
		moreMenuLayout = (LinearLayout) findViewById(R.id.chat_bottom_ll_mode);
		dividerView = findViewById(R.id.chat_bottom_divider);
		bottomContainer = (LinearLayout) findViewById(R.id.chat_bottom_ll_mainMenu);
		sendButton = (Button) findViewById(R.id.chat_bottom_btn_send);
		unreadText = (TextView) findViewById(R.id.chat_bottom_btn_voice_send);

		topBarLayout = (LinearLayout) findViewById(R.id.msg_bottom);
		bottomBarLayout = (LinearLayout) findViewById(R.id.msg_more_bottom);
		menuFrame = (FrameLayout) findViewById(R.id.delete_msg);
		moreFrame = (FrameLayout) findViewById(R.id.merge_msg);
		extraFrame = (FrameLayout) findViewById(R.id.forward_msg);
		voiceFrame = (FrameLayout) findViewById(R.id.collection_msg);
		voiceIcon = (ImageView) findViewById(R.id.delete_msg_image_view);
		cameraIcon = (ImageView) findViewById(R.id.merge_msg_image_view);
		locationIcon = (ImageView) findViewById(R.id.collection_msg_image_view);
		voiceHintText = (TextView) findViewById(R.id.forward_msg_text_view);

		contentFrame = (FrameLayout) findViewById(R.id.session_function_item_layout);
		inputBarLayout = (RelativeLayout) findViewById(R.id.tag_bottom);
		emoticonBarLayout = (RelativeLayout) findViewById(R.id.collection_banner);

		recordView = findViewById(R.id.go_to_tag);
		recordView.setOnClickListener(toolbarClickListener);
		menuFrame.setOnClickListener(toolbarClickListener);
		moreFrame.setOnClickListener(toolbarClickListener);
		extraFrame.setOnClickListener(toolbarClickListener);
		voiceFrame.setOnClickListener(toolbarClickListener);

		// Must run after messageInput is found, because the panel is built around it. It must also
		// run before setPanelListener below, since it is what creates inputPanel.
		setupPanelMenu();

		inputPanel.setPanelListener(new ExpressionPanel.PanelListener() {
			@Override
			public void onKeyboardStateChanged(boolean isShow) {
			}

			@Override
			public void onChange(boolean showExp) {
			}
		});
	}

	/**
	 * 打开选择发送文件的界面
	 */
	private void openFileChooser() {
		TrackUtils.reportSimple("msg_myfile");
		Intent intent;
		// 选择文件，如果云盘权限打开，直接进入云盘
		if (TeamSettings.isYunPanEnabled()) {
			// Both branches use request code 4, so the result handler receives a pick from either
			// screen under the same code.
			KdFileMainActivity.startFromGroup(ChatActivity.this,true,false,groupId,4);
		} else {
			intent = new Intent(this, MyFileActivity.class);
			intent.putExtra("selectFileMode", true);
			// && binds tighter than ||, so this is true when userId is null, or when userId is
			// neither the fixed id nor ends with ServerConfig.extSuffix.
			boolean isNotMe = (userId == null || !userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586") && !userId.endsWith(ServerConfig.extSuffix));
			boolean notExt = false;
			// extra_show_secfile is true only when isNotMe holds and there is no group or the
			// group is not an external group; otherwise it stays false.
			if (isNotMe) notExt = group == null || !group.isExtGroup();
			intent.putExtra("extra_show_secfile", notExt);
			startActivityForResult(intent, 4);
		}

	}

	/**
	 * 清除回复状态
	 */
	private void resetInputState() {
		pendingFilePath = null;
		pendingMessage2 = null;
		// Traceless mode keeps its own hint, so the hint is cleared only outside it.
		if (!isSelectMode) messageInput.setHint((CharSequence) "");
	}

	/**
	 * 判断当前是否是回复模式
	 *
	 * @return
	 */
	private boolean hasReplyTarget() {
		return pendingMessage2 != null;
	}

	/**
	 * 切换加急模式
	 */
	private void toggleImportantMode() {
		TrackUtils.reportSimple("msg_important");
		// Entering or leaving important mode also drops any reply target.
		resetInputState();
		isSendingLocked = !isSendingLocked;
		if (isSendingLocked) {
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_important);
			messageInput.setHint(R.string.message_important_tip);
		} else {
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
		}
	}

	/**
	 * 清除加急模式
	 */
	private void clearImportantMode() {
		if (isSendingLocked) {
			isSendingLocked = false;
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
		}
	}

	/**
	 * 切换无痕模式
	 */
	private void toggleTracelessMode() {
		TrackUtils.reportSimple("msg_notrace");
		// Traceless mode always drops the important flag. Both branches set their own background
		// and hint.
		isSendingLocked = false;
		isSelectMode = !isSelectMode;
		if (isSelectMode) {
			setInputMode(3);
			toolbarKeyboardButton.setEnabled(false);
			// setAlpha(int) takes 0 to 255: 115 dims the disabled button, and 255 restores it.
			toolbarKeyboardButton.setAlpha(115);
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_traceless);
			messageInput.setHint(R.string.message_traceless_hint);
			// setFilters replaces every existing filter. In traceless mode input is capped at 140
			// characters.
			messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		} else {
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
			toolbarKeyboardButton.setAlpha(255);
			toolbarKeyboardButton.setEnabled(true);
			// Turning traceless off through the toggle sets the cap to 10000 characters.
			messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10000)});
		}
	}

	/**
	 * 取消无痕模式
	 */
	private void clearTracelessMode() {
		if (isSelectMode) {
			isSelectMode = false;
			toolbarKeyboardButton.setEnabled(true);
			toolbarKeyboardButton.setAlpha(255);
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
			// Clearing traceless mode here sets the cap to 100000 characters, not the 10000 the
			// toggle uses.
			messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100000)});
		}
	}

	/**
	 * 设置标题栏按钮
	 */
	private void setupTopRightButton() {
		// With no person loaded the title bar is left unchanged.
		if (personDetail == null) return;
		// An inactive person with a name has the second button hidden. Otherwise a phone number
		// shows the call button, and with neither the button is left as it was.
		if (!personDetail.isAcitived() && !TextUtils.isEmpty(personDetail.name)) {
			titleBar.hideRightBtnTwo();
		} else if (!TextUtils.isEmpty(personDetail.defaultPhone)) {
			titleBar.setRightBtnIconTwo(R.drawable.selector_message_btn_phone);
			titleBar.setTopRightTwoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// personDetail is read again at click time. The presenter is created on first
					// click and reused.
					if (personDetail != null) {
						if (mediaPicker == null) {
							mediaPicker = new ContactCallPresenter();
							mediaPicker.setView(ChatActivity.this);
						}
						mediaPicker.callContact(personDetail);
					}
				}
			});
		}
	}

	/**
	 * 添加菜单项
	 */
	private void addMenuItems() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// A single LayoutParams instance is shared by every item. Weight 1 with wrap_content gives
		// the buttons equal shares of the bar.
		LinearLayout.LayoutParams paramsWithWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.get(i);
			View itemView = inflater.inflate(R.layout.xt_menu_item_h, null);
			// The first item has no divider to its left.
			if (i == 0) {
				itemView.findViewById(R.id.menu_diver).setVisibility(View.GONE);
			}
			View menuBtnLayout = itemView.findViewById(R.id.menuBtnLayout);
			TextView menuBtn = (TextView) itemView.findViewById(R.id.menuBtn);
			menuBtn.setText(item.getName());
			menuBtnLayout.setTag(item);
			menuBtnLayout.setOnClickListener(menuItemClickListener);
			paramsWithWeight.gravity = Gravity.CENTER;
			itemView.setLayoutParams(paramsWithWeight);
			bottomContainer.addView(itemView);
			// A popup is built only for items of type "menu" that have sub items. Short-circuiting
			// means getSub() is called only for "menu" items. Items with the same id overwrite
			// each other's popup in popupMenuMap.
			if (!"menu".equals(item.getType()) || item.getSub().size() == 0) continue;
			Drawable drawable = this.getResources().getDrawable(R.drawable.message_tip_situation);
			// setCompoundDrawables draws nothing unless bounds are already set, so the bounds come
			// from the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			menuBtn.setCompoundDrawables(drawable, null, null, null);
			MenuPopupWindow popupWindow = new MenuPopupWindow(this, menuItemClickListener, item.getSub());
			popupMenuMap.put(item.getId(), popupWindow);
		}
	}

	/**
	 * 处理cloudhub://chat分享链接
	 */
	private boolean handleCloudhubChatUri() {
		if (mUri != null && mUri.toString().startsWith("cloudhub://chat")) {
			if (!TextUtils.isEmpty(SchemeRouter.getQueryParam(mUri, "token"))) {
				Intent intent = new Intent();
				intent.setData(mUri);
				intent.setClass(this, DialogShareSuccessActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
			}
		}
		return false;
	}

	/**
	 * 重新加载数据
	 */
	private void refreshOnResume() {
		EcLiteDispatcher.clearPublicSession(groupId);
		UserPrefs.setCurrentGroupId(groupId);
		chatAdapter.refreshItems();
		// The bar is hidden again 10 s (10 * 1000 ms) after resuming, but only while it is still
		// showing.
		if (bottomSheet != null && bottomSheet.isShowing() &&
				bottomSheet.isShowing() && hideToolbarRunnable != null) {
			uiHandler.postDelayed(hideToolbarRunnable, 10 * 1000);
		}
		if (bottomSheet != null) bottomSheet.requestUnreadCount(false);
		// The group is updated without a server refresh only when isRecording is set.
		if (isRecording) updateGroup(group, false);
		messageDeleter.onResume();
	}

	/**
	 * 发送待发送的内容
	 */
	private void sendPendingItems() {
		if (pendingItems != null && !pendingItems.isEmpty()) {
			// Items are sent in list order by type. Any other type is skipped. The list is cleared
			// only after the whole loop.
			for (int i = 0; i < pendingItems.size(); i++) {
				Object obj = pendingItems.get(i);
				if (obj instanceof Uri) {
					// A Uri is turned into a file path from its string form before sending.
					sendFilePath(FilePathResolver.getPathFromString(this, obj.toString()), true);
				} else if (obj instanceof String) {
					setInputMode(0);
					SendMessageItem item = new SendMessageItem();
					item.groupId = groupId;
					item.toUserId = userId;
					item.msgType = 2;
					item.content = (String) obj;
					appendMessage(item);
				} else if (obj instanceof KdFile) {
					List<KdFile> files = new ArrayList<>();
					files.add((KdFile) obj);
					messageDeleter.sendFiles(files);
				} else if (obj instanceof PathItem) {
					sendFilePath(((PathItem) obj).getPath(), true);
				}
			}
			pendingItems.clear();
		}
	}

	/**
	 * 刷新adapter
	 */
	private void refreshAdapter() {
		// Can be called from any thread. The adapter null check runs on the UI thread at run time.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatAdapter != null) {
					chatAdapter.refreshView();
				}
			}
		});
	}

	/**
	 * 开始录音
	 */
	@SuppressLint("InlinedApi")
	private void startVoiceRecord() {
		// If a voice message was playing it is stopped, and the list is refreshed so the play
		// state updates.
		if (VoicePlayer.stopPlayback()) notifyDataSetChanged();
		// Recording is refused while a voice channel or live room is joined.
		if (AgoraManager.getInstance().isChannelJoined() || RoomController.getInstance().isJoined()) {
			ToastUtils.showShortToast(this, getString(R.string.can_not_start_record));
			return;
		}
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		if (mAudioManager != null) {
			// Takes music-stream focus with no listener, which pauses other audio.
			mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}

		// The recorder is built once and reused until a finished recording sets it back to null.
		if (voiceRecorder == null) {
			try {
				voiceRecorder = new VoiceTranslator(ChatActivity.this);
				emojiManager = new RecordResultListener() {

					@Override
					public void onRecordFinished(String fileName, boolean success, long consumed) {
						// Without a pending item the result is ignored and the recorder is kept
						// for reuse.
						if (pendingMessage != null) {
							if (TextUtils.isEmpty(fileName)) {
								// An empty file name drops the recorder, so the next recording
								// builds a new one.
								voiceRecorder = null;
							} else {
								if (consumed > 0) {
									TrackUtils.reportWithLabel("voitransfer_transspeed", String.valueOf(consumed));
								}
								TrackUtils.reportWithLabel("voitransfer_successrate", String.valueOf(success));
								pendingMessage = ChatMessageFactory.buildVoiceMessage(
										AppPaths.msgDir + File.separator + fileName,
										success ? contentBuilder.toString() : "",
										pendingMessage.msgLen,
										pendingMessage.msgId
								);
								if (pendingMessage != null) {
									appendMessage(pendingMessage);
								}
								voiceRecorder = null;
							}
						}
					}

					@Override
					public void onTextReceived(String text) {
						contentBuilder.append(text);
					}

				};

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, getString(R.string.toast_61));
			}
		}

		// A fresh builder and pending item for each recording, so text and length from a previous
		// take never leak into this one.
		contentBuilder = new StringBuilder();
		pendingMessage = new SendMessageItem();
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				unreadText.post(new Runnable() {
					@Override
					public void run() {
						onRecordTick();
					}
				});
			}
		};
		// Daemon timer: the first tick comes after 100 ms, then one every 100 ms, so 3 s of
		// recording gives about 30 ticks. Each tick is posted to the UI thread through unreadText.
		timer = new Timer(true);
		timer.schedule(refreshTask, 100, 100);

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);

		try {
			int voiceFormat = TeamSettings.isVoiceTransferOn() ? 4 : 3;
			voiceRecorder.startRecord(voiceFormat, emojiManager, AppPaths.msgDir);
			// Set only when startRecord returns normally. If it throws, the timer keeps ticking
			// and this flag stays false.
			isTimerRunning.set(true);
			unreadText.setText(R.string.stop_record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台更新当前群组的缓存
	 */
	private void clearGroupCache() {
		RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
			@Override
			public void success(Object o) {
			}

			@Override
			public void fail(Object o, AbsException ae) {
			}

			@Override
			public void run(Object o) throws AbsException {
				// Runs in the background through RequestManager. group must be non-null by then.
				// Success and failure are ignored.
				Cache.updateGroupVdCount(group.groupId);
			}
		});
	}

	private void showExtNotice() {
		DialogUtils.showTip(this, getString(R.string.ext_495));
	}

	/**
	 * 保存输入框草稿
	 */
	private void saveDraft() {
		// Drafts are neither saved nor restored while collapsed.
		if (!isCollapsed) {
			IntentHelper.updateGroupRemark(this, groupId, publicId, messageInput.getText().toString());
		}
	}

	/**
	 * 获取草稿
	 */
	private void restoreDraft() {
		if (!isCollapsed) {
			String msg = IntentHelper.getDisplayName(this, groupId, publicId);
			if (!TextUtils.isEmpty(msg)) {
				// msg is non-empty here, so taking its last character cannot throw. For example,
				// "hi @" sets isMentionPending.
				if ("@".equals(msg.substring(msg.length() - 1, msg.length()))) {
					isMentionPending = true;
				}
				messageInput.setText(msg);
				setInputMode(0);
				messageInput.setSelection(messageInput.getText().length());
				ActivityUtils.hideKeyboard(this);
			}
			// A non-blank lastMessageId replaces any draft text just restored.
			if (!StringUtils2.isBlank(lastMessageId)) {
				messageInput.setText(lastMessageId);
				setInputMode(0);
				messageInput.setSelection(messageInput.getText().length());
				ActivityUtils.hideKeyboard(this);
			}
		}
	}

}
