/*
 * Runs the ConnectionManager singleton against the IOTC Robot helper, which registers robots by
 * uid, password and address and can send replies or audio. Every message the manager hands its
 * listener lands in received. connect() sets uid and pass, starts connecting and returns the first
 * byte of the first message, the connection status. setUp stops any earlier session and clears the
 * registered robots before each test, because the singleton outlives tests.
 */
package com.belrivia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrivia.support.Wait;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	/**
	 * Filled from the manager's threads and read on the test thread, hence a copy-on-write list.
	 */
	private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private final ConnectionManager manager = ConnectionManager.getInstance();

	@Before
	public void setUp() {
		// The session left by another test is stopped before the robots are reset.
		manager.stop();
		Robot.reset();
		Robot.add("BELRIVIA000000000001", "888888", "127.0.0.1");
		manager.setRecDataCallBackListener(new RecDataCallBackListener() {
			@Override
			public void onReceiveData(byte[] data) {
				received.add(data);
			}
		});
	}

	private int connect(String uid, String pass) {
		manager.uid = uid;
		manager.pass = pass;
		manager.connect();
		Wait.until("the connection status", () -> !received.isEmpty());
		// Removes the status message, so later waits see only what follows it.
		return received.remove(0)[0];
	}

	@Test
	public void statusTellsPasswordAndUnknownRobotApart() {
		// Status 2 for a wrong password, 1 for an unknown uid and 4 once connected.
		assertEquals(2, connect("BELRIVIA000000000001", "000000"));
		manager.stop();
		assertEquals(1, connect("BELRIVIA000000000009", "888888"));
		manager.stop();
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
	}

	@Test
	public void replyReachesListenerWithItsType() {
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
		Robot.reply(2673, new byte[] { 55, 1, 0, 0, 0, 0, 0, 0 });
		Wait.until("the battery reply", () -> !received.isEmpty());
		byte[] data = received.get(0);
		// An 8-byte reply arrives as 12 bytes: the payload first, then the type as a little-endian
		// short at bytes 8 and 9. For example 2673 reads back as 0x71 | 0x0A << 8.
		assertEquals(12, data.length);
		assertEquals(55, data[0]);
		assertEquals(1, data[1]);
		assertEquals(2673, (data[8] & 0xFF) | (data[9] & 0xFF) << 8);
	}

	@Test
	public void replyLongerThanItsLayoutKeepsTheReadThreadGoing() {
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
		// A 30-byte reply still comes out as 12 bytes, and the following reply must arrive after
		// it, so an oversized reply cannot stall reading.
		byte[] longer = new byte[30];
		longer[0] = 55;
		Robot.reply(2673, longer);
		Robot.reply(2673, new byte[] { 60, 0, 0, 0, 0, 0, 0, 0 });
		Wait.until("both battery replies", () -> received.size() == 2);
		assertEquals(12, received.get(0).length);
		assertEquals(55, received.get(0)[0]);
		assertEquals(2673, (received.get(0)[8] & 0xFF) | (received.get(0)[9] & 0xFF) << 8);
		assertEquals(60, received.get(1)[0]);
	}

	@Test
	public void sendDataReturnsTheResultOfThisSend() {
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
		Robot.sendTakes(100);
		// The send returns 0 while the robot is registered; once it is removed, the same send
		// returns a negative code.
		assertEquals(0, manager.sendData(1648, new byte[16], 16));
		Robot.remove("BELRIVIA000000000001");
		assertTrue(manager.sendData(1648, new byte[16], 16) < 0);
	}

	private static Set<Thread> readThreads() {
		Set<Thread> found = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Finds the manager's read threads by the suffix of their inner class name, alive ones
			// only.
			if (t.isAlive() && t.getClass().getName().endsWith("$readThread")) {
				found.add(t);
			}
		}
		return found;
	}

	@Test
	public void stopEndsTheReadThreadAndConnectStartsAnother() {
		Set<Thread> before = readThreads();
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
		// Keeps only read threads that appeared after this connect, so threads left from earlier
		// tests are ignored.
		Set<Thread> first = new HashSet<Thread>();
		Wait.until("the read thread", () -> {
			first.addAll(readThreads());
			first.removeAll(before);
			return !first.isEmpty();
		});
		manager.stop();
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
		// The first thread must end after stop, and the reconnect's thread must still deliver the
		// next reply.
		Wait.until("the first read thread to end", () -> !first.iterator().next().isAlive());
		Robot.reply(2673, new byte[] { 55, 0, 0, 0, 0, 0, 0, 0 });
		Wait.until("the battery reply", () -> !received.isEmpty());
	}

	@Test
	public void audioFrameLongerThan1024BytesIsPlayed() throws Exception {
		assertEquals(4, connect("BELRIVIA000000000001", "888888"));
		for (int i = 0; i < 4; i++) {
			// Four frames of 2000 bytes each, all longer than 1024.
			Robot.audio(new byte[2000]);
		}
		Thread in = new Thread(new AudioStreamIn());
		in.start();
		// Waits until two frames are counted on the incoming audio channel, then interrupts and
		// joins the player thread so it does not outlive the test.
		Wait.until("two frames played", () -> AVAPIs.avCheckAudioBuf(manager.mAVIndexIn) == 2);
		in.interrupt();
		in.join();
	}
}
