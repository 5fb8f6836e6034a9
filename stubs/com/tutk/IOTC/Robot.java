/*
 * Stand-in for the robot at the other end of ThroughTek's IOTC/AV link.
 * The real IOTC/AV library is native and not served, and the robot is a device: IOTCAPIs and AVAPIs
 * here keep, in memory and with no network, the robots they know and one session each. A test or the
 * start plays the robot's part through this class: add a robot, queue the IOCtrl replies and audio
 * frames it sends, read what the app sent to it.
 */
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class Robot {

	/** One IOCtrl message: its type and bytes. */
	public static class IOCtrl {
		public final int type;
		public final byte[] data;

		IOCtrl(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	static final Map<String, String[]> robots = new HashMap<String, String[]>(); // uid -> {password, ip}
	static final Map<Integer, String> sessions = new HashMap<Integer, String>(); // sid -> uid
	static final Map<Integer, Integer> clients = new HashMap<Integer, Integer>(); // av index -> sid
	static final LinkedBlockingQueue<IOCtrl> replies = new LinkedBlockingQueue<IOCtrl>();
	static final LinkedBlockingQueue<byte[]> audioIn = new LinkedBlockingQueue<byte[]>();
	static final List<IOCtrl> sent = new ArrayList<IOCtrl>();
	static final List<byte[]> audioOut = new ArrayList<byte[]>();
	static volatile int sendMillis;

	public static synchronized void add(String uid, String password, String ip) {
		robots.put(uid, new String[] { password, ip });
	}

	/** The robot is no longer found: it is switched off or out of reach. */
	public static synchronized void remove(String uid) {
		robots.remove(uid);
		sessions.values().removeIf(uid::equals);
		clients.values().removeIf(sid -> !sessions.containsKey(sid));
	}

	/** Queues an IOCtrl reply for the robot to send. */
	public static void reply(int type, byte[] data) {
		replies.add(new IOCtrl(type, data.clone()));
	}

	/** Queues an audio frame for the robot to send. */
	public static void audio(byte[] frame) {
		audioIn.add(frame.clone());
	}

	/** Each IOCtrl the app sends takes this long to go out, as over a slow link (none by default). */
	public static void sendTakes(int millis) {
		sendMillis = millis;
	}

	/** The IOCtrl messages the app sent, oldest first. */
	public static synchronized List<IOCtrl> sent() {
		return new ArrayList<IOCtrl>(sent);
	}

	/** The audio frames the app sent, oldest first. */
	public static synchronized List<byte[]> audioSent() {
		return new ArrayList<byte[]>(audioOut);
	}

	/** Forgets the robots, sessions, queued replies and everything sent. */
	public static synchronized void reset() {
		robots.clear();
		sessions.clear();
		clients.clear();
		replies.clear();
		audioIn.clear();
		sent.clear();
		audioOut.clear();
		sendMillis = 0;
	}
}
