/*
 * Tests SettingActivity's tabs. The subject tab saves logo, name and contacts, the POS tab saves
 * the settle account, and clearing POS data asks for the owner's password. Gallery, registered
 * under the MediaStore authority, plays the image picker's provider, and open(tab) opens the
 * screen and switches to a tab. Saved values are checked by emptying GlobalVar._subjectItem and
 * loading it again with PublicRequest.loadSubjectData.
 */
package com.drariza.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicRequest;
import com.drariza.structs.SubjectItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The gallery: every picked image is the file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the test and the instance Robolectric builds share it; it is set before
		 * any pick result is delivered.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the PNG type, matching the file the test writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private SettingActivity open(int tab) throws Exception {
		SettingActivity activity = Screens.open(SettingActivity.class);
		// The subject tab's name field must be found before the tab is switched.
		Session.waitFor(() -> activity.findViewById(R.id.edit_sub_name) != null);
		Screens.tab(activity, R.id.ll_slidetabs, tab);
		return activity;
	}

	@Test
	public void subjectLogoAndPosAccountAreSavedAndReadBack() throws Exception {
		Session.loginToCopy("13800000011");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery.path = new File(app.getCacheDir(), "picked.png").getPath();
		// A 60x40 image in one colour makes a non-empty PNG whose size is checked again on the
		// reloaded logo.
		Bitmap picked = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFFD32F2F);
		try (FileOutputStream out = new FileOutputStream(Gallery.path)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registered under MediaStore.AUTHORITY, so pick results built from the pick intent's data
		// resolve to Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		SettingActivity activity = open(0);

		activity.findViewById(R.id.iv_sub_logo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// a picker whose provider gives no cursor leaves the logo as it is
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/7")));
		activity.findViewById(R.id.iv_sub_logo).performClick();
		pick = shadowOf(activity).getNextStartedActivityForResult();
		// This uri is the pick intent's own data with "7" appended, so it falls under Gallery's
		// authority and reads path.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(pick.intent.getData(), "7")));
		((EditText) activity.findViewById(R.id.edit_sub_name)).setText("晨光小店");
		((EditText) activity.findViewById(R.id.edit_sub_phone)).setText("021-5555 0101");
		((EditText) activity.findViewById(R.id.edit_sub_address)).setText("南京路1号");
		((EditText) activity.findViewById(R.id.edit_sub_url)).setText("shop.example");
		activity.findViewById(R.id.bt_subject_save).performClick();
		// The save is seen through GlobalVar._subjectItem, which holds the new name once it is
		// stored.
		Session.waitFor(() -> "晨光小店".equals(GlobalVar._subjectItem.ztname));

		activity = open(1);
		Spinner accounts = (Spinner) activity.findViewById(R.id.sp_possettle_account);
		// The POS account spinner starts at 现金, and entry 1 is stored as account id "2".
		assertEquals("现金", accounts.getSelectedItem());
		accounts.setSelection(1);
		activity.findViewById(R.id.bt_possettle_save).performClick();
		Session.waitFor(() -> "2".equals(GlobalVar._subjectItem.settleaccountid));

		// A new empty SubjectItem makes sure the values below come from loadSubjectData, not from
		// what the saves left in memory.
		GlobalVar._subjectItem = new SubjectItem();
		PublicRequest.loadSubjectData();
		SubjectItem read = GlobalVar._subjectItem;
		assertEquals("晨光小店/021-5555 0101/南京路1号/shop.example/2",
				read.ztname + "/" + read.ztphone + "/" + read.ztaddress + "/" + read.zturl + "/" + read.settleaccountid);
		// Reopening the subject tab loads the stored logo; its 60x40 size shows it is the picked
		// image.
		ImageView logo = (ImageView) open(0).findViewById(R.id.iv_sub_logo);
		Session.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		assertEquals("60x40", shown.getWidth() + "x" + shown.getHeight());
	}

	/**
	 * Taps the clear button, types the password into the dialog and confirms.
	 */
	private void clearPosDataWith(Activity activity, String password) {
		activity.findViewById(R.id.bt_cleardata_pos).performClick();
		AlertDialog dialog = Screens.dialog();
		((EditText) dialog.findViewById(R.id.et_loginpass)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void clearingTakesTheOwnersPasswordAndEmptiesThePosBills() throws Exception {
		String phone = "13800000012";
		Session.loginToCopy(phone);
		String bills = Session.query(phone, "select count(*) from posbills");
		SettingActivity activity = open(2);

		clearPosDataWith(activity, "111111");
		// A wrong password is answered by a toast and leaves the posbills count as it was.
		Session.waitFor(() -> "失败?管理员密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(bills, Session.query(phone, "select count(*) from posbills"));

		clearPosDataWith(activity, "123456");
		Session.waitFor(() -> "清除成功!".equals(Screens.message()));
		assertEquals("0", Session.query(phone, "select count(*) from posbills"));
		// Only posbills is emptied; salebills keeps its rows.
		assertNotEquals("0", Session.query(phone, "select count(*) from salebills"));
		// bills must not be "0" before the clear, or the empty table afterwards would prove
		// nothing.
		assertNotEquals("0", bills);
	}
}
