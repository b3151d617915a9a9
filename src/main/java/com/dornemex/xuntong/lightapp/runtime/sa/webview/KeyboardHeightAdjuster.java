/*
 * Resizes an activity's content view to the part of the window left visible by the on-screen
 * keyboard. The constructor registers a global layout listener on the decor view. On each layout
 * pass, adjustContentHeight reads the visible display frame; only when its height changed does it
 * shrink the content's layout height or restore MATCH_PARENT, request a new layout, and tell the
 * optional listener whether the keyboard is showing. That listener registration is what keeps an
 * instance alive after attach returns.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.galvonex.common.util.StatusBarUtil;

public class KeyboardHeightAdjuster {
    private int                          lastVisibleHeight;
    private KeyboardListener             listener;
    private FrameLayout.LayoutParams     contentParams;
    private View                         contentView;
    private boolean                      fullscreen;

    private KeyboardHeightAdjuster(Activity activity) {
        this(activity, null);
    }

    public KeyboardHeightAdjuster(Activity activity, KeyboardListener listener) {
        this.listener = listener;
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        activity.getWindow()
            .getDecorView()
            .getViewTreeObserver()
            .addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        new KeyboardHeightAdjuster(activity);
    }

    public static void attachWithListener(Activity activity, KeyboardListener listener) {
        new KeyboardHeightAdjuster(activity, listener);
    }

    private void adjustContentHeight() {
        boolean isKeyboardShow = false;
        int visibleHeight = getVisibleFrameHeight();
        // lastVisibleHeight starts at 0, so the first layout pass always applies a height.
        // Unchanged heights return early; otherwise the requestLayout below would trigger the same
        // work on every following pass.
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = screenHeight - visibleHeight;
            // The keyboard counts as shown when more than a quarter of the root view is hidden;
            // for example, 800 of 2000px hidden exceeds 500.
            boolean flag = heightDifference > (screenHeight / 4);
            if (flag) {
                isKeyboardShow = true;
                // This value equals the visible height (1200 in that example); the status bar
                // height is added back unless the frame top is 0.
                int keyboardHeight = screenHeight - heightDifference;
                contentParams.height = keyboardHeight + (this.fullscreen ? 0 : StatusBarUtil.getStatusBarHeight());
            } else {
                // MATCH_PARENT restores the full height once the keyboard is gone.
                contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(isKeyboardShow);
            }
        }
    }

    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        // Must run before the height is applied, because adjustContentHeight reads fullscreen
        // right after this call.
        this.fullscreen = r.top == 0;
        return r.bottom - r.top;
    }

    public interface KeyboardListener {
        public void onKeyboardVisibilityChanged(boolean isKeyboardShow);
    }

}
