package com.galvonex.im.chat.adapter.listener;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.LoadingDialog;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.chat.ui.ChatActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Drives voice playback for one chat. A click starts a message, and the VoicePlayer callbacks then
 * move currentMessage through status 2 (onBeforeAck), 4 (onPlayerReady) and 1 (completion) before
 * chaining to the next unread voice message.
 */
public class ItemClickListener implements View.OnClickListener, VoicePlayer.VoicePlaybackListener {

    private ChatAdapterHost host;
    public String groupid;
    private String publicId;
    private LoadingDialog loadingDialog;
    private Message2 currentMessage = null;
    private boolean isRead = false;

    public ItemClickListener(String publicId, String groupid, ChatAdapterHost host) {
        this.groupid = groupid;
        this.publicId = publicId;
        this.host = host;
        loadingDialog = DialogUtils.createWaitDialog(host.mActivity, "");
    }

    private boolean hasCurrentMessage() {
        return this.currentMessage != null;
    }

    /**
     * Only status 4, which onPlayerReady sets, goes back to 1; any other status is left unchanged.
     */
    private void resetMessageStatus() {
        if (this.currentMessage.status == 4) {
            this.currentMessage.status = 1;
        }
        if (hasCurrentMessage()) {
        }

    }

    /**
     * Scans from the newest message backwards and stops at the one just played. Each later
     * status-0 voice message overwrites nextMessage, so the one nearest the played message wins.
     * Example: [A played, B 0, C 0] visits C, then B, then breaks at A, so B plays.
     */
    private void playNextUnread() {
        enableSpeaker();
        VoicePlayer.clear();
        resetMessageStatus();

        if (this.host.adapter.mMessages == null) {
            return;
        }

        Message2 nextMessage = null;

        for (int i = host.adapter.mMessages.size() - 1; i >= 0; i--) {
            Message2 currentMessage = host.adapter.mMessages.get(i);
            if (currentMessage.msgId.equals(this.currentMessage.msgId)) {
                break;
            }
            // isRead is true when the clicked message already had status 1, and then no unread
            // message is picked.
            if (!isRead && currentMessage != null && currentMessage.msgType == 3 && currentMessage.status == 0) {
                nextMessage = currentMessage;
            }
        }
        if (nextMessage != null && nextMessage.msgType == 3 && nextMessage.status == 0) {
            playMessage(nextMessage);
        } else {
            // Nothing is left to chain, so audio focus is released here.
            VoicePlayer.AudioFocusHelper.getInstance(this.host.mActivity).abandonFocus();
        }
    }

    /**
     * Forces the speaker on only when Cache.isUseHeadphone() is true and no A2DP device, wired
     * headset or speakerphone is active.
     */
    private void enableSpeaker() {
        AudioManager am = (AudioManager) CursorUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Cache.isUseHeadphone() && !am.isBluetoothA2dpOn() && !am.isWiredHeadsetOn() && !am.isSpeakerphoneOn()) {
            am.setSpeakerphoneOn(true);
            host.mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * With speakerphone on and no headset, output moves to the earpiece in call mode and the
     * volume keys follow the voice-call stream. In every other case the speaker is forced on with
     * music volume.
     */
    private void toggleSpeaker() {
        AudioManager am = (AudioManager) CursorUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Cache.isUseHeadphone() && !am.isBluetoothA2dpOn() && !am.isWiredHeadsetOn() && am.isSpeakerphoneOn()) {
            am.setSpeakerphoneOn(false);
            am.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            host.mActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            am.setMode(AudioManager.MODE_IN_CALL);
        } else {
            am.setSpeakerphoneOn(true);
            host.mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

    }

    private boolean isActivityAlive() {
        return host != null && host.mActivity != null && !host.mActivity.isFinishing();
    }

    /**
     * Emits one item after delay milliseconds. When mute is true, currentMessage is replayed with
     * status 1; onAcked passes 300.
     */
    private void playAfterDelay(long delay, final boolean mute) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                e.onNext(new Object());
                e.onComplete();
            }
        }).delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismissLoading();

                        if (mute) {
                            currentMessage.status = 1;
                            playMessage(currentMessage);
                            if (hasCurrentMessage()) {
                                host.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }


    /**
     * Status 3 is never played. A status-0 message first has its voice file deleted. The message
     * is marked 1 and saved before playback starts, so the list and the cache already show it.
     */
    private void playMessage(Message2 msg) {
        if (msg.status != 3) {
            if (msg.status == 0) {
                VoiceFileUtil.deleteVoiceFile(msg.msgId);
            }
            msg.status = 1;
            host.adapter.notifyDataSetChanged();
            Cache.saveMsg(groupid, msg);
            Cache.updateGroupVdCount(groupid);
            VoicePlayer.AudioFocusHelper.getInstance(host.mActivity).requestFocus();
            VoicePlayer.playMessage(msg, this, host.mActivity, false);
        }

    }

    @Override
    public void onBeforeAck() {
        // The dialog and the adapter are touched only through runOnUiThread, and only while the
        // activity is not finishing.
        currentMessage.status = 2;
        if (host != null && host.mActivity != null && !host.mActivity.isFinishing()) {
            host.mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog != null && !loadingDialog.isShowing())
                        loadingDialog.show();
                    host.adapter.notifyDataSetChanged();

                }
            });
        }
        if (hasCurrentMessage()) {
        }
    }

    @Override
    public void onAcked() {
        playAfterDelay(300, true);
    }

    @Override
    public void onPlayerReady(MediaPlayer mp) {
        toggleSpeaker();
        currentMessage.status = 4;
        if (hasCurrentMessage()) {
            host.adapter.notifyDataSetChanged();
            MelvenixApplication app = (MelvenixApplication) host.mActivity.getApplication();
            app.acquireWakeLock();
        }
    }

    public void dismissLoading() {
        if (host != null && host.mActivity != null) {
            host.mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onPlayMessage(Message2 message) {
        // VoicePlayer reports the message it starts here, and every later callback acts on this
        // field.
        currentMessage = message;
    }

    @Override
    public String getPublicId() {
        return publicId;
    }

    @Override
    public void onCancel() {
        enableSpeaker();
        VoicePlayer.clear();
        resetMessageStatus();
    }

    @Override
    public void onClick(View v) {
        dismissLoading();
        Message2 chatMessage = (Message2) v.getTag();
        // Statuses 3 and 5 are ignored, and only msgType 3 plays.
        int status = chatMessage.status;

        if (status != 3 && status != 5 && chatMessage.msgType == 3) {

            isRead = status == 1;

            playMessage(chatMessage);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {

        // Releases the wake lock taken in onPlayerReady before chaining to the next message.
        MelvenixApplication app = (MelvenixApplication) host.mActivity.getApplication();
        app.releaseWakeLock();

        currentMessage.status = 1;
        host.adapter.notifyDataSetChanged();
        playNextUnread();
    }

    @Override
    public void onError() {
        dismissLoading();
        enableSpeaker();
        // Saves the status that the earlier callbacks left on the message.
        Cache.saveMsg(groupid, currentMessage);
        Cache.updateGroupVdCount(groupid);
        host.adapter.notifyDataSetChanged();
        VoicePlayer.clear();
    }

    public void fillChatInput(String s) {
        if (isActivityAlive() && host.mActivity instanceof ChatActivity) {
            ((ChatActivity) host.mActivity).fillInput(s);
        }
    }

}
