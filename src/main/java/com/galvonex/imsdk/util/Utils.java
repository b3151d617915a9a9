/*
 * Helpers for the task layer: Java serialization of request and response objects through
 * commons-lang3, a shared thread pool, and null-tolerant field reads for org.json and Gson
 * objects.
 */
package com.galvonex.imsdk.util;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONObject;

public class Utils {

    /**
     * Any failure, including bytes that do not decode, is printed and yields null instead of
     * throwing.
     */
    public static Serializable deserialize(byte[] bytes) {
        Serializable data = null;
        try {
            data = SerializationUtils.deserialize(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static byte[] serialize(Serializable data) {
        byte[] bytes = null;
        try {
            bytes = SerializationUtils.serialize(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private static ExecutorService executor;
    public static ExecutorService getExecutor() {
        // The pool is created lazily and replaced if it was shut down: ten fixed threads named
        // from the pattern AbsTaskWrapper-%d.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(
                    10,
                    new BasicThreadFactory.Builder()
                            .namingPattern("AbsTaskWrapper-%d")
                            .build()
            );
        }
        return executor;
    }

    public static int getInt(JSONObject jsonObject, String key) throws Exception {
        // A missing key or JSON null gives 0, indistinguishable from a real zero; a non-numeric
        // value still throws.
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getInt(key);
        }
        return 0;
    }

    public static String getString(JSONObject jsonObject, String key) throws Exception {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            return jsonObject.getString(key);
        }
        return null;
    }
    /**
     * False for a null key or object, a JSON-null object, a missing key, or a key mapped to JSON
     * null.
     */
    public static boolean isValueNotNull(JsonObject json, String key ) {
        return  null != key && null != json && !json.isJsonNull() && json.has(key) && !json.get(key).isJsonNull();
    }
}
