/*
 * Lists five application settings through SettinglListAdapter in app mode and opens a separate
 * activity for the tapped row, with an ad banner in the footer. The items "0" to "4" serve both as
 * table indexes for the adapter and as the positions clickDoAction switches on. Row labels and
 * their targets therefore stay aligned only while both orders match.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Touch2DiailAppSettingActivity extends Activity implements AdapterView.OnItemClickListener{
SettinglListAdapter myadapter=null;
/**
 * Read once from the main activity when this activity is constructed; later changes there are not
 * picked up.
 */
boolean Adstest = Touch2DiailMainActivity.adstest;
AdView adView = null;
AdRequest adRequest = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch2diailsettinglist);
		myadapter=new SettinglListAdapter(this, 1);
		for(int i=0;i<5;i++){
			myadapter.addItem(Integer.toString(i));
		}
		ListView list = (ListView)findViewById(R.id.Settinglist);
		list.setAdapter(myadapter);
		list.setOnItemClickListener(this);

		load_banner();
	}

	@SuppressWarnings("deprecation")
	public void load_banner() {
		try {

			// The flag picks which pair of app and banner identifiers is used.
			if (Adstest)
				MobileAds.initialize(Touch2DiailAppSettingActivity.this, "ca-app-pub-3940256099942544~3347511713");
			else
				MobileAds.initialize(Touch2DiailAppSettingActivity.this, "YOUR_ADMOB_APP_ID");


			adView = new AdView(this);
			if (Adstest)
				adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
			else
				adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout ll = (LinearLayout) findViewById(R.id.footerLayout);
			// The banner is added as the last child of the footer layout.
			ll.addView(adView);

			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}	
@Override
public void onStop() {
    super.onStop();
    // Finishing in onStop removes this screen once it is hidden, including when a child setting
    // activity covers it, so Back from that child does not return here.
    finish();
}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickDoAction(position);
	}
	
	void clickDoAction(int index){
	
		switch(index){
		case 0:
			try{				
				Intent intent = new Intent(this, FontSettingActivity.class);
				this.startActivity(intent);
				
			}catch(Exception Ex){}
			break;
		case 1:
			try{
				Intent intent = new Intent(Touch2DiailAppSettingActivity.this, SettingActivity.class);
	        	this.startActivity(intent);	
	        	
			}catch(Exception Ex){}
			break;
		case 2:
			try{
				Intent intent = new Intent(Touch2DiailAppSettingActivity.this, ClickSettingActivity.class);
	        	this.startActivity(intent);
			     
			}catch(Exception Ex){}
			break;
		case 3:
			try{	
				Intent intent = new Intent(this, CloseSettingActivity.class);
				this.startActivity(intent);
				
			}catch(Exception Ex){}
			break;
		case 4:
			try{
			
			Intent intent=new Intent(this,ContactNameStyleSettingActivity.class);
			// Unlike the contact screen's name style entry, this launch carries the data "Grid".
			intent.setData(Uri.parse("Grid"));
			this.startActivity(intent);
			}catch(Exception Ex){}
			break;	

		}
	}

}
