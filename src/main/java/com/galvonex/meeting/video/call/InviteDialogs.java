/*
 * Builds the dialogs shown while starting calls: a timed invite dialog with two buttons in a
 * sized, animated window, and a confirmation dialog for large meetings. Both show nothing when the
 * activity is finishing.
 */
package com.galvonex.meeting.video.call;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.MeetingLargeDialog;
import com.melvenix.android.ui.view2.TimerTextView;
import com.melvenix.android.util.ActivityUtils;

public class InviteDialogs {

    /**
     * 请求连接时超时弹窗
     */
    public static Dialog createInviteDialog(Activity act, final View.OnClickListener onInviteWaitListener, final View.OnClickListener onRefuseListener) {
        // Returns null in this case, so callers must check the result before using it.
        if (ActivityUtils.isActivityFinishing(act)) {
            return null;
        }
        final Dialog dialog = new Dialog(act, R.style.MyDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater factory = LayoutInflater.from(act);
        View view = factory.inflate(R.layout.live_dialog_invite_guest, null);

        View btnLeft = view.findViewById(R.id.mydialog_btn_left);
        View rightButton = view.findViewById(R.id.mydialog_btn_right);


        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View currentView) {
                // Each button dismisses the dialog first and then forwards the click if a listener
                // was given; with a null listener the button only closes the dialog.
                dialog.dismiss();
                if (onInviteWaitListener != null) {
                    onInviteWaitListener.onClick(currentView);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View currentView) {
                dialog.dismiss();
                if (onRefuseListener != null) {
                    onRefuseListener.onClick(currentView);
                }
            }
        });


        TimerTextView timer = (TimerTextView) view.findViewById(R.id.mydialog_timer);
        timer.setFormatStr("ss", "ss");
        // Starts the TimerTextView with 15, using the seconds-only format set just above.
        timer.startTimer(15L, true);
        dialog.setContentView(view);

        Window win = dialog.getWindow();
        WindowManager wm = win.getWindowManager();
        // Layout params are read after setContentView and written back before show.
        WindowManager.LayoutParams lp = win.getAttributes();


        int screenW = wm.getDefaultDisplay().getWidth();
        int screenH = wm.getDefaultDisplay().getHeight();
        // Width is 47% of the screen in landscape and 84% in portrait; for example 1920×1080 gives
        // 902 px and 1080×1920 gives 907 px.
        if (screenW > screenH) {//屏幕宽>高，为横屏
            lp.width = (int) (0.47 * screenW);
        } else {
            lp.width = (int) (0.84 * screenW);
        }

        win.setAttributes(lp);

        win.setWindowAnimations(R.style.dialog_alpha);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        return dialog;
    }


    /**
     * 强提醒弹窗(参会人数>50)
     */
    public static void showInviteDialog(Activity activity, MeetingLargeDialog.ConfirmListener listener) {
        // Nothing is returned; the user's choice arrives only through the listener.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        Dialog dialog = new MeetingLargeDialog(activity, listener);
        dialog.show();
    }
}
