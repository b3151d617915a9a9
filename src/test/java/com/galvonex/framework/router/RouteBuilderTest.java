package com.galvonex.framework.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RouteBuilderTest {

    private static class RecordingProvider implements RouteProvider {
        String url;
        int flags;
        Bundle bundle;
        String key;

        @Override
        public void route(Context context, String url, int flags, Bundle bundle, String key) {
            this.url = url;
            this.flags = flags;
            this.bundle = bundle;
            this.key = key;
        }

        @Override
        public boolean matches(String url) {
            return url.startsWith("cloudhub://test/route");
        }
    }

    private static class RecordingCallback implements RouteCallback<String> {
        Boolean success;
        String data;
        Object failure;

        @Override
        public void onResult(boolean isSuccess, String data) {
            this.success = isSuccess;
            this.data = data;
        }

        @Override
        public void onFailure(Object error) {
            this.failure = error;
        }
    }

    @Test
    public void aRouteFromTheTableReachesItsProviderAndItsResultReachesTheCaller() {
        RecordingProvider provider = new RecordingProvider();
        RouteBuilder.init(Arrays.<RouteProvider>asList(provider));
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        RecordingCallback callback = new RecordingCallback();

        boolean routed = RouteBuilder.request(RuntimeEnvironment.getApplication(), "cloudhub://test/route?a=1")
                .setBundle(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start(callback);

        assertTrue(routed);
        assertEquals("cloudhub://test/route?a=1", provider.url);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, provider.flags);
        assertEquals("v", provider.bundle.getString("k"));
        assertNotNull(provider.key);

        RouteBuilder.deliverResult(false, provider.key, "no group");
        assertEquals(Boolean.FALSE, callback.success);
        assertEquals("no group", callback.data);

        // a key is delivered at most once
        callback.success = null;
        RouteBuilder.deliverResult(true, provider.key, "again");
        assertNull(callback.success);
    }

    @Test
    public void aUrlThatNothingRoutesFailsAndReportsTheFailure() {
        RecordingCallback callback = new RecordingCallback();

        boolean routed = RouteBuilder.request(RuntimeEnvironment.getApplication(), "cloudhub://nowhere")
                .start(callback);

        assertFalse(routed);
        assertNull(callback.success);
        assertEquals("No route item for path:cloudhub://nowhere", callback.failure);
    }
}
