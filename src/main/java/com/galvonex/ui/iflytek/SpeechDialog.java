/*
 * Bottom dialog that runs a live cloud dictation session while it is shown and returns the
 * recognized text through a SpeechListener. onCreate wires the cancel and finish buttons and then
 * calls startListening. The listener set up there appends each partial result to resultText and
 * drives the volume line through handler. It dismisses the dialog on the last result, on an end of
 * speech with no text, or on an error. Once the cancel button or stopSpeech sets the cancelled or
 * stopped flag, later results are dropped and errors close the dialog without a toast.
 */
package com.galvonex.ui.iflytek;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.melvenix.android.dailog.BaseBottomDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechDialog extends BaseBottomDialog {

    private VoiceLineView voiceLineView = null;

    /**
     * Latest level from onVolumeChanged, read on the main thread by handler.
     */
    private int volume = 0;

    private TextView cancelView = null;

    private SpeechRecognizer recognizer = null;

    private SpeechListener speechListener = null;

    private String resultText = "";

    /**
     * Set by the cancel button; together with stopped it makes results be dropped and makes
     * speech-end and error callbacks dismiss without a toast.
     */
    private boolean cancelled = false;

    /**
     * Set only by stopSpeech.
     */
    private boolean stopped = false;

    private boolean finished  = false;

    public SpeechDialog(Context context, int theme) {
        super(context, theme);
    }



    /**
     * Redraws the volume line at twice the stored level each time onVolumeChanged posts a message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(voiceLineView != null){
                voiceLineView.setVolume(volume* 2);
            }

        }
    };


    /**
     * Nulling the field after stopListening makes later calls do nothing.
     */
    private void stopRecognizer(){
        if(recognizer != null){
            recognizer.stopListening();
            recognizer = null;
        }
    }

    public void setResultCallback(SpeechListener listener){
        this.speechListener = listener;
    }

    public void startListening() {
        // A new recognizer is created on every call and replaces any earlier reference.
        recognizer = SpeechRecognizer.createRecognizer(mContext, null);
        recognizer.setParameter("cloud_grammar", null);
        recognizer.setParameter("subject", null);
        recognizer.setParameter("vad_bos", "9000");
        recognizer.setParameter("vad_eos", "1500");
        recognizer.setParameter("text_encoding", "utf-8");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("sample_rate", "16000");
        recognizer.setParameter("asr_audio_path", "iat.pcm");
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("engine_type", "cloud");
        if ("local".equals("cloud")) {
            recognizer.setParameter("engine_mode",
                    "plus");
        } else {
            recognizer.setParameter("engine_mode", null);
        }

        recognizer.startListening(new RecognizerListener() {

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                handler.sendEmptyMessage(0);
                SpeechDialog.this.volume = volume;
            }

            @Override
            public void onResult(RecognizerResult results, boolean islast) {
                // After cancel or stopSpeech, any results that still arrive are dropped, so the
                // listener never receives text.
                if(cancelled || stopped){
                    return;
                }
                String s = parseResult(results.getResultString());

                resultText += s;
                // Only the last result hands the whole accumulated text to the listener and closes
                // the dialog.
                if(islast){
                    if(speechListener != null){
                        speechListener.onSpeechResult(resultText);
                    }
                    dismiss();
                }
            }

            @Override
            public void onEndOfSpeech() {//结束说话

                // If speech ends with text already collected and a listener set, the dialog stays
                // open for the last result. With no text, the user sees voiceline_txt6 and the
                // listener gets onSpeechCancel.
                if(cancelled || stopped){
                    dismiss();
                }else{
                    if(speechListener == null) {
                        dismiss();
                    }
                    else if(TextUtils.isEmpty(resultText)){
                        Toast.makeText(mContext, mContext.getString(R.string.voiceline_txt6), Toast.LENGTH_SHORT).show();
                        speechListener.onSpeechCancel();
                        dismiss();
                    }

                }
            }

            @Override
            public void onBeginOfSpeech() {//开始说话
            }

            @Override
            public void onError(SpeechError error) {

                // The listener receives onSpeechCancel for every error, even after a cancel or
                // stop.
                if(speechListener != null){
                    speechListener.onSpeechCancel();
                }

                int errorCode = error.getErrorCode();

                if(cancelled || stopped){
                    dismiss();
                }else{
                    // 10118: no speech data
                    if(errorCode == 10118){
                        Toast.makeText(mContext, mContext.getString(R.string.voiceline_txt5), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.voiceline_txt6), Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    /**
     * Marks the session stopped and closes the dialog; unlike the cancel button, it does not call
     * stopRecognizer.
     */
    public void stopSpeech(){
        stopped = true;
        dismiss();
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_voice_line_dlg);

        voiceLineView = (VoiceLineView) findViewById(R.id.voiceLine2);
        cancelView = (TextView) findViewById(R.id.voicecancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before stopping, so results that still arrive are ignored.
                cancelled = true;
                stopRecognizer();
                dismiss();
            }
        });

        TextView finish = (TextView) findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping without setting cancelled or stopped lets the remaining results arrive,
                // and the last one delivers the text and dismisses the dialog.
                finished = true;
                stopRecognizer();

                if(TextUtils.isEmpty(resultText)){

                }
            }
        });

        // Listening starts only after the views are looked up, so volume updates find
        // voiceLineView already set.
        startListening();
    }



    /**
     * Joins the "w" string of the first "cw" candidate in each "ws" entry; on a parse error the
     * text gathered so far is returned.
     */
    public String parseResult(String json){
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

}
