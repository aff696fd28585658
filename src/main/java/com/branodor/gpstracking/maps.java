/*
 * Lets the user pick a map location and resolve it to a street address, which is handed back
 * through Globals. On create, the map's my-location layer and a LocationClient both supply a fix,
 * and each writes latti/longi and places a single draggable marker. Dragging that marker
 * overwrites latti/longi with the dropped point. Pressing OK or tapping the marker's info window
 * runs a background Geocoder lookup on latti/longi. Only a result whose locality is in a fixed
 * list of town names is stored into Globals and closes the screen; otherwise a dialog keeps the
 * user here. The lookup tasks and the UI thread share the addfound and address fields.
 */
package com.branodor.gpstracking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/*
 * Map zooms to device location; the marker can be dragged to pick another location.
 */

public class maps extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener,
		GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMyLocationChangeListener {

	/**
	 * Created once by setUpLocationClientIfNeeded and connected in onCreate, and again in onResume
	 * while no fix has been read. onConnected reads the last known fix from it, and onPause
	 * disconnects it.
	 */
	private LocationClient mLocationClient;
	/**
	 * Last fix read in onConnected; once it is non-null, onResume stops reconnecting the client.
	 */
	private Location mCurrentLocation;
	/**
	 * Request code passed to startResolutionForResult, so the result of the resolution activity
	 * can be told apart from other results.
	 */
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/** How many times an address lookup is tried before it counts as not found. */
	private final static int GEOCODER_TRIES = 3;
	/**
	 * 1 when the last lookup gave an accepted address, else 0. It is written in doInBackground and
	 * read in onPostExecute after the task ends.
	 */
	private int addfound = 0;
	/**
	 * Address text built by the lookup tasks; it is stored into Globals only when addfound is 1.
	 */
	String address = "NULL";
	/**
	 * Progress dialog shown while a lookup runs; each task replaces it with a new one in
	 * onPreExecute.
	 */
	ProgressDialog pd;

	/**
	 * Chosen coordinates as decimal strings. They are null until the first fix, then set by a fix
	 * or a marker drop, and each lookup parses them back with Double.parseDouble.
	 */
	String latti = null, longi = null;
	/**
	 * The one marker on the map; every placement removes the previous marker first, so at most one
	 * exists.
	 */
	private Marker myMarker;

	/**
	 * Static, so these positions outlive the activity instance. fromPosition is only logged;
	 * toPosition holds the last dropped or looked-up marker position.
	 */
	private static LatLng fromPosition = null;
	private static LatLng toPosition = null;
	/**
	 * Stays null when the map fragment can't provide a map, and then the location client is never
	 * connected.
	 */
	private GoogleMap map;

 	/**
 	 * Rounded coordinates from the last drag end or the last marker-based lookup.
 	 */
 	Double ltd, lgt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		// The client connects only when a map exists, because onConnected places the marker and
		// moves the camera on it.
		if (map != null) mLocationClient.connect();

		Globals g = Globals.getInstance();
		// Cleared first, so the Globals values stay empty if the user leaves without an accepted
		// address.
		g.setMapLtd("");			
		g.setMapLgt("");				
		g.setMapAdd("");			

		ImageButton iBack = (ImageButton) findViewById(R.id.mapback);
		iBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maps.this.finish();
			}
		});

		ImageButton iOK = (ImageButton) findViewById(R.id.okmap);
		iOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the Geocoder lookup off the UI thread, since getFromLocation can block on
				// the network. The progress dialog is not cancelable, so the user waits for
				// onPostExecute.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(maps.this);
						pd.setTitle("Cari Alamat Lokasi ...");
						pd.setMessage("Sila tunggu ..");
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected Void doInBackground(Void... arg0) {
						boolean t = false;
						int tries = 0;
						// With no coordinates yet there is no lookup; addfound 0 leads to the
						// result dialog.
						if (TextUtils.isEmpty(latti) || TextUtils.isEmpty(longi)) {
							address = "Pilih lokasi dari Google Map >>>";
							addfound = 0;
						} else {
							// Repeats the lookup until a non-empty list comes back, at most
							// GEOCODER_TRIES times. An empty list or an exception leaves t false
							// and goes round again.
							while (t == false && tries++ < GEOCODER_TRIES) {
								try {
									Geocoder g = new Geocoder(
											getApplicationContext(),
											Locale.getDefault());
									Double latt = Double.parseDouble(latti);
									Double logt = Double.parseDouble(longi);
									List<Address> addresses = g.getFromLocation(
											latt, logt, 1);
									if (addresses.isEmpty()) {
										addfound = 0;
									} else {
										if (addresses.size() > 0) {
											// t is set as soon as any result arrives. So a result
											// in a locality outside the list ends the loop without
											// a retry and leaves addfound 0.
											t = true;
											String pekan = addresses.get(0)
													.getLocality();
											// Only localities in this list, compared ignoring
											// case, count as found; for example "TAIPING" matches
											// "taiping". Any other name leaves addfound 0, which
											// shows the dialog in onPostExecute.
											if (pekan
													.equalsIgnoreCase("taiping")
													|| pekan.equalsIgnoreCase("terong")
													|| pekan.equalsIgnoreCase("changkat jering")
													|| pekan.equalsIgnoreCase("simpang")
													|| pekan.equalsIgnoreCase("rantau panjang")
													|| pekan.equalsIgnoreCase("batu kurau")
													|| pekan.equalsIgnoreCase("matang")

													|| pekan.equalsIgnoreCase("selama")
													|| pekan.equalsIgnoreCase("kuala sepetang")
													|| pekan.equalsIgnoreCase("kamunting")) {
												// OK
												address = addresses
														.get(0)
														.getFeatureName()
														+ ", "
														+ addresses.get(0)
																.getLocality()
														+ ", "
														+ addresses.get(0)
																.getAdminArea();
												addfound = 1;
											} else
												addfound = 0;
										}
									}
								} catch (Exception e) {
									// An exception, such as a NumberFormatException from parsing
									// or an IOException from the geocoder, counts as a failed try,
									// and the loop goes round again while tries remain.
									addfound = 0;
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// addfound 0 shows the dialog and keeps the screen open for another pick.
						// 1 stores the coordinates and address in Globals and closes the screen.
						if (pd != null) {
							pd.dismiss();
							if (addfound == 0) {
								showResultDlg();
							} else {
								Globals g = Globals.getInstance();
								g.setMapLtd(latti);
								g.setMapLgt(longi);
								g.setMapAdd(address);
								maps.this.finish();
							}
						}
					}

				}.execute((Void[]) null);
			}
		});
	}

	/**
	 * The dialog's only button just closes the dialog, leaving the map open so the marker can be
	 * moved and OK pressed again.
	 */
	private void showResultDlg() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setMessage("Lokasi berada di luar Daerah Larut Matang Dan Selama");
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause disconnected the client; connect it again while no fix has been read.
		if (map != null && mCurrentLocation == null) {
			mLocationClient.connect();
		}
	}

	/**
	 * Gets the map once from the R.id.map fragment and registers this activity for my-location,
	 * marker-click and marker-drag events. The info window listener is set later, when a marker is
	 * placed.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (map == null) {
			// Try to obtain the map from the SupportMapFragment.
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (map == null) {

				Toast.makeText(this, "Google Maps not available",
						Toast.LENGTH_LONG).show();
				// Returning here leaves map null, which onCreate and onResume check before
				// connecting the client.
				return;
			}
			// The my-location layer delivers its first fix to onMyLocationChange.
			map.setMyLocationEnabled(true);
			map.setOnMyLocationChangeListener(this);

			map.setOnMarkerClickListener(this);
			map.setOnMarkerDragListener(this);
		}
	}

	/**
	 * Called by the map for its first fix and also directly by onConnected with the last known
	 * location. It centres the camera at zoom 15 on the fix, records the fix in latti/longi, and
	 * places the draggable marker, whose snippet shows the raw coordinates.
	 */
	@Override
	public void onMyLocationChange(Location lastKnownLocation) {
		LatLng myLaLn = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
		CameraPosition camPos = new CameraPosition.Builder().target(myLaLn)
				.zoom(15).build();
		CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
		map.animateCamera(camUpd3);
		latti = Double.toString(lastKnownLocation.getLatitude());
		longi = Double.toString(lastKnownLocation.getLongitude());
		map.setOnInfoWindowClickListener(this);
		// A fix from onConnected after the map's own first fix replaces its marker.
		if (myMarker != null) {
			myMarker.remove();
		}
		myMarker = map.addMarker(new MarkerOptions()
				.position(myLaLn)
				.title("Koordinat Lokasi")
				.snippet(myLaLn.latitude + "," + myLaLn.longitude)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
				.draggable(true));

		// Only the first location fix places the marker
		map.setOnMyLocationChangeListener(null);
	}

	/**
	 * Set-up a location client to get current device location after map has
	 * loaded
	 */
	private void setUpLocationClientIfNeeded() {
		// Creates the client only once; the same client is reconnected on later resumes.
		if (mLocationClient == null) {
			Toast.makeText(getApplicationContext(), "Mencari lokasi",
					Toast.LENGTH_SHORT).show();
			// This activity serves as both the connection callback and the failure listener.
			mLocationClient = new LocationClient(getApplicationContext(), this,
					this);
		}
	}

	/**
	 * Disconnects the location client when the activity pauses.
	 */
	public void onPause() {
		super.onPause();
		// Disconnecting here means onResume has to reconnect. Once a fix has been read, it no
		// longer does.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}

	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// getLastLocation can return null when no fix is cached, and the else branch then closes
		// the screen.
		mCurrentLocation = mLocationClient.getLastLocation();

		if (mCurrentLocation != null) {
			Toast.makeText(
					getApplicationContext(),
					"Tekan dan tarik penanda untuk ubah lokasi atau tekan 'OK' untuk pilih",
					Toast.LENGTH_SHORT).show();
			latti = Double.toString(mCurrentLocation.getLatitude());
			longi = Double.toString(mCurrentLocation.getLongitude());
			// Places the marker through the same path the map's own fix uses.
			onMyLocationChange(mCurrentLocation);
			centerInLoc();
		} else {
			Toast.makeText(getApplicationContext(), "Sila aktifkan GPS",
					Toast.LENGTH_SHORT).show();
			// Without a fix there is nothing to pick from, so after the prompt the screen closes.
			finish();
		}
	}

	/**
	 * centre in location
	 */
	private void centerInLoc() {
		// Zoom in on current location at startup
		// Creating a LatLng object for the current location
		LatLng latLng = new LatLng(mCurrentLocation.getLatitude(),
				mCurrentLocation.getLongitude());

		// Showing the current location in Google Map
		CameraPosition camPos = new CameraPosition.Builder().target(latLng)
				.zoom(15).build();
		CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
		map.animateCamera(camUpd3);
	}

	@Override
	public void onDisconnected() {
		// Only a toast; no reconnection is attempted here.
		Toast.makeText(this, "Disconnected. Please re-connect.",
				Toast.LENGTH_SHORT).show();
	}

	/*
	 * Called by Location Services if the attempt to Location Services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			// Launches a Google Play services screen that may resolve the error; its result comes
			// back under CONNECTION_FAILURE_RESOLUTION_REQUEST.
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		} else {
			/*
			 * If no resolution is available, log the error code.
			 */
			Log.e("Home", Integer.toString(connectionResult.getErrorCode()));
		}
	}

	/**
	 * Overriding the back button Android, do nothing here
	 */
	@Override
	public void onBackPressed() {
	}


	/**
	 * Runs the same accepted-locality lookup and Globals hand-off as the OK button. It runs only
	 * for the info window of the current marker; other markers are ignored.
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {
		if (marker.equals(myMarker)) {

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(maps.this);
					pd.setTitle("Cari Alamat Lokasi ...");
					pd.setMessage("Sila tunggu ..");
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					boolean t = false;
					int tries = 0;
					// When the coordinates count as unset, there is no lookup and the result
					// dialog follows.
					if (latti == "" || longi == "") {
						address = "Pilih lokasi dari Google Map >>>";
						addfound = 0;
					} else {
						// Same loop of at most GEOCODER_TRIES attempts as the OK task: tries++ < 3
						// passes for 0, 1 and 2, giving three geocoder calls.
						while (t == false && tries++ < GEOCODER_TRIES) {
							try {
								Geocoder g = new Geocoder(
										getApplicationContext(),
										Locale.getDefault());
								Double latt = Double.parseDouble(latti);
								Double logt = Double.parseDouble(longi);
								List<Address> addresses = g.getFromLocation(
										latt, logt, 1);
								if (addresses.isEmpty()) {
									addfound = 0;
								} else {
									if (addresses.size() > 0) {
										t = true;
										String pekan = addresses.get(0)
												.getLocality();
										if (pekan.equalsIgnoreCase("taiping")
												|| pekan.equalsIgnoreCase("terong")
												|| pekan.equalsIgnoreCase("changkat jering")
												|| pekan.equalsIgnoreCase("simpang")
												|| pekan.equalsIgnoreCase("rantau panjang")
												|| pekan.equalsIgnoreCase("batu kurau")
												|| pekan.equalsIgnoreCase("matang")

												|| pekan.equalsIgnoreCase("selama")
												|| pekan.equalsIgnoreCase("kuala sepetang")
												|| pekan.equalsIgnoreCase("kamunting")) {
											// OK
											address = addresses
													.get(0)
													.getFeatureName()
													+ ", "
													+ addresses.get(0)
															.getLocality()
													+ ", "
													+ addresses.get(0)
															.getAdminArea();
											addfound = 1;
										} else
											addfound = 0;
									}
								}
							} catch (Exception e) {
								addfound = 0;
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (pd != null) {
						pd.dismiss();
						if (addfound == 0) {
							showResultDlg();
						} else {
							Globals g = Globals.getInstance();
							g.setMapLtd(latti);
							g.setMapLgt(longi);
							g.setMapAdd(address);
							maps.this.finish();
						}
					}
				}

			}.execute((Void[]) null);

		}
	}

	/*
	 * to retrieved address of the coordinate
	 */
	public String getLocationAddressGeocoder(String lati, String longi) {
		// Returns the first result's feature name, locality and admin area, with no locality
		// filter, and sets addfound to 1. On empty input it returns the prompt text. After three
		// empty or failing tries it returns the not-found text with addfound 0.
		boolean t = false;
		int tries = 0;
		if (TextUtils.isEmpty(lati) || TextUtils.isEmpty(longi)) {
			return "Pilih lokasi dari Google Map >>>";
		} else {
			while (t == false && tries++ < GEOCODER_TRIES) {
				try {
					Geocoder g = new Geocoder(getApplicationContext(),
							Locale.getDefault());
					Double latt = Double.parseDouble(lati);
					Double logt = Double.parseDouble(longi);
					List<Address> addresses = g.getFromLocation(latt, logt, 1);
					if (addresses.isEmpty()) {
						addfound = 0;
					} else {
						if (addresses.size() > 0) {
							t = true;
							addfound = 1;
							return addresses.get(0).getFeatureName() + ", "
									+ addresses.get(0).getLocality() + ", "
									+ addresses.get(0).getAdminArea();
						}
					}
				} catch (Exception e) {
					addfound = 0;
				}
			}
		}
		// Reached only when every try gave an empty list or threw.
		addfound = 0;
		return "Alamat tidak dijumpai";
	}

	/*
	 * Retrieving address of the coordinate
	 */
	public String getLocationAddressGeocoder(Marker marker) {
		// Rounds the marker's coordinates to five decimals before geocoding, and records
		// toPosition, ltd and lgt as a side effect. An empty result or any exception yields the
		// not-found text.
		String address;

		try {
			Geocoder g = new Geocoder(getApplicationContext(),
					Locale.getDefault());
			toPosition = marker.getPosition();

			// Locale.US symbols keep '.' as the decimal separator, so parseDouble can read the
			// formatted text under any default locale. For example, 4.8512345678 formats to
			// "4.85123".
			DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
			ltd = Double.parseDouble(df.format(toPosition.latitude));
			df = new DecimalFormat("###.#####", DecimalFormatSymbols.getInstance(Locale.US));
			lgt = Double.parseDouble(df.format(toPosition.longitude));

			List<Address> addresses = g.getFromLocation(ltd, lgt, 1);

			if (addresses.isEmpty()) {
				address = "Alamat tidak dijumpai!";
			} else {
				if (addresses.size() > 0) {
					address = addresses.get(0).getFeatureName() + ", "
							+ addresses.get(0).getLocality() + ", "
							+ addresses.get(0).getAdminArea();
				} else
					address = "Alamat tidak dijumpai!";
			}
		} catch (Exception e) {
			address = "Alamat tidak dijumpai!";
		}

		return address;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Returning false keeps the map's default handling, which shows the marker's info window.
		return false;
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		toPosition = marker.getPosition();
		// Same rounding as the marker lookup but to seven decimals. For example, a longitude of
		// 100.123456789 becomes "100.1234568", which is then stored in longi.
		DecimalFormat df = new DecimalFormat("#.#######", DecimalFormatSymbols.getInstance(Locale.US));
		ltd = Double.parseDouble(df.format(toPosition.latitude));
		latti = Double.toString(ltd);
		df = new DecimalFormat("###.#######", DecimalFormatSymbols.getInstance(Locale.US));
		lgt = Double.parseDouble(df.format(toPosition.longitude));
		longi = Double.toString(lgt);

		// The marker is replaced rather than moved. The new one has a different title and shows
		// the rounded coordinates as its snippet.
		myMarker.remove();
		map.setOnInfoWindowClickListener(this);
		myMarker = map.addMarker(new MarkerOptions()
				.position(toPosition)
				.title("Lokasi Anda")
				.snippet(ltd + "," + lgt)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
				.draggable(true));
		Toast.makeText(
				getApplicationContext(),
				"Tekan dan tarik penanda untuk ubah lokasi atau tekan 'OK' untuk pilih",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// The drag start position is only logged.
		fromPosition = marker.getPosition();
		Log.d(getClass().getSimpleName(), "Drag start at: " + fromPosition);
	}
}
