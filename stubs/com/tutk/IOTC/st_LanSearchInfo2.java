/* Stand-in for ThroughTek's LAN search result: see Robot. */
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
	public byte[] UID;
	public byte[] IP;
}
