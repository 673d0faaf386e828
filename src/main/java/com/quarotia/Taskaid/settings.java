package com.quarotia.Taskaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Settings menu that reuses the help list layout, titles it "Settings" and shows five fixed
 * entries. CustomAdapter renders each entry and stores its position under the R.attr.key1 tag on
 * both the row and its button. One shared onClick reads that tag and dispatches by position to
 * sign-in, clearing stored login details, location service settings, user management or
 * notification settings. The position numbers in onClick must stay in step with the order of the
 * array built in onCreate.
 */
public class settings extends Activity
{
	private ListView lstSetting;
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmenu);
		lstSetting = (ListView) findViewById(R.id.lstHelp);
		btnBack = (Button) findViewById(R.id.btnBack);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("Settings");
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// Inserting an entry shifts every later position; for example, a new item at index 1 would
		// make "Clear login details" open the location screen.
		String[] settings = { "Login settings",
				"Clear login details","Location service settings",
				"Users settings", "Notification settings" };
		ArrayList<String> arrSettings = new ArrayList<String>();
		for (int i = 0; i < settings.length; i++)
			arrSettings.add(settings[i]);
		CustomAdapter customAdapter = new CustomAdapter(arrSettings);
		lstSetting.setAdapter(customAdapter);
	}
	@Override
	public void onBackPressed()
	{
		finish();
	}
	private class CustomAdapter extends BaseAdapter implements View.OnClickListener
	{
		ArrayList<String> helpList;
		public CustomAdapter(ArrayList<String> helpList)
		{
			this.helpList = helpList;
		}
		@Override
		public int getCount()
		{
			return helpList.size();
		}
		@Override
		public Object getItem(int position)
		{
			return helpList.get(position);
		}
		@Override
		public long getItemId(int id)
		{
			return id;
		}
		@Override
		public View getView(int position, View view, ViewGroup arg2)
		{
			View v = view;

			// A new row is inflated only when no recycled view is offered, and the button's
			// listener is attached once, here.
			if (v == null)
			{
				v = settings.this.getLayoutInflater().inflate(R.layout.help, null);
				TextView tvHelp = (TextView) v.findViewById(R.id.tvHelpName);
				tvHelp.setText(helpList.get(position));
				
				Button btn = (Button) v.findViewById(R.id.btn);
				btn.setTag(R.attr.key1, position);
				btn.setOnClickListener(this);
			}
			else
			{
				// A recycled row may have shown another entry, so its text and its button's
				// position tag are rewritten; without the tag update the button would act for its
				// old position.
				TextView tvHelp = (TextView) v.findViewById(R.id.tvHelpName);
				tvHelp.setText(helpList.get(position));
				v.findViewById(R.id.btn).setTag(R.attr.key1, position);
			}

			// The whole row is tagged and clickable as well, so tapping anywhere on it acts like
			// its button.
			v.setTag(R.attr.key1, position);
			v.setOnClickListener(this);
			return v;
		}
		@Override
		public void onClick(View v)
		{
			// Both the row and its button carry the position under R.attr.key1, so one handler
			// serves either click.
			int position = (Integer) v.getTag(R.attr.key1);

			if(position == 0)
			{
				Intent intent = new Intent(settings.this,signin.class);
				startActivity(intent);
			}else if(position == 1)
			{
				//Ask before clearing the saved login details
				AlertDialog.Builder builder=new AlertDialog.Builder(settings.this);
				builder.setMessage("Are you sure to clear login details..?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// The "userdetails" file cleared below is the same one signin fills with
						// username and password, and it is cleared only after the user confirms.
						dialog.cancel();
							
						//clear preference
						SharedPreferences preference = getSharedPreferences("userdetails",MODE_PRIVATE);
						SharedPreferences.Editor editor = preference.edit();
						editor.clear();
						editor.commit();
						new datetimefunction(settings.this).updateNewSyncTaskInPreference(0);
						Toast.makeText(settings.this, "Login details is cleared successfully", Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
			});
				builder.show();
			}else if(position == 2)
			{
				startActivity(new Intent(settings.this,locationserviceSettings.class));
			} else if (position == 3)
			{
				Intent intent = new Intent(settings.this,manageuser.class);
				startActivity(intent);
			} else if (position == 4)
			{
				Intent intent = new Intent(settings.this,notificationSettings.class);
				startActivity(intent);
			}

		}
	}
}
