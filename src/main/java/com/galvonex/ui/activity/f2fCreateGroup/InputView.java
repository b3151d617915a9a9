/*
 * Shows one code digit slot that is a placeholder view (CIRCLE), a digit (NUMBER) or locked
 * (DONE). input moves CIRCLE to NUMBER on a digit and NUMBER back to CIRCLE on "delete", swapping
 * which child is visible; once setInputDone runs, every later input call does nothing.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class InputView extends FrameLayout {
    private View mView;
    private TextView mTextView;
    private InputState state;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.f2f_input_view, this);
        initView();
    }

    private void initView() {
        mView = findViewById(R.id.code);
        mTextView = findViewById(R.id.num);
        // Each slot starts as the placeholder.
        state = InputState.CIRCLE;
    }

    /**
     * Input text
     *
     * @param text a single digit or "delete"
     */
    public void input(String text) {
        // A locked slot ignores everything, including "delete"; so does "delete" on a placeholder,
        // or a digit on a slot that already shows one.
        if(!TextUtils.isEmpty(text) && state != InputState.DONE){
            if(state == InputState.NUMBER && TextUtils.equals(text, "delete")){
                state = InputState.CIRCLE;
                mTextView.setText("");
                mTextView.setVisibility(GONE);
                mView.setVisibility(VISIBLE);
            }else if(state == InputState.CIRCLE && text.compareTo("9") <= 0 && text.compareTo("0") >= 0){
                state = InputState.NUMBER;
                mTextView.setText(text);
                mTextView.setVisibility(VISIBLE);
                mView.setVisibility(GONE);
            }
        }
    }

    public void setInputDone() {
        state = InputState.DONE;
    }

    private enum InputState {
        CIRCLE,
        NUMBER,
        DONE
    }
}
