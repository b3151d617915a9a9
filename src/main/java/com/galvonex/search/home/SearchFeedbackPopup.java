/*
 * Shows a full-screen popup holding a feedback QR code image, dismissed by tapping its root view.
 * A long press on the image decodes the bundled QR drawable and then opens a list dialog to save
 * the image or act on the decoded text. The decode callback fills qrContent and may trim
 * menuItems, and both are read later when a menu item is chosen, so the dialog is only shown from
 * inside that callback.
 */
package com.galvonex.search.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.util.ImageSaveUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.common.util.QrCodeUtils;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-反馈二维码
 */

public class SearchFeedbackPopup extends PopupWindow {
    /**
     * Used as the context for the dialog, resources, scanners and toasts, and as the anchor window
     * in show2.
     */
    private Activity mActivity;
    private ListDialog menuDialog;
    /**
     * String resource ids shown as dialog rows; the selection listener receives one of these ids
     * back.
     */
    private List<Integer> menuItems;
    /**
     * Text decoded from the bundled QR image, still null until a decode has reported data.
     */
    private String qrContent;

    public SearchFeedbackPopup(Activity activity, View root) {
        // The final true makes the popup focusable, and MATCH_PARENT in both directions makes it
        // cover the window.
        super(root, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        setAnimationStyle(R.style.pop_anim_style);
        bindViews(root);
    }

    /**
     * The dialog and its three rows are built on the first long press only; the decode runs on
     * every long press.
     */
    private void showMenu() {
        // Because the list is created once, a row removed in onScanError stays removed for the
        // rest of this popup's life.
        if (menuDialog == null) {
            menuDialog = new ListDialog(mActivity);
            menuItems = new ArrayList<>();
            menuItems.add(R.string.save_to_local);
            menuItems.add(R.string.btn_dialog_qrcode);
            menuItems.add(R.string.btn_dialog_cancel);
        }
        decodeQrCode();
    }

    private void decodeQrCode() {
        Bitmap temp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.feedback_group_qrcode);
        // The menu is opened from the callback on both the data and the error path, so the parse
        // row is shown or dropped before the dialog appears.
        QrcodeEncoder.newBitmapScanner(temp, new QrcodeCallback() {
            @Override
            public void onScanProgress(int progress, Object data) {
                // With null data qrContent keeps its earlier value, so the parse row stays but
                // does nothing unless an earlier decode succeeded.
                if (data != null) {
                    qrContent = ((QrCodeResult) data).getText();
                }
                showMenuDialog();
            }

            @Override
            public void onScanError(String reason) {
                // remove the menu entry by value, not by index
                menuItems.remove((Integer)R.string.btn_dialog_qrcode);
                showMenuDialog();
            }

            @Override
            public void onScanComplete() {

            }
        }).cancel();
    }

    private void showMenuDialog() {
        menuDialog.showResIds(menuItems, new ListDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int resId) {
                // The dialog is closed before the action runs. The cancel row has no case, so
                // choosing it only closes the dialog.
                menuDialog.dismiss();
                switch (resId) {
                    case R.string.save_to_local:
                        // The image is decoded afresh from the drawable instead of reusing the
                        // bitmap from decodeQrCode.
                        final Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.feedback_group_qrcode);
                        ImageSaveUtils.saveBitmapToGallery(mActivity, bitmap, "feedback_group_qrcode.png");
                        break;
                    case R.string.btn_dialog_qrcode:
                        // Stops the parse from running when no decode has produced text yet.
                        if (!StringUtils2.isEmpty(qrContent)) {
                            parseQrCode(qrContent);
                        }
                        break;
                }
            }
        });
    }

    private void bindViews(View root) {
        final ImageView qrCodeIv = (ImageView) root.findViewById(R.id.feedback_qrcode_iv);
        qrCodeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu();
                // Returning true consumes the long press.
                return true;
            }
        });
        final ImageView headIconIv = (ImageView) root.findViewById(R.id.feed_back_group_header_icon);
        headIconIv.setImageBitmap(QrCodeUtils.toRoundBitmap(QrCodeUtils.getBitmap(R.drawable.search_feedback_header_icon)));

        // A tap on the popup's root view closes the whole popup.
        root.findViewById(R.id.feedback_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void parseQrCode(@NonNull String content) {
        // Only a failure gets a response here: it shows a short toast.
        QrcodeEncoder.newScannerFromText(mActivity, content).registerListener(new QrcodeCallback() {
            @Override
            public void onScanProgress(int progress, Object data) {

            }

            @Override
            public void onScanError(String reason) {
                Toast.makeText(mActivity, R.string.qr_code_parse_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onScanComplete() {

            }
        });
    }

    public void show2() {
        // Centered on the activity's decor view with zero offsets; the size set in the constructor
        // makes it fill the window.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
