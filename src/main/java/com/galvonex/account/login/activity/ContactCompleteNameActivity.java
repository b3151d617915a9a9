/*
 * Shows a full-screen form where the user types a display name and sends it to the server. The
 * Next button stays disabled until the field has text. A click checks the name's display width
 * and, if it is within 100, shows a loading dialog and runs ChangeUserNameRequest asynchronously.
 * On success the name is written to CurrentUser and AppPrefs, the complete-info flag is cleared,
 * ContactPersonInfoCompleteActivity is started and this screen finishes. On failure the server
 * message is toasted and the user can try again. Back is swallowed, so a successful submit is the
 * way forward.
 */
package com.galvonex.account.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.helper.TextWidthUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ChangeUserNameRequest;

public class ContactCompleteNameActivity extends MelveNixFragmentActivity {
    private TextView headTextView;
    private ImageView passwordToggleView;
    private EditText nameEditText;
    private Button nextButton;
    private ImageView circle73View;
    private ImageView circle60View;
    private ImageView circle44View;
    private ImageView circle67View;

    @Override
    public void onBackPressed() {
        // disable back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xt_option_pwd);
        initTitleBar(this);

        initViews();
        bindListeners();

        // Both animations use views found in initViews, so they must run after it; password_layout
        // is only looked up for the animation.
        com.galvonex.account.login.view.LoginViewAnimator.getInstance().animateTopCircles(
                circle73View, circle60View, circle44View, circle67View);
        com.galvonex.account.login.view.LoginViewAnimator.getInstance().animateTextLayoutButton(
                headTextView,
                (LinearLayout) findViewById(R.id.password_layout),
                nextButton);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The action bar and status bar share the same transparent colour, and the title is
        // emptied and the back button hidden, which matches the disabled Back key.
        int aedit_bg = R.color.transparent;
        titleBar.setTopTitle("");
        titleBar.getTopLeftBtn().setVisibility(View.GONE);
        titleBar.setFullScreenBar(this);
        titleBar.setActionBarBackgroundDrawableId(aedit_bg);
        titleBar.setTitleDividelineVisible(View.GONE);
        WindowBarUtils.setStatusBarColor2(this, aedit_bg, true);
    }

    private void initViews() {
        headTextView = (TextView) findViewById(R.id.head_tv);
        passwordToggleView = (ImageView) findViewById(R.id.psw_visiable);
        nameEditText = (EditText) findViewById(R.id.password);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The button starts disabled; the TextWatcher from bindListeners enables it once the field
        // holds text.
        nextButton.setEnabled(false);
        // The visibility toggle is hidden because this field holds a name, not a password.
        passwordToggleView.setVisibility(View.GONE);
        headTextView.setText(CursorUtils.getStringById(R.string.contact_personinfo_complete_name));
        //昵称输入框，去掉其默认点击密码显示功能
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEditText.setHint(CursorUtils.getStringById(R.string.contact_personinfo_complete_input_hint));
        circle73View = (ImageView) findViewById(R.id.contact_login_circle_73);
        circle60View = (ImageView) findViewById(R.id.contact_login_circle_60);
        circle44View = (ImageView) findViewById(R.id.contact_login_circle_44);
        circle67View = (ImageView) findViewById(R.id.contact_login_circle_67);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The raw text is passed untrimmed, so leading or trailing spaces reach the width
                // check and the server as typed.
                validateAndSubmit(nameEditText.getText().toString());
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    // The button is enabled exactly when the field has
                                                    // at least one character. A single space counts, so
                                                    // a whitespace-only name can be submitted. The inner
                                                    // read of nameEditText sees the same text as s.
                                                    if (s.length() > 0) {
                                                        String content = nameEditText.getText().toString();
                                                        if (content.length() > 0) {
                                                            nextButton.setEnabled(true);
                                                        } else {
                                                            nextButton.setEnabled(false);
                                                        }
                                                    } else {
                                                        nextButton.setEnabled(false);
                                                    }
                                                }
                                            }
        );
    }

    /**
     * The loading dialog opens before the async request and is dismissed in both callbacks, so it
     * never outlives a finished request.
     */
    private void submitName(final String name) {
        LoadingDialogHelper.getInstance().showDialog(this, "");
        ChangeUserNameRequest api = new ChangeUserNameRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                // The complete-info flag is cleared only after the server accepts the name, and
                // the local copies are updated afterwards so the rest of the app sees the new
                // name.
                UserPrefs.setShowCompleteInfo(false);
                LoadingDialogHelper.getInstance().dismissDialog();
                CurrentUser.get().userName = name;
                AppPrefs.getInstance().putString2("xt_me_user_name", name);
                Intent intent = new Intent();
                intent.setClass(ContactCompleteNameActivity.this, ContactPersonInfoCompleteActivity.class);
                startActivity(intent);
                // The next screen is started first, and this one finishes 200 ms later instead of
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            protected void onError(NetworkException exception) {
                // On error the screen stays open with the typed name, so Next can be pressed
                // again.
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showLongToast(ContactCompleteNameActivity.this, exception.getErrorMessage());
            }
        });

        // The session token pair, client id, new name and the current user's open_eid are all sent
        // together.
        api.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(), ServerConfig.clientId, name, CurrentUser.get().open_eid);
        RequestManager.getInstance().executeAsync(api);
    }

    private void validateAndSubmit(String content) {
        // A width of exactly 100 is accepted. Anything above it only shows a toast, and nothing is
        // sent.
        int length = TextWidthUtils.getDisplayWidth(content);
        if (length > 100) {
            ToastUtils.showShortToast(this, getString(R.string.contact_name_length_100));
        } else {
            submitName(content);
        }
    }
}
