/*
 * Holds one registry that maps dotted bridge call names, such as "storage.getItem", to the
 * operation classes that handle them, plus a small thread pool created beside it. The private
 * constructor fills the registry once. It runs when getInstance first touches the nested holder
 * class, so every caller sees the full table. Callers look up a class by name with
 * getOperationClass, or take the whole live map with getOperationMap. Nothing in this class
 * creates the operations or hands work to the pool.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.support.annotation.NonNull;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.BlePrint;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CloseBleConnection;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CloseBluetoothAdapter;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CreateBleConnection;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBleCharacteristics;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBleServices;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBluetoothAdapterState;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBluetoothDevices;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetConnectedBluetoothDevices;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.NotifyBleCharacteristicChange;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.OpenBluetoothAdapter;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.ReadBleCharacteristic;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.StartBluetoothDevicesDiscovery;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.StopBluetoothDevicesDiscovery;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.WriteBleCharacteristic;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.bluetooth.StartBluetoothScan;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.bluetooth.StopBluetoothScan;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.bluetooth.WriteBluetoothDevice;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.CheckAppAuthOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.DownloadPicture;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.GetReportData;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.GetUserRole;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.GoBack;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.HideLoading;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.HttpRequest;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.OpenHybridApp;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.RefreshView;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.ShareTopText;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.ShowLoading;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.page.ConfigOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.page.ReleaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.ClearStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.GetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.RemoveStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.SetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ChangeNavBarStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.GetPaddingTopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ShowToastOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoDownload;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoPlay;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoSelect;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoRecord;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoUpload;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lookup is by exact string: case and the namespace prefix must match a key registered below, and
 * a name with no key yields null.
 */
