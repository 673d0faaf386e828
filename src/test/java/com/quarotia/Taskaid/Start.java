/*
 * The server is started on port 0 and its URL is handed to the app through the taskaid.url system
 * property before homepage is built. After printing, the server is stopped.
 */
package com.quarotia.Taskaid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import userscript.UserScriptServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the manifest's launcher activity, homepage, under
 * Robolectric as a phone would, with the web-service stand-in running, and prints what the home
 * screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		UserScriptServer server = UserScriptServer.start(0);
		// Set before the activity is built, so the home screen reads this server's URL from the
		// start.
		System.setProperty("taskaid.url", server.url());
		homepage home = Robolectric.buildActivity(homepage.class).setup().get();
		System.out.println("Taskaid home screen:");
		print(home.getWindow().getDecorView().findViewById(android.R.id.content));
		server.stop();
	}

	private static void print(View v) {
		// Walks the tree depth first. A TextView is printed only when it has text, and an
		// ImageButton by its content description. Every ViewGroup's children are then visited, so
		// output follows layout order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		else if (v instanceof ImageButton)
			System.out.println("  ImageButton: " + v.getContentDescription());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
