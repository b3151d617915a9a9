/*
 * Asks for confirmation of a meeting, with scrollable content text and a ring toggle. Tapping the
 * ring row flips the icon view's selected state, which is the only place that choice is held. The
 * right button dismisses and reports the current selection to the listener, while the left button
 * only dismisses.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 *  会议弹窗，可选择是否响铃
 */
public class MeetingLargeDialog extends DialogUtils {

    protected TextView leftButton;
    protected TextView rightButton;
    private ImageView ringIcon;//响铃图标
    /**
     * Called without a null check, so it must be non-null when the right button is pressed.
     */
    private ConfirmListener confirmListener;//回调

    public MeetingLargeDialog(Context context, ConfirmListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mydialog_meeting_large;
    }


    @Override
    public void initViews() {
        // Assigns the inherited contentView field, so the base class's content handling targets
        // this scrolling view.
        this.contentView = (TextView) findViewById(R.id.mydialog_metting_large_content);
        // Lets text longer than the view's height scroll inside the TextView.
        contentView.setMovementMethod(new ScrollingMovementMethod());//设置滚动
        this.leftButton = (TextView) findViewById(R.id.mydialog_metting_large_btn_left);
        this.rightButton = (TextView) findViewById(R.id.mydialog_metting_large_btn_right);
        ringIcon = (ImageView) findViewById(R.id.mydialog_metting_large_iv_ring);
        LinearLayout ring = (LinearLayout) findViewById(R.id.mydialog_metting_large_ll_ring);
        ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置响铃图标
                ringIcon.setSelected(!ringIcon.isSelected());
            }
        });


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Read after dismiss(); the value still comes from the icon view's selected state.
                confirmListener.onConfirm(ringIcon.isSelected());//是否响铃
            }
        });
    }


    public interface ConfirmListener {
        public void onConfirm(boolean isRing);//是否响铃
    }
}
