/* Stand-in for ThroughTek's IOTC API, answering for the robots that Robot knows: see Robot. */
package com.tutk.IOTC;

import java.util.Map;

public class IOTCAPIs {

	public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_DEVICE_OFFLINE = -90;

	private static boolean initialized;
	private static int nextSid;

	public static synchronized int IOTC_Initialize2(int port) {
		if (initialized) {
			return IOTC_ER_ALREADY_INITIALIZED;
		}
		initialized = true;
		return 0;
	}

	public static synchronized int IOTC_DeInitialize() {
		initialized = false;
		return 0;
	}

	public static synchronized int IOTC_Get_SessionID() {
		return initialized ? nextSid++ : IOTC_ER_NOT_INITIALIZED;
	}

	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		synchronized (Robot.class) {
			if (!Robot.robots.containsKey(uid)) {
				return IOTC_ER_DEVICE_OFFLINE;
			}
			Robot.sessions.put(sid, uid);
			return sid;
		}
	}

	/** The robot is on the phone's own network: mode 2. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		synchronized (Robot.class) {
			if (!Robot.sessions.containsKey(sid)) {
				return IOTC_ER_NOT_INITIALIZED;
			}
		}
		info.Mode = 2;
		return 0;
	}

	public static void IOTC_Session_Close(int sid) {
		synchronized (Robot.class) {
			Robot.sessions.remove(sid);
		}
	}

	/**
	 * Does nothing here. The IOTC library stops a connect still in progress on that session.
	 */
	public static void IOTC_Connect_Stop_BySID(int sid) {
	}

	/** Listens for the robots' replies on the LAN for the whole timeout, then lists those that answered. */
	public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] result, int timeoutMs) {
		try {
			Thread.sleep(timeoutMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (Robot.class) {
			st_LanSearchInfo2[] found = new st_LanSearchInfo2[Robot.robots.size()];
			int i = 0;
			for (Map.Entry<String, String[]> robot : Robot.robots.entrySet()) {
				found[i] = new st_LanSearchInfo2();
				found[i].UID = robot.getKey().getBytes();
				found[i].IP = robot.getValue()[1].getBytes();
				i++;
			}
			result[0] = found.length;
			return found;
		}
	}
}
