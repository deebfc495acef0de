/*
 * Helpers that read, shrink and rewrite images on external storage. compressSampleSize and
 * compressLuban both write a JPEG to the same fixed file in the storage root and return its path,
 * so each call overwrites the previous output. compressSampleSize returns null if writing fails,
 * and compressLuban also returns null when Luban yields no file. compressQuality and compressRadio
 * read and write fixed file names rather than parameters. readStream is used by compressLuban to
 * copy Luban's output into memory.
 */
package com.drariza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

public class BitmapUtils {
	// 得到指定文件的大小 
	public static long getFileSize(String strFileName) {
		// A missing file, an exception and an empty file all yield 0.
		long size = 0;
		try {
			File file = new File(strFileName);
			if (file.exists()) {
				size = file.length();
			}
		} catch (Exception e) {
		}

		return size;
	}

	/** <h3>图片质量压缩</h3> 
	 * 就是保持分辨率不变，改变图片压缩比，从而压缩图片大小，但颜色不变
	 * <p>
	 * 简单质量压缩（图片的分辨率大小不变）
	 * 将100%的质量压缩为80%，或者50%
	 * </p>
	 * @param type		设置目标 的编码格式
	 * @param quality		压缩质量，如100
	 * */
	public static void compressQuality(Bitmap.CompressFormat type, int quality) {
		File file = Environment.getExternalStorageDirectory();// 默认sdcard
		File file1 = new File(file, "originImg.jpg");// 原始图片
		Bitmap originImg = BitmapFactory.decodeFile(file1.getAbsolutePath());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole encoded image is held in memory before it is written to resultImg.jpg.
		originImg.compress(type, quality, baos);// 参数可修改
		try (FileOutputStream fos = new FileOutputStream(new File(file, "resultImg.jpg"))) {// 生产的图片
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** <h3>图片尺寸压缩</h3>
	 * <p>
	 * 压缩后图片的宽高为原图的1/8，通过Canvas绘制缩放。
	 * </p>
	 *
	 * */
	public void compressRadio() {
		File file = Environment.getExternalStorageDirectory();// 默认sdcard
		File file1 = new File(file, "originImg.jpg");// 原始图片
		Bitmap originImg = BitmapFactory.decodeFile(file1.getAbsolutePath());
		// Integer division; for example, a 100×60 original becomes 12×7.
		int height=originImg.getHeight()/8;
		int width=originImg.getWidth()/8;
		Bitmap bMapScale=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bMapScale);
		// A null source rectangle draws the whole original, stretched down into the smaller
		// destination.
		canvas.drawBitmap(originImg, null, new RectF(0, 0, width ,height), null);
		ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
		bMapScale.compress(Bitmap.CompressFormat.JPEG, 100, byteOut);
		try (FileOutputStream fos = new FileOutputStream(new File(file, "sizeCompress.jpg"))) {// 生产的图片
			fos.write(byteOut.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得压缩的比例
	 * @param options 只读了尺寸的解码选项
	 * @return sampSize
	 */
	private static int getSimpleSizeForCompress(BitmapFactory.Options options){
		// For example, 3000×2000 gives 2.93 and 1.95; the larger truncates to 2 and the increment
		// makes 3. Any image whose longer side is under 1024 px gets 1.
		int bit_width=options.outWidth; 
		int bit_height=options.outHeight;
		int sampSize;
		float samSize_width=bit_width/1024f;
		float samSize_height=bit_height/1024f;

		if(samSize_width>samSize_height){
			sampSize=(int) samSize_width;
		}else{
			sampSize=(int) samSize_height;
		}

		/**
		 * 获得压缩比例后再多加1用以防止图片过大
		 */
		sampSize++;

		return sampSize;
	}

	/**
	 * 压缩图片
	 * 
	 * @param filePath
	 * @param sampSize
	 */
	public static String compressSampleSize(String filePath, int sampSize) {
		File file = new File(filePath);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int simpleSize=getSimpleSizeForCompress(options);
		options.inJustDecodeBounds = false;
		// 采样倍率取传入值与计算值中的较大者
		options.inSampleSize = sampSize <= simpleSize ? simpleSize : sampSize;
		// The decoder reduces each side by roughly the sample size, so 3 turns 3000×2000 into
		// about 1000×667.
		Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String path = null;
		try {
			// Same fixed file name as compressLuban, so either call replaces the other's output.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "swy_compress_imag.jpg";
			try (FileOutputStream fos = new FileOutputStream(new File(path))) {
				fos.write(baos.toByteArray());
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	/**
	 * 图片文件转字节流
	 * 
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1 KB chunks until end of stream; on success it also closes the stream it was
		// given.
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inputStream.close();
		return data;
	}

	/**
	 * 生成鲁班压缩图片，输出路径为默认输出sdcard路径
	 *
	 * @param context
	 * @param photo
	 */
	public static String compressLuban(Context context, String photo) {
		String path = null;
		try {
			List<String> listPath= new ArrayList<>();
			listPath.add(photo);
			// get() compresses synchronously on the calling thread.
			List<File> files = Luban.with(context).load(listPath).get();// 同步压缩
			// Only one path is loaded, so only the first result is copied; an empty list leaves
			// path null.
			if (files != null && files.size() > 0) {
				File file = files.get(0);
				byte[] data = readStream(new FileInputStream(file));

				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "swy_compress_imag.jpg";
				try (FileOutputStream fos = new FileOutputStream(new File(path))) {
					fos.write(data);
					fos.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}
		return path;
	}
}
