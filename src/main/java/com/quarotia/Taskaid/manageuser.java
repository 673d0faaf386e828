/*
 * A two-tab screen: each tab shows only an image as its indicator and hosts a whole activity
 * started from its Intent, userList in the first tab and bloceduserlist in the second. Tabs appear
 * in the order they are added, so the first is selected when the screen opens. Back finishes the
 * screen.
 */
package com.quarotia.Taskaid;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

public class manageuser extends TabActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manageuser);
		TabHost th = (TabHost) findViewById(android.R.id.tabhost);

		// create tabspecs
		TabHost.TabSpec first = th.newTabSpec("tid1");
		TabHost.TabSpec second = th.newTabSpec("tid2");

		// setting Title and Icon for the Tab
		ImageView img1 = new ImageView(this);
		img1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Drawable d = getResources().getDrawable(R.drawable.imagescontrol);
		Intent in1 = new Intent(this, userList.class);
		img1.setImageDrawable(d);
		first.setIndicator(img1).setContent(in1);

		d = getResources().getDrawable(R.drawable.blockuserlistselecter);
		ImageView img11 = new ImageView(this);
		img11.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		img11.setImageDrawable(d);

		Intent in11 = new Intent(this, bloceduserlist.class);
		second.setIndicator(img11).setContent(in11);

		// Adding all TabSpec to TabHost
		th.addTab(first); 
		th.addTab(second); 
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
