/*
 * Static helpers that build and show the two dialogs of the notification-setting screens: a
 * 24-hour time picker that opens at the current time, and a dialog for choosing a non-disturb
 * type. The time picker reports the chosen hour and minute to the caller's TimeSetListener,
 * together with a display string from FocusPushUtils. The caller keeps the returned dialog so it
 * can dismiss it later.
 */
package com.galvonex.ui.activity.focuspush;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TimePicker;

import com.melvenix.android.util.ActivityUtils;
import com.galvonex.ui.activity.focuspush.dialog.NonDisturbTypeDialog;

import java.util.Calendar;

public class FocusPushDialogs {

    public interface TimeSetListener {
        void onTimeSet(int hourOfDay, int minute, String minuteTime);
    }

    /**
     * The picker opens at the device's current hour and minute in 24-hour mode, because the last
     * constructor argument is true.
     */
    public static Dialog showTimePicker(Context ctx, TimeSetListener listener) {
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int curMinute = Calendar.getInstance().get(Calendar.MINUTE);
        Dialog timeDialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The formatted string is built even when the listener is null; only the callback
                // depends on the listener.
                String showTime = FocusPushUtils.formatHourMinute(hourOfDay, minute);
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, minute, showTime);
                }
            }
        }, curHour, curMinute, true) {
            @Override
            protected void onStop() {
                // Intentionally empty: skips the default onStop handling
            }
        };
        // getWindow can return null. With FLAG_ALT_FOCUSABLE_IM set and FLAG_NOT_FOCUSABLE not
        // set, the window behaves as if it needs no input method.
        if (timeDialog.getWindow() != null) {
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        }
        timeDialog.show();
        return timeDialog;

    }

    /**
     * Returns null without showing anything if the context's activity is finishing, so callers
     * must check for null. Otherwise the dialog can be closed with back or by an outside touch.
     */
    public static NonDisturbTypeDialog showNonDisturbTypeDialog(Context ctx,
                                                                NonDisturbTypeDialog.OnSettingClickListener listener) {
        NonDisturbTypeDialog dialog = null;
        if (ActivityUtils.isContextFinishing(ctx)) {
            return dialog;
        }
        dialog = new NonDisturbTypeDialog(ctx, listener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
