/*
 * Shows text toasts from any thread by posting the work to a main-looper handler that reuses one
 * shared Toast, so a new message replaces the text and duration of the toast already showing
 * instead of queuing another. The resource-id variants resolve the string through the given
 * context and then take the same path as plain text, and a null context is logged and ignored on
 * both paths. Two further methods build one-off toasts from inflated layouts: a full-width tip
 * pinned to the top of the screen, and a centered card with a title and a message.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.StringUtils2;

public class ToastUtils {
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whatever thread
     * called showToast.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use inside the posted runnable and kept for later calls; it is only touched
     * on the main thread, where the handler runs its work one post at a time in posting order.
     */
    private static Toast toast = null;

    public static void showShortToast(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * The context only decides whether to show anything: when it is non-null, the toast is built
     * from SystemUtils.getContext(), not from this context.
     */
    public static void showToast(Context context, final CharSequence bEy, final int len) {
        if (context == null) {
            Logger.logTagged("ToastUtils", "ToastUtils == null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        // Only the first successful call creates the toast; later calls fall
                        // through to setText and setDuration, so showing "A" then "B" leaves one
                        // toast whose text is "B".
                        if (toast == null) {
                            toast = Toast.makeText(SystemUtils.getContext(), bEy, len);
                        }
                        toast.setText(bEy);
                        toast.setDuration(len);
                        toast.show();
                    } catch (Exception e) {

                    }
                }
            }

        });
    }

    public static void showShortToastById(Context context, int id) {
        showToastRes(context, id, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showShortToastByRes(Context context, int messageRes) {
        showToastRes(context, messageRes, Toast.LENGTH_SHORT);
    }

    /**
     * The null check comes before getString, so a null context returns here rather than throwing;
     * a valid context resolves the id and hands the text to showToast.
     */
    public static void showToastRes(Context context, int messageRes, int len) {
        if (context == null) {
            Logger.logTagged("ToastUtils", "ToastUtils == null");
            return;
        }
        String toast = context.getString(messageRes);
        showToast(context, toast, len);
    }

    /**
     * Builds a new Toast on each call from the application context rather than reusing the shared
     * one, and calls show directly without posting to the handler, so it runs on the caller's
     * thread.
     */
    public static void showPhotoTip(String msg) {
        Toast toast = new Toast(MelvenixApplication.getContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(MelvenixApplication.getContext());
        View layout = inflater.inflate(R.layout.fagment_mobile_photo_tip, null);
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The tip's text view is given the display's full width in pixels with wrapped height, so
        // on a 1080-pixel-wide screen the tip spans all 1080 pixels under the top edge.
        layout.findViewById(R.id.tv_toast_photo_tip).setLayoutParams(new LinearLayout.LayoutParams(outMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView text = (TextView) layout.findViewById(R.id.tv_toast_photo_tip);
        text.setText(msg);
        toast.setView(layout);
        int duration = Toast.LENGTH_LONG;
        toast.setDuration(duration);
        toast.setMargin(0, 0);
        toast.show();
    }

    /**
     * Uses the given context for both inflation and the toast, and like showPhotoTip shows a fresh
     * toast without the handler.
     */
    public static void showCustomToast(Context context, String title, String msg) {

        View noticeView = LayoutInflater.from(context).inflate(R.layout.mytoast_normal, null);

        TextView txt_msg = (TextView) noticeView.findViewById(R.id.mydialog_content);
        TextView txt_title = (TextView) noticeView.findViewById(R.id.mydialog_title);

        txt_title.setText(title);
        // The title is hidden when StringUtils2 reports it empty; its text has already been set,
        // so this only changes visibility.
        if (StringUtils2.isEmpty(title)) {
            txt_title.setVisibility(View.GONE);
        }
        // The message is hidden only when it equals the empty string; msg must not be null,
        // because equals is called on it.
        if (msg.equals("")) {
            txt_msg.setVisibility(View.GONE);
        }
        txt_msg.setText(msg);
        Toast toast = new Toast(context);
        toast.setView(noticeView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }

}
