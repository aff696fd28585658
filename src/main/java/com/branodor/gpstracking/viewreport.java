/*
 * Shows one report fetched by reportsmap. It reads the SOAP reply string from Globals, takes each
 * field from its key up to the next ';', fills the text views and decodes a Base64 photo. The
 * rotate button turns the photo a further 90 degrees on each press. The location button opens
 * reportsmap with the report coordinates as extras, which puts the map into single-report mode.
 */
package com.branodor.gpstracking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class viewreport extends Activity {
	/**
	 * Total rotation in degrees; it grows by 90 on each press and is never reset.
	 */
	private float irot=0;
	String repid;
	String repstatus;
	String repdate;
	String repgps;
	String repadd;
	String repdetails;
	String repname;
	String data;
	String reptype;
	String repimg;
	private ImageView rptpic;
	private Button btnshowloct;
    TextView idreport;
    TextView tvdetails;
    private String glatt,glong;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewreport);
		
		
		// popData looks up views, so it must run after setContentView.
		Globals g = Globals.getInstance();
		data = g.getRpt();	
		popData(data);
	
		ImageButton iBack = (ImageButton)findViewById(R.id.viewback);
		iBack.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) { 
					finish();
			}
		});
	///###############################   START BUTTON / EVENT  #####################################////
		rptpic = (ImageView)findViewById(R.id.rptpic);
		ImageButton iRotate = (ImageButton)findViewById(R.id.btnViewRotate);
		iRotate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				irot+=90;
				// A fresh matrix is built each time with the full angle, so the turn adds up: 90,
				// then 180, and so on.
				Matrix matrix = new Matrix();
				try{
					// Without MATRIX scale type, setImageMatrix has no effect on how the image is
					// drawn.
					rptpic.setScaleType(ImageView.ScaleType.MATRIX);
					// Pivots on the centre of the drawable; with no drawable set, the call throws
					// and the catch skips the rotation.
					matrix.postRotate(irot, rptpic.getDrawable().getBounds().width()/2, rptpic.getDrawable().getBounds().height()/2);
					rptpic.setImageMatrix(matrix);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		Button btnshowloct = (Button) findViewById(R.id.btnshowloct);
		btnshowloct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent nextScreen = new Intent(getApplicationContext(), reportsmap.class);
				// Coordinates are passed as strings; reportsmap parses them with
				// Double.parseDouble.
				nextScreen.putExtra("RptLtd",glatt);
				nextScreen.putExtra("RptLgt",glong);
				startActivity(nextScreen);
			}
		}); 
	///###############################   END BUTTON / EVENT  #####################################////	
	}
	
	/**
	 * Each field runs from the end of its key to the next ';'. For example, "rlatti=3.1;" gives
	 * "3.1". glatt and glong are stored in fields because the location button uses them later.
	 */
	public void popData(String res){
		
		String rpid = res.substring(res.indexOf("reportid=")+9, res.indexOf(";", res.indexOf("reportid=")));
		String rstat = res.substring(res.indexOf("rstatus=")+8, res.indexOf(";", res.indexOf("rstatus=")));
		String rdate = res.substring(res.indexOf("rdate=")+6, res.indexOf(";", res.indexOf("rdate=")));
		this.glatt = res.substring(res.indexOf("rlatti=")+7, res.indexOf(";", res.indexOf("rlatti=")));
		this.glong =res.substring(res.indexOf("rlongi=")+7, res.indexOf(";", res.indexOf("rlongi=")));
		String address = res.substring(res.indexOf("raddress=")+9, res.indexOf(";", res.indexOf("raddress=")));
		String details = res.substring(res.indexOf("rdetails=")+9, res.indexOf(";", res.indexOf("rdetails=")));
		String rname = res.substring(res.indexOf("rname=")+6, res.indexOf(";", res.indexOf("rname=")));
		
		TextView tvid = (TextView) findViewById(R.id.idreport);
		TextView tvdetails = (TextView) findViewById(R.id.tvdetails);
		TextView tvdate = (TextView) findViewById(R.id.tvdate);
		TextView txtstat = (TextView) findViewById(R.id.txtstat);
		TextView tvloct = (TextView) findViewById(R.id.tvloct);
		TextView reportname = (TextView) findViewById(R.id.rptname);
		
		tvid.setText(rpid);
		tvdetails.setText(details);
		tvdate.setText(rdate);
		txtstat.setText(rstat);
		String location = "GPS: "+this.glatt+", "+this.glong+" \r\n"+address;
		tvloct.setText(location);
		reportname.setText(rname);
		
		// The photo is decoded separately, so a missing key or bad data leaves the text fields
		// already filled.
		try{
			ImageView pic = (ImageView) findViewById(R.id.rptpic);
			String photo = res.substring(res.indexOf("rphoto=")+7, res.indexOf(";", res.indexOf("rphoto=")));
			pic.setVisibility(View.VISIBLE);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
  
			byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	        // The photo is scaled to a fixed 300 by 240 pixels whatever its original aspect ratio.
	        Bitmap bitmap = Bitmap.createScaledBitmap(decodedByte, 300, 240, true);
			pic.setImageBitmap(bitmap);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	@Override
    public void onBackPressed() {
        // Back button is disabled on this screen
    }

}
