/*
 * Transcribes an audio file by streaming its bytes to a cloud speech recognizer. transcribeFile
 * starts a background thread that reads the whole file, cuts it into 1280-byte chunks, and writes
 * them to the recognizer between startListening and stopListening. The recognizer reports results
 * on recognizerListener, which parses each JSON result to text. Local failures reach the
 * RecognitionListener as empty text followed by onFinished(false). initRecognizer must run before
 * transcribeFile, and destroyRecognizer nulls the shared recognizer field, which the sending loop
 * rechecks between chunks.
 */
package com.galvonex.speech;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音识别help
 */
public class SpeechRecognizerHelper {

    private long startTime = 0;

    /**
     * TranslateCallbacks.RecognitionListener
     */
    private TranslateCallbacks.RecognitionListener listener = null;

    /**
     * 语音识别器
     */
    private SpeechRecognizer recognizer = null;
    private Context mContext = null;


    public SpeechRecognizerHelper(Context context, TranslateCallbacks.RecognitionListener listener) {

        this.listener = listener;
        mContext = context;
    }

    /**
     * 从文件路径读取文件并识别
     *
     * @param filePath 文件路径
     * @param fileName 文件名字
     */
    private void readAndTranscribe(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        byte[] theData = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            //Define a buffer to write
            theData = new byte[fis.available()];
            // read data
            fis.read(theData);
        } catch (Exception e) {
            // A read failure is reported as empty text and onFinished(false), and nothing is sent.
            e.printStackTrace();
            listener.onResultText("");
            listener.onFinished(false);
            return;
        }finally {
            IoUtils.closeQuietly(fis);
        }

        // For 16-bit mono at the configured 16000 Hz, audio runs at 16000 * 2 = 32000 bytes per
        // second. A 1280-byte chunk is therefore 40 ms of audio.
        ArrayList<byte[]> splitBuffer = splitAudio(theData, theData.length, 1280);  //解析

        if(splitBuffer == null){
            EuterpeLog.log("transformAudio splitBuffer is null");
            listener.onResultText("");
            listener.onFinished(false);
            return;
        }

