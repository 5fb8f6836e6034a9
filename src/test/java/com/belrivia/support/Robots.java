package com.belrivia.support;

import com.belrivia.net.ConnectionManager;
import com.tutk.IOTC.Robot;

/** The stand-in robot for the screens' tests: a known robot, the app connected to it, what the app sent it. */
public class Robots {

	public static final String UID = "BELRIVIA000000000001";
	public static final String PASSWORD = "admin";

	/** Forgets the last test's connection and robots, and registers the robot UID with PASSWORD. */
	public static void reset() {
		ConnectionManager.getInstance().stop();
		// Setting -1 makes connect() wait for a new connection. A value left over from the last
		// test would pass that wait at once.
		ConnectionManager.getInstance().mAVIndexIn = -1;
		Robot.reset();
		Robot.add(UID, PASSWORD, "127.0.0.1");
	}

	/** Connects ConnectionManager to the robot, as the main screen does, and waits until it is connected. */
	public static void connect() {
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.uid = UID;
		manager.pass = PASSWORD;
		manager.connect();
		Wait.until("the connection", () -> manager.mAVIndexIn >= 0);
	}

	/** Waits until the app has sent an IOCtrl of this type to the robot, and returns the latest one. */
	public static Robot.IOCtrl sent(int type) {
		Robot.IOCtrl[] found = new Robot.IOCtrl[1];
		Wait.until("IOCtrl " + type, () -> {
			// This scans a copy, so the app may keep sending meanwhile. The last message of the
			// type wins.
			for (Robot.IOCtrl message : Robot.sent()) {
				if (message.type == type) {
					found[0] = message;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The value an IOCtrl carries at offset, as the robot packs it: a 4-byte little-endian int. */
	public static int intAt(byte[] b, int at) {
		// Example: {0xDC, 0x05, 0, 0} gives 1500.
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}
}
