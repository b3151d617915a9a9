/*
 * Closes the host activity after a successful scheme route, holding it only weakly so this
 * callback does not keep it alive. On success it waits 200 ms and then plays the assistant
 * screen's exit animation or calls a plain finish.
 */
package com.galvonex.assistant;

import android.app.Activity;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ui.AssistantActivity;

import java.lang.ref.WeakReference;

public class ActivityCloser implements SchemeRouter.ResultCallback {

    private WeakReference<Activity> activityRef;

    public ActivityCloser(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResult(boolean isSuccess) {

        if (!isSuccess) return;

        if (activityRef.get() == null || activityRef.get().isFinishing()) return;

        activityRef.get().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked because the activity may have been collected or started finishing
                // during the 200 ms delay.
                if (activityRef.get() == null || activityRef.get().isFinishing()) return;

                if (activityRef.get() instanceof AssistantActivity) {
                    ((AssistantActivity) activityRef.get()).exitWithAnimation();
                } else {
                    activityRef.get().finish();
                }
            }
        }, 200);
    }
}
