/*
 * Plays out a cold start by hand. It resolves the launcher intent, builds each activity from its
 * intent with open, and draws each into a PNG with save. The steps must run in order: the click
 * creates the intent that getNextStartedActivity returns, and the qualifier change must come
 * before the piano is built.
 */
package com.tortavio.catpianoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the manifest's launcher activity, a tap on Start, then the
 * activity that it asks for. Saves a picture of each screen under target/. Run with
 * mvn -q test -Dtest=Launch; the name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager resolves this from the manifest's launcher entry; with none it gives
		// null and open throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity first = open(intent);
		save(first, "first_screen.png");
		first.findViewById(R.id.sbutton).performClick();
		// The device turns, as SoundGenerator asks for landscape.
		RuntimeEnvironment.setQualifiers("+land");
		Activity piano = open(shadowOf(first).getNextStartedActivity());
		save(piano, "piano.png");
		System.out.println("start screen finished: " + first.isFinishing());
		System.out.println("interstitial shown: " + (ShadowDialog.getLatestDialog() != null));
	}

	static Activity open(Intent intent) throws Exception {
		// Loads the class the intent names; asSubclass throws ClassCastException if that class is
		// not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size is the decor view's size after setup laid it out; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
