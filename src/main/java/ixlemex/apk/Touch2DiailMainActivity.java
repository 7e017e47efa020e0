/*
 * Runs the main screen: a view flipper whose pages hold a 24-tile contact grid and a grid of
 * recent callers built from the call log. The flipper is driven by arrow buttons, two image
 * buttons or horizontal flings. onCreate wires the toolbar, drawer, gesture detector and ad
 * banner, then either requests runtime permissions or calls permission_init directly.
 * permission_init, also reached from onRequestPermissionsResult once every permission is granted,
 * takes the configuration singleton, registers the phone-state and media-mount receivers and calls
 * Setstyle, which applies configuration key "0" and rebuilds both grids through initlist. The
 * static menuflag links onSaveInstanceState, onResume and onStop, so the activity finishes on stop
 * unless state was saved since the last resume.
 */
package ixlemex.apk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Touch2DiailMainActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String TAG = Touch2DiailMainActivity.class.getSimpleName();
    /**
     * Fling thresholds used by MyGestureDetector.onFling: distances in pixels, velocity in pixels
     * per second. For example, a fling moving 150 px sideways at 300 px/s with 40 px of vertical
     * drift flips a page, while one drifting 260 px vertically is ignored.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    //For the result from Ask activity
    public final static int CLOSEAFTERDAIL=33;


    //IntentFilter from det the phone state change
    IntentFilter  PhoneStateIntentfilter=null;

    DrawerLayout mDrawerLayout = null;

    //Holding detail for contact widget
    GridView gridView=null;
    GridView RecentView=null;
    MyViewFlipper vf;

    //Keep track with the Media mounte state
    IntentFilter MounteStateChanged=null;
    /**
     * Read by Touch2DiailSettingActivity when it is constructed, to choose between its two sets of
     * ad identifiers; nothing in this class changes it from false.
     */
    static boolean  adstest=false;
    /**
     * Static, so it outlives a recreated activity instance: set true in onSaveInstanceState,
     * cleared in onResume and checked in onStop to decide whether to finish.
     */
    static boolean menuflag=false;
    Context Mycontext=null;

    
    Adsbanner adsrun=null;
    GestureDetector gestureDetector=null;
    /**
     * Assigned only in permission_init. Setstyle, which onResume also calls, dereferences it, so
     * until permission_init has run the resulting exception is caught and printed by onResume's
     * try block.
     */
    ReadWriteConfigurationToFile readwrite=null;
    
    /**
     * Sent with requestPermissions and compared in onRequestPermissionsResult to recognise this
     * activity's own request.
     */
    int permissions_requestCode = 400;
	/**
	 * All six must be granted: hasPermissions ANDs their checks, and onRequestPermissionsResult
	 * closes the activity if any of them is refused.
	 */
	String[] permissions= { Manifest.permission.READ_CONTACTS,Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_CALL_LOG };
 

	@Override
    @SuppressLint("RestrictedApi")
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    getMenuInflater().inflate(R.menu.creator, menu);
        // MenuBuilder is the support library's internal menu class; setOptionalIconsVisible makes
        // overflow items show their icons, which is why the RestrictedApi lint check is
        // suppressed.
        if(menu instanceof MenuBuilder)
        {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
	    return true;
	}

    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // android.R.id.home is the toolbar's navigation button, which here opens the drawer from
        // the start edge; ids not handled here go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;

            case R.id.AppSetting:
                startActivity(new Intent(this, Touch2DiailSettingActivity.class));
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    //Keep the displayed tab so it can be restored when the activity is recreated
	@Override
	@SuppressLint("MissingSuperCall") 
	public void onSaveInstanceState(Bundle outState) 
	{
	   outState.putInt("TAB_NUMBER",vf.getDisplayedChild()) ;
       // Marks that state was saved, so the onStop that follows does not finish the activity;
       // onResume clears the flag again.
       menuflag=true;
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] neededpermissions, int[] grantResults)
	{
		 // Results for any other request code are ignored.
		 if (permissions_requestCode == requestCode) 
		 {
				boolean didGetAllPermission=true;
				
				// A single denied entry makes the result false. An empty grantResults array leaves
				// it true, so permission_init then runs.
				for (int grantResult :grantResults)
				{
					didGetAllPermission=(didGetAllPermission && (grantResult== PackageManager.PERMISSION_GRANTED));
				}
				
				if (didGetAllPermission)//All permission granted
				{
		            permission_init();
				}
				else
				{
					// With any permission refused, the activity shows a message and closes instead
					// of initialising.
					Toast.makeText(this, "Please Allow all permission next start so the app can work", Toast.LENGTH_SHORT).show(); 
	    			finish();
				}

		 }
	}
	
	public boolean hasPermissions() 
	{

		boolean didGetAllPermission=true;
	    for (String permission :permissions)
	    {
	    	// The running AND turns false at the first denied permission, but the loop still
	    	// checks the remaining ones.
	    	didGetAllPermission=(didGetAllPermission && (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
	    }
	    
	    return didGetAllPermission;
	}
	
	
	protected boolean shouldAskPermissions() 
	{
	    // Runtime permission requests exist only from API 23; on 22 and below permission_init runs
	    // at once.
	    return (Build.VERSION.SDK_INT > 22);
	}
	
	@TargetApi(23)
	protected void askPermissions() 
	{
	    // The request is asynchronous: its outcome arrives in onRequestPermissionsResult, which
	    // calls permission_init only when all six are granted.
	    requestPermissions(permissions,permissions_requestCode);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      	super.onCreate(savedInstanceState);
		// All setup sits in one try, so an exception only prints its stack trace and leaves the
		// activity initialised up to the failing step.
		try
		{
			
	        setContentView(R.layout.main_screen_draw);
			Mycontext=this;
	        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
	        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
            // A null tint list keeps the drawer icons in their own colours instead of the default
            // tint.
            navigationView.setItemIconTintList(null);

	        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
            {  
                @Override  
                public boolean onNavigationItemSelected(MenuItem menuItem) 
                {  
                	// Whatever the id, the tapped item is checked, the drawer is closed afterwards
                	// and the event counts as handled.
                	final int id = menuItem.getItemId();
                	menuItem.setChecked(true);
                	switch(id) 
                	{
                	case R.id.navigation_app_setting:
                	       Intent intent = new Intent(Mycontext, Touch2DiailSettingActivity.class);
                	       Mycontext.startActivity(intent);
     				    break;	
                        case R.id.note:
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=noteRecorderPro.apk"));
                            startActivity(intent2);
                            break;
                	case R.id.navigation_about:
                		
					            // get the info from the apk
  				    	      final PackageManager pm = getPackageManager();
					    	      PackageInfo packageInfo=null;
				    	          try 
								    {
				    	              // Looks up this app's own package; on failure packageInfo
				    	              // stays null and no About dialog is shown.
				    	              packageInfo = pm.getPackageInfo(getPackageName(), 0);
									} 
				    	          catch (PackageManager.NameNotFoundException e1) 
				    	          {
									}

				    	          if (packageInfo!=null)
				    	          {
				    	        	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
				    	        	// Inflated without a parent because the Dialog becomes its
				    	        	// container through setContentView.
				    	        	View aboutview = inflater.inflate(R.layout.about, null, false);
				    	        	TextView vtext = (TextView)aboutview.findViewById(R.id.VersionTextView);
				    	        	ImageButton gotobutton = (ImageButton)aboutview.findViewById(R.id.about);

				    	        	gotobutton.setOnClickListener(new View.OnClickListener()
				    	        	{
										
										@Override
										public void onClick(View v) 
										{
													Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://developer-site.example/"));
													 startActivity(browserIntent);
										}
									});
				    	        	
				    	        	// The version text comes from the package's versionName.
				    	        	vtext.setText(packageInfo.versionName);

				    	        	Dialog dialog = new Dialog(Mycontext);
				    	        	dialog.setContentView(aboutview);

				    	        	dialog.setTitle("Touch2Diail");
				    	        	dialog.show();
				    	         }
				    	          
					     	    break;	
                	}
                	mDrawerLayout.closeDrawers();
                	return true;  
                }
            });
	        // vf is looked up only if it is still null; it must exist before the saved tab is
	        // restored below.
	        if (vf==null)
	        {
		        vf = (MyViewFlipper) findViewById(R.id.viewFlipper1);
	        }

	        // This detector is fed every touch from dispatchTouchEvent.
	        gestureDetector = new GestureDetector(this, new MyGestureDetector());
	        adsrun = new Adsbanner(this, this, (LinearLayout) findViewById(R.id.footerLayout));
	        // runOnUiThread runs the banner Runnable immediately, because onCreate is already on
	        // the UI thread.
	        runOnUiThread(adsrun);

	        //Restore the displayed tab when coming back to the activity
	        if (savedInstanceState !=null)
	        {
	        	// getInt returns 0 when the key is absent, which shows the first page.
	        	int  Current_Tab_Nuber=savedInstanceState.getInt("TAB_NUMBER");
	        	vf.setDisplayedChild(Current_Tab_Nuber) ;
	        }


            //Watch if we need the permission part
	        if(shouldAskPermissions())
	        {
	        	//Ask permission if needed
	            if(!hasPermissions())
	            {
	                askPermissions();
	            }
	            else
	            {
	            	permission_init();
	            }
	           
	        }
	        else
	        {
            	permission_init();
	        }
    	  }
    	  catch(Exception e1)
    	  {
    		  e1.printStackTrace();
    	  } 
     }

    // Every touch of the screen also goes to the fling detector, which never consumes it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume()
    {
        try {
            // Reapplies the stored configuration to the clock and grids on every resume, then
            // clears menuflag; if Setstyle throws, menuflag keeps its previous value.
            Setstyle();
            menuflag = false;
        }catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }
    
    private void permission_init()
    {
        try {

            // Shared configuration instance that Setstyle and onActivityResult read later.
            readwrite = ReadWriteConfigurationToFile.getinstance(this);
            gridView = (GridView) findViewById(R.id.gridView1);
            RecentView=(GridView)findViewById(R.id.gridView2);
            // Two columns until Setstyle applies the configured count below.
            gridView.setNumColumns(2);
            RecentView.setNumColumns(2);


        //Setting screen part
        ImageButton ImageButton1 = ((ImageButton) findViewById(R.id.imageButton1));
        ImageButton ImageButton2 = ((ImageButton) findViewById(R.id.imageButton2));
        ImageButton ArrowRight = (ImageButton)findViewById(R.id.arrowright);
        ImageButton ArrowLeft = (ImageButton)findViewById(R.id.arrowleft);
        ArrowRight.setOnClickListener(this);
        ArrowLeft.setOnClickListener(this);
        
        ImageButton1.setOnClickListener(this);
        ImageButton2.setOnClickListener(this);

            // The null checks make each receiver register only once, even if permission_init runs
            // again; onDestroy unregisters both.
            if (PhoneStateIntentfilter==null) {
                PhoneStateIntentfilter = new IntentFilter(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                registerReceiver(onPhoneStateChanged, PhoneStateIntentfilter);
            }

            if (MounteStateChanged==null)
            {
                MounteStateChanged = new IntentFilter();
                MounteStateChanged.addAction(Intent.ACTION_MEDIA_MOUNTED);
                // Media-mount broadcasts carry a file: data URI, so the filter must declare this
                // scheme to match them.
                MounteStateChanged.addDataScheme("file");
                registerReceiver(onMounteStateChanged, MounteStateChanged);
            }
            Setstyle();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    //Set the stay using the defalt data
    private void Setstyle()
    {
        //Get configuration
        ArrayList<String> AppConfig = readwrite.getKeyConfiguration("0");
        // A null result means no configuration is stored yet, so defaults are written and read
        // back.
        if (AppConfig == null)
        {
            readwrite.writeAppSettingDefault();
            AppConfig = readwrite.getKeyConfiguration("0");
        }

        //Setting screen part
        TextClock clock = ((TextClock) findViewById(R.id.digitalclock));
        gridView = (GridView) findViewById(R.id.gridView1);
        RecentView=(GridView)findViewById(R.id.gridView2);
        // Entry 0 holds a version tag; when it does not contain readwrite.version, the stored
        // settings are reset to defaults and reloaded.
        if (!AppConfig.get(0).contains(readwrite.version)) {
            readwrite.writeAppSettingDefault();
            AppConfig = readwrite.getKeyConfiguration("0");
        }
        //Show digital clock
        if (AppConfig.get(3).equals("1")) {
            clock.setVisibility(View.VISIBLE);
        } else {
            clock.setVisibility(View.GONE);
        }
        //Get Tiles and recent rows
        int columns = Integer.parseInt(AppConfig.get(11));
        gridView.setNumColumns(columns);
        RecentView.setNumColumns(columns);
        initlist();
    }
    
    //init the contact gridview with buttons
    public void  initlist()
    {
    	// The contact grid always gets a fresh adapter holding 24 items labelled "1" to "24".
    	int i = 0; 
        gridView = (GridView) findViewById(R.id.gridView1);
        RecentView=(GridView)findViewById(R.id.gridView2);
        if (gridView !=null ) 
        {
        	MyListAdapter mAdapter = new MyListAdapter(this);         
        	for(i = 1 ; i<=24 ; i++) 
        	{
        		mAdapter.addItem(Integer.toString(i));
        	}
        	gridView.setAdapter(mAdapter);
        }

        if (RecentView !=null)
        {
            // The recent grid is rebuilt from the call log on every call.
            RecentConatcs();
        }
    }

    /**
     * Synchronously reads every phone row from the contacts provider and only logs each number and
     * display name.
     */
    private void  RecentConatcs2()
    {
        Uri allContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        CursorLoader recentLoader = new CursorLoader(this, allContacts,null, null, null, null);
        Cursor cursor = recentLoader.loadInBackground();

        int indexPhoneNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

        while (cursor.moveToNext())
        {
            String phNumber = cursor.getString(indexPhoneNumber);
            String phName = cursor.getString(indexName);

            Log.i(TAG, "phNumber: " + phNumber);
            Log.i(TAG, "phName: " + phName);
        }
    }

    /**
     * Collects up to 18 distinct recent callers from the call log into RecentConatcsHolder
     * entries, then hands them to a new RecentListAdapter. Mylist records names already used, or
     * bare numbers for unnamed calls, so each appears once. i starts at 1 and rises on each
     * accepted entry, so the loop breaks once i reaches 19, after 18 entries.
     */
    private void  RecentConatcs()
    {
        try
        {
            ArrayList<String> Mylist=new ArrayList<String>();
            int MaxRows=18;
            ArrayList<RecentConatcsHolder> Output=new ArrayList<RecentConatcsHolder>();

            String[] projection = {CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME};
            // Sorted newest first, so the entry kept for each caller comes from their latest call.
            Cursor cursorphone = getContentResolver().query(CallLog.Calls.CONTENT_URI,projection,null,null,CallLog.Calls.DATE + " DESC");

            if (cursorphone != null)
            {
                int i=1;
                while (cursorphone.moveToNext())
                {
                    try {
                        String ID = "0";
                        String name = cursorphone.getString(cursorphone.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String number = "";
                        InputStream inputStream = null;

                        if (i <= MaxRows)
                        {
                            number = cursorphone.getString(cursorphone.getColumnIndex(CallLog.Calls.NUMBER));

                            // A cached name means the call matched a saved contact; otherwise the
                            // stripped number serves as both the duplicate key and the label.
                            if ((name != null) && !(name.equals("")))

                            {
                                if (!Mylist.contains(name)) {
                                    i++;
                                    Mylist.add(name);
                                    String[] conProjection = {ContactsContract.Data._ID};
                                    // PhoneLookup by number finds the contact's _ID; ID stays "0"
                                    // when no row matches.
                                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                                    Cursor cursor = getContentResolver().query(lookupUri, conProjection, null, null, null);

                                    if (cursor.moveToFirst()) {
                                        ID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                    }

                                    int id = Integer.parseInt(ID);
                                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                                    ContentResolver contentresolver = getContentResolver();
                                    // The photo stream is opened only to test whether the contact
                                    // has a photo. It is closed at once, and FilePath stores the
                                    // contact URI, or "" when there is no photo.
                                    inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentresolver, contactUri);
                                    String Path = "";
                                    if (inputStream == null) {
                                        Path = "";
                                    } else {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Path = contactUri.toString();
                                    }

                                    if (!cursor.isClosed())
                                        cursor.close();

                                    RecentConatcsHolder rch = new RecentConatcsHolder();
                                    rch.name = name;
                                    // Dashes are removed before storing, e.g. "12-34" becomes
                                    // "1234".
                                    number = number.replace("-", "");
                                    rch.phone = number;
                                    rch.FilePath = Path;
                                    Output.add(rch);
                                }
                            }
                            else
                            {
                                RecentConatcsHolder rch = new RecentConatcsHolder();
                                number = number.replace("-", "");
                                // Numbers one character or shorter after stripping are skipped and
                                // do not count toward the 18.
                                if (number.length() > 1) {
                                    if (!Mylist.contains(number)) {
                                        i++;
                                        Mylist.add(number);
                                        rch.name = number;
                                        rch.phone = number;
                                        rch.FilePath = "";
                                        Output.add(rch);
                                    }
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    catch(Exception e)
                    {
                        //Skip this call log entry
                    }
                }

                if (!cursorphone.isClosed())
                    cursorphone.close();
            }

            // When nothing usable was found, the recent grid keeps its previous adapter.
            if (Output.size() > 0)
            {
                RecentListAdapter mAdapter = new RecentListAdapter(this, Output);
                int i = 0;
                for (i = 0; i < Output.size(); i++)
                {
                    // Besides the holder list given to its constructor, the adapter receives index
                    // strings "0" to size-1.
                    mAdapter.addItem(Integer.toString(i));
                }

                RecentView.setAdapter(mAdapter);

                if (Mylist != null) {
                    Mylist.clear();
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
   }

    @Override
   public void onStop() 
   {
       super.onStop();
	   // Leaving the screen closes the activity unless onSaveInstanceState set menuflag since the
	   // last onResume.
	   if (!menuflag)
	      finish();
   }
   
   @Override
   public void onDestroy() 
   {
       super.onDestroy();
	   try
	   {
           // Both receivers are unregistered in one try, so if the first call throws, for instance
           // because permissions were refused and nothing was registered, the second is skipped.
           unregisterReceiver(onPhoneStateChanged);
           unregisterReceiver(onMounteStateChanged);
	   }catch(Exception e1) {}
   }

    @Override
    public void onClick(View v)
    {

        // The right arrow and imageButton2 both show the next page, sliding in from the left; the
        // left arrow and imageButton1 show the previous page, sliding in from the right.
        switch (v.getId()) 
        {
            case R.id.arrowright :{
           	 vf.setInAnimation(AnimationHelper.inFromLeftAnimation());
                vf.setOutAnimation(AnimationHelper.outToRightAnimation());
        		vf.showNext();
                break;
           }

            case R.id.arrowleft :{
            	vf.setInAnimation(AnimationHelper.inFromRightAnimation());
                vf.setOutAnimation(AnimationHelper.outToLeftAnimation());
         	    vf.showPrevious();
                break;
            
            }
 
            case R.id.imageButton1 :{
            	vf.setInAnimation(AnimationHelper.inFromRightAnimation());
                vf.setOutAnimation(AnimationHelper.outToLeftAnimation());
         	    vf.showPrevious();
                break;
            }
          case R.id.imageButton2 :{
           	vf.setInAnimation(AnimationHelper.inFromLeftAnimation());
                vf.setOutAnimation(AnimationHelper.outToRightAnimation());
        		vf.showNext();
                break;
           }
 
        }
    }

    private final BroadcastReceiver onMounteStateChanged = new BroadcastReceiver()
    {
        // Oldstate is only ever set to mounted, so for this receiver's lifetime only the first
        // broadcast seen while storage is mounted reloads the configuration file.
        String Oldstate= Environment.MEDIA_UNMOUNTED;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "Received onMounteStateChanged");
            // The current storage state is queried from Environment instead of being read from the
            // intent.
            String state = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(state))
            {
                // We can read and write the media
                Log.i(TAG, "Received MEDIA_MOUNTED");
                if (!state.equals(Oldstate))
                {
                    Oldstate = state;
                    try{
                    	ReadWriteConfigurationToFile.ReadConfigurationFile();
                      } catch (Exception e) {
                    e.printStackTrace();
                    }
                }
            }
        }
    };

    private final BroadcastReceiver onPhoneStateChanged = new BroadcastReceiver()
    {
        // Starting from idle, the recent grid refreshes only when the state changes into idle from
        // another state, such as after a call ends.
        String Oldstate= TelephonyManager.EXTRA_STATE_IDLE;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "Received ACTION_PHONE_STATE_CHANGED");
            // The new call state is read from the broadcast's EXTRA_STATE extra.
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            if(!state.equals(Oldstate))
            {
                Oldstate = state;

                if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) 
                {
            		Log.i(TAG, "ACTION_PHONE_STATE_CHANGED - EXTRA_STATE_IDLE ");

                      //Get recent calls
                    RecentConatcs();
                }
            }
        }
    };


    /**
     * Opens AskActivity with the given URI as its data; its result returns to onActivityResult
     * under CLOSEAFTERDAIL.
     */
    public void TriggerAskApp(String uri)
    {
        Intent intent = new Intent(this, AskActivity.class);
         intent.setData(Uri.parse(uri));
         startActivityForResult(intent,CLOSEAFTERDAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case CLOSEAFTERDAIL:
                if(resultCode == RESULT_OK)
                {
                    try
                    {
                        // Entry 7 of configuration key "0" decides whether to close after
                        // AskActivity: 2 closes after a "tel:" result, 3 after "sms:", 4 after
                        // either, and 1, the default when the entry is missing, never closes. For
                        // example, with entry 7 set to 4, a returned URI of exactly "sms:"
                        // finishes the activity.
                        ArrayList<String>AppConfiguration=readwrite.getKeyConfiguration("0");
                        int Call = 1;
                        if (AppConfiguration != null) {
                            if (AppConfiguration.size() > 7)
                                Call = Integer.parseInt(AppConfiguration.get(7));
                        }

                        Uri u = data.getData();
                        if (Call == 2 || Call == 4) {
                            if (u.toString().equals("tel:")) {
                                finish();
                            }
                        }
                        if (Call == 3 || Call == 4) {
                            if (u.toString().equals("sms:")) {
                                finish();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Null result data or a non-numeric entry 7 ends up here and is only
                        // logged.
                        Log.e(TAG, "Exception: onActivityResult Exception cause: " + e.getMessage());
                    }
                }
            break;
        }
    }

     /**
      * Reacts only to mostly horizontal flings and returns false on every path; dispatchTouchEvent
      * ignores its result anyway.
      */
     class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
        {
        	if ((e1!=null)&&(e2!=null))
            try 
            {
                // Example: a start x of 400 and an end x of 250 is a 150 px move, over 120, so
                // with more than 200 px/s of horizontal speed the previous page slides in from the
                // right; ending at 550 instead shows the next page.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
                {
                	 vf.setInAnimation(AnimationHelper.inFromRightAnimation());
                    vf.setOutAnimation(AnimationHelper.outToLeftAnimation());
		      		 vf.showPrevious();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
                {    
                	vf.setInAnimation(AnimationHelper.inFromLeftAnimation());
                    vf.setOutAnimation(AnimationHelper.outToRightAnimation());
                	vf.showNext();
                }
            } 
            catch (Exception e) 
            {
            }
            return false;
        }   
    }
}
