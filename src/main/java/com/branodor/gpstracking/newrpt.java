/*
 * Lets the user choose a report type. Each of five buttons stores its number, 1 to 5 in button
 * order, with Globals.setNewRepType, opens NewReport and finishes this screen. The home button
 * opens AndroidGPSTrackingActivity and also finishes. The back key does nothing here, so these
 * buttons are the only way to leave.
 */
package com.branodor.gpstracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class newrpt extends Activity {
	Button btnjalan;
	Button btnlampu;
	Button btnpokok;
	Button btnpaip;
	Button btnlain;
	
	int reptype;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reptype);
		
		btnjalan = (Button)findViewById(R.id.btnjalan);
	   	btnjalan.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	Globals g = Globals.getInstance();
			// Stored before startActivity, so the type is already in Globals when NewReport
			// starts.
			g.setNewRepType(1);				
	        Intent nextScreen = new Intent(getApplicationContext(), NewReport.class);
	        startActivity(nextScreen);
	        // Finishing keeps this chooser from staying beneath NewReport in the back stack.
	        finish();
	    }
	   });
	   	
	   	btnlampu = (Button)findViewById(R.id.btnlampu);
	   	btnlampu.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	Globals g = Globals.getInstance();
			// Type 2; the same store, open and finish steps as the first button.
			g.setNewRepType(2);				
	        Intent nextScreen = new Intent(getApplicationContext(), NewReport.class);
	        startActivity(nextScreen);
	        finish();
	    }
	   });

	   	btnpokok = (Button)findViewById(R.id.btnpokok);
	   	btnpokok.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	Globals g = Globals.getInstance();
			// Type 3.
			g.setNewRepType(3);				
	        Intent nextScreen = new Intent(getApplicationContext(), NewReport.class);
	        startActivity(nextScreen);
	        finish();
	    }
	   });
	   	
	   	btnpaip = (Button)findViewById(R.id.btnpaip);
	   	btnpaip.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	Globals g = Globals.getInstance();
			// Type 4.
			g.setNewRepType(4);				
	        Intent nextScreen = new Intent(getApplicationContext(), NewReport.class);
	        startActivity(nextScreen);
	        finish();
	    }
	   });

	   	btnlain = (Button)findViewById(R.id.btnlain);
	   	btnlain.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	Globals g = Globals.getInstance();
			// Type 5, the last of the numbered types.
			g.setNewRepType(5);				
	        Intent nextScreen = new Intent(getApplicationContext(), NewReport.class);
	        startActivity(nextScreen);
	        finish();
	    }
	   });
	   
	   ImageButton iHome = (ImageButton)findViewById(R.id.rephome);
	   iHome.setOnClickListener(new View.OnClickListener() {
            @Override
		    public void onClick(View v)
		    {
         		// Goes to AndroidGPSTrackingActivity without choosing a type; finish then closes
         		// this screen.
         		Intent i = new Intent(getApplicationContext(),AndroidGPSTrackingActivity.class);
           		startActivity(i);
           		finish();
		    }	    
	   });
	   
	}
	
	  /**
	   * An empty override, so the back key is ignored on this screen.
	   */
	  @Override
	    public void onBackPressed() {
	        
	    }
}
