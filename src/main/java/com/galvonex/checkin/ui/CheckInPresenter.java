/*
 * Drives the mobile check-in screen: it binds the activity's views, handles the check-in button,
 * list touches and pull-to-refresh, and hands the work to a CheckinPresenter held as locator,
 * which reports back through the CheckinView callbacks. A tap starts locating, and
 * onLocationUpdated submits the sign while the shared locating flag is set. onSignSubmitted,
 * onSignRetried, onLocationFailed and onWifiChanged close the progress dialog and choose the next
 * step. Outside signs go on through location selection (request 30), a remark screen (31) and
 * camera, filter and picture screens (8, 9, 1, 5, 48), all returning via onActivityResult.
 * initViews must run before any callback that touches the views.
 */
package com.galvonex.checkin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.domain.ReportEntry;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SelectLocationActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.view2.TimerTextView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;

import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.CheckinPresenter;
import com.galvonex.checkin.SignRecordAdapter;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.checkin.activity.MobileSignPictureActivity;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.galvonex.location.LocationError;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.utils.ShortcutHelper;
import com.galvonex.utils.SoundPlayer;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInPresenter extends BaseFileFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, CheckinPresenter.CheckinView, PtrHandler {


	private MobileCheckInActivity activity;
	private CheckinPresenter locator;
	private LinearLayout checkinButton;
	private PtrV9TopLoadingFrameLayout ptrLayout;
	private ListView listView;
	private TextView locationStateView;
	private TimerTextView currentTimeView;
	private int touchStartY;
	private int touchCurrentY;
	/**
	 * True while a locate or submit is in progress; callbacks read it to decide whether a fresh
	 * fix should trigger a submit and whether a failure needs a dialog.
	 */
	private boolean locating = false;
	private SignRecordAdapter adapter;
	/**
	 * Millisecond time of the last fix that led to a submit; handleStatementResult forces a
	 * relocate when this is more than 300,000 ms old.
	 */
	private long lastLocationTime;
	/**
	 * Visit data returned by the remark screen; when it is non-null, onSignFinished opens its
	 * visit page instead of showing the sign result.
	 */
	private ReportEntry visitInfo;
	/**
	 * Vibration length in milliseconds, used when an outside sign arrives in the list.
	 */
	private long vibrateDuration = 200;
	private Handler mainHandler = new Handler();
	/**
	 * Once posted, it reposts itself every 25,000 ms and starts a new location only when no
	 * check-in is under way, so a running locate is not restarted; it stops only when removed in
	 * onViewReady or onDestroyView.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (locating) {
				mainHandler.postDelayed(refreshRunnable, 25000);
			} else {
				locator.startLocation();
				mainHandler.postDelayed(refreshRunnable, 25000);
			}
		}
	};


	private SignResultDialogs dialogHelper;

	/**
	 * Place name and address picked on the location screen, kept from the request 30 result until
	 * the request 31 remark result submits the location sign.
	 */
	private String featureName = "";
	private String detailAddress = "";
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms; a clock offset above this blocks the check-in button.
	 */
	private static long MAX_TIME_OFFSET = 2 * 60 * 60 * 1000L;

	/**
	 * Number of location error dialogs shown so far; from the fourth failure on, the camera hint
	 * is shown instead.
	 */
	private int locationErrorCount = 0;

	/**
	 * Only wires the helpers; views stay null until initViews runs.
	 */
	public CheckInPresenter(MobileCheckInActivity activity) {
		this.activity = activity;
		locator = new CheckinPresenter(activity, this);
		dialogHelper = new SignResultDialogs(activity);
	}

	private void stopLocating() {
		locator.stopLocation();
	}

	/**
	 * Set by onSignRemoved so that the next picture result (request 5) is submitted straight as
	 * attachments instead of opening the picture screen.
	 */
	private boolean takePhotoPending = false;

	private void handlePictureResult(Intent data) {
		if (data != null) {
			// The picture screen (request 48) returns remark, manager id, in-company flag and
			// attachments, which feed the four-field submitSign overload.
			MobileSignPictureActivity.SignPictureResult result = (MobileSignPictureActivity.SignPictureResult) data.getSerializableExtra("pic_forresultkey");
			if (result != null) {
				submitSign(result.mRemark, result.mManagerOId, result.mInCompany, result.mAttachmentList);
			}
		}
	}

	/**
	 * Handles the location screen result (request 30) in one of three ways: a returned sign is
	 * shown, the "capyure" flag opens the camera, and otherwise a chosen location is stored and
	 * the remark screen opened.
	 */
	private void handleSignResult(Intent data) {
		if (data != null) {
			Sign sign = (Sign) data.getSerializableExtra("sign");
			if (sign != null) {
				if (!dialogHelper.handleSign(sign)) {
					ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.checkin_success, Toast.LENGTH_SHORT);
				}
			} else if (data.getBooleanExtra("capyure", false)) {
				String hint = SystemUtils.getString2(R.string.mobilesign_locatefailed_opencamera_sign);
				showCameraHint(hint);
			} else {
				KDLocation location = (KDLocation) data.getSerializableExtra("location");
				if (location != null) {
					locator.setLatLon(location.getLatitude(), location.getLongitude());
					featureName = location.getFeatureName();
					detailAddress = location.getAddress();
					// With no street address, the place name is used, so the remark screen and the
					// sign detail never get a blank address.
					if (DensityUtils.isBlank(detailAddress)) {
						detailAddress = featureName;
					}
					startRemarkActivity(featureName, detailAddress);
				}
			}
		}
	}

	private void handleStatementResult(Intent data) {
		if (data != null) {
			// 5 * 60 * 1000 = 300,000 ms. For example, a fix at time t and a remark returned at t
			// + 301,000 ms makes the user relocate instead of submitting a stale position.
			if (System.currentTimeMillis() - lastLocationTime > 5 * 60 * 1000) {
				ToastUtils.showShortToast(MelvenixApplication.getContext(), SystemUtils.getString2(R.string.mobilesign_relocate));
				startLocating();
			} else {
				visitInfo = (ReportEntry) data.getSerializableExtra("mobile_sign_visit");
				String remark = data.getStringExtra("mobile_sign_remark");
				ArrayList<StatusAttachment> attachments = (ArrayList<StatusAttachment>) data
						.getSerializableExtra("mobile_sign_statusment");
				submitSign(featureName, remark, detailAddress, attachments);
			}
		}
	}

	private void playPromptSound() {
		SoundPlayer.getInstance().playCalypso();

	}

	/**
	 * Picture-based sign: progress first, so the button is disabled before the request leaves.
	 */
	private void submitSign(String remark, String managerOId, int inCompany, ArrayList<StatusAttachment> attachments) {
		startChecking();
		locator.submitSign(remark, managerOId, inCompany, attachments);
	}

	/**
	 * Location-based sign that uses the place and address picked on the location screen.
	 */
	private void submitSign(String featureName, String remark, String detailAddress, ArrayList<StatusAttachment> attachments) {
		startChecking();
		locator.submitLocationSign(featureName, remark, detailAddress, attachments);
	}

	/**
	 * Plain check-in at the current fix, called once a location arrives while locating is set, or
	 * when request 52 returns.
	 */
	private void submitCheckIn() {
		startChecking();
		locator.signIn();
	}

	private void vibrate2() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibrateDuration);
	}

	public void initViews() {
		final Date today = new Date();
		TextView companyNameTv = (TextView) activity.findViewById(R.id.tv_mid_3rd_company_name);
		companyNameTv.setText(CurrentUser.get().getCurrentCompanyName());
		TextView dateTv = (TextView) activity.findViewById(R.id.tv_date);
		dateTv.setText(DateUtils.formatDate(today, DateUtils.DATE_FORMAT));
		TextView weekTv = (TextView) activity.findViewById(R.id.tv_week);
		weekTv.setText(DateFormats.getWeekdayName(today));
		ptrLayout = (PtrV9TopLoadingFrameLayout) activity.findViewById(R.id.ptr_layout);
		ptrLayout.setPtrHandler(this);
		listView = (ListView) activity.findViewById(R.id.listView);
		// A 20 dp empty footer that leaves a gap below the last record.
		View fooderView = new View(activity);
		fooderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.DisplayUtils.dpToPx(20)));
		listView.addFooterView(fooderView);
		listView.setOnTouchListener(this);
		checkinButton = (LinearLayout) activity.findViewById(R.id.ll_checkin);
		checkinButton.setOnClickListener(this);
		locationStateView = (TextView) activity.findViewById(R.id.tv_location_state);
		currentTimeView = (TimerTextView) activity.findViewById(R.id.tv_current_time);
		currentTimeView.setFormatStr("HH:mm", "HH:mm");
		// Seconds since midnight, so the clock starts at the current time; 09:30:15 gives 9*3600 +
		// 30*60 + 15 = 34,215.
		currentTimeView.startCountUpClock(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 3600 + Calendar.getInstance().get(Calendar.MINUTE) * 60 + Calendar.getInstance().get(Calendar.SECOND));
		TextView checkRecordTv = (TextView) activity.findViewById(R.id.tv_check_record);
		checkRecordTv.setOnClickListener(this);
	}

	/**
	 * Only adds the check-in shortcut, and only once, guarded by a stored flag.
	 */
	private void checkLocationSettings() {
		if (!AppSettings.isAddedSignShortCut()) {
			ShortcutHelper.addCheckInShortcut();
			AppSettings.setAddedSignShortCut(true);
		}
	}

	/**
	 * Undoes startChecking and startLocating: clears the flag, re-enables the button and closes
	 * the progress dialog.
	 */
	private void stopChecking() {
		locating = false;
		checkinButton.setEnabled(true);
		dialogHelper.dismissProgress();
	}

	/**
	 * Shows a progress dialog for the submit. Cancelling it resets the flag and button and asks
	 * locator to cancel the request.
	 */
	private void startChecking() {
		locating = true;
		checkinButton.setEnabled(false);
		dialogHelper.showProgress(R.string.mobilesign_checking, false, new SignResultDialogs.CancelCallback() {
			@Override
			public void onCancelled() {
				locating = false;
				checkinButton.setEnabled(true);
				locator.cancelSubmit();
			}
		});
	}

	/**
	 * Returns false once three error dialogs have been shown; otherwise it counts one more and
	 * offers a retry (left) or a camera sign (right).
	 */
	private boolean handleLocationError() {
		if (locationErrorCount >= 3) {
			return false;
		}
		locationErrorCount++;
		com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity,
				SystemUtils.getString2(R.string.checkin_dialog_location_error_title),
				SystemUtils.getString2(R.string.checkin_dialog_location_error_msg),
				SystemUtils.getString2(R.string.checkin_dialog_location_error_btn_left),
				new DialogUtils.DialogClickListener() {
					@Override
					public void onButtonClick(View view) {
						startLocating();
					}
				},
				SystemUtils.getString2(R.string.checkin_dialog_location_error_btn_right),
				new DialogUtils.DialogClickListener() {
					@Override
					public void onButtonClick(View view) {
						String hint = SystemUtils.getString2(R.string.mobilesign_locatefailed_opencamera_sign);
						showCameraHint(hint);
					}
				}
		);
		return true;
	}

	private void startRemarkActivity(String featureName, String detailAddress) {
		Intent intent = new Intent();
		intent.putExtra("mobile_sign_feature_name", featureName);
		intent.putExtra("mobile_sign_address", detailAddress);
		intent.setClass(activity, MobileSignAddRemarkActivity.class);
		// Answered in onActivityResult by handleStatementResult.
		activity.startActivityForResult(intent, 31);
	}

	private void startSelectLocation(KDLocation kdLocation) {
		Intent intent = new Intent();
		intent.putExtra("sign_location", kdLocation);
		intent.putExtra("fromwhere", "fromsign");
		intent.setClass(activity, SelectLocationActivity.class);
		// Answered in onActivityResult by handleSignResult.
		activity.startActivityWithAnim(intent, 30, R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
	}

	/**
	 * Finishes a retried sign. It stores the checkpoint-dialog setting for this network when the
	 * conditions below hold, copies the chosen address into the sign, and then shows the result or
	 * opens the visit page.
	 */
	private void onSignFinished(Sign sign) {
		if (sign != null) {
			// The setting moves from 0 to 1 only for an admin whose sign has status 0 and whose
			// sign count is exactly 1.
			if (AppSettings.getSignCheckpointDialogNew(SessionConfig.getNetwork()) == 0
					&& (sign.status == 0)
					&& CurrentUser.get().isAdmin()
					&& CurrentUser.get().isAdmin()
					&& locator.getSignCount() == 1) {
				AppSettings.setSignCheckpointDialogNew(SessionConfig.getNetwork(), 1);
			}
			sign.featureNameDetail = detailAddress;
			if (visitInfo == null) {
				if (!dialogHelper.handleSign(sign)) {
					ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.checkin_success, Toast.LENGTH_SHORT);
				}
			} else {
				ActivityUtils.openNewsWebView(activity, visitInfo.getVisitUrl(sign), visitInfo.getTitle());
			}
		}
	}


	/**
	 * Uses the activity's alternate camera launcher; showCameraHint uses the regular one.
	 */
	private void showTakePhotoHint(String hint) {
		ToastUtils.showPhotoTip(hint);
		activity.launchCheckInCameraAlt();
	}

	private void showCameraHint(String hint) {
		ToastUtils.showPhotoTip(hint);

		activity.launchCheckInCamera();
	}

	@Override
	public void onSignListChanged(List<Sign> signList, boolean outSign) {
		if (ptrLayout != null) {
			ptrLayout.refreshComplete();
		}

		if (adapter == null) {
			adapter = new SignRecordAdapter(activity, signList);
			listView.setAdapter(adapter);
		} else {
			adapter.setSigns(signList);
			adapter.notifyDataSetChanged();
		}

		if (outSign) {
			playPromptSound();
			vibrate2();
		}
	}

	@Override
	public void onViewReady() {
		// Stops the periodic relocation while the view is ready.
		mainHandler.removeCallbacks(refreshRunnable);
	}

	@Override
	public void onViewHidden() {
		// Starts the periodic relocation immediately; refreshRunnable then repeats every 25 s.
		mainHandler.post(refreshRunnable);
	}

	@Override
	public void onLocationFailed(@NonNull LocationError error) {
		locationStateView.setText(R.string.mobilesign_type_failed);
		if (locating) {
			stopChecking();

			if (!handleLocationError()) {
				String hint = SystemUtils.getString2(R.string.mobilesign_locatefailed_opencamera_sign);
				showCameraHint(hint);
			}
		}
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		locator.refreshSignState();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onLocationUpdated() {
		if (locating) {
			lastLocationTime = System.currentTimeMillis();
			submitCheckIn();
		} else {
			locator.updateLocation();
		}
	}

	/**
	 * Entry point of a check-in: it disables the button, shows a cancellable progress dialog,
	 * starts locating, adds the shortcut once and stores the time as the last sign date.
	 * Cancelling stops the locator.
	 */
	public void startLocating() {
		locating = true;
		checkinButton.setEnabled(false);
		dialogHelper.showProgress(R.string.mobilesign_locating, false, new SignResultDialogs.CancelCallback() {
			@Override
			public void onCancelled() {
				locating = false;
				checkinButton.setEnabled(true);
				stopLocating();
			}
		});
		locator.startLocation();
		checkLocationSettings();
		AppSettings.setLastSignDate(System.currentTimeMillis());
	}

	public void setLastLocationTime(long time) {
		lastLocationTime = time;
	}

	@Override
	public void onSignSubmitted(boolean outSign, Sign sign) {
		stopChecking();
		locationStateView.setText(outSign ? R.string.mobilesign_type_outside : R.string.mobilesign_type_inside);
		if (outSign) {
			startSelectLocation(locator.getLocation());
		} else if (!dialogHelper.handleSign(sign)) {
			ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.checkin_success, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onSignRetried(boolean outSign, Sign sign) {
		locationStateView.setText(outSign ? R.string.mobilesign_type_outside : R.string.mobilesign_type_inside);
		stopChecking();
		onSignFinished(sign);
	}

	@Override
	public void onReset() {
		initViews();
		locator.start();
	}

	@Override
	public void onSignQueuedNotice(Sign sign) {
		// A sign queued for later still counts as success for the user.
		ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.checkin_success, Toast.LENGTH_SHORT);
		stopChecking();
	}

	@Override
	public void onWifiChanged(boolean error) {
		stopChecking();
		if (error) {
			if (AppSettings.isSignKnowDialog()) {
				dialogHelper.showKnowDialog(SystemUtils.getString2(R.string.mobilesign_checkin_error));
			} else {
				String hint = SystemUtils.getString2(R.string.mobilesign_badnetwork_opencamera_sign);
				showCameraHint(hint);
			}
		}
	}

	public long getLastLocationTime() {
		return lastLocationTime;
	}

	@Override
	public void onSignRemoved(Sign sign) {
		takePhotoPending = true;
		if (TeamSettings.isManagerInnerCheckInNeedTakePhoto()) {
			TeamSettings.setManagerInnerCheckInNeedTakePhoto(false);
			com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_title),
					activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_content),
					activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_iknow),
					new DialogUtils.DialogClickListener() {
						@Override
						public void onButtonClick(View view) {
							showTakePhotoHint(activity.getString(R.string.mobile_check_in_need_take_photo));
						}
					});
		} else {
			showTakePhotoHint(activity.getString(R.string.mobile_check_in_need_take_photo));
		}
	}

	@Override
	public void onSignErrorCode(int errCode) {
		if (errCode == -1) {
			locationStateView.setText(R.string.mobilesign_type_failed);
		} else {
			locationStateView.setText(errCode == 0 ? R.string.mobilesign_type_inside : R.string.mobilesign_type_outside);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 30 location, 31 remark, 8, 9 and 1 camera shots sent to the filter with
		// different sources, 5 filtered pictures, 48 picture screen, 52 a direct check-in.
		if (requestCode == 30) {
			handleSignResult(data);
		} else if (requestCode == 31) {
			handleStatementResult(data);
		} else if (requestCode == 8 && resultCode != Activity.RESULT_CANCELED) {
			if (!TextUtils.isEmpty(activity.getPhotoPath())) {
				PhotoFilterActivity.startWithFrom(activity, BitmapUtils.compressImage(activity.getPhotoPath()), 5,
						"from_not_network");
			}
		} else if (requestCode == 9 && resultCode != Activity.RESULT_CANCELED) {
			if (!TextUtils.isEmpty(activity.getPhotoPath())) {
				String descText = "";
				if (null != locator) {
					descText = locator.getCurrentAddress();
				}
				PhotoFilterActivity.startWithLocation(activity,
						BitmapUtils.compressImage(activity.getPhotoPath()), 5, "from_inner", descText);
			}
		} else if (requestCode == 1 && resultCode != Activity.RESULT_CANCELED) {
			if (!TextUtils.isEmpty(activity.getPhotoPath())) {
				PhotoFilterActivity.start(activity, BitmapUtils.compressImage(activity.getPhotoPath()), 5);
			}
		} else if (requestCode == 5) {
			if (data != null) {
				// The filter returns its picture list under the key "sl".
				ArrayList picures = (ArrayList) data.getSerializableExtra("sl");
				if (takePhotoPending) {
					takePhotoPending = false;
					locator.submitAttachments(picures);
				} else {
					MobileSignPictureActivity.start(activity, picures, 48);
				}
			}
		} else if (requestCode == 48) {
			handlePictureResult(data);
		} else if (requestCode == 52) {
			// 52 submits regardless of resultCode.
			submitCheckIn();
		} else if (dialogHelper != null && resultCode != Activity.RESULT_OK) {
			stopChecking();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_checkin:
				TrackUtils.reportSimple("signin_clickbtn");
				if (SdkConfig.getInstance().getClockOffset() > MAX_TIME_OFFSET) {
					ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
				} else {
					startLocating();
				}
				break;
			case R.id.tv_check_record:
				LightAppLauncher.openSignInRecord(activity, null);
				TrackUtils.reportSimple("signin_new_myrecord");
				break;
		}
	}

	@Override
	public void onDestroyView() {
		dialogHelper.dismissDialog();
		currentTimeView.stopTimer();
		locator.stop();
		mainHandler.removeCallbacks(refreshRunnable);
	}

	@Override
	public void onRefresh() {
		locator.refreshSignState();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下事件
				touchStartY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:// 移动事件
				touchCurrentY = (int) event.getY();
				if (Math.abs(touchStartY - touchCurrentY) > 100) {
					if (adapter != null) {
						adapter.clearSelectedItem();
					}
				}
				break;
		}
		return false;
	}
}
