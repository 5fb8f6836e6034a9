/*
 * Opens the call screen on MainActivity against the Robot IOCtrl and audio recorder, with
 * Robolectric's AudioRecord fed a fixed tone, and follows one listen, talk, release and stop
 * cycle. Each stage records how many messages were already sent, so types lists only what that
 * action caused, with two periodic types filtered out. The talk audio is decoded from A-law and
 * compared with the tone, and the worker threads are checked by name to have ended. reset and
 * connect come from MusicRobot.
 */
package com.belrivia.activity;

import static com.belrivia.activity.MusicRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belrivia.codec.G711;
import com.belrivia.net.ConnectionManager;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Robot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

	/**
	 * 80 samples at 8000 Hz, 10 ms of tone; 440 Hz gives 4.4 cycles, so the wrap at index 80 is
	 * not smooth, which matters only because the decode check indexes the same way.
	 */
	private static final short[] TONE = new short[80];

	/** The phone's microphone: a 440 Hz tone, a buffer each 20 ms as a real one gives. */
	private static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Writes size/2 little-endian 16-bit samples, low byte first: 0x1234 becomes 0x34 then
			// 0x12. Every read starts again at TONE[0] and fills the whole request.
			for (int i = 0; i < size / 2; i++) {
				short sample = TONE[i % TONE.length];
				buffer[offset + 2 * i] = (byte) sample;
				buffer[offset + 2 * i + 1] = (byte) (sample >> 8);
			}
			return size;
		}
	};

	static {
		for (int i = 0; i < TONE.length; i++) {
			// For i = 1 the phase is 2π·440/8000 ≈ 0.3456, giving 8000·sin ≈ 2709.
			TONE[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
		}
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** The IOCtrl types the app sent after the first `from`, less the heartbeat and the battery screen's polling. */
	private static List<Integer> types(int from) {
		List<Integer> types = new ArrayList<Integer>();
		List<Robot.IOCtrl> sent = Robot.sent();
		// Only messages from index from onward count; a from larger than the sent list throws.
		for (Robot.IOCtrl message : sent.subList(from, sent.size())) {
			if (message.type != 1648 && message.type != 2672) {
				types.add(message.type);
			}
		}
		return types;
	}

	private static boolean running(String name) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name) && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View button, int action) {
		// dispatchTouchEvent reaches the button's own touch handling, which performClick would
		// skip, so press and release act as separate events.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void listenPlaysTheRobotAndTalkStreamsTheMicrophone() throws Exception {
		reset();
		ShadowAudioRecord.setSource(MIC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.call_layout).performClick();
		connect();
		ImageView listen = (ImageView) main.findViewById(R.id.call_layout_iv_call_in);
		View talk = main.findViewById(R.id.call_layout_btn_call_out);

		// Messages sent while the screen opened and connected are left out of the check.
		int before = Robot.sent().size();
		listen.performClick();
		assertEquals(Arrays.asList(0xff, 0x1ff, 0x300), types(before));
		assertEquals(R.drawable.talk_btn_listen_s3x, drawable(listen));
		for (int i = 0; i < 3; i++) {
			Robot.audio(new byte[160]);
		}
		// it plays a frame once three are waiting, and keeps two
		Wait.until("the robot's audio played", () -> AVAPIs.avCheckAudioBuf(ConnectionManager.getInstance().mAVIndexIn) == 2);

		int pressed = Robot.sent().size();
		touch(talk, MotionEvent.ACTION_DOWN);
		Wait.until("the talk channel", () -> types(pressed).size() == 3);
		// Order matters: the list must match exactly, not just contain these types.
		assertEquals(Arrays.asList(0x301, 0x2ff, 0x350), types(pressed));
		assertEquals(1, Robots.sent(0x350).data[0]);
		assertEquals(R.drawable.talk_btn_listen_n3x, drawable(listen));
		Wait.until("the microphone's audio", () -> !Robot.audioSent().isEmpty());
		byte[] alaw = Robot.audioSent().get(0);
		short[] heard = new short[alaw.length];
		G711.decodeAlaw(heard, alaw, alaw.length);
		for (int i = 0; i < alaw.length; i++) {
			// A-law error grows with amplitude, so the allowed gap is a sixteenth of the sample or
			// at least 16; for 2709 that is 169. Comparing with index i works because each
			// microphone read restarts the tone at TONE[0].
			assertTrue(i + ": " + heard[i], Math.abs(heard[i] - TONE[i % TONE.length]) <= Math.max(16, Math.abs(TONE[i % TONE.length]) / 16));
		}

		touch(talk, MotionEvent.ACTION_UP);
		Wait.until("849", () -> types(pressed).contains(849));
		// Talk is over only when both the recording and the sending threads are gone, not just
		// when 849 was sent.
		Wait.until("the microphone stopped", () -> !running("AudioRecorder Thread") && !running("AudioStreamOut Thread"));
		listen.performClick();
		Wait.until("listening stopped", () -> !running("AudioStreamIn Thread"));
	}
}
