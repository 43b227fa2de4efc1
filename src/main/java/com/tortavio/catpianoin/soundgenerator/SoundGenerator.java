/*
 * Runs a full-screen landscape piano: a PianoInterface view reports which key a touch lands on,
 * and the activity plays the matching sample from a SoundPool. A sideways shake, read from the
 * accelerometer, swaps between two banks of twelve samples. After a bank change, further shakes
 * are ignored for one second. onCreate wires the sensor, view, banner and interstitial ads and
 * touch handler, then calls setSound, which creates soundPool and notes; touch and shake handling
 * both read those two fields. Touch events share mActivePointerId, moveKey and firstPlayed, so a
 * drag only sounds when it crosses onto a new key.
 */
package com.tortavio.catpianoin.soundgenerator;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortavio.catpianoin.R;
import com.tortavio.catpianoin.pianointerface.PianoInterface;
import com.tortavio.catpianoin.pianointerface.PianoPoint;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class SoundGenerator extends Activity implements SensorEventListener, AdListener {

	private InterstitialAd interstitial;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * A per-axis change smaller than this between two accelerometer samples is treated as no
	 * movement.
	 */
	private final float NOISE = 8.0f;

	private float mLastX, mLastY, mLastZ;
	private boolean mInitialized;

	PianoInterface pianoInterface;

	private SoundPool soundPool;

	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int moveKey = -1;
	private AdView adView;
	public static float AD_HEIGHT = 100;

	String MY_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	String AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";

	List<Integer> notes = new ArrayList<Integer>();

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The first event only stores a baseline. Later events compare each axis with the previous
	 * sample. Example: previous x=0.5, y=9.8, new x=10, y=9.0 gives deltaX=9.5, and deltaY=0.8 is
	 * zeroed, so deltaX > deltaY and the bank changes. If both deltas are under NOISE, both become
	 * 0 and 0 > 0 is false.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mInitialized = true;
		} else {
			float deltaX = Math.abs(mLastX - x);
			float deltaY = Math.abs(mLastY - y);
			float deltaZ = Math.abs(mLastZ - z);
			if (deltaX < NOISE)
				deltaX = 0.0f;
			if (deltaY < NOISE)
				deltaY = 0.0f;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// A sideways shake switches to the next sound bank
			if (deltaX > deltaY) {
				changeSound();
			}
		}
	}

	/**
	 * Set to true by the load-complete listener in setSound when a sample finishes loading.
	 */
	boolean loaded = false;
	/**
	 * Key sounded by the last ACTION_DOWN. It starts at -2, the value update returns when no key
	 * is hit. ACTION_POINTER_DOWN stays silent for a key equal to this.
	 */
	int firstPlayed = -2;
	int soundBank = 1;
	int maxSoundBanks = 2;
	/**
	 * Gate for bank changes: cleared by changeSound and set again by soundBankThread.
	 */
	boolean shake = true;
	
	/**
	 * Starts a new thread for each accepted shake, so the one-second wait does not block the UI or
	 * sensor callbacks.
	 */
	void soundBankThread()
	{
		Thread background = new Thread() {
		    public void run() {
		        try {
		            // Thread will sleep for one second before shakes are accepted again
		            sleep(1000);
		        } catch (InterruptedException e) {
		        }
		        shake = true;
		    }
		};
		background.start();
	}
	
	/**
	 * Cycles the bank 1, 2, 1. Example: with soundBank=2 it becomes 3, which exceeds maxSoundBanks
	 * and wraps to 1, so bank 1 is reloaded.
	 */
	void changeSound()
	{
		if(shake)
		{
			soundBank++;
			if(soundBank > maxSoundBanks)
				soundBank = 1;
			addNotes(soundBank);
			shake = false;
			soundBankThread();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The next sensor event becomes the baseline rather than being compared with stale values.
		mInitialized = false;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView, which comes
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The view is built with the full display size, so the keyboard layout is derived from
		// these pixels.
		pianoInterface = new PianoInterface(this, width, height);

		setContentView(pianoInterface);

		// The banner is a tenth of the screen width but never under 51 pixels. Example: width 800
		// gives 80, while width 400 gives 40, which is replaced by 51.
		AD_HEIGHT = width * 0.1f;
		if(AD_HEIGHT < 50)
			AD_HEIGHT = 51;
		adView = new AdView(this, AdSize.SMART_BANNER, AD_UNIT_ID);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
				(int) SoundGenerator.AD_HEIGHT);
		addContentView(adView, params);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		// Create the interstitial.
		interstitial = new InterstitialAd(this, MY_INTERSTITIAL_UNIT_ID);

		AdRequest adRequest = new AdRequest();

		// Load ads into Interstitial Ads
		interstitial.loadAd(adRequest);

		// Only the interstitial gets this activity as listener, so onReceiveAd fires for it.
		interstitial.setAdListener(this);

		setTouchHandler();

		setSound();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The ad is compared by reference and shown as soon as it finishes loading.
		if (ad == interstitial) {
			interstitial.show();
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Frees every loaded sample and stream held by the pool.
		soundPool.release();
		super.onDestroy();
	}

	float volume;

	/**
	 * The pool plays at most 10 streams at once, so that many overlapping notes can sound.
	 */
	void setSound() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// When Sound Pool load complete.
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						loaded = true;
					}
				});

		// Getting the user sound settings
		AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: stream volume 5 of 15 gives 0.333 for both channels of each note. At 0 the
		// ratio is replaced by full volume 1.
		volume = actualVolume / maxVolume;

		if(volume == 0)
		{
			volume = 1;
		}
		
		addNotes(1);//Add the first sound bank
	}

	void addNotes(int noteBank)
	{
		// The list index is the key number, 0 to 11. Touch code calls notes.get(key), so every
		// bank must add exactly twelve samples in the same order. A bank number other than 1 or 2
		// leaves the list empty. The previous bank's samples are unloaded first.
		for (int note : notes)
			soundPool.unload(note);
		notes.clear();
		if(noteBank == 1)
		{
			notes.add(soundPool.load(this, R.raw.c4, 1));
			notes.add(soundPool.load(this, R.raw.cs4, 1));
			notes.add(soundPool.load(this, R.raw.d4, 1));
			notes.add(soundPool.load(this, R.raw.ds4, 1));
			notes.add(soundPool.load(this, R.raw.e4, 1));
			notes.add(soundPool.load(this, R.raw.f4, 1));
			notes.add(soundPool.load(this, R.raw.fs4, 1));
			notes.add(soundPool.load(this, R.raw.g4, 1));
			notes.add(soundPool.load(this, R.raw.gs4, 1));
			notes.add(soundPool.load(this, R.raw.a4, 1));
			notes.add(soundPool.load(this, R.raw.as4, 1));
			notes.add(soundPool.load(this, R.raw.b4, 1));
		}
		if(noteBank == 2)
		{
			notes.add(soundPool.load(this, R.raw.c1, 1));
			notes.add(soundPool.load(this, R.raw.cs1, 1));
			notes.add(soundPool.load(this, R.raw.d1, 1));
			notes.add(soundPool.load(this, R.raw.ds1, 1));
			notes.add(soundPool.load(this, R.raw.e1, 1));
			notes.add(soundPool.load(this, R.raw.f1, 1));
			notes.add(soundPool.load(this, R.raw.fs1, 1));
			notes.add(soundPool.load(this, R.raw.g1, 1));
			notes.add(soundPool.load(this, R.raw.gs1, 1));
			notes.add(soundPool.load(this, R.raw.a1, 1));
			notes.add(soundPool.load(this, R.raw.as1, 1));
			notes.add(soundPool.load(this, R.raw.b1, 1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	void setTouchHandler() {
		pianoInterface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				int pointId;
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Only the first pointer exists at ACTION_DOWN, so it becomes the one that
					// MOVE follows.
					mActivePointerId = event.getPointerId(0);
					// A new gesture: its first move only records the key that DOWN played.
					moveKey = -1;
					try {
						final float x = event.getX(mActivePointerId);
						final float y = event.getY(mActivePointerId);

						final int key = pianoInterface.update(mActivePointerId,
								new PianoPoint(x, y));
						// Any failure here, such as notes being empty, is caught below and
						// releases every key.
						if (key != -2) {
							firstPlayed = key;
							soundPool.play(notes.get(key), volume, volume, 1,
									0, 1f);
						}
					} catch (Exception e) {
						pianoInterface.releaseAllKeys();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						// Dragging sounds a key only when the finger crosses onto a different one.
						// Example: DOWN plays key 3, the first MOVE stores moveKey=3 silently, and
						// moving onto key 4 releases 3 and plays 4. Any exception during a move is
						// swallowed so the gesture continues.
						final int activeIndex = event.findPointerIndex(mActivePointerId);
						final float x = event.getX(activeIndex);
						final float y = event.getY(activeIndex);
						if (mActivePointerId != INVALID_POINTER_ID) {
							// MOVE TOUCH
							pianoInterface.releaseAllKeysNotSecond();
							int key = pianoInterface.update(mActivePointerId,
									new PianoPoint(x, y));
							if (key != -2) {
								if (key != moveKey && moveKey != -1) {
									pianoInterface.releaseMoveKey(moveKey);
									moveKey = key;
									soundPool.play(notes.get(moveKey), volume,
											volume, 1, 0, 1f);
								}
								if (moveKey == -1)
									moveKey = key;
							}
						}
					} catch (Exception e) {

					}
					break;
				case MotionEvent.ACTION_UP:
					// Only the tracked primary pointer is released when the last finger lifts.
					if (mActivePointerId != INVALID_POINTER_ID) {
						pianoInterface.releaseKey(mActivePointerId);
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					for (int i = 0; i < event.getPointerCount(); i++) {
						pointId = event.getPointerId(i);
						int pointerIndex = event.findPointerIndex(pointId);

						final float fx = event.getX(pointerIndex);
						final float fy = event.getY(pointerIndex);
						// Every pointer is rescanned, and the primary one is skipped because MOVE
						// handles it. Only the pointer that went down sounds its key.
						if (pointId != mActivePointerId) {
							int key = pianoInterface.update(pointId,
									new PianoPoint(fx, fy));
							if (key != -2) {
								// getActionIndex is the finger that just landed. It stays silent
								// if it hit the key the first finger's DOWN already played.
								if (firstPlayed != key && i == event.getActionIndex()) {
									soundPool.play(notes.get(key), volume,
											volume, 1, 0, 1f);
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					pianoInterface.releaseAllKeys();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Extract the index of the pointer that left the touch
					// sensor
					final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == mActivePointerId) {
						// When pointer 0 is the one leaving, every key is released before tracking
						// moves on.
						if (mActivePointerId == 0)
							pianoInterface.releaseAllKeys();
						// A finger that stays down takes over, so MOVE follows it.
						mActivePointerId = event.getPointerId(pointerIndex == 0 ? 1 : 0);
						// Storing the new finger's current key stops the next MOVE from replaying
						// it.
						moveKey = pianoInterface.getKey(mActivePointerId);
					}
					// The lifted finger's own key is released whether or not it was the primary
					// pointer.
					if (pointerId != INVALID_POINTER_ID)
						pianoInterface.releaseKey(pointerId);
					break;
				}
				return true;
			}
		});
	}
}
