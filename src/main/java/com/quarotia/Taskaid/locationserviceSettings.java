package com.quarotia.Taskaid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

/**
 * Settings screen that starts and stops gpsService to follow the "locationService" checkbox and
 * the other preferences.
 */
public class locationserviceSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CheckBoxPreference locationService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.locationservice);

		locationService = (CheckBoxPreference) findPreference("locationService");
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference.equals(locationService)) {
			// By the time this runs, the checkbox has already been toggled and saved, so false
			// here means it was just unchecked.
			if (!preference.getSharedPreferences().getBoolean(
					"locationService", false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"If you uncheck it you will not get notification for location based reminder")
						// back or a tap outside must not leave the box unchecked with the service running
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// The service stops only when OK is pressed in this
										// dialog.
										dialog.cancel();

										// stop service methods
										Intent intent = new Intent(
												locationserviceSettings.this,
												gpsService.class);
										stopService(intent);
										Toast toast = Toast
												.makeText(
														getBaseContext(),
														"Gps service is inactive",
														2000);
										toast.show();

									}
								});

				// Create the alert dialog using alert dialog builder
				AlertDialog alert = builder.create();
				// Finally, display the dialog
				alert.show();

			} else {
				// if it is checked start the service again

				Intent intent = new Intent(this, gpsService.class);
				startService(intent);
				Toast toast = Toast.makeText(getBaseContext(),
						"Gps service is started", 2000);
				toast.show();
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// check if the update time is changed and locationSettings should
		// remain active
		if ("time".equals(key)) {
			// once the new value is stored
			// stop then start again
			// this will create new intent for different locationservice
			// settings
			Intent intent = new Intent(this, gpsService.class);
			// Stopping before starting makes a running service start afresh with the current
			// settings.
			stopService(intent);
			startService(intent);
		}
	}

}
