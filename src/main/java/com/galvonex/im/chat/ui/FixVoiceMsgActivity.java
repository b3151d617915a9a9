package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.im.chat.ocr.VoiceMessage;

/**
 * Lets the sender correct the text recognized from a voice message. Started by
 * TransferVoiceHolder with the message as extra "msg" (request 18); on done it returns "msg" and
 * the corrected text as "content", which ChatActivity sends in place of the voice message.
 */
public class FixVoiceMsgActivity extends SwipeBackActivity {

    private VoiceMessage message;
    private EditText contentEdit;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.fix_voice_transfer));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.done);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithText();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fix_voice_msg);
        initTitleBar(this);
        message = (VoiceMessage) getIntent().getSerializableExtra("msg");
        contentEdit = (EditText) findViewById(R.id.fix_voice_msg_edit);
        if (message != null && message.recognizedText != null) {
            contentEdit.setText(message.recognizedText);
            contentEdit.setSelection(contentEdit.getText().length());
        }
    }

    /**
     * An empty text or a missing message closes the screen without a result.
     */
    private void finishWithText() {
        String text = contentEdit.getText().toString().trim();
        if (message == null || TextUtils.isEmpty(text)) {
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("msg", message);
        data.putExtra("content", text);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
