/*
 * Lists four contact settings through SettinglListAdapter in contact mode and starts the activity
 * matching the tapped row, with an ad banner in the footer. Rows are added as "0" to "3", so each
 * list position equals the table index that clickDoAction switches on.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Touch2DiailContactSettingActivity extends Activity implements AdapterView.OnItemClickListener{
SettinglListAdapter myadapter=null;
boolean Adstest = Touch2DiailMainActivity.adstest;
AdView adView = null;
AdRequest adRequest = null;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.touch2diailsettinglist);
	myadapter=new SettinglListAdapter(this, 2);
	// Four items, matching the cases in getContactsettingdata and clickDoAction; a fifth would
	// show an empty row that opens nothing.
	for(int i=0;i<4;i++)
		myadapter.addItem(Integer.toString(i));
	ListView list = (ListView)findViewById(R.id.Settinglist);
	list.setAdapter(myadapter);
	list.setOnItemClickListener(this);

	load_banner();
}
@SuppressWarnings("deprecation")
public void load_banner(){
	try {
		// The test flag is read from the main activity at construction and picks which app and
		// banner identifiers are used.
		if (Adstest)
			MobileAds.initialize(Touch2DiailContactSettingActivity.this, "ca-app-pub-3940256099942544~3347511713");
		else
			MobileAds.initialize(Touch2DiailContactSettingActivity.this, "YOUR_ADMOB_APP_ID");


		adView = new AdView(this);
		if (Adstest)
			adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
		else
			adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout ll = (LinearLayout) findViewById(R.id.footerLayout);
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
    // Finishing once hidden means Back from any setting opened here does not return to this list.
    finish();
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	clickDoAction(position);
}

void clickDoAction(int index){
	// Positions without a case do nothing, and each launch catches its own exception, so one
	// failing target leaves the list usable.
	switch(index){
	case 0:
		try{
			Intent intent = new Intent(Touch2DiailContactSettingActivity.this, DragActivity.class);
        	this.startActivity(intent);	
        	
			}catch(Exception Ex){}
		break;
	case 1:
		try{
			Intent intent = new Intent(Touch2DiailContactSettingActivity.this, ContactDefaultPicture.class);
        	this.startActivity(intent);	
        	
		}catch(Exception Ex){}
		break;
	case 2:
		try{
			Intent intent = new Intent(Touch2DiailContactSettingActivity.this, loadDefaulContactFromGroup.class);
        	this.startActivity(intent);
		     
		}catch(Exception Ex){}
		break;
	case 3:
		try{	
			// Started without data, unlike the app screen's grid entry, which passes "Grid".
			Intent intent = new Intent(this, ContactNameStyleSettingActivity.class);
			this.startActivity(intent);
			
		}catch(Exception Ex){}
		break;

	}
}

}
