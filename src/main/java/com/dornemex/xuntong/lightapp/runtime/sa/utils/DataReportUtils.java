/*
 * Keeps one DataReport per caller-chosen key in a static map, creating it on the first setter call
 * and filling in the hybrid flag, click point and request point piece by piece. getReport reads an
 * entry without creating one, and removeReport takes it out of the map.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.DataReport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataReportUtils {
    private static Map<Object, DataReport> dataReports = new ConcurrentHashMap<>();

    public static DataReport removeReport(Object key) {
        return dataReports.remove(key);
    }

    public static DataReport getReport(Object key) {
        return dataReports.get(key);
    }

    private static DataReport getOrCreateReport(Object key) {
        if (!dataReports.containsKey(key)) {
            dataReports.put(key, new DataReport());
        }
        return dataReports.get(key);
    }

    public static DataReport setHybrid(Object key, boolean isHybrid) {
        // ConcurrentHashMap rejects null keys, so a null key returns null here instead of
        // throwing.
        if (key == null) {
            return null;
        }
        DataReport dataReport = getOrCreateReport(key);
        dataReport.isHybrid = isHybrid;
        return dataReport;
    }

    public static DataReport setClickPoint(Object key, String clickPoint) {
        if (key == null) {
            return null;
        }
        DataReport dataReport = getOrCreateReport(key);
        dataReport.clickPoint = clickPoint;
        return dataReport;
    }

    public static DataReport setRequestPoint(Object key, String requestPoint) {
        if (key == null) {
            return null;
        }
        DataReport dataReport = getOrCreateReport(key);
        dataReport.requestPoint = requestPoint;
        return dataReport;
    }

}
