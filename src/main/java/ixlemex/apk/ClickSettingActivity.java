/*
 * Lets the user pick between the clickCheckBox and longClickCheckBox options. The two boxes behave
 * as a radio pair. The choice is saved as "1" or "2" at index 5 of the configuration list stored
 * under key "0" through ReadWriteConfigurationToFile, and the stored value pre-checks the matching
 * box on create.
 */
package ixlemex.apk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

public class ClickSettingActivity extends Activity implements View.OnClickListener {
	ReadWriteConfigurationToFile readwrite = null;
	String Check="true";
	public  void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.clickoptions);
		    readwrite  = ReadWriteConfigurationToFile.getinstance(this);
		    ArrayList<String> keyvalues = readwrite.getKeyConfiguration("0");
		    
		    
		    CheckBox Bot1 = (CheckBox) findViewById(R.id.clickCheckBox);
		    CheckBox Bot2 = (CheckBox) findViewById(R.id.longClickCheckBox);
		    Button button=(Button)findViewById(R.id.checkSaveSetting);
		    // With no stored configuration neither box starts checked; a list too short to hold
		    // the setting defaults to the click box.
		    if(keyvalues!=null)
		    {
		    	if(keyvalues.size()>4)
		    	{
			    	if(keyvalues.get(5).equals("1"))
			    	{
			    		Check="true";
			    		Bot1.setChecked(true);
			    	}
			    	else
			    	{
			    		Check="false";
			    		Bot2.setChecked(true);
			    	}
		    	}
		    	else
		    	{
		    		Check="true";
		    		Bot1.setChecked(true);
		    	}
		    }
		   
		    Bot1.setOnClickListener(this);
		    Bot2.setOnClickListener(this);
		    button.setOnClickListener(this);
    	}
	
		public void onClick(View v) {
			switch (v.getId()) {
		        // Each box click forces that box on and the other off, so tapping a checked box
		        // again leaves it checked.
		        case R.id.clickCheckBox:
		        	CheckBox Bot1 = (CheckBox) findViewById(R.id.clickCheckBox);
		        	Bot1.setChecked(true);
		    	 	Bot1 = (CheckBox) findViewById(R.id.longClickCheckBox);
		    	 	Bot1.setChecked(false);
		    	 	
		        break;
		        case R.id.longClickCheckBox:
		        	 Bot1 = (CheckBox) findViewById(R.id.clickCheckBox);
			        Bot1.setChecked(false);
			    	 Bot1 = (CheckBox) findViewById(R.id.longClickCheckBox);
			    	 Bot1.setChecked(true);
			    	 
			      break;
		        case R.id.checkSaveSetting:
		        	 CheckBox Temp = (CheckBox) findViewById(R.id.clickCheckBox);
		        	  
		    		    // The configuration is re-read at save time and only index 5 is changed. A
		    		    // list too short keeps its contents when written back, and a missing list
		    		    // is not written at all, but the screen closes in every case.
		    		    ArrayList<String> keyvalues = readwrite.getKeyConfiguration("0");
		    		    if(keyvalues!=null)
		    		    {
		    		    	if(keyvalues.size()>4)
		    		    	{
				    		    if(Temp.isChecked())
				    	    	keyvalues.set(5,"1");
				    	    else
				    	    	keyvalues.set(5,"2");
		    		    	}
		    	    readwrite.writeConfigurationByKey("0",keyvalues);
		    		    }
		    		    finish();
		    	 	
		    	 	
		        break;
		    	 
		     }
    	}
}
