/*
 * Shows a one-row popup with three flash choices (keep on, auto, off), marks the one that matches
 * the current FlashMode as selected, and reports the tapped choice to a FlashSwitchListener. The
 * constructor inflates the layout, sets the selection and click handling, and sizes the window;
 * the caller then sets the listener and calls show. A tap reports onModeSelected and then calls
 * dismiss, which reports onDismissed before closing, so a tap with a listener set yields both
 * callbacks in that order.
 */
package com.galvonex.camera.ui.widget;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.camera.capture.FlashMode;
import com.galvonex.utils.ScreenUtils;

public class FlashSwitchPopup extends PopupWindow implements View.OnClickListener {
    private FlashSwitchListener listener;
    /**
     * Read in two places: at construction it picks the keep-on label, and on a tap it decides
     * whether keep-on means FlashMode.on (value 1003) or FlashMode.torch (any other value).
     */
    private int labelType;

    public FlashSwitchPopup(Context context, FlashMode mode, int labelType) {
        super();
        this.labelType = labelType;
        View view = View.inflate(context, R.layout.popwindow_flash_switch, null);
        TextView keepOnBtn = (TextView) view.findViewById(R.id.keepOnBtn);
        TextView autoBtn = (TextView) view.findViewById(R.id.autoBtn);
        TextView closeBtn = (TextView) view.findViewById(R.id.closeBtn);
        keepOnBtn.setText(labelType == 1003
                ? R.string.ext_171
                : R.string.tip_keep_on);
        applySelection(keepOnBtn, autoBtn, closeBtn, mode);
        bindClickListeners(keepOnBtn, autoBtn, closeBtn);
        setContentView(view);
        // The window is the screen width less 136dp, and show places it 68dp from the left, so it
        // sits centred with 68dp on each side; a 360dp-wide screen gives a 224dp popup.
        setWidth(ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 136));
        setHeight(DensityUtils.dip2px(context, 44));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.color.transparent, null));
        setAnimationStyle(R.style.showFlashLightSwitchStyle);
    }

    private void bindClickListeners(TextView keepOnBtn, TextView autoBtn, TextView closeBtn) {
        keepOnBtn.setOnClickListener(this);
        autoBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    /**
     * torch and on both select the keep-on button, so either current mode shows as keep-on; a
     * FlashMode value not listed here leaves all three unselected.
     */
    private void applySelection(TextView keepOnBtn, TextView autoBtn, TextView closeBtn, FlashMode mode) {
        switch (mode) {
            case torch:
            case on:
                keepOnBtn.setSelected(true);
                autoBtn.setSelected(false);
                closeBtn.setSelected(false);
                break;
            case off:
                keepOnBtn.setSelected(false);
                autoBtn.setSelected(false);
                closeBtn.setSelected(true);
                break;
            case auto:
                keepOnBtn.setSelected(false);
                autoBtn.setSelected(true);
                closeBtn.setSelected(false);
                break;
        }
    }

    public void setListener(FlashSwitchListener listener) {
        this.listener = listener;
    }

    public void show(View view) {
        showAtLocation(view, Gravity.NO_GRAVITY, DensityUtils.dip2px(view.getContext(), 68), 0);
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDismissed();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap neither reports a mode nor closes the popup.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.keepOnBtn:
                // Keep-on maps back to the mode that matches the label chosen in the constructor.
                listener.onModeSelected(labelType == 1003 ? FlashMode.on : FlashMode.torch);
                dismiss();
                break;
            case R.id.autoBtn:
                listener.onModeSelected(FlashMode.auto);
                dismiss();
                break;
            case R.id.closeBtn:
                listener.onModeSelected(FlashMode.off);
                dismiss();
                break;
        }

    }

    public interface FlashSwitchListener {
        void onDismissed();

        void onModeSelected(FlashMode mode);
    }

}
