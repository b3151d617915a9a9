package com.galvonex.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galvonex.security.fingerprint.callback.FingerprintListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerTest {

    private final List<String> results = new ArrayList<>();

    private final FingerprintListener.FingerprintCallback callback = new FingerprintListener.FingerprintCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onNotMatch(int availableTimes) {
            results.add("not match, " + availableTimes + " left");
        }

        @Override
        public void onFailed(boolean deviceLocked) {
            results.add("failed");
        }

        @Override
        public void onStartFailed() {
            results.add("start failed");
        }
    };

    private static ShadowFingerprintManager enrolledSensor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Test
    public void anEnrolledFingerUnlocksAndAFailedOneIsToldHowManyTriesAreLeft() {
        ShadowFingerprintManager sensor = enrolledSensor();
        FingerprintManager fingerprints = new FingerprintManager(RuntimeEnvironment.getApplication(), null);
        assertTrue(fingerprints.isHardwareAvailable());

        fingerprints.authenticate(3, callback);
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[not match, 2 left, success]", results.toString());
    }

    @Test
    public void withoutTheSystemSensorTheSamsungAndMeizuStandInsHaveNoFingerEnrolled() {
        FingerprintManager fingerprints = new FingerprintManager(RuntimeEnvironment.getApplication(), null);
        assertFalse(fingerprints.isHardwareAvailable());
        fingerprints.authenticate(3, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start failed]", results.toString());
    }
}
