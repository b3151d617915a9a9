package com.galvonex.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvonex.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定位入口：单次定位、按 tag 的持续定位与停止。
 * The AMap/Baidu/Tencent location SDKs are not part of the build; every LocationClient locates
 * through the platform LocationManager (GPS and network providers) and Geocoder. The chosen
 * client is kept in preferences and reported with each result.
 */
public class LocationHelper {

    public static final int ERROR_NO_PERMISSION = 1001;
    public static final int ERROR_PROVIDER_DISABLED = 1002;
    public static final int ERROR_TIMEOUT = 1003;

    private static final String PREFS_NAME = "location_helper";
    private static final String KEY_CLIENT = "location_client";
    private static final String DEFAULT_TAG = "default";
    private static final long SINGLE_TIMEOUT = 30 * 1000;
    private static final long MIN_INTERVAL = 2 * 1000;

    private static volatile LocationHelper sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Request> requests = new HashMap<>();
    private int singleCount = 0;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static LocationHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocationHelper.class) {
                if (sInstance == null) {
                    sInstance = new LocationHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public LocationClient getLocationClient() {
        String name = prefs().getString(KEY_CLIENT, LocationClient.AMAP.name());
        try {
            return LocationClient.valueOf(name);
        } catch (IllegalArgumentException e) {
            return LocationClient.AMAP;
        }
    }

    public void setLocationClient(LocationClient client) {
        prefs().edit().putString(KEY_CLIENT, client.name()).apply();
    }

    /**
     * Starts continuous location under the default tag with no listener, so later requests get a
     * warm provider.
     */
    public void startLocation() {
        startLocation(DEFAULT_TAG, null);
    }

    public void startLocation(LocationCallback callback) {
        startLocation(DEFAULT_TAG, callback);
    }

    /**
     * Continuous location; a second start with the same tag replaces the first.
     */
    public void startLocation(String tag, LocationCallback callback) {
        start(tag, callback, MIN_INTERVAL, false);
    }

    public void requestLocationWithInterval(long intervalMillis, String tag, LocationCallback callback) {
        start(tag, callback, Math.max(intervalMillis, MIN_INTERVAL), false);
    }

    /**
     * One fix, then the request ends by itself; fails after 30 seconds without a fix.
     */
    public void requestLocation(LocationCallback callback) {
        start("single_" + (++singleCount), callback, MIN_INTERVAL, true);
    }

    public void stopLocation(String tag) {
        Request request = requests.remove(tag);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Stops every request, single ones included.
     */
    public void stopLocation() {
        for (Request request : new ArrayList<>(requests.values())) {
            request.cancel();
        }
        requests.clear();
    }

    private void start(String tag, LocationCallback callback, long interval, boolean single) {
        stopLocation(tag);
        LocationClient client = getLocationClient();
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            fail(callback, client, ERROR_NO_PERMISSION, LocationError.NO_PERMISSION, "no location permission");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
        }
        if (providers.isEmpty()) {
            fail(callback, client, ERROR_PROVIDER_DISABLED, LocationError.PROVIDER_DISABLED, "location service disabled");
            return;
        }
        Request request = new Request(tag, client, callback, manager, single);
        requests.put(tag, request);
        boolean registered = false;
        SecurityException denied = null;
        for (String provider : providers) {
            try {
                manager.requestLocationUpdates(provider, interval, 0, request, Looper.getMainLooper());
                registered = true;
            } catch (SecurityException e) {
                denied = e;
            }
        }
        if (!registered) {
            request.cancel();
            requests.remove(tag);
            fail(callback, client, ERROR_NO_PERMISSION, LocationError.NO_PERMISSION, denied.getMessage());
            return;
        }
        if (single) {
            handler.postDelayed(request.timeout, SINGLE_TIMEOUT);
        }
    }

    private void fail(final LocationCallback callback, final LocationClient client, final int code,
                      final LocationError error, final String message) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationFailed(client, code, error, message);
            }
        });
    }

    /**
     * Fills the address fields through Geocoder; a missing geocoder or a failed lookup leaves them
     * empty.
     */
    private void resolveAddress(LocationResult result) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(result.getLatitude(), result.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address address = list.get(0);
            result.setProvince(address.getAdminArea());
            result.setCity(address.getLocality());
            result.setDistrict(address.getSubLocality());
            result.setStreet(address.getThoroughfare());
            result.setFeatureName(address.getFeatureName());
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                line.append(address.getAddressLine(i));
            }
            result.setAddress(line.toString());
        } catch (Exception e) {
            // the address stays empty
        }
    }

    private class Request implements LocationListener {
        final String tag;
        final LocationClient client;
        final LocationCallback callback;
        final LocationManager manager;
        final boolean single;
        boolean cancelled = false;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                stopLocation(tag);
                fail(callback, client, ERROR_TIMEOUT, LocationError.TIMEOUT, "location timeout");
            }
        };

        Request(String tag, LocationClient client, LocationCallback callback, LocationManager manager, boolean single) {
            this.tag = tag;
            this.client = client;
            this.callback = callback;
            this.manager = manager;
            this.single = single;
        }

        void cancel() {
            cancelled = true;
            handler.removeCallbacks(timeout);
            manager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (cancelled) {
                return;
            }
            if (single) {
                stopLocation(tag);
            }
            if (callback == null) {
                return;
            }
            final LocationResult result = new LocationResult(location.getLatitude(), location.getLongitude());
            result.setDirection(location.getBearing());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resolveAddress(result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocationSuccess(client, result);
                        }
                    });
                }
            }, "location-geocode").start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
