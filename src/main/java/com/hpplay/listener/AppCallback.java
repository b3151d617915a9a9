/*
 * Callback reporting one found device record with an integer result code.
 */
package com.hpplay.listener;

import com.hpplay.model.DeviceInfo2;

public interface AppCallback {

	void onAppFound(DeviceInfo2 deviceInfo, int resultCode);
}
