package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Bottom dialog holding the wheels a subclass builds in createView, with cancel and confirm
 * buttons; confirm hands the selection to the subclass.
 */
public abstract class BasePicker {

    protected Activity activity;
    protected int textSize = 16;
    protected int normalTextColor = 0xFF999999;
    protected int selectedTextColor = 0xFF333333;
    protected boolean lineVisible = true;
    protected int lineColor = 0xFF83CDE6;
    protected int offset = 2;
    protected int topTextColor = 0;
    protected int topBackgroundColor = 0;
    protected String titleText;
    private DialogInterface.OnDismissListener onDismissListener;
    protected int cancelTextColor = 0;
    protected int submitTextColor = 0;
    protected int cancelTextSize = 0;
    protected int submitTextSize = 0;
    protected int animationStyle = 0;
    private Dialog dialog;

    public BasePicker(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected abstract View createView();

    protected abstract void confirm();

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int selectedTextColor, int normalTextColor) {
        this.selectedTextColor = selectedTextColor;
        this.normalTextColor = normalTextColor;
    }

    /** Colour of the selected item; the other items keep theirs. */
    public void setTextColor(int textColor) {
        this.selectedTextColor = textColor;
    }

    /** Text colour of the cancel/confirm bar (0 keeps the buttons' own). */
    public void setTopTextColor(int topTextColor) {
        this.topTextColor = topTextColor;
    }

    /** Background of the cancel/confirm bar (0 keeps the default). */
    public void setTopBackgroundColor(int topBackgroundColor) {
        this.topBackgroundColor = topBackgroundColor;
    }

    /** Title between cancel and confirm; none when empty. */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    /** In sp; 0 keeps the default. */
    public void setCancelTextSize(int size) {
        this.cancelTextSize = size;
    }

    /** In sp; 0 keeps the default. */
    public void setSubmitTextSize(int size) {
        this.submitTextSize = size;
    }

    /** Window animation style of the dialog (0 keeps the default). */
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText(R.string.btn_dialog_cancel);
        Button ok = new Button(activity);
        ok.setText(R.string.btn_dialog_ok);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        bar.addView(cancel, half);
        if (titleText != null && titleText.length() > 0) {
            TextView title = new TextView(activity);
            title.setText(titleText);
            title.setGravity(Gravity.CENTER);
            if (topTextColor != 0) {
                title.setTextColor(topTextColor);
            }
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        }
        if (topTextColor != 0) {
            cancel.setTextColor(topTextColor);
            ok.setTextColor(topTextColor);
        }
        if (topBackgroundColor != 0) {
            bar.setBackgroundColor(topBackgroundColor);
        }
        if (cancelTextColor != 0) {
            cancel.setTextColor(cancelTextColor);
        }
        if (submitTextColor != 0) {
            ok.setTextColor(submitTextColor);
        }
        if (cancelTextSize > 0) {
            cancel.setTextSize(cancelTextSize);
        }
        if (submitTextSize > 0) {
            ok.setTextSize(submitTextSize);
        }
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        root.addView(createView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (animationStyle != 0) {
                window.setWindowAnimations(animationStyle);
            }
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                confirm();
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
