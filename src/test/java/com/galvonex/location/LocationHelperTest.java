package com.galvonex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private final LocationResult[] result = new LocationResult[1];
    private final LocationError[] error = new LocationError[1];

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationSuccess(LocationClient client, LocationResult r) {
            result[0] = r;
        }

        @Override
        public void onLocationFailed(LocationClient client, int errorCode, LocationError e, String message) {
            error[0] = e;
        }
    };

    @Test
    public void aSingleRequestDeliversTheFirstFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationHelper.getInstance(app).requestLocation(callback);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        // The address is looked up on a worker thread, then the result is posted to the main thread.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        assertEquals(31.23, result[0].getLatitude(), 1e-6);
        assertEquals(121.47, result[0].getLongitude(), 1e-6);
    }

    @Test
    public void withoutPermissionTheRequestFails() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        LocationHelper.getInstance(app).requestLocation(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationError.NO_PERMISSION, error[0]);
    }
}
