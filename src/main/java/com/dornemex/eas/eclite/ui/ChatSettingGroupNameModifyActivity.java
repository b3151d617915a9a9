/*
 * Edits a group name. The editor is pre-filled from the "groupname" extra, and shortly after
 * creation the cursor moves to the end of the text and the keyboard is requested. A clear button
 * appears whenever there is any text. The title's right button returns the name to the caller
 * under the same "groupname" key with RESULT_OK, or shows a dialog instead when the name is blank.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.melvenix.android.util.StringUtils2;

public class ChatSettingGroupNameModifyActivity extends SwipeBackActivity {
    EditText groupNameEditor;

    private View clearButton;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_522);

        titleBar.setRightBtnText(getString(R.string.ext_523));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the trimmed text, so a name of only spaces is rejected. The untrimmed
                // text is what gets returned.
                if (StringUtils2.isEmpty(groupNameEditor.getText()
                        .toString().trim())) {
                    DialogUtils.showDialog(ChatSettingGroupNameModifyActivity.this, null,
                            getString(R.string.ext_524), getString(R.string.sure), null);
                } else {
                    Intent i = new Intent();
                    i.putExtra("groupname", groupNameEditor.getText().toString());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every call to it, including the save path above, uses the
        // in-from-left, out-to-right animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.chat_setting_groupname_editor_activity);
        initTitleBar(this);

        // Requires the extras to be present. A missing key gives null, which setText shows as
        // empty text.
        String groupname = getIntent().getExtras().getString("groupname");

        groupNameEditor = (EditText) findViewById(R.id.group_name_editor);
        groupNameEditor.setText(groupname);

        //光标默认在文字最后面
        groupNameEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after onCreate and puts the cursor at index length, for example 6
                // for a six-character name. The keyboard is requested only if the editor actually
                // gained focus.
                String inputName = groupNameEditor.getText().toString();
                int index = inputName.length();
                groupNameEditor.setSelection(index);
                boolean res = groupNameEditor.requestFocus();
                if (res) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(groupNameEditor, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);

        clearButton = findViewById(R.id.search_header_clear);

        // The watcher is added after the initial setText, so it never sees the pre-filled name.
        // The clear button therefore starts with whatever visibility the layout gives it.
        groupNameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputNote = groupNameEditor.getText().toString();
                if (inputNote != null && inputNote.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {

            }

            @Override
            public void
            beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires onTextChanged, which would hide the button anyway.
                clearButton.setVisibility(View.GONE);
                groupNameEditor.setText("");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume to keep EContactApplication's visibility flag in step with this
        // screen.
        EContactApplication.setActivityInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
    }


}
