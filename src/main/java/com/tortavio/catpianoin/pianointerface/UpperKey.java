/*
 * One key's hit region above the black-key bottom: key number, horizontal span, color, and index
 * into that color's key list.
 */
package com.tortavio.catpianoin.pianointerface;

public class UpperKey {

	public boolean white;
	public int keyNum;
	public float left;
	public float right;
	public int index;
	
	public UpperKey( boolean white, int keyNum, float left, float right, int index)
	{
		this.white = white;
		this.keyNum = keyNum;
		this.left = left;
		this.right = right;
		this.index = index;
	}
}
