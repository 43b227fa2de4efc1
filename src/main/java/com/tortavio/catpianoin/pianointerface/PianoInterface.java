/*
 * Draws a one-octave piano keyboard of seven white and five black keys and maps touch points to
 * key numbers 0 to 11. The constructor sizes the layout and calls setImages. setImages scales each
 * key bitmap to a seventh of the width and to the height below top, places the black keys by
 * reading transparent pixels in the white key images, and fills the up and down bitmap lists and
 * the upperKeys hit regions. update records which key each pointer slot holds and sets pressed
 * flags, and the release methods clear both. onDraw paints the down images and up to two paw
 * overlays for pressed keys, then requests another frame.
 */
package com.tortavio.catpianoin.pianointerface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.tortavio.catpianoin.R;

import java.util.ArrayList;
import java.util.List;

public class PianoInterface extends SurfaceView {

	/**
	 * Screen size passed in; width is split into seven equal white keys, and height sets top and
	 * the key height.
	 */
	int width;
	int height;
	
	/**
	 * Screen y of the bottom of the black keys, measured once from the C image; touches below it
	 * are tested only against white keys.
	 */
	int blackBorder;
	
	/**
	 * Screen y where the keyboard starts, 12% of height; touches at or above it make update return
	 * -2.
	 */
	float top = 0f;
	
	/**
	 * Overlays drawn at the first and second pressed key, scaled to a white key's width and half
	 * the key height.
	 */
	Bitmap paw;
	Bitmap paw2;
	
	/**
	 * Last key number set by update, returned again when a touch hits no key or has pointer -1.
	 */
	public int pressedKey = -1;
	
	/**
	 * Each list is indexed by position within its color, left to right. Each down list runs
	 * parallel to its up list with the same bounds, and only the up entries' pressed flags are
	 * read and written.
	 */
	List<Key> whiteKeysUp = new ArrayList<Key>();
	List<Key> whiteKeysDown = new ArrayList<Key>();
	List<Key> blackKeysUp = new ArrayList<Key>();
	List<Key> blackKeysDown = new ArrayList<Key>();
	
	/**
	 * One slot per pointer id, holding the key number that pointer presses or -1; the constructor
	 * adds twelve slots, so a pointer id of 12 or more makes get and set throw
	 * IndexOutOfBoundsException.
	 */
	List<Integer> pointers = new ArrayList<Integer>();
	/**
	 * Hit regions for the upper band, added in key-number order so that upperKeys.get(keyNum)
	 * returns the key with that number; each white region is trimmed to end one pixel before the
	 * black key to its right.
	 */
	List<UpperKey> upperKeys = new ArrayList<UpperKey>();

	Paint paint = new Paint();
	
	public PianoInterface(Context context, int width, int height) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		this.width = width;
		this.height = height;
		
		// For example, height 1000 gives top 120.
		top = height*0.12f;
		
		// SurfaceView skips onDraw by default, so this is needed for the keyboard to paint.
		setWillNotDraw(false);
		
		paint.setColor(Color.WHITE);
		 
