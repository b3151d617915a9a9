/*
 * Shows a medal award in a dialog sized from the screen width, with a picture, scrollable text and
 * two buttons. showMedalDialog computes the size into static fields and stores the medal and
 * activity, and only then calls show(), because show() runs onCreate and initViews, which read all
 * three. The right button tracks the click, dismisses and opens the medal's app or detail address;
 * the left button tracks and dismisses, and the close icon only dismisses.
 */
package com.galvonex.checkin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.domain.SignMedal;

public class CheckinMedalDialog extends Dialog implements View.OnClickListener {
    public static void showMedalDialog(@NonNull Activity activity, SignMedal medal) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }

        // Uses 75% of screen width and a 4:2.5 picture; on a 1080px-wide screen this gives 810 by
        // 506 (810*2.5/4 = 506.25, truncated).
        dialogWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75);
        dialogHeight = (int) (dialogWidth * 2.5 / 4);
        final CheckinMedalDialog dialog = new CheckinMedalDialog(activity);
        dialog.setMedal(medal);
        dialog.setActivity(activity);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied after show(), once the window exists; only the width is forced and the height
        // keeps the window's existing value.
        params.width = dialogWidth;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Static, so they hold the size from the most recent showMedalDialog call and are shared by
     * every instance; a dialog shown without that call sees zero or stale values.
     */
    private static int dialogWidth;
    private static int dialogHeight;

    public CheckinMedalDialog(@NonNull Context context) {
        super(context);
    }

    private Activity activity;
    private SignMedal medal;

    private void setMedal(SignMedal medal) {
        this.medal = medal;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkin_dialog_medal);
        setCancelable(true);
        // The back key dismisses the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        ImageView ivMedal = (ImageView) findViewById(R.id.iv_medal);

        // Loaded through the stored activity, so setActivity must run before show(); only the top
        // corners are rounded.
        ImageLoader.loadTransformedImageDefault(
                activity, medal.picUrl, ivMedal, R.drawable.bg_sign_ad_default,
                RoundedCornersTransformation.CornerType.TOP);
        int height = dialogHeight;
        ViewGroup.LayoutParams params = ivMedal.getLayoutParams();
        // The picture is pinned to the full dialog width and the 4:2.5 height computed in
        // showMedalDialog.
        params.width = dialogWidth;
        params.height = height;
        ivMedal.setLayoutParams(params);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(medal.title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        // Lets long medal text scroll inside the text view's bounds instead of growing the dialog.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvContent.setText(medal.content);

        TextView btnLeft = (TextView) findViewById(R.id.btn_left);
        // An empty or null button text from the medal falls back to a built-in string resource,
        // and the right button does the same.
        btnLeft.setText(StringUtils2.isEmpty(medal.leftBtnText) ? CursorUtils.getStringById(R.string.checkin_3) :
                medal.leftBtnText);
        btnLeft.setOnClickListener(this);
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setText(StringUtils2.isEmpty(medal.rightBtnText) ? CursorUtils.getStringById(R.string.checkin_dialog_btn_go_see_see)
                : medal.rightBtnText);
        btnRight.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_left) {
            //日志回报
            TrackUtils.reportSimple("signin_medal_clickleftbutton");
            dismiss();

        } else if (id == R.id.btn_right) {
            //日志回报
            TrackUtils.reportSimple("signin_medal_clickrightbutton");
            dismiss();
            // Dismisses first, then passes both the appId and the detail address to openAppOrUrl.
            String url = medal.detailAddress;
            String appId = medal.appId;
            LightAppLauncher.openAppOrUrl(activity, appId, url);
        }
    }
}
