/*
 * Gives the widget host a new WidgetDataProvider for each factory request, passing on the intent
 * whose action picks the mode.
 */
package ixlemex.apk;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService 
{
	private static final String TAG = "WidgetService";
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) 
	{
		Log.d(TAG, "onGetViewFactory: Service called");
		return new WidgetDataProvider(this, intent);
	}
}
