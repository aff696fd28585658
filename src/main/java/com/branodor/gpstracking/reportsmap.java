/*
 * Shows a Google map in one of two modes, chosen by intent extras. With "RptLtd" it centres on one
 * report location and adds a single marker. Without it, it connects a LocationClient, centres on
 * the device's last known position and adds a coloured marker for each report record held by the
 * Globals singleton. Each record is a string of key=value; pairs that popDataArray splits into
 * parallel static arrays indexed by row. Tapping a marker's info window sends the id from the
 * marker title to the PenDetails SOAP service on a background task, stores the reply in Globals
 * and opens viewreport, which reads it from there.
 */
package com.branodor.gpstracking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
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

import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class reportsmap extends FragmentActivity implements 
		GooglePlayServicesClient.ConnectionCallbacks, GoogleMap.OnMarkerClickListener,
		GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener {
    private final static String TAG = "Home";
    private Marker myMarker;
    private LocationClient mLocationClient;
    private GoogleMap map;
    private Location mCurrentLocation;
    /**
     * Request code passed to startResolutionForResult so the Play services resolution result can
     * be told apart from other activity results.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    Double ltd,lgt;
    String address="NULL";
    String latti,longi;
	/**
	 * Parallel arrays: index i in each one describes the same report row. They are static, so
	 * every instance of this activity shares them, and popDataArray replaces them on each call.
	 */
	public static String[] reptype = {};
	public static String[] replat = {};
	public static String[] replog = {};
    public static String[] repdetails = {};
    public static String[] repstatus = {};
    public static String[] repgid = {};
    private ProgressDialog pd;
    String idm;
    public String datarpt;
	public int rdata;
	String[] data = {};
	
	   /**
	    * SOAP settings for the report detail call; URL comes from Globals so the endpoint is set
	    * in one place.
	    */
	   private static String SOAP_ACTION = "http://tempuri.org/PenDetails";
	   private static String NAMESPACE = "http://tempuri.org/";
       private static String METHOD_NAME = "PenDetails";
       private String URL = Globals.WS_URL;
       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportsmap);
        Intent i=getIntent();
    
        // The extras arrive as strings and are parsed here; a value that is not a number throws
        // NumberFormatException.
        if(i.getStringExtra("RptLtd")!=null){ ltd = Double.parseDouble(i.getStringExtra("RptLtd")); }
        if(i.getStringExtra("RptLgt")!=null){ lgt = Double.parseDouble(i.getStringExtra("RptLgt")); }

        // A report latitude selects single-report mode. Otherwise markers are drawn later from
        // onConnected, once a location fix is available.
        if(ltd!=null){ 
        	setUpMapIfNeeded();
        	if(map!=null){ ShowRptLoc(ltd,lgt); }
        }else{
        	setUpMapIfNeeded();
        	setUpLocationClientIfNeeded();
        	// Connection is started only when a map exists, because onConnected draws on it
        	// without a null check.
        	if(map!=null){ mLocationClient.connect(); }
        }
        
        //###########      HOME BUTTON FUNCTION     ########### ###########      //
        ImageButton iHome = (ImageButton)findViewById(R.id.homerepmap);
        iHome.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) { 
				// In single-report mode this screen was opened on top of another, so finishing
				// returns there; in list mode the home activity is started first.
				if(ltd!=null){
					finish();
				}else{
			        Intent i = new Intent(getApplicationContext(), AndroidGPSTrackingActivity.class);
			        startActivity(i);
			        finish();
				}
			   }
			  });
       //###########      END HOME BUTTON FUNCTION     ########### ###########      //
    }
    /**
     * Looks up the map only once. If getMap returns null, map stays null and callers must check it
     * before drawing.
     */
    private void setUpMapIfNeeded() {
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.rptmap))
                    .getMap();
            if (map == null) {
                Toast.makeText(this, "Google maps not available", Toast.LENGTH_LONG).show();
                return;
            }
            // Shows the blue my-location dot, and routes marker taps to onMarkerClick.
            map.setMyLocationEnabled(true);
            map.setOnMarkerClickListener(this);
        }
    }
    /**
     * Centres at zoom 15 on the given point and marks it; both arguments must be non-null because
     * they are unboxed into LatLng.
     */
    private void ShowRptLoc(Double lat,Double log){
        LatLng myLaLn = new LatLng(lat, log);
        CameraPosition camPos = new CameraPosition.Builder()
	        .target(myLaLn)   //Centered LatLng
	        .zoom(15)         //Sets the zoom
	        .build();
        CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
        map.animateCamera(camUpd3);
       
        MarkerOptions marker = new MarkerOptions().position(new LatLng(lat,log)).title("Lokasi Aduan");
        map.addMarker(marker);
    }
    /**
     * Creates the client once; this activity serves as both the connection callback and the
     * failure listener.
     */
    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
        	Toast.makeText(getApplicationContext(), "Mencari lokasi anda", Toast.LENGTH_SHORT).show();
            mLocationClient = new LocationClient(getApplicationContext(), this, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting stops location updates while the screen is hidden; onResume reconnects if
        // the reports are not drawn yet.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause disconnected the client; connect it again until the reports have been drawn.
        if (map != null && mLocationClient != null && mCurrentLocation == null) {
            mLocationClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // getLastLocation can return null when no fix is cached; in that case the screen closes
        // instead of drawing markers.
        mCurrentLocation = mLocationClient.getLastLocation(); 
        if(mCurrentLocation!=null){
        	// Kept as strings for getLocationAddress, which parses them back to doubles.
        	latti = Double.toString(mCurrentLocation.getLatitude());
        	longi = Double.toString(mCurrentLocation.getLongitude());
        	centerInLoc();
        }else{
        	Toast.makeText(getApplicationContext(), "Connection Failed! Please try again", Toast.LENGTH_SHORT).show();
        	finish();
        }
       
    }
    /**
     * Needs mCurrentLocation and map to be set, so it is only called from onConnected after both
     * checks.
     */
    private void centerInLoc(){
	
        LatLng myLaLn = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        CameraPosition camPos = new CameraPosition.Builder()
	        .target(myLaLn)   //Centered LatLng
	        .zoom(15)         //Sets the zoom
	        .build();
        CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
        map.animateCamera(camUpd3);
        
        Globals g = Globals.getInstance();
    	// data holds one record string per report and rdata the row count; both come from Globals.
    	data = g.getRptLoct();
    	rdata = g.getDataRow();
        // Must run before the loop below, which reads the parallel arrays this fills.
        popDataArray(data,rdata);
        
        
        // A parse failure on any row lands in the catch and stops the loop; markers already added
        // stay on the map.
        try{
	    	if(data!=null){
	    		for(int i =0; i< data.length; i++){
	    			
	    	        MarkerOptions marker = new MarkerOptions()
		        	.position(new LatLng(Double.parseDouble(replat[i]),Double.parseDouble(replog[i])))
		            .title(repgid[i]+" - "+repstatus[i]).snippet(repdetails[i]);
		       
		            // Types 1 to 5 choose a marker hue; any other value falls through the switch
		            // and keeps the default marker.
		            int rt = Integer.parseInt(reptype[i]);
		            switch(rt){
			            case 1:
				             //Blue marker
				             marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
				        break;
				        
		            	case 2:
			            	 //Rose marker
				        	 marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
			        	break;
		               
		            	case 3:
				            //Green marker
				            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				        break;
				        
		            	case 4:
				            //Yellow marker
				            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
				        break;
				        
		            	case 5:
				            //Orange marker
				            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
				        break;
		            }
		            map.addMarker(marker);
		            map.setOnInfoWindowClickListener(this);
		        }
	    		
	    	}else{
	    		Toast toast = Toast.makeText(getApplicationContext(), "Failed to load record", Toast.LENGTH_SHORT);
	        	toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        	toast.show();
	    		finish();
	        	Intent nextScreen = new Intent(getApplicationContext(), AndroidGPSTrackingActivity.class);
	            startActivity(nextScreen);
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
  
    /**
     * Each field is the text between the end of its key and the next ';' after that key. For
     * example, "gid=7;glatt=3.1;glong=101.6;gtype=2;" gives replat "3.1", replog "101.6", reptype
     * "2" and repgid "7". Reads rows 0 to r-1 of s, so s needs at least r entries.
     */
    public void popDataArray(String[] s,int r){
  		reptype = new String[r];  
  		replat = new String[r];  
  		replog = new String[r];  
        repdetails = new String[r]; 
        repstatus = new String[r]; 
        repgid = new String[r];   
  		for (int i = 0; i < r; i++) {
  			String res = s[i];
  			replat[i] =	res.substring(res.indexOf("glatt=")+6, res.indexOf(";", res.indexOf("glatt=")));
  			replog[i] = res.substring(res.indexOf("glong=")+6, res.indexOf(";", res.indexOf("glong=")));
  			reptype[i] =	res.substring(res.indexOf("gtype=")+6, res.indexOf(";", res.indexOf("gtype=")));
  			repdetails[i] =	res.substring(res.indexOf("gdetails=")+9, res.indexOf(";",res.indexOf("gdetails=")));
  			repstatus[i] =	res.substring(res.indexOf("gstatus=")+8, res.indexOf(";",res.indexOf("gstatus=")));
  			repgid[i] =	res.substring(res.indexOf("gid=")+4, res.indexOf(";",res.indexOf("gid=")));
  		} 	
  	}
    @Override
    public void onDisconnected() {
        Toast.makeText(this, "Disconnected. Please re-connect.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behaviour: the camera moves to the marker and
        // its info window opens.
        return false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play Service error handling
        if (connectionResult.hasResolution()) {
            try {
            	
                // Starts the Play services dialog that can resolve the error; its outcome is
                // returned under request code 9000.
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, log the error code
            Log.e(TAG, Integer.toString(connectionResult.getErrorCode()));
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back button is disabled on this screen
    }
    
    public void onInfoWindowClick(Marker marker) {
    	// Takes the id from the title, for example "17 - Open" gives "17".
    	idm = marker.getTitle().substring(0,marker.getTitle().indexOf("-")).trim();
    	new AsyncTask<Void, Void, Void>() {
			@Override
            protected void onPreExecute() {
				//SHOW PROGRESSDIALOG
				pd = new ProgressDialog(reportsmap.this);
	            pd.setTitle("Muat turun aduan ...");
	            pd.setMessage("Sila tunggu ..");
	            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
	            // it.
	            pd.setCancelable(false);
	            pd.setIndeterminate(true);
	            pd.show();
			}
			@Override
            protected Void doInBackground(Void... arg0) {
				// Reset before the call so a failure leaves null, which onPostExecute checks
				// before opening the report screen.
				datarpt = null;
				try {
					 
		               SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		               request.addProperty("id",idm);
		             
		              
		               SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		               envelope.setOutputSoapObject(request);
		               // dotNet switches ksoap2 to the encoding style expected by .NET web
		               // services.
		               envelope.dotNet = true;
		    	    try {
		    	        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		    	        androidHttpTransport.call(SOAP_ACTION, envelope);
		  
		                SoapObject response = (SoapObject) envelope.getResponse();
		                // The text form of the SoapObject is what viewreport later splits by key.
		                datarpt = response.toString();
		
		    	        Globals g = Globals.getInstance();
		    	        // The report goes through Globals rather than intent extras; viewreport
		    	        // reads it in onCreate.
		    	        g.setRpt(datarpt);   
		               
		    	    } catch (Exception e) {
		    	        e.printStackTrace();
		    	    }
		    	 } 
		    	 catch (Exception e) {
		         e.printStackTrace();
		     	}
			
				 return null;
			}
			 @Override
		     protected void onPostExecute(Void result){
				 // viewreport opens only when the call gave a report; datarpt stays null otherwise.
				 if (pd!=null) {
			    	   pd.dismiss(); 
			    	   if(datarpt==null){
			    		   Toast.makeText(getApplicationContext(), "Failed to load record", Toast.LENGTH_SHORT).show();
			    	   }else{
			    		   //Show NEXT PAGE (DATA)
			    		   Intent nextScreen = new Intent(getApplicationContext(), viewreport.class);
			    		   startActivity(nextScreen);
			    	   }
			 	} 
			 }
		}.execute((Void[]) null);

    }
    /**
     * Reverse geocodes the device position held in latti and longi, not the marker position. It
     * returns the default text when there is no result, or when parsing or the lookup throws.
     */
    public String getLocationAddress(Marker marker) {
        String s = "Alamat tidak dijumpai!";
        
      
        try {
            Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
            double l = Double.parseDouble(latti);
    	    double g = Double.parseDouble(longi);
            List<Address> addresses = geo.getFromLocation(l,g, 1);
            if (addresses.isEmpty()) {
                s = "Alamat tidak dijumpai!";
            }
            else {
                if (addresses.size() > 0) {
                    // Joins the feature name, locality, admin area and country of the first match;
                    // a missing part appears as "null".
                    s = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality()
                            + ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName();
                }
            }
        } catch (Exception e) {
            // lookup failed; keep the default text
        }

        return s;
    }
}
