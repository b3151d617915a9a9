/*
 * Sends text to a classic Bluetooth device over an RFCOMM socket and reports each outcome to a
 * bridge callback. One shared instance keeps a single socket and its output stream across calls.
 * write reuses them while the target address stays the same, and opens and connects a new socket
 * when it changes. It then feeds the content through an ESC/POS Printer whose byte sink is that
 * stream. Failed connects or writes clear both fields so the next write starts fresh, close tears
 * them down on request, and queryDevices lists bonded devices.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BridgeCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBluetoothDeviceData;
import com.galvonex.escpos.ByteWriter;
import com.galvonex.escpos.PrintException;
import com.galvonex.escpos.Printer;
import com.galvonex.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothWriter {
    private final String TAG = getClass().getSimpleName();
    /**
     * The standard Serial Port Profile UUID, used to create the RFCOMM socket.
     */
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Socket for the current target, or null; its remote address decides whether write can reuse
     * it.
     */
    private BluetoothSocket socket = null;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Cached stream of socket; null means write must fetch it again.
     */
    private OutputStream outputStream = null;

    private static class SingletonHolder {
        public static final BluetoothWriter instance = new BluetoothWriter();
    }

    public static BluetoothWriter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Resolved once and cached: through BluetoothManager on API 18 and above, otherwise from
     * getDefaultAdapter.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Context context = MelvenixApplication.getContext();
                BluetoothManager btm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = btm.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return bluetoothAdapter;
    }

    /**
     * Steps run in order: validate, pick the device, ensure a socket for that address, connect,
     * fetch the stream, print. A failing step reports through fail and returns early.
     */
    public void write(WriteBluetoothDeviceData data,
                      @NonNull BridgeCallback callback) {
        // checkBluetoothAddress requires an uppercase, colon-separated address, so a null payload
        // or a malformed id fails with 10008 before any Bluetooth work.
        if (data == null || !BluetoothAdapter.checkBluetoothAddress(data.deviceId)) {
            callback.fail(10008, SystemUtils.getString2(R.string.js_bridge_5));
        } else {
            // getRemoteDevice yields an object even for an unbonded address; the loop below swaps
            // in the bonded one when the address matches.
            BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(data.deviceId);

            // Prefer the bonded device with the same address
            Set<BluetoothDevice> devices = getBluetoothAdapter().getBondedDevices();
            for (BluetoothDevice bluetoothDevice : devices) {
                if (bluetoothDevice.getAddress().equalsIgnoreCase(data.deviceId)) {
                    device = bluetoothDevice;
                    break;
                }
            }

            // Reuse needs a cached socket for the same address, compared case-insensitively;
            // otherwise the old stream and socket are closed first, so only one link is held.
            if (socket == null || !socket.getRemoteDevice().getAddress().equalsIgnoreCase(data.deviceId)) {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    socket = device.createRfcommSocketToServiceRecord(sppUuid);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "writeBluetoothDevice: " + e.getMessage());
                    callback.fail(1, "连接失败");
                    return;
                }
            }
            // A newly created socket is not yet connected, so this runs after every target change;
            // a reused socket reconnects only if it has dropped.
            if (!socket.isConnected()) {
                try {
                    socket.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Both resources are closed and nulled so the next call builds a new socket
                    // instead of retrying this one.
                    callback.fail(1, "连接失败");
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    socket = null;
                    outputStream = null;
                    return;
                }
            }

            if (socket != null && outputStream == null) {
                try {
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "writeBluetoothDevice: " + e.getMessage());
                    callback.fail(1, "获取输出流失败");
                    return;
                }
            }

            if (outputStream != null) {
                // A one-element array lets the anonymous ByteWriter record an IOException, since
                // it can capture only effectively final locals.
                final boolean[] writeFailed = {false};
                final Printer printer = new Printer(new ByteWriter() {
                    @Override
                    public boolean write(byte[] data) {
                        try {
                            outputStream.write(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed[0] = true;
                            return false;
                        }
                        return true;
                    }
                });

                try {
                    // Null or empty content is printed as an empty string.
                    printer.print(TextUtils.isEmpty(data.content) ? "" : data.content);
                    // A failed stream write resets the connection, so the next write reconnects
                    // from scratch.
                    if (writeFailed[0]) {
                        resetConnection();
                        callback.fail(1, "连接失败");
                        return;
                    }
                    callback.success(null);
                    return;
                } catch (PrintException e) {
                    e.printStackTrace();
                    // A PrintException keeps the connection for reuse unless a stream write also
                    // failed.
                    if (writeFailed[0]) {
                        resetConnection();
                    }
                    Logger.error(TAG, "writeBluetoothDevice: " + e.getMessage());
                    callback.fail(1, "标签解析失败");
                    return;
                }
            }
        }
    }

    /**
     * Closes the stream before the socket and nulls both fields even if closing throws.
     */
    private void resetConnection() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
        socket = null;
    }

    /**
     * Reports only already bonded devices, with no discovery, as {devices: [{name, deviceId,
     * type}]}; type is added only on API 18 and above. A device whose put fails is left out, and
     * the callback always gets success.
     */
    public void queryDevices(@NonNull BridgeCallback callback) {
        JSONObject params = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Set<BluetoothDevice> devices = getBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice bluetoothDevice : devices) {
            JSONObject device = new JSONObject();
            try {
                device.put("name", bluetoothDevice.getName());
                device.put("deviceId", bluetoothDevice.getAddress());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    device.put("type", bluetoothDevice.getType());
                }
                jsonArray.put(device);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("devices", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.success(params);
    }

    /**
     * Reports success even when closing throws; after a normal close both fields are null, so a
     * later write opens a new connection.
     */
    public void close(@NonNull BridgeCallback callback) {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.success(null);
    }
}
