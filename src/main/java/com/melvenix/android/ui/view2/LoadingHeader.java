/*
 * Wraps an inflated list header holding a Lottie animation view, a progress bar and a status text.
 * Only the Loading state leaves the header visible, showing the animation and a loading string.
 * TheEnd and Idle both hide the header, though TheEnd still sets its finished text and fades it
 * in. Strings come from the application context, not the constructor's context.
 */
package com.melvenix.android.ui.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class LoadingHeader {

    protected View headerView;

    public enum HeaderState {
        Idle, TheEnd, Loading
    }

    protected HeaderState state = HeaderState.Idle;

    private ProgressBar progressBar;

    private LottieAnimationView animationView;

    protected TextView textView;

    private long animDuration;

    public LoadingHeader(Context context) {

        headerView = LayoutInflater.from(context).inflate(R.layout.loading_header, null);
        // The empty listener makes the header clickable, so taps on it are consumed.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
        animationView = (LottieAnimationView) headerView.findViewById(R.id.lt_refresh);
        textView = (TextView) headerView.findViewById(R.id.textView);
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        setState(HeaderState.Idle);

        // setState(Idle) above returns early because state already starts as Idle, so the header
        // is hidden explicitly here.
        headerView.setVisibility(View.GONE);
    }

    /**
     * Hands callers the animation view itself; this class only toggles its visibility.
     */
    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    public HeaderState getState() {
        return state;
    }

    @SuppressLint("NewApi")
    public void setState(final HeaderState newState) {
        // Repeating the current state returns without touching any view.
        if (state == newState) {
            return;
        }

        state = newState;

        switch (newState) {
        case Loading:
            headerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(MelvenixApplication.getContext().getString(R.string.v9loading_text3));
            // The plain progress bar stays hidden; the Lottie view serves as the loading
            // indicator.
            progressBar.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            break;

        case TheEnd:
            headerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(MelvenixApplication.getContext().getString(R.string.v9loading_text4));
            // withLayer needs API 16, hence this check and the NewApi suppression on the method.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                textView.animate().withLayer().alpha(1).setDuration(animDuration);
            }
            progressBar.setVisibility(View.GONE);
            animationView.setVisibility(View.GONE);
            break;

        // Idle only hides the header and leaves its children as they were.
        default:
            headerView.setVisibility(View.GONE);

            break;
        }
    }

    public View getView() {
        return headerView;
    }

}
