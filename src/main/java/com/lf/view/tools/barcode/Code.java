/*
 * Encodes text as a QR code with zxing and copies the module matrix into a bitmap pixel by pixel.
 */
package com.lf.view.tools.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * QR codes as bitmaps (zxing).
 */
public class Code {

	/**
	 * A size x size black on white QR code of the content (UTF-8); null when it cannot be encoded.
	 */
	public static Bitmap create2DCode(String content, int size) {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The UTF-8 hint makes non-ASCII text be encoded as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixels are stored row by row, so (x, y) goes to y * size + x; with size 300
					// the array holds 90000 ints, 360000 bytes as ARGB_8888.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
