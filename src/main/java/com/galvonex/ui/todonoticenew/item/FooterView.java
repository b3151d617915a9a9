/*
 * Wraps an inflated loading_footer view that shows a spinner while loading and an end text when
 * the list is done, and hides itself when idle. setState keeps the footer, the text and the
 * progress bar in step with the current LoadState and skips a call for the state already held.
 * setStateDelayed makes the same change later on the view's message queue.
 */
package com.galvonex.ui.todonoticenew.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * 列表底部显示的 View
 */
public class FooterView {

    protected View footerView;
    private ProgressBar progressBar;
    protected TextView footerText;
    private long animDuration;

    protected LoadState state = LoadState.Idle;

    /**
     * 加载更多显示状态
     */
    public enum LoadState {
        // 空闲(隐藏)
        Idle,
        // 到底了
        TheEnd,
        // 正在加载
        Loading
    }

    public FooterView(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        // Registering a listener makes the footer clickable, so taps on it are taken here and do
        // nothing.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        footerText = (TextView) footerView.findViewById(R.id.textView);
        // Used as the fade duration for the end text.
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // state already starts as Idle, so this call returns at once; the next line is what
        // actually hides the footer.
        setState(LoadState.Idle);
        footerView.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    public void setState(LoadState state) {
        if (this.state == state)
            return;
        this.state = state;
        // Shown first, then hidden again by the default branch, so only Loading and TheEnd leave
        // the footer visible.
        footerView.setVisibility(View.VISIBLE);
        switch (state) {
            case Loading:
                footerText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;

            case TheEnd:
                footerText.setVisibility(View.VISIBLE);
                // ViewPropertyAnimator.withLayer needs API 16, so older devices show the text
                // without the fade.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerText.animate().withLayer().alpha(1f).setDuration(animDuration);
                }
                progressBar.setVisibility(View.GONE);
                break;

            default:
                footerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 延时设置状态
     *
     * @param delayMillis 延时时间
     */
    public void setStateDelayed(final LoadState state, long delayMillis) {
        // Posted on the footer's own queue, so it runs on the UI thread after delayMillis; earlier
        // posts are not cancelled and still apply in order.
        footerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delayMillis);
    }

    public LoadState getState() {
        return state;
    }

    public View getView() {
        return footerView;
    }

}
