/*
 * Provides one shared touch listener. It treats a release within 500 ms of the press as a click
 * and passes every event on to the view's parent and grandparent.
 */
package com.galvonex.im.chat.message;

import android.view.MotionEvent;
import android.view.View;

public class TouchForwardHelper {


    /**
     * Forwards touch events to the parent and grandparent views; a quick tap performs a click
     */
    public static View.OnTouchListener TOUCH_LISTENER = new View.OnTouchListener() {
        // lastDownTime lives in the single listener instance, so every view using this listener
        // shares one press time.
        long lastDownTime = 0;
        long clickTimeout = 500;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastDownTime < clickTimeout) {
                    v.performClick();
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                lastDownTime = System.currentTimeMillis();
            }
            // Forward touch events to the parent views.
            View itemView = (View) v.getParent();
            if (itemView != null) {
                itemView.onTouchEvent(event);
                View listView = (View) itemView.getParent();
                if (listView != null) {
                    listView.onTouchEvent(event);
                }
            }

            // Returning true consumes the event, so the touched view's own onTouchEvent does not
            // run. The click comes only from the performClick call above.
            return true;
        }
    };
}
