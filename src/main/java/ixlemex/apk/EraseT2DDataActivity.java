/*
 * Shows a confirmation screen for erasing stored T2D data. Delete acts only when the confirmation
 * checkbox is ticked: it deletes the T2D file through the shared ReadWriteConfigurationToFile
 * instance, reinitialises that instance, refreshes the widgets and closes. Cancel just closes.
 */
package ixlemex.apk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class EraseT2DDataActivity extends Activity implements View.OnClickListener 
{
	private static final String TAG = "EraseT2DDataActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.erasedata);
			Log.i(TAG, "onCreate()");
			
			 Button deletebutton = (Button)findViewById(R.id.Delete);
			 Button cancelButton = (Button)findViewById(R.id.Cancel);
			 
			 deletebutton.setOnClickListener(this);
			 cancelButton.setOnClickListener(this);
		}
		catch(Exception e)
		{	
		}
		
	}
	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				
				case R.id.Delete:
					CheckBox chkbox = (CheckBox)findViewById(R.id.deletecheckBox);
					if(chkbox.isChecked())
					{
						// The file is deleted before init() and before the widget update, so both
						// of them run against the state left after deletion.
						ReadWriteConfigurationToFile readwrite = ReadWriteConfigurationToFile.getinstance(EraseT2DDataActivity.this);
						readwrite.DeleteT2DFile();
						readwrite.init();
						SendDataToWidget senddata = new SendDataToWidget(EraseT2DDataActivity.this);
						senddata.updateWidgtes();
						finish();
					}
					else
					{
						// Without the tick nothing is erased and the screen stays open, so the
						// user can tick the box and press Delete again.
						Toast.makeText(EraseT2DDataActivity.this, "Please Check The Box To Confirm Deleting Of All T2D Data", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case R.id.Cancel:
					finish();
					break;
			}
		}
		catch(Exception e)
		{
			Log.i(TAG, "onClick() Exception:= "+e.getMessage());
		}
		
	}
	/**
	 * Finishing in onStop means the screen never resumes once the user leaves it, so the erase
	 * must be confirmed within one visit.
	 */
	@Override
	protected 	void 	onStop ()
	{
		finish();
		super.onStop();
	}
	

}
