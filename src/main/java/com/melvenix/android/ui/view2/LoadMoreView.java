/*
 * Wraps an inflated list footer that shows a progress bar while loading, an optional end-of-list
 * text, or nothing. setState switches the visible children for the three LoadState values.
 * setStateDelayed posts the same switch onto the footer after a delay. The text setters only
 * change the label, which TheEnd shows when it is non-empty.
 */
package com.melvenix.android.ui.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;

public class LoadMoreView {

    protected View footerView;

    protected TextView textView;

    public enum LoadState {
        Idle, TheEnd, Loading
    }

    protected LoadState state = LoadState.Idle;

    private ProgressBar progressBar;

    private long animDuration;

    public LoadMoreView(Context context) {

        footerView = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        // Registering a listener makes the footer clickable, so taps on it are consumed and do
        // nothing.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        textView = (TextView) footerView.findViewById(R.id.textView);
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        setState(LoadState.Idle);

        // setState(Idle) above returns early because state already starts as Idle, so the footer
        // has to be hidden explicitly here.
        footerView.setVisibility(View.GONE);
    }

    public LoadState getState() {
        return state;
    }

    /**
     * The new state is applied through the footer's message queue after delayMillis, and the
     * equal-state check only runs at that point.
     */
    public void setStateDelayed(final LoadState newState, long delayMillis) {
        footerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(newState);
            }
        }, delayMillis);
    }

    @SuppressLint("NewApi")
    public void setState(final LoadState newState) {
        if (state == newState) {
            return;
        }

        state = newState;

        // Made visible on every change; the Idle branch below hides it again.
        footerView.setVisibility(View.VISIBLE);

        switch (newState) {
        case Loading:
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            break;

        case TheEnd:
            if (!TextUtils.isEmpty(textView.getText())) {
                textView.setVisibility(View.VISIBLE);

                // withLayer on ViewPropertyAnimator needs API 16, hence the version check and the
                // NewApi suppression.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    textView.animate().withLayer().alpha(1).setDuration(animDuration);
                }

            } else {
                textView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            break;

        default:
            footerView.setVisibility(View.GONE);

            break;
        }
    }

    public void setTextResource(int resId) {
        textView.setText(resId);
    }

    public View getView() {
        return footerView;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

}
