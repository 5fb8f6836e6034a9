/*
 * Counts lost audio frames and, when run on a thread, zeroes that count every five seconds until
 * the thread is interrupted.
 */
package com.belrivia.bean;

public class AudioQualitySummary implements Runnable{

	private long lost_frame_count = 0;

	@Override
	public void run() {
		while(!Thread.interrupted()) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				
				return;
			}
			resetLostFrameCount();
		}
	}
	
	public void increaseLostFrameCount()
	{
		lost_frame_count++;
	}
	
	public void resetLostFrameCount()
	{
		lost_frame_count = 0;
	}

}
