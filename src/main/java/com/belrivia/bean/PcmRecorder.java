/*
 * Captures 8 kHz mono 16-bit microphone audio on its own thread, A-law encodes each buffer and
 * sends it through an AudioStreamOut, and publishes a level reading in the static volume field.
 * Reading waits, polling, until ConnectionManager.mAVIndexOut is non-negative; interrupting the
 * thread ends the loop, after which the recorder is stopped and released.
 */
package com.belrivia.bean;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belrivia.codec.G711;
import com.belrivia.codec.G711Encoder;
import com.belrivia.net.AudioStreamOut;
import com.belrivia.net.ConnectionManager;

public class PcmRecorder implements Runnable
{
	private AudioStreamOut audioStreamInstance;
	private AudioRecord recordInstance = null;
	private G711Encoder mEncoder = null;
	private int frequency;
	private int BUFFER_SIZE;
	private int audioEncoding;
	private int bufferRead = 0;
	private byte[] tempBuffer;
    private byte[] mPostBuffer;
    
    private boolean isPrepared;
    
    private static PcmRecorder mPcmRecorder = null;
    public static int volume = 0;
    
    /**
     * Lazily creates the shared instance with the no-argument constructor, which leaves
     * recordInstance null, so run() on that instance returns without recording.
     */
    public static PcmRecorder getPcmRecorder()
    {
		if (mPcmRecorder == null)
			mPcmRecorder = new PcmRecorder();
		
		return mPcmRecorder;
    }
    
    public PcmRecorder()
    {
    	
    }
    
    public PcmRecorder(AudioStreamOut audioStreamOut)
    {
    	
    	audioStreamInstance = audioStreamOut;
    
    	frequency = 8000;
    	
    	BUFFER_SIZE = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    	audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    	
    	recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
    			AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding, BUFFER_SIZE);
    }
	@Override
	public void run() 
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		bufferRead = 0;
	    tempBuffer = new byte[BUFFER_SIZE];
	    
	    if (recordInstance == null)
	    	return;
	    if (recordInstance.getState() == AudioRecord.STATE_UNINITIALIZED)
	    	return;
	    recordInstance.startRecording();
	    mEncoder = new G711Encoder(G711.TYPE_ALAW);
	    // Encoding writes one byte per two input bytes, so 2048 bytes hold the output of any read
	    // up to 4096 bytes.
	    mPostBuffer = new byte[2048];
	    isPrepared = false;
		while (!Thread.interrupted())
		{
			// Wait until an outgoing AV channel is available
			if( ConnectionManager.mAVIndexOut < 0 )
			{
				
				try {
					Thread.sleep(100);
					
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
					
					// Catching the exception clears the interrupt flag, so this break is what
					// leaves the loop and reaches stop and release.
					break;
				}
			}
			
			bufferRead = recordInstance.read(tempBuffer, 0, BUFFER_SIZE);
			
			if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION)
				throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
			if (bufferRead == AudioRecord.ERROR_BAD_VALUE)
				throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
			if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION)
				throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");

			if (bufferRead > 0)
			{
				isPrepared = true;
				// Example: a 640-byte read is 320 samples, which encode to 320 bytes that are then
				// sent.
				int len = mEncoder.encdoe(tempBuffer, bufferRead, mPostBuffer);
				audioStreamInstance.send_audio_data(mPostBuffer, len);
				volume=getVoiceLevel(tempBuffer,bufferRead);
			}
		}
		
		recordInstance.stop();
		recordInstance.release();
	}
	
	/**
	 * Returns 1 until a read has succeeded; after that, 10·log10 of the mean squared sample,
	 * truncated, or 0 for silence. Example: every sample 100 gives mean 10000 and level 40.
	 */
	public int getVoiceLevel(byte []b,int len)
	{
		
	if(isPrepared){
		long v = 0;
		
		for (int i = 0; i + 1 < len; i += 2) {
			short s = (short) ((b[i] & 0xFF) | (b[i + 1] << 8));
			v += (s * s) ;
			
		
		}
		
		if (v == 0)
			return 0;
		double volume = 10*Math.log10(v /(double)(len / 2));
		
		
		return (int)volume;
	}else
		return 1;
	}
}
