package com.drariza.print;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Prints a text (lines split by "\n") or a centred bitmap as it is, with no header or footer,
 * then feeds the paper out.
 */
public class PrintFuncSilence extends PrintFunction {
	private final String text;
	private final Bitmap bitmap;

	public PrintFuncSilence(String text) {
		this.text = text;
		this.bitmap = null;
	}

	public PrintFuncSilence(Bitmap bitmap) {
		this.text = null;
		this.bitmap = bitmap;
	}

	@Override
	protected void writeContents(OutputStream out) throws IOException {
		if (bitmap != null) {
			writeAlign(out, 1);
			writeBitmap(out, bitmap, 0);
			writeAlign(out, 0);
		} else {
			writeText(out, text);
		}
		writeLineFeeds(out, 4);
	}
}
