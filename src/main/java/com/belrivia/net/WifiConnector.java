/*
 * Adds a network configuration through the given WifiManager and asks it to join, turning WiFi on
 * first if it is off.
 */
package com.belrivia.net;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/** 连接指定的WiFi */
public class WifiConnector {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WPA
	}

	private WifiManager wifiManager;

	public WifiConnector(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void connect(String ssid, String password, WifiCipherType type) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// The SSID and key are wrapped in double quotes, the form WifiConfiguration uses for plain
		// text rather than hex.
		config.SSID = "\"" + ssid + "\"";
		// Any type other than WIFICIPHER_NOPASS is set up with a pre-shared key.
		if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		int netId = wifiManager.addNetwork(config);
		wifiManager.enableNetwork(netId, true);
	}
}
