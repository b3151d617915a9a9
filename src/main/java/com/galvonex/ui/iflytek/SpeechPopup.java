/*
 * Shows a popup that runs cloud speech recognition through an iFlytek SpeechRecognizer while a
 * SiriWaveView animates with the microphone volume. show(JSONObject) fills the suggestion labels,
 * buttons and header image from the data, displays the popup, and after a short delay starts the
 * wave and calls startListening. Recognizer callbacks append parsed text to resultText and switch
 * the views between the idle, result and hint states. The final text is handed to the
 * SpeechListener after a pause, or a hint with a speak button is shown for a retry. dismiss stops
 * the wave and releases the recognizer, which startListening also replaces on every call.
 */
package com.galvonex.ui.iflytek;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.galvonex.common.ui.siriwave.SiriWaveView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechPopup extends PopupWindow {

    /**
     * Host activity: its window metrics feed the wave view and its decor view anchors the popup.
     * While it is finishing, show returns early and dismiss skips the window dismissal.
     */
    private Activity mActivity;
    private DisplayMetrics dm;
    /**
     * Current recognizer, or null after dismiss; each startListening cancels and destroys the
     * previous one before creating a new one.
     */
    private SpeechRecognizer recognizer;
    private SpeechListener listener;
    /**
     * Text accumulated from every onResult of the current session; cleared by resetViews and the
     * speak button, and delivered whole to the listener.
     */
    private String resultText = "";

    private SiriWaveView siriWaveView;
    private ImageView headerImage, closeButton, speakButton;
    private FrameLayout speakLayout;
    private TextView needLabel1, needLabel2, maybeButton1, maybeButton2, maybeButton3, hintText, resultView;
    private View resultLayout;
    /**
     * Suggestion strings taken from show data and kept between sessions; showIdle and showHint
     * read them to decide whether the quoted labels and the suggestion row appear.
     */
    private String label1, label2, button1, button2, button3;
    private JSONArray labelArray, buttonArray;

    public SpeechPopup(Activity activity, View rootView) {
        // The popup wraps its content and is created non-focusable.
        super(rootView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, false);
        this.mActivity = activity;
        initMetrics();
        bindViews(rootView);
        setOutsideTouchable(false);
    }

    private void initMetrics() {
        dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    private void bindViews(View root) {
        resultLayout = root.findViewById(R.id.voice_result_maybe_lay);
        maybeButton1 = (TextView) root.findViewById(R.id.i_maybe_need_t1);
        maybeButton2 = (TextView) root.findViewById(R.id.i_maybe_need_t2);
        maybeButton3 = (TextView) root.findViewById(R.id.i_maybe_need_t3);
        resultView = (TextView) root.findViewById(R.id.voice_result);
        hintText = (TextView) root.findViewById(R.id.you_can_say_like_this);
        needLabel1 = (TextView) root.findViewById(R.id.i_need_t1);
        needLabel2 = (TextView) root.findViewById(R.id.i_need_t2);
        siriWaveView = (SiriWaveView) root.findViewById(R.id.siri_wave_ios9);

        headerImage = (ImageView) root.findViewById(R.id.assistant_pop_header_iv);
        closeButton = (ImageView) root.findViewById(R.id.assistant_pop_close_iv);
        // Closing dismisses first, which cancels recognition, and then reports the cancel to the
        // listener if one is set.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSpeechCancel();
                }
            }
        });
        speakLayout = (FrameLayout) root.findViewById(R.id.assistant_pop_speak_lay);
        speakButton = (ImageView) root.findViewById(R.id.assistant_pop_speak_iv);
        // The speak button is only made visible by showHint; tapping it starts a fresh session
        // with an empty result and a new recognizer.
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultText = "";
                resultView.setText("");
                resultView.setVisibility(View.GONE);
                showIdle();
                startListening();
            }
        });
    }

    /**
     * Clears all text and returns the popup to its initial hint-only layout before new data is
     * applied.
     */
    private void resetViews() {
        resultText = "";
        hintText.setText(R.string.voiceline_txt8);
        hintText.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        resultView.setText("");
        needLabel1.setText("");
        needLabel2.setText("");
        maybeButton1.setText("");
        maybeButton2.setText("");
        maybeButton3.setText("");
    }

    /**
     * Result state: hides every prompt and shows only the accumulated text; called after each
     * non-empty partial result.
     */
    private void showResult() {
        hintText.setVisibility(View.GONE);
        needLabel1.setVisibility(View.GONE);
        needLabel2.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        speakLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultView.setText(resultText);
    }

    /**
     * Listening state: restarts the wave and shows the default hint plus any suggested phrases,
     * each wrapped in quotes.
     */
    private void showIdle() {
        siriWaveView.start();
        hintText.setText(R.string.voiceline_txt8);
        hintText.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(label1)) {
            needLabel1.setText("\"" + label1 + "\"");
            needLabel1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(label2)) {
            needLabel2.setText("\"" + label2 + "\"");
            needLabel2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Failure or no-text state: shows the given message with the speak button for a retry, and
     * shows the suggestion row only when a first button text exists.
     */
    private void showHint(@StringRes int strId) {
        hintText.setText(strId);
        hintText.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.VISIBLE);

        needLabel1.setVisibility(View.GONE);
        needLabel2.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(button1)) {
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes Base64 image data and scales it to a 76 by 76 pixel bitmap; if the bytes are not a
     * decodable image the result is null and the header image is cleared.
     */
    private Bitmap decodeImage(String imageStr) {
        byte[] b = Base64.decode(imageStr, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 76, 76, true);
    }

    public void show(JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        resetViews();
        // A missing key yields null, and the blocks below are then skipped.
        labelArray = data.optJSONArray("recommendLabelArr");
        buttonArray = data.optJSONArray("recommendButtonArr");

        if (labelArray != null && labelArray.length() > 0) {
            // optString returns an empty string for an index past the end, so a one-element array
            // leaves label2 empty and it is not set below.
            label1 = labelArray.optString(0);
            label2 = labelArray.optString(1);
        }
        if (buttonArray != null && buttonArray.length() > 0) {
            button1 = buttonArray.optString(0);
            button2 = buttonArray.optString(1);
            button3 = buttonArray.optString(2);
        }

        if (!TextUtils.isEmpty(label1)) {
            needLabel1.setText("\"" + label1 + "\"");
            needLabel1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(label2)) {
            needLabel2.setText("\"" + label2 + "\"");
            needLabel2.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(button1)) {
            maybeButton1.setText(button1);
            maybeButton1.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(button2)) {
            maybeButton2.setText(button2);
            maybeButton2.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(button3)) {
            maybeButton3.setText(button3);
            maybeButton3.setVisibility(View.VISIBLE);
        }

        // optString gives an empty string when imageStr is absent, in which case the current
        // header image is kept.
        String imageStr = data.optString("imageStr");
        if (!TextUtils.isEmpty(imageStr)) {
            Bitmap b = decodeImage(imageStr);
            headerImage.setImageBitmap(b);
        }

        // Anchored on the activity's decor view, centred horizontally at the top and 300 pixels
        // down.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);

        // Listening begins 200 ms after the popup is shown, and the wave is set up with the
        // display metrics at that point.
        siriWaveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                siriWaveView.setup(dm, 85);
                siriWaveView.start();
                startListening();
            }
        }, 200);
    }

    public void setSpeechListener(SpeechListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        // A new recognizer is created on every call; the previous one is released first.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createRecognizer(mActivity, null);
        recognizer.setParameter("cloud_grammar", null);
        recognizer.setParameter("subject", null);

        // 设置识别引擎
        String engineType = "cloud";

        recognizer.setParameter("vad_bos", "9000");

        recognizer.setParameter("vad_eos", "1500");

        recognizer.setParameter("text_encoding", "utf-8");

        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");

        recognizer.setParameter("sample_rate", "16000");
        recognizer.setParameter("asr_audio_path", "iat.pcm");
        recognizer.setParameter("domain", "iat");

        // engineType is fixed to cloud here, so the else branch below sets engine_mode to null.
        recognizer.setParameter("engine_type", engineType);

        // 仅本地引擎设置识别模式
        if ("local".equals(engineType)) {
            recognizer.setParameter("engine_mode", "plus");
        } else {
            recognizer.setParameter("engine_mode", null);
        }

        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                // Volume is scaled to a tenth with a floor of 0.1 so the wave never goes flat; for
                // example 5 gives 0.5 and 0 gives 0.1.
                float v = volume / 10f;
                if (v < 0.1f) {
                    v = 0.1f;
                }
                siriWaveView.setAmplitude(v);
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
                Log.e("asos", "voice onEndOfSpeech ");
                // The wave stops when speech ends, before the final result arrives.
                siriWaveView.stop();
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                // Results arrive in pieces: each non-empty piece is appended and shown, and only
                // the piece flagged isLast ends the session.
                String result = parseResult(recognizerResult.getResultString());
                if (!(TextUtils.isEmpty(result) || result.length() <= 0)) {
                    resultText += result;
                    showResult();
                }
                if (!isLast) {
                    return;
                }

                // With no listener the popup just closes. With no text at all it offers a retry.
                // Otherwise the text stays on screen for 1500 ms before the popup closes and the
                // listener gets the whole accumulated string.
                if (listener == null) {
                    dismiss();
                } else if(TextUtils.isEmpty(resultText)){
                    // 未识别到文字，显示提示
                    showHint(R.string.voiceline_txt7);
                } else {
                    siriWaveView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            // dismiss nulls the recognizer but leaves resultText, so the listener
                            // still receives the full text.
                            listener.onSpeechResult(resultText);
                        }
                    }, 1500);
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                // Error code 10118 gets its own hint string and every other code shares the
                // general one; both paths leave the speak button for a retry.
                if (speechError.getErrorCode() == 10118) {
                    showHint(R.string.voiceline_txt5);
                } else {
                    showHint(R.string.voiceline_txt6);
                }
            }

            @Override
            public void onEvent(int i, int i2, int i3, Bundle bundle) {
            }
        });
    }

    /**
     * Skips the window dismissal while the activity is finishing, but always stops the wave and
     * releases the recognizer; setting it to null makes repeated calls harmless.
     */
    @Override
    public void dismiss() {
        if (mActivity != null && !mActivity.isFinishing()) {
            super.dismiss();
        }
        if (siriWaveView != null) {
            siriWaveView.stop();
        }
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * 解析结果
     */
    public String parseResult(String data) {
        // Reads the ws array and appends the first candidate word from each entry's cw array; for
        // example {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} gives abc.
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(data);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject tempJson = items.getJSONObject(0);
                String word = tempJson.getString("w");
                ret.append(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
