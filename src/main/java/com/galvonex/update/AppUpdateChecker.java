/*
 * Singleton that asks the server whether a newer build exists for a channel, moves on to the next
 * channel when none does, and offers the update in a dialog. checkUpdate runs the request through
 * RequestManager: run sends it and fills a response held in the anonymous callback, then success
 * inspects that response. Progress and outcomes go as integer events to one shared
 * FingerprintCallback, which must be set beforehand with setCallback. The channel of the latest
 * check is kept in mChannel and read later by the dialog listeners for downloading and for the
 * preference keys.
 */
package com.galvonex.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.UpdateAppDialog;
import com.melvenix.android.update.FingerprintCallback;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.update.download.UpdateDownloader;
import com.galvonex.update.install.UpdateInstaller;

import java.io.File;

public class AppUpdateChecker extends UpdateVerifier {
	
	private String mChannel = null;
	private FingerprintCallback mCallback = null;
	/**
	 * Kept so the network confirmation dialog's own buttons can dismiss it.
	 */
	private Dialog mDialog;
	private static volatile AppUpdateChecker sInstance = null;
	
	private AppUpdateChecker() {
		super();
	}
	
	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads.
	 */
	public static AppUpdateChecker getInstance() {
		if (sInstance == null) {
			synchronized (AppUpdateChecker.class) {
				if (sInstance == null) {
					sInstance = new AppUpdateChecker();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * True only when the stored downloaded version code for the current channel equals
	 * versionCode, the file at the downloader's path exists, and its MD5 matches checksum. An
	 * empty checksum always yields false through matchesChecksum.
	 */
	private boolean isDownloaded(String versionCode, String checksum) {
		
		boolean ret = false;
		if (TextUtils.equals(AppPrefs.getInstance().getHasDownloadVersionCode(mChannel), versionCode)) {
			File file = new File(UpdateDownloader.mFilePath);
			ret = file.exists() && matchesChecksum(file, checksum) ? true : false;
		}
		return ret;
	}
	
	/**
	 * Compares with the version code stored under this channel, which the dialog's cancel button
	 * writes when its box is checked, so a declined version counts as current.
	 */
	private boolean isCurrentVersion(String versionCode) {
		
		return TextUtils.equals(AppPrefs.getInstance().getVersionCode(mChannel), versionCode);
	}
	
	public void setCallback(FingerprintCallback callback) {
		this.mCallback = callback;
	}

	public void checkUpdate(final Context context, String channel, final int location) {
		// When offline it reports event 4 and then 5 and stops, leaving mChannel unchanged.
		// UpdateDialogHandler turns event 4 into dismissing its waiting dialog.
		if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
			if (mCallback != null) {
				mCallback.onUpdateEvent(4);
				mCallback.onUpdateEvent(5);
			}
			return;
		}
		// Set before the request because sendUpdateRequest and the later checks read the field,
		// not the parameter.
		this.mChannel = channel;
		RequestManager.request(null, new RequestManager.RequestCallback() {

			// Created and filled in sendUpdateRequest, then read by handleSuccess. It stays null
			// if run never reaches it, and checkResponse treats null as a failed check.
			UpdateVersionResponse response = null;

			public void startRequest(String args) throws AbsException {
				sendUpdateRequest(location);
			}

			public void handleSuccess(String arg) {
				// Event 4 goes first so the waiting dialog is gone before any result or update
				// dialog appears.
				if (mCallback != null) {
					mCallback.onUpdateEvent(4);
				}
				// A newer build that is not the declined one opens the update dialog. Otherwise
				// event 3 is sent, the same event as when no channel has a newer build.
				if (checkResponse(context, response, mChannel, location)) {
					if (!isCurrentVersion(response.getVersionCode())) {
						showUpdateDialog(context, response);
					} else {
						if (mCallback != null) {
							mCallback.onUpdateEvent(3);
						}
					}
				}
			}

			public void handleFailure(String arg, AbsException e) {
				if (mCallback != null) {
					mCallback.onUpdateEvent(4);
					mCallback.onUpdateEvent(2);
				}
			}

			@Override
			public void run(Object arg) throws AbsException {
				startRequest((String) arg);
			}

			@Override
			public void success(Object arg) {
				handleSuccess((String) arg);
			}

			@Override
			public void fail(Object arg, AbsException e) {
				handleFailure((String) arg, e);
			}

			// Returns true only for an OK response that reports a newer build. With an OK response
			// and no new build it starts a fresh checkUpdate on the next channel, for example beta
			// to release. After release there is no next channel, so it sends event 3 instead. A
			// null or non-OK response gives event 2.
			private boolean checkResponse(Context context, UpdateVersionResponse response, String channel,
					int location) {
				if (response != null && response.isOk()) {
					if (!response.isHasNew()) {
						String nextChannel = nextChannel(channel);
						if (!TextUtils.isEmpty(nextChannel)) {
							checkUpdate(context, nextChannel, location);
						} else {
							if (mCallback != null) {
								mCallback.onUpdateEvent(3);
							}
						}
						return false;
					}
					return true;
				} else {
					if (mCallback != null) {
						mCallback.onUpdateEvent(2);
					}
					return false;
				}
			}

			private void sendUpdateRequest(int location) {
				UpdateVersionRequest request = new UpdateVersionRequest();
				// The dev channel sends this fixed version code instead of the installed app's
				// own, so the server compares against it.
				if (mChannel.equals("dev")) {
					request.versionCode = "16670";
				} else {
					request.versionCode = "" + SystemUtils.getVersionCode();
				}
				request.channel = mChannel;
				request.packageName = MelvenixApplication.getContext().getPackageName();
				request.eid = ChatManager.getInstance().getEid();
				request.location = location;
				// A fresh response per request: send is given this object to fill, and
				// handleSuccess reads the same one.
				response = new UpdateVersionResponse();
				NetworkSender.send(request, response);
			}

		});
	}
	
	private void showUpdateDialog(final Context context, final UpdateVersionResponse response) {

		UpdateAppDialog updateDialog = new UpdateAppDialog(context, R.style.updateDialogStyle/* dialog style */,
				new UpdateAppDialog.UpdateClickListener() {

					@Override
					public void onClick(View v, boolean checked) {
						// Confirm does nothing more when the verified package is already on disk.
						// Otherwise it downloads at once on Wi-Fi, or asks first through
						// showConfirmDialog on any other connection.
						if (v.getId() == R.id.confirm_btn) {
							if (isDownloaded(response.getVersionCode(), response.getChecksum())) {
								if (UpdateInstaller.getInstance().isInstalling()) {
								}
							} else {
								if (NetworkUtils.isWifiConnected(context)) {
									UpdateDownloader.getInstance().setCallback(mCallback);
									UpdateDownloader.getInstance().download(response, mChannel);
								}
								else if (!NetworkUtils.isWifiConnected(context)) {
									showConfirmDialog(response, context);
								}
							}
						} else if (v.getId() == R.id.cancle_btn) {
							// Ticking the box and cancelling stores this version code for the
							// channel, so isCurrentVersion later returns true and the dialog is
							// not offered again for it.
							if (checked) {
								AppPrefs.getInstance().setVersionCode(mChannel, response.getVersionCode());
							}
						}
					}
				}, false);
		updateDialog.setLatestVersion(response.getVersion());
		updateDialog.setUpdateInfo(response.getDescription());
		updateDialog.setForce(response.isForce());
		updateDialog.setAutoInstall(UpdateDownloader.getInstance().isAutoInstall());
		// The downloader is given the dialog before it is shown, alongside the auto-install flag
		// read from it above.
		UpdateDownloader.getInstance().showDialog(updateDialog);
		updateDialog.show();
	}
	
	/**
	 * Asks before downloading on a non-Wi-Fi connection, and confirm starts the same download as
	 * the Wi-Fi path. context must be an Activity, or the cast below throws ClassCastException.
	 */
	private void showConfirmDialog(final UpdateVersionResponse response, final Context context) {
		CommonDialog.DialogClickListener confirm = new CommonDialog.DialogClickListener() {
			
			@Override
			public void onButtonClick(View v) {
				UpdateDownloader.getInstance().setCallback(mCallback);
				UpdateDownloader.getInstance().download(response, mChannel);
				if (mDialog != null)
					mDialog.dismiss();
			}
		};
		CommonDialog.DialogClickListener cancel = new CommonDialog.DialogClickListener() {
			@Override
			public void onButtonClick(View v) {
				if (mDialog != null)
					mDialog.dismiss();
			}
		};
		// The returned dialog is stored so both listeners can dismiss it, and each call overwrites
		// the reference.
		mDialog = DialogUtils.showDialog((Activity) context, context.getString(R.string.tip),
				context.getString(R.string.ext_203), context.getString(R.string.confirm), confirm,
				context.getString(R.string.cancel), cancel, false, false);
	}
}
