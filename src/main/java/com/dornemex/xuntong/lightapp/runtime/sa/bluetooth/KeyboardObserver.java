/*
 * Detects the soft keyboard appearing or disappearing by tracking the height of the window's
 * visible display frame on each global layout of a view. A change of more than 150 pixels from the
 * previous layout counts as shown or hidden; smaller changes are ignored.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardObserver {

    private static class SingletonHolder {
        public static final KeyboardObserver instance = new KeyboardObserver();
    }

    public static KeyboardObserver getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each call adds a new layout listener with its own remembered height, and nothing here
     * removes it.
     */
    public void observe(final View view, final KeyboardListener listener) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect r = new Rect();
                    private int mPreviousHeight;

                    @Override
                    public void onGlobalLayout() {

                        view.getWindowVisibleDisplayFrame(r);
                        int height = r.height();
                        // The first layout only records a baseline, since mPreviousHeight starts
                        // at zero. Example: 1800 then 1000 gives 1800 > 1150, so shown; back to
                        // 1800 gives 1150 < 1800, so hidden.
                        if (mPreviousHeight != 0) {
                            if (mPreviousHeight > (height + 150)) {
                                // Keyboard probably just became visible
                                int keyboardHeight = view.getHeight() - r.bottom;

                                listener.onKeyboardShown(keyboardHeight);
                            } else if ((mPreviousHeight + 150) < height) {
                                // Keyboard probably just became hidden
                                listener.onKeyboardHidden();
                            }
                        }
                        mPreviousHeight = height;
                    }
                });
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
