/*
 * Logs each lifecycle callback of a support-library fragment and keeps a reference to the host
 * activity while the fragment is attached. Every callback resets the shared logBuilder, appends
 * the class name and callback name, and hands the line to Logger under the melvenix tag.
 * onHiddenChanged and setRetainInstance also append their boolean argument in parentheses.
 * onAttach stores the activity and onDetach clears it, so subclasses can read mActivity only
 * between those two calls; toString reports just the class name.
 */
package com.melvenix.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvonex.utils.Logger;

public class BaseFragment extends Fragment {
    /**
     * Activity, may be not be there
     */
    protected Activity mActivity;

    /**
     * Computed when the instance is constructed, so, unlike in the activity base classes, it is
     * already set when the first callback logs; getClass() gives the runtime subclass's simple
     * name.
     */
    protected final String mClassName = getClass().getSimpleName();

    protected StringBuffer logBuilder = new StringBuffer();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onActivityCreated()").toString());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onAttach()").toString());
        // Stored after super and the log line, so the field holds the activity from here until
        // onDetach clears it.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onCreate()").toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the superclass; this override adds only the log line and returns
        // that view unchanged.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onCreateView()").toString());
        return result;
    }

    @Override
    public void onDestroy() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onDestroy()").toString());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onDestroyView()").toString());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onDetach()").toString());
        super.onDetach();
        // Cleared after super.onDetach, so code running after detach sees null and has to check
        // before using the activity.
        mActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.forTag("melvenix", 0);
        // Example: hiding a fragment whose class is ListFragment logs
        // "ListFragment.onHiddenChanged(true)".
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onHiddenChanged(").append(hidden).append(")").toString());
    }

    @Override
    public void onPause() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onPause()").toString());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onResume()").toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onSaveInstanceState()").toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onStart()").toString());
    }

    @Override
    public void onStop() {
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".onStop()").toString());
        super.onStop();
    }

    @Override
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
        Logger.forTag("melvenix", 0);
        Logger.info(logBuilder.delete(0, logBuilder.length()).append(mClassName).append(".setRetainInstance(").append(retain).append(")").toString());
    }

    @Override
    public String toString() {
        // Replaces Fragment's default text with only the simple class name, so wherever the
        // fragment is printed it shows e.g. "ListFragment".
        return mClassName;
    }
}
