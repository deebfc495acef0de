package com.drariza.print;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Prints a label image at width x height pixels, left dots from the paper's edge, copies times,
 * paper fed out after each.
 */
public class PrintFuncBarcode extends PrintFunction {
	private final Bitmap bitmap;
	private final int left;
	private final int copies;

	public PrintFuncBarcode(Bitmap bitmap, int width, int height, int left, int copies) {
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		this.bitmap = bitmap;
		this.left = left;
		this.copies = copies;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		for (int i = 0; i < copies; i++) {
			writeBitmap(out, bitmap, left);
			writeLineFeeds(out, 4);
		}
	}
}
