/*
 * Plays audio received from the device. A background loop polls the AV receive buffer on
 * ConnectionManager's input channel and pulls each frame. It decodes the frame from A-law into
 * 16-bit PCM and writes it to a streaming AudioTrack at 8 kHz mono, while frame-number gaps are
 * reported to an AudioQualitySummary. The loop ends on thread interruption or on a session-closed,
 * remote-timeout or invalid-session error, and then the track is stopped and released.
 */
package com.belrivia.net;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.belrivia.bean.AudioQualitySummary;
import com.belrivia.codec.G711;
import com.tutk.IOTC.AVAPIs;

public class AudioStreamIn implements Runnable {

	private String TAG = "AudioStreamIn";

	static final int FRAME_INFO_SIZE = 16;
	static final int AUDIO_BUF_SIZE = 1024 * 4;    //4kb
	static final int SEND_AUDIO_BUF_SIZE = 320;

	public void run() {
		int mode = AudioManager.STREAM_MUSIC;
		int sampleRate = 8000;
		int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int format = AudioFormat.ENCODING_PCM_16BIT;
		long next_frame_no = 0;
		// Ten times the minimum buffer size the platform reports for 8 kHz mono 16-bit output.
		int bufsize = AudioTrack.getMinBufferSize(sampleRate, channel, format) * 10;
		AudioTrack audioTrack = new AudioTrack(mode, sampleRate, channel, format, bufsize, AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(0.7f, 0.7f);
		audioTrack.play();
        
		AudioQualitySummary audio_lost_report = new AudioQualitySummary();
		byte[] frameInfo = new byte[FRAME_INFO_SIZE];
		byte[] real_buffer = new byte[AUDIO_BUF_SIZE];
		short[] audiobuf = new short[AUDIO_BUF_SIZE];
		while (!Thread.interrupted()) {
			int ret = AVAPIs.avCheckAudioBuf(ConnectionManager.getInstance().mAVIndexIn);
			// With fewer than 3 frames buffered, wait about 33 ms and poll again. An interrupt
			// during the sleep ends the loop.
			if (ret < 3) {
				try {
					Thread.sleep(33);
					continue;
				}
				catch (InterruptedException e) {
					break;
				}
			}
			
			int[] frameNumber = new int[1];
			ret = AVAPIs.avRecvAudioData(ConnectionManager.getInstance().mAVIndexIn, real_buffer, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
			if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
				System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
				break;
			}
			else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
				System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
				break;
			}
			else if (ret == AVAPIs.AV_ER_INVALID_SID) {
				System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
				break;
			}
			
			// The first frame is expected to be number 0. If the last frame was 5, next_frame_no
			// is 6, and receiving 8 makes one increaseLostFrameCount call even though two frames
			// are missing.
			if (ret > 0) {
				if (frameNumber[0] != next_frame_no)
					audio_lost_report.increaseLostFrameCount();
				next_frame_no = frameNumber[0] + 1;
				// The decoder's return value is used as the number of shorts to write. audiobuf
				// holds as many shorts as real_buffer holds bytes.
				ret = G711.decodeAlaw(audiobuf, real_buffer, ret);
				audioTrack.write(audiobuf, 0, ret);
			}
			
		}
		
		audioTrack.stop();
		audioTrack.release();
		
		Log.v(TAG, Thread.currentThread().getName() + " 被终止了");

	}

}
