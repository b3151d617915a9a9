package com.hpplay.statistic;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects the cast SDK's usage records (start, end, casts, events, errors) as JSON lines.
 * The build names no statistics server, so the records stay queued (the newest MAX_PENDING).
 */
public class StatisticUploader {
    private static final int MAX_PENDING = 200;

    /** One usage record. */
    public abstract static class StatisticItem {
        public abstract String toJson();
    }

    public static String packageName = "";
    public static String appKey;
    /** When the current session started (set by init and reportLaunch). */
    public static long lastScheduleTime = System.currentTimeMillis();

    private static final LinkedList<String> pending = new LinkedList<>();
    private static StartCastLog currentCast;

    public static void init(Context context, String key) {
        packageName = context.getPackageName();
        appKey = key;
        lastScheduleTime = System.currentTimeMillis();
    }

    public static void reportLaunch(Context context) {
        lastScheduleTime = System.currentTimeMillis();
        add(new StartRecord(context));
    }

    public static void reportSession(Context context) {
        add(new LogoutLog());
    }

    public static void recordCastStart(String castType, String castInfo, String clientMac, String clientName, String clientModel) {
        StartCastLog log = new StartCastLog(castType, castInfo, clientMac, clientName, clientModel);
        synchronized (pending) {
            currentCast = log;
        }
        add(log);
    }

    /** Records the end of the running cast of this type as an event with the cast's token. */
    public static void reportEndCast(String castType) {
        StartCastLog cast;
        synchronized (pending) {
            cast = currentCast != null && castType.equals(currentCast.getCastType()) ? currentCast : null;
            if (cast != null) {
                currentCast = null;
            }
        }
        CustomEventRecord record = new CustomEventRecord("endcast");
        JSONObject param = new JSONObject();
        try {
            param.put("cast_type", castType);
            if (cast != null) {
                param.put("token", cast.getToken());
            }
        } catch (Exception ignored) {
        }
        record.setParam(param.toString());
        add(record);
    }

    public static void reportCustomEvent(String eventId, Map<String, String> properties) {
        CustomEventRecord record = new CustomEventRecord(eventId);
        if (properties != null) {
            record.setParam(new JSONObject(properties).toString());
        }
        add(record);
    }

    public static void reportKeyValue(String errorId, String errorInfo) {
        add(new KeyValueRecord(errorId, errorInfo));
    }

    private static void add(StatisticItem item) {
        String json = item.toJson();
        synchronized (pending) {
            pending.add(json);
            while (pending.size() > MAX_PENDING) {
                pending.removeFirst();
            }
        }
    }

    /** The queued records, oldest first. */
    public static List<String> getPending() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }
}
