/*
 * Shows one checkbox tied to item 3 of configuration entry "0" and writes it back when the save
 * button is pressed. onStart loads the stored value into both the checkbox and the clock field.
 * onClick compares the checkbox with that remembered value and tells the caller, through the
 * result Intent's data, whether anything changed.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

public class SettingActivity extends Activity implements View.OnClickListener {
	private final static String TAG = SettingActivity.class.getSimpleName();
	String phone="";
	ReadWriteConfigurationToFile readwrite=null;
	/**
	 * Flag value as loaded in onStart; on save it is compared with the checkbox to decide which
	 * result to report.
	 */
	private boolean clock;

	String _appstyle="",_WidgetStyle="",WidgetStyle="",appstyle="",_Check="",Check="";

	public void onStart(){
		super.onStart();
		try{
				setContentView(R.layout.setting_menu_layout);
				readwrite=ReadWriteConfigurationToFile.getinstance(this);
				ArrayList<String> sd=readwrite.getKeyConfiguration("0");
				CheckBox ShowClock=(CheckBox)findViewById(R.id.ShowClock);
				if(sd!=null){
										
					// Item 3 holds "1" for on; any other string counts as off.
					if(sd.get(3).equals("1")){
						clock=true;
						ShowClock.setChecked(true);
					}else{
						clock=false;
						ShowClock.setChecked(false);
					}
				
				}
				
				// The checkbox shares this listener, but onClick only acts on the save button, so
				// ticking the box alone stores nothing.
				ShowClock.setOnClickListener(this);
				Button ok=(Button)findViewById(R.id.SaveSetting);
				ok.setOnClickListener(this);
				
		}catch(Exception ex){}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.SaveSetting){
			try{
					String URIChanged="No_Change";
					CheckBox ShowClock=(CheckBox)findViewById(R.id.ShowClock);
					boolean newValues=ShowClock.isChecked();					
					ArrayList<String> sd=readwrite.getKeyConfiguration("0");
										
					if(newValues==true){
						sd.set(3, "1");
					}else{
						sd.set(3, "0");
					}
	
					readwrite.writeConfigurationByKey("0", sd);
					
					// Example: the stored value was "0" and the box is now ticked, so the data
					// reads "Change in style"; saving an unchanged state keeps "No_Change".
					if(newValues!=clock)
						URIChanged="Change in style";
					
			
			Intent intent=new Intent();
			intent.setData(Uri.parse(URIChanged));
			// When this activity is embedded in a parent activity, the result is set on the parent
			// instead.
			if(getParent()==null){
				setResult(Activity.RESULT_OK,intent);
			}else{
				getParent().setResult(Activity.RESULT_OK,intent);
			}
			finish();//finishing activity
			
			}catch(Exception Ex){
				// Without the settings entry nothing is saved: the screen still closes, but with
				// no RESULT_OK.
				finish();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}


}
