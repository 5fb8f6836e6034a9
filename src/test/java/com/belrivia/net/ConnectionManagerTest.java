package com.belrivia.net;

import static org.junit.Assert.assertEquals;

import com.belrivia.support.Wait;
import com.tutk.IOTC.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private final ConnectionManager manager = ConnectionManager.getInstance();

	@Before
	public void setUp() {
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
		return received.remove(0)[0];
	}

	@Test
	public void statusTellsPasswordAndUnknownRobotApart() {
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
		assertEquals(12, data.length);
		assertEquals(55, data[0]);
		assertEquals(1, data[1]);
		assertEquals(2673, (data[8] & 0xFF) | (data[9] & 0xFF) << 8);
	}
}
