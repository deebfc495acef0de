package com.drariza.cnetshopcashier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the shop-server stand-in on loopback, then the launcher LogoActivity
 * under Robolectric as a first run: agree to the privacy policy, the server check, the login of the
 * seed's owner. It ends where the program does: the licence check refuses and RenewActivity opens.
 * The screen is saved as target/start.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLogo {
	@Test
	public void start() throws Exception {
		System.out.println("shop server: " + Session.start());
		LogoActivity logo = LogoActivityTest.agreed();
		TextView promit = logo.findViewById(R.id.tv_logopromit);
		Session.waitFor(() -> promit.getText().length() > 0);
		LogoActivityTest.login(logo, Session.OWNER, "123456", "续费");

		View screen = logo.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as target/start.png; its texts:");
		printTexts(screen);
		Intent next = shadowOf(logo).getNextStartedActivity();
		System.out.println("next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
