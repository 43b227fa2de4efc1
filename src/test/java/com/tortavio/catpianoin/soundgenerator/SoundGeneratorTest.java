/*
 * Tests the piano activity by building it in start, sending synthetic multi-pointer MotionEvents
 * straight to its pianoInterface view and reading what the shadowed SoundPool recorded. For the
 * picture, the view is drawn into a bitmap and coloured runs are counted along pixel rows. Shakes
 * push accelerometer events through the shadow SensorManager to its listeners. Every test works on
 * the piano and controller that start sets up; the volume test replaces them.
 */
package com.tortavio.catpianoin.soundgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdView;
import com.tortavio.catpianoin.R;
import com.tortavio.catpianoin.pianointerface.PianoPoint;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The piano screen on Robolectric's default 320 x 470 display: white keys are 45 pixels wide, the
 * top strip ends at y 56 and the black keys at about y 315.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundGeneratorTest {

	/**
	 * LOW lies below the black keys' end near y 315, so only white keys are hit there; HIGH lies
	 * between the top strip ending at 56 and that line.
	 */
	static final float LOW = 400, HIGH = 150;
	/**
	 * With white keys 45 wide, C at 20 falls in 0 to 44, D at 70 in 45 to 89, E at 110 in 90 to
	 * 134 and F at 155 in 135 to 179. C_SHARP at 45 sits on the C-D border, where the black key
	 * lies.
	 */
	static final float C = 20, C_SHARP = 45, D = 70, E = 110, F = 155;
	/**
	 * These must equal the drawn pixels exactly, alpha included, because getPixel and runs compare
	 * whole ints.
	 */
	static final int WHITE = 0xFFFAFAFA, BLACK = 0xFF212121, WHITE_DOWN = 0xFFFFD54F, PAW = 0xFFFF8F00,
			PAW_2 = 0xFFE65100;

	ActivityController<SoundGenerator> controller;
	SoundGenerator piano;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(SoundGenerator.class).setup();
		piano = controller.get();
	}

	/**
	 * Reads the private field by reflection; if the field is renamed, getDeclaredField throws
	 * NoSuchFieldException at run time.
	 */
	ShadowSoundPool sounds() throws Exception {
		Field field = SoundGenerator.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(piano));
	}

	/**
	 * The shadow keeps every playback since the activity was built, so counts add up across the
	 * taps of one test.
	 */
	int played(int resource) throws Exception {
		return sounds().getResourcePlaybacks(resource).size();
	}

	/** Sends a touch with one pointer per x, y pair, their ids 0, 1 and so on. */
	void touch(int action, float... xy) {
		touchFrom(0, action, xy);
	}

	/** Sends a touch whose pointer ids count up from firstId. */
	void touchFrom(int firstId, int action, float... xy) {
		// Each pointer takes an x, y pair; an odd trailing value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all zero and
		// precision is 1; only the action and pointers matter. The event goes to the view
		// directly, not through the activity.
		piano.pianoInterface.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Puts pointer index 1 into the action's index bits: ACTION_POINTER_DOWN is 5, and 5 | 1 << 8
	 * gives 261, "the pointer at index 1 went down". Without this, index 0 is meant.
	 */
	static int second(int action) {
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	static int third(int action) {
		return action | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/**
	 * The bitmap's fixed size matches the default display, so pixel positions line up with the
	 * class comment.
	 */
	Bitmap drawn() {
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		piano.pianoInterface.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Counts maximal stretches of exactly this colour on row y: a row of white, white, black,
	 * white pixels gives 2.
	 */
	static int runs(Bitmap bitmap, int y, int color) {
		int runs = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(x, y) == color && (x == 0 || bitmap.getPixel(x - 1, y) != color))
				runs++;
		}
		return runs;
	}

	/**
	 * The 9.8 on z stands for gravity; x carries the sideways part and y the vertical part.
	 */
	void shake(float x, float y) {
		SensorManager manager = (SensorManager) piano.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, 9.8f}).build());
	}

	@Test
	public void pianoScreenIsLandscapeFullScreenWithoutTitleAndLoadsBankOne() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, piano.getRequestedOrientation());
		assertTrue((piano.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(piano.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// After setup the notes list holds 12 entries.
		assertEquals(12, piano.notes.size());
	}

	@Test
	public void keyboardShowsSevenWhiteAndFiveBlackKeysAndPawsOnPressedKeys() {
		Bitmap idle = drawn();
		assertEquals(7, runs(idle, (int) LOW, WHITE));
		assertEquals(5, runs(idle, (int) HIGH, BLACK));
		assertEquals(0, runs(idle, 440, PAW));

		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), C, LOW, E, LOW);

		Bitmap pressed = drawn();
		// Row 330 is below the black keys, so only white-key colours show there: the pressed E
		// turns amber and D stays white.
		assertEquals(WHITE_DOWN, pressed.getPixel((int) E, 330));
		assertEquals(WHITE, pressed.getPixel((int) D, 330));
		// Each held finger draws one paw, in its own colour, on row 440.
		assertEquals(1, runs(pressed, 440, PAW));
		assertEquals(1, runs(pressed, 440, PAW_2));
	}

	@Test
	public void tapPlaysTheTouchedKeyAndTheTopStripPlaysNothing() throws Exception {
		tap(C, LOW);
		tap(C_SHARP, HIGH);
		// Row 30 is inside the top strip, above y 56.
		tap(E, 30);

		assertEquals(1, played(R.raw.c4));
		assertEquals(1, played(R.raw.cs4));
		assertEquals(0, played(R.raw.e4));
	}

	@Test
	public void upperZoneHitsBlackKeysFirstAndTrimmedWhiteKeysBesideThem() {
		// C's upper part is trimmed to end before C sharp, which wins over D where they overlap.
		assertEquals(0, piano.pianoInterface.update(0, new PianoPoint(10, HIGH)));
		assertEquals(1, piano.pianoInterface.update(0, new PianoPoint(50, HIGH)));
		assertEquals(2, piano.pianoInterface.update(0, new PianoPoint(D, HIGH)));
		// Inside the strip update gives -2, which differs from the -1 that getKey gives for no
		// key.
		assertEquals(-2, piano.pianoInterface.update(0, new PianoPoint(D, 50)));
	}

	@Test
	public void slidingSoundsEachNewKeyOnceAndReleasesTheOneLeft() throws Exception {
		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(MotionEvent.ACTION_MOVE, C + 5, LOW);
		touch(MotionEvent.ACTION_MOVE, D, LOW);
		touch(MotionEvent.ACTION_MOVE, D + 5, LOW);

		assertEquals(1, played(R.raw.c4));
		assertEquals(1, played(R.raw.d4));
		// C drawn white again shows that leaving C released it.
		assertEquals(WHITE, drawn().getPixel((int) C, 330));

		// The next slide starts afresh: its first key sounds once, not again on the first move.
		touch(MotionEvent.ACTION_UP, D + 5, LOW);
		touch(MotionEvent.ACTION_DOWN, E, LOW);
		touch(MotionEvent.ACTION_MOVE, E + 5, LOW);
		assertEquals(1, played(R.raw.e4));
	}

	@Test
	public void secondFingerSoundsItsOwnKeyOnceAndLiftingReleasesIt() throws Exception {
		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), C, LOW, E, LOW);
		assertEquals(1, played(R.raw.e4));
		// E is key index 4, counting C 0, C sharp 1, D 2, D sharp 3.
		assertEquals(4, piano.pianoInterface.getKey(1));

		touch(second(MotionEvent.ACTION_POINTER_UP), C, LOW, E, LOW);
		assertEquals(-1, piano.pianoInterface.getKey(1));
		assertEquals(0, piano.pianoInterface.getKey(0));

		touch(second(MotionEvent.ACTION_POINTER_DOWN), C, LOW, C + 10, LOW);
		// A second finger on the key the first already holds does not replay it, so C stays at one
		// playback.
		assertEquals(1, played(R.raw.c4));
	}

	@Test
	public void aThirdFingerSoundsOnlyItsKeyAndTheSecondTakesOverWhenTheFirstLifts() throws Exception {
		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), C, LOW, E, LOW);
		touch(third(MotionEvent.ACTION_POINTER_DOWN), C, LOW, E, LOW, F, LOW);
		assertEquals(1, played(R.raw.e4));
		assertEquals(1, played(R.raw.f4));
		touch(MotionEvent.ACTION_UP, C, LOW);

		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), C, LOW, E, LOW);
		// With no index bits this lifts the pointer at index 0, so pointer id 1 on E is left, and
		// touchFrom sends it alone with id 1.
		touch(MotionEvent.ACTION_POINTER_UP, C, LOW, E, LOW);
		touchFrom(1, MotionEvent.ACTION_MOVE, E, LOW);
		touchFrom(1, MotionEvent.ACTION_MOVE, F, LOW);
		// The remaining finger sliding from E to F sounds F a second time in this test.
		assertEquals(2, played(R.raw.f4));
		// A new pointer at index 0 lands on D while id 1 stays on F.
		touch(MotionEvent.ACTION_POINTER_DOWN, D, LOW, F, LOW);
		assertEquals(1, played(R.raw.d4));
	}

	@Test
	public void upReleasesTheKeyAndCancelReleasesAll() {
		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(MotionEvent.ACTION_UP, C, LOW);
		assertEquals(-1, piano.pianoInterface.getKey(0));

		touch(MotionEvent.ACTION_DOWN, C, LOW);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), C, LOW, E, LOW);
		touch(MotionEvent.ACTION_CANCEL, C, LOW, E, LOW);
		assertEquals(-1, piano.pianoInterface.getKey(0));
		assertEquals(-1, piano.pianoInterface.getKey(1));
		assertEquals(7, runs(drawn(), (int) LOW, WHITE));

		piano.pianoInterface.update(1, new PianoPoint(C_SHARP, HIGH));
		// Drives update and release by hand for pointer 1, without a touch event.
		piano.pianoInterface.releaseSecondKey(1);
		assertEquals(-1, piano.pianoInterface.getKey(1));
		assertEquals(5, runs(drawn(), (int) HIGH, BLACK));
	}

	@Test
	public void sidewaysShakeSwitchesBanksOncePerSecondAndVerticalShakeDoesNot() throws Exception {
		shake(0, 0);
		// A vertical shake leaves the bank as it is, so C still plays c4.
		shake(0, 9);
		tap(C, LOW);
		assertEquals(1, played(R.raw.c4));

		shake(9, 0);
		shake(0, 0);
		tap(C, LOW);
		// After the sideways shake, C plays c1, from the other bank.
		assertEquals(1, played(R.raw.c1));

		// Waits just over one second of real time so the next sideways shake falls outside the
		// once-per-second limit and switches back.
		Thread.sleep(1100);
		shake(9, 0);
		tap(C, LOW);
		assertEquals(2, played(R.raw.c4));
	}

	@Test
	public void notesPlayAtTheMusicVolumeAndAtFullVolumeWhenMuted() throws Exception {
		for (int volume : new int[] {5, 0}) {
			// Built without setup so the stream volume is in place before the lifecycle runs.
			controller = Robolectric.buildActivity(SoundGenerator.class);
			AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			piano = controller.setup().get();
			tap(C, LOW);
			// Volume 5 of the shadow's music maximum of 15 gives 0.333; 0 is expected to give 1,
			// full volume.
			assertEquals(volume == 0 ? 1f : 5f / 15f, sounds().getResourcePlaybacks(R.raw.c4).get(0).leftVolume, 0.001f);
		}
	}

	@Test
	public void bannerSitsAboveTheKeysAndTheInterstitialIsShown() {
		ViewGroup content = piano.findViewById(android.R.id.content);
		// Child 1 of the content view is expected to be the banner; the cast fails if another view
		// is there.
		AdView banner = (AdView) content.getChildAt(1);
		assertEquals((int) SoundGenerator.AD_HEIGHT, banner.getLayoutParams().height);
		// getLatestDialog is null if no dialog was shown, which would throw here.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pauseStopsAndResumeRestartsTheShakeListener() {
		SensorManager manager = (SensorManager) piano.getSystemService(Context.SENSOR_SERVICE);
		controller.pause();
		// The activity itself is the registered listener, so this checks that pause unregistered
		// it.
		assertFalse(shadowOf(manager).hasListener(piano));
		controller.resume();
		assertTrue(shadowOf(manager).hasListener(piano));
	}
}
