package com.hqy.yzj;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galvonex.networksdk.ResourceIds;
import com.galvonex.qrcode.QrcodeResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appNameComesFromTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("YZJ", context.getString(R.string.app_name));
    }

    @Test
    public void hardCodedIdsKeepTheirValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, ResourceIds.StringIds.app_name);
        assertEquals(context.getString(R.string.file_not_found), context.getString(ResourceIds.StringIds.file_not_found));
        assertEquals(R.raw.beep, QrcodeResources.Raw.beep);
    }
}
