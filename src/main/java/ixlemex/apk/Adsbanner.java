/*
 * Sets up a banner ad when run. It initialises MobileAds with one of two app IDs, chosen by a flag
 * copied from Touch2DiailMainActivity.adstest, and builds a SMART_BANNER AdView with the matching
 * unit ID. It adds that view to the supplied layout and then posts the ad load to the activity's
 * UI thread.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Adsbanner implements Runnable {
	/**
	 * Copied once, when the object is built, so a later change to adstest does not affect this
	 * instance.
	 */
	boolean Adstest = Touch2DiailMainActivity.adstest;
	private static final String TAG = Adsbanner.class.getSimpleName();
	
	LinearLayout adslayout = null;
	AdRequest adRequest=null;
	AdView adView=null;
	Activity _activity;
	Context _context;
	public Adsbanner (Context context,Activity activity,LinearLayout adslayout){
		 this._activity=activity;
		 this._context=context;
		 this.adslayout=adslayout; 
	}
	
	@Override
	public void run() {
		try {
			if(Adstest)
				MobileAds.initialize(_context,"ca-app-pub-3940256099942544~3347511713");
			else
				MobileAds.initialize(_context, "ca-app-pub-0000000000000000~0000000000");
				// This runs whichever app ID was used, after initialisation.
				adView =new AdView(_context);
				if(Adstest)
					adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
				else
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.setAdSize(AdSize.SMART_BANNER);
				adslayout.addView(adView);
				adRequest = new AdRequest.Builder().build();			
			
			// With no activity the view is still added, but no ad is ever requested.
			if(_activity != null)
			{
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							adView.loadAd(adRequest);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}			
			
		} catch (Exception e) {
			Log.i(TAG, "MobileAds Exception : "+e.getMessage());
		}
	}
	
	
}
