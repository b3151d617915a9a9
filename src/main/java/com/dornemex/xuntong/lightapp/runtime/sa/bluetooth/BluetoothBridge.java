/*
 * Exposes Android Bluetooth and BLE operations to a web page. Each public operation checks BLE
 * support, asks for Bluetooth and location permissions, then calls the shared BLE client from
 * BluetoothClientProvider and answers the page through a BridgeCallback with result JSON or a
 * numeric error code. Asynchronous events are pushed to the page held in webViewRef through
 * JsEventManager, and are dropped when no page is attached; these are adapter state changes,
 * devices found while scanning, connection state changes and written characteristic values. One
 * shared instance holds scan results, the GATT profiles of connected devices, MTU sizes per device
 * and the scan state. getBLEDeviceServices finds a device only after createBLEConnection has
 * succeeded for it, and getBluetoothDevices returns results only after startBluetoothDiscovery has
 * run.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.RequestCodes;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BLEDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BluetoothDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BluetoothDeviceDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CloseBLEConnectionData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CreateBLEConnectionData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetBLEDeviceCharacteristicsData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetConnectedBluetoothDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.NotifyBLECharacteristicValueChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBLECharacteristicValueChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBLEConnectionStateChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.ReadBLECharacteristicValueData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBLECharacteristicValueData;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BridgeCallback;
import com.galvonex.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists per process, built lazily through InstanceHolder. Because the
 * constructor registers the main-thread handler and the client listeners, they are registered
 * exactly once.
 */
public class BluetoothBridge {

    /**
     * Five minutes expressed in milliseconds: 300000 / 1000 / 60 = 5.
     */
    private final int cacheTimeoutMs = 300000;

    /**
     * Cache filled lazily by getBluetoothAdapter. getBluetoothAdapterState reads this field
     * directly, so it relies on checkBluetoothAvailable having already called getBluetoothAdapter
     * on its success path.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Target page for every pushed event. Each emitter checks both the reference and its referent,
     * so events raised while no page is attached, or after the page has been collected, are
     * silently skipped. Holding it weakly keeps this singleton from keeping the page alive.
     */
    public WeakReference<WebViewBridge> webViewRef;

    /**
     * Holds the allowDuplicatesKey flag passed to the latest startBluetoothDiscovery call. It is
     * assigned before the permission request runs.
     */
    private boolean filterEnabled;

    // 上报蓝牙设备搜索间隔。 0：按系统回调间隔就行；其他大于零的值：上报间隔
    private int searchInterval = 0;

    /**
     * Scan state as seen through the search callbacks and stopBluetoothDiscovery. isDiscovering
     * ORs it with the system adapter's own discovery flag.
     */
    private DiscoveryState discoveryState = DiscoveryState.DISCOVERY_NONE;

    /**
     * DISCOVERY_NONE is only the initial value. The shown code only ever moves the state to
     * DISCOVERING on search start and to DISCOVER_FINISHED on stop, cancel or
     * stopBluetoothDiscovery.
     */
    private enum DiscoveryState {
        DISCOVERY_NONE, DISCOVERING, DISCOVER_FINISHED
    }

    /**
     * A retry count of two. The connect options built in createBLEConnection set their own retry
     * counts of three.
     */
    private final int maxRetries = 2;

    /**
     * The JVM initialises this nested class on first access to instance, which gives a lazy
     * singleton built once without explicit locking.
     */
    private static class InstanceHolder {
        public static final BluetoothBridge instance = new BluetoothBridge();
    }

    /**
     * Time in milliseconds of the last batched BLUETOOTH_DEVICE_FOUND event. Both the delayed
     * flush and onDeviceFounded write it. It starts at 0, so the first device found in interval
     * mode always passes the elapsed-time check and is reported at once.
     */
    private long lastReportTime = 0;

