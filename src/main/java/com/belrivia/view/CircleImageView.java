/*
 * Draws the picture inside a circle, turned by mRotate around the centre, with a ring around it: a
 * full circle in mBorderPaint2 and a progress arc in mBorderPaint. A ValueAnimator created by
 * roatateStart updates mRotate and redraws. roatatePause pauses it, and detaching from the window
 * cancels it. setProgress sets the arc's angle in degrees.
 */
package com.belrivia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

//Round cover picture: the image is clipped to a circle and turns while playing,
//the ring around it shows the played part as an arc.
public class CircleImageView extends ImageView
{
	private final RectF mBorderRect = new RectF();
	private final Paint mBorderPaint = new Paint();
	private final Paint mBorderPaint2 = new Paint();
	private final Path mClipPath = new Path();
	/**
	 * Arc length in degrees, clockwise from the top; 0 or less draws no arc.
	 */
	private float newAngle;
	private float mRotate;
	private int mBorderWidth;
	private ValueAnimator mAnimator;

	public CircleImageView(Context context)
	{
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setColor(Color.rgb(219, 219, 219));
		mBorderPaint2.setStyle(Paint.Style.STROKE);
		mBorderPaint2.setAntiAlias(true);
		mBorderPaint2.setColor(Color.rgb(219, 219, 219));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		canvas.save();
		mClipPath.reset();
		// The clip stops at the ring's inner edge, so the picture never covers the ring; with no
		// border it fills the whole circle.
		mClipPath.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
		canvas.clipPath(mClipPath);
		// Only the picture turns: restore() below undoes the clip and the rotation before the ring
		// is drawn.
		canvas.rotate(mRotate, cx, cy);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// A stroke is centred on its path, so radius - width/2 puts the ring's outer edge on
			// the view's circle; a 100 px square view with a 6 px border draws at r = 47.
			float r = radius - mBorderWidth / 2f;
			mBorderRect.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(mBorderRect, -90, 360, false, mBorderPaint2);
			//the angle is measured clockwise from the positive X axis, -90 starts at the top
			if (newAngle > 0) {
				// newAngle 90 draws a quarter ring from the top to the right side.
				canvas.drawArc(mBorderRect, -90, newAngle, false, mBorderPaint);
			}
		}
	}

	public void setProgress(float angle)
	{
		this.newAngle = angle;
		// postInvalidate lets progress come from a thread other than the UI thread; the other
		// setters use invalidate, which must run on the UI thread.
		postInvalidate();
	}

	public void setBorderWidth(int borderWidth)
	{
		mBorderWidth = borderWidth;
		mBorderPaint.setStrokeWidth(borderWidth);
		mBorderPaint2.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setBorderColor(int borderColor)
	{
		mBorderPaint.setColor(borderColor);
		invalidate();
	}

	//This is for the mBorderPaint2, as a background.
	public void setBorderColor2(int borderColor)
	{
		mBorderPaint2.setColor(borderColor);
		invalidate();
	}

	//Callers call this on every status update, so it only starts or resumes.
	public void roatateStart()
	{
		if (mAnimator == null) {
			// One turn every 20 s, linear and endless: 18 degrees a second.
			mAnimator = ValueAnimator.ofFloat(0, 360);
			mAnimator.setDuration(20000);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.setInterpolator(new LinearInterpolator());
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mRotate = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
		}
		if (mAnimator.isPaused()) {
			mAnimator.resume();
		} else if (!mAnimator.isStarted()) {
			mAnimator.start();
			// Seeking to the kept angle continues from where the last animator stopped; mRotate 90
			// seeks to 5000 ms.
			mAnimator.setCurrentPlayTime((long) (mRotate / 360 * 20000));
		}
	}

	public void roatatePause()
	{
		if (mAnimator != null) {
			// Pausing keeps the angle, and roatateStart resumes from it.
			mAnimator.pause();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (mAnimator != null) {
			// After cancel the animator is not started, so a later roatateStart starts it again at
			// the kept angle.
			mAnimator.cancel();
		}
	}
}
