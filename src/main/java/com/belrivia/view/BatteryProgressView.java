/*
 * Draws a circular progress ring: a full background circle, with an arc over it whose sweep in
 * degrees comes from setProgress. Both paints stroke at 4% of the width given to the constructor.
 * The ring's bounds come from that width alone, so the height argument only sets the minimum
 * height.
 */
package com.belrivia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class BatteryProgressView extends View
{
	private final RectF mBorderRect = new RectF();
	private final Paint mBorderPaint = new Paint();
	private final Paint mBorderPaint2 = new Paint();
	private float newAngle;
	private int mWidth;

	private int mBorderColor2 = Color.rgb(219, 219, 219);
	private int mBorderColor = Color.rgb(219, 219, 219);

	
	public BatteryProgressView(Context context,int width,int height)
	{
		super(context);
		// For a width of 200 the strokes are 8 pixels wide, and the ring's box set below spans 50
		// to 150 across and 25 to 125 down, a 100-pixel square.
		mWidth = width;
		this.setMinimumHeight(height);
		this.setMinimumWidth(width);
		
		mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth((float) (mWidth*0.04));
        
        mBorderPaint2.setStyle(Paint.Style.STROKE);
        mBorderPaint2.setAntiAlias(true);
        mBorderPaint2.setColor(mBorderColor2);
        mBorderPaint2.setStrokeWidth((float) (mWidth*0.04));
        
        //NOTE :because the angle is measured clockwise from the positive X axi
        //so i use the -90 to make the progressbar from the top.
        mBorderRect.set(width/4,width/8,width-width/4,width/8 + width/2);
	}
	
	@Override
    protected void onDraw(Canvas canvas)
    {
        // The background ring is drawn first so that the progress arc paints on top of it.
        canvas.drawArc(mBorderRect, -90, 360, false, mBorderPaint2);
        // A zero or negative angle draws no arc, which leaves only the background ring.
        if(newAngle > 0){
        	canvas.drawArc(mBorderRect, -90, newAngle, false, mBorderPaint);
        }
    }
	
	/**
	 * The angle is a clockwise sweep in degrees from the top; postInvalidate lets this be called
	 * off the UI thread.
	 */
	public void setProgress(float angle)
    {
        this.newAngle = angle;
        postInvalidate();
    }
	
	public void setBorderColor(int borderColor)
    {
        // Repaints only when the colour actually changes; invalidate here must run on the UI
        // thread, unlike setProgress.
        if (borderColor != mBorderColor)
        {
            mBorderColor = borderColor;
            mBorderPaint.setColor(mBorderColor);
            invalidate();
        }
    }
	
//=========================================================================================//		
//This is for the mBorderPaint2, as a background.
	public void setBorderColor2(int borderColor)
    {
        // Uses the same change check as setBorderColor, applied to the background ring's paint.
        if (borderColor != mBorderColor2)
        {
            mBorderColor2 = borderColor;
            mBorderPaint2.setColor(mBorderColor2);
            invalidate();
        }
    }
	
}