        sendAudioChunks(splitBuffer);      //发送语音数据
    }

    /**
     * 翻译文件是否存在
     *
     * @param filePath 翻译文件路径
     * @param fileName 翻译文件名字
     * @return true表示翻译文件存在
     */
    private boolean fileExists(String filePath, String fileName) {

        File file = new File(filePath, fileName);
        return file.exists();
    }

    /**
     * 按分片大小切分数据
     *
     * @param data         数据存储区
     * @param lengthOfData 数据长度
     * @param sizePerChunk 翻译分片大小
     * @return 数据存储区集合
     */
    private ArrayList<byte[]> splitAudio(byte[] data, int lengthOfData, int sizePerChunk) {

        // Invalid arguments return an empty list. If data is longer than lengthOfData, only its
        // first lengthOfData bytes are split.
        ArrayList<byte[]> chunks = new ArrayList<byte[]>();
        if (sizePerChunk <= 0 || lengthOfData <= 0 || data == null || data.length < lengthOfData) {

            EuterpeLog.log("transformAudio splitBuffer is failed");

            return chunks;

        }
        int dataRemainSize = lengthOfData;
        int fetchSize;
        int dataReadSize = 0;

        // Each pass copies min(sizePerChunk, remaining) bytes. For example, 3000 bytes with size
        // 1280 give chunks of 1280, 1280 and 440.
        while (dataReadSize < lengthOfData) {

            dataRemainSize = lengthOfData - dataReadSize;
            fetchSize = dataRemainSize;

            if (sizePerChunk < dataRemainSize) {
                fetchSize = sizePerChunk;
            }
            byte[] chunk = new byte[fetchSize];
            // copy dataSize
            System.arraycopy(data, dataReadSize, chunk, 0, fetchSize);
            chunks.add(chunk);
            dataReadSize += fetchSize;
        }
        return chunks;
    }

    /**
     * Concatenates the first candidate word of every entry in the result's "ws" array. For
     * example, {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} yields "ab". If parsing fails
     * partway, the text collected so far is returned.
     */
    private String parseResultJson(String json) {
        StringBuffer ret = new StringBuffer();
        StringBuffer secondResult = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");

                ret.append(items.getJSONObject(0).getString("w"));

                {
                    switch (items.length()) {
                        case 1:
                            secondResult.append(items.getJSONObject(0).getString("w"));
                            break;
                        case 2:
                            secondResult.append(items.getJSONObject(1).getString("w"));
                            break;
                        default:
                            break;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 发送音频块
     *
     * @param audioChunks 音频块
     */
    private void sendAudioChunks(ArrayList<byte[]> audioChunks) {
        // Without an initialized recognizer, the call fails at once through the listener.
        if (recognizer == null) {
            listener.onResultText("");  //识别失败自然为空字符串
            listener.onFinished(false);
            return;
        }

        // Any nonzero code from startListening is reported as a failed, empty result, and no audio
        // is written.
        int ret = recognizer.startListening(recognizerListener);
        if (ret != 0) {
            if(listener != null){
                listener.onResultText("");  //识别失败自然为空字符串
                listener.onFinished(false);
            }

            return;
        }

        for (int i = 0; i < audioChunks.size(); i++) {
            // destroyRecognizer can null the field from another thread while chunks are being
            // written. The field is therefore rechecked before each write and before
            // stopListening.
            if (recognizer == null) {
                break;
            }
            recognizer.writeAudio(audioChunks.get(i), 0, audioChunks.get(i).length);
        }
        if (recognizer != null) {
            // Ends the audio input once the last chunk is written. Results then come back through
            // recognizerListener.
            recognizer.stopListening();
        }

    }

    /**
     * 初始化语音识别器
     */
    public boolean initRecognizer() {
        // Fails without a Context, because the recognizer is created from it.
        if (mContext == null) {
            EuterpeLog.log("initTranslate mContext is null");
            return false;
        }

        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        recognizer = SpeechRecognizer.createRecognizer(mContext, null);

        if (recognizer == null) {
            EuterpeLog.log("initTranslate mSpeech is null");
            return false;
        }

        // 设置参数
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        // Matches the 16000 Hz rate at which AudioRecorder captures PCM.
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
        recognizer.setParameter(SpeechConstant.VAD_ENABLE, "0");
        recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        recognizer.setParameter(SpeechConstant.VAD_EOS, "10000");   //静音转写设置为10s
        return true;
    }

    /**
     * 释放语音识别器资源
     */
    public void destroyRecognizer() {
        if (recognizer != null) {
            // 退出时释放连接
            recognizer.destroy();
            // Nulling the field makes later sends fail through the listener and stops a chunk loop
            // that is still running.
            recognizer = null;
        }
    }

    /**
     * 开始从文件路径转写音频
     *
     * @param filePath 文件路径
     * @param fileName 文件名字
     */
    public void transcribeFile(final String filePath, final String fileName) {
        // 语音转文字
        EuterpeLog.log("语音转文字开始");

        // Reading and sending run off the caller's thread. If the file does not exist, nothing
        // happens and the listener is never called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileExists(filePath, fileName)) {
                    readAndTranscribe(filePath, fileName);
                }
            }
        }).start();
    }

    /**
     * 识别监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Each result, partial or last, is parsed and forwarded as its own text, so the
            // listener receives pieces rather than one accumulated string.
            String text = parseResultJson(results.getResultString());   //解析翻译结果

            listener.onResultText(text);

            // Only the last result marks the transcription as finished successfully.
            if (isLast) {

                listener.onFinished(true);
            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(SpeechError error) {

            // On error, the SDK's description is sent as the result text, followed by
            // onFinished(false).
            listener.onResultText(error.getErrorDescription());
            listener.onFinished(false);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };
}