		// setImages reads width, height and top, so it has to follow their assignment.
		setImages();
		// Every slot starts free.
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
		pointers.add(-1);
	}
	
	/**
	 * Finds the bottom of the black-key cut-out: takes the first transparent column after an
	 * opaque run in row 0 and returns the first row where that column becomes fully opaque, or -1
	 * if it never does.
	 */
	int getBlackBorder( Bitmap image )
	{
		int x = getAlphaIndex(image);
		int index = -1;
		
		for ( int i = 0; i < image.getHeight(); i++ )
		{
			if ( Color.alpha(image.getPixel(x, i)) == 255 )
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Scans row 0 for the first transparent pixel that follows an opaque one, skipping any leading
	 * transparent run. For alphas 0,0,255,255,0 it sets nextAlpha false at 0 and true at 2, then
	 * returns 4; it returns -1 if no such pixel exists.
	 */
	int getAlphaIndex( Bitmap image )
	{
		int index = -1;
		boolean nextAlpha = true;
		
		for ( int i = 0; i < image.getWidth(); i++ )
		{
			int alpha = Color.alpha(image.getPixel(i, 0));
			
			if ( i == 0 )
			{
				if ( alpha < 255 )
				{
					nextAlpha = false;					
				}
			}
			
			if ( i > 0 )
			{
				if ( !nextAlpha && alpha == 255 )
				{
					nextAlpha = true;
				}
			}
			
			if ( nextAlpha )
			{
				if ( alpha < 255 )
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
	
	/**
	 * Returns the first fully opaque column in row 0, or -1; for alphas 0,0,0,255 it returns 3,
	 * the width of the left transparent margin.
	 */
	int getSolidIndex( Bitmap image )
	{
		int index = -1;
		for ( int i = 0; i < image.getWidth(); i++ )
		{
			int alpha = Color.alpha(image.getPixel(i, 0));

			if ( alpha == 255 )
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Frees every pointer slot; the key number stored in a slot indexes upperKeys, whose index
	 * field then selects the white or black key to unpress.
	 */
	public void releaseAllKeys()
	{	
		for ( int i = 0; i < pointers.size(); i++ )
		{
			int keyIndex = pointers.get( i );
			
			if ( keyIndex != -1 )
			{
				UpperKey uk = upperKeys.get( keyIndex );
				pointers.set( i, -1 );
				
				if ( uk.white )
					whiteKeysUp.get( uk.index ).pressed = false;
				else		
					blackKeysUp.get( uk.index ).pressed = false;
			}			
		}
	}
	
	public void releaseAllKeysNotSecond()
	{	
		// The loop covers only slot 0, and that slot is left as is when it holds key number 0 or
		// 1.
		for ( int i = 0; i < 1; i++ )
		{
			int keyIndex = pointers.get( i );
			
			if ( keyIndex != -1 &&  keyIndex != 1 && keyIndex != 0)
			{
				UpperKey uk = upperKeys.get( keyIndex );
				pointers.set( i, -1 );
				
				if ( uk.white )
					whiteKeysUp.get( uk.index ).pressed = false;
				else		
					blackKeysUp.get( uk.index ).pressed = false;
			}			
		}
	}
	
	/**
	 * Returns the key number held by a pointer slot, or -1 when the slot is free.
	 */
	public int getKey( int pointer )
	{
		return pointers.get( pointer );				
	}
	
	public void releaseSecondKey (int pointer)
	{
		releaseKey( pointer );
	}
	
	/**
	 * Releases by key number rather than by pointer: unpresses the key and frees only the first
	 * slot holding it, so any other slot holding the same key keeps it.
	 */
	public void releaseMoveKey( int key )
	{
		UpperKey uk = upperKeys.get( key );
						
		if ( uk.white )
			whiteKeysUp.get( uk.index ).pressed = false;
		else		
			blackKeysUp.get( uk.index ).pressed = false;
			
		for ( int i = 0; i < pointers.size(); i++ )
		{
			if ( pointers.get( i ) == key )
			{
				pointers.set( i, -1 );
				break;
			}
		}
	}
	
	public void releaseKey( int pointer )
	{
		// Pointer -1 is ignored, and an already free slot changes nothing.
		if ( pointer != -1 )
		{
			int keyIndex = pointers.get( pointer );
		
			if ( keyIndex != -1 )
			{
				UpperKey uk = upperKeys.get( keyIndex );
				pointers.set( pointer, -1 );
				
				if ( uk.white )
					whiteKeysUp.get( uk.index ).pressed = false;
				else		
					blackKeysUp.get( uk.index ).pressed = false;
			}
		}
	}
	
	// marks the touched key as pressed and returns its number, or -2 if the touch is above the keyboard
	public int update(int pointer, PianoPoint point) {
		// Shadows the field, which keeps the last hit across calls. Neither branch below unpresses
		// the key this pointer held before; that is left to the release methods.
		int pressedKey;
		
		if ( point.y > top )
		{
			// With pointer -1 no hit test runs, and the last key number is returned.
			if ( pointer != -1 )
			{
				// if we are below the black keys, only check white keys
				if ( point.y > blackBorder )
				{
					// Ranges are half-open, so adjacent keys never both match. A point past the
					// last key, for example x 1079 when seven keys of 154 cover 1078 pixels, hits
					// nothing, and the previous key is returned.
					for ( int i = 0; i < whiteKeysUp.size(); i++ )
					{
						Key k = whiteKeysUp.get( i );
						
						if ( point.x >= k.left && point.x < k.right )
						{
							k.pressed = true;
							pointers.set( pointer, k.keyNum );
							this.pressedKey = k.keyNum;
							break;
						}
					}
				}
					
				
				// In the upper band both colors compete, with regions tested in key-number order
				// and both ends inclusive.
				if ( point.y <= blackBorder )
				{
					UpperKey uk = null;
					
					for ( int i = 0; i < upperKeys.size(); i++ )
					{
						uk = upperKeys.get( i );
						
						if ( point.x >= uk.left && point.x <= uk.right)
						{
							// If no region contains x, the loop ends with uk at the last entry,
							// key 11.
							break;
						}
					}
					
									
					if ( uk.white )
					{
						whiteKeysUp.get( uk.index ).pressed = true;	
						pointers.set( pointer, uk.keyNum );	
						this.pressedKey = uk.keyNum;									
					}		
					else
					{
						blackKeysUp.get( uk.index ).pressed = true;
						pointers.set( pointer, uk.keyNum );	
						this.pressedKey = uk.keyNum;
					}
				}
			}
			
			pressedKey = this.pressedKey;
		}
		else
		{
			pressedKey = -2;
		}		
		
		return pressedKey;
	}
	
	void setImages()
	{
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.cup);
		Bitmap temp2 = BitmapFactory.decodeResource(getResources(), R.drawable.paw2);
		
		// Ratio of the source image height to the keyboard height, so keyHeight comes out as about
		// height minus top; for a 440-pixel image, height 1000 and top 120, hScale is 0.5 and
		// keyHeight is 880.
		float hScale = temp.getHeight() / (height - top);
		
		// Integer division runs before the rounding, so the fraction is dropped: width 1080 gives
		// 154, and seven keys cover 1078 pixels.
		int whiteWidth = Math.round(width / 7);
		int keyHeight = Math.round(temp.getHeight() / hScale);
		
		Bitmap scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		paw = Bitmap.createScaledBitmap(temp2, whiteWidth, keyHeight/2, true);
		
		temp2 = BitmapFactory.decodeResource(getResources(), R.drawable.paw21);
		paw2 = Bitmap.createScaledBitmap(temp2, whiteWidth, keyHeight/2, true);
		
		// leftX advances by whiteWidth at each white key; the up and down images of a key share
		// the same bounds.
		float leftX = 0;
		float rightX = leftX + whiteWidth;
		
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 0));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.cdown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 0));
		// The region spans the full white key for now; the loop at the end trims it.
		upperKeys.add(new UpperKey(true, 0, leftX, rightX, 0));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.cup);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		// The first transparent column after the opaque run in the top row marks where the black
		// key to the right begins, so it becomes the black key's offset from the white key's left
		// edge.
		int alpha = getAlphaIndex(scaled);
		// blackWidth is the cut-out on the right of C plus the transparent margin on the left of
		// D; with whiteWidth 154, alpha 110 and alpha2 44 it is 88, spanning x 110 to 198 across
		// the boundary at 154.
		int blackWidth = whiteWidth - alpha;
		
		blackBorder = getBlackBorder(scaled);
		// Converted from image rows to screen y; the compound assignment truncates the float sum,
		// so row 500 with top 120.0 gives 620.
		blackBorder += top;
		
		temp2 = BitmapFactory.decodeResource(getResources(), R.drawable.dup);
		Bitmap scaled2 = Bitmap.createScaledBitmap(temp2, whiteWidth, keyHeight, true);
		int alpha2 = getSolidIndex(scaled2);
		blackWidth += alpha2;
		
		// These two bitmaps serve only for measuring.
		temp2.recycle();
		scaled2.recycle();
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.csup);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		
		float blackLeftX = leftX + alpha;
		float blackRightX = blackLeftX + blackWidth;
		
		// All five black keys use this same width.
		blackKeysUp.add(new Key(blackLeftX, blackRightX, scaled, 1));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.csdown);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		blackKeysDown.add(new Key(blackLeftX, blackRightX, scaled, 1));
		upperKeys.add(new UpperKey(false, 1, blackLeftX, blackRightX, 0));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.dup);
		
		leftX += whiteWidth;
		rightX = leftX + whiteWidth;
		
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 2));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.ddown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 2));
		upperKeys.add(new UpperKey(true, 2, leftX, rightX, 1));
		
		// Here the offset is measured on the pressed image just scaled rather than on the up
		// image.
		alpha = getAlphaIndex(scaled);
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.dsup);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		
		blackLeftX = leftX + alpha;
		blackRightX = blackLeftX + blackWidth;
		
		blackKeysUp.add(new Key(blackLeftX, blackRightX, scaled, 3));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.dsdown);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		blackKeysDown.add(new Key(blackLeftX, blackRightX, scaled, 3));
		upperKeys.add(new UpperKey(false, 3, blackLeftX, blackRightX, 1));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.eup);
		
		leftX += whiteWidth;
		rightX = leftX + whiteWidth;
		
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 4));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.edown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 4));
		upperKeys.add(new UpperKey(true, 4, leftX, rightX, 2));
		
		// There is no black key between E and F, so F follows E directly.
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.fup);
		
		leftX += whiteWidth;
		rightX = leftX + whiteWidth;
		
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 5));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.fdown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 5));
		upperKeys.add(new UpperKey(true, 5, leftX, rightX, 3));
		
		alpha = getAlphaIndex(scaled);

		temp = BitmapFactory.decodeResource(getResources(), R.drawable.fsup);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		
		blackLeftX = leftX + alpha;
		blackRightX = blackLeftX + blackWidth;
		
		blackKeysUp.add(new Key(blackLeftX, blackRightX, scaled, 6));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.fsdown);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		blackKeysDown.add(new Key(blackLeftX, blackRightX, scaled, 6));
		upperKeys.add(new UpperKey(false, 6, blackLeftX, blackRightX, 2));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.gup);
		
		leftX += whiteWidth;
		rightX = leftX + whiteWidth;
		
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 7));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.gdown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 7));
		upperKeys.add(new UpperKey(true, 7, leftX, rightX, 4));
		
		alpha = getAlphaIndex(scaled);
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.gsup);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		
		blackLeftX = leftX + alpha;
		blackRightX = blackLeftX + blackWidth;
		blackKeysUp.add(new Key(blackLeftX, blackRightX, scaled, 8));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.gsdown);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		blackKeysDown.add(new Key(blackLeftX, blackRightX, scaled, 8));
		upperKeys.add(new UpperKey(false, 8, blackLeftX, blackRightX, 3));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.aup);
		
		leftX += whiteWidth;
		rightX = leftX + whiteWidth;
		
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 9));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.adown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 9));
		upperKeys.add(new UpperKey(true, 9, leftX, rightX, 5));
		
		alpha = getAlphaIndex(scaled);
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.asup);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		
		blackLeftX = leftX + alpha;
		blackRightX = blackLeftX + blackWidth;
		blackKeysUp.add(new Key(blackLeftX, blackRightX, scaled, 10));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.asdown);
		scaled = Bitmap.createScaledBitmap(temp, blackWidth, keyHeight, true);
		blackKeysDown.add(new Key(blackLeftX, blackRightX, scaled, 10));
		upperKeys.add(new UpperKey(false, 10, blackLeftX, blackRightX, 4));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.bup);
		
		leftX += whiteWidth;
		rightX = leftX + whiteWidth;
		
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		whiteKeysUp.add(new Key(leftX, rightX, scaled, 11));
		
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.bdown);
		scaled = Bitmap.createScaledBitmap(temp, whiteWidth, keyHeight, true);
		
		whiteKeysDown.add(new Key(leftX, rightX, scaled, 11));
		upperKeys.add(new UpperKey(true, 11, leftX, rightX, 6));
		
		temp.recycle();
		
		// trim each white key's upper area so it ends where the following black key starts
		for ( int i = 0; i < upperKeys.size(); i++ )
		{
			UpperKey k = upperKeys.get( i );
			
			if ( !k.white )
			{
				// i-1 is always valid because entry 0 is white and every black entry directly
				// follows a white one; for C with C# at 110, C's region becomes 0 to 109.
				UpperKey k2 = upperKeys.get( i-1 );
				k2.right = k.left - 1;
			}
		}
	}	

	/**
	 * White keys are drawn first so that black keys overlay them. The first pressed key found,
	 * whites before blacks, gets paw, and each later one moves paw2, so with three or more pressed
	 * keys paw2 marks the last one.
	 */
	@Override
	public void onDraw(Canvas canvas) {

		float px = 0, px2 = 0;
		float py = 0, py2 = 0;
		boolean p = false;
		boolean p2 = false;
		
		// Default paw height at the bottom edge; a pressed white key raises its paw to height
		// minus two thirds of the paw height, while a black key keeps this value.
		py = height - paw.getHeight();
		py2 = height - paw.getHeight();
		
		for ( int i = 0; i < whiteKeysUp.size(); i++ )		
		{
			Key k = whiteKeysUp.get( i );
			
			if ( k.pressed )
			{
				canvas.drawBitmap(whiteKeysDown.get( i ).image, k.left, top, null);
			
				if ( !p )
				{
					py = height - (paw.getHeight() / 1.5f);
					px = k.left;
					p = true;
				}
				else
				{
					py2 = height - (paw.getHeight() / 1.5f);
					px2 = k.left;
					p2 = true;
				}
			}
			else
			{
				canvas.drawBitmap(k.image, k.left, top, null);
			}			
		}
		
		for ( int i = 0; i < blackKeysUp.size(); i++ )
		{
			Key k = blackKeysUp.get( i );
			
			if ( k.pressed )
			{
				if ( !p )
				{
					canvas.drawBitmap(blackKeysDown.get( i ).image, k.left, top, null);
					// Shifted left by half the black image width.
					px = k.left - blackKeysDown.get( i ).image.getWidth()/2;
					p = true;
				}
				else
				{
					canvas.drawBitmap(blackKeysDown.get( i ).image, k.left, top, null);
					px2 = k.left  - blackKeysDown.get( i ).image.getWidth()/2;
					p2 = true;
				}
			}
			else
			{
				canvas.drawBitmap(k.image, k.left, top, null);
			}
		}
		
		
		if ( p )
		{
			canvas.drawBitmap(paw, px, py, null);
		}
		
		if ( p2 )
		{
			canvas.drawBitmap(paw2, px2, py2, null);
		}
		
		// Schedules the next draw, so onDraw keeps running and pressed-state changes show up.
		invalidate();
	}
	
	/**
	 * Starting iteration count for plotmandel, stepped by one per call and bouncing between 0 and
	 * 256 as up flips.
	 */
	boolean up = true;
	int val = 1;
	
	/**
	 * Colors each pixel of img by the escape time of z squared plus c, with c stepped across minx
	 * to maxx and miny to maxy.
	 */
	void plotmandel(double minx, double maxx, double miny, double maxy, short maxit, Canvas img)
	{
	  short row, col, iter;
	  double cx, cy ;
	  double deltax, deltay ;
	
	  // factors to implement scaling and translation
	  deltax = (maxx - minx) / width;
	  deltay = (maxy - miny) / height;
	
	  if ( up )
		  val++;
	  else
		  val--;
	  
	  if ( val > 255 )
		  up = false;
	  
	  if ( val < 1 )
		  up = true;
	  
	  cy = miny; 
	
	  Paint p = new Paint();
	  
	  for (row = 0; row < img.getHeight(); row++) {
	    cx = minx ; 
	    for (col = 0; col <  img.getWidth(); col++) {
	      // iterate
	      iter =  (short)val; 
	      double xsq = 0.0;
	      double ysq = 0.0;
	      double xo = 0.0, yo = 0.0;
	
	       do {
	      	
		   iter++;  
	
	      // compute Z^2 +c
	           xsq = xo*xo; 
	           ysq = yo*yo; 
	           yo = 2*xo*yo + cy;
	           xo = xsq - ysq + cx;
	
	       } // end do
	       while (!(iter>=maxit || ((xsq + ysq)>=4.0)));
	
	      //plot
	
	      iter = (short) (256 / maxit * iter); 	
	      iter = (iter>1000) ? 1000 : iter;
	      
	      p.setColor(-67777*iter);
	      img.drawPoint(col, row, p);	
	  
	      cx += deltax ; 
	    } // end for col
	    cy += deltay ; 
	  } // end for row
	
	}  // end plotmandel
}
