/*
 * Collects one report and sends it to the SOAP service's SaveReport operation. The report type,
 * the registration id and the picked location come from the Globals singleton, written by other
 * screens; the photo, the details and the reporter's name are held here. onResume copies the
 * location onto the screen whenever the map picker returns. Save checks that a location was picked
 * and that the details are not blank, then encodes the photo and calls the service on a background
 * task. On success it goes home; on failure it stays with a toast.
 */
package com.branodor.gpstracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * New report form. The type comes from newrpt and the location from maps, both through Globals;
 * the photo comes from the camera or the gallery. Save sends it all to the service over SOAP.
 */
public class NewReport extends Activity {
	/**
	 * Request codes tell onActivityResult which picker answered; any code other than
	 * CAMERA_REQUEST is read as a gallery pick.
	 */
	private static final int CAMERA_REQUEST = 100;
	private static final int GALLERY_REQUEST = 200;
	private static String SOAP_ACTION = "http://tempuri.org/SaveReport";
	private static String NAMESPACE = "http://tempuri.org/";
	private static String METHOD_NAME = "SaveReport";
	private String URL = Globals.WS_URL;
	private Bitmap photo;
	private ImageView imgPreview;
	private Button gpslatt;
	private TextView addresslocation;
	private EditText repdetails;
	private EditText reporter;
	private ProgressDialog pd;
	/**
	 * Set by the background call and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground has finished.
	 */
	private boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newrpt);

		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		gpslatt = (Button) findViewById(R.id.gpslatt);
		addresslocation = (TextView) findViewById(R.id.addresslocation);
		repdetails = (EditText) findViewById(R.id.repdetails);
		reporter = (EditText) findViewById(R.id.reporter);
		reporter.setText(Globals.getInstance().getReporter());

		((Button) findViewById(R.id.btnCapturePicture)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
			}
		});
		((Button) findViewById(R.id.btnLoadPicture)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
			}
		});
		// Each tap turns the photo that will be sent by another 90 degrees.
		((Button) findViewById(R.id.btnRotate)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photo != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					// A 90 degree rotation swaps the sides, so a 64 by 48 photo becomes 48 by 64.
					// The rotated copy replaces photo, and photo is what Save encodes.
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
					imgPreview.setImageBitmap(photo);
				}
			}
		});
		// maps leaves its result in Globals, and onResume shows it on return.
		gpslatt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), maps.class));
			}
		});

		((Button) findViewById(R.id.btnSaveRep)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Globals g = Globals.getInstance();
				final String details = repdetails.getText().toString().trim();
				final String name = reporter.getText().toString().trim();
				// The location counts as picked once its latitude is not empty. Details are
				// trimmed, so text of spaces only is refused; the reporter's name is not checked.
				if (TextUtils.isEmpty(g.getMapLtd())) {
					showAlert("Sila pilih lokasi aduan");
				} else if (details.equals("")) {
					showAlert("Sila isi butiran aduan");
				} else {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							pd = new ProgressDialog(NewReport.this);
							pd.setTitle("Hantar Aduan ...");
							pd.setMessage("Sila Tunggu..");
							pd.setCancelable(false);
							pd.setIndeterminate(true);
							pd.show();
						}

						@Override
						protected Void doInBackground(Void... arg0) {
							// Without a photo an empty string is sent for rphoto. The JPEG at
							// quality 90 is Base64 encoded with NO_WRAP, so the value carries no
							// line breaks.
							String rphoto = "";
							if (photo != null) {
								ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
								photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
								rphoto = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
							}
							SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
							request.addProperty("regid", g.getRegId());
							// The type travels as text, like every other property.
							request.addProperty("rtype", Integer.toString(g.getNewRepType()));
							request.addProperty("rlatti", g.getMapLtd());
							request.addProperty("rlongi", g.getMapLgt());
							request.addProperty("raddress", g.getMapAdd());
							request.addProperty("rdetails", details);
							request.addProperty("rname", name);
							request.addProperty("rphoto", rphoto);
							SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
							envelope.setOutputSoapObject(request);
							envelope.dotNet = true;
							try {
								HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
								androidHttpTransport.call(SOAP_ACTION, envelope);
								saved = true;
							} catch (Exception e) {
								e.printStackTrace();
								saved = false;
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							pd.dismiss();
							if (saved) {
								Toast.makeText(getApplicationContext(), "Aduan telah dihantar", Toast.LENGTH_SHORT).show();
								goTo(AndroidGPSTrackingActivity.class);
							} else {
								Toast.makeText(getApplicationContext(), "Aduan gagal dihantar, sila cuba lagi", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute((Void[]) null);
				}
			}
		});

		((ImageButton) findViewById(R.id.newhome)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goTo(AndroidGPSTrackingActivity.class);
			}
		});
		((ImageButton) findViewById(R.id.newback)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goTo(newrpt.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals g = Globals.getInstance();
		if (!TextUtils.isEmpty(g.getMapLtd())) {
			// The picker returns through Globals rather than through a result intent, so the
			// chosen spot is shown here each time this screen comes back to the front.
			gpslatt.setText(g.getMapLtd() + ", " + g.getMapLgt());
			addresslocation.setText(g.getMapAdd());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery keeps the photo that was there before.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA_REQUEST) {
			// The camera app hands back a small bitmap in the data extra, and it becomes the photo
			// to send.
			photo = (Bitmap) data.getExtras().get("data");
		} else {
			try {
				// If the chosen picture cannot be opened, the old photo stays. If it opens but
				// does not decode, photo becomes null and Save sends no picture.
				photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		imgPreview.setImageBitmap(photo);
	}

	private void showAlert(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * finish removes this screen, so with Back ignored the buttons are the way out.
	 */
	private void goTo(Class<?> screen) {
		startActivity(new Intent(getApplicationContext(), screen));
		finish();
	}

	/**
	 * Back is ignored, as on the other screens.
	 */
	@Override
	public void onBackPressed() {
	}
}
