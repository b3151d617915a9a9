// Stand-in for the Countly analytics SDK (ly.count.android.sdk): the analytics service is not
// reached; events, exceptions, screen sessions and user data are kept in memory only.
package ly.count.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Countly {
    public static class UserData {
        private final Map<String, String> properties = new HashMap<>();
        private final Map<String, String> saved = new HashMap<>();

        public synchronized void setUserData(Map<String, String> data) {
            properties.putAll(data);
        }

        public synchronized void setProperty(String key, String value) {
            properties.put(key, value);
        }

        public synchronized void save() {
            saved.putAll(properties);
            properties.clear();
        }

        public synchronized Map<String, String> getSaved() {
            return new HashMap<>(saved);
        }
    }

    /** One recorded event. */
    public static class Event {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;

        Event(String key, Map<String, String> segmentation, int count) {
            this.key = key;
            this.segmentation = segmentation;
            this.count = count;
        }
    }

    public static final UserData userData = new UserData();
    private static final Countly INSTANCE = new Countly();

    private final List<Event> events = new ArrayList<>();
    private final List<Exception> exceptions = new ArrayList<>();
    private int activityCount;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public static void onCreate(Activity activity) {
    }

    public synchronized void onStart(Activity activity, Map<String, String> segmentation) {
        activityCount++;
    }

    public synchronized void onStop(Map<String, String> segmentation) {
        if (activityCount > 0) {
            activityCount--;
        }
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        events.add(new Event(key, segmentation, count));
    }

    public synchronized void logException(Exception exception) {
        exceptions.add(exception);
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
