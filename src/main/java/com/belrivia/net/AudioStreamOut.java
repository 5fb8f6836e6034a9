/*
 * Starts an AV server channel on the shared session id and stores its index in
 * ConnectionManager.mAVIndexOut. It then runs a PcmRecorder on its own thread and hands it this
 * object, so the recorder can call send_audio_data. run itself only sleeps until interrupted, then
 * interrupts the recorder thread and waits for it to end.
 */
package com.belrivia.net;

import com.belrivia.bean.EnumConst;
import com.belrivia.bean.PcmRecorder;
import com.tutk.IOTC.AVAPIs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioStreamOut implements Runnable {

	private Thread mAudioRecorderThread;
	private PcmRecorder mAudioRecorder;
	
	public void run() {
		
		ConnectionManager.mAVIndexOut = AVAPIs.avServStart(ConnectionManager.sid , null, null, 0, Consts.SERVTYPE_STREAM_SERVER, 1);
		play_mic_pcm();
		

		while(!Thread.interrupted())
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}

		mAudioRecorderThread.interrupt();
		try {
			mAudioRecorderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    
	}

	
	private void play_mic_pcm()
	{
		
		mAudioRecorder = new PcmRecorder(this);
		mAudioRecorderThread = new Thread(mAudioRecorder, "AudioRecorder Thread");
		mAudioRecorderThread.start();
		
	}
	
	public void send_audio_data(byte[] recordpcm, int size)
	{
	    	// Builds the 16-byte little-endian frame header: a 2-byte codec id, the byte 2, five
	    	// zero bytes and an 8-byte millisecond timestamp. 2 + 1 + 5 + 8 = 16 fills the buffer
	    	// exactly.
	    	ByteBuffer frameInfo = ByteBuffer.allocate(AudioStreamIn.FRAME_INFO_SIZE);
	    	frameInfo.order(ByteOrder.LITTLE_ENDIAN);
	    	frameInfo.putShort(EnumConst.MEDIA_CODEC_AUDIO_SPEEX);
	    	frameInfo.put((byte) 2);
	    	frameInfo.put((byte) 0);
	    	frameInfo.put((byte) 0);
	    	frameInfo.put((byte) 0);
	    	frameInfo.put((byte) 0);
	    	frameInfo.put((byte) 0);
	    	frameInfo.putLong(System.currentTimeMillis());
	    	// Sends on mAVIndexOut, so avServStart in run must already have set it.
	    	AVAPIs.avSendAudioData(ConnectionManager.mAVIndexOut, recordpcm, size,frameInfo.array(), AudioStreamIn.FRAME_INFO_SIZE);
	    	
	}

}
