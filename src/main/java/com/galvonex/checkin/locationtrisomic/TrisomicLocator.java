/*
 * Fans one location request out to any number of tagged listeners and adds a compass heading to
 * each fix. A caller registers through requestLocation or requestLocationWithLog, which stores its
 * callback under a tag in the shared listeners map and starts LocationHelper. Results come back
 * through locationCallback, which either passes a fix to notifySuccess or uses the provider and
 * error code to choose between a retry two seconds later on the main-thread handler and a failure
 * report. A successful fix also registers the accelerometer and magnetometer listener, which
 * smooths the heading and sends the last fix again, with the new direction, every 50 samples.
 * stopLocation removes a tag, and once no listener is left it stops positioning, pending retries
 * and the sensors.
 */
package com.galvonex.checkin.locationtrisomic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.location.LocationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrisomicLocator {
    private final String tag = getClass().getSimpleName();

    /**
     * Callbacks keyed by caller tag, so a second request under the same tag replaces the first.
     * Every access is guarded by lock. A failure clears the whole map, while a success leaves the
     * entries in place so they keep getting heading updates.
     */
    private Map<String, LocationCallback> listeners = new HashMap<>();

    /**
     * Monitor for every access to listeners; because it is static, all TrisomicLocator instances
     * share it.
     */
    public static final Object lock = new Object();

    /**
     * Set by requestLocationWithLog and cleared in stopLocation; there is only one field, so the
     * latest caller's log sink wins.
     */
    private LogCallback logCallback = null;

    /**
     * Main-looper handler that turns the delayed message 1, posted by the retry branches of
     * locationCallback, into a new startLocation call on the main thread; stopLocation removes any
     * that are still queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLocation();
                    break;
                default:
                    break;
            }
        }
    };

    public interface LocationCallback {
        void onSuccess(@NonNull LocationClient provider, @NonNull LocationResult location);

        void onFailure(@NonNull LocationClient provider, int errorCode, @NonNull LocationError error, @Nullable String errorMessage);
    }

    public interface LogCallback {
        void onLog(String log);
    }

    /**
     * Iterates over a copy of the values, so a listener that calls requestLocation or stopLocation
     * does not change the map being walked. The map is cleared afterwards, so each failure reaches
     * a caller once and the caller must request again.
     */
    private void notifyFailure(LocationClient provider, @NonNull int errorCode, @NonNull LocationError error, @Nullable String errorMessage) {
        synchronized (lock) {
            for (LocationCallback listener : new ArrayList<>(listeners.values())) {
                if (listener != null) {
                    listener.onFailure(provider, errorCode, error, errorMessage);
                }
            }
            listeners.clear();
        }
    }

    /**
     * Delivers the fix to every registered listener without removing any, then registers the
     * sensors outside the lock so that later heading changes can be pushed with the same fix.
     */
    private void notifySuccess(LocationClient provider, @NonNull LocationResult location) {
        synchronized (lock) {
            for (LocationCallback listener : new ArrayList<>(listeners.values())) {
                if (listener != null) {
                    listener.onSuccess(provider, location);
                }
            }
        }
        registerSensors();
    }

    /**
     * Adds or replaces the callback for this tag and starts positioning at once, even if a request
     * is already running.
     */
    public void requestLocation(String tag, LocationCallback listener) {
        synchronized (lock) {
            listeners.put(tag, listener);
        }
        startLocation();
    }

    /**
     * Same as requestLocation, but the log sink is installed first, so the start message in
     * startLocation is already logged.
     */
    public void requestLocationWithLog(String tag, LocationCallback listener, LogCallback logCallback) {
        synchronized (lock) {
            listeners.put(tag, listener);
        }
        this.logCallback = logCallback;
        startLocation();
    }

    /**
     * Counts sensor events so that only some of them trigger a resend; it wraps back to 0 once it
     * passes 1000.
     */
    private int sampleCount = 0;
    /**
     * Latest raw readings from each sensor; both arrays hold zeros until that sensor reports.
     */
    private float accelerometerValues[] = new float[3];
    private float magnetometerValues[] = new float[3];
    private float[] orientationAngles = new float[3];
    /**
     * 3x3 rotation matrix that SensorManager.getRotationMatrix fills from the two readings.
     */
    private float rotationMatrix[] = new float[9];
    /**
     * Heading in degrees after smoothing; lastDirection is the last value accepted.
     */
    private float currentDirection = 0f;
    private float lastDirection = 0f;

    /**
     * Handles both sensors: each event replaces one reading, recomputes the azimuth from both
     * readings, smooths it and sometimes sends the last fix again.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            //判断当前是加速度传感器还是地磁场传感器
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //注意赋值时要调用clone()方法
                accelerometerValues = event.values.clone();
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                //注意赋值时要调用clone()方法
                magnetometerValues = event.values.clone();
            }
            //调用getRotaionMatrix获得变换矩阵
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
            //经过SensorManager.getOrientation(rotationMatrix, values);得到的values值为弧度
            //values[0]: z轴方向的旋转弧度，绕 Z 轴旋转时与 X 轴或 Y 轴之间的夹角，范围为-180~180°,为0时表示正北。
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            //adjust north angle
            orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);

            // The counter runs through 1 to 1000 and then 0; the check below fires whenever it is
            // a multiple of 50.
            sampleCount++;
            if (sampleCount > 1000) {
                sampleCount = 0;
            }

            currentDirection = orientationAngles[0];

            // Dead band and step limit: a change smaller than 4 degrees either way is dropped and
            // lastDirection stays put; a change from 4 to 8 degrees is accepted as it is; a larger
            // change moves only 4 degrees toward the new reading. Example: last 10 and reading 30
            // give d=20, so current and lastDirection both become 14.
            float d = currentDirection - lastDirection;
            if (d < 4f && d > -4f) {
                currentDirection = lastDirection;
            } else {
                if (d > 8f || d < -8f) {
                    if (d > 0) {
                        currentDirection = lastDirection + 4f;
                    } else {
                        currentDirection = lastDirection - 4f;
                    }
                }
                lastDirection = currentDirection;
            }
            // On every 50th event, once a fix has arrived, stamps the negated heading onto that
            // fix and sends it to all listeners again.
            if (lastLocation != null && sampleCount % 50 == 0) {
                lastLocation.setDirection(-currentDirection);
                notifySuccess(lastProvider, lastLocation);
            }
        }
    };

    /**
     * Registers the same listener with the default accelerometer and magnetometer at game rate;
     * getRotationMatrix needs readings from both.
     */
    public void registerSensors() {
        SensorManager sensorManager = (SensorManager) MelvenixApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//地磁场传感器
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Removes the caller's tag and clears logCallback. Only when no listener is left does it
     * cancel queued retries, stop LocationHelper and unregister the sensor listener.
     */
    public void stopLocation(String tag) {
        if (logCallback != null) {
            logCallback.onLog("trisomic: 停止定位：" + tag);
        }
        synchronized (lock) {
            if (listeners.containsKey(tag)) {
                listeners.remove(tag);
            }
        }
        this.logCallback = null;
        if (listeners == null || listeners.size() <= 0) {
            if (logCallback != null) {
                logCallback.onLog("trisomic: 停止定位");
            }
            if (mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }
            // Uses the class-name tag that startLocation gave LocationHelper, not the caller's
            // tag.
            LocationHelper.getInstance(MelvenixApplication.getContext()).stopLocation(this.tag);
            SensorManager sensorManager = (SensorManager) MelvenixApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Reset to 0 on each success.
     */
    private int failCount = 0;

    private LocationClient provider = LocationHelper.getInstance(MelvenixApplication.getContext()).getLocationClient();

    /**
     * Most recent fix and its provider, kept so the sensor listener can send them again with a new
     * heading; null until the first success.
     */
    private LocationResult lastLocation = null;

    private LocationClient lastProvider = null;

    /**
     * Starts LocationHelper under this class's simple name and routes both outcomes into
     * locationCallback. Requests call it directly, and the handler calls it for retries.
     */
    public void startLocation() {
        if (logCallback != null) {
            logCallback.onLog("trisomic: 开始定位");
        }
        LocationHelper.getInstance(MelvenixApplication.getContext()).startLocation(tag, new com.galvonex.location.LocationCallback() {
            @Override
            public void onLocationSuccess(@NonNull LocationClient provider, @NonNull LocationResult location) {
                if (locationCallback != null) {
                    locationCallback.onSuccess(provider, location);
                }
            }

            @Override
            public void onLocationFailed(@NonNull LocationClient provider, int errorCode, @NonNull LocationError error, @Nullable String errorMessage) {
                if (locationCallback != null) {
                    locationCallback.onFailure(provider, errorCode, error, errorMessage);
                }
            }
        });
    }

    /**
     * Single internal handler for LocationHelper results: on success it records and spreads the
     * fix, and on failure it sorts the error code into retry or report.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onSuccess(@NonNull LocationClient provider, @NonNull LocationResult location) {
            if (logCallback != null) {
                logCallback.onLog("trisomic: 成功:" + provider + " location:" + location.getLatitude() + " " + location.getLongitude());
            }
            failCount = 0;
            // Stored before notifying so the sensor path can reuse this fix and provider.
            lastLocation = location;
            lastProvider = provider;
            // The heading is negated before it is put on the fix, the same as in the sensor path.
            location.setDirection(-currentDirection);
            notifySuccess(provider, location);
        }

        @Override
        public void onFailure(@NonNull LocationClient provider, int errorCode, @NonNull LocationError error, @Nullable String errorMessage) {
            if (logCallback != null) {
                logCallback.onLog("trisomic: 失败:" + provider + " errorcode:" + errorCode);
            }
            //可重试的错误码：2秒后重新定位，其余错误回调给上层
            if (errorCode == -1 || errorCode == -2) {
                // Codes -1 and -2 are retried for every provider: message 1 makes the handler call
                // startLocation after 2000 ms, and listeners hear nothing in the meantime.
                mHandler.sendEmptyMessageDelayed(1, 2000);
                return;
            }

            // Baidu: 62, 63 and 162 to 167 are retried; every other code, including the 501 to 700
            // range, is reported and clears the listeners.
            if (provider == LocationClient.BAIDU) {
                if (errorCode == 63 || errorCode == 62) {
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    return;
                }

                if (errorCode >= 162 && errorCode <= 167) {
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    return;
                } else if (errorCode >= 501 && errorCode <= 700) {
                    notifyFailure(provider, errorCode, error, errorMessage);
                    return;
                } else {
                    notifyFailure(provider, errorCode, error, errorMessage);
                    return;
                }
            }

            // AMap: 4, 10 and 13 are retried; any other code is reported.
            if (provider == LocationClient.AMAP) {
                if (errorCode == 4) {
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    return;
                } else if (errorCode == 10 || errorCode == 13) {
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    return;
                } else {
                    notifyFailure(provider, errorCode, error, errorMessage);
                    return;
                }
            }

            // Tencent: 1, 2, 4 and 404 are retried; any other code is reported. A provider that
            // matches none of the three branches gets neither a retry nor a report.
            if (provider == LocationClient.TENCENT) {
                if (errorCode == 1 || errorCode == 2 || errorCode == 4 || errorCode == 404) {
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    return;
                } else {
                    notifyFailure(provider, errorCode, error, errorMessage);
                    return;
                }
            }

        }

    };
}
