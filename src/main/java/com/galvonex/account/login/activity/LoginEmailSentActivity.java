/*
 * Confirms that a password-reset email was sent to the address passed as "login_sent_email". The
 * hint names that address, and part of the resend text becomes a link that sends the request again
 * through resendEmail. The next button hands the address back to the caller as the result before
 * closing.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.view2.LinkSpan;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.openaccess.request.SendResetPasswordEmailRequest;

public class LoginEmailSentActivity extends MelveNixFragmentActivity {
    private Button nextButton;
    private TextView hintView, resendView;
    private String sentEmail;
    /**
     * The activity handed to resendEmail when the link is tapped.
     */
    private Activity mAct;



    /**
     * Sends a reset-password email request for the given address. A failed response shows its
     * error in an OK dialog, and a success shows a dialog naming the address. Being static, it
     * needs only an activity and an address.
     */
    public static void resendEmail(final Activity activity, final String email) {
        SendResetPasswordEmailRequest request = new SendResetPasswordEmailRequest();
        request.email = email;

        NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback() {

            @Override
            public void onResult(Object o) {
                handleResult((BaseResponse) o);
            }

            public void handleResult(BaseResponse result) {
                if (!result.isOk()) {
                    ToastDisplay.showOkDialog(activity, result.getError());
                    return;
                }

                DialogUtils.showDialog(activity, CursorUtils.getStringById(R.string.account_40), CursorUtils.getFormattedString(R.string.account_41, email),
                        CursorUtils.getStringById(R.string.btn_dialog_ok), null);
            }

        });

    }

    protected void setNextClickListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The caller reads the address back from "extra_email" along with RESULT_OK.
                data.putExtra("extra_email", sentEmail);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    protected void initViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        hintView = (TextView) findViewById(R.id.tv_hint);

        resendView = (TextView) findViewById(R.id.tv_resend_email);
        // Without an address, the hint keeps its layout text.
        if (sentEmail != null) {
            hintView.setText(CursorUtils.getFormattedString(R.string.account_42, sentEmail));

        }
        final String resendTxt = resendView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(resendTxt);
        // Only the resend phrase inside the layout text becomes the link. For a text "No email?
        // Resend" with phrase "Resend", start is 10 and end is 16.
        int start = resendTxt.indexOf(CursorUtils.getStringById(R.string.dialog_resend_sure));
        int end = start + CursorUtils.getStringById(R.string.dialog_resend_sure).length();
        // A missing phrase gives start -1, and an empty phrase found at position 0 gives end 0; in
        // either case the text stays plain.
        if (start < 0 || end <= 0) {
            return;
        }

        LinkSpan.OnLinkClickListener clickListener = new LinkSpan.OnLinkClickListener() {

            @Override
            public void onClick(String url) {
                LoginEmailSentActivity.resendEmail(mAct,sentEmail);
            }
        };

        builder.setSpan(new LinkSpan(resendTxt, getResources().getColor(R.color.high_text_color), clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the span receive taps.
        resendView.setMovementMethod(LinkMovementMethod.getInstance());
        resendView.setText(builder);

    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same left-in, right-out slide that LoginActivity uses for backward switches.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_email_sent);
        // Read before initViews, which fills the hint from it; mAct is set before the link can be
        // tapped.
        sentEmail = getIntent().getStringExtra("login_sent_email");
        mAct = this;
        initTitleBar(this);
        initViews();
        setNextClickListener();

        // Reduces the title bar to a dark back icon on a transparent bar, with no title, right
        // button or divider.
        titleBar.setRightBtnStatus(View.INVISIBLE);

        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);

        titleBar.setTitleDividelineVisible(View.GONE);

    }

}
