/*
 * Shows the about-us layout as a plain screen, and its back button finishes the activity so the
 * user returns to whichever screen opened it.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

//This class display information about the application
public class aboutus extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close about us screen
				finish();
			}
		});
	}
}
