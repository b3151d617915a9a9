package rorbin.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A number or text badge drawn over a target view. The setters return the badge, so that calls
 * can be chained.
 */
public interface Badge {

    /** Drag states told to an OnDragStateChangedListener. */
    int STATE_START = 1;
    int STATE_DRAGGING = 2;
    int STATE_DRAGGING_OUT_OF_RANGE = 3;
    int STATE_CANCELED = 4;
    int STATE_SUCCEED = 5;

    /** Told of each drag step of a draggable badge. */
    interface OnDragStateChangedListener {
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }

    /** A positive number shows it (over 99 as "99+"), 0 hides the badge and a negative number shows a dot. */
    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    /** null hides the badge and "" shows a dot. */
    Badge setBadgeText(String badgeText);

    String getBadgeText();

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeBackground(Drawable drawable, boolean clip);

    Badge setBadgeTextColor(int color);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    /** A listener makes the badge draggable; dragging it out of range bursts and hides it. */
    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    Badge bindTarget(View view);

    View getTargetView();

    void hide(boolean animate);
}
