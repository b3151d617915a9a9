/*
 * Debounces text input from a TextWatcher: every change is passed straight to onTextInput, and
 * onInputSettled fires once the text has stayed unchanged for delayMillis. Each afterTextChanged
 * stamps lastInputTime and posts a delayed check on a main-thread Handler; the check fires only if
 * no newer change has replaced that stamp.
 */
package com.galvonex.search.result2;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.galvonex.utils.Logger;

public class InputDebouncer implements TextWatcher {

    private final String LOG_TAG = "InputDamming";
    private volatile long lastInputTime = 0;
    /**
     * Default wait of 500 ms, used by the no-argument constructor.
     */
    private long delayMillis = 500;
    private DebounceListener listener;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public InputDebouncer() {

    }

    public InputDebouncer(long delayMillis, DebounceListener listener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Both branches post the same check; they differ only in what is logged.
        if (lastInputTime == 0) {
            Logger.warn(LOG_TAG, "首次触发输入");
            lastInputTime = System.currentTimeMillis();
            scheduleCallback(text, lastInputTime);
        } else {
            Logger.warn(LOG_TAG, "TextChanged 间隔 = " + (System.currentTimeMillis() - lastInputTime));
            lastInputTime = System.currentTimeMillis();
            scheduleCallback(text, lastInputTime);
        }
    }

    private void scheduleCallback(final String s, final long inputTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stale posts are dropped by comparing stamps. Example with 500 ms: changes at 0
                // and 300 ms post checks for 500 and 800 ms; at 500 the stamp is 300, so only the
                // 800 ms check reports the later text. Resetting to 0 marks the next change as the
                // start of a new burst.
                if (inputTime == lastInputTime) {
                    lastInputTime = 0;
                    Logger.warn(LOG_TAG, "终结输入触发");
                    if (listener != null) {
                        listener.onInputSettled(s);
                    }
                }
            }
        }, delayMillis);
    }

    public void setListener(DebounceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextInput(s.toString());
        }
    }

    public interface DebounceListener {
        void onTextInput(String input);

        void onInputSettled(String inputSettled);
    }
}
