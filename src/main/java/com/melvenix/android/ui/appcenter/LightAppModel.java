package com.melvenix.android.ui.appcenter;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Group-app side of the chat screen (ChatPresenter): keeps the chat's listeners and builds the
 * click trace that ChatPresenter.openGroupApp puts in front of a group app's URL parameters
 * ("trace&urlparam"). The trace is a query string whose keys are the parameters it is built from.
 */
public class LightAppModel {

    public interface LightAppListener {
        void onCancel();
    }

    private final List<LightAppListener> listeners = new ArrayList<>();
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void addListener(LightAppListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LightAppListener listener) {
        listeners.remove(listener);
    }

    /**
     * Trace of an app opened from a source object, e.g. "appName=Todo&from=%7B...%7D".
     */
    public String buildTraceByObject(String appName, String fromObjStr) {
        return "appName=" + Uri.encode(appName) + "&from=" + Uri.encode(fromObjStr);
    }

    /**
     * Trace of an app opened from a list: its 0-based position among allSize entries and the list
     * it came from, e.g. "appName=Todo&from=chat&position=2&total=5".
     */
    public String buildTraceByPosition(String appName, int allSize, int clickPosition, String from) {
        return "appName=" + Uri.encode(appName) + "&from=" + Uri.encode(from)
                + "&position=" + clickPosition + "&total=" + allSize;
    }
}
