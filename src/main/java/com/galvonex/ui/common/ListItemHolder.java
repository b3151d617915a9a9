/*
 * Base for list-row holders. It keeps the context and an optional badge, and decides which status
 * badge a person's avatar shows. Subclasses must supply readAttributes.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;

public abstract class ListItemHolder {
    public BadgeView badgeView;
    public Context mContext;

    public ListItemHolder(Context context) {
        this.mContext = context;
    }

    /**
     * Hides the badge when isLeave is true and otherwise shows the unactivated text. The level is
     * passed as both arguments of showAvatarTip.
     */
    public static void showUnactivedBadge(BadgeView badgeView, boolean isLeave, int level) {
        if (badgeView != null) {
            if (isLeave) {
                badgeView.hide();
            } else {
                badgeView.setText(R.string.user_status_unactived);
                badgeView.showAvatarTip(level, level);
            }
        }
    }

    /**
     * Shows the leave text only when isShow is true.
     */
    public static void showLeaveBadge(BadgeView badgeView, boolean isShow, int level) {
        if (badgeView != null) {
            if (!isShow) {
                badgeView.hide();
            } else {
                badgeView.setText(R.string.user_is_leave);
                badgeView.showAvatarTip(level, level);
            }
        }
    }

    public abstract void readAttributes(AttributeSet attributeSet);

    public void hideBadge(BadgeView badgeView) {
        if (badgeView != null) {
            badgeView.hide();
        }
    }

    /**
     * Does nothing if either the badge or the person is null.
     */
    public void updateBadge(BadgeView badgeView, Person person, int level) {
        if (badgeView != null && person != null) {
            // Compares against CurrentUser.get().id, so the current user never gets a badge. A
            // person with a null id is treated as someone else.
            if (person.id != null && person.id.equals(CurrentUser.get().id)) {
                badgeView.hide();
            } else {
                badgeView.hide();
                // Inactive is checked before unopened, so a named person who is both shows the
                // leave badge. A blank name shows neither badge.
                if (!person.isAcitived() && !StringUtils2.isNullOrBlank(person.name)) {
                    showLeaveBadge(badgeView, true, level);
                } else if (!person.hasOpened() && !StringUtils2.isNullOrBlank(person.name))
                    showUnactivedBadge(badgeView, false, level);
                else {
                    badgeView.hide();
                }
            }

        }
    }
}
