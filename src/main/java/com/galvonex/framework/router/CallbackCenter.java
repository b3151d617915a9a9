/*
 * Keeps pending route callbacks in static maps, so any thread can find them by the string key that
 * register returns. The key is later passed to unregister, which removes the callback and hands it
 * back; this makes each callback deliverable at most once. When no tag is given and the context is
 * an Activity, a headless fragment is added to that Activity and used as the tag. When that
 * Activity is destroyed, the fragment's onDestroy calls removeByTag, which drops every callback
 * still waiting under that tag.
 */
package com.galvonex.framework.router;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CallbackCenter {
    /**
     * Maps each key to a pair of its tag (which may be null) and its callback. This map is the
     * only thing that decides whether a key can still be delivered.
     */
    private static Map<String, Pair<Object, RouteCallback>> callbacks = new ConcurrentHashMap<>();
    /**
     * Reverse index from a tag to the keys registered under it, used by removeByTag. The lists
     * inside are plain ArrayLists, not concurrent ones.
     */
    private static Map<Object, List<String>> tagCallbacks = new ConcurrentHashMap<>();
    /**
     * Used to post fragment transactions from background threads onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null and stores nothing when callback is null. Registering the same callback object
     * again produces the same key, so the new pair replaces the old one in callbacks, and the key
     * is added to its tag's list a second time.
     */
    static String register(Context context, RouteCallback callback, Object tag) {
        String key = null;
        if (callback != null) {
            if (tag == null) {
                // Tag lookup only happens when the caller gave no tag. For a context that is not
                // an Activity the tag stays null, and the callback is kept only until its key is
                // unregistered.
                tag = getFragmentFor(context);
            }
            // the callback's identity string serves as its key
            key = callback.toString();
            if (tag != null) {
                List<String> keys = tagCallbacks.get(tag);
                if (keys == null) {
                    keys = new ArrayList<>();
                    tagCallbacks.put(tag, keys);
                }
                keys.add(key);
            }
            Pair<Object, RouteCallback> cb = new Pair<>(tag, callback);
            callbacks.put(key, cb);
        }
        return key;
    }

    /**
     * Returns null for a null key, an unknown key, or a key that was already removed. The key is
     * also taken out of its tag's list, so a later removeByTag does not see it.
     */
    static RouteCallback unregister(String key) {
        RouteCallback routeCallback = null;
        if (key != null) {
            Pair<Object, RouteCallback> cb = callbacks.remove(key);
            if (cb != null) {
                Object tag = cb.first;
                if (tag != null) {
                    List<String> keys = tagCallbacks.get(tag);
                    if (keys != null) {
                        keys.remove(key);
                    }
                }
                routeCallback = cb.second;
            }
        }
        return routeCallback;
    }

    /**
     * Returns null when the tag is null or has no keys. Otherwise it returns the callbacks that
     * were still registered; keys that were already delivered are skipped, because
     * callbacks.remove returns null for them.
     */
    static List<RouteCallback> removeByTag(Object tag) {
        List<RouteCallback> callbackList = null;
        if (tag != null) {
            List<String> keys = tagCallbacks.remove(tag);
            Log.d("CallbackCenter","clear callback by tag:" + tag + ",callback keys:" + keys);
            if (keys != null) {
                callbackList = new ArrayList<>();
                for (String key : keys) {
                    Pair<Object, RouteCallback> cb = callbacks.remove(key);
                    if (cb != null) {
                        callbackList.add(cb.second);
                    }
                }
            }
        }
        return callbackList;
    }

    /**
     * Gives a non-support Activity a framework LifeFragment and a FragmentActivity a
     * support-library SupportLifeFragment. Any other Context gives null.
     */
    private static Object getFragmentFor(Context context) {
        Object tag = null;
        if (context instanceof Activity) {
            // On API 17 and later, registering against a destroyed Activity throws
            // IllegalArgumentException, because its fragment would never receive onDestroy.
            checkNotDestroyed((Activity) context);
            if (context instanceof FragmentActivity) {
                tag = getSupportLifeFragment((FragmentActivity) context);
            } else {
                tag = getLifeFragment((Activity) context);
            }
        }
        return tag;
    }

    @TargetApi(17)
    private static void checkNotDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
    }

    private static Object getLifeFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // One headless fragment per Activity, found by this fixed tag, so all callbacks registered
        // for that Activity share one tag object.
        LifeFragment cf = (LifeFragment) fm.findFragmentByTag("CALLBACK_LIFE_FRAG_TAG");
        if (cf == null) {
            cf = new LifeFragment();
            // Fragment transactions are made on the main thread. From any other thread the add is
            // posted, but the new instance is returned right away so it can serve as the tag
            // before it is attached.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // commitAllowingStateLoss lets the add go through even after the Activity has
                // saved its state, where commit would throw.
                fm.beginTransaction().add(cf, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
            } else {
                final LifeFragment lifeFragment = cf;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fm.beginTransaction().add(lifeFragment, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
                    }
                });
            }
        }
        return cf;
    }

    private static Object getSupportLifeFragment(FragmentActivity activity) {
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        SupportLifeFragment cf = (SupportLifeFragment) fm.findFragmentByTag("CALLBACK_LIFE_FRAG_TAG");
        if (cf == null) {
            cf = new SupportLifeFragment();
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fm.beginTransaction().add(cf, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
            } else {
                final SupportLifeFragment lifeFragment = cf;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fm.beginTransaction().add(lifeFragment, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
                    }
                });
            }
        }
        return cf;
    }

    // Headless fragments that drop the callbacks tagged with them when their host is destroyed.
    public static class SupportLifeFragment extends android.support.v4.app.Fragment {

        @Override
        public void onDestroy() {
            // Once this runs, results delivered later for these keys find no callback, and
            // RouteBuilder's deliver methods skip them without doing anything.
            removeByTag(this);
            super.onDestroy();
        }
    }

    public static class LifeFragment extends android.app.Fragment {

        @Override
        public void onDestroy() {
            removeByTag(this);
            super.onDestroy();
        }
    }
}
