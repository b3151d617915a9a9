/*
 * Holds a deep link's user id, network id and link in a process-wide singleton so they survive a
 * trip through login. handleDeepLink parses the launching intent. When logged out with both ids
 * present it opens the phone login screen and keeps the state; when logged in it may switch
 * company right away. After login, resumeDeepLink either switches company or opens the home screen
 * with the kept link. Both paths clear the state through reset.
 */
package com.galvonex.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.register.AccountChecks;

public class DeepLinkLoginHelper {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static DeepLinkLoginHelper instance;
    private String userId;
    private String networkId;
    /**
     * Set only when the user is logged out and SchemeRouter treats the data string as a cloudhub
     * URI.
     */
    private String link;

    public static synchronized DeepLinkLoginHelper getInstance() {
        if (instance == null) {
            instance = new DeepLinkLoginHelper();
        }
        return instance;
    }

    /**
     * Switches company only when userId matches the current or stored Wb user id and networkId
     * differs from both the stored network id and open_eid. State is cleared in every case.
     * networkId is dereferenced, so callers check it first.
     */
    private boolean switchNetworkIfNeeded(Context context) {
        if (userId != null && (userId.equals(CurrentUser.get().getUserId())
                || userId.equals(UserPrefs.getWbUserId()))) {
            if (!networkId.equals(UserPrefs.getNetworkId())
                    && !networkId.equals(CurrentUser.get().open_eid)) {
                IntentHelper.switchCompany(context, networkId);
                reset();
                return true;
            }
        }
        reset();
        return false;
    }

    public boolean handleDeepLink(Activity activity) {
        // Clears leftovers from an earlier link so a link without ids cannot reuse old values.
        reset();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    userId = SchemeRouter.getQueryParam(dataString, "userId");
                    networkId = SchemeRouter.getQueryParam(dataString, "eid");
                    // The link is kept even when the ids are missing, so resumeDeepLink can still
                    // open it after login.
                    if (!AccountChecks.isLoggedIn() && SchemeRouter.isCloudhubUri(dataString)) {
                        link = dataString;
                    }
                    if (!StringUtils2.isNullOrBlank(userId) && !StringUtils2.isNullOrBlank(networkId)) {
                        if (!AccountChecks.isLoggedIn()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                            IntentHelper.startActivityWithBundle(activity, LoginActivity.class, bundle);
                            return true;
                        } else {
                            return switchNetworkIfNeeded(activity);
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean resumeDeepLink(Context context) {
        // Copied before reset clears the field.
        String pending = link;
        boolean isSwitchNet = false;
        if (!StringUtils2.isNullOrBlank(userId) && !StringUtils2.isNullOrBlank(networkId)) {
            isSwitchNet = switchNetworkIfNeeded(context);
        }
        reset();
        // A pending link opens only when no company switch started; a switch returns true without
        // opening it.
        if (!isSwitchNet && pending != null) {
            Intent home = new Intent(context, HomeMainFragmentActivity.class).setData(Uri.parse(pending));
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(home);
            return true;
        }
        return isSwitchNet;
    }

    public void reset() {
        userId = null;
        networkId = null;
        link = null;
    }
}