public class JsBridgeManager {
    /**
     * Values are raw Class objects, so the compiler cannot check that each one extends
     * JsBridgeOperation; the synchronizedMap wrapper makes each single get or put atomic across
     * threads.
     */
    private Map<String, Class> operationMap;
    private ThreadPoolExecutor executor;
    private JsBridgeManager() {
        operationMap = Collections.synchronizedMap(new HashMap<String, Class>());
        // With a core size of zero, the pool keeps no thread while idle, and each worker ends
        // after 60 seconds without work; the queue is unbounded, so tasks wait in it instead of
        // being rejected.
        executor = new ThreadPoolExecutor(0, 4, 60L,TimeUnit.SECONDS, new LinkedBlockingDeque<>(), new ThreadFactory() {
            private int threadNumber = 0;
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "JsBridgeManager Thread" + threadNumber);
            }
        });

        // Each put replaces any earlier value for the same key, so a repeated name would silently
        // take the later class; the names registered here are all distinct.
        operationMap.put("runtime.auth", ConfigOperation.class);
        operationMap.put("runtime.jsReady", ReleaseOperation.class);

        operationMap.put("ui.changeNavStyle", ChangeNavBarStyleOperation.class);
        operationMap.put("ui.toast", ShowToastOperation.class);
        operationMap.put("ui.navigate", GoBack.class);
        operationMap.put("ui.webViewPaddingTop", GetPaddingTopOperation.class);

        // Every entry in this group resolves to a class from the jsbridge.operation.cloudoffice
        // package, and the key, not the class name, decides which operation a JS call reaches.
        operationMap.put("cloudoffice.request", HttpRequest.class);
        operationMap.put("cloudoffice.getRoleType", GetUserRole.class);
        operationMap.put("cloudoffice.clearCardNotify", HideLoading.class);
        operationMap.put("cloudoffice.showCardNotify", ShowLoading.class);
        operationMap.put("cloudoffice.checkAppAuth", CheckAppAuthOperation.class);
        operationMap.put("cloudoffice.textShareClosed", RefreshView.class);
        operationMap.put("cloudoffice.shareText", ShareTopText.class);
        operationMap.put("cloudoffice.downloadPic", DownloadPicture.class);
        operationMap.put("cloudoffice.dataReport", GetReportData.class);
        operationMap.put("cloudoffice.checkWorkbenchUpdate", OpenHybridApp.class);

        // The last three entries of this group resolve to classes in the
        // jsbridge.operation.bluetooth package; the rest come from sa.operation.bluetooth.
        operationMap.put("bluetooth.openBluetoothAdapter", OpenBluetoothAdapter.class);
        operationMap.put("bluetooth.closeBluetoothAdapter", CloseBluetoothAdapter.class);
        operationMap.put("bluetooth.getBluetoothAdapterState", GetBluetoothAdapterState.class);
        operationMap.put("bluetooth.startBluetoothDevicesDiscovery", StartBluetoothDevicesDiscovery.class);
        operationMap.put("bluetooth.stopBluetoothDevicesDiscovery", StopBluetoothDevicesDiscovery.class);
        operationMap.put("bluetooth.getBluetoothDevices", GetBluetoothDevices.class);
        operationMap.put("bluetooth.getConnectedBluetoothDevices", GetConnectedBluetoothDevices.class);
        operationMap.put("bluetooth.createBLEConnection", CreateBleConnection.class);
        operationMap.put("bluetooth.closeBLEConnection", CloseBleConnection.class);
        operationMap.put("bluetooth.getBLEDeviceServices", GetBleServices.class);
        operationMap.put("bluetooth.getBLEDeviceCharacteristics", GetBleCharacteristics.class);
        operationMap.put("bluetooth.readBLECharacteristicValue", ReadBleCharacteristic.class);
        operationMap.put("bluetooth.writeBLECharacteristicValue", WriteBleCharacteristic.class);
        operationMap.put("bluetooth.notifyBLECharacteristicValueChange", NotifyBleCharacteristicChange.class);
        operationMap.put("bluetooth.BLEPrint", BlePrint.class);
        operationMap.put("bluetooth.writeBluetoothDevice", WriteBluetoothDevice.class);
        operationMap.put("bluetooth.getBondDevice", StartBluetoothScan.class);
        operationMap.put("bluetooth.closeBluetoothConnection", StopBluetoothScan.class);

        operationMap.put("video.startRecord", VideoRecord.class);
        operationMap.put("video.upload", VideoUpload.class);
        operationMap.put("video.download", VideoDownload.class);
        operationMap.put("video.play", VideoPlay.class);
        operationMap.put("video.select", VideoSelect.class);

        // The four storage keys map one to one onto the get, set, remove and clear operations of
        // the storage package.
        operationMap.put("storage.getItem", GetStorageOperation.class);
        operationMap.put("storage.setItem", SetStorageOperation.class);
        operationMap.put("storage.removeItem", RemoveStorageOperation.class);
        operationMap.put("storage.clear", ClearStorageOperation.class);
    }

    /**
     * Holder idiom: the JVM initializes Holder, and so builds INSTANCE, only on the first
     * getInstance call, and class initialization guarantees a single instance without explicit
     * locking, even under concurrent first calls.
     */
    private static class Holder{
        private static final JsBridgeManager INSTANCE = new JsBridgeManager();
    }

    /**
     * Returns the same instance on every call; only the first call pays for building the map and
     * the pool.
     */
    public static JsBridgeManager getInstance(){
        return JsBridgeManager.Holder.INSTANCE;
    }

    /**
     * Returns the live synchronized map itself, not a copy, so a put by any caller registers or
     * replaces an operation for everyone; iteration must be done inside synchronized on the map,
     * as Collections.synchronizedMap requires.
     */
    public Map<String, Class> getOperationMap() {
        return operationMap;
    }

    /**
     * The Class<T> comes from an unchecked conversion of the raw stored value, so nothing checks
     * it against T here; a wrong T fails only later, where the class or its instance is used.
     */
    public <T extends JsBridgeOperation> Class<T> getOperationClass(String operationName) {
        return operationMap.get(operationName);
    }
}
