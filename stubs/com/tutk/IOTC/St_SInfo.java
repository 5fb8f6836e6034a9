/* Stand-in for ThroughTek's IOTC session information: see Robot. */
package com.tutk.IOTC;

public class St_SInfo {
	/** 0: peer to peer, 1: relay, 2: LAN */
	public byte Mode;
}
