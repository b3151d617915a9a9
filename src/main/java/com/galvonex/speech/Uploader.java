/*
 * Synthesizes text to an audio file through a cloud speech synthesizer and reports the outcome to
 * an UploadListener. start stores the text, target directory, voice and listener, and init then
 * creates the synthesizer. Its asynchronous init callback applies the voice settings and starts
 * synthesis to a file, and synthListener reports completion or an error code. Every outcome
 * handled in the listeners ends in release, which destroys the synthesizer and sets it to null, so
 * each start creates a new one.
 */
package com.galvonex.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import com.galvonex.audio.util.EuterpeLog;

public class Uploader{

    private Context mContext = null;
    // 语音合成对象
    private SpeechSynthesizer synthesizer;
    // 默认发音人
    private String voiceName = "vixq";
    // 语速（0-100）
    private String speed = "50";
    // 语调（0-100）
    private String pitch = "50";
    // 音量（0-100）
    private String volume = "50";
    // 待合成文本
    private String textToSpeak = "";

    //数据保存文件夹
    private String saveDir = "";
    /**
     * Set on each successful init to a name built from System.nanoTime. It is passed to
     * onSynthesized without the directory.
     */
    private String fileName = "";

    private UploadListener listener = null;


    /**
     * The synthesizer listeners call these methods; their boolean results are not read here.
     */
    public interface UploadListener{
        /**
         * 音频合成完毕。
         * @param path 合成文件名
         * @param fileId 结果类型
         */
        boolean onSynthesized(String path, int fileId);

        /**
         * 音频合成失败。
         * @param errorCode 错误码
         */
        boolean onSynthesizeError(int errorCode);
    }

    /**
     * 初始化语音合成监听。
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // An init failure, a missing synthesizer, or a rejected synthesizeToUri are each
            // reported as error code 2, followed by release.
            if (code != ErrorCode.SUCCESS) {
                if (listener != null) {
                    listener.onSynthesizeError(2);
                }
                release();
            } else {
                applyParameters();
                String startTime = String.valueOf(System.nanoTime());
                fileName = startTime + ".xtp";
                // saveDir is joined to the name with no separator, so it must end with one. For
                // example, saveDir "a/b/" and nanoTime 123 give "a/b/123.xtp".
                String syntheseFilePath = saveDir + fileName;

                if(synthesizer == null){
                    if (listener != null) {
                        listener.onSynthesizeError(2);
                    }
                    release();
                    return;
                }

                int synthesizeToUriCode = synthesizer.synthesizeToUri(textToSpeak, syntheseFilePath, synthListener);
                if (ErrorCode.SUCCESS != synthesizeToUriCode ) {
                    if (listener != null) {
                        listener.onSynthesizeError(2);
                    }
                    release();
                }
            }
        }
    };

    /**
     * 语音合成结果监听。
     */
    private SynthesizerListener synthListener = new SynthesizerListener() {

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onCompleted(SpeechError error) {
            // Success reports fileId 1 with the bare file name; otherwise the SDK's own error code
            // is passed on. Either way, the synthesizer is released afterwards.
            if (error == null) {
                EuterpeLog.log("synthesizeraudio log: onCompleted");

                if (listener != null) {
                    listener.onSynthesized(fileName, 1);
                }
            } else if (error != null) {
                EuterpeLog.log("synthesizeraudio log: onCompleted error:" + error.getErrorCode());
                if (listener != null) {
                    listener.onSynthesizeError(error.getErrorCode());
                }
            }
            release();
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            EuterpeLog.log("synthesizeraudio log: progress: " + percent);
        }
    };

    /**
     * Runs inside onInit, after the synthesizer reports ready, and does nothing if the synthesizer
     * is gone.
     */
    private void applyParameters() {

        if (synthesizer != null) {
            synthesizer.setParameter(SpeechConstant.PARAMS, null);
            // 设置合成
            synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置发音人
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName); // 设置发音人
            // 设置合成语速
            synthesizer.setParameter(SpeechConstant.SPEED, speed);
            // 设置合成音调
            synthesizer.setParameter(SpeechConstant.PITCH, pitch);
            // 设置合成音量
            synthesizer.setParameter(SpeechConstant.VOLUME, volume);
        }
    }

    public void start(Context context, String data, String path, String voiceName, UploadListener listener) {
        textToSpeak = data;
        saveDir = path;
        // A null or empty voice name falls back to the default "vixq".
        this.voiceName = TextUtils.isEmpty(voiceName) ? "vixq" : voiceName;
        this.listener = listener;
        init(context);
    }


    /**
     * Can be called repeatedly: once the synthesizer is null, only the assignment below runs.
     */
    public void release() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();

            // 退出时释放连接
            synthesizer.destroy();
        }
        synthesizer = null;
    }


    /**
     * The synthesizer is not used until initListener.onInit reports success, and synthesis starts
     * only from there.
     */
    public void init(Context context) {
        mContext = context;
        // 初始化合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
    }
}
