package com.galvonex.navigatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Environment;

import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NavigatorManagerTest {

    @Test
    public void thePhoneIsMatchedAgainstTheBundledGuide() {
        Context context = RuntimeEnvironment.getApplication();
        NavigatorManager manager = NavigatorManager.getInstance();
        manager.init(context);
        manager.initPermissionData();

        PermissionPhoneBean phone = manager.getPhoneBean();
        assertNotNull(phone);
        // the host has none of the vendor properties, so the catch-all entry matches
        assertEquals("Android", phone.phoneName);
    }

    @Test
    public void aGuideInTheDownloadFolderWinsOverTheBundledOne() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File config = new File(downloads, "config");
        FileOutputStream out = new FileOutputStream(config);
        out.write(("{\"permission\":[{\"phone_name\":\"Test phone\",\"phone_os_version\":\"1.0\","
                + "\"rom_config\":[]}]}").getBytes("UTF-8"));
        out.close();
        try {
            NavigatorManager manager = NavigatorManager.getInstance();
            manager.init(RuntimeEnvironment.getApplication());
            manager.initPermissionData();

            assertEquals("Test phone", manager.getPhoneBean().phoneName);
            assertEquals("1.0", manager.getPhoneBean().phoneOSVersion);
        } finally {
            config.delete();
        }
    }
}
