package com.melvenix.android.util;

import android.os.CountDownTimer;
import android.os.Handler;

public class PollTimer {
	private CountDownTimer countDownTimer = null;
	private Handler mHandler = null;
	
	public PollTimer() {
		// Bound to the looper of the thread that constructs this, which must have one.
		mHandler = new Handler();
	}
	
	/**
	 * Posting keeps cancel and restart on the handler thread; a new countdown always replaces the
	 * running one.
	 */
	public void startCountdown(final long millisInFuture, final PollListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cancelTimer();
				countDownTimer = new CountDownTimer(millisInFuture, 1000) {

					@Override
					public void onFinish() {
						if (listener != null) {
							listener.onCountdownFinish();
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						if (listener != null) {
							// Ticks come about once a second. Seconds are truncated, so 2999 ms
							// reports 2.
							listener.onCountdownTick(millisUntilFinished / 1000);
						}
					}
					
				};
				countDownTimer.start();
			}
		});
		
	}
	
	public void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	
	public interface PollListener {
		public void onCountdownTick(long secondsUntilFinished);
		public void onCountdownFinish();
	}
}
