/*
 * Asks each of six widget providers to redraw by sending a broadcast with that provider's
 * ACTION_WIDGET_REFRESH. The broadcast goes out only when AppWidgetManager reports at least one
 * placed instance of that provider. Providers with no widgets on screen get nothing.
 */
package ixlemex.apk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SendDataToWidget {
	Context context; 
	
	public SendDataToWidget(Context mcontext) {
		context=mcontext;
	}
	/**
	 * All sends share one try block, so a CanceledException from one provider skips every provider
	 * after it.
	 */
	public void updateWidgtes(){
        try {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    ComponentName thisWidget = new ComponentName(context,
	            WidgetAction.class);
	    if (manager.getAppWidgetIds(thisWidget).length > 0) {
	    Intent intent = new Intent(context,
	            WidgetAction.class);
	    intent.setAction(WidgetAction.ACTION_WIDGET_REFRESH);
		// Request code 0 is reused for each provider, but the intents name different components,
		// so each one yields its own PendingIntent.
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(context,
		        0 /* no requestCode */, intent, 0 /* no flags */);
		pendingIntent.send();
	    }
	    ComponentName thisWidget1 = new ComponentName(context,
	            Widget4x2.class);
	    if (manager.getAppWidgetIds(thisWidget1).length > 0) {
	    Intent intent = new Intent(context,
	            Widget4x2.class);
	    intent.setAction(Widget4x2.ACTION_WIDGET_REFRESH);
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(context,
		        0 /* no requestCode */, intent, 0 /* no flags */);
		pendingIntent.send();
	    }
	    ComponentName thisWidget2 = new ComponentName(context,
	            Widget4x3.class);
	    if (manager.getAppWidgetIds(thisWidget2).length > 0) {
	    Intent intent = new Intent(context,
	            Widget4x3.class);
	    intent.setAction(Widget4x3.ACTION_WIDGET_REFRESH);
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(context,
		        0 /* no requestCode */, intent, 0 /* no flags */);
		pendingIntent.send();
	    }
	    ComponentName thisWidget3 = new ComponentName(context,
	            Widget3x4.class);
	    if (manager.getAppWidgetIds(thisWidget3).length > 0) {
	    Intent intent = new Intent(context,
	            Widget3x4.class);
	    intent.setAction(Widget3x4.ACTION_WIDGET_REFRESH);
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(context,
		        0 /* no requestCode */, intent, 0 /* no flags */);
		pendingIntent.send();
	    }
	    ComponentName thisWidget4 = new ComponentName(context,WidgetRecent.class);
	    if (manager.getAppWidgetIds(thisWidget4).length > 0) {
	    Intent intent = new Intent(context,WidgetRecent.class);
	    intent.setAction(WidgetRecent.ACTION_WIDGET_REFRESH);
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(context,
		        0 /* no requestCode */, intent, 0 /* no flags */);
		pendingIntent.send();
	    }
	    ComponentName thisWidget5 = new ComponentName(context,CollectionWidget.class);
	    if (manager.getAppWidgetIds(thisWidget5).length > 0) {
	    Intent intent = new Intent(context,CollectionWidget.class);
	    intent.setAction(CollectionWidget.ACTION_WIDGET_REFRESH);
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(context,
		        0 /* no requestCode */, intent, 0 /* no flags */);
		pendingIntent.send();
	    }
        }catch (PendingIntent.CanceledException e) {
			 e.printStackTrace();
		}
	
	}
}
