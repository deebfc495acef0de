/*
 * Turns a text, here a payment URL, into a black-and-white QR bitmap of the requested size, using
 * the ZXing encoder with UTF-8 as the character set. Null or empty input and encoder failures give
 * null.
 */
package com.drariza.wxpay;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZxingUtils
{
	/** 生成一个二维码的Bitmap
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @return */
	public static Bitmap createQRImage(String url, final int width, final int height)
	{
		try
		{
			// Null or empty text returns null before any encoding, so callers must handle a null
			// bitmap.
			if (url == null || "".equals(url) || url.length() < 1)
			{
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符转码格式设置：设置UTF-8
			QRCodeWriter qrWriter = new QRCodeWriter();
			// 转换为二维码矩阵
			BitMatrix bm = qrWriter.encode(url, BarcodeFormat.QR_CODE, width, height, hst);
			// 创建一个二维码图像
			int[] pixels = new int[width * height];

			// The matrix is read as (x, y) = (j, i) and written row by row. For width 300, row 2
			// column 5 lands at index 2*300+5 = 605. Set modules become opaque black and the rest
			// opaque white.
			for (int i = 0; i < height; i++)
			{
				for (int j = 0; j < width; j++)
				{
					if (bm.get(j, i))
					{
						pixels[i * width + j] = 0xff000000;
					}
					else
					{
						pixels[i * width + j] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
		// Reached only after a WriterException: the stack trace is printed and no bitmap is
		// returned.
		return null;
	}
}
