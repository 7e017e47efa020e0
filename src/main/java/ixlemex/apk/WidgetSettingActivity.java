/*
 * Settings screen for the widget. onStart loads slot 1 (a mode flag) and slot 2 (a style name) of
 * configuration key "0" into a checkbox and a six-entry background spinner, and remembers the
 * loaded values in Check and _Pos. Pressing save compares the controls with those remembered
 * values and writes any changed slots back to key "0". When the style changed, it also asks
 * SendDataToWidget to refresh the widgets. Finally it returns RESULT_OK with data "No_Change" and
 * finishes. Spinner positions and WidgetStyleConvertor's names must stay in the same order.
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

public class WidgetSettingActivity extends Activity implements View.OnClickListener 
{
	private static final String TAG = "WidgetSettingActivity";
	ReadWriteConfigurationToFile readwrite = null;
	String phone, _WidgetStyle,WidgetStyle,_Check,Check;
	int _Pos;
	
	public WidgetSettingActivity()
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
			
			// getinstance is static, so calling it through the still-null field works; the
			// suppression only silences the static-access warning.
			readwrite = readwrite.getinstance(this);
			ArrayList<String> Vals = readwrite.getKeyConfiguration("0");
			
			CheckBox m = (CheckBox) findViewById(R.id.Mode);
			Spinner spinner = (Spinner) findViewById(R.id.widgetColorSpinner);
	        ArrayList<String> spinnerArray = new ArrayList<String>();
	        spinnerArray.add("Blue Background");
	        spinnerArray.add("Pink Background");
	        spinnerArray.add("Black Background");
	        spinnerArray.add("White Background");
	        spinnerArray.add("Gray Background");
	        spinnerArray.add("No Background");
	        
	        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerArray);
	        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(spinnerArrayAdapter);
			
			if (null != Vals)
	        {
	        	// The flag is stored as the text "true" or "false", not as a boolean.
	        	if(Vals.get(1).equals("true"))
	        	{
	        		Check = "true";
	        		m.setChecked(true);
	        	}
	        	else
	        		Check = "false";
	        	
	        	// StyleBlue leaves _Pos at its constructor value 0, which matches spinner position
	        	// 0.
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
	        		// Any name not listed, including "NoStyle", selects the last entry, "No
	        		// Background".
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
				// The stored settings are read again here rather than reused from onStart.
				ArrayList<String> configurationData = readwrite.getKeyConfiguration("0");
				
				if(ischecked == true)
					_Check = "true";
				else
					_Check = "false";
				
				
				if(null != configurationData)
		        {
					// Slot 1 is only rewritten when the checkbox differs from the state loaded in
					// onStart.
					if(!Check.equals(_Check))
					{
						if(ischecked)
							configurationData.set(1,"true");
						else
							configurationData.set(1,"false");
					}
					
					Spinner spinner = (Spinner) findViewById(R.id.widgetColorSpinner);
					int selectedSpinner = spinner.getSelectedItemPosition();
					// For example, loading StyleBlue (_Pos 0) and choosing "Gray Background"
					// (position 4) stores "StyleGray", which initData in WidgetDataProvider draws
					// with the bordersemi border.
					if(_Pos != selectedSpinner)
					{
						configurationData.set(2,WidgetStyleConvertor(selectedSpinner));
						
						// The refresh comes after the write, so rebuilt widgets read the new
						// style.
						readwrite.writeConfigurationByKey("0", configurationData);
						SendDataToWidget data = new SendDataToWidget(this);
						data.updateWidgtes();
					}
				}
				
				// Key "0" is written again whatever changed, so a checkbox change alone is still
				// saved.
				readwrite.writeConfigurationByKey("0", configurationData);
				
				dataIntent = new Intent();
				dataIntent.setData(Uri.parse("No_Change"));
				
				// An activity embedded in a parent reports its result through that parent.
				if (getParent() == null) 
				{
					setResult(RESULT_OK, dataIntent);
			 	 } else {
			 		 getParent().setResult(RESULT_OK, dataIntent);
			 	 }
				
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
	  * Turns a spinner position into the style name stored in slot 2; position 5 and any other
	  * value give "NoStyle".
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
