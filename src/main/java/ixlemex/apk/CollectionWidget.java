/*
 * Home-screen widget provider showing a scrolling list in one of two modes, held in the static
 * mode flag: false for FAVORITES, true for RECENT. Full rebuilds read the configuration list under
 * key "0", where index 2 picks the background. They shade the two mode buttons, bind the list to
 * WidgetService with the mode as the intent action, and attach click intents. onReceive handles
 * button broadcasts. List taps arrive as ACTION_WIDGET_TRIGGER with the row's number as data and
 * are either dialled directly or passed to AskActivity, depending on configuration index 1.
 */
package ixlemex.apk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;

public class CollectionWidget extends AppWidgetProvider {
	
	private static final String TAG = CollectionWidget.class.getSimpleName();

	/**
	 * Action strings of the broadcasts the widget sends to itself; onReceive matches on them.
	 */
	public static String ACTION_WIDGET_FAVORITES ="FAVORITES";
	public static String ACTION_WIDGET_RECENT ="RECENT";
	public static String ACTION_WIDGET_APP ="APP";
	public static String ACTION_WIDGET_TRIGGER="ActionReceiverTrigger";
	/**
	 * Overwritten with each widget ID while onReceiveAppWidgetupdate loops, so it ends up holding
	 * the last ID updated.
	 */
	public static int CollectionWidgetId=0;
	public static String ACTION_WIDGET_REFRESH="WidgetReceiverRefresh";
	ReadWriteConfigurationToFile readwrite = null;
	/**
	 * Current list mode; false gives T2Dbutton pressbordersemi, true gives it to Recentbutton.
	 * Being static, it lasts only as long as the process and starts as false again after a
	 * restart.
	 */
	public static boolean mode=false;
	/**
	 * Rebuilds the whole widget for the given mode and pushes it to every instance of this
	 * provider, unlike updateAppWidget, which serves one ID from onUpdate. A null configuration
	 * skips the update entirely and leaves the widgets as they were.
	 */
	void onReceiveAppWidgetupdate(Context context,boolean Mode) {
		Log.i(TAG,"onReceiveAppWidgetupdate");
		try {

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout_recent_scroll);
		
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			readwrite  = ReadWriteConfigurationToFile.getinstance(context);
			int[] appWidgetIds = appWidgetManager
			.getAppWidgetIds(new ComponentName(context,CollectionWidget.class));		
			ArrayList<String> values = readwrite.getKeyConfiguration("0");
		if(values!=null)
         {
				Log.i(TAG, "onReceiveAppWidgetupdate values.get(l):" + values.get(1));
				// Index 2 names the background style; an unlisted value such as "StyleRed" gets
				// bordersemi.
				if(values.get(2).equals("StyleBlue"))
		       	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderblue);
		        else if(values.get(2).equals("StylePink"))
		       	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderpink);
		        else if(values.get(2).equals("StyleBlack"))
		       	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderblack);
		        else if(values.get(2).equals("StyleWhite"))
		       	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderwhite);
		        else if(values.get(2).equals("StyleGray"))
		       	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.bordergray);
			else
		       	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.bordersemi);
			


			
			 // The active mode's button gets pressbordersemi and the other gets cornersbordersemi.
			 if(!Mode)
 	         {
 	        	remoteViews.setInt(R.id.Recentbutton, "setBackgroundResource", R.drawable.cornersbordersemi);
 	        	remoteViews.setInt(R.id.T2Dbutton, "setBackgroundResource", R.drawable.pressbordersemi);
 	         }
 	         else
 	         {
 	        	remoteViews.setInt(R.id.Recentbutton, "setBackgroundResource", R.drawable.pressbordersemi);
 	        	remoteViews.setInt(R.id.T2Dbutton, "setBackgroundResource", R.drawable.cornersbordersemi);
 	         }
	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    setRemoteAdapter(context, remoteViews,Mode);
			}
			else
			{
				setRemoteAdapterV11(context, remoteViews,Mode);
			}
			setClickIntents(context, remoteViews);
		  	
			// IDs equal to INVALID_APPWIDGET_ID are skipped; all others receive the same
			// RemoteViews.
			for (int i = 0; i < appWidgetIds.length; ++i) {
				CollectionWidgetId=appWidgetIds[i];
				Log.i(TAG,"WCollectionWidgetId"+CollectionWidgetId);
				if(CollectionWidgetId!=AppWidgetManager.INVALID_APPWIDGET_ID)
				{
					Log.i(TAG,"updateAppWidget CollectionWidgetId: "+Integer.toString(CollectionWidgetId));
					appWidgetManager.updateAppWidget(CollectionWidgetId, remoteViews);
				}
		      }
		}
			
		} catch (Exception e) {
			Log.i(TAG, "onReceiveAppWidgetupdate Exception: " + e.getMessage());
		}
		
	}
	
	/**
	 * Builds one widget's views for onUpdate. Unlike onReceiveAppWidgetupdate, it still applies
	 * button shading, click intents and the list adapter when the configuration is missing, and it
	 * binds the adapter with mode false.
	 */
	void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId)
	{
         readwrite  = ReadWriteConfigurationToFile.getinstance(context);
         RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout_recent_scroll);
         ArrayList<String> values = readwrite.getKeyConfiguration("0");
         if(values!=null)
         {
	         
	         if(values.get(2).equals("StyleBlue"))
	        	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderblue);
		         else if(values.get(2).equals("StylePink"))
		        	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderpink);
		         else if(values.get(2).equals("StyleBlack"))
		        	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderblack);
		         else if(values.get(2).equals("StyleWhite"))
		        	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.borderwhite);
		         else if(values.get(2).equals("StyleGray"))
		        	    remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.bordergray);
		         else
		        	 remoteViews.setInt(R.id.RelativeLayoutscroll, "setBackgroundResource", R.drawable.bordersemi);
	
         
         }
	
	
         
         if(!mode)
         {
        	remoteViews.setInt(R.id.Recentbutton, "setBackgroundResource", R.drawable.cornersbordersemi);
        	remoteViews.setInt(R.id.T2Dbutton, "setBackgroundResource", R.drawable.pressbordersemi);
         }
         else
         {
        	remoteViews.setInt(R.id.Recentbutton, "setBackgroundResource", R.drawable.pressbordersemi);
        	remoteViews.setInt(R.id.T2Dbutton, "setBackgroundResource", R.drawable.cornersbordersemi);
         }
			setClickIntents(context, remoteViews);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setRemoteAdapter(context, remoteViews,false);
			}
			else
			{
				setRemoteAdapterV11(context, remoteViews,false);
			}
		
	
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	// The buttons' and the list's click intents; every full update of the widget carries them.
	private static void setClickIntents(Context context, RemoteViews remoteViews)
	{
			// All three buttons use request code 0, so their differing actions are what keep the
			// three PendingIntents distinct.
			Intent intent = new Intent(context, CollectionWidget.class);
			intent.setAction(ACTION_WIDGET_FAVORITES);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.T2Dbutton, pendingIntent);
			
			
			Intent intentRecent = new Intent(context, CollectionWidget.class);
			intentRecent.setAction(ACTION_WIDGET_RECENT);
			PendingIntent pendingIntentRecent = PendingIntent.getBroadcast(context, 0, intentRecent, 0);
			remoteViews.setOnClickPendingIntent(R.id.Recentbutton, pendingIntentRecent);
			
			Intent intentApp = new Intent(context, CollectionWidget.class);
			intentApp.setAction(ACTION_WIDGET_APP);
			PendingIntent pendingIntentApp = PendingIntent.getBroadcast(context, 0, intentApp, 0);
			remoteViews.setOnClickPendingIntent(R.id.Appbutton, pendingIntentApp);
		
			Intent clickIntent = new Intent(context, CollectionWidget.class);
			clickIntent.setAction(ACTION_WIDGET_TRIGGER);
			// Every list row shares this template; the tapped row's number reaches onReceive's
			// trigger branch as the intent data.
			PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.widgetListView, clickPendingIntentTemplate);
	}
	 @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds)
	    {

		 for (int appWidgetId : appWidgetIds) {
			    updateAppWidget(context, appWidgetManager, appWidgetId);
		      }
		 super.onUpdate(context, appWidgetManager, appWidgetIds);
     }
	    
    
    @TargetApi(14)
    private static void setRemoteAdapter(Context context, @NonNull final RemoteViews views,boolean Mode) {
        // The mode becomes the intent action, "0" for favourites and "1" for recent. Because the
        // action is part of an intent's identity, the two modes yield different adapter intents
        // that WidgetService can tell apart.
        views.setRemoteAdapter(R.id.widgetListView, new Intent(context, WidgetService.class).setAction(Integer.toString(!Mode ? 0 : 1)));
    }   

    private static void setRemoteAdapterV11(Context context, @NonNull final RemoteViews views,boolean Mode) {
        views.setRemoteAdapter(R.id.widgetListView, new Intent(context, WidgetService.class).setAction(Integer.toString(!Mode ? 0 : 1)));
    } 
    

    
    @Override
    @SuppressLint("MissingPermission") 
    public void onReceive(Context context, Intent intent) {

    	try {
    		
        
            readwrite  = ReadWriteConfigurationToFile.getinstance(context);
            String action = null;
            Uri data = null;
            if (intent != null) {
                action = intent.getAction();
                data = intent.getData();
            }
            Log.i(TAG, "onReceive data:=  " + data);
            if (action != null) {
            	
            	Log.i(TAG, "onReceive action:=  " + action);
            	// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
            	if (ACTION_WIDGET_APP.equals(action))
                {
                	 Intent open = new Intent(context, Touch2DiailMainActivity.class);
                     open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                     context.startActivity(open);
                }
            	else if(action.equals(ACTION_WIDGET_FAVORITES))
          	  {
          		// The static flag is set before rebuilding, so later REFRESH and onUpdate calls
          		// keep this mode.
          		mode=false;
          		onReceiveAppWidgetupdate(context,false);
          		  
          	  }
          	  else if(action.equals(ACTION_WIDGET_RECENT))
          	  {
      			mode=true;
          		onReceiveAppWidgetupdate(context,true);
			  }
          	  
          	  else if(action.equals(ACTION_WIDGET_TRIGGER))
          	  {
                    // Null data makes this throw, and the catch only logs it; rows whose data is
                    // "X" do nothing.
                    String  phone = data.toString();
                  if(!phone.equals("X"))
                  {
                	 // askFirst starts as "true", so without configuration a tap always opens
                	 // AskActivity.
                	 ArrayList<String> values = readwrite.getKeyConfiguration("0");
                    String askFirst = "true";
               	    if(values!=null)
               	    {
               	    	askFirst =values.get(1);
               	    }

               	    // "false" means call directly instead of showing the ask menu
               	    if(askFirst.equals("false"))
                     {
                  	      // Without CALL_PHONE granted it only shows a toast, and the return also
                  	      // skips super.onReceive.
                  	      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                  	    	  Toast.makeText(context, "Np permission to make a Call...", Toast.LENGTH_SHORT).show();
                  	    	  return;
                  	      }
                  	      Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();
        				  String tempNumber= "tel:" +  phone;
        				  // # is percent-encoded so it is not read as a URI fragment and dropped
        				  // from the dialled number.
        				  Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse(tempNumber.replace("#", Uri.encode("#"))));
        				  callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				  context.startActivity(callIntent);
                     }
               	    else
               	    {
               	    	 Intent askIntent = new Intent(context,AskActivity.class);
             	        askIntent.setData(data);
             	        askIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                        context.startActivity(askIntent);
               	    }
             	        
        	 	}
          	  }
          	  else if(action.equals(ACTION_WIDGET_REFRESH))
          	  {
          		  // Builds the widget in the opposite mode and then in the current one; the second
          		  // push wins, so the widget ends in the mode held by mode, which neither call
          		  // changes.
          		  onReceiveAppWidgetupdate(context,!mode);
          		  onReceiveAppWidgetupdate(context,mode);
					 
          	  }
               
                    
         
            }
        } catch (Exception e)
        {
        	Log.i(TAG, "onReceive Exception "+e.getMessage());
        }
        
        // Called after the custom handling so standard widget broadcasts such as APPWIDGET_UPDATE
        // still reach onUpdate.
        super.onReceive(context, intent);
    }
	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onEnabled(Context context) {
	}
	
	
}
