/*
 * Adds lifecycle logging, day or night theme selection, per-language context wrapping, event-bus
 * registration, a single permission callback and fragment show/hide helpers to an AppCompat
 * activity. Lifecycle callbacks log through the shared logBuilder under the melvenix tag. onResume
 * registers with the bus and onPause unregisters, tying bus delivery to the resumed period. A
 * permission request stores its callback, which onRequestPermissionsResult later feeds with the
 * system's answer unless the permissions were already held.
 */
package com.melvenix.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.hqy.yzj.R;
import com.melvenix.android.util.BusProvider;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.language.LanguageContext;
import com.galvonex.language.LanguageManager;
import com.galvonex.ui.theme.ActivityListenerManager;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity {

    protected String mClassName;

    protected StringBuffer logBuilder = new StringBuffer();
    /**
     * Holds the callback of the latest requestPermissions call. It is never cleared, and a newer
     * request replaces it, so results of an earlier pending request reach the newer callback.
     */
    private PermissionCallback permissionCallback = null;

    /**
     * Chooses the night or default style from ActivityListenerManager's night-mode flag; it has to
     * run before the layout is inflated, because views already inflated keep their old theme.
     */
    private void applyTheme() {

        if (ActivityListenerManager.isNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DefaultTheme);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Only this layout-id overload applies the theme; the View-based setContentView overloads
        // are not overridden and use whatever theme is already set.
        applyTheme();

        getDelegate().setContentView(layoutResID);


    }

    @Override
    public void finish() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".finish()").toString());
        super.finish();
    }

    /**
     * Hides from and shows or adds to within one transaction, so both changes apply together. The
     * same fragment passed as both arguments does nothing, and either argument may be null.
     * Example: from null and a to not yet added puts to into containerId under tag, where
     * findFragment(tag) can later find it.
     */
    public void switchFragment(int containerId, Fragment from, Fragment to, String tag) {

        if (from != to) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (from != null) {
                if (from.isAdded())
                    transaction.hide(from);
            }

            if (to != null) {
                if (to.isAdded()) {
                    transaction.show(to);
                } else {
                    transaction.add(containerId, to, tag);
                }
            }
            // Allowing state loss lets this commit after the state has been saved, but such a
            // change may be missing when the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void requestPermissions(int requestCode, @NonNull PermissionCallback permissionCallback,
                                   @NonNull String... permissions) {

        if (this.permissionCallback != permissionCallback)
            this.permissionCallback = permissionCallback;
        // When the permissions are already held, the callback runs at once on this thread with
        // every requested name; otherwise the answer arrives later through
        // onRequestPermissionsResult.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                list.add(permissions[i]);
            }
            permissionCallback.onPermissionsGranted(requestCode, list);
        } else {
            PermissionUtils.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Only on API 24 and later is the base context wrapped with LanguageManager's locale;
        // older versions get the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageContext.wrapContext(newBase, LanguageManager.getLocale()));
        } else {
            super.attachBaseContext(newBase);
        }

    }

    /**
     * Returns null when no fragment carries the tag, e.g. before switchFragment has added it.
     */
    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onAttachedToWindow()").toString());
    }

    @Override
    public void onBackPressed() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onBackPressed()").toString());
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onConfigurationChanged()").append(newConfig.toString()).toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLocalClassName gives the name relative to the app package, so a subclass in a
        // subpackage logs as e.g. "ui.MainActivity", unlike the simple name BaseActivity uses.
        mClassName = getLocalClassName();
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onCreate()").toString());
    }

    @Override
    protected void onDestroy() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onDestroy()").toString());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onNewIntent()").toString());
    }

    @Override
    protected void onPause() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onPause()").toString());
        super.onPause();
        // Unregistered after super.onPause, pairing with the registration in onResume so the
        // activity gets bus events only while resumed.
        BusProvider.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are dropped when no request has set a callback; the callback is kept afterwards.
        if (permissionCallback != null) {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults,
                    permissionCallback);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onRestart()").toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onRestoreInstanceState()").toString());

        // Marker entry put into the restored state as a workaround
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        // Called after the marker is added, so the superclass restores from a bundle that already
        // holds it.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onResume()").toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onSaveInstanceState()").toString());
    }

    @Override
    public boolean onSearchRequested() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onSearchRequested()").toString());
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onStart()").toString());
    }

    @Override
    protected void onStop() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onStop()").toString());
        super.onStop();
    }

    public void hideAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null list counts as nothing to hide, and null entries are skipped.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }

            // Fragments are hidden in one commit, not removed, so switchFragment can show them
            // again.
            transaction.commitAllowingStateLoss();
        }
    }

}
