/*
 * Refreshes home-screen widgets in response to two broadcasts. When the phone state returns to
 * idle and at least one WidgetRecent instance exists, it waits one second on the receiving thread
 * and then fires a broadcast with WidgetRecent.ACTION_PHONE_STATE at WidgetRecent. When media is
 * mounted and external storage reports mounted, SendDataToWidget refreshes the widgets. Any other
 * action is logged and ignored.
 */
package ixlemex.apk;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateChangedListener extends BroadcastReceiver {
    private final static String TAG = PhoneStateChangedListener.class.getSimpleName();
	int Source;
	@Override
	public void onReceive(Context context,Intent intent)
	{
		Log.i(TAG, "Received ACTION_PHONE_STATE_CHANGED");
		String action = null;
        try
        {
	        	action =intent. getAction();

	        // A null action skips all handling; only the log line above is written.
	        if(action != null)
	           {          	   
	        	Log.i(TAG, "action : " + action);
	        	if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
	        	{
	        		Bundle extras = intent.getExtras();	
	        		String stateString = null;
			        if(extras != null)
			        { 
			        	stateString =  extras.getString(TelephonyManager.EXTRA_STATE);
					if( stateString != null)
					{			
			            		// Only the IDLE state triggers a refresh; RINGING and OFFHOOK
			            		// broadcasts fall through with no effect, as do intents lacking
			            		// extras or the state extra.
			            		if((stateString).equals(TelephonyManager.EXTRA_STATE_IDLE)){
				                int[] activeIds = AppWidgetManager
				                        .getInstance(context).getAppWidgetIds(
				                                new ComponentName(context, WidgetRecent.class));
				                // With no WidgetRecent instance placed, both the wait and the
				                // broadcast are skipped.
				                if (activeIds.length > 0) {
				                	// Need this delay because when this updates it looks up & displays the recent 
				                     // call logs, and it takes some time for the recent call log to update.
				                     try
				                     {
				                    	 Thread.sleep(1000);
				                     }
				                     catch(InterruptedException iex)
				                     {
				                    	 iex.printStackTrace();
				                     }
				                     Intent i = new Intent(context, WidgetRecent.class);
									 i.setAction(WidgetRecent.ACTION_PHONE_STATE);
									 // Request code 0 and flags 0; send() delivers the broadcast
									 // and can throw CanceledException, which is caught at the end
									 // of onReceive.
									 PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
									 pi.send();			                     
				                }
				               }	
					    }			
				}
			} 
                    else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
						String ms = Environment.getExternalStorageState();
						// The storage state is read again at handling time, so the refresh runs
						// only if storage is still mounted.
						if (Environment.MEDIA_MOUNTED.equals(ms) )
						{
							Log.i(TAG, "Received MEDIA_MOUNTED");
							SendDataToWidget send= new SendDataToWidget(context);
							send.updateWidgtes();
						}
                    }		
        }
       }
        catch (CanceledException e)
        {
              e.printStackTrace();
        }
  }
	
}
