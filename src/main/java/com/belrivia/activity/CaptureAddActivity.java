/*
 * Scans QR codes from the camera preview and returns the text to the caller. The camera is opened
 * in onResume and released in onPause. The preview starts only once both the camera and the
 * SurfaceView's surface exist, so whichever of onResume and surfaceCreated comes second starts it.
 * Each preview frame goes through onPreviewFrame to decode, and the first frame with a readable
 * code sets RESULT_OK with the text and finishes the screen.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrivia.net.CloseActivityClass;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.io.IOException;

/** 扫描设备上的二维码，把内容作为 "date" 返回 */
public class CaptureAddActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private String TAG = "CaptureAddActivity";
	private SystemBarTintManager tintManager;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview waits for it because
	 * setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface = false;
	/**
	 * Null while paused or when opening failed; each use of the field checks for null first.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_capture);
		findViewById(R.id.capture_layrel_top_back).setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.capture_surface)).getHolder();
		holder.addCallback(this);
		CloseActivityClass.activityList.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable, and it
			// can return null on a device without a back-facing camera; both leave the screen
			// without a preview.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.v(TAG, "Camera.open e = " + e.getMessage());
		}
		if (camera != null) {
			// Turns the shown preview 90 degrees for a portrait screen; the frames given to
			// onPreviewFrame keep the sensor's orientation, which QR decoding does not depend on.
			camera.setDisplayOrientation(90);
			// Set again after every open, because closeCamera clears the callback and releases the
			// old Camera.
			camera.setPreviewCallback(this);
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Closing before super.onPause frees the camera while the screen is in the background;
		// onResume opens a new one.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}

	private void startPreview() {
		if (camera != null && hasSurface) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				Log.v(TAG, "startPreview e = " + e.getMessage());
			}
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no further frame reaches decode from a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || camera == null) {
			return;
		}
		// The preview size gives the frame's dimensions; for a 640x480 preview the first 640*480
		// bytes of the NV21 data are the luminance that decode reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/** 解码一帧 NV21 预览图像；找到二维码时带 "date" 返回并结束 */
	public boolean decode(byte[] data, int width, int height) {
		// Frames keep arriving until onPause, so once finish() has been called later codes are
		// ignored instead of setting a second result.
		if (isFinishing()) {
			return false;
		}
		String text;
		try {
			// The whole frame, not mirrored, is read as luminance and binarized for QRCodeReader.
			// A frame without a readable code throws, and the next frame is tried.
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))))
					.getText();
		} catch (Exception e) {
			return false;
		}
		Intent intent = new Intent();
		// The caller reads the scanned text under the key "date".
		intent.putExtra("date", text);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If onResume has already opened the camera, the preview starts here.
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later startPreview waits for a new surface.
		hasSurface = false;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_layrel_top_back:
			finish();
			break;
		}
	}
}
