/*
 * Builds the two no-title pop-ups used when a check-in is late or early. Each pop-up is sized to
 * 71.2% of the display width, has a transparent window background, can be closed with the back
 * key, and ignores taps outside it. The public dialog asks whether to send feedback. Its confirm
 * button either opens the feedback screen or, when an error code is given, chains into the private
 * dialog that explains why feedback is not allowed. Both methods return null without building
 * anything if the activity is already finishing.
 */
package com.galvonex.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.checkin.activity.MobileCheckInFeedbackActivity;

import java.util.ArrayList;

@Deprecated
public final class CheckinDialogs {

    /**
     * 迟到早退反馈弹框
     */
    public static Dialog showAbnormalFeedbackDialog(Activity activity, final String checkinPointId, final String status, String location, String address, int errorCode, ArrayList<String> locationList) {
        // Callers must handle a null result here rather than calling show() on it.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return null;
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The back key closes the dialog but a tap outside does not, so a stray touch cannot
        // dismiss the choice.
        dialog.setCanceledOnTouchOutside(false);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.checkin_dialog_abnormal_feedback, null);

        TextView tvDate = contentView.findViewById(R.id.tv_checkin_dialog_feedback_title);
        final StringBuilder builder = new StringBuilder();
        // The comparison ignores case. Any status other than LATE, including null, gets the
        // early-leave wording.
        if ("LATE".equalsIgnoreCase(status)) {
            builder.append(activity.getString(R.string.checkin_dialog_late_early_primary_msg_late));
        } else {
            builder.append(activity.getString(R.string.checkin_dialog_late_eary_primary_msg_early));
        }
        // The location is appended straight after the prefix with no separator, so the prefix text
        // must supply any spacing.
        builder.append(location);
        TextView tvContent = contentView.findViewById(R.id.tv_checkin_dialog_feedback_content);
        tvContent.setText(builder.toString());

        contentView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismisses first, then branches on errorCode. Only 0 opens the feedback screen with the
        // status, point id and location list. Any other code opens the refusal dialog instead,
        // which shows itself.
        contentView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (errorCode == 0) {
                    MobileCheckInFeedbackActivity.start(activity, status, checkinPointId, locationList);
                } else {
                    showCannotFeedbackDialog(activity, errorCode);
                }

            }
        });
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        //获取屏幕尺寸计算出宽
        Display dp = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is computed from the default display at build time. For example, a
        // 1080-pixel-wide display gives (int)(1080 * 0.712) = 768 pixels.
        lp.width = (int) (dp.getWidth() * 0.712);
        window.setAttributes(lp);
        // Clears the default window background so nothing is painted around the inflated layout.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // The dialog is returned without being shown, so the caller decides when to call show().
        return dialog;
    }

    /**
     * 不允许反馈弹框
     */
    private static Dialog showCannotFeedbackDialog(Activity activity, int errorCode) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return null;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.checkin_dialog_can_not_feedback, null);
        // Only error code 2 replaces the layout's title and description. Every other non-zero code
        // keeps the text already in the layout.
        if (2 == errorCode) {
            TextView tvTitle = contentView.findViewById(R.id.title);
            tvTitle.setText(R.string.sign_feedback_failed);

            TextView tvDesc = contentView.findViewById(R.id.desc);
            tvDesc.setText(R.string.sign_feedback_in_record);
        }
        contentView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        //获取屏幕尺寸计算出宽
        Display dp = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dp.getWidth() * 0.712);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Unlike the feedback dialog, this one shows itself, because it is opened from a click
        // handler that ignores the return value.
        dialog.show();
        return dialog;
    }

}
