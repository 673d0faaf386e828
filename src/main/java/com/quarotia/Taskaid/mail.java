/*
 * Feedback form that hands the typed subject and body to a mail app chosen by the user, sent to a
 * fixed recipient. Sending needs a non-empty "to" field and an active or connecting network,
 * otherwise a toast or dialog explains why. Cancel and Back both just finish the activity.
 */
package com.quarotia.Taskaid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class mail extends Activity implements View.OnClickListener {
	private EditText txtToemail;
	private EditText txtSubject;
	private EditText txtBody;
	private Button btnSend;
	private Button btnCancel;
	// created object for datetime helper
	datetimefunction helper;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail);
		// find views of the form
		txtToemail = (EditText) findViewById(R.id.txttoEmail);
		txtSubject = (EditText) findViewById(R.id.txtSubject);
		txtBody = (EditText) findViewById(R.id.txtbody);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnCancel = (Button) findViewById(R.id.btncancel);

		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// created object for datetime helper
		helper = new datetimefunction(this);

	}

	// Validate the form
	private boolean checkValidation() {
		// Only the "to" field is checked; the subject and body may be empty.
		if (txtToemail.getText() == null
				|| txtToemail.getText().toString().equals("")) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			// Validation of email
			if (checkValidation()) {

				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo() returns null when no network exists.
				// isConnectedOrConnecting() also accepts a link that is still coming up.
				NetworkInfo netInfo = cm.getActiveNetworkInfo();

				if (netInfo != null && netInfo.isConnectedOrConnecting()) {

					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					// The recipient comes from this fixed list, not from the typed address, which
					// only gates the validation.
					String[] aEmailList = { "contact@helpdesk.example" };
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							aEmailList);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							txtSubject.getText().toString().trim());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							txtBody.getText().toString().trim());
					// The chooser lets the user pick the mail app; the subject and body are
					// trimmed first.
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				} else {
					// No NetworkConnection
					helper.showDialog("Network not found");
				}
			} else {
				Toast.makeText(this, "Please write sender Email Address", Toast.LENGTH_LONG)
						.show();
			}
		} else if (v == btnCancel) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as Cancel.
		finish();
	}
}
