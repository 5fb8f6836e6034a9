/*
 * A Button that forwards touch down and lift to one listener while keeping the button's own touch
 * handling.
 */
package com.belrivia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

//Push-to-talk button: tells the listener 1 when pressed, 0 when released.
public class AudioRecordButton extends Button
{
	private AudioFinishRecorderListener mListener;

	public interface AudioFinishRecorderListener
	{
		void onFinished(int seconds);
	}

	public AudioRecordButton(Context context)
	{
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// super runs first so the pressed look and click handling still work; moves are not
		// reported.
		super.onTouchEvent(event);
		if (mListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mListener.onFinished(1);
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture, such as a parent taking over the touch, is reported as 0, the
			// same as a lift.
			case MotionEvent.ACTION_CANCEL:
				mListener.onFinished(0);
				break;
			}
		}
		// Returning true keeps the rest of the gesture coming to this view, so the lift is seen.
		return true;
	}
}
