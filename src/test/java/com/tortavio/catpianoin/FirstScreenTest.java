/*
 * Robolectric tests that take FirstScreen through its whole start-up lifecycle, then check its
 * window settings and that tapping the start button hands over to SoundGenerator.
 */
package com.tortavio.catpianoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.tortavio.catpianoin.soundgenerator.SoundGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

	@Test
	public void startScreenIsFullScreenPortraitWithStartButton() {
		FirstScreen screen = Robolectric.buildActivity(FirstScreen.class).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		// FLAG_FULLSCREEN is one bit in the flags word, so masking it tests that bit whatever
		// other flags the window carries.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(screen.findViewById(R.id.sbutton) instanceof ImageButton);
	}

	@Test
	public void startButtonOpensPianoAndFinishes() {
		FirstScreen screen = Robolectric.buildActivity(FirstScreen.class).setup().get();

		screen.findViewById(R.id.sbutton).performClick();

		// The shadow records start requests instead of running them; with no request this gives
		// null, and the next line would throw.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SoundGenerator.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
