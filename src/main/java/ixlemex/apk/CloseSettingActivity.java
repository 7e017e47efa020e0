/*
 * Settings screen with four mutually exclusive close options. The choice is numbered 1 to 4, held
 * in CheckAction and saved as text at index 7 of the configuration list under key "0". onCreate
 * reads the stored value to check the matching box and seed CheckAction. Each box click updates
 * CheckAction and the four boxes, and the save button writes the value and closes the screen.
 */
package ixlemex.apk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

public class CloseSettingActivity extends Activity implements View.OnClickListener {
	ReadWriteConfigurationToFile readwrite = null;
	/**
	 * 1 to 4 stand for dontCloseCheckBox, dialclose, smsclose and SMSCALLClose in that order; it
	 * stays 1 unless the stored value or a click changes it.
	 */
	Integer CheckAction=1;
	public  void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.closeoptions);
		    readwrite  = ReadWriteConfigurationToFile.getinstance(this);
		    ArrayList<String> keyvalues = readwrite.getKeyConfiguration("0");
		    CheckBox Bot1 = (CheckBox) findViewById(R.id.dontCloseCheckBox);
		    CheckBox Bot2 = (CheckBox) findViewById(R.id.dialclose);
		    CheckBox Bot3 = (CheckBox) findViewById(R.id.smsclose);
		    CheckBox Bot4 = (CheckBox) findViewById(R.id.SMSCALLClose);
		    Button button=(Button)findViewById(R.id.closeSaveSetting);
		    // Without stored configuration no box starts checked, though CheckAction is still 1.
		    if(keyvalues!=null)
		    {
		    	if(keyvalues.size()>6)
		    	{
			    	// A stored "3", for example, checks smsclose and sets CheckAction to 3. Any
			    	// value other than "2", "3" or "4" falls through to the first box and leaves
			    	// CheckAction at 1.
			    	if(keyvalues.get(7).equals("4"))
			    	{	
			    		Bot4.setChecked(true);
			    		CheckAction=4;
			    	}
			    	else if(keyvalues.get(7).equals("3"))
			    	{	
			    		Bot3.setChecked(true);
			    		CheckAction=3;
			    	}
			    	else if(keyvalues.get(7).equals("2"))
			    	{	
			    		Bot2.setChecked(true);
			    		CheckAction=2;
			    	}
			    	else
			    	{	
			    		Bot1.setChecked(true);
			    	}
		    	}
		    	else
		    	{
		    		Bot1.setChecked(true);
		    	}
		    }
		   
		    Bot1.setOnClickListener(this);
		    Bot2.setOnClickListener(this);
		    Bot3.setOnClickListener(this);
		    Bot4.setOnClickListener(this);
		    button.setOnClickListener(this);
    	}
	
		public void onClick(View v) {
			switch (v.getId()) {
		        // Every case checks its own box and clears the other three, giving radio-button
		        // behaviour; tapping a checked box again keeps it checked.
		        case R.id.dontCloseCheckBox:
		        	CheckAction=1;
		        	CheckBox Bot1 = (CheckBox) findViewById(R.id.dontCloseCheckBox);
		        	Bot1.setChecked(true);
		    	 	CheckBox Bot2 = (CheckBox) findViewById(R.id.dialclose);
		    	 	Bot2.setChecked(false);
		    	 	Bot2 = (CheckBox) findViewById(R.id.smsclose);
		    	 	Bot2.setChecked(false);
		    	 	Bot2 = (CheckBox) findViewById(R.id.SMSCALLClose);
		    	 	Bot2.setChecked(false);
		        break;
		        case R.id.dialclose:
		        	CheckAction=2;
		        	Bot2 = (CheckBox) findViewById(R.id.dialclose);
			        Bot2.setChecked(true);
			    	 Bot1 = (CheckBox) findViewById(R.id.dontCloseCheckBox);
			    	 Bot1.setChecked(false);
			    	 Bot1 = (CheckBox) findViewById(R.id.smsclose);
			    	 Bot1.setChecked(false);
			    	 Bot1 = (CheckBox) findViewById(R.id.SMSCALLClose);
			    	 Bot1.setChecked(false);
			      break;
		        case R.id.smsclose:
		        	CheckAction=3;
		        	 Bot2 = (CheckBox) findViewById(R.id.smsclose);
			        Bot2.setChecked(true);
			    	 Bot1 = (CheckBox) findViewById(R.id.dialclose);
			    	 Bot1.setChecked(false);
			    	 Bot1 = (CheckBox) findViewById(R.id.dontCloseCheckBox);
			    	 Bot1.setChecked(false);
			    	 Bot1 = (CheckBox) findViewById(R.id.SMSCALLClose);
			    	 Bot1.setChecked(false);
			      break;
			   case R.id.SMSCALLClose: 
				   CheckAction=4;
				   Bot2 = (CheckBox) findViewById(R.id.SMSCALLClose);
		           Bot2.setChecked(true);
		    	 	Bot1 = (CheckBox) findViewById(R.id.dialclose);
		    	 	Bot1.setChecked(false);
		    	 	Bot1 = (CheckBox) findViewById(R.id.dontCloseCheckBox);
		    	 	Bot1.setChecked(false);
		    	 	Bot1 = (CheckBox) findViewById(R.id.smsclose);
		    	 	Bot1.setChecked(false);
		        break;	 
		        case R.id.closeSaveSetting:
		    		   // Only index 7 is replaced, with CheckAction as text, so 4 is stored as
		    		   // "4". Without configuration nothing is written, and the screen closes in
		    		   // both cases.
		    		   ArrayList<String> keyvalues=readwrite.getKeyConfiguration("0");
		    		   if(keyvalues!=null)
		    		   {
		    			   keyvalues.set(7,CheckAction.toString());
		    			   readwrite.writeConfigurationByKey("0",keyvalues);
		    		   }
		    		   finish();
		    	 	
		    	 	
		        break;
		    	 
		     }
    	}
}
