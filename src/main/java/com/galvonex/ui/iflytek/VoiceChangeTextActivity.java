/*
 * Shows the text for a voice message. If the launching intent carries preset text, that text is
 * shown at once; otherwise an IflytekRecognizerController recognizes the message named by the
 * message id extra. Recognition callbacks update the text and, at the end, hide the progress views
 * or show the fail page, posting that work to the main thread. The cancel view and the back key
 * release the controller and finish at any time. Taps on the page or on the fail page exit only
 * after recognition has ended.
 */
package com.galvonex.ui.iflytek;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

public class VoiceChangeTextActivity extends SwipeBackActivity implements View.OnClickListener, VoiceCallbacks.VoiceTextCallback {

    private String msgId = "";
    private String translateText = "";
    /**
     * Null when preset text was supplied, which is why every release call checks it first.
     */
    private IflytekRecognizerController translator = null;

    private TextView voiceTextView = null;
    private TextView cancelView = null;
    private RelativeLayout changingPage = null;
    private RelativeLayout translatingPage = null;
    private RelativeLayout failPage = null;

    /**
     * Set by onRecognitionEnd; until then, taps on the changing and fail pages are ignored.
     */
    private boolean recognitionEnded = false;

    /**
     * Main-looper handler so recognition callbacks can update views from whichever thread calls
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Absent extras keep the empty-string defaults; an empty translateText means recognition must
     * run.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("extra_msgid")) {
            msgId = getIntent().getStringExtra("extra_msgid");
        }
        if (getIntent().hasExtra("extra_translate")) {
            translateText = getIntent().getStringExtra("extra_translate");
        }
    }

    @Override
    public void onTextResult(final String text) {
        // Each callback replaces the shown text rather than appending to it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                voiceTextView.setText(text);
            }
        });
    }

    @Override
    public void onRecognitionEnd() {
        // The flag is set on the calling thread before the view updates are posted.
        recognitionEnded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelView.setVisibility(View.GONE);
                translatingPage.setVisibility(View.INVISIBLE);
                // The fail page replaces the text only when no text was ever received.
                if (TextUtils.isEmpty(voiceTextView.getText())) {
                    voiceTextView.setVisibility(View.INVISIBLE);
                    failPage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindClickListeners() {
        changingPage.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        failPage.setOnClickListener(this);
    }

    private void initView() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        voiceTextView = (TextView) findViewById(R.id.tv_voice_text);
        translatingPage = (RelativeLayout) findViewById(R.id.rl_translating);
        changingPage = (RelativeLayout) findViewById(R.id.rl_changing_page);
        failPage = (RelativeLayout) findViewById(R.id.rl_fail_page);
        failPage.setVisibility(View.GONE);

        // Preset text skips the in-progress state: the cancel option and the translating view are
        // hidden.
        if (!TextUtils.isEmpty(translateText)) {
            cancelView.setVisibility(View.GONE);
            translatingPage.setVisibility(View.INVISIBLE);
            voiceTextView.setText(translateText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // 终止语音识别
                if (null != translator) {
                    translator.release();
                }
                finish();
                break;
            case R.id.rl_changing_page:
                // 转换中页面
                if (recognitionEnded) {
                    // 如果识别已结束，释放资源，点击屏幕任意位置退出
                    if (null != translator) {
                        translator.release();
                    }
                    finish();
                }
                break;
            case R.id.rl_fail_page:
                // 转换失败页面
                if (recognitionEnded) {
                    // 如果识别已结束，释放资源，点击屏幕任意位置退出
                    if (null != translator) {
                        translator.release();
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (null != translator) {
            translator.release();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_change_text);

        // Extras must be read before initView, which decides the initial layout from
        // translateText.
        readIntentExtras();
        initView();
        bindClickListeners();

        // Recognition runs only without preset text; otherwise translator stays null and no
        // callbacks arrive.
        if (TextUtils.isEmpty(translateText)) {
            translator = new IflytekRecognizerController(this);
            translator.create();
            translator.recognize(msgId);
        }
    }
}
