/*
 * Lets the user pick contact groups and replaces the stored contact configuration with the
 * contacts of the chosen groups, then refreshes the widgets. onCreate reads the widget id from the
 * launching intent and either finishes at once with RESULT_OK or presets RESULT_CANCELED. onStart
 * builds the group list, and onClick turns the checked rows into contacts, keeps the settings
 * under key "0", clears the rest and writes the contacts under keys "1" upward. The Groupinfo list
 * and the widget id carry state from these callbacks into onClick.
 */
package ixlemex.apk;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class loadDefaulContactFromGroup extends Activity implements View.OnClickListener
{
	GroupListAdapter myadapter=null;
	ArrayList<GroupHolder> Groupinfo=null;
	ReadWriteConfigurationToFile readwrite =null;
	/**
	 * Stays 0 when there is no intent or no extras, and becomes INVALID_APPWIDGET_ID when the
	 * extras lack the "appWidgetId" key.
	 */
	int GroupmAppWidgetId=0;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.loadcontactfromgroup);
	    readwrite=ReadWriteConfigurationToFile.getinstance(this);
	    int entryCount=readwrite.getHashMapsize();
	    Intent intent =getIntent();
			if(intent!=null)
			{
		    	Bundle b=intent.getExtras();
		        if(b!=null)
		        GroupmAppWidgetId = b.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		    	
		    	// An existing configuration means there is nothing to set up for the widget
		    	if (entryCount>1 && b!=null)
		    	{
		    		Intent resultValue = new Intent();
		    		resultValue.putExtra("appWidgetId", GroupmAppWidgetId);
		    		setResult(RESULT_OK, resultValue);
		    		finish();
		    	}
		    	else
		    	{
		    		Intent resultValue = new Intent();
		    		resultValue.putExtra("appWidgetId", GroupmAppWidgetId);
		    		// With the cancel result preset, leaving without a choice reports
		    		// RESULT_CANCELED unless onClick later replaces it with RESULT_OK.
		    		setResult(RESULT_CANCELED, resultValue);
		    	}
			}
		}
	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	    
		
	}
	@Override
	public void onStart()
	{
		super.onStart();
		InitConfigrautonFile g=new InitConfigrautonFile(loadDefaulContactFromGroup.this);
		// Groupinfo is rebuilt on every onStart in the same order as the adapter rows, so the
		// checked positions in onClick index straight into it.
		Groupinfo=g.getGroups();
		if(Groupinfo.size()>0)
		{
			myadapter=new GroupListAdapter(this);
			for(int i=0;i<Groupinfo.size();i++)
				myadapter.addItem(Groupinfo.get(i).name);
			ListView	mylist=(ListView)findViewById(R.id.list);
			mylist.setAdapter(myadapter);
		}
		Button ChooseGroup=(Button)findViewById(R.id.ChooseGroup);
		ChooseGroup.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) 
	{
		if(v.getId()==R.id.ChooseGroup)
		{ 
			try
			{
				Button ChooseGroup=(Button)findViewById(R.id.ChooseGroup);
				// The listener is detached while the work runs so repeated taps are ignored; each
				// path that returns early, and the catch block, attaches it again.
				ChooseGroup.setOnClickListener(null);
				ArrayList<ContactHolder> ContactList=new ArrayList<ContactHolder>();
				ArrayList<Integer> checkedPositions= myadapter.getCheckItemList();
				if(checkedPositions!=null && checkedPositions.size()!=0)
				{
				InitConfigrautonFile g=new InitConfigrautonFile(loadDefaulContactFromGroup.this);
				boolean add_empty_group_flag=false;
				for(int i=0;i<checkedPositions.size();i++)
				{
					// A group named "Empty Group" adds no contacts but sets a flag, so choosing
					// only that group still goes on and clears the configuration.
					if (!Groupinfo.get(checkedPositions.get(i).intValue()).name.equals("Empty Group"))
						ContactList.addAll(g.getGroupcontactlist(Groupinfo.get(checkedPositions.get(i).intValue()).id));
					else
						add_empty_group_flag=true;
				}
				if (ContactList.size()<=0 && !add_empty_group_flag)
				{
					ChooseGroup=(Button)findViewById(R.id.ChooseGroup);
					ChooseGroup.setOnClickListener(this);
					Toast.makeText(loadDefaulContactFromGroup.this, "Contacts Without Number,Please Choose Different Group", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(loadDefaulContactFromGroup.this, "This Process Can Take Few Sec Please Wait!.", Toast.LENGTH_LONG).show();
			// Keep the configuration of key "0" while the rest is replaced
			ArrayList settings=readwrite.getKeyConfiguration("0");
			// Order matters here: the key "0" settings are read before the file is cleared and
			// written back afterwards.
			readwrite.DeleteSettingFileData();	
			readwrite.writeConfigurationByKey("0",settings);
			
				// Contact i-1 goes under key i, and the loop stops at i==25, so at most 24
				// contacts are stored; for example 30 contacts fill keys 1 to 24, while 5 contacts
				// fill keys 1 to 5.
				for(int i=1;i<ContactList.size()+1 && i!=25;i++)
				{
					readwrite.writeConfiguration(Integer.toString(i),ContactList.get(i-1).name,
							ContactList.get(i-1).number,"",
							ContactList.get(i-1).filename);
				}
				
				if(GroupmAppWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID)
				{
					SendDataToWidget sendWidget =new SendDataToWidget(loadDefaulContactFromGroup.this);
		    		sendWidget.updateWidgtes();
				}
				
				// When the activity was opened for a widget, RESULT_OK with the same id replaces
				// the cancel result set in onCreate.
				if (GroupmAppWidgetId!=AppWidgetManager.INVALID_APPWIDGET_ID)
				{
					Log.i("loadDefaulContactFromGroup", "onDestroy ");
				Intent resultValue = new Intent();
	    		resultValue.putExtra("appWidgetId", GroupmAppWidgetId);
	    		setResult(RESULT_OK, resultValue);
	    		SendDataToWidget sendWidget =new SendDataToWidget(loadDefaulContactFromGroup.this);
	    		sendWidget.updateWidgtes();
				}
	    	
			
	    		// Without a widget id the activity still closes here, keeping the result that
	    		// onCreate set.
	    		finish();
			}
				else
				{
					ChooseGroup.setOnClickListener(this);
					Toast.makeText(loadDefaulContactFromGroup.this, "Please Choose Group", Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) {
				// The listener removed above is put back so the user can try again.
				((Button)findViewById(R.id.ChooseGroup)).setOnClickListener(this);
				Toast.makeText(loadDefaulContactFromGroup.this, "Loading Contacts Failed, Please Try Again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
