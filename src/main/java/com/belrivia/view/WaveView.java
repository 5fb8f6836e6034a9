/*
 * Redraws itself about every 30 ms, drawing three fading rings; amplitude is read on each frame,
 * so setting the field takes effect on the next one.
 */
package com.belrivia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

//Ripple behind the talk buttons: rings spread from the middle, as far as amplitude (0..100) allows.
public class WaveView extends View
{
	public int amplitude = 10;
	private final Paint mPaint = new Paint();
	private int mPhase;

	public WaveView(Context context)
	{
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float max = Math.min(cx, cy);
		float base = max / 2;
		for (int i = 0; i < 3; i++) {
			// Rings are 33 phase steps apart, and f (0 to 0.99) sets both fade and spread. With
			// max 100 and amplitude 10 a ring grows from 50 to about 55.
			float f = ((mPhase + i * 33) % 100) / 100f;
			mPaint.setColor(Color.argb((int) (255 * (1 - f)), 255, 255, 255));
			canvas.drawCircle(cx, cy, base + (max - base) * amplitude / 100f * f, mPaint);
		}
		// 100 frames at 30 ms make one cycle of about 3 s.
		mPhase = (mPhase + 1) % 100;
		postInvalidateDelayed(30);
	}
}
