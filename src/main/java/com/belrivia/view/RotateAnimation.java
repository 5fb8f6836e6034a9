/*
 * Turns a view around the vertical axis through (centerX, centerY) while moving it along Z,
 * building each frame's matrix with a graphics Camera.
 */
package com.belrivia.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

//3D flip about the Y axis, pushed back by depthZ (growing when reverse, shrinking when not).
public class RotateAnimation extends Animation
{
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final Camera mCamera = new Camera();

	public RotateAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse)
	{
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Linear in interpolated time: from 0 to 90, time 0.5 gives 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep the one Camera from piling up transforms between frames.
		mCamera.save();
		// With reverse, z goes from 0 at the start to depthZ at the end; otherwise from depthZ
		// down to 0.
		mCamera.translate(0, 0, mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1 - interpolatedTime));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before and back after makes the turn pivot on the given
		// centre rather than the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
