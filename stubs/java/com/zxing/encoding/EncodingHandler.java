// Stand-in for the zxing Android helper com.zxing.encoding.EncodingHandler, which no Maven
// registry serves: it hands the encoding to com.google.zxing core and draws the matrix as a
// black on white bitmap.
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public final class EncodingHandler {
	private EncodingHandler() {
	}

	/** A QR code of content, widthAndHeight pixels square. */
	public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
		return encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
	}

	/** A Code 128 barcode of content, width by height pixels. */
	public static Bitmap createBarcode(String content, int width, int height) throws WriterException {
		return encode(content, BarcodeFormat.CODE_128, width, height);
	}

	private static Bitmap encode(String content, BarcodeFormat format, int width, int height)
			throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
