/*
 * Covers the screens that act on saved robots: deleting them after a confirm dialog, setting a new
 * password for the current robot, and showing its uid as a QR code that is saved to the gallery
 * and shared. In each test the robot saved last, 乙 with UID2, is the current one. Gallery replaces
 * MediaStore's insertImage in the QR test and records the paths passed to it.
 */
package com.belrivia.robot;

import static com.belrivia.robot.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrivia.activity.*;
import com.belrivia.yaer.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedRobotTest {

	/**
	 * The uids of the two saved robots; UID2 is saved last in every test.
	 */
	static final String UID1 = "BELRIVIA000000000001", UID2 = "BELRIVIA000000000002";

	private void delete(DelDeviceActivity del, int position, int button) {
		ListView list = (ListView) view(del, R.id.del_device_listview);
		// Clicks the delete icon on a freshly built row, then the given button of the dialog it
		// raises.
		list.getAdapter().getView(position, null, list).findViewById(R.id.del_device_iv).performClick();
		click(dialog(), button);
	}

	@Test
	public void removesRobotsAfterConfirming() {
		save("甲", UID1, "admin");
		save("乙", UID2, "888888");
		DelDeviceActivity del = Robolectric.buildActivity(DelDeviceActivity.class).setup().get();
		assertEquals("已添加的设备", text(view(del, R.id.del_tv)));
		ListView list = (ListView) view(del, R.id.del_device_listview);
		assertEquals("乙", text(list.getAdapter().getView(1, null, list).findViewById(R.id.del_device_name)));
		// Cancel keeps both rows; ok then removes the row at position 0, which is 甲.
		delete(del, 0, R.id.mian_dialog_exit_btn_cancel);
		assertEquals(2, saved().size());
		delete(del, 0, R.id.mian_dialog_exit_btn_ok);
		assertEquals(List.of("乙 " + UID2 + " 888888"), saved());
		assertEquals(1, list.getAdapter().getCount());
		delete(del, 0, R.id.mian_dialog_exit_btn_ok);
		assertEquals(0, list.getAdapter().getCount());
		// Once the list is empty, the heading switches to the no-devices text.
		assertEquals("暂无已添加的设备", text(view(del, R.id.del_tv)));
	}

	@Test
	public void newPasswordIsSavedForTheCurrentRobot() {
		save("甲", UID1, "admin");
		save("乙", UID2, "888888");
		ResetPsswordActivity reset = Robolectric.buildActivity(ResetPsswordActivity.class).setup().get();
		// These two views show the current robot's name and uid.
		assertEquals("乙", text(view(reset, R.id.reset_pass_new_password1)));
		assertEquals(UID2, text(view(reset, R.id.reset_pass_new_password2)));
		View ok = view(reset, R.id.reset_pass_btn_next);
		// The button stays unclickable until a password is typed.
		assertFalse(ok.isClickable());
		((EditText) view(reset, R.id.reset_pass_ed_pass1)).setText("123456");
		assertTrue(ok.isClickable());
		ok.performClick();
		// Only the current robot's row gets the new password; 甲 is left as it was.
		assertEquals(List.of("甲 " + UID1 + " admin", "乙 " + UID2 + " 123456"), saved());
		assertTrue(reset.isFinishing());
	}

	/** The gallery: Robolectric's ImageDecoder cannot read a file back (legacy graphics), as insertImage does. */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		/**
		 * Static, so the test can read the paths the screen passed in; cleared at the start of the
		 * test.
		 */
		static final List<String> inserted = new ArrayList<String>();

		@Implementation
		protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
			inserted.add(path);
			// Returns null instead of a URI; nothing is written to the media store.
			return null;
		}
	}

	@Test
	@Config(shadows = Gallery.class)
	public void qrCodeShowsSavesAndSharesTheUid() throws Exception {
		Gallery.inserted.clear(); // the start's runs use this gallery too
		// External storage is marked mounted before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		save("甲", UID1, "admin");
		save("乙", UID2, "888888");
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
		assertEquals(UID2, text(view(qr, R.id.tv_uid)));
		Bitmap code = ((BitmapDrawable) ((ImageView) view(qr, R.id.iv_qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// Decodes the shown bitmap with ZXing to prove it encodes UID2.
		assertEquals(UID2, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		File[] images = new File(Environment.getExternalStorageDirectory(), "syy").listFiles();
		// The screen wrote one image under syy in external storage and passed that same path to
		// insertImage.
		assertEquals(List.of(images[0].getPath()), Gallery.inserted);

		click(qr, R.id.btn_share);
		Intent chooser = shadowOf(qr).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing wraps an ACTION_SEND intent in a chooser, with the saved image file as the
		// stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(images[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
