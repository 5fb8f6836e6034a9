/*
 * Renders the UID of the last stored device as a QR code, saves it as an image, and shares the
 * newest saved image on request. onCreate creates MyDBHelper and binds the views before initCode,
 * which reads the device list, draws the code and calls saveImageToGallery. That method and the
 * share handler choose the directory by the same test: a syy folder on external storage when it is
 * mounted, otherwise the app's files directory. getQrAndShare then sorts that directory's paths
 * and offers the last one through an ACTION_SEND chooser.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.belrivia.bean.SearchDevice;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.twodimensioncode.EncodingHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 二维码界面
 */
public class QrCodeActivity extends Activity implements View.OnClickListener {
	private String TAG = "QrCodeActivity";
	private TextView tv_uid;
	private Button btn_share;
	private ImageView iv_code;
	private RelativeLayout layrel_back;
	private SystemBarTintManager tintManager;
	private MyDBHelper db;
	private String device_uid;
	private ArrayList<SearchDevice> device = new ArrayList<SearchDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_qr_code);
		// The helper and the views must exist before initCode, which reads from the first and
		// writes into the second.
		db = new MyDBHelper(this);
		initView();
		CloseActivityClass.activityList.add(this);
		initCode();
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

	private void initView() {
		tv_uid = (TextView) findViewById(R.id.tv_uid);
		btn_share = (Button) findViewById(R.id.btn_share);
		iv_code = (ImageView) findViewById(R.id.iv_qr_code);
		layrel_back = (RelativeLayout) findViewById(R.id.qr_code_layrel_top_back);
		layrel_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	private void initCode() {
		device = db.getAllDevice();
		// With no stored device, nothing is shown or saved. Otherwise the last entry of the list
		// supplies the UID.
		if (device.size() != 0) {
			device_uid = device.get(device.size() - 1).getUid();
			tv_uid.setText(device_uid);
			try {
	            WindowManager manager = getWindow().getWindowManager();  
				// The code is drawn at 60 percent of the display width; for example, a
				// 1080-pixel-wide display gives 648.
				int width = (int) (manager.getDefaultDisplay().getWidth()*0.6f);
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(device_uid, width);
				iv_code.setImageBitmap(qrCodeBitmap);
				// An image is saved each time initCode runs, so every creation of this screen adds
				// one more file to the directory the share button lists.
				saveImageToGallery(qrCodeBitmap);
			} catch (WriterException e) {

				// An encoding failure is only printed; the image view stays empty and nothing is
				// saved.
				e.printStackTrace();
			}
		}
	}

	private void saveImageToGallery(Bitmap bmp) {
		Log.v(TAG, "saveImageToGallery");
		// 首先保存图片
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.v(TAG, "外部");
			// This is the same syy path that the share button lists when storage is mounted.
			File appDir = new File(Environment.getExternalStorageDirectory(), "syy");
			if (!appDir.exists()) {
				appDir.mkdir();
			}
			save(bmp, appDir);
		} else {
			Log.v(TAG, "内部");
			// 内部
			File appDir = getFilesDir();
			save(bmp, appDir);
		}
	}

	private void save(Bitmap bmp, File appDir) {
		Log.v(TAG, "save");
		// The name is the current millisecond count, which getQrAndShare relies on when it sorts
		// paths to find the newest file.
		String fileName = System.currentTimeMillis() + ".jpg";
		Log.v(TAG, "fileName = " + fileName);
		File imagePath = new File(appDir, fileName);
		Log.v(TAG, "imagePath = " + imagePath);
		try {
			FileOutputStream fos = new FileOutputStream(imagePath);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			Log.v(TAG, "存储成功");
		} catch (FileNotFoundException e) {
			// Write failures are only printed, so the MediaStore insert and the scan broadcast
			// below still run with this path.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 其次把文件插入到系统图库
		try {
			// Adds the file to the system image collection with fileName as its title. A missing
			// file here is only printed.
			MediaStore.Images.Media.insertImage(getContentResolver(), imagePath.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath.getAbsolutePath())));
	}

	private void getQrAndShare(File imgFile) {
		File[] files = imgFile.listFiles();
		// listFiles returns null when the directory does not exist
		if (files == null) {
			files = new File[0];
		}
		Log.v(TAG, "files.length = " + files.length);
		if (files.length != 0) {
			// Every entry in the directory becomes a candidate, whatever its name. Paths are
			// compared as strings, and millisecond names with the same number of digits sort in
			// the same order as their numeric values.
			List<String> imagePathList = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				imagePathList.add(file.getPath());
			}
			// 文件名是保存时的毫秒数，排序后最后一个是最新的二维码
			Collections.sort(imagePathList);
			int size = imagePathList.size();
			Log.d(TAG, "size:" + size);
			if (size != 0) {
				String mPath = imagePathList.get(size - 1);
				Log.d(TAG, "path:" + mPath);

				Uri imageUri = Uri.fromFile(new File(mPath));
				Log.d("share", "uri:" + imageUri);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setType("image/*");
				startActivity(Intent.createChooser(shareIntent, "分享到"));
			} else {
				// Both empty cases show the same toast asking the user to generate the code first.
				Toast.makeText(this, "请先在侧边栏二维码处生成二维码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请先在侧边栏二维码处生成二维码", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_code_layrel_top_back:
			finish();
			break;
		case R.id.btn_share:
			// Uses the same mounted-storage test as saveImageToGallery, so the button lists the
			// directory the images were written to.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String imageDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + "syy";
				Log.d(TAG, imageDirPath + "= imageDirPath");
				File imgFile = new File(imageDirPath);
				getQrAndShare(imgFile);
			} else {
				File mImageDir = getFilesDir();
				File imgFile = new File(mImageDir.getAbsolutePath());
				Log.v(TAG, imgFile + " = imgFile");
				getQrAndShare(imgFile);
			}
			break;
		}

	}

}
