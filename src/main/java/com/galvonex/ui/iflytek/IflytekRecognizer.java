/*
 * Turns a stored voice message into text with the iFlytek cloud SpeechRecognizer and reports
 * progress to a VoiceTextObserver. recognize picks a path by what exists on disk. A ready temp
 * file goes straight to recognizeLocalFile, a cached voice file is first converted by
 * prepareAudio, and otherwise the file is downloaded and then converted. recognizeLocalFile loads
 * the .pcm data, splits it into chunks and streams them to the recognizer on a worker thread,
 * while recognizerListener appends each partial result to resultText. Each failure path in this
 * class reports an empty text followed by onRecognitionEnd.
 */
package com.galvonex.ui.iflytek;

import android.os.AsyncTask;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.audio.util.AmrUtils;
import com.galvonex.audio.core.OnConvertListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekRecognizer {

    /**
     * Receives every cumulative text and the end signal; failure paths send it an empty string
     * just before onRecognitionEnd.
     */
    private VoiceCallbacks.VoiceTextObserver resultListener = null;

    /**
     * Created once per instance and reused by each recognize call until release destroys it.
     */
    private SpeechRecognizer recognizer = null;

    public IflytekRecognizer(VoiceCallbacks.VoiceTextObserver listener) {
        this.resultListener = listener;
        recognizer = SpeechRecognizer.createRecognizer(MelvenixApplication.getContext(), null);
    }

    /**
     * pcm音频拆分
     */
    private ArrayList<byte[]> splitAudio(byte[] data, int audio_size,
                                         int split_size) {
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        // Non-positive sizes, null data or data shorter than audio_size give an empty list, never
        // null.
        if (split_size <= 0 || audio_size <= 0 || data == null
                || data.length < audio_size)
            return result;
        int start = 0;
        while (start < audio_size) {
            // Full chunks are cut while more than split_size bytes remain, and the rest forms one
            // final shorter chunk. For audio_size 3000 and split_size 1280 the chunks are 1280,
            // 1280 and 440 bytes.
            if (split_size < audio_size - start) {
                byte[] temp = new byte[split_size];
                System.arraycopy(data, start, temp, 0, split_size);
                result.add(temp);
                start += split_size;
            } else {
                byte[] temp = new byte[audio_size - start];
                System.arraycopy(data, start, temp, 0, audio_size - start);
                result.add(temp);
                // This moves start to exactly audio_size, which ends the loop.
                start += audio_size - start;
            }
        }

        return result;
    }


    /**
     * Builds the text of one result by joining the "w" string of the first "cw" candidate in every
     * "ws" entry. On a parse error the stack trace is printed and the text gathered up to that
     * point is returned, which is empty if the JSON itself fails to parse.
     */
    private String parseResult(String json) {
        StringBuffer ret = new StringBuffer();
        StringBuffer AllBuffer = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0)
                        .getString("w"));
                switch (items.length()) {
                    case 1:
                        AllBuffer.append(items.getJSONObject(0).getString("w"));
                        break;
                    case 2:
                        AllBuffer.append(items.getJSONObject(1).getString("w"));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Runs on the worker thread started by recognizeLocalFile and writes the prepared chunks into
     * one recognition session; the recognized text then arrives through recognizerListener.
     */
    private void writeAudioChunks(final ArrayList<byte[]> list) {
        int ret = 0;
        recognizer.setParameter("audio_source", "-1");
        // sampleRateType was set by recognizeLocalFile before this thread started; the value 1
        // selects 8000 Hz and any other value selects 16000 Hz.
        recognizer.setParameter("sample_rate",
                sampleRateType == 1 ? "8000" : "16000");

        ret = recognizer.startListening(recognizerListener);
        // A nonzero return means the session did not start, so no audio is written and the
        // observer gets the same empty-text end as other failures.
        if (ret != 0) {
            resultListener.onTextResult("");
            resultListener.onRecognitionEnd();
        } else {
            for (int i = 0; i < list.size(); i++) {
                try {
                    recognizer.writeAudio(list.get(i), 0, list.get(i).length);
                    // The 40 ms pause spaces out the writes; an interruption is only printed, and
                    // the loop goes on with the next chunk.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            recognizer.stopListening();
        }
    }

    /**
     * Written in recognizeLocalFile from AmrUtils.getAmrType and read by writeAudioChunks on the
     * worker thread to choose the sample rate.
     */
    private int sampleRateType = 0;

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean islast) {
            String s = parseResult(results.getResultString());

            // resultText holds everything recognized since the last recognize call, so the
            // observer receives the cumulative text rather than only the new piece.
            resultText += s;
            resultListener.onTextResult(resultText);
            // On the last result the observer is told the recognition ended, and then the session
            // is cancelled.
            if (islast) {
                resultListener.onRecognitionEnd();
                recognizer.cancel();
            }
        }

        @Override
        public void onEndOfSpeech() {//结束说话
        }

        @Override
        public void onBeginOfSpeech() {//开始说话
        }

        @Override
        public void onError(SpeechError error) {
            // Any recognizer error ends the request with an empty text, discarding partial text
            // already sent.
            resultListener.onTextResult("");
            resultListener.onRecognitionEnd();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Reset at the start of each recognize call and appended to by onResult.
     */
    private String resultText = "";

    public interface UploadCallback {
        void onSuccess(String fileName);

        void onError();
    }

    public interface LocalCallback {
        void onSuccess(String fileName);

        void onError();
    }

    /**
     * Completes the conversion step: success runs recognizeLocalFile on the converted file, and
     * failure ends the request with empty text.
     */
    private LocalCallback localCallback = new LocalCallback() {

        @Override
        public void onSuccess(String fileName) {
            recognizeLocalFile(fileName);

        }

        @Override
        public void onError() {
            resultListener.onTextResult("");
            resultListener.onRecognitionEnd();
        }
    };

    /**
     * Completes the download step: success passes the file to prepareAudio for conversion, and
     * failure ends the request with empty text.
     */
    UploadCallback uploadCallback = new UploadCallback() {

        @Override
        public void onSuccess(String fileName) {
            prepareAudio(fileName);
        }

        @Override
        public void onError() {
            resultListener.onTextResult("");
            resultListener.onRecognitionEnd();
        }
    };

    /**
     * Cancels any running session and then destroys the recognizer.
     */
    public void release() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    /**
     * 语音识别
     */
    public void recognize(final String fileName) {
        // Clearing here keeps text from an earlier recognition out of the new cumulative results.
        resultText = "";
        String filePath = VoiceFileUtil.getTempFilePath(fileName);
        File file = new File(filePath);
        // The first file found decides the path. An existing temp file is recognized at once, a
        // cached voice file is converted first, and with neither the file is downloaded, converted
        // and then recognized.
        if (file.exists()) {
            recognizeLocalFile(fileName);
        } else if (hasCachedFile(fileName)) {
            prepareAudio(fileName);
        } else {
            uploadAudio(fileName);
        }

    }

    /**
     * 预加载音频，因为声音文件是amr格式的需要转化成pcm格式的
     */
    public void prepareAudio(final String fileName) {
        // Conversion reads fileName.xt and writes fileName.pcm in AppPaths.msgDir, the same paths
        // recognizeLocalFile later reads; onConvertResult hands the outcome to localCallback.
        VoiceTranslator.convertAmrToXtp(AppPaths.msgDir, fileName + ".xt", fileName + ".pcm", new OnConvertListener() {

            @Override
            public void onConvertResult(boolean isSuccess, String arg1, String arg2) {
                if (isSuccess) {
                    localCallback.onSuccess(fileName);
                } else {
                    localCallback.onError();
                }
            }
        });

    }

    /**
     * 判断是否下载过音频
     */
    private boolean hasCachedFile(final String fileName) {
        String filePath = VoiceFileUtil.getVoiceFilePath(fileName);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 下载音频文件
     */
    private void uploadAudio(final String fileName) {
        // doInBackground runs the download off the main thread, and onPostExecute reports the
        // outcome back on the main thread, where the failure toast is shown.
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    VoiceFileUtil.downloadVoice("", fileName);
                    // Success only means downloadVoice returned without throwing.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    CursorUtils.showToast(CursorUtils.getStringById(R.string.ext_456));
                    uploadCallback.onError();
                } else {
                    uploadCallback.onSuccess(fileName);
                }
            }
        }.execute("");
    }


    private void recognizeLocalFile(final String filename) {

        // The type is read from the .xt file before the worker thread starts, so writeAudioChunks
        // sees the value.
        sampleRateType = AmrUtils.getAmrType(AppPaths.msgDir + "/" + filename + ".xt");
        byte[] data = null;
        try {
            FileInputStream fInput = new FileInputStream(AppPaths.msgDir + "/" + filename + ".pcm");
            // The buffer is sized from available() and filled by a single read; if opening the
            // file throws, data stays null and the check below ends the request.
            long freadSize = fInput.available();
            data = new byte[(int) freadSize];
            fInput.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null || data.length <= 0) {
            resultListener.onTextResult("");
            resultListener.onRecognitionEnd();
            return;
        }

        // Chunks of 1280 bytes are later written one by one by writeAudioChunks.
        final ArrayList<byte[]> chunks = splitAudio(data, data.length, 1280);

        if (chunks == null) {
            resultListener.onTextResult("");
            resultListener.onRecognitionEnd();
            return;
        }

        // Writing runs on a new thread because writeAudioChunks blocks on startListening and
        // sleeps between chunks.
        new Thread(new Runnable() {
            public void run() {
                writeAudioChunks(chunks);
            }
        }).start();

    }


}
