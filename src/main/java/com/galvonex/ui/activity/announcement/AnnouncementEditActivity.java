/*
 * Lets the user write a new group announcement and publish it. The title bar's publish button runs
 * validateInputs, which checks the title (1 to 40 characters) and then the content (1 to 2000
 * characters). The first failure focuses that field and shows a toast; only when both pass is a
 * CreateGroupNoticeRequest sent with the group id, the title and the content. A live counter shows
 * how many content characters remain, or in the fc4 colour how many are over the limit. On success
 * the screen posts a ConnectionState event and finishes with RESULT_OK.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.model.ConnectionState;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CreateGroupNoticeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class AnnouncementEditActivity extends SwipeBackActivity {

    private EditText contentEdit;
    private EditText titleEdit;

    private TextView countTipsView;

    private AnnouncementExtra group;

    /**
     * Length limits in characters, inclusive at both ends; the content maximum is shared by
     * validation and the live counter.
     */
    private int titleMinLength = 1;
    private int titleMaxLength = 40;
    private int contentMinLength = 1;
    private int contentMaxLength = 2000;

    /**
     * Chooses the title or content limits and messages from the flag, then derives one message.
     * Null or empty text gives the null message. For a title, 45 characters exceeds 40 and gives
     * the too-much message, while 40 passes. A non-empty message means failure: the field is
     * focused, the toast is shown and false is returned.
     */
    private boolean validateText(boolean title, String content) {
        int minLength = contentMinLength;
        int maxLength = contentMaxLength;
        String message = "";
        String minMsg = getString(R.string.content_error_not_enough);
        String maxMsg = getString(R.string.content_error_too_much);

        String nullMsg = getString(R.string.content_error_null);

        if (title) {
            minLength = titleMinLength;
            maxLength = titleMaxLength;
            minMsg = getString(R.string.title_error_not_enough);
            maxMsg = getString(R.string.title_error_too_much);
            nullMsg = getString(R.string.title_error_null);
        }

        int length = TextUtils.isEmpty(content) ? 0 : content.length();
        if (length != 0) {
            if (length < minLength) {
                message = minMsg;

            } else if (length > maxLength) {
                message = maxMsg;
            }
        }

        // Checked after the range test, so empty text always reports the null message.
        if (length == 0) {
            message = nullMsg;
        }

        if (!TextUtils.isEmpty(message)) {
            focusInput(title);
            ToastUtils.showShortToast(this, message);
            return false;

        } else {
            return true;
        }
    }

    private void readIntent() {
        group = getIntent().getParcelableExtra(AnnouncementExtra.class.getName());
    }

    /**
     * The && short-circuits, so when the title fails the content is not checked and its toast is
     * not shown.
     */
    private boolean validateInputs() {
        return validateText(true, titleEdit.getText().toString())
                && validateText(false, contentEdit.getText().toString());
    }

    /**
     * group must already have been read from the intent, because its group id is dereferenced
     * here.
     */
    private void publishAnnouncement() {
        TrackUtils.reportSimple("groupnotice_publish");

        showLoading(getString(R.string.publish_announcement_loading));

        CreateGroupNoticeRequest request = new CreateGroupNoticeRequest(null);
        request.setParam(group.getGroupId(),
                titleEdit.getText().toString(),
                contentEdit.getText().toString());

        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<CreateGroupNoticeRequest.NoticeResult>>() {
                    @Override
                    public void accept(NetworkResponse2<CreateGroupNoticeRequest.NoticeResult> response) throws Exception {
                        // The response arrives on the main thread. If the screen is finishing the
                        // result is dropped, and a null response only dismisses the dialog.
                        if (!isFinishing()) {
                            dismissLoading();

                            if (response != null) {
                                if (response.isSuccess()) {
                                    BusProvider.postToMainThread(new ConnectionState());
                                    setResult(RESULT_OK);
                                    finish();

                                } else {
                                    ToastUtils.showShortToast(AnnouncementEditActivity.this
                                            , response.getError().getErrorMessage());
                                }
                            }
                        }
                    }
                });
    }

    private void initView() {
        titleEdit = (EditText) findViewById(R.id.announcement_title);
        contentEdit = (EditText) findViewById(R.id.announcement_content);
        countTipsView = (TextView) findViewById(R.id.count_tips);

        /**
         * 延迟弹出标题输入框的软键盘
         * */
        titleEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Opens the keyboard only if the title field actually took focus.
                if (titleEdit.requestFocus()) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(titleEdit, 0);
                }
            }
        }, 500);

        // The counter starts at the full 2000 because the content is empty.
        countTipsView.setText("" + contentMaxLength);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 输出格式为：
                 * 1、在范围内：剩余的可输入字数，如：999
                 * 2、超出范围：超出的字数，如：-150
                 * */
                if (s != null) {
                    // For example, 1500 characters shows 500 in fc2, and 2001 characters shows -1
                    // in fc4. Typing past the limit is allowed; validation rejects the text on
                    // publish.
                    int length = s.length();
                    if (length > contentMaxLength) {
                        countTipsView.setTextColor(getResources().getColor(R.color.fc4));
                        countTipsView.setText("-" + (length - contentMaxLength));

                    } else {
                        countTipsView.setTextColor(getResources().getColor(R.color.fc2));
                        countTipsView.setText("" + (contentMaxLength - length));
                    }
                }
            }
        });
    }

    /**
     * Moves the cursor to the end of the chosen field before focusing it; the keyboard opens if
     * focus succeeds and is hidden otherwise.
     */
    private void focusInput(boolean title) {
        EditText editText;

        if (title) {
            editText = titleEdit;

        } else {
            editText = contentEdit;
        }

        editText.setSelection(editText.length());

        if (editText.requestFocus()) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, 0);

        } else {
            ActivityUtils.hideKeyboard(this);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTopTitle(getString(R.string.group_announcement_edit));

        titleBar.setRightBtnText(getString(R.string.group_announcement_publish));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing happens only when both fields pass; a failing field has already been
                // focused and its message shown.
                if (validateInputs()) {
                    publishAnnouncement();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announcement_edit);

        initTitleBar(this);
        initView();
        // readIntent runs after initView here; group is needed only later, when publishing.
        readIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    private LoadingDialog loadingDialog;

    public void showLoading(String message) {
        // A second call while a dialog exists is ignored.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createWaitDialog(this, message);
            loadingDialog.show();
        }
    }
}
