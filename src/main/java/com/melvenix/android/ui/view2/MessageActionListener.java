/*
 * Callback contract for reacting when a message is selected or updated.
 */
package com.melvenix.android.ui.view2;

import com.dornemex.eas.eclite.model.Message2;

public interface MessageActionListener {
    public void onMessageSelected(Message2 message);

    public void onMessageUpdated(Message2 message);
}
