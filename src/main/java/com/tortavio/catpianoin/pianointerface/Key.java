/*
 * Holds one piano key's horizontal span, bitmap, key number and pressed flag as public mutable
 * fields.
 */
package com.tortavio.catpianoin.pianointerface;

import android.graphics.Bitmap;

public class Key {

	public boolean pressed = false;
	public float left, right;
	public Bitmap image;
	public int keyNum;
	
	public Key(float l, float r, Bitmap im, int n){
		left = l;
		right = r;
		image = im;
		keyNum = n;
	}
}
