package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.account.login.DeepLinkLoginHelper;
import com.galvonex.account.register.LoginManager;
import com.galvonex.guide.GuideActivity;
import com.galvonex.ui.activity.DataMigrateActivity;
import com.galvonex.utils.DbMigrationHelper;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;

/**
 * The launcher (MAIN/LAUNCHER and the cloudhub:// deep links). It routes by the login state: a
 * token in the link logs in through SchemeRouter; a link naming a user and a company goes through
 * DeepLinkLoginHelper; a logged-out user gets the guide on first run
 * (it leads to login and registration) or else the login screen; a logged-in user whose database
 * must be migrated goes through DataMigrateActivity first; everyone else opens the home screen,
 * with the link if there is one.
 */
public class StartActivity extends KDBaseActivity {
    private static final String EXTRA_DB_MIGRATED = "extra_db_migrated";

    /**
     * Continues the start after the database migration. The intent StartActivity handed to the
     * migration comes back here and is routed again without a second migration check.
     */
    public static void startWithNextIntent(@Nullable Intent nextIntent) {
        Context context = MelvenixApplication.getContext();
        Intent intent = nextIntent != null ? new Intent(nextIntent) : new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtra(EXTRA_DB_MIGRATED, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldCheckGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route();
    }

    private void route() {
        // A link carrying a token logs in; the login helpers open the next screen.
        if (SchemeRouter.handleLaunchIntent(this)) {
            return;
        }
        // A link naming a user and a company (userId, eid) waits behind the login, or switches to
        // that company when its user is logged in elsewhere; any other cloudhub link opened while
        // logged out is kept, and home opens with it after the login.
        if (DeepLinkLoginHelper.getInstance().handleDeepLink(this)) {
            finish();
            return;
        }

        boolean isLogin = !TextUtils.isEmpty(UserPrefs.getToken()) && !TextUtils.isEmpty(UserPrefs.getTokenSecret());
        if (!isLogin) {
            // First run (no account ever entered) shows the guide; otherwise the login screen.
            if (TextUtils.isEmpty(AppPrefs.getInstance().getString("login_user_name"))) {
                GuideActivity.launch(this, false, true);
            } else {
                IntentHelper.startLoginFragment(this);
                finish();
            }
            return;
        }

        Intent intent = getIntent();
        boolean migrated = intent != null && intent.getBooleanExtra(EXTRA_DB_MIGRATED, false);
        if (!migrated && DbMigrationHelper.needsDbMigration()) {
            DataMigrateActivity.start(intent);
            finish();
            return;
        }

        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            IntentHelper.openHomeWithUri(this, data);
        } else {
            LoginManager.getInstance().openHomeIfOffline(this);
            finish();
        }
    }
}
