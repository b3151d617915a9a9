/*
 * Requests Android runtime permissions and routes the results to one-shot listeners.
 * requestPermissions2 checks what is already granted and asks the host only when something is
 * missing, wrapping a PermissionCallback in a PermissionResultListener. The host must forward its
 * onRequestPermissionsResult to this singleton. The singleton then notifies every registered
 * listener and unregisters it. Listeners are kept by identity, not by request code.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PermissionManager {
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    private static class SingletonHolder {
        public static final PermissionManager instance = new PermissionManager();
    }

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null permissions, or all of them already granted, report onSuccess at once. Otherwise the
     * context is passed as the request host, so only an Activity context leads to a system
     * request.
     */
    public void requestPermissions2(Context context, int requestCode, final PermissionCallback callback, @NonNull String... permissions) {
        if (permissions == null) {
            if (callback != null) {
                callback.onSuccess();
                return;
            }
            return;
        }
        boolean hasAll = hasPermissions(context, permissions);

        if (!hasAll) {
            // Maps the all-or-nothing outcome from onRequestPermissionsResult onto onSuccess or
            // onDenied.
            requestPermissionsWithListener(context, requestCode, new PermissionResultListener() {
                @Override
                void onPermissionsGranted(int code, List<String> granted) {

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                void onPermissionsDenied(int code, List<String> denied) {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }, permissions);
        }
        else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Pending listeners; each is removed after the next result dispatch, whatever its request
     * code.
     */
    protected List<PermissionResultListener> listeners = Collections
            .synchronizedList(new LinkedList<PermissionResultListener>());

    private void removeNulls(List<PermissionResultListener> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    public synchronized void addListener(PermissionResultListener listener) {
        if (listener != null) {
            removeNulls(listeners);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i) == listener) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    /**
     * Registers the listener before requesting, so it is in place when the result arrives.
     */
    public void requestPermissionsWithListener(Object cxt, int requestCode, PermissionResultListener l, String... permissions) {
        addListener(l);
        requestPermissionsFor(cxt, requestCode, permissions);
    }

    /**
     * Returns false and requests nothing unless host is an Activity or a support Fragment.
     */
    public boolean requestPermissionsFor(Object host, int requestCode, String ... permissions) {
        boolean result = true;
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity)host, permissions, requestCode);
        }
        else if (host instanceof Fragment) {
            ((Fragment)host).requestPermissions(permissions, requestCode);
        }
        else {
            result = false;
        }
        return result;
    }

    public synchronized void removeListener(PermissionResultListener listener) {
        removeNulls(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without checking; an
     * empty array also gives true.
     */
    public boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        boolean hasAll = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    hasAll = false;
                    break;
                }
            }
        }
        return hasAll;
    }

    /**
     * Expects grantResults to match permissions index by index. Example: [CAMERA, LOCATION] with
     * [GRANTED, DENIED] gives granted [CAMERA] and denied [LOCATION], so listeners get
     * onPermissionsDenied with [LOCATION].
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        removeNulls(listeners);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Every pending listener hears this result, even one waiting on another request code, and
        // is then removed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.size() == 0) {
                break;
            }
            if (i <= listeners.size() - 1) {
                PermissionResultListener l = listeners.get(i);
                if (l != null) {
                    // The raw hook runs before the summarized callback.
                    l.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    // Success needs at least one grant and no denial; an empty result, as on a
                    // cancelled request, counts as denied with an empty list.
                    if (!denied.isEmpty() || granted.isEmpty()) {
                        l.onPermissionsDenied(requestCode, denied);
                    } else {
                        l.onPermissionsGranted(requestCode, granted);
                    }
                }
                removeListener(l);
            }
        }
    }

    public interface PermissionCallback {
        void onDenied();

        void onSuccess();
    }

}
