/* Stand-in for ThroughTek's AV API: the robot's side is played through Robot. */
package com.tutk.IOTC;

import java.util.concurrent.TimeUnit;

public class AVAPIs {

	public static final int AV_ER_INVALID_ARG = -20000;
	public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_TIMEOUT = -20011;
	public static final int AV_ER_DATA_NOREADY = -20012;
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
	public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

	private static int nextIndex;
	private static int frameNo;

	public static int avInitialize(int maxChannels) {
		return maxChannels;
	}

	public static int avClientStart(int sid, String account, String password, long timeoutSec, int[] servType, int channel) {
		synchronized (Robot.class) {
			String uid = Robot.sessions.get(sid);
			if (uid == null) {
				return AV_ER_INVALID_SID;
			}
			if (!Robot.robots.get(uid)[0].equals(password)) {
				return AV_ER_WRONG_VIEWACCorPWD;
			}
			Robot.clients.put(nextIndex, sid);
			return nextIndex++;
		}
	}

	public static void avClientStop(int avIndex) {
		synchronized (Robot.class) {
			Robot.clients.remove(avIndex);
		}
	}

	/** Serves the app's talk channel on a session: an index for its audio. */
	public static int avServStart(int sid, byte[] account, byte[] password, long timeoutSec, int servType, int channel) {
		synchronized (Robot.class) {
			if (!Robot.sessions.containsKey(sid)) {
				return AV_ER_INVALID_SID;
			}
			Robot.clients.put(nextIndex, sid);
			return nextIndex++;
		}
	}

	public static void avServStop(int avIndex) {
		avClientStop(avIndex);
	}

	private static boolean started(int avIndex) {
		synchronized (Robot.class) {
			return Robot.clients.containsKey(avIndex);
		}
	}

	public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
		// The delay from Robot.sendTakes is slept before the lock is taken and before the message
		// is recorded, a wait the ThroughTek library has no such setting for; replies queued
		// meanwhile can still be received on other threads.
		if (Robot.sendMillis > 0) {
			try {
				Thread.sleep(Robot.sendMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (Robot.class) {
			if (!Robot.clients.containsKey(avIndex)) {
				return AV_ER_INVALID_SID;
			}
			byte[] copy = new byte[length];
			System.arraycopy(data, 0, copy, 0, length);
			Robot.sent.add(new Robot.IOCtrl(type, copy));
			return 0;
		}
	}

	/** Hands out the next reply the robot sends, waiting up to timeoutMs. */
	public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
		if (!started(avIndex)) {
			return AV_ER_INVALID_SID;
		}
		Robot.IOCtrl reply;
		try {
			reply = Robot.replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return AV_ER_TIMEOUT;
		}
		if (reply == null) {
			return AV_ER_TIMEOUT;
		}
		int length = Math.min(reply.data.length, maxSize);
		System.arraycopy(reply.data, 0, buf, 0, length);
		type[0] = reply.type;
		return length;
	}

	public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] frameInfo, int infoLength) {
		synchronized (Robot.class) {
			if (!Robot.clients.containsKey(avIndex)) {
				return AV_ER_INVALID_SID;
			}
			byte[] copy = new byte[length];
			System.arraycopy(data, 0, copy, 0, length);
			Robot.audioOut.add(copy);
			return 0;
		}
	}

	/** How many audio frames the robot has waiting. */
	public static int avCheckAudioBuf(int avIndex) {
		return started(avIndex) ? Robot.audioIn.size() : AV_ER_INVALID_SID;
	}

	public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int infoSize, int[] frameIndex) {
		if (!started(avIndex)) {
			return AV_ER_INVALID_SID;
		}
		byte[] frame = Robot.audioIn.poll();
		if (frame == null) {
			return AV_ER_DATA_NOREADY;
		}
		int length = Math.min(frame.length, bufSize);
		System.arraycopy(frame, 0, buf, 0, length);
		frameIndex[0] = frameNo++;
		return length;
	}
}
