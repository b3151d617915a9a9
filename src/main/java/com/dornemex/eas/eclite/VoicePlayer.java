/*
 * Plays voice messages through VoiceTranslator, keeping shared playback state in static fields:
 * the message and listener now playing, the chosen audio mode and the ids being downloaded. A play
 * request first tries the local file. Only when the file is missing and not already downloading
 * does sendReadAck fetch it on a background task and, on success, try playback again. Starting a
 * message stops whatever is playing, and requesting the message already playing just stops it.
 */
package com.dornemex.eas.eclite;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VoicePlayer {

    /**
     * Ids whose download task has started but not finished; add returning false makes a repeat
     * request for the same id a no-op, and the playback methods read it to tell a downloading file
     * from one that must be fetched.
     */
    private static Set<String> pendingIds = Collections.synchronizedSet(new HashSet<String>());
    public static VoicePlaybackListener currentListener;
    public static Message2 currentMessage;
    public static Context context;
    /**
     * Picks both the output stream used for playback (music for MODE_NORMAL, voice call otherwise)
     * and the route set by applyAudioRoute.
     */
    public static int audioMode = AudioManager.MODE_NORMAL;
    
    public static int getAudioMode() {
        return audioMode;
    }
    
    /**
     * Null whenever nothing is playing, even if a message is still remembered from an earlier
     * playback.
     */
    public static String getCurrentMsgId(){
        if(VoiceTranslator.isPlaying2() && currentMessage!=null){
            return currentMessage.msgId;
        }
        return null;
    }
    
    /**
     * Returns true only if something was playing, and only then does the current message get
     * status 1; clear() pauses again either way.
     */
    public static boolean stopPlayback(){
        boolean isRequestedStopCurrentVoice = false;
        
        if (VoiceTranslator.isPlaying2()) {
            VoiceTranslator.pausePlayback();
            isRequestedStopCurrentVoice=true;
            
            if (currentMessage != null) {
                currentMessage.status = 1;
            }
        }
        clear();
        
        return isRequestedStopCurrentVoice;
    }

    private static void applyAudioRoute() {

        // Values of audioMode other than the two handled leave the system audio settings
        // untouched.
        AudioManager audioManager = (AudioManager) CursorUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioMode == AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else if (audioMode == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
        }

    }
    
    /**
     * Pauses, records the new mode, points the activity's volume keys at the matching stream and
     * sets the route, then restarts the remembered message from the start with its remembered
     * listener; with no remembered message nothing is restarted.
     */
    public static void switchAudioMode(Activity act,AudioManager audioManager,boolean isSpeaker){
        VoiceTranslator.pausePlayback();
        
        if (isSpeaker) {
            setAudioMode(AudioManager.MODE_NORMAL);
            act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(isSpeaker);
        } else {
            setAudioMode(AudioManager.MODE_IN_CALL);
            act.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // MODE_IN_COMMUNICATION is available from API 11. It replaces the MODE_IN_CALL
                // set just above.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            audioManager.setSpeakerphoneOn(isSpeaker);
        }
        
        startPlayback(VoicePlayer.currentMessage,VoicePlayer.currentListener);
    }
    
    public static void play(final Message2 message, final VoicePlaybackListener listener, Context context) {
        playMessage(message, listener, context, true);
    }
    
    /**
     * context is stored before the null check, so even a null message replaces it. A false result
     * from tryStartPlayback means the file is missing with no download pending, so it is fetched;
     * shouldAck decides whether playback starts after the download.
     */
    public static void playMessage(final Message2 message, final VoicePlaybackListener listener, Context context, boolean shouldAck) {
        VoicePlayer.context = context;
        if (message == null) {
            return;
        }
        if (!tryStartPlayback(message, listener)) {
            sendReadAck(message, listener, shouldAck);
        }
    }

    private static void sendReadAck(final Message2 message, final VoicePlaybackListener listener, final boolean shouldPlay) {
        // A call for an id already downloading does nothing at all, not even onBeforeAck.
        if (pendingIds.add(message.msgId)) {
            listener.onBeforeAck();
            new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    boolean result = true;
                    try {
                        VoiceFileUtil.downloadVoice(listener.getPublicId(), message.msgId);
                    } catch (Exception e) {
                        result = false;
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Removed before the playback attempt, so startPlayback below no longer treats
                    // the id as pending.
                    pendingIds.remove(message.msgId);
                    if (result == false) {
                        CursorUtils.showToast(CursorUtils.getStringById(R.string.ext_456));
                        listener.onError();
                    } else {
                        listener.onAcked();
                        if (shouldPlay) {
                            // tryStartPlayback made this message current before the download, so
                            // it still matches unless another message was started meanwhile, in
                            // which case the fetched file is not played.
                            if (currentMessage == null || currentMessage.msgId.equals(message.msgId)) {
                                startPlayback(message, listener);
                            }
                        }
                    }
                }

            }.execute("");

        }
    }

    /**
     * Returns true when playback started, when the same message was already playing (it is then
     * only stopped), when message is null, or when the file is missing but still downloading;
     * false on a playback error or a missing file with no download.
     */
    private static boolean startPlayback(final Message2 message, final VoicePlaybackListener listener) {
        boolean result = true;
        if (VoiceTranslator.isPlaying2()) {
            VoiceTranslator.pausePlayback();
            Message2 preMessage2=VoicePlayer.currentMessage;
            // Exceptions from onCancel, including one from a null listener, are caught, and the
            // finally block clears the listener either way.
            try {
                VoicePlayer.currentListener.onCancel();
                SystemClock.sleep(300);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                VoicePlayer.currentListener=null;
            }
            
            // Same id as the message just stopped: the call acts as a toggle and returns without
            // restarting it.
            if(preMessage2!=null && !TextUtils.isEmpty(preMessage2.msgId) && message!=null && preMessage2.msgId.equals(message.msgId)){
                Logger.fine("voice", "语音失败信息----》 当前正播放相同语音");
                return true;
            }   
        }
        
        Logger.fine("voice", "语音信息----》 开始播放语音");
        
        if (message != null) {
            currentMessage = message;
            currentListener = listener;
            currentListener.onPlayMessage(message);
            File file = new File(VoiceFileUtil.getVoiceFilePath(message.msgId));
            if (file.exists()) {//文件存在
                FileInputStream inputStream = null;
                try {
                    // Opening the stream throws if the file cannot be read, sending control to the
                    // error branch; the stream itself is only closed afterwards.
                    inputStream = new FileInputStream(file);

                    int streamMode = (audioMode == AudioManager.MODE_NORMAL)?AudioManager.STREAM_MUSIC:AudioManager.STREAM_VOICE_CALL;
                    
                    VoiceTranslator.playAudio(MelvenixApplication.getContext(),AppPaths.msgDir, message.msgId + ".xt",streamMode, currentListener);
                    currentListener.onPlayerReady(null);
                    Log.e("AudioManager",audioMode+"");
                    
                    applyAudioRoute();
                    
                    result = true;
                } catch (final Exception exception) {
                    result = false;
                    
                    Logger.fine("voice", "语音错误信息----》 Exception :"+(TextUtils.isEmpty(exception.getMessage())?"":exception.getMessage()));
                    Logger.info("VoicePlayer", exception.getMessage(), exception);
                    // With the unreadable file gone, the next request finds it missing and, with
                    // no download pending, fetches it again.
                    file.delete();
                    currentListener.onError();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e2) {
                    }
                }

            } else { //文件不存在
                // A missing file counts as handled only while its download is pending.
                result = pendingIds.contains(message.msgId);
            }
        }
        return result;
    }

    // Same as startPlayback, except that a failed playback of an existing file
    // still counts as handled, so no download is started for it.
    private static boolean tryStartPlayback(final Message2 message, final VoicePlaybackListener listener) {
        boolean result = true;
        if (VoiceTranslator.isPlaying2()) {
            VoiceTranslator.pausePlayback();
            Message2 preMessage2=VoicePlayer.currentMessage;
            try {
                VoicePlayer.currentListener.onCancel();
                SystemClock.sleep(300);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                VoicePlayer.currentListener=null;
            }
            
            if(preMessage2!=null && !TextUtils.isEmpty(preMessage2.msgId) && message!=null && preMessage2.msgId.equals(message.msgId)){
                Logger.fine("voice", "语音失败信息----》 当前正播放相同语音");
                return true;
            }   
        }
        
        Logger.fine("voice", "语音信息----》 开始播放语音");
        
        if (message != null) {
            currentMessage = message;
            currentListener = listener;
            currentListener.onPlayMessage(message);
            File file = new File(VoiceFileUtil.getVoiceFilePath(message.msgId));
            if (file.exists()) {//文件存在
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);

                    int streamMode = (audioMode == AudioManager.MODE_NORMAL)?AudioManager.STREAM_MUSIC:AudioManager.STREAM_VOICE_CALL;
                    
                    VoiceTranslator.playAudio(MelvenixApplication.getContext(),AppPaths.msgDir, message.msgId + ".xt",streamMode, currentListener);
                    currentListener.onPlayerReady(null);
                    Log.e("AudioManager",audioMode+"");
                    
                    applyAudioRoute();
                    
                    result = true;
                } catch (final Exception exception) {
                    // Example: a corrupt file exists and nothing is downloading; this branch
                    // deletes it yet returns true, so playMessage starts no download now, and the
                    // next call finds the file missing, gets false and fetches it.
                    Logger.fine("voice", "语音错误信息----》 Exception :"+(TextUtils.isEmpty(exception.getMessage())?"":exception.getMessage()));
                    Logger.info("VoicePlayer", exception.getMessage(), exception);
                    file.delete();
                    currentListener.onError();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e2) {
                    }
                }

            } else { //文件不存在
                result = pendingIds.contains(message.msgId);
            }
        }
        return result;
    }

    /**
     * Only pauses; the current message and listener stay set.
     */
    public static void clear() {
        VoiceTranslator.pausePlayback();
    }

    /**
     * onBeforeAck comes before a download and onAcked or onError after it; onPlayMessage then
     * onPlayerReady (given null by this class) mark a playback start, and onCancel fires when
     * another playback replaces it.
     */
    public static interface VoicePlaybackListener extends MediaPlayer.OnCompletionListener {

        void onBeforeAck();

        void onAcked();

        void onPlayerReady(MediaPlayer player);

        void onPlayMessage(Message2 message);

        String getPublicId();

        void onCancel();

        void onError();
    }

    public static void setAudioMode(int audioMode) {
        VoicePlayer.audioMode = audioMode;
    }

    /**
     * The remembered message and listener are not reset here.
     */
    public static void onDestroy() {
        if (currentListener != null) {
            currentListener.onCancel();
        }
        VoiceTranslator.releasePlayer();
    }

    public static class AudioFocusHelper {
        public static AudioFocusHelper instance = null;
        public static Context appContext = null;
        public static AudioManager audioManager = null;

        /**
         * Each call replaces appContext, but the AudioManager is looked up only once, from the
         * first call's context; requestFocus and abandonFocus need getInstance to have run first.
         */
        public static AudioFocusHelper getInstance(Context context) {
            appContext = context;
            if (instance == null) {
                instance = new AudioFocusHelper();
            }
            if (audioManager == null) {
                audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            }

            return instance;
        }

        public void requestFocus() {
            // Requests transient focus on the music stream with no focus-change listener;
            // abandonFocus releases it with the same null listener.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        public void abandonFocus() {
            audioManager.abandonAudioFocus(null);
        }
    }

}
