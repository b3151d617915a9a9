/*
 * Reports the device's cell signal strength in dBm, cached for ten seconds, and a coarse network
 * type label.
 */
package com.galvonex.logsdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.util.List;

public class NetworkUtils {

	public static long lastUpdateTime = 0;

	public static int lastSignalStrength = 0;

	public static int getSignalStrength(Context context) {
		int signal = 0;
		// lastUpdateTime starts at 0, so the first call always queries; within ten seconds of a
		// query the cached value is returned.
		if (System.currentTimeMillis() - lastUpdateTime <= DateUtils.SECOND_IN_MILLIS * 10) {
			signal = lastSignalStrength;
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					List<CellInfo> infoList = telephonyManager.getAllCellInfo();
					if (infoList != null) {
						// Each recognised cell overwrites signal, so the last matching entry in
						// the list wins; WCDMA is read only from API 18, and below API 17 nothing
						// is read and 0 is cached.
						for (CellInfo cellInfo : infoList) {

							if (cellInfo instanceof CellInfoGsm) {
								signal = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
							} else if (cellInfo instanceof CellInfoCdma) {
								signal = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
							} else if (cellInfo instanceof CellInfoWcdma) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									signal = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
								}
							} else if (cellInfo instanceof CellInfoLte) {
								signal = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
							}

						}
					}
				}

				// On any exception these lines are skipped, so the cache keeps its old time and
				// value.
				lastUpdateTime = System.currentTimeMillis();
				lastSignalStrength = signal;
			} catch (Exception e) {
			}
		}
		return signal;
	}

	public static String getNetworkType(Context context) {
		// Checks run in order and the first match wins, so a device reporting Wi-Fi is labelled
		// wifi regardless of cellular state.
		if (NetworkChecker.isWifi(context)) {
			return "wifi";
		} else if (NetworkChecker.is4G(context)) {
			return "4g";
		} else if (NetworkChecker.is3G(context)) {
			return "3g";
		} else if (NetworkChecker.is2G(context)) {
			return "2g";
		} else {
			return "none";
		}
	}
	
}
