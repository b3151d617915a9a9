package com.melvenix.android.tracking;

import com.galvonex.utils.RegisterTrackHelper;

/**
 * Records where the register/login flow was started from, for the register events that
 * TrackUtils reports (RegisterTrackHelper.State.clickSource: 1 is the startup page).
 */
public class RegisterTracker {

    /** The login/register button of the startup (guide) page was tapped. */
    public void recordLoginClick() {
        RegisterTrackHelper.State.clickSource = 1;
    }
}
