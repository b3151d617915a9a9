/*
 * Presents an update prompt whose texts and flags are stored by setters and copied into views only
 * in onCreate, so they must be set before the first show. A click on the confirm or cancel button
 * closes the dialog, and a click on the checkbox saves the "ignoreUpdate" preference. Every click
 * is then forwarded to UpdateClickListener with the checkbox state. Through ButtonTextCallback,
 * other code can push text such as download progress to the confirm button from any thread.
 * setConfirmText and setInfoMaxHeight touch views directly and need onCreate to have run.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.listener.ButtonTextCallback;
import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.util.SystemUtils;

public class UpdateAppDialog extends Dialog implements View.OnClickListener, ButtonTextCallback {
    private Context context;
    private boolean mShowCheckLayout = true;

    private Button mConfirmButton;
    private Button mCancelButton;
    private TextView mLatestVersionText;
    private TextView mLatestVersionSizeText;
    private TextView mUpdateInfoText;
    private CheckBox mCheckBox;
    private UpdateClickListener mCallback;
    private String mLatestVersion = "";
    private String mUpdateInfo = "";
    private boolean mForce = false;
    private boolean mAutoInstall = false;

    public UpdateAppDialog(Context context, int theme, UpdateClickListener callback, boolean showCheckLayout) {
        super(context, theme);
        this.mCallback = callback;
        mShowCheckLayout = showCheckLayout;
        this.context = context;
    }

    /**
     * Touches outside never close the dialog; cancelable governs only the back key, and when
     * called after setForce it replaces the setting setForce made.
     */
    public void showWithCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        this.show();
    }

    public void setConfirmText(String text) {
        mConfirmButton.setText(text);
    }

    public void setLatestVersion(String text) {
        // Formats text into the R.string.ext_7 pattern; the result is shown only when onCreate
        // runs, so a later call does not change a dialog already created.
        mLatestVersion = String.format(context.getString(R.string.ext_7), text);
    }

    public void setUpdateInfo(String text) {
        mUpdateInfo = text;
    }

    /**
     * A forced update: no cancel button, and back does not close the dialog. Set before the
     * first show.
     */
    public void setForce(boolean force) {
        mForce = force;
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Whether the downloaded package is installed without a further prompt (the downloader does
     * the install; the dialog only keeps the setting).
     */
    public void setAutoInstall(boolean autoInstall) {
        mAutoInstall = autoInstall;
    }

    public interface UpdateClickListener {
        /**
         * checked is the checkbox state at the moment of the click, including when the click was
         * on the checkbox itself.
         */
        public void onClick(View v, boolean checked);
    }

    @Override
    public void onClick(View v) {
        // The checkbox saves its new state and leaves the dialog open; any other registered view,
        // confirm as well as cancel, cancels the dialog first.
        if (v.getId() == R.id.check_btn) {
            if (mCheckBox.isChecked()) {
                AppPrefs.getInstance().putBoolean("ignoreUpdate", true);
            } else {
                AppPrefs.getInstance().putBoolean("ignoreUpdate", false);
            }
        } else {
            cancel();
        }

        // Runs for every click, so mCallback must not be null; for the buttons the dialog has
        // already been cancelled.
        mCallback.onClick(v, mCheckBox.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only from here on; the stored version and info strings are applied now.
        setContentView(R.layout.dialog_update_app);

        mConfirmButton = (Button) findViewById(R.id.confirm_btn);
        mCancelButton = (Button) findViewById(R.id.cancle_btn);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mLatestVersionText = (TextView) findViewById(R.id.latest_version);
        mLatestVersionText.setText(mLatestVersion);

        mLatestVersionSizeText = (TextView) findViewById(R.id.latest_version_size);

        mUpdateInfoText = (TextView) findViewById(R.id.update_info);
        mUpdateInfoText.setText(mUpdateInfo);
        // Lets update text longer than the view's height scroll inside it.
        mUpdateInfoText.setMovementMethod(new ScrollingMovementMethod());
        mCheckBox = (CheckBox) findViewById(R.id.check_btn);
        mCheckBox.setOnClickListener(this);
        if (!mShowCheckLayout) {
            findViewById(R.id.checkLayout).setVisibility(View.GONE);
        }
        // mForce is read only here, which is why setForce must come before the first show.
        if (mForce) {
            mCancelButton.setVisibility(View.GONE);
        }

    }

    public void setInfoMaxHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        // Caps the info text at 40% of the display height, e.g. a 1920 px display gives 768 px.
        int height = (int) (wm.getDefaultDisplay().getHeight() * 0.4);
        mUpdateInfoText.setMaxHeight(height);
    }

    @Override
    public void updateButtonText(final String text, final int viewId) {
        // Posting to the button runs the change on the UI thread, so this can be called from a
        // download thread; the dialog may be gone by then, hence the isShowing check.
        mConfirmButton.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }

                if (!TextUtils.isEmpty(text)) {

                    // Example: the button shows "45%" and text equals the default positive label,
                    // so the call is ignored and the progress stays.
                    String curText = mConfirmButton.getText().toString();
                    String updateText = SystemUtils.getString2(R.string.updateapp_dialog_Positive);
                    // keep a progress text on the button instead of resetting it to the default label
                    if (!TextUtils.isEmpty(curText) && curText.contains("%") && TextUtils.equals(updateText, text)) {
                        return;
                    }
                    mConfirmButton.setText(text);
                }
            }
        });
    }
}
