/*
 * Writes one log line per lifecycle and navigation callback of an activity, so a subclass's
 * lifecycle can be traced without adding logging of its own. Each callback empties the shared
 * logBuilder, appends the class name and the callback name, and passes the text to Logger after
 * selecting the melvenix tag. Callbacks that start or resume work log after calling super. Pause,
 * stop, destroy, finish and back press log before calling super. mClassName is only filled in by
 * onCreate.
 */
package com.melvenix.android.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvonex.utils.Logger;

/**
 * Logs every lifecycle callback under the "melvenix" tag, prefixed with the concrete subclass's
 * simple name.
 */
public class BaseActivity extends Activity {

    /**
     * Simple name of the runtime subclass, e.g. "MainActivity". It stays null until onCreate sets
     * it, so any line logged earlier reads "null.<callback>()" because StringBuffer appends a null
     * String as "null".
     */
    protected String mClassName;

    /**
     * Reused for every log line rather than allocating a new one; each callback empties it with
     * delete(0, length) before appending, so no text carries over from the previous entry.
     */
    protected StringBuffer logBuilder = new StringBuffer();

    @Override
    public void finish() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".finish()").toString());
        super.finish();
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
        // The configuration's text is appended directly after "()" with no separator.
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onConfigurationChanged()").append(newConfig.toString()).toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() yields the runtime subclass, so the logged name is the subclass's, not
        // BaseActivity.
        mClassName = getClass().getSimpleName();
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
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Returns super's value unchanged, so logging never alters whether search starts.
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
}
