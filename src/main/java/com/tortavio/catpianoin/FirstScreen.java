/*
 * Shows a full-screen, portrait-locked start screen whose only button launches the SoundGenerator
 * activity and finishes this one.
 */
package com.tortavio.catpianoin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;

import com.tortavio.catpianoin.soundgenerator.SoundGenerator;

public class FirstScreen extends Activity {

	ImageButton startButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.first_screen);
		// Must run after setContentView, or the button lookup finds no view.
		getViews();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource, so the menu has no items.
		return true;
	}

	void getViews(){
		startButton = findViewById(R.id.sbutton);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SoundGenerator.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from SoundGenerator
				// does not return here.
				finish();
			}
		});
	}
	
}
