package com.soldevel.passport.model;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceHelper {
	/** The device's Android id. */
	public static String getDeviceID() {
		// Needs CometOptions.appActivity to be set. A null id becomes "".
		String id = Settings.Secure.getString(CometOptions.appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The Wi-Fi MAC address, or "" when Wi-Fi reports none. */
	public static String getMac() {
		WifiManager wifi = (WifiManager) CometOptions.appActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}
}
