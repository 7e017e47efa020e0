/*
 * Background settings screen that differs from WidgetSettingActivity only in its spinner labels:
 * the first three entries read as transparent variants. It stores the same style names in slot 2
 * of configuration key "0", and the mode flag in slot 1. onStart fills the checkbox and spinner
 * from those slots and keeps the loaded values in Check and _Pos. onClick writes back what
 * differs, refreshes the widgets through SendDataToWidget when the style changed, and finishes
 * with RESULT_OK and data "No_Change".
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;

public class WidgetSettingActivity_rgb extends Activity implements View.OnClickListener 
{
	private static final String TAG = "WidgetSettingActivity_rgb";
	ReadWriteConfigurationToFile readwrite = null;
	String phone, _WidgetStyle,WidgetStyle,_Check,Check;
	int _Pos;
	
	public WidgetSettingActivity_rgb()
	{
		this.readwrite = null;
		phone="";
		_WidgetStyle = "";
		WidgetStyle = "";
		_Check = "";
		Check = "";
		_Pos =0;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onStart() 
	{
		super.onStart();
		try
		{
			setContentView(R.layout.widget_setting);
			
			// Calling the static getinstance through the null field is legal Java; the annotation
			// hides the resulting warning.
			readwrite = readwrite.getinstance(this);
			ArrayList<String> Vals = readwrite.getKeyConfiguration("0");
			
			CheckBox m = (CheckBox) findViewById(R.id.Mode);
			Spinner spinner = (Spinner) findViewById(R.id.widgetColorSpinner);
	        ArrayList<String> spinnerArray = new ArrayList<String>();
	        spinnerArray.add("Transparent Blue Background");
	        spinnerArray.add("Transparent Pink Background");
	        spinnerArray.add("Transparent Black Background");
	        spinnerArray.add("White Background");
	        spinnerArray.add("Gray Background");
	        spinnerArray.add("No Background");
	        
	        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerArray);
	        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(spinnerArrayAdapter);
			
			if (null != Vals)
	        {
	        	// Only the exact text "true" checks the box; any other stored value counts as
	        	// "false".
	        	if(Vals.get(1).equals("true"))
	        	{
	        		Check = "true";
	        		m.setChecked(true);
	        	}
	        	else
	        		Check = "false";
	        	
	        	// A stored StyleBlue keeps _Pos at 0 from the constructor, the same as spinner
	        	// position 0.
	        	if(Vals.get(2).equals("StyleBlue"))
	        	{
	        		spinner.setSelection(0);
	        	}
	        	else if(Vals.get(2).equals("StylePink"))
	        	{
	        		spinner.setSelection(1);
	        		_Pos = 1;
	        	}
	        	else if(Vals.get(2).equals("StyleBlack"))
	        	{
	        		spinner.setSelection(2);
	        		_Pos = 2;
	        	}
	        	else if(Vals.get(2).equals("StyleWhite"))
	        	{
	        		spinner.setSelection(3);
	        		_Pos = 3;
	        	}
	        	else if(Vals.get(2).equals("StyleGray"))
	        	{
	        		spinner.setSelection(4);
	        		_Pos = 4;
	        	}
	        	else
	        	{
	        		// Unrecognised names and "NoStyle" both map to the last spinner entry.
	        		spinner.setSelection(5);
	        		_Pos = 5;
	        	}
	        	
	        	_WidgetStyle = WidgetStyle;
	        	
	        }
	        
			
			m.setOnClickListener(this);
	
			
			Button assignButton = (Button) findViewById(R.id.SaveSetting);
			assignButton.setOnClickListener(this);
		
        } 
		catch (Exception e) 
		{
		}
	}

	@Override
	public void onClick(View view) 
	{
		Intent dataIntent = null;
		if(view.getId() == R.id.SaveSetting)
		{
			try
			{
				
				boolean ischecked = ((CheckBox) findViewById(R.id.Mode)).isChecked();
				// The settings are re-read on save, so the write below starts from the current
				// stored list.
				ArrayList<String> configurationData = readwrite.getKeyConfiguration("0");
				
				if(ischecked == true)
					_Check = "true";
				else
					_Check = "false";
				
				
				if(null != configurationData)
		        {
					// The mode slot changes only when the checkbox differs from the value loaded
					// in onStart.
					if(!Check.equals(_Check))
					{
						if(ischecked)
							configurationData.set(1,"true");
						else
							configurationData.set(1,"false");
					}
					Spinner spinner = (Spinner) findViewById(R.id.widgetColorSpinner);
					int selectedSpinner = spinner.getSelectedItemPosition();
					// For example, opening with StylePink (_Pos 1) and choosing position 2 stores
					// "StyleBlack", which gives the widget rows the borderblack border.
					if(_Pos != selectedSpinner)
					{
						configurationData.set(2,WidgetStyleConvertor(selectedSpinner));
						// The write comes before updateWidgtes so the refreshed widgets pick up
						// the new style.
						readwrite.writeConfigurationByKey("0", configurationData);
						SendDataToWidget data = new SendDataToWidget(this);
						data.updateWidgtes();
					}
				}
				
				// This unconditional write also saves a change made only to the checkbox.
				readwrite.writeConfigurationByKey("0", configurationData);
				
				dataIntent = new Intent();
				dataIntent.setData(Uri.parse("No_Change"));
				// When the screen runs inside a parent activity, the result is set on that parent.
				if (getParent() == null) 
					setResult(RESULT_OK, dataIntent);
				else
			 		getParent().setResult(RESULT_OK, dataIntent);
				
				finish();
			}
			catch(Exception e)
			{
				
			}
		}

	}

	
	 @Override
	    protected void onDestroy() 
	    {
	        Log.i(TAG, "onDestroy()");
	        super.onDestroy();
	    }
	 
	 /**
	  * Spinner position to stored style name; this order must match the spinner entries, and
	  * positions past 4 give "NoStyle".
	  */
	 private String WidgetStyleConvertor(int selectedSpinner)
	 {
		 String styleType = "";
		 switch(selectedSpinner)
		 {
		 case 0:
			 styleType = "StyleBlue";
			 break;
		 case 1:
			 styleType = "StylePink";
			 break;
		 case 2:
			 styleType = "StyleBlack";
			 break;
		 case 3:
			 styleType = "StyleWhite";
			 break;
		 case 4:
			 styleType = "StyleGray";
			 break;
		 default:
			 styleType = "NoStyle";
			 break;
		 }
		 return styleType;
	 }
}
