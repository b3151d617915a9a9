/*
 * A TextView that shows a count of seconds, updated once per second. startTimer and
 * startClockTimer each schedule a TimerTask on a java.util.Timer background thread. The task steps
 * mDuration, formats it into durationText, and posts setText through mHandler to the thread that
 * built the view. mStarted allows only one run at a time. stopTimer clears it so a later start can
 * schedule again; stopTimer also runs on detach and when a countdown goes below zero.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvonex.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTextView extends TextView {
    /**
     * Created in init on the constructing thread; the timer thread posts each text update through
     * it, because views may only be changed from the UI thread.
     */
    private Handler mHandler;

    private Timer mTimer;

    /**
     * Current count in seconds. The timer thread writes it on each tick and getDurationSec reads
     * it.
     */
    private long mDuration;

    /**
     * Scratch Calendar whose fields are overwritten on every tick before formatting.
     */
    private Calendar calendar;

    private boolean countDown;

    private SimpleDateFormat hourFormat;

    private SimpleDateFormat minuteFormat;


    private boolean mStarted;

    /**
     * Last formatted value. The posted Runnable reads it when it runs, so it shows whatever the
     * latest tick wrote.
     */
    private String durationText;

    private String appendString;

    public TimerTextView(Context context) {
        super(context);

        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Uses the same start, step and stop flow as startTimer. The text is formatted from
     * DateFormatUtils.currentTimeMillis() rather than from the calendar, but the hour count still
     * picks which pattern is used.
     */
    private void startClockTimer(long duration, boolean isCountDown) {
        if(!mStarted) {
            mStarted = true;
            countDown = isCountDown;
            mDuration = duration;

            // stopTimer nulls mTimer after cancelling it, and a cancelled Timer accepts no new
            // tasks, so a restart needs a fresh one.
            if (mTimer == null) {
                mTimer = new Timer();
            }

            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (countDown)
                        mDuration--;
                    else
                        mDuration++;

                    if (mDuration < 0)
                        stopTimer();
                    else {
                        calendar.setTimeInMillis(mDuration * 1000);
                        calendar.set(Calendar.HOUR_OF_DAY, (int)mDuration / 3600);
                        if((mDuration / 3600) > 0){
                            durationText = hourFormat.format(DateFormatUtils.currentTimeMillis());
                        }else{
                            durationText = minuteFormat.format(DateFormatUtils.currentTimeMillis());
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getVisibility() == VISIBLE) {
                                    setText(durationText + appendString);
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = null;
        mStarted = false;
    }

    public void startCountUp(long duration) {
        startTimer(duration, false);
    }

    public void startCountUpClock(long duration) {
        startClockTimer(duration, false);
    }

    /**
     * Starts a per-second tick from duration seconds, counting down when isCountDown is true; the
     * call is ignored while a run is active. With zero delay the first tick fires at once, so the
     * first value shown is already duration minus or plus one.
     */
    public void startTimer(long duration, boolean isCountDown) {
        if(!mStarted){
            mStarted = true;
            countDown = isCountDown;
            mDuration = duration;

            if(mTimer == null){
                mTimer = new Timer();
            }

            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (countDown)
                        mDuration--;
                    else
                        mDuration++;

                    // A countdown stops on the tick that takes it below zero, so 0 is the last
                    // value shown; starting at 2 shows 1, then 0, then stops. Counting up has no
                    // upper stop.
                    if (mDuration < 0)
                        stopTimer();
                    else {
                        // Example: mDuration 3726 sets HOUR_OF_DAY to 1 and MINUTE to 3726 % 3600
                        // / 60 = 2, with seconds taken from the 3726000 ms value. Since 1 > 0, the
                        // hour pattern is used; below 3600 the minute pattern is used.
                        calendar.setTimeInMillis(mDuration * 1000);
                        calendar.set(Calendar.HOUR_OF_DAY, (int)mDuration / 3600);
                        calendar.set(Calendar.MINUTE, (int)(mDuration % 3600 / 60));
                        if((mDuration / 3600) > 0){
                            durationText = hourFormat.format(calendar.getTime());
                        }else{
                            durationText = minuteFormat.format(calendar.getTime());
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Text is pushed only while the view is visible. durationText
                                // still updates, so the next visible tick catches up.
                                if (getVisibility() == VISIBLE) {
                                    setText(durationText + appendString);
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Seconds as of the last tick, written from the Timer thread.
     */
    public long getDurationSec() {
        return mDuration;
    }

    public String getDurationStr() {
        return durationText;
    }

    /**
     * Called from every constructor so the handler, timer, calendar and default patterns exist
     * before any start call.
     */
    protected void init() {
        mHandler = new Handler();

        mTimer = new Timer();

        mDuration = 0;

        calendar = Calendar.getInstance();

        mStarted = false;

        durationText = "";

        appendString = "";

        setFormatStr("mm:ss", "HH:mm:ss");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the Timer so its thread stops stepping and posting to a view that is no longer
        // attached. A later start then builds a new Timer.
        stopTimer();
    }

    public void setApendString(String apendStr){
        appendString = apendStr;
    }

    /**
     * The first pattern applies while the count is under 3600 seconds, the second from one hour
     * up. Changing them during a run affects the next tick.
     */
    public void setFormatStr(String minuteFormatStr, String hourStrFormat){
        hourFormat = new SimpleDateFormat(hourStrFormat);
        minuteFormat = new SimpleDateFormat(minuteFormatStr);

    }
}
