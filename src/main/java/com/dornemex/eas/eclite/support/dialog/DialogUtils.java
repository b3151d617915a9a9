/*
 * Builds Android dialogs for an activity. A few are assembled by hand from layouts, and the rest
 * are thin wrappers over CommonDialog, ConfirmDialog, ContactDialog, TipsDialog, NoticeDialog,
 * DetailDialog and LoadingDialog. Most entry points first ask ActivityUtils.isActivityFinishing
 * and return null or nothing when it says yes, so callers must handle a null dialog. Short
 * overloads fill in defaults, mostly cancelable true and canceledOnTouchOutside false, and
 * delegate to fuller ones; many chains end in the two-button method at 497. The hand-built dialogs
 * from showDeptGroupDialog, showColleagueRoleTips, showQrCodeDialog and
 * showDeptGroupDialogWithTitle are returned without show() being called here.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.ConfirmDialog;
import com.melvenix.android.dailog.ContactDialog;
import com.melvenix.android.dailog.DetailDialog;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dailog.NoticeDialog;
import com.melvenix.android.dailog.TipsDialog;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.domain.ShareUser;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

public class DialogUtils {


    /**
     * Prompts the user to go to developer settings. It uses the overload at 497 with the title in
     * its leftStr slot, the cancel label as the centre button and the settings label as the right
     * button. Both cancel flags are true. It returns null when the activity is finishing.
     */
    public static Dialog showMockLocationDialog(final Activity activity) {
        Dialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        String message = SystemUtils.getString2(R.string.mobilesign_mock_location);
        String left = CursorUtils.getString(R.string.cancel);
        String right = activity.getString(R.string.ext_484);
        DialogClickListener rightClick = new DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS opens the system
                // developer-options screen.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                activity.startActivity(intent);
            }
        };
        // The centre button gets a listener with no action of its own.
        DialogClickListener leftClick = new DialogClickListener() {
            @Override
            public void onButtonClick(View v) {

            }
        };
        dialog = DialogUtils.showDialog(activity, activity.getString(R.string.ext_485), message, left, leftClick, right, rightClick, true, true);

        return dialog;
    }

    /**
     * Shows a tip at once and records in AppSettings that it should not be shown again. Tapping
     * the button calls dismiss(), which does not fire the OnCancelListener, while back-key
     * cancellation fires only that listener. That is why the flag is written in both places.
     */
    public static void showContactTips(final Activity activity) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        // Android requires requestWindowFeature before setContentView at 199; in the other order
        // it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Touches outside do not close it, so only the button or the back key clears the flag.
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.ext_contact_tips, null);
        View cancel = contentView.findViewById(R.id.mydialog_btn_left);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppSettings.setShowExtContactTips(false);
            }
        });
        dialog.setContentView(contentView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppSettings.setShowExtContactTips(false);
            }
        });
        Window window = dialog.getWindow();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        WindowManager.LayoutParams params = window.getAttributes();
        // The window is 77.5% of the display width. For a 1080 px wide display, 1080 * 0.775 gives
        // 837 px.
        params.width = (int) (display.getWidth() * 0.775);
        window.setAttributes(params);
        // A transparent window background hides the default dialog frame, leaving only the
        // layout's own drawing.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Works the same way as showContactTips but inflates file_secret_tips and clears the
     * file-secret flag instead.
     */
    public static void showFileSecretTips(final Activity activity) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.file_secret_tips, null);
        View cancel = contentView.findViewById(R.id.mydialog_btn_left);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppSettings.setShowFileSecretTips(false);
            }
        });
        dialog.setContentView(contentView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppSettings.setShowFileSecretTips(false);
            }
        });
        Window window = dialog.getWindow();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.775);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * Builds a dismiss-on-tap info dialog pinned to the top centre and returns it unshown. It
     * returns null if the activity is finishing.
     */
    public static Dialog showDeptGroupDialog(final Activity activity) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_dept_group, null);

        dialog.setContentView(contentView);
        // 点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    /**
     * 显示同事角色
     */
    public static Dialog showColleagueRoleTips(Activity activity) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.colleague_role_tigs, null);

        dialog.setContentView(contentView);
        // 点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    /**
     * 创建一个弹出式等待弹框
     *
     * @param context       上下文
     * @param stringContent 消息内容
     * @return LoadingDialog
     */
    public static LoadingDialog createWaitDialog(Context context,
                                                 String stringContent) {
        LoadingDialog progress = new LoadingDialog(context, R.style.v9DialogStyle);
        progress.setMessage(stringContent);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        Window window = progress.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // An alpha of 0.9f makes the whole dialog window 90% opaque.
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        return progress;
    }

    /**
     * Builds a CommonDialog icon dialog. An empty string goes in the first showIconDialog slot,
     * where the overload at 513 passes leftStr.
     */
    public static Dialog showDialog(Activity activity, int msgIconType,
                                    String leftStr, String rightStr, DialogClickListener leftClickListener,
                                    String centerStr, DialogClickListener centerClickListener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        CommonDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new CommonDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showIconDialog("", msgIconType, leftStr, rightStr, leftClickListener,
                centerStr, centerClickListener);
        return dialog;
    }

    /**
     * Delegates to 322 with rightStr and leftClickListener set to null. The msg argument fills the
     * centerStr slot and leftClickListener the centerClickListener slot.
     */
    public static Dialog showDialog(Activity activity, int msgIconType,
                                    String leftStr, String msg,
                                    DialogClickListener leftClickListener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        return showDialog(activity, msgIconType, leftStr, null, null,
                msg, leftClickListener, cancelable, canceledOnTouchOutside);
    }


    /**
     * The arguments (..., true, false, msgIconType) match the signature at 513, not the one at
     * 355. This call therefore ends in CommonDialog.showIconDialog with the title as leftStr,
     * cancelable and not canceled on outside touch.
     */
    public static Dialog showDialog(
            Activity activity, String title, String msg,
            int msgIconType, String centerStr,
            DialogClickListener centerClickListener,
            String rightStr, DialogClickListener rightListener) {
        return showDialog(activity, title, msg, centerStr, centerClickListener, rightStr, rightListener, true, false, msgIconType);
    }

    /**
     * Builds a ConfirmDialog and lets showWithButtons lay out the title, message, icon type and
     * the centre and right buttons.
     */
    public static Dialog showDialog(
            Activity activity, String title, String msg,
            int msgIconType, String centerStr,
            DialogClickListener centerClickListener,
            String rightStr, DialogClickListener rightListener, boolean cancelable, boolean canceledOnTouchOutside) {
        ConfirmDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new ConfirmDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showWithButtons(title, msg, msgIconType, centerStr, centerClickListener, rightStr, rightListener);
        return dialog;
    }


    /**
     * Builds a ContactDialog that shows the given Person list through showRelay, with an extra
     * centerDesc text for the centre button.
     */
    public static Dialog showDialog(
            Activity activity, String title, String msg,
            int msgIconType, List<Person> list,
            String centerStr,
            String centerDesc,
            DialogClickListener centerClickListener,
            String rightStr,
            DialogClickListener rightListener,
            boolean cancelable,
            boolean canceledOnTouchOutside) {
        ContactDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new ContactDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showRelay(title, msg, msgIconType, list, centerStr, centerDesc, centerClickListener, rightStr, rightListener);
        return dialog;
    }

    /**
     * Fills in icon type 0, cancelable true and canceledOnTouchOutside false.
     */
    public static Dialog showDialog(
            Activity activity, String title, String msg,
            List<Person> list,
            String centerStr,
            String centerDesc,
            DialogClickListener centerClickListener,
            String rightStr,
            DialogClickListener rightListener) {
        return showDialog(activity, title, msg, 0, list, centerStr, centerDesc, centerClickListener, rightStr, rightListener, true, false);
    }

    /**
     * 显示二维码
     *
     * @param msgIconType 头像
     */
    public static Dialog showQrCodeDialog(Activity activity, String msgIconType, String title, final Bitmap bitmap) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return null;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_qrcode, null);

        ImageView qr = (ImageView) contentView.findViewById(R.id.im_qrcode_preview);
        ImageView portrait = (ImageView) contentView.findViewById(R.id.myqr_portrait_iv);
        LinearLayout main = (LinearLayout) contentView.findViewById(R.id.ll_qrcode_main);
        // When no QR bitmap is given, the placeholder is set as the background instead of the
        // image.
        if (bitmap != null) {
            qr.setImageBitmap(bitmap);
        } else {//出错的时候显示
            qr.setBackgroundResource(R.drawable.common_img_place_pic);
        }
        ImageLoader.loadPersonImageWithPlaceholder(activity, msgIconType, portrait,
                R.drawable.common_img_people);
        // empty
        main.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // 点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // qrcode_dialog_zoom sets the enter and exit animation of the window.
        window.setWindowAnimations(R.style.qrcode_dialog_zoom);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.color.popup_bg);
        return dialog;
    }

    /**
     * Resolves to the overload at 546 with leftStr null. The argument named rightStr lands in its
     * msg slot and msg lands in its rightStr slot.
     */
    public static Dialog showDialog(Activity activity, String rightStr, String msg, DialogClickListener listener) {
        return showDialog(activity, null, rightStr, msg, listener, true, false);
    }

    /**
     * Uses the same argument mapping as the overload above, with the caller's cancel flags.
     */
    public static Dialog showDialog(Activity activity, String rightStr, String msg, DialogClickListener listener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        return showDialog(activity, null, rightStr, msg, listener, cancelable, canceledOnTouchOutside);
    }

    /**
     * Resolves to the Activity overload at 497 with no centre button, cancelable and not canceled
     * on outside touch.
     */
    public static Dialog showDialog(Activity activity, String leftStr, String msg,
                                    String rightStr, DialogClickListener rightListener) {
        return showDialog(activity, leftStr, msg, null, null, rightStr, rightListener, true, false);
    }


    public static Dialog showDialog(
            Activity activity, String leftStr, String msg,
            String centerStr, DialogClickListener centerClickListener,
            String rightStr, DialogClickListener rightClickListener) {
        return showDialog(activity, leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener, true, false);
    }

    /**
     * Forwards to the three-button overload at 481 with cancelable true and canceledOnTouchOutside
     * false.
     */
    public static Dialog showDialog(
            Activity activity, String leftStr, String msg,
            String centerStr, DialogClickListener centerClickListener,
            String rightStr, DialogClickListener rightClickListener,
            String threeStr, DialogClickListener threeclickListener) {
        return showDialog(activity, leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener, threeStr, threeclickListener, true, false);
    }


    /**
     * Builds a CommonDialog with three buttons (centre, right, three) through
     * showThreeButtonDialog.
     */
    public static Dialog showDialog(Activity activity, String leftStr, String msg,
                                    String centerStr, DialogClickListener centerClickListener,
                                    String rightStr, DialogClickListener rightClickListener,
                                    String threeStr, DialogClickListener threeClickListener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        CommonDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new CommonDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showThreeButtonDialog(leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener, threeStr, threeClickListener);
        return dialog;
    }

    /**
     * This two-button CommonDialog method is where most Activity wrappers end. leftStr takes the
     * first text slot and msg the second, and a null centre label and listener are passed through
     * as they are.
     */
    public static Dialog showDialog(Activity activity, String leftStr, String msg,
                                    String centerStr, DialogClickListener centerClickListener,
                                    String rightStr, DialogClickListener rightClickListener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        CommonDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new CommonDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showTwoButtonDialog(leftStr, msg, centerStr, centerClickListener,
                rightStr, rightClickListener);
        return dialog;
    }

    /**
     * Like 497, but it uses showIconDialog and passes style as the icon type between leftStr and
     * msg.
     */
    public static Dialog showDialog(Activity activity, String leftStr, String msg,
                                    String centerStr, DialogClickListener centerClickListener,
                                    String rightStr, DialogClickListener rightClickListener,
                                    boolean cancelable, boolean canceledOnTouchOutside, int style) {
        CommonDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new CommonDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showIconDialog(leftStr, style, msg, centerStr, centerClickListener,
                rightStr, rightClickListener);
        return dialog;
    }

    /**
     * A message with two choices, centre and right.
     */
    public static Dialog showDialogWithOptions(Activity activity, String leftStr, String msg,
                                               String centerStr, DialogClickListener centerClickListener,
                                               String rightStr, DialogClickListener rightClickListener,
                                               boolean cancelable, boolean canceledOnTouchOutside) {
        // Does the same as the overload at 497.
        return showDialog(activity, leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener,
                cancelable, canceledOnTouchOutside);
    }

    /**
     * Goes through 465, which adds cancelable true and canceledOnTouchOutside false.
     */
    public static Dialog showDialogWithOptions(Activity activity, String leftStr, String msg,
                                               String centerStr, DialogClickListener centerClickListener,
                                               String rightStr, DialogClickListener rightClickListener) {
        return showDialog(activity, leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener);
    }

    /**
     * Drops the centre button by passing nulls to 497.
     */
    public static Dialog showDialog(Activity activity, String leftStr,
                                    String msg, String rightStr,
                                    DialogClickListener rightClickListener, boolean cancelable,
                                    boolean canceledOnTouchOutside) {
        return showDialog(activity, leftStr, msg, null, null, rightStr, rightClickListener, cancelable, canceledOnTouchOutside);
    }

    /**
     * Forwards to 577 with cancelable true, canceledOnTouchOutside false and isShow true.
     */
    public static TipsDialog showNoticeDialog(Activity activity, String title, String msg,
                                          String desc, String centerStr,
                                          DialogClickListener centerClickListener,
                                          String rightStr, DialogClickListener rightClickListener) {
        return showNoticeDialog(activity, title, msg, desc, centerStr, centerClickListener, rightStr, rightClickListener,
                true, false, true);
    }

    /**
     * Same defaults as the overload above, but the caller's isShow is passed on to
     * TipsDialog.showEditDialog.
     */
    public static TipsDialog showNoticeDialog(Activity activity, String title, String msg,
                                          String desc, String centerStr,
                                          DialogClickListener centerClickListener,
                                          String rightStr, DialogClickListener rightClickListener,
                                          boolean isShow) {
        return showNoticeDialog(activity, title, msg, desc, centerStr, centerClickListener, rightStr, rightClickListener,
                true, false, isShow);
    }


    /**
     * Goes to the NoticeDialog overload at 594, with defaults cancelable true and
     * canceledOnTouchOutside false.
     */
    public static Dialog showNoticeDialog(Activity activity, String leftStr,
                                          String rightStr, String centerStr,
                                          DialogClickListener rightClickListener) {
        return showNoticeDialog(activity, leftStr, rightStr, centerStr, rightClickListener, true, false);
    }

    public static TipsDialog showNoticeDialog(Activity activity, String title, String msg,
                                          String desc, String centerStr,
                                          DialogClickListener centerClickListener,
                                          String rightStr, DialogClickListener rightClickListener,
                                          boolean cancelable, boolean canceledOnTouchOutside, boolean isShow) {

        TipsDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new TipsDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showEditDialog(title, msg, desc, centerStr, centerClickListener, rightStr, rightClickListener, isShow);
        return dialog;
    }

    /**
     * Builds a NoticeDialog. showContentDialog gets three texts and a single click listener.
     */
    public static Dialog showNoticeDialog(Activity activity, String leftStr,
                                          String rightStr, String centerStr,
                                          DialogClickListener rightClickListener,
                                          boolean cancelable, boolean canceledOnTouchOutside) {

        NoticeDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new NoticeDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showContentDialog(leftStr, rightStr, centerStr, rightClickListener);
        return dialog;
    }


    /**
     * rightStr fills the message slot of showTwoButtonDialog and rightStr2 becomes the right
     * button label. The cast is needed because the variable is declared as Dialog.
     */
    public static Dialog showNoticeDialog(Activity activity, String leftStr,
                                          String rightStr,
                                          String centerStr,
                                          DialogClickListener centerClickListener, String rightStr2,
                                          DialogClickListener rightClickListener,
                                          boolean cancelable, boolean canceledOnTouchOutside) {
        Dialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new CommonDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        ((CommonDialog) dialog).showTwoButtonDialog(leftStr, rightStr, centerStr, centerClickListener, rightStr2, rightClickListener);
        return dialog;
    }

    /**
     * The cancel flags are fixed here: back cancels, outside touch does not. showEditDialogLimited
     * gets a constant true as its last argument.
     */
    public static TipsDialog showTipsDialog(Activity activity, String title, String msg,
                                            String desc, String centerStr,
                                            DialogClickListener centerClickListener,
                                            String rightStr, DialogClickListener rightClickListener,
                                            boolean showCallServiceBtn) {
        TipsDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new TipsDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showEditDialogLimited(title, msg, desc, centerStr, centerClickListener, rightStr, rightClickListener, showCallServiceBtn, true);
        return dialog;
    }

    /**
     * Gets an AlertDialog.Builder styled with R.style.my_dialog, and with the holo-light theme
     * when getTheme can read it.
     */
    public static AlertDialog.Builder createAlertBuilder(Context context) {
        return createThemedBuilder(context, getTheme());
    }

    /**
     * Same behaviour as the overload at 497.
     */
    public static Dialog showCommonDialog(Activity activity, String leftStr, String msg, String centerStr,
                                          DialogClickListener centerClickListener, String rightStr, DialogClickListener rightClickListener, boolean cancelable, boolean canceledOnTouchOutside) {
        return showDialog(activity, leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener, cancelable, canceledOnTouchOutside);
    }

    /**
     * Resolves to the ConfirmDialog overload at 355 with icon type 0.
     */
    public static Dialog showConfirmDialog(Activity activity, String leftStr, String msg, String centerStr,
                                           DialogClickListener centerClickListener, String rightStr, DialogClickListener rightClickListener, boolean cancelable, boolean canceledOnTouchOutside) {
        return showDialog(activity, leftStr, msg, 0, centerStr, centerClickListener, rightStr, rightClickListener, cancelable, canceledOnTouchOutside);
    }

    /**
     * Builds a DetailDialog from status, gType and sysAdmin, and binds the person, red packet,
     * message and share list to it. It closes on back or outside touch.
     */
    public static DetailDialog showPersonDialog(final Activity activity, final String msgIconType, final Person person,
                                                final RedPacket indexd, Message2 msg, final List<ShareUser> groupShareList,
                                                final String status, final int gType, final String sysAdmin) {
        DetailDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }

        dialog = new DetailDialog(activity, status, gType, sysAdmin);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.bindData(msgIconType, person, indexd, msg, groupShareList, status);
        return dialog;
    }

    /**
     * Builds a two-button CommonDialog with fixed defaults, cancelable true and
     * canceledOnTouchOutside false, then centres its content view.
     */
    public static Dialog showNoticeDialog(Activity activity, String leftStr, String msg,
                                          String centerStr, DialogClickListener centerClickListener,
                                          String rightStr, DialogClickListener rightClickListener) {
        CommonDialog dialog = null;
        if (ActivityUtils.isActivityFinishing(activity)) {
            return dialog;
        }
        dialog = new CommonDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showTwoButtonDialog(leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener);
        // 居中显示
        if (dialog.getContentView() != null) {
            dialog.getContentView().setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    /**
     * Forwards to the Context overload at 696 with no centre button.
     */
    public static Dialog showDialog(Context context, String leftStr, String msg,
                                    String rightStr, DialogClickListener rightClickListener) {
        return showDialog(context, leftStr, msg, null, null, rightStr, rightClickListener, true, false);
    }

    /**
     * Has no isActivityFinishing check, because a plain Context need not be an Activity. The
     * dialog is always built.
     */
    public static Dialog showDialog(Context context, String leftStr, String msg,
                                    String centerStr, DialogClickListener centerClickListener,
                                    String rightStr, DialogClickListener rightClickListener, boolean cancelable, boolean canceledOnTouchOutside) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showTwoButtonDialog(leftStr, msg, centerStr, centerClickListener, rightStr, rightClickListener);
        return dialog;
    }

    /**
     * Looks up AlertDialog.THEME_HOLO_LIGHT by reflection and returns -1 when the field is missing
     * or any error occurs. The error message is logged.
     */
    private static int getTheme() {
        int theme = -1;
        try {
            Field fieldHoloLight = AlertDialog.class.getField("THEME_HOLO_LIGHT");
            if (fieldHoloLight != null) {
                // For a static field the object passed to Field.get is ignored.
                Integer val = (Integer) fieldHoloLight.get(AlertDialog.class);
                if (val != null) {
                    theme = val;
                }
            }
        } catch (Throwable t) {
            Logger.info("Error", t.getMessage());
        }
        return theme;
    }

    /**
     * Picks the two-argument Builder constructor when a theme was found, and falls back to the
     * one-argument one otherwise.
     */
    private static AlertDialog.Builder createThemedBuilder(Context context, int theme) {
        AlertDialog.Builder builder;
        // Both branches build on this wrapper, so R.style.my_dialog applies whichever constructor
        // is used.
        Context themedContext = new ContextThemeWrapper(context, R.style.my_dialog);
        
        if (theme == -1) {
            builder = new AlertDialog.Builder(themedContext);
        } else {
            try {
                // The Builder(Context, int) constructor is found by reflection. If it is absent or
                // newInstance throws, the catch falls back to the plain builder.
                Constructor constructor = AlertDialog.Builder.class.getConstructor(new Class[]{Context.class, Integer.TYPE});
                builder = (AlertDialog.Builder) constructor.newInstance(themedContext, theme);

            } catch (Throwable t) {
                builder = new AlertDialog.Builder(themedContext);
            }
        }
        return builder;
    }

    /**
     * One flag controls both back-key and outside-touch cancelling. With false it behaves like the
     * two-argument version.
     */
    public static LoadingDialog createWaitDialog(Context context,
                                                 String stringContent, boolean cancelable) {
        LoadingDialog progress = new LoadingDialog(context, R.style.v9DialogStyle);
        progress.setMessage(stringContent);
        progress.setCancelable(cancelable);
        progress.setCanceledOnTouchOutside(cancelable);
        Window window = progress.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        return progress;
    }

    /**
     * Overload resolution chooses this version for Activity arguments. It matches the Context
     * version: not cancelable, 90% opacity, returned unshown.
     */
    public static LoadingDialog createWaitDialog(Activity activity, String stringContent) {
        LoadingDialog progress = new LoadingDialog(activity, R.style.v9DialogStyle);
        progress.setMessage(stringContent);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        Window window = progress.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        return progress;
    }

    /**
     * Reuses the dialog_dept_group layout with other row texts and hides rows four and five. A
     * null or empty title keeps the layout's own placeholder and title text.
     */
    public static Dialog showDeptGroupDialogWithTitle(Activity activity, String title) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_dept_group, null);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) contentView.findViewById(R.id.center_placeHolder)).setText(title);
            ((TextView) contentView.findViewById(R.id.title)).setText(String.format(activity.getString(R.string.ext_478), title));
        }
        ((TextView) contentView.findViewById(R.id.row_one_text)).setText(R.string.ext_479);
        ((TextView) contentView.findViewById(R.id.row_two_text)).setText(R.string.ext_480);
        ((TextView) contentView.findViewById(R.id.row_three_text)).setText(R.string.ext_481);
        // Only rows one to three stay visible; GONE also removes the space rows four and five
        // would take up.
        contentView.findViewById(R.id.row_four).setVisibility(View.GONE);
        contentView.findViewById(R.id.row_five).setVisibility(View.GONE);
        dialog.setContentView(contentView);
        // 点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }
}
