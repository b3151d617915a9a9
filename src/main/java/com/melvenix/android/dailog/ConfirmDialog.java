/*
 * Collects a verification message in a text field and sends it to a user id or a phone number. The
 * right button stays disabled until the field holds text. Pressing it dismisses the dialog and
 * sends a SendVerifyMsgRequest asynchronously under a loading indicator, then shows a toast with
 * the outcome; the right listener runs only on success. The left button dismisses and calls the
 * left listener with the text stored as the view's tag. showWithButtons stores the target and
 * shows the dialog, so the stored fields are the ones a later right click sends.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.SendVerifyMsgRequest;
import com.galvonex.utils.Logger;

/**
 * 自定义发验证消息界面
 */
public class ConfirmDialog extends DialogUtils {

    protected TextView leftButton;
    protected TextView rightButton;
    protected EditText editText;
    protected View divider;

    protected DialogClickListener leftListener = null;
    protected DialogClickListener rightListener = null;
    /**
     * Cast to Activity for the loading indicator, so it needs to be an Activity whenever it is not
     * finishing.
     */
    private Context context;
    private String toUserId;

    private String phone;
    /**
     * Stays 0 until showWithButtons supplies a value.
     */
    private int msgType = 0;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_extfriend_apply;
    }


    @Override
    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.mydialog_title);
        this.editText = (EditText) findViewById(R.id.mydialog_edit);
        this.leftButton = (TextView) findViewById(R.id.mydialog_btn_left);
        this.divider = findViewById(R.id.mydialog_btn_diver);
        this.rightButton = (TextView) findViewById(R.id.mydialog_btn_right);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // The typed text travels to the listener as the clicked view's tag.
                v.setTag(editText.getText().toString());
                if (leftListener != null) {
                    leftListener.onButtonClick(v);
                }

            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                v.setTag(editText.getText().toString());
                //调用发验证消息的接口
                sendApplyRequest(v, editText.getText().toString(), toUserId,phone,msgType);


            }
        });
        // Starts disabled; the watcher below enables the button once text appears.
        rightButton.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character enables the button, whitespace included, but sendApplyRequest
                // returns silently when the content is blank, so "  " sends nothing.
                if (editable.length() > 0) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * 发送验证消息
     *
     * @param content
     */
    private void sendApplyRequest(final View view, String content, String toUserId,String phone,int msgType) {
        // Sending needs non-blank content and at least one of toUserId or phone; otherwise the
        // method returns before any indicator or request.
        if (StringUtils2.isNullOrBlank(content) || (StringUtils2.isNullOrBlank(toUserId)&&StringUtils2.isNullOrBlank(phone))) {
            return;
        }
        if (!StringUtils2.isNullOrBlank(toUserId)) {
            //移除用户的extid
            if (toUserId.endsWith(ServerConfig.extSuffix)) {
                // Since the id ends with the suffix, cutting at its last occurrence removes
                // exactly that trailing suffix; "abc" followed by the suffix becomes "abc".
                toUserId = toUserId.substring(0, toUserId.lastIndexOf(ServerConfig.extSuffix));
            }
        }


        // The indicator is shown only for a live context, yet both callbacks still dismiss it.
        if (!ActivityUtils.isContextFinishing(context)) {
            LoadingDialogHelper.getInstance().showDialog((Activity) context, "");
        }


        SendVerifyMsgRequest sendVerifyMsgRequest = new SendVerifyMsgRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException e) {
                // The toast is skipped for a finishing context, while the indicator is dismissed
                // in either case.
                if (!ActivityUtils.isContextFinishing(context)) {

                    ToastUtils.showShortToast(context, e.getErrorMessage());

                }
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            @Override
            protected void onSuccess(Void aVoid) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (!ActivityUtils.isContextFinishing(context)) {

                    ToastUtils.showShortToast(context, CursorUtils.getStringById(R.string.dialog_extfriend_apply_success));

                }
                // The listener receives the clicked button, whose tag holds the sent text, and
                // only after a successful send.
                if (rightListener != null) {
                    rightListener.onButtonClick(view);
                }


            }
        });

        // Phone and user id are both set on the request even when one of them is blank.
        sendVerifyMsgRequest.setMsg(content);
        sendVerifyMsgRequest.setPhone(phone);
        sendVerifyMsgRequest.setUserId(toUserId);
        sendVerifyMsgRequest.setMsgType(msgType);

        RequestManager.getInstance().executeAsync(sendVerifyMsgRequest);

    }


    public void showWithButtons(String userId, String phone, int msgType, String leftText,
                                DialogClickListener leftListener, String rightText,
                                DialogClickListener rightListener) {
        // Only storing the target and show() are guarded; an exception is logged and the button
        // setup below still runs.
        try {
            this.toUserId = userId;
            this.phone = phone;
            this.msgType=msgType;
            show();
        } catch (Exception e) {
            Logger.info("MyDialog","mydialog info error："+e.getMessage());
        }


        // An empty left text hides the left button and the divider and gives the right button the
        // single-button background.
        if (TextUtils.isEmpty(leftText)) {
            setLeftVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            setRightBackground(R.drawable.selector_mydialog_btn_single);
        } else {
            setLeftVisibility(View.VISIBLE);
            setLeftText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            setRightVisibility(View.GONE);
        } else {
            setRightVisibility(View.VISIBLE);
            setRightText(rightText);
        }
        // Listeners are read only when a button is clicked, so they apply to every click after
        // this call.
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    /**
     * Each setter checks for null because the buttons exist only after initViews has run.
     */
    public void setLeftText(String txt) {
        if (leftButton != null) {
            leftButton.setText(txt);
        }
    }

    public void setRightText(String txt) {
        if (rightButton != null) {
            rightButton.setText(txt);
        }
    }

    public void setLeftVisibility(int visibility) {
        if (leftButton != null) {
            leftButton.setVisibility(visibility);
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setRightBackground(int resId) {
        if (rightButton != null) {
            rightButton.setBackgroundResource(resId);
        }
    }

}
