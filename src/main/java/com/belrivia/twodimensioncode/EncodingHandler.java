/*
 * Renders text as a QR code bitmap with ZXing.
 */
package com.belrivia.twodimensioncode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncodingHandler
{
	//A size x size black-on-white QR code of text.
	public static Bitmap createQRCode(String text, int size) throws WriterException
	{
		// ZXing may return a larger matrix when the code does not fit in size, and the bitmap
		// follows the matrix. Text that is too long throws WriterException.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major: the pixel at (x, y) is stored at y * width + x.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
