/*
 * Main menu screen of the reporting app. onCreate reads the stored registration through
 * getRegistrationId, which also copies the registration ID and reporter name into the Globals
 * singleton, and then wires the buttons. The new-report and register buttons start another screen
 * and finish this one. The list and map buttons each run an AsyncTask that calls a SOAP method on
 * Globals.WS_URL, flattens the reply with getarray, stores the array and its row count in Globals,
 * and then opens the screen that reads them. The Back key is ignored; the image button asks before
 * closing.
 */
package com.branodor.gpstracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AndroidGPSTrackingActivity extends Activity {

	GPSTracker gps; 
	private String reporter;
	/**
	 * Set once in onCreate. It holds an empty string when no registration exists for the current
	 * app version, and the new-report handler checks it.
	 */
	private String regid;
	Button btnnewrpt; 
	Button btnrptloct; 
	Button btnlistrpt; 
	/**
	 * SharedPreferences key for the versionCode saved with the registration; getRegistrationId
	 * compares it with the installed versionCode.
	 */
	static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Each SOAP action is paired with the method name of the same number: the list task uses
	 * SOAP_ACTION with METHOD_NAME1, and the map task uses SOAP_ACTION2 with METHOD_NAME2.
	 */
	private static String SOAP_ACTION = "http://tempuri.org/GetReportData"; // action for report list
	private static String SOAP_ACTION2 = "http://tempuri.org/GetReportLocation"; // action for report location
	private static String SOAP_ACTION3 = "http://tempuri.org/UDetails"; // action for username
	private static String NAMESPACE = "http://tempuri.org/";
	private static String METHOD_NAME1 = "GetReportData"; // method name for report list
	private static String METHOD_NAME2 = "GetReportLocation"; // method name for report location
	private static String METHOD_NAME3 = "UDetails"; // method name for username
	public String UserData;
	/**
	 * Both arrays start empty so they are non-null before any fetch; the list and map tasks
	 * replace them when a SOAP call succeeds.
	 */
	public String[] datalist = new String[0];
	public String[] gpslist = new String[0];
	/**
	 * Shared by both tasks: onPreExecute creates and shows it, and onPostExecute dismisses it
	 * before moving to the next screen.
	 */
	private ProgressDialog pd;
	public List<RowItem> rowItems;
	private GoogleCloudMessaging gcm;
	private Context context;
    private String regname;
    private String regmail;
    private String URL = Globals.WS_URL;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        gcm = GoogleCloudMessaging.getInstance(this);
        context = getApplicationContext();
        // Must run before any click handler reads regid; as a side effect it fills regname and
        // regmail and, on success, the Globals registration ID and reporter.
        regid = getRegistrationId(context);
        
		Button btnnewrpt = (Button) this.findViewById(R.id.btnnewrpt);
	    btnnewrpt.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) { 
            	// With a registration, the map latitude, longitude and address in Globals are
            	// cleared so the new report does not inherit an earlier location; without one, an
            	// alert is shown and the screen stays open.
            	if (regid != "") {
                    Globals g = Globals.getInstance();
                    g.setMapLtd("");
                    g.setMapLgt("");
                    g.setMapAdd("");

                    Intent nextScreen = new Intent(getApplicationContext(), newrpt.class);
                    startActivity(nextScreen);
                    // Finishing takes this screen off the back stack, so the next screen does not
                    // return here through Back.
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AndroidGPSTrackingActivity.this);
                    alertDialog.setMessage("Anda mesti mendaftar untuk membuat aduan");
                    alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {dialog.cancel();
                            }
                        });
                    alertDialog.show();
                }
            } 
	    });
	    
	    Button btnReg = (Button) findViewById(R.id.btnregister);
	    btnReg.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	            Intent i = new Intent(getApplicationContext(), register.class);
	            startActivity(i);
	            finish();
	      }
	    });

	    
		// Confirms before exiting; YES finishes the activity, while NO only cancels the dialog.
		ImageButton iclose = (ImageButton) this.findViewById(R.id.wikipedia);
		iclose.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View arg0) { 
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AndroidGPSTrackingActivity.this); 
					alertDialog.setMessage("Exit Application?"); 
					  alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() { 
						  public void onClick(DialogInterface dialog, int which) { 
			 				finish(); 
						  } 
					  }); 
					  alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() { 
						  public void onClick(DialogInterface dialog, int which) { 
                            dialog.cancel();
						  } 
					  }); 
					  alertDialog.show();
				} 
	    });
		
	    Button btnlistrpt = (Button) this.findViewById(R.id.btnlistrpt);
	    btnlistrpt.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) { 
                 // onPreExecute runs on the UI thread and shows a non-cancelable dialog, which
                 // blocks other taps while the network call runs.
                 new AsyncTask<Void, Void, Void>() {
                      @Override
                      protected void onPreExecute() {  
                           pd = new ProgressDialog(AndroidGPSTrackingActivity.this);  
                           pd.setTitle("Kemaskini Senarai ...");  
                           pd.setMessage("Sila Tunggu..");  
                           pd.setCancelable(false);  
                           pd.setIndeterminate(true);  
                           pd.show();
                      }
    
                 @Override
                 protected Void doInBackground(Void... arg0) {  
        		 // Any failure is printed and swallowed, so doInBackground always returns null and
        		 // onPostExecute still navigates; Globals then keeps its earlier report data, at
        		 // first an empty array.
        		 try{ 
         			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);	
	   				
    		   	//Specify the soap envelope
                 SoapSerializationEnvelope envelope =
                     new SoapSerializationEnvelope(SoapEnvelope.VER11);
                 envelope.setOutputSoapObject(request);
                 // With ksoap2's dotNet flag set, the request is encoded the way ASP.NET (.asmx)
                 // web services expect.
                 envelope.dotNet = true;
                 try{
                     //invoking the soap request 
                     HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                     
                     // A blocking HTTP call, which is why it sits in doInBackground: Android
                     // rejects network access on the main thread.
                     androidHttpTransport.call(SOAP_ACTION, envelope);
                     //Getting the Response
                     
                     SoapObject response = (SoapObject) envelope.getResponse();
                     
                     // Each child property of the reply becomes one string, so the stored array
                     // length always equals pCount below; for example, a reply with 3 children
                     // gives a 3-entry array and DataRow 3.
                     datalist = getarray(response);
		   			 Globals g = Globals.getInstance();
		   			 g.setRptData(datalist);
		   			 int pCount = response.getPropertyCount();
		   			 g.setDataRow(pCount);
                 }catch (Exception e){
                     e.printStackTrace();
                 }
                  }catch (Exception e){
                      e.printStackTrace();
                  }
    		   	
    			return null; 
           }
    
    @Override
    protected void onPostExecute(Void result) { 
             // Dismisses the dialog, then opens the list screen, which reads the report data just
             // stored in Globals.
             if (pd != null) { 
                  pd.dismiss(); 
                   Intent intent = new Intent(getApplicationContext(),ReportListAdapter.class); 
                  startActivity(intent); 
                  finish();
             } 
          } 
          }.execute((Void[]) null);
            }
       });
	    
	    Button btnrptloct = (Button) this.findViewById(R.id.btnrptloct);
	    btnrptloct.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View arg0) { 
                 new AsyncTask<Void, Void, Void>() {
                      @Override
                      protected void onPreExecute() {  
                           pd = new ProgressDialog(AndroidGPSTrackingActivity.this);  
                           pd.setTitle("Kemaskini Peta...");  
                           pd.setMessage("Sila Tunggu..");  
                           pd.setCancelable(false);  
                           pd.setIndeterminate(true);  
                           pd.show();
                      }
    
                 @Override
                 protected Void doInBackground(Void... arg0) {  
        		 try{ 
         			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);	

    		   	//Specify the soap envelope
                 SoapSerializationEnvelope envelope =
                     new SoapSerializationEnvelope(SoapEnvelope.VER11);
                 envelope.setOutputSoapObject(request);
                 envelope.dotNet = true;
                 try{
                     //invoking the soap request 
                     HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                     androidHttpTransport.call(SOAP_ACTION2, envelope);
                     //Getting the Response
                     
                     SoapObject response = (SoapObject) envelope.getResponse();
                     
                     // Mirrors the list task but stores the array as RptLoct. Both tasks write the
                     // same DataRow, so its value comes from whichever task stored last.
                     gpslist = getarray(response);
		   			 Globals g = Globals.getInstance();
		   			 g.setRptLoct(gpslist);
		   			 int pCount = response.getPropertyCount();
		   			 g.setDataRow(pCount);

                 }catch (Exception e){
                     e.printStackTrace();
                 }
            }catch (Exception e){
                e.printStackTrace();
            }
    		return null; 
           }
    
    @Override
    protected void onPostExecute(Void result) { 
             if (pd != null) { 
                  pd.dismiss(); 
                   Intent intent = new Intent(getApplicationContext(),reportsmap.class); 
                  startActivity(intent); 
                  finish();
             } 
          } 
          }.execute((Void[]) null);
            }
       });

    } 

    //Get Array for String List
    public static String[] getarray(SoapObject s) {

            // The array is sized to the property count and filled with each property's toString();
            // a reply with no properties gives an empty array.
            String[] category = new String[s.getPropertyCount()];
            for (int i = 0; i < category.length; i++) {
            	category[i] = s.getProperty(i).toString();
            }
    return category;

    }
    
    /**
     * Left empty so Back does nothing; the user leaves through the exit dialog or one of the
     * navigation buttons.
     */
    @Override
    public void onBackPressed() {

    }

	/**
	 * Returns an empty string when no ID is stored or when the stored app version differs from the
	 * installed one. For example, stored version 3 against installed version 4 returns "". Only a
	 * match publishes the ID and reporter name to Globals. regname and regmail are read from
	 * preferences before these checks run.
	 */
	private String getRegistrationId(Context context) {
	    SharedPreferences prefs = getGcmPreferences(context);
	    String registrationId = prefs.getString(Globals.PREFS_PROPERTY_REG_ID, "");
	    regname = prefs.getString(Globals.PROPERTY_REG_USER, "");
	    regmail = prefs.getString(Globals.PROPERTY_REG_EMAIL, "");

	    if (registrationId == null || registrationId.equals(""))
	        {
	        	Log.i(Globals.TAG, "Registration not found.");
	        	return "";
	        }
	    
	    // Android versionCode values are positive, so the Integer.MIN_VALUE default means a
	    // missing version key never matches and counts as a changed version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(Globals.TAG, "App version changed.");
	        return "";
	    }
	    
	    Globals g = Globals.getInstance();
	    g.setRegId(registrationId);
	    g.setReporter(regname);
	    
	    return registrationId;
	}

	/**
	 * Reads this package's own versionCode. A NameNotFoundException is rethrown unchecked, because
	 * the app's own package is installed while it runs.
	 */
	static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	/**
	 * Uses the activity's getSharedPreferences with the private file named by Globals.PREFS_NAME,
	 * where the registration ID, user, email and version are kept.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
	    // The registration ID is persisted in shared preferences.
	    return getSharedPreferences(Globals.PREFS_NAME,Context.MODE_PRIVATE);
	    	    
	}

	
	
}