    /**
     * Private so getInstance is the only way in. Any listener registered here stays bound to this
     * single instance for the life of the process.
     */
    private BluetoothBridge() {
        // Bound to the main looper, so the delayed batch flush runs on the UI thread whatever
        // thread the scan callbacks arrive on.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The only message handled is what == 2, the delayed flush that onDeviceFounded
                // schedules when searchInterval is above zero. Any other message is ignored.
                switch (msg.what) {
                    case 2:
                        if (pendingDevices.size() != 0) {
                            BluetoothDeviceData data = new BluetoothDeviceData();

                            // values() of the concurrent map is a live view that clear would
                            // empty. The entries are therefore copied into a list first, and the
                            // event is built from that snapshot.
                            Collection<BluetoothDeviceDetail> pendings = new ArrayList<>(pendingDevices.values());
                            pendingDevices.clear();
                            // Resets the window so that the interval check in onDeviceFounded
                            // measures from this flush.
                            lastReportTime = System.currentTimeMillis();

                            for (BluetoothDeviceDetail pending : pendings) {
                                // Entries are keyed by MAC address, so one device appears at most
                                // once per event.
                                data.mDeviceMap.put(pending.device.getAddress(), pending);
                            }

                            if (webViewRef != null && webViewRef.get() != null) {
                                JsEventManager.getInstance().onEvent(webViewRef.get(), JsEventManager.EventType.BLUETOOTH_DEVICE_FOUND, data);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Emits BLUETOOTH_STATE_CHANGE with a null payload whenever the client reports Bluetooth
        // opened or closed. The page must call getBluetoothAdapterState to learn the new state.
        BluetoothClientProvider.getClient().registerBluetoothStateListener(new com.inuker.bluetooth.library.connect.listener.BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                Logger.info("BluetoothLEModel", "onBluetoothStateChanged | openOrClosed:" + openOrClosed);
                if (webViewRef != null && webViewRef.get() != null) {
                    JsEventManager.getInstance().onEvent(webViewRef.get(), JsEventManager.EventType.BLUETOOTH_STATE_CHANGE, null);
                }

            }
        });

        // Bond state changes are only logged and never forwarded to the page.
        BluetoothClientProvider.getClient().registerBluetoothBondListener(new com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener() {
            @Override
            public void onBondStateChanged(String mac, int bondState) {
                Logger.info("BluetoothLEModel", "onBondStateChanged | mac:" + mac + " | bondState:" + bondState);
            }
        });
    }

    /**
     * Returns the single instance. The first call triggers construction and therefore listener
     * registration.
     */
    public static BluetoothBridge getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Asks the package manager whether the device declares the BLE system feature. A device can
     * have a Bluetooth adapter and still report false here.
     */
    private boolean isBleSupported() {
        PackageManager pkgManager = MelvenixApplication.getContext().getPackageManager();
        return pkgManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Every device seen during the current scan, keyed by MAC address. It is cleared in
     * onSearchStarted and read by getBluetoothDevices through getDiscoveredDevices.
     */
    private Map<String, BluetoothDeviceDetail> discoveredDevices = new ConcurrentHashMap<>();
    /**
     * Devices waiting for the next batched report when searchInterval is above zero. It is emptied
     * each time a batch is sent and at the start of each scan.
     */
    private Map<String, BluetoothDeviceDetail> pendingDevices = new ConcurrentHashMap<>();

    private BluetoothGattCallback gattCallback = null;

    /**
     * Returns false and fails with 10009 when BLE is unsupported or the API level is below 18.
     * When the adapter is null it fails with 10002 yet still returns true, so the caller goes on
     * to its permission request.
     */
    private boolean checkBluetoothAvailable(BridgeCallback callback) {
        boolean res;
        boolean supported = isBleSupported();
        // JELLY_BEAN_MR2 is API level 18, the first level that offers the BLE APIs used here.
        if (!supported || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            res = false;
            if (callback != null) {
                callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
            }
        } else {
            res = true;
            if (getBluetoothAdapter() == null) {
                if (callback != null) {
                    callback.fail(10002, SystemUtils.getString2(R.string.js_bridge_bluetooth_no_available));
                }
            }
        }
        return res;
    }

    private Map<String, BluetoothGatt> gattConnections = new ConcurrentHashMap<>();
    /**
     * The GATT profile of each successful createBLEConnection, keyed by the deviceId string the
     * page passed. getBLEDeviceServices requires an entry here, and getBLEDeviceCharacteristics
     * uses one when present.
     */
    private Map<String, com.inuker.bluetooth.library.model.BleGattProfile> connectedDevices = new ConcurrentHashMap<>();

    /**
     * Resolves the adapter once and caches it. From API 18 it comes from the BluetoothManager
     * system service, otherwise from the default adapter. A null result is not cached, so the next
     * call tries again.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothManager bluetoothManager = (BluetoothManager) MelvenixApplication.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return bluetoothAdapter;
    }

    /**
     * Does not turn the adapter on. It answers success once the support check passes and the three
     * permissions are granted, and 10008 when they are denied.
     */
    public void openBluetoothAdapter(Context context, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (callback !=null) {
                        callback.success(null);
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    // 连接建立状态变化监听
    private com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener connectStateListener = new com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener() {
        // A single listener instance is shared by every device. createBLEConnection registers it
        // per deviceId, and each status change becomes a BLE_CONNECTION_STATE_CHANGE event
        // carrying the MAC address and a connected flag.
        @Override
        public void onConnectStatusChanged(String mac, int connectStatus) {
            OnBLEConnectionStateChangeData data = new OnBLEConnectionStateChangeData();
            data.deviceId = mac;
            // 16 is the connected status
            data.connected = (connectStatus == 16);

            if (webViewRef != null && webViewRef.get() != null) {
                JsEventManager.getInstance().onEvent(webViewRef.get(), JsEventManager.EventType.BLE_CONNECTION_STATE_CHANGE, data);
            }
        }
    };

    /**
     * Reads only the profile stored by a prior successful createBLEConnection and never connects
     * on its own. The result is {services:[{uuid,isPrimary}]}.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void getBLEDeviceServices(Context context, final BLEDeviceData data, final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    // Argument errors are checked only after permission is granted, so a bad call
                    // still triggers the permission request first.
                    if (data == null || TextUtils.isEmpty(data.deviceId)) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        // This second support check asks the client library itself, after
                        // checkBluetoothAvailable has already consulted the package manager.
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                        } else {
                            // An unknown or never-connected deviceId fails with 10002 rather than
                            // starting a connection.
                            if (!connectedDevices.containsKey(data.deviceId)) {
                                if (callback != null) {
                                    callback.fail(10002, SystemUtils.getString2(R.string.js_bridge_bluetooth_no_device));
                                }
                            } else {
                                com.inuker.bluetooth.library.model.BleGattProfile connection = connectedDevices.get(data.deviceId);
                                List<com.inuker.bluetooth.library.model.BleGattService> services = connection.getServices();
                                JSONObject result = new JSONObject();
                                JSONArray serviceList = new JSONArray();
                                // A JSONException is only printed. The callback still receives
                                // success with whatever services were added before the exception.
                                try {
                                    for (com.inuker.bluetooth.library.model.BleGattService service : services) {
                                        JSONObject serviceObj = new JSONObject();
                                        serviceObj.put("uuid", service.getUUID().toString());
                                        serviceObj.put("isPrimary", (service.describeContents() == 0));
                                        serviceList.put(serviceObj);
                                    }
                                    result.put("services", serviceList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (callback != null) {
                                    callback.success(result);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Every bridge operation in this class that touches the adapter or client goes through this
     * request first. It asks for BLUETOOTH, BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION, and
     * PermissionManager calls back onSuccess or onDenied.
     */
    private void requestPermission(Context context,PermissionManager.PermissionCallback callback) {
        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        PermissionManager.getInstance().requestPermissions2(context, RequestCodes.requestCode02, callback, permissions);
    }

    /**
     * Asks the client to disconnect and answers success at once without waiting for the link to
     * drop. The actual drop reaches the page through connectStateListener, provided
     * createBLEConnection registered it for this device.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void closeBLEConnection(Context context, final CloseBLEConnectionData data, final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (data == null || TextUtils.isEmpty(data.deviceId)) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            if (callback != null) {
                                callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                            }
                        } else {
                            // The stored profile in connectedDevices and the registered status
                            // listener are left as they are by this call.
                            BluetoothClientProvider.getClient().disconnect(data.deviceId);

                            if (callback != null) {
                                callback.success(null);
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Registers the shared status listener before connecting, so state changes from this very
     * attempt already reach the page. On success the discovered profile is stored for the service
     * and characteristic queries.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void createBLEConnection(Context context,final CreateBLEConnectionData data, final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {

                @Override
                public void onSuccess() {
                    if (data == null || TextUtils.isEmpty(data.deviceId)) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                        } else {
                            //注册连接状态监听器
                            BluetoothClientProvider.getClient().registerConnectStatusListener(data.deviceId,connectStateListener);

                            // Up to 3 connect retries of 20000 ms (20 s) each, then up to 3
                            // service-discovery retries of 10000 ms each.
                            com.inuker.bluetooth.library.connect.options.BleConnectOptions options = new com.inuker.bluetooth.library.connect.options.BleConnectOptions.Builder().setConnectRetry(3)
                                    .setConnectTimeout(20000).setServiceDiscoverRetry(3).setServiceDiscoverTimeout(10000).build();
                            //连接设备
                            BluetoothClientProvider.getClient().connect(data.deviceId, options, new com.inuker.bluetooth.library.connect.response.BleConnectResponse() {
                                @Override
                                public void onResponse(int code, com.inuker.bluetooth.library.model.BleGattProfile profile) {
                                    // Delegates to onConnected so that both the stored profile and
                                    // the answer to the page are handled in one place.
                                    onConnected(code, profile);
                                }

                                public void onConnected(int code, com.inuker.bluetooth.library.model.BleGattProfile profile) {
                                    // The profile of a successful connection is stored per deviceId. getBLEDeviceServices and
                                    // getBLEDeviceCharacteristics look the connection up here.
                                    if (code == 0 && profile != null) {
                                        connectedDevices.put(data.deviceId, profile);
                                    }

                                    if (callback != null) {
                                        // Any non-zero library code fails with 10003 and an empty
                                        // message. Code 0 answers success even when profile is
                                        // null, in which case nothing is stored.
                                        if (code != 0) {
                                            callback.fail(10003, "");
                                        } else {
                                            callback.success(null);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Uses the stored profile when the device is already connected. Otherwise it connects with the
     * library's default options and reads the returned profile once, without putting it into
     * connectedDevices.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void getBLEDeviceCharacteristics(Context context, final GetBLEDeviceCharacteristicsData data, final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (data == null || TextUtils.isEmpty(data.deviceId) || TextUtils.isEmpty(data.serviceId)) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                        } else {
                            if (connectedDevices.containsKey(data.deviceId)) {
                                com.inuker.bluetooth.library.model.BleGattProfile connection = connectedDevices.get(data.deviceId);
                                getCharacteristics(connection, data.serviceId, callback);
                            } else {
                                // This connection does not register connectStateListener, so its
                                // state changes are not pushed to the page.
                                BluetoothClientProvider.getClient().connect(data.deviceId, new com.inuker.bluetooth.library.connect.response.BleConnectResponse() {
                                    @Override
                                    public void onResponse(int code, com.inuker.bluetooth.library.model.BleGattProfile profile) {
                                        onConnected(code, profile);
                                    }

                                    // A failed connect fails with 10003. On success the fresh
                                    // profile goes straight to getCharacteristics.
                                    public void onConnected(int code, com.inuker.bluetooth.library.model.BleGattProfile profile) {
                                        if (code != 0) {
                                            if (callback != null) {
                                                callback.fail(10003, "");
                                            }
                                        } else {
                                            getCharacteristics(profile, data.serviceId, callback);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Builds {characteristics:[{uuid,properties:{read,write,notify,indicate}}]} for one service of
     * the given profile.
     */
    private void getCharacteristics(com.inuker.bluetooth.library.model.BleGattProfile profile, String serviceUUID, BridgeCallback callback) {
        // serviceUUID must be in standard UUID text form; UUID.fromString throws
        // IllegalArgumentException for anything else.
        com.inuker.bluetooth.library.model.BleGattService service = profile.getService(UUID.fromString(serviceUUID));

        // A missing service and a missing characteristic list both fail with the same code, 10004.
        if (service == null) {
            if (callback != null) {
                callback.fail(10004, SystemUtils.getString2(R.string.js_bridge_bluetooth_no_service));
            }
        } else {
            List<com.inuker.bluetooth.library.model.BleGattCharacter> characteristics = service.getCharacters();
            if (characteristics == null) {
                if (callback != null) {
                    callback.fail(10004, SystemUtils.getString2(R.string.js_bridge_bluetooth_no_service));
                }
            } else {
                JSONObject result = new JSONObject();
                JSONArray characteristicList = new JSONArray();
                try {
                    for (com.inuker.bluetooth.library.model.BleGattCharacter characteristic : characteristics) {
                        JSONObject characteristicObj = new JSONObject();
                        JSONObject property = new JSONObject();
                        // Each flag tests one bit of the property mask: READ 0x02, WRITE 0x08,
                        // NOTIFY 0x10, INDICATE 0x20. Example: a property of 0x12 gives read true,
                        // write false, notify true, indicate false. WRITE_NO_RESPONSE (0x04) alone
                        // leaves write false.
                        property.put("read", (characteristic.getProperty() & BluetoothGattCharacteristic.PROPERTY_READ) > 0);
                        property.put("write", (characteristic.getProperty() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0);
                        property.put("notify", (characteristic.getProperty() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0);
                        property.put("indicate", (characteristic.getProperty() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0);
                        characteristicObj.put("uuid", characteristic.getUuid().toString());
                        characteristicObj.put("properties", property);
                        characteristicList.put(characteristicObj);
                    }
                    result.put("characteristics", characteristicList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.success(result);
                }
            }
        }
    }

    /**
     * Despite the name, the devices come from the adapter's bonded list, not from active GATT
     * connections. A bonded device is included when one of its cached service UUIDs equals one of
     * the requested strings. The result is {devices:[{name,deviceId}]}.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void getConnectedBluetoothDevices(Context context, final GetConnectedBluetoothDeviceData data, final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (data == null || data.services == null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        // getBondedDevices lists paired devices whether or not they are connected
                        // right now.
                        Set<BluetoothDevice> bondedDevices = getBluetoothAdapter().getBondedDevices();
                        JSONObject result = new JSONObject();
                        JSONArray devices = new JSONArray();
                        try {
                            for (BluetoothDevice device : bondedDevices) {
                                // Requested service ids form the outer loop, so a device that
                                // matches two requested services is added twice.
                                for (String serviceId : data.services) {
                                    // getUuids returns null when the system has no UUIDs cached
                                    // for the device, and such devices are skipped.
                                    ParcelUuid[] uuids = device.getUuids();
                                    if (uuids == null) {
                                        continue;
                                    }
                                    for (ParcelUuid uuid : uuids) {
                                        // This is an exact String.equals check against
                                        // UUID.toString, which prints lowercase hex. Example:
                                        // "0000180d-0000-1000-8000-00805f9b34fb" matches, but the
                                        // same id written in uppercase does not.
                                        if (uuid.getUuid().toString().equals(serviceId)) {
                                            JSONObject deviceJson = new JSONObject();
                                            deviceJson.put("name", device.getName());
                                            deviceJson.put("deviceId", device.getAddress());
                                            devices.put(deviceJson);
                                        }
                                    }
                                }
                            }
                            result.put("devices", devices);

                            if (callback != null) {
                                callback.success(result);
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.fail(10008, "");
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Main-looper handler created in the constructor. It carries the delayed batch flush (what ==
     * 2) for interval-based device reports.
     */
    private Handler mHandler;

    /**
     * Turns on notifications for one characteristic. Besides the usual argument check, any id
     * string that is not a valid UUID makes UUID.fromString throw.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void notifyBLECharacteristicValueChange(Context context,NotifyBLECharacteristicValueChangeData data, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (data == null || TextUtils.isEmpty(data.deviceId) || TextUtils.isEmpty(data.serviceId) || TextUtils.isEmpty(data.characteristicId)) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            if (callback != null) {
                                callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                            }
                        } else {
                            // Values arriving through onNotify are not forwarded from this listener. The
                            // page is answered with success from onResponse.
                            BluetoothClientProvider.getClient().notify(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), new com.inuker.bluetooth.library.connect.response.BleNotifyResponse() {
                                @Override
                                public void onNotify(UUID service, UUID character, byte[] value) {

                                }

                                // Success is sent for every response code, because the code is not
                                // checked.
                                @Override
                                public void onResponse(int code) {
                                    if (callback != null) {
                                        callback.success(null);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Reads one characteristic and answers {characteristic:{characteristicId,serviceId,value}}.
     * Any non-zero library code fails with 10008 and an empty message.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void readBLECharacteristicValue(Context context, ReadBLECharacteristicValueData data, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {

            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (data == null || TextUtils.isEmpty(data.deviceId) || TextUtils.isEmpty(data.serviceId) || TextUtils.isEmpty(data.characteristicId)) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                        } else {
                            // Each id string must parse as a UUID, or UUID.fromString throws
                            // before the read is issued.
                            BluetoothClientProvider.getClient().read(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), new com.inuker.bluetooth.library.connect.response.BleReadResponse() {
                                @Override
                                public void onResponse(int code, byte[] data) {
                                    onValueRead(code, data);
                                }

                                // Inside this method the name data again refers to the request
                                // object, because the byte array arrives as value. In onResponse
                                // above, the parameter called data is the byte array.
                                public void onValueRead(int code, byte[] value) {
                                    if (code != 0) {
                                        if (callback != null) {
                                            callback.fail(10008, "");
                                        }
                                        return;
                                    }
                                    JSONObject result = new JSONObject();
                                    JSONObject characteristic = new JSONObject();

                                    try {
                                        // The ids are echoed from the request rather than taken
                                        // from the device response.
                                        characteristic.put("characteristicId", data.characteristicId);
                                        characteristic.put("serviceId", data.serviceId);
                                        characteristic.put("value", value);
                                        result.put("characteristic", characteristic);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (callback != null) {
                                        callback.success(result);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Splits the value into chunks that fit the device MTU, writes them one by one, and emits a
     * value-change event for each chunk written successfully. Success goes to the page after the
     * loop has issued every chunk, whatever the individual write codes were.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeBLECharacteristicValue(Context context, final WriteBLECharacteristicValueData data, final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (data == null || TextUtils.isEmpty(data.deviceId) || TextUtils.isEmpty(data.serviceId) || TextUtils.isEmpty(data.characteristicId) || data.value == null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
                    } else {
                        if (!BluetoothClientProvider.getClient().isBleSupported()) {
                            if (callback != null) {
                                callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                            }
                        } else {
                            int mtuSize;
                            // Only MTUs that were negotiated successfully are cached, so a device
                            // whose request failed is asked again on its next write.
                            if (mtuSizes.containsKey(data.deviceId)) {
                                mtuSize = mtuSizes.get(data.deviceId);
                            } else {
                                // Blocks until the MTU response arrives. A failed request yields
                                // 23, the default ATT MTU.
                                mtuSize = requestMtu(data.deviceId, 128);
                            }

                            // Each ATT write spends 3 bytes on its header: 1 opcode byte and a
                            // 2-byte handle. An MTU of 128 therefore carries 125 data bytes, and
                            // the fallback 23 carries 20.
                            int effectiveBytesSize = mtuSize - 3;
                            // Example with 300 bytes at MTU 128: effectiveBytesSize is 125, so
                            // appendBytes = 300 % 125 = 50 and packages = 300 / 125 = 2.
                            int appendBytes = data.value.length % effectiveBytesSize;
                            int packages = data.value.length / effectiveBytesSize;
                            byte[] pkg;
                            // The remainder is sent first, as the leading appendBytes bytes. In
                            // the 300-byte example it carries bytes 0 to 49, and the full chunks
                            // then start at offset 50.
                            if (appendBytes != 0) {
                                pkg = com.inuker.bluetooth.library.utils.ByteUtils.getBytes(data.value, 0, appendBytes);
                                // pkg is reassigned for each chunk, so the anonymous callback
                                // captures an effectively final copy. Java requires this for
                                // captured locals.
                                final byte[] closureData = pkg;
                                // The remainder write does not wait for its response before the
                                // full chunks are issued.
                                BluetoothClientProvider.getClient().write(data.deviceId,UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), pkg, new com.inuker.bluetooth.library.connect.response.BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        if (code == 0) {
                                            notifyCharacteristicChanged(data.deviceId, data.serviceId, data.characteristicId, closureData);
                                        }
                                    }
                                });
                            }

                            // Full chunks start at i * effectiveBytesSize + appendBytes. In the
                            // example that gives bytes 50 to 174 for i = 0 and bytes 175 to 299
                            // for i = 1.
                            for (int i = 0; i < packages; i++) {
                                pkg = com.inuker.bluetooth.library.utils.ByteUtils.getBytes(data.value, i * effectiveBytesSize + appendBytes, effectiveBytesSize);

                                // A fresh latch per chunk makes each full-chunk write wait for its
                                // own response before the next chunk is written, which keeps the
                                // chunks in order.
                                CountDownLatch latch = new CountDownLatch(1);
                                // Same effectively-final capture as closureData, here for each
                                // loop chunk.
                                final byte[] closurePkg = pkg;
                                BluetoothClientProvider.getClient().write(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), pkg, new com.inuker.bluetooth.library.connect.response.BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        // The latch is counted down before the code is checked, so
                                        // a failed write still releases the waiting loop.
                                        latch.countDown();
                                        if (code == 0) {
                                            notifyCharacteristicChanged(data.deviceId, data.serviceId, data.characteristicId, closurePkg);
                                        }
                                    }
                                });

                                try {
                                    // If the response has already run, the count is 0 and the
                                    // thread does not block.
                                    if (latch.getCount() == 1) {
                                        latch.await();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Reached after every chunk has been issued. The full chunks have also
                            // had their responses by now, but the remainder write may still be
                            // pending.
                            if (callback != null) {
                                callback.success(null);
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Packs one value into a BLE_CHARACTERISTIC_VALUE_CHANGE event. In the shown code it is called
     * only from successful write responses, so the page sees each chunk it wrote echoed back as a
     * change event.
     */
    private void notifyCharacteristicChanged(String deviceId, String serviceId, String characteristicId, byte[] value) {
        OnBLECharacteristicValueChangeData data = new OnBLECharacteristicValueChangeData();
        data.deviceId = deviceId;
        data.serviceId = serviceId;
        data.characteristicId = characteristicId;
        data.value = value;
        if (webViewRef != null && webViewRef.get() != null) {
            JsEventManager.getInstance().onEvent(webViewRef.get(), JsEventManager.EventType.BLE_CHARACTERISTIC_VALUE_CHANGE, data);
        }
    }

    /**
     * Negotiated MTU per deviceId. The MTU response callback fills it, and
     * writeBLECharacteristicValue reads it.
     */
    private Map<String, Integer> mtuSizes = new HashMap<>();

    /**
     * Requests an MTU and blocks the calling thread until the client answers, then returns the
     * negotiated size or the fallback 23.
     */
    private int requestMtu(final String deviceId,final  int availableMtuSize) {
        // A one-element array lets the anonymous callback hand its result back, since captured
        // locals cannot be assigned.
        final int[] availableMtu = new int[1];

        CountDownLatch latch = new CountDownLatch(1);

        // The caller passes 128 as the requested size. The device may grant a different value, and
        // that granted value is what gets returned and cached.
        BluetoothClientProvider.getClient().requestMtu(deviceId, availableMtuSize, new com.inuker.bluetooth.library.connect.response.BleMtuResponse() {
            @Override
            public void onResponse(int code, Integer mtu) {
                if (code == 0) {
                    // Only a successful response is cached, so a failure here leads to a fresh
                    // request on the device's next write.
                    availableMtu[0] = mtu;
                    mtuSizes.put(deviceId, mtu);
                } else {
                    // fall back to the default ATT MTU
                    availableMtu[0] = 23;
                }
                // The latch is released on both branches, so the waiting thread always wakes once
                // a response arrives.
                latch.countDown();
            }
        });

        try {
            // The thread waits with no timeout. It is released only by the response or by an
            // interrupt.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // An interrupt before the response leaves the array element at its default of 0.
        return availableMtu[0];
    }

    /**
     * interval is in seconds, since it is multiplied by 1000 wherever it is used. The flags are
     * stored before the permission request, so they change even when permission is later denied.
     */
    public void startBluetoothDiscovery(Context context, String[] uuids,final boolean allowDuplicatesKey,final int interval,final BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {

            // The page's allowDuplicatesKey value is stored under this name.
            filterEnabled = allowDuplicatesKey;

            // 上报蓝牙设备搜索间隔。 0：按系统回调间隔就行；其他大于零的值：上报间隔
            searchInterval = interval;

            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    // The request covers BLE devices only. Success is answered right after search
                    // is called, before any device has been found.
                    com.inuker.bluetooth.library.search.SearchRequest request = new com.inuker.bluetooth.library.search.SearchRequest.Builder().searchBluetoothLeDevice(5000, 1).build();

                    BluetoothClientProvider.getClient().search(request, new com.inuker.bluetooth.library.search.response.SearchResponse() {

                        @Override
                        public void onDeviceFounded(final com.inuker.bluetooth.library.search.SearchResult device) {
                            //此处为搜索到的设备信息
                            Logger.info("BluetoothLEModel", "startBluetoothDiscovery || onDeviceFounded || name:" + device.getName() + " | address:" + device.getAddress());
                            // Each result is wrapped with its device, RSSI and raw scan record.
                            // getBluetoothDevices later reports these as name, deviceId, RSSI and
                            // advertisData.
                            BluetoothDeviceDetail deviceDetail = new BluetoothDeviceDetail();
                            deviceDetail.device = device.device;
                            deviceDetail.RSSI = device.rssi;
                            deviceDetail.advertisData = device.scanRecord;

                            // Because entries are keyed by MAC address, a later sighting of the
                            // same device replaces the earlier one and its RSSI reflects the
                            // latest advertisement.
                            discoveredDevices.put(device.device.getAddress(), deviceDetail);

                            // With an interval of 0, every sighting is reported at once as a
                            // single-device event, including repeated sightings of the same
                            // device.
                            if (searchInterval == 0) {
                                BluetoothDeviceData data = new BluetoothDeviceData();
                                data.mDeviceMap.put(device.device.getAddress(), deviceDetail);

                                if (webViewRef != null && webViewRef.get() != null) {
                                    JsEventManager.getInstance().onEvent(webViewRef.get(), JsEventManager.EventType.BLUETOOTH_DEVICE_FOUND, data);
                                }
                            } else {
                                // Pending entries are also keyed by address, so repeated sightings
                                // within one window end up in the next batch only once.
                                pendingDevices.put(device.device.getAddress(), deviceDetail);

                                long now = System.currentTimeMillis();
                                // Cancels any flush already scheduled. Each sighting then either
                                // reports immediately or schedules a new flush counted from now.
                                mHandler.removeMessages(2);
                                // Example with interval 2, so the window is 2000 ms, and
                                // lastReportTime 10000. A sighting at 11500 is 1500 ms in, which
                                // is below 2000, so a flush is scheduled for 13500. A sighting at
                                // 12100 cancels that flush and, being 2100 ms in, reports both
                                // pending devices immediately.
                                if (now - lastReportTime >= searchInterval * 1000 && pendingDevices.size() > 0) {
                                    lastReportTime = now;
                                    BluetoothDeviceData data = new BluetoothDeviceData();

                                    // Here the live view is copied into the event before clear
                                    // runs, so the batch is kept.
                                    Collection<BluetoothDeviceDetail> pendings = pendingDevices.values();
                                    for (BluetoothDeviceDetail pending : pendings) {
                                        data.mDeviceMap.put(pending.device.getAddress(), pending);
                                    }

                                    // Emptying the map after building the event starts the next
                                    // window with no carried-over devices.
                                    pendingDevices.clear();

                                    if (webViewRef != null && webViewRef.get() != null) {
                                        JsEventManager.getInstance().onEvent(webViewRef.get(), JsEventManager.EventType.BLUETOOTH_DEVICE_FOUND, data);
                                    }
                                } else {
                                    // If no further sighting arrives, the handler sends this batch
                                    // one full interval after the latest sighting.
                                    mHandler.sendEmptyMessageDelayed(2, searchInterval * 1000);
                                }
                            }
                        }

                        @Override
                        public void onSearchStarted() {
                            Logger.info("BluetoothLEModel", "startBluetoothDiscovery || onSearchStarted");
                            // Both maps are cleared when a scan starts, so getBluetoothDevices
                            // returns only the current scan's devices.
                            discoveryState = DiscoveryState.DISCOVERING;

                            discoveredDevices.clear();
                            pendingDevices.clear();
                        }

                        @Override
                        public void onSearchStopped() {
                            // Nothing is flushed here, so devices still pending when the scan
                            // stops wait for the scheduled handler message.
                            Logger.info("BluetoothLEModel", "startBluetoothDiscovery || onSearchStopped");
                            // Both this callback and onSearchCanceled end the running state that isDiscovering
                            // reads.
                            discoveryState = DiscoveryState.DISCOVER_FINISHED;
                        }

                        @Override
                        public void onSearchCanceled() {
                            Logger.info("BluetoothLEModel", "startBluetoothDiscovery || onSearchCanceled");
                            // A cancelled search ends in the same state as a stopped one.
                            discoveryState = DiscoveryState.DISCOVER_FINISHED;
                        }
                    });
                    // This success means only that the search was started, not that any device was
                    // found.
                    if (callback != null) {
                        callback.success(null);
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Returns the live values view of the concurrent map, so later scan results appear in it.
     * Iterating it while a scan is running does not throw ConcurrentModificationException.
     */
    public Collection<BluetoothDeviceDetail> getDiscoveredDevices() {
        return discoveredDevices.values();
    }

    /**
     * Turns the adapter off itself with BluetoothAdapter.disable, and answers success without
     * waiting for the adapter to finish switching off.
     */
    public void closeBluetoothAdapter(Context context, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    // No scan or GATT connection is stopped here before the radio is switched off.
                    getBluetoothAdapter().disable();
                    if (callback != null) {
                        callback.success(null);
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Answers {discovering,available}. available reflects whether the adapter is enabled, and
     * discovering comes from isDiscovering.
     */
    public void getBluetoothAdapterState(Context context, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("discovering", isDiscovering());
                        // Uses the cached field, which checkBluetoothAvailable filled through
                        // getBluetoothAdapter on its way to returning true.
                        result.put("available", bluetoothAdapter.isEnabled());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.success(result);
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Lists every device from the current or last scan as
     * {devices:[{name,deviceId,RSSI,advertisData}]}. It performs no scan of its own.
     */
    public void getBluetoothDevices(Context context, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    JSONObject result = new JSONObject();

                    // The name comes from the system device object and can be null for devices
                    // that advertise no name.
                    Collection<BluetoothDeviceDetail> deviceDetails = getDiscoveredDevices();
                    JSONArray devices = new JSONArray();
                    try {
                        for (BluetoothDeviceDetail deviceDetail : deviceDetails) {
                            JSONObject deviceJson = new JSONObject();
                            deviceJson.put("name", deviceDetail.device.getName());
                            deviceJson.put("deviceId", deviceDetail.device.getAddress());
                            deviceJson.put("RSSI", deviceDetail.RSSI);
                            deviceJson.put("advertisData", deviceDetail.advertisData);
                            devices.put(deviceJson);
                        }
                        result.put("devices", devices);

                        if (callback != null) {
                            callback.success(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.fail(10008, "");
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Stops the client's search and marks the state finished immediately instead of waiting for
     * onSearchStopped. It then answers with the same {discovering,available} shape as
     * getBluetoothAdapterState.
     */
    public void stopBluetoothDiscovery(Context context, BridgeCallback callback) {
        if (checkBluetoothAvailable(callback)) {
            requestPermission(context, new PermissionManager.PermissionCallback() {
                @Override
                public void onSuccess() {
                    // A null adapter fails here with 10009, whereas checkBluetoothAvailable uses
                    // 10002 for the same case.
                    if (getBluetoothAdapter() == null) {
                        if (callback != null) {
                            callback.fail(10009, SystemUtils.getString2(R.string.js_bridge_bluetooth_no_available));
                        }
                    } else {
                        BluetoothClientProvider.getClient().stopSearch();
                        // Setting the state directly means the reported discovering flag now
                        // depends only on the system adapter's own discovery flag.
                        discoveryState = DiscoveryState.DISCOVER_FINISHED;

                        JSONObject result = new JSONObject();
                        try {
                            // The null check on the adapter cannot fail at this point, because the
                            // branch above already handled a null adapter.
                            result.put("discovering", getBluetoothAdapter() == null ? false : isDiscovering());
                            result.put("available" , getBluetoothAdapter().isEnabled());

                            if (callback != null) {
                                callback.success(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.fail(10008, "");
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                    if (callback != null) {
                        callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission));
                    }
                }
            });
        }
    }

    /**
     * Asks the client library whether Bluetooth is switched on. No support check or permission
     * request is made.
     */
    public boolean isAvailable() {
        return BluetoothClientProvider.getClient().isBluetoothOpened();
    }

    /**
     * True while the system adapter reports discovery or while a scan started through this class
     * has not yet reported stop or cancel.
     */
    public boolean isDiscovering() {
        return (getBluetoothAdapter() != null && getBluetoothAdapter().isDiscovering())|| discoveryState == DiscoveryState.DISCOVERING;
    }
}
