// Stand-in for the Luban image compressor (top.zibin.luban), which no Maven registry serves:
// Luban.with(context).load(paths).get() shrinks each image with android.graphics so that its
// longer side is at most 1280 pixels, and writes it as a JPEG into the app's cache folder.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 60;

	public static Builder with(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private final List<String> paths = new ArrayList<String>();

		Builder(Context context) {
			this.context = context;
		}

		public Builder load(List<String> paths) {
			this.paths.addAll(paths);
			return this;
		}

		/** Compresses every loaded image synchronously; an unreadable image throws. */
		public List<File> get() throws IOException {
			List<File> files = new ArrayList<File>();
			for (String path : paths) {
				files.add(compress(path));
			}
			return files;
		}

		private File compress(String path) throws IOException {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int side = Math.max(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				throw new IOException("cannot decode image " + path);
			}
			float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1f) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
				bitmap.recycle();
				bitmap = scaled;
			}
			File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
			} finally {
				fos.close();
				bitmap.recycle();
			}
			return out;
		}
	}
}
