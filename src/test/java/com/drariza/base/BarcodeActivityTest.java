/*
 * Logs in as the owner, opens the barcode screen and checks three things: its 400 by 300 label,
 * the raster the print button sends to the test printer, and the JPEG the save button writes once
 * storage permission is granted.
 */
package com.drariza.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {
	@Test
	public void labelIsDrawnPrintedAndSaved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("success", Session.login(Session.OWNER));
		BarcodeActivity screen = Screens.open(BarcodeActivity.class);
		Bitmap label = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qrimg)).getDrawable()).getBitmap();
		assertEquals(400, label.getWidth());
		assertEquals(300, label.getHeight());

		InputStream printed = Screens.printer();
		// 48 bytes a row make 384 dots, the 10-dot margin plus 374; 300 rows scaled by 374/400
		// give 280.5, kept as 280.
		screen.findViewById(R.id.bt_printqrcode).performClick();
		// initialise, Chinese mode, then the label as a raster of 48 bytes a row: 400 x 300 fitted
		// into the 374 dots right of the 10-dot margin, 280 rows
		assertArrayEquals(new byte[] {0x1B, '@', 0x1C, '&', 0x1D, 'v', '0', 0, 48, 0, 24, 1},
				printed.readNBytes(12));

		// Granted before the save click, since the save writes to external storage.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(R.id.bt_saveqrcode).performClick();
		assertEquals("图片已经保存到设备目录中的cnswy文件夹中了!", Screens.message());
		// listFiles gives null if the folder was never made, so the length check would then fail
		// with an exception instead.
		File[] saved = new File(GlobalVar.getDiskCacheDir(app), "cnswy").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
	}
}
