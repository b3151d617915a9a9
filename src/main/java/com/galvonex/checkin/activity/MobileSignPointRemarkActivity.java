/*
 * Edits a single remark, prefilled from the "signremarkkeyvalue" extra. Every way out returns
 * RESULT_OK with the current text under "signremarkkey": left button, right button, back key and
 * swipe-back. The caller therefore cannot tell a cancel from a save. A text watcher shows the
 * clear button only while the trimmed text is not blank.
 */
package com.galvonex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class MobileSignPointRemarkActivity extends SwipeBackActivity {

    /**
     * 输入框
     */
    private EditText remarkEdit;

    /**
     * 清理输入框
     */
    private ImageView clearButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilepoint_addremark);
        initTitleBar(this);
        // initViews runs before loadRemark so the text watcher is attached when the prefill is
        // set, which makes the clear button appear for a non-blank remark.
        initViews();
        loadRemark();
        initSwipeBack();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.checkin_sign_point_remark_title);
        titleBar.setRightBtnText(getString(R.string.checkin_sign_point_remark_title_right));
        // The left button saves as well, with the same result as the right button.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("signremarkkey", remarkEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("signremarkkey", remarkEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initViews() {
        remarkEdit = (EditText) findViewById(R.id.checkpoint_remark);
        clearButton = (ImageView) findViewById(R.id.checkpoint_remark_clear);
        remarkEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Reads the whole field, not the changed range, and trims it so that whitespace
                // alone keeps the clear button hidden.
                String temString = remarkEdit.getText().toString().trim();
                if (StringUtils2.isBlank(temString)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting an empty string fires the watcher, which hides the clear button.
                remarkEdit.setText("");
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of back is handled, so a held key does not finish twice. The
        // event still goes to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("signremarkkey", remarkEdit.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    private void loadRemark() {
        Bundle b = getIntent().getExtras();
        // A blank or missing remark leaves the field empty, and the clear button keeps the
        // visibility set by the layout.
        String remark = b.getString("signremarkkeyvalue");
        if (!StringUtils2.isBlank(remark)) {
            remarkEdit.setText(remark);
        }
    }

    private void initSwipeBack() {
        this.getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onEdgeTouch(int state) {
            }

            @Override
            public void onScrollStateChange(int state, float percent) {
            }

            // Swiping past the threshold returns the current text the same way the buttons do.
            @Override
            public void onScrollOverThreshold() {
                Intent intent = new Intent();
                intent.putExtra("signremarkkey", remarkEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
