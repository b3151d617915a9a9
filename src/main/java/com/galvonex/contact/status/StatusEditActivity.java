/*
 * Lets the signed-in user type a custom status text and pick an emoji, then saves both. onCreate
 * builds the title bar, finds the views, and fills them from the WorkStatus passed in the intent,
 * falling back to a default sun emoji. The save button in the title bar validates the input and
 * calls saveStatus. saveStatus sends two server requests in order; when both succeed it writes the
 * new status into the local cache through StatusCache and finishes with RESULT_OK.
 */
package com.galvonex.contact.status;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.contact.status.request.SaveWorkStatusRequest;
import com.galvonex.contact.status.request.SetWorkStatusRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusEditActivity extends SwipeBackActivity {

    private WorkStatus statusInfo;
    private EditText inputEdit;
    private ImageView emojiIcon;
    private ImageView clearIcon;
    /**
     * The emoji string to send. It starts as the default sun emoji string and is replaced by the
     * intent's emoji or by a picker choice. An empty value blocks saving.
     */
    private String emoji;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_status_edit);
        initTitleBar(this);
        initViews();
        initData();
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.contact_status_edit_input);
        emojiIcon = (ImageView) findViewById(R.id.contact_status_edit_icon);
        clearIcon = (ImageView) findViewById(R.id.contact_status_clear_iv);
    }

    private void initData() {
        statusInfo = (WorkStatus) getIntent().getSerializableExtra("intent_statusinfo");
        emojiIcon.setImageResource(R.drawable.smile_taiyang);
        inputEdit.setHint(R.string.contact_status_edit_input_hint);
        clearIcon.setVisibility(View.GONE);
        emoji = SystemUtils.getString2(R.string.emj_86_taiyang);
        if (statusInfo != null) {
            // The text is prefilled only when the incoming status is non-empty and differs from
            // the custom-status label string. In that case the cursor goes to the end and the
            // clear icon is shown.
            if (!TextUtils.isEmpty(statusInfo.getStatus())
                    && !statusInfo.getStatus().equals(SystemUtils.getString2(R.string.contact_status_custom))) {
                inputEdit.setText(statusInfo.getStatus());
                inputEdit.setSelection(statusInfo.getStatus().length());
                clearIcon.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(statusInfo.getEmoji())) {
                emoji = statusInfo.getEmoji();
                // The icon is looked up in the shared emoji map. An emoji missing from the map
                // keeps the default sun icon, but its string is still what gets sent.
                Integer code = EmojiHelper.compactEmojiResMap.get(statusInfo.getEmoji());
                if (code != null && code >= 0) {
                    emojiIcon.setImageResource(code);
                }
            }
        }
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible exactly while the field holds at least one character,
                // spaces included.
                String content = inputEdit.getText().toString();
                if (content != null && content.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides the clear icon.
                inputEdit.setText("");
            }
        });
        emojiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiPickerDialog dialog = new EmojiPickerDialog(StatusEditActivity.this);
                dialog.setOnEmojiSelectListener(new EmojiPickerDialog.OnEmojiSelectListener() {
                    @Override
                    public void onEmojiSelected(String emoji, int resId) {
                        // Only the emoji string and the icon change; the typed text is left as it
                        // is.
                        StatusEditActivity.this.emoji = emoji;
                        if (resId >= 0) {
                            emojiIcon.setImageResource(resId);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    private void saveStatus(final String status, final String emoji) {
        LoadingDialogHelper.getInstance().showDialog(StatusEditActivity.this, "");
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            // Written by run and read by success. It becomes true only after both requests succeed
            // and the local cache write has been issued.
            private boolean saved;

            @Override
            public void fail(Object request, AbsException exception) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(StatusEditActivity.this, exception.getMessage());
            }

            @Override
            public void run(Object request) throws AbsException {
                SetWorkStatusRequest setStatusRequest = new SetWorkStatusRequest(null);
                setStatusRequest.setEmoji(emoji);
                setStatusRequest.setStatus(status);
                NetworkResponse2 statusResponse = RequestManager.getInstance()
                        .executeSync(setStatusRequest);
                // The SetWorkStatus request runs first, and the SaveWorkStatus request, tagged
                // with type custom, runs only if it succeeds. If either is rejected, the server's
                // error message is shown and saved stays false, so success dismisses the loader
                // without closing the screen.
                if (statusResponse.isSuccess()) {
                    SaveWorkStatusRequest saveStatusRequest = new SaveWorkStatusRequest(null);
                    saveStatusRequest.setStatusType("custom");
                    saveStatusRequest.setStatus(status);
                    saveStatusRequest.setEmoji(emoji);
                    NetworkResponse2 saveStatusResponse = RequestManager.getInstance()
                            .executeSync(saveStatusRequest);
                    if (saveStatusResponse.isSuccess()) {
                        WorkStatus workStatus = buildWorkStatus(status, emoji);
                        List<WorkStatus> statusList = new ArrayList<>();
                        statusList.add(workStatus);
                        // The new status goes into the local cache as a one-element list. Because
                        // its personId is the current user's, this also updates the in-memory
                        // CurrentUser copy.
                        StatusCache.getInstance().saveWorkStatusList(statusList);
                        saved = true;
                    } else {
                        ToastUtils.showShortToast(StatusEditActivity.this, saveStatusResponse.getError().getErrorMessage());
                    }
                } else {
                    ToastUtils.showShortToast(StatusEditActivity.this, statusResponse.getError().getErrorMessage());
                }
            }

            @Override
            public void success(Object request) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // The screen may already be closing when the task returns, or a request may have
                // been rejected; setting the result and finishing are then skipped.
                if (saved && !ActivityUtils.isActivityFinishing(StatusEditActivity.this)) {
                    ToastUtils.showShortToast(StatusEditActivity.this, getString(R.string.contact_status_save_success));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * Builds the same status twice: as a JSON string holding eid, personId, status, emoji and type
     * custom, and as fields on the WorkStatus. The CurrentUser copy is updated here with the JSON
     * string even if a put threw part way.
     */
    private WorkStatus buildWorkStatus(String status, String emoji) {
        WorkStatus workStatus = new WorkStatus();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eid", CurrentUser.get().open_eid);
            jsonObject.put("personId", CurrentUser.get().id);
            jsonObject.put("status", status);
            jsonObject.put("emoji", emoji);
            jsonObject.put("type", "custom");
            workStatus.setJsonObject(jsonObject.toString());
        } catch (Exception e) {

        }
        CurrentUser.get().setWorkStatusJson(jsonObject.toString());
        workStatus.setEid(CurrentUser.get().open_eid);
        workStatus.setPersonId(CurrentUser.get().id);
        workStatus.setStatus(status);
        workStatus.setEmoji(emoji);
        workStatus.setType("custom");
        return workStatus;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_status_edit_title);
        titleBar.setRightBtnText(SystemUtils.getString2(R.string.contact_edit_namecard_save));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty emoji, then blank text
                // after trimming, then a weighted length above 40 as counted by getStatusLength.
                if (TextUtils.isEmpty(emoji)) {
                    ToastUtils.showShortToast(StatusEditActivity.this, getString(R.string.contact_status_error_tip1));
                } else if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    ToastUtils.showShortToast(StatusEditActivity.this, getString(R.string.contact_status_error_tip2));
                } else if (getStatusLength(inputEdit.getText().toString().trim()) > 40) {
                    ToastUtils.showShortToast(StatusEditActivity.this, getString(R.string.contact_status_error_tip3));
                } else {
                    TrackUtils.reportSimple("choose_custom_status");
                    // The text sent is the untrimmed field content.
                    saveStatus(inputEdit.getText().toString(), emoji);
                }
            }
        });
    }

    /**
     * Weighs each char: 0x0391 to 0xFFE5 counts 2, 0 to 255 counts 1, and anything else counts 0.
     * For example, "ab中" gives 1 + 1 + 2 = 4, so at most 20 wide chars fit within the limit of 40
     * used by the save button.
     */
    public int getStatusLength(String input) {
        char[] temp = input.toCharArray();
        int size = 0;

        for (int i = 0; i < temp.length; i++) {
            if (temp[i] >= 0x0391
                    && temp[i] <= 0xFFE5) {
                size += 2;
            } else if (temp[i] >= 0 && temp[i] <= 255) {
                size += 1;
            }
        }
        return size;
    }
}
