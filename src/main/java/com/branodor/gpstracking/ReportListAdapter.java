/*
 * Shows a list of reports already loaded into Globals and, when one is tapped, fetches that
 * report's details over SOAP before opening the report view. onCreate parses each raw "key=value;"
 * record into parallel static arrays via popDataArray, wraps each row in a RowItem, and binds the
 * rows to the ListView through CustomBaseAdapter. onItemClick takes the report id from the raw
 * record and runs the SOAP call on a background thread behind a progress dialog. The result goes
 * into Globals, and viewreport starts only if a response came back.
 */
package com.branodor.gpstracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ReportListAdapter extends Activity implements AdapterView.OnItemClickListener {
     
	/**
	 * Parallel arrays shared by all instances: index i of each holds one field of record i, and
	 * popDataArray replaces all of them together.
	 */
	public static String[] repstatus = new String[0];
	public static String[] repid = new String[0];
	public static String[] repdate = new String[0];
	public static String[] repgps = new String[0];
	public static String[] repadd = new String[0];
	public static String[] repdetails = new String[0];
	public static String[] repname = new String[0];
	public static String[] reptype = new String[0];
	public static String[] repimg = new String[0];
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of each fetch.
	 */
	private ProgressDialog pd;
	/**
	 * Response text of the latest fetch; it is reset to null at the start of each fetch so that a
	 * failed call shows the error toast.
	 */
	public String datarpt;
	public int rdata;
	private static String SOAP_ACTION = "http://tempuri.org/PenDetails";
	private static String NAMESPACE = "http://tempuri.org/";
	private static String METHOD_NAME = "PenDetails";
	public String IDR;
	

	
    /**
     * Raw records from Globals, in the same order as the list rows, so a click position maps
     * straight to its record.
     */
    String[] data = new String[0];
    ListView listView ;    
    List<RowItem> rowItems;
    private String URL = Globals.WS_URL;
    

    String x = " ";
	
 	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.replist);
        
    	// popDataArray must run before the list is built, because the rows read from the arrays it
    	// fills.
    	Globals g = Globals.getInstance();
    	data = g.getRptData();
    	rdata = g.getDataRow();
    	popDataArray(data, rdata);
        
        try {
        if(data != null)
    	{
            rowItems = new ArrayList<RowItem>();
            // Row i takes the image, id, date, address, status and details parsed from record i.
            for (int i = 0; i < data.length; i++) {
                RowItem item = new RowItem(repimg[i], repid[i], repdate[i], repadd[i], repstatus[i], repdetails[i]);
                rowItems.add(item);
            }
     
            listView = (ListView) findViewById(R.id.list);
            CustomBaseAdapter adapter = new CustomBaseAdapter(this, rowItems);
            listView.setAdapter(adapter);      
            listView.setOnItemClickListener(this);
    	} else {

    			Toast toast = Toast.makeText(getApplicationContext(), "Failed to load record", Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
        		toast.show();
        		// With no data the activity closes and returns to the main tracking screen.
        		finish();
        		Intent nextScreen = new Intent(getApplicationContext(), AndroidGPSTrackingActivity.class);
        		startActivity(nextScreen);
    	}
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        ImageButton iHome = (ImageButton) findViewById(R.id.listhome);
        iHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), AndroidGPSTrackingActivity.class);
            	startActivity(i);
            	finish();
      
            }
        });            
    }
    /**
     * Back is ignored here, so the home button is the way out of this screen.
     */
    @Override
    public void onBackPressed() {
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	String repdata = data[position];
    	// Takes the text between "reportid=" and the next semicolon after it; for
    	// "reportid=42;rdate=..." the start is the key's index plus its 9 characters, which gives
    	// "42".
    	final String rpid = repdata.substring(repdata.indexOf("reportid=") +9, repdata.indexOf(";", repdata.indexOf("reportid=")));
    	// Fetch the selected report's details, then open the report view
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(ReportListAdapter.this);
				pd.setTitle("Muat turun aduan ...");
				pd.setMessage("Sila tunggu ..");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
	            pd.show();
			}
			
        @Override
        protected Void doInBackground(Void... arg0) {
	        	datarpt = null;
	        	try {
	        		 // Builds a SOAP 1.1 request with the report id as its only property, and sets
	        		 // dotNet so the envelope is serialized for a .NET-style service.
	        		 SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);                
	        		 request.addProperty("id", rpid);
	        		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        		 envelope.setOutputSoapObject(request);
	        		    envelope.dotNet = true;
	        		 try {
	        		 HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
	        		 androidHttpTransport.call(SOAP_ACTION, envelope);
	        		 SoapObject response = (SoapObject)envelope.getResponse();
	                 // The report reaches the next screen only through Globals, since the Intent
	                 // that opens it carries no extras.
	                 datarpt = response.toString();
	                 
		         	 Globals g = Globals.getInstance();
		            g.setRpt(datarpt);

	        		 } catch (Exception e) {
	        			    // Any failure in the call or the response cast leaves datarpt null.
	        			    e.printStackTrace();
	        		 }
	        		} catch (Exception e) {
	        			    e.printStackTrace();
	        		}
	        return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The next screen opens only when the dialog exists and the call gave a report;
            // datarpt stays null otherwise.
            if (pd != null) {
                pd.dismiss();
                if (datarpt == null) {
                    Toast.makeText(getApplicationContext(), "Failed to load record", Toast.LENGTH_SHORT).show();
                } else {
                    Intent nextScreen = new Intent(getApplicationContext(), viewreport.class);
                    startActivity(nextScreen);
                }
            }
        }
    }.execute((Void[]) null);
    }
    /**
     * Splits the first r records of s into the static report field arrays.
     * Each record holds "key=value;" pairs.
     */
	public void popDataArray(String[] s, int r){
		String res = "";
        repid = new String[r];
    	repdate = new String[r];
    	repgps = new String[r];
    	repadd = new String[r];
    	repdetails = new String[r];
    	repname = new String[r];
    	reptype = new String[r];
    	repimg = new String[r];
    	repstatus = new String[r];
        // Each key must appear in the record and be followed by a semicolon; the value is
        // everything between the key's "=" and that semicolon, so "rstatus=open;" yields "open"
        // from the key's index plus 8.
        for (int i = 0; i < r; i++) {
        	res = s[i];
        	repid[i] = res.substring(res.indexOf("reportid=")+9, res.indexOf(";", res.indexOf("reportid=")));
        	repstatus[i] = res.substring(res.indexOf("rstatus=")+8, res.indexOf(";", res.indexOf("rstatus=")));
        	repdate[i] = res.substring(res.indexOf("rdate=")+6, res.indexOf(";", res.indexOf("rdate=")));
        	// The GPS text joins latitude and longitude, so "3.1" and "101.6" become "3.1, 101.6".
        	repgps[i] = res.substring(res.indexOf("rlatti=")+7, res.indexOf(";", res.indexOf("rlatti="))) + ", " +
        			res.substring(res.indexOf("rlongi=")+7, res.indexOf(";", res.indexOf("rlongi=")));
        	repadd[i] = res.substring(res.indexOf("raddress=")+9, res.indexOf(";", res.indexOf("raddress=")));
        	repdetails[i] = res.substring(res.indexOf("rdetails=")+9, res.indexOf(";", res.indexOf("rdetails=")));
        	repname[i] = res.substring(res.indexOf("rname=")+6, res.indexOf(";", res.indexOf("rname=")));
        	reptype[i] = res.substring(res.indexOf("rtype=")+6, res.indexOf(";", res.indexOf("rtype=")));
        	repimg[i] = res.substring(res.indexOf("rphoto=")+7, res.indexOf(";", res.indexOf("rphoto=")));
        }                    
	}

     
}
