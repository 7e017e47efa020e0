/*
 * Shows the settings menu: a six-row list whose row position picks the screen to open, with an ad
 * banner in the footer. onCreate fills SettinglListAdapter with the labels "0" to "5", attaches
 * the click listener and calls load_banner; onItemClick forwards the position to clickDoAction.
 * The activity finishes whenever it stops.
 */
package ixlemex.apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class    Touch2DiailSettingActivity extends  Activity implements AdapterView.OnItemClickListener
{
	SettinglListAdapter myadapter=null;
	Adsbanner adsrun=null;
	/**
	 * Copied once from the main activity's static flag when this activity is constructed; later
	 * changes to that flag are not seen here.
	 */
	boolean Adstest=Touch2DiailMainActivity.adstest;
	AdView adView=null;
	AdRequest adRequest=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
      	super.onCreate(savedInstanceState);
      	setContentView(R.layout.touch2diailsettinglist);
   		int i=0;
		myadapter=new SettinglListAdapter(this,0);
		
		// Six rows, one for each case handled in clickDoAction.
		for (i=0;i<6;i++)
		{
			myadapter.addItem(Integer.toString(i));
		}

	    ListView Mylistview=(ListView)findViewById(R.id.Settinglist);
	    Mylistview.setAdapter(myadapter);
	    Mylistview.setOnItemClickListener(this);
        load_banner();
    }
	
	/**
	 * Adstest chooses which initialisation id and ad unit id are used. A standard-size AdView is
	 * appended to the footer layout and its ad request starts at once. Any failure is only
	 * printed, leaving the list usable without an ad.
	 */
	public void  load_banner()
	{
		try 
		{
	    	//Initiate ads
			if(Adstest)
			{
			   MobileAds.initialize(this,"ca-app-pub-3940256099942544~3347511713");
			}
			else
			{
			   MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
			}
		    adView= new AdView(this);
		    if(Adstest)
		    {
		       adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
		    }
		    else
		    {
		       adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }
		    adView.setAdSize(AdSize.BANNER);

		    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.footerLayout);
		    linearLayout.addView(adView);

    	    adRequest = new AdRequest.Builder().build();

		    adView.loadAd(adRequest);
		} 
		catch (Exception e2) 
		{
		   e2.printStackTrace();
	   }	
	}
	
    @Override
    public void onStop()
    {
        super.onStop();
    	// Finishing on every stop means each return to settings builds a fresh list and banner.
    	finish();
    }

    
	@Override
	public void  onItemClick(AdapterView<?> container, View view, int pos, long id) 
	{
		clickDoAction(pos);		
	}
	
	/**
	 * Rows 0 to 2 start their screen and then finish this one; rows 3 and 4 start theirs but keep
	 * it open. Exceptions in every case are swallowed without logging.
	 */
	void clickDoAction(int pos)
	{
		  switch (pos)
		  {
		  case 0:{
			  		 try
					 {
					  Intent intent = new Intent(this, Touch2DiailAppSettingActivity.class);
					  startActivity(intent);
	                  finish();
	                 
					 } catch (Exception e) { };
				    break ;
		   }
		   
		  case 1:{
			     try
				 {
	              Intent myIntent = new Intent(this,ContactDefaultPicture.class);
	              // ContactDefaultPicture receives the literal URI "empty" as its data.
	              myIntent.setData(Uri.parse("empty"));
	              startActivity(myIntent);
	              finish();
				 } catch (Exception e1) { };
		   	    break ;
		   }
		  case 2:
			  {
				 try
				  {
		              Intent myIntent = new Intent(this,Touch2DiailContactSettingActivity.class);
		              startActivity(myIntent);
		              finish();
				 } catch (Exception e1)
					  { };
		   	    break ;
		   } 

                case 3:
                {
                    try
                    {
                        Intent myIntent = new Intent(this,WidgetSettingActivity.class);
                        startActivity(myIntent);
                    } catch (Exception e1)
                    { };
                    break ;
                }
                case 4:
                {
                    try
                    {
                        Intent myIntent = new Intent(this,EraseT2DDataActivity.class);
                        startActivity(myIntent);
                    } catch (Exception e1)
                    { };
                    break ;
                }
		  case 5:
		  {
			   try
			   {
              PackageManager packageManager = this.getPackageManager();
		   	  PackageInfo packageInfo = null;

		   	  try {
		   	      packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		   	    } catch (PackageManager.NameNotFoundException e12) 
		   	    {
		   	    }
               // Without package info, no About dialog appears.
               if (packageInfo!=null)
	    	      {
	    	        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
                  View aboutview = inflater.inflate(R.layout.about, null, false);
	    	        TextView vtext = (TextView)aboutview.findViewById(R.id.VersionTextView);
	    	        vtext.setText(packageInfo.versionName);
	    	        ImageButton gotobutton = (ImageButton)aboutview.findViewById(R.id.about);
	    	        // Declared final so the button's listener can dismiss it.
	    	        final Dialog dialog = new Dialog(this);
	    	        gotobutton.setOnClickListener(new View.OnClickListener()
			    	        	{
									@Override
									public void onClick(View v) 
									{
											Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://developer-site.example/"));
											 startActivity(browserIntent);	
											// Opening the site also closes the dialog and the settings screen.
											dialog.dismiss();
											finish();
							        	
									}
								});

                  dialog.setContentView(aboutview);

                  dialog.setTitle("Touch 2 Diail");
	    	        dialog.show();
	    	                             }    
			   }catch(Exception e)
			   { }
		   	    break ;
		   } 

		  }
	}
}
