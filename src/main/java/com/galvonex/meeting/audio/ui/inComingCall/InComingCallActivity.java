/*
 * Shows an incoming voice-call screen that can wake the device and appear over the lock screen,
 * and hands all call logic to InComingCallPresenter. Activity lifecycle calls and bus events are
 * passed on to it. Ringing is scheduled on resume and cancelled on pause and destroy. A bus event
 * of type 1 carrying a channel id closes the screen when that id matches the call.
 */
package com.galvonex.meeting.audio.ui.inComingCall;

import android.os.Bundle;
import android.view.WindowManager;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.BusProvider;
import com.squareup.otto.Subscribe;
import com.galvonex.meeting.common.roomlist.TypedItem;

public class InComingCallActivity extends MelveNixFragmentActivity {
    private InComingCallPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call_incoming);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The presenter is built after setContentView because onReset looks up views in this
        // layout.
        presenter = new InComingCallPresenter(this);
        presenter.onReset();

        // Registration comes after the presenter exists, since delivered events call into it;
        // onDestroy unregisters to stop delivery.
        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroyView();
        BusProvider.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels any pending ring start and timeout and stops the ring player.
        presenter.onViewReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming schedules the delayed ring and the timeout again.
        presenter.onViewHidden();
    }

    @Subscribe
    public void onRingNotifyEvent(TypedItem item) {
        // Only events of type 1 are handled; their data is cast to a String channel id.
        switch (item.getType()) {
            case 1:
                presenter.finishIfSameChannel((String) item.getData());
                break;
        }
    }
}
