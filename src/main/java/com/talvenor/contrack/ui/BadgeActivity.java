/*
 * Shows a screen without a title that displays the level passed in its starting intent and closes
 * when OK is pressed.
 */
package com.talvenor.contrack.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvenor.contrack.R;

public class BadgeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.badge);

		Intent intent = getIntent();		
		// An intent without a level extra shows level 1; e.g. a level of 3 shows the
		// R.string.level text followed by " 3".
		int level = intent.getIntExtra("level", 1);
		
		TextView view = (TextView) findViewById(R.id.tvLevel);
		view.setText(getString(R.string.level) + " " + level);

		Button button = (Button) findViewById(R.id.btnOK);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
