/*
 * Lets the user pick one of three font sizes, 18, 20 or 22, and stores it as element 6 of
 * configuration entry "0". On creation it reads that entry, maps the stored value onto the small,
 * medium or large checkbox, and keeps the choice in FontSize. In onClick the three checkboxes act
 * like radio buttons, and the save button writes FontSize back and closes the screen.
 */
package ixlemex.apk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

public class FontSettingActivity extends Activity implements View.OnClickListener 
{

	/**
	 * Holds the current choice as text. It starts at "20" and stays "20" when the stored value
	 * matches none of the three sizes.
	 */
	String FontSize = "20";
	ReadWriteConfigurationToFile readwrite = null;
	
	@Override public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.fontsetting);
    	
    	try
    	{
    		
    		CheckBox smallsize = (CheckBox)findViewById(R.id.SmallSize);
    		CheckBox mediumsize = (CheckBox)findViewById(R.id.MediumSize);
    		CheckBox largesize = (CheckBox)findViewById(R.id.LargeSize);

    		Button timeSave = (Button)findViewById(R.id.timeSave);
    		
    		smallsize.setOnClickListener(this);
    		mediumsize.setOnClickListener(this);
    		largesize.setOnClickListener(this);
    		timeSave.setOnClickListener(this);
    		
    		readwrite = ReadWriteConfigurationToFile.getinstance(this);
    		
    		
    		ArrayList<String> totalKey = readwrite.getKeyConfiguration("0");
			// A null entry means there is nothing to edit, so the screen closes at once.
			if(totalKey != null)
			{			
				// A non-numeric value makes parseInt throw, and the empty catch below then leaves
				// no box checked.
				int fontsize = Integer.parseInt(totalKey.get(6));
								
				CheckBox tempchkbox = null;
				
				// A stored 1 is treated as the medium size: 1 becomes 20, which ticks MediumSize.
				fontsize = (fontsize == 1 ? 20 : fontsize);
				
				switch(fontsize)
				{
					case 18:
						FontSize = "18";
						tempchkbox = (CheckBox)findViewById(R.id.SmallSize);
						break;
					case 20:
						FontSize = "20";
						tempchkbox = (CheckBox)findViewById(R.id.MediumSize);
						break;
					case 22:
						FontSize = "22";
						tempchkbox = (CheckBox)findViewById(R.id.LargeSize);
						break;
				}				
				
				if(tempchkbox != null)
				{
					tempchkbox.setChecked(true);
				}
				
			}
			else
			{
				finish();
			}
    	
    	}
    	catch(Exception e)
		{
			
		}
    	
    }
	@Override public void onClick(View v)
	{
		int tmpId = v.getId();
		try
		{
			switch(tmpId)
			{
				// Each size box ticks itself and clears the other two, so only the tapped size
				// stays ticked.
				case R.id.SmallSize:
					try
					{
						FontSize = "18";
						((CheckBox)findViewById(R.id.SmallSize)).setChecked(true);
						((CheckBox)findViewById(R.id.MediumSize)).setChecked(false);
						((CheckBox)findViewById(R.id.LargeSize)).setChecked(false);
						
					}
					catch(Exception e){}
					break;
				case R.id.MediumSize:
					try
					{
						FontSize = "20";
						((CheckBox)findViewById(R.id.MediumSize)).setChecked(true);
						((CheckBox)findViewById(R.id.SmallSize)).setChecked(false);
						((CheckBox)findViewById(R.id.LargeSize)).setChecked(false);
					}
					catch(Exception e){}
					break;
					
				case R.id.LargeSize:
					try
					{
						FontSize = "22";
						((CheckBox)findViewById(R.id.LargeSize)).setChecked(true);
						((CheckBox)findViewById(R.id.SmallSize)).setChecked(false);
						((CheckBox)findViewById(R.id.MediumSize)).setChecked(false);
					}
					catch(Exception e){}
					break;
				case R.id.timeSave:
					try
					{
						
						// The entry is read again rather than reused from onCreate, and only
						// element 6 is replaced before the whole list is written back.
						final ArrayList<String> totalKey = readwrite.getKeyConfiguration("0");
						totalKey.set(6, FontSize);
						readwrite.writeConfigurationByKey("0",totalKey);
									
					}
					catch(Exception e){}
					
					// The screen closes even if saving failed, because that failure is swallowed
					// above.
					try
					{
						finish();
					}
					catch(Exception e){}
					break;
					
			}
		}
		catch(Exception e){}
		
	}
	
	/**
	 * Leaving the screen finishes it, so a choice that was not saved is dropped.
	 */
	@Override
	protected 	void 	onStop ()
	{
		finish();
		super.onStop();
	}
	
}
