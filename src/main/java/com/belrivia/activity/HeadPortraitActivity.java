/*
 * Lets the user pick a new head picture and rename the device stored last in the device database.
 * Picking goes out as an ACTION_GET_CONTENT request with code 1. onActivityResult hands the
 * returned Uri to savePhoto, which writes a scaled JPEG to fpSaved, calls dm.setIsMyHead(1) and
 * redraws through setPhotoImage. Saving the name updates the database row found by the device's
 * uid. Both changes call setResult(RESULT_OK) so the caller can tell something changed, while the
 * screen stays open.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrivia.bean.SearchDevice;
import com.belrivia.data.DeviceManager;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** 个人信息：更换头像（mnt/sdcard/a/pSaved.jpg）和修改机器人名称 */
public class HeadPortraitActivity extends Activity implements View.OnClickListener {

	private String TAG = "HeadPortraitActivity";
	private SystemBarTintManager tintManager;
	private ImageView iv_head;
	private EditText ed_name;
	private MyDBHelper db;
	private DeviceManager dm;
	private SearchDevice device;
	/**
	 * file is the folder that holds the picture and is created on the first save; fpSaved is the
	 * picture inside it.
	 */
	private File file, fpSaved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_head_portrait);
		iv_head = (ImageView) findViewById(R.id.head_portrait_iv);
		ed_name = (EditText) findViewById(R.id.head_portrait_ed_name);
		iv_head.setOnClickListener(this);
		findViewById(R.id.head_portrait_btn_save).setOnClickListener(this);
		findViewById(R.id.head_portrait_layrel_top_back).setOnClickListener(this);
		dm = DeviceManager.getInstance();
		dm.init(getApplicationContext());
		db = new MyDBHelper(this);
		ArrayList<SearchDevice> devices = db.getAllDevice();
		// With no saved device, device stays null and the save button does nothing.
		if (devices.size() != 0) {
			// The last device in the list is the one shown and renamed.
			device = devices.get(devices.size() - 1);
			ed_name.setText(device.getName());
		}
		file = new File("mnt/sdcard/a");
		fpSaved = new File(file.getAbsolutePath() + "/pSaved.jpg");
		setPhotoImage();
		CloseActivityClass.activityList.add(this);
	}

	private void setPhotoImage() {
		// The ImageView's layout width and height are the requested size; they are negative for
		// MATCH_PARENT or WRAP_CONTENT, and then the picture is read at full size.
		Bitmap photo = decodeSampledBitmapFromFile(fpSaved.getAbsolutePath(),
				iv_head.getLayoutParams().width, iv_head.getLayoutParams().height);
		// The saved file is shown only when getIsMyHead() returns 1; otherwise the layout's own
		// picture stays.
		if (photo != null && dm.getIsMyHead() == 1) {
			iv_head.setImageBitmap(photo);
		}
	}

	/** 按所需大小缩小采样读取图片，文件不存在时返回 null */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		// A null path, a folder or a file not yet written gives null, so setPhotoImage leaves the
		// view unchanged.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and reads no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles the sample size while both halved sides still reach the requested size, so
			// the result is never smaller than asked. Example: 4000x3000 for 200x200 stops at 8,
			// since 4000/16 = 250 but 3000/16 = 187, and decodes 500x375.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the picture request from onClick; a cancelled pick or one without a Uri is
		// ignored.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			savePhoto(data.getData());
		}
	}

	private void savePhoto(Uri uri) {
		try {
			// 先只读尺寸，再按头像大小缩小采样读取，免得整张大照片读进内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass consumes the first one.
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// The same halving rule as decodeSampledBitmapFromFile, measured against the head
			// view's layout size.
			while (options.outWidth / (options.inSampleSize * 2) >= iv_head.getLayoutParams().width
					&& options.outHeight / (options.inSampleSize * 2) >= iv_head.getLayoutParams().height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A Uri that does not decode as a picture gives null, and nothing is saved.
			if (bitmap == null) {
				return;
			}
			if (!file.exists()) {
				// mkdirs also creates any missing parent folders.
				file.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(fpSaved);
			// JPEG at quality 90, overwriting any earlier picture.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// 1 is the value setPhotoImage requires before it shows the file; saveDeviceDate then
			// stores it through dm.
			dm.setIsMyHead(1);
			dm.saveDeviceDate();
			setResult(RESULT_OK);
			setPhotoImage();
		} catch (IOException e) {
			// A read or write failure is only logged; isMyHead and the result are not set, since
			// those steps come after.
			Log.v(TAG, "savePhoto e = " + e.getMessage());
		}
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
		case R.id.head_portrait_layrel_top_back:
			finish();
			break;
		case R.id.head_portrait_iv:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
			break;
		case R.id.head_portrait_btn_save:
			// Surrounding spaces are trimmed, and an empty name is not saved.
			String name = ed_name.getText().toString().trim();
			if (device != null && name.length() != 0) {
				// The row is found by uid, and the in-memory device gets the same name so that it
				// matches the database.
				db.updateDeviceName(name, device.getUid());
				device.setName(name);
				setResult(RESULT_OK);
			}
			break;
		}
	}
}
