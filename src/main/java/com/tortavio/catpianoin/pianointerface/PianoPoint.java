/*
 * Holds a touch position in view pixels, passed to PianoInterface.update for hit testing.
 */
package com.tortavio.catpianoin.pianointerface;

public class PianoPoint {

	public float x;
	public float y;
	
	public PianoPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
