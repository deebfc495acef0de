package com.drariza.print;

import android.graphics.Bitmap;

import com.drariza.cnetshopcashier.GlobalVar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A job of LocalPrintQunueBt's queue. The queue thread calls strartPrintContents_XY with the
 * printer's stream: the job's bytes (ESC/POS, text in the printer's Chinese encoding GBK) are made
 * in full and written at once. True means printed; false means the link failed, and the queue
 * keeps the job to send it again after reconnecting. The helpers assume 58 mm paper: 32 columns
 * of text, a Chinese character taking two, and 384 dots.
 */
public abstract class PrintFunction {
	protected static final int LINE_WIDTH = 32;
	protected static final int PAPER_DOTS = 384;
	private static final byte ESC = 0x1B;
	private static final byte FS = 0x1C;
	private static final byte GS = 0x1D;

	public boolean strartPrintContents_XY(OutputStream out) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// initialise, Chinese character mode
			buffer.write(new byte[] { ESC, '@', FS, '&' });
			writeContents(buffer);
			out.write(buffer.toByteArray());
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the job's bytes. */
	protected abstract void writeContents(OutputStream out) throws IOException;

	protected void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("GBK"));
	}

	protected void writeLine(OutputStream out, String text) throws IOException {
		writeText(out, text);
		out.write('\n');
	}

	/** A line with left at the left edge and right at the right edge. */
	protected void writeTwoColumns(OutputStream out, String left, String right) throws IOException {
		int spaces = LINE_WIDTH - textWidth(left) - textWidth(right);
		if (spaces < 1) {
			writeLine(out, left);
			spaces = LINE_WIDTH - textWidth(right);
			left = "";
		}
		char[] gap = new char[Math.max(spaces, 0)];
		Arrays.fill(gap, ' ');
		writeLine(out, left + new String(gap) + right);
	}

	protected void writeSeparator(OutputStream out) throws IOException {
		char[] line = new char[LINE_WIDTH];
		Arrays.fill(line, '-');
		writeLine(out, new String(line));
	}

	protected void writeLineFeeds(OutputStream out, int lines) throws IOException {
		out.write(new byte[] { ESC, 'd', (byte) lines });
	}

	/** 0 left, 1 centre, 2 right. */
	protected void writeAlign(OutputStream out, int align) throws IOException {
		out.write(new byte[] { ESC, 'a', (byte) align });
	}

	/** Double width and height, or normal size. */
	protected void writeBigFont(OutputStream out, boolean big) throws IOException {
		out.write(new byte[] { GS, '!', (byte) (big ? 0x11 : 0x00) });
	}

	/** Cash drawer kick on pin 2. */
	protected void writeOpenCashBox(OutputStream out) throws IOException {
		out.write(new byte[] { ESC, 'p', 0, 25, (byte) 250 });
	}

	/** The shop name in large type, then the bill's title, both centred. */
	protected void writeHeader(OutputStream out, String title) throws IOException {
		writeAlign(out, 1);
		String shop = GlobalVar.getCorporateName();
		if (shop != null && shop.length() > 0) {
			writeBigFont(out, true);
			writeLine(out, shop);
			writeBigFont(out, false);
		}
		writeLine(out, title);
		writeAlign(out, 0);
	}

	/** The shop's phone and address, then paper fed out for tearing. */
	protected void writeFooter(OutputStream out) throws IOException {
		writeSeparator(out);
		if (GlobalVar._subjectItem.ztphone.length() > 0) {
			writeLine(out, "电话：" + GlobalVar._subjectItem.ztphone);
		}
		if (GlobalVar._subjectItem.ztaddress.length() > 0) {
			writeLine(out, "地址：" + GlobalVar._subjectItem.ztaddress);
		}
		writeLineFeeds(out, 4);
	}

	/**
	 * The bitmap as an ESC/POS raster image (GS v 0), left dots from the margin; a dot is black
	 * where the pixel is opaque and dark. Wider than the paper, it is scaled down to fit.
	 */
	protected void writeBitmap(OutputStream out, Bitmap bitmap, int left) throws IOException {
		int maxWidth = PAPER_DOTS - left;
		if (bitmap.getWidth() > maxWidth) {
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
					Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
		}
		int width = bitmap.getWidth() + left;
		int height = bitmap.getHeight();
		int bytesPerRow = (width + 7) / 8;
		out.write(new byte[] { GS, 'v', '0', 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8),
				(byte) height, (byte) (height >> 8) });
		int[] pixels = new int[bitmap.getWidth()];
		byte[] row = new byte[bytesPerRow];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(pixels, 0, pixels.length, 0, y, pixels.length, 1);
			Arrays.fill(row, (byte) 0);
			for (int x = 0; x < pixels.length; x++) {
				int p = pixels[x];
				int luminance = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
				if ((p >>> 24) > 127 && luminance < 128) {
					int dot = x + left;
					row[dot >> 3] |= (byte) (0x80 >> (dot & 7));
				}
			}
			out.write(row);
		}
	}

	/** Columns a text takes on the printer: one for ASCII, two for a Chinese character. */
	protected static int textWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return width;
	}
}
