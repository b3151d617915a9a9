package com.melvenix.android.util;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melvenix.android.emoji.PageState;
import com.melvenix.android.prefs.UserPrefs;

/**
 * 来点状态监听
 * 
 */
public class PhoneStateMonitor {
    private static CallStateListener phoneListener;

    /**
     * Monitoring starts only when auto-answer is on, and always stops itself after 35 seconds.
     * Each call starts a new listener and stop thread. The static field keeps only the latest
     * listener, so an earlier one is unregistered before it is replaced.
     */
    public static void startMonitoring(Context context){
        if(UserPrefs.isAutoAnswer()){
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);// 获取系统服务
            if(tm != null){
                if(phoneListener != null){
                    tm.listen(phoneListener, 0);
                }
                phoneListener = new CallStateListener(context);
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE); // 开始监听电话状态
            }
            stopMonitoringDelayed(context,35*1000);
        }       
    }
    
    public static void stopMonitoring(Context context){
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null && phoneListener != null){
            // Listening with 0 unregisters the listener. The page state is reset even when there
            // is no listener to remove.
            tm.listen(phoneListener, 0);
        }
        PageState.resetState();
    }
    
    public static void stopMonitoringDelayed(final Context context,final long delayMillis){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally{
                    // Stopping in finally means that an interrupted sleep ends monitoring early
                    // rather than never.
                    stopMonitoring(context);
                }
            }
        }).start();
    }

    /**
     * Watches the call the free-call service places back to this phone: when it rings it is
     * answered (where the system lets the app do so) and the waiting screen is told with a
     * PageState of 1; once the call is taken or ends the screen is closed with state 0.
     */
    static class CallStateListener extends PhoneStateListener {
        private final Context context;

        CallStateListener(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                try {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null) {
                        telecomManager.acceptRingingCall();
                    }
                } catch (SecurityException e) {
                    // ANSWER_PHONE_CALLS not granted: the user answers by hand.
                }
                PageState pageState = new PageState();
                pageState.state = 1;
                BusProvider.postToMainThread(pageState);
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                PageState.resetState();
            }
        }
    }
}
