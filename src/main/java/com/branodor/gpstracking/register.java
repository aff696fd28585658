/*
 * Registers the user. Once name and e-mail are both filled, it asks Google Cloud Messaging for an
 * id on a background task. It then stores the id, the name, the e-mail and the running app's
 * version code in the shared preferences and returns to the home screen. The stored version ties
 * the registration to the build that made it.
 */
package com.branodor.gpstracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registration screen. A name and an e-mail are saved with a registration id from the messaging
 * service and the app's version code, under the keys the home screen reads back.
 */
public class register extends Activity {
	private ProgressDialog pd;
	/**
	 * Filled by doInBackground and read in onPostExecute; it stays null when the messaging service
	 * call fails.
	 */
	private String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		final EditText regname = (EditText) findViewById(R.id.regname);
		final EditText regmail = (EditText) findViewById(R.id.regmail);

		Button btnSubmit = (Button) findViewById(R.id.btnregsubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String name = regname.getText().toString().trim();
				final String mail = regmail.getText().toString().trim();
				// Both fields are trimmed first, so entries of spaces only are refused.
				if (name.equals("") || mail.equals("")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(register.this);
					alertDialog.setMessage("Sila isi nama dan emel");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alertDialog.show();
					return;
				}
				// The messaging service is asked for an id off the UI thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(register.this);
						pd.setTitle("Pendaftaran ...");
						pd.setMessage("Sila Tunggu..");
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							regid = GoogleCloudMessaging.getInstance(register.this).register(Globals.GCM_SENDER_ID);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						pd.dismiss();
						// When no id came back nothing is stored, but the screen still returns
						// home.
						if (regid != null) {
							SharedPreferences.Editor editor = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit();
							editor.putString(Globals.PREFS_PROPERTY_REG_ID, regid);
							editor.putString(Globals.PROPERTY_REG_USER, name);
							editor.putString(Globals.PROPERTY_REG_EMAIL, mail);
							editor.putInt(AndroidGPSTrackingActivity.PROPERTY_APP_VERSION,
									AndroidGPSTrackingActivity.getAppVersion(getApplicationContext()));
							// commit writes synchronously, so the home screen started next reads
							// the new values.
							editor.commit();
						}
						goHome();
					}
				}.execute((Void[]) null);
			}
		});

		ImageButton iHome = (ImageButton) findViewById(R.id.reghome);
		iHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goHome();
			}
		});
	}

	/**
	 * Starting home and then finishing keeps this screen off the back stack.
	 */
	private void goHome() {
		Intent i = new Intent(getApplicationContext(), AndroidGPSTrackingActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Back is ignored, as on the other screens.
	 */
	@Override
	public void onBackPressed() {
	}
}
