package com.drariza.finance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The finance tests' waits and table reading: screens post to the stand-in from AsyncTasks. */
final class Screens {
	private Screens() {
	}

	/** Runs the main looper until done holds (10 s at most). */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the screen with the Intent its caller sends (extras given by the caller). */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent != null ? intent
				: new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Starts the screen that parent started for a result, with that Intent. */
	static <T extends Activity> T openStarted(Activity parent, Class<T> screen) {
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		return open(screen, started.intent);
	}

	/** The texts of a table row's cells (the separators between them left out). */
	static List<String> cells(View row) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View cell = ((ViewGroup) row).getChildAt(i);
			if (cell instanceof TextView)
				texts.add(((TextView) cell).getText().toString());
		}
		return texts;
	}

	/** The rows of a table (ll_tablecontent), each as its cells; the rules under rows left out. */
	static List<List<String>> rows(ViewGroup table) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof ViewGroup)
				rows.add(cells(table.getChildAt(i)));
		}
		return rows;
	}
}
