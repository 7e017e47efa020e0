/*
 * Runs a home-screen widget that shows twelve contact slots per page, filled either from saved
 * favourites in ReadWriteConfigurationToFile or from the newest call-log entries, and places a
 * call or opens AskActivity when a slot is tapped. onUpdate and most broadcasts handled in
 * onReceive lead to updateWidgetOnInit. That method reads the settings under key "0", reloads the
 * static Holdervalues list through RecentConatcs when needed, builds one RemoteViews for the
 * current page and pushes it to every widget instance. The page offset lives in the static field
 * start (0 or 12), so all instances and later broadcasts share it. Slot taps return as
 * ACTION_WIDGET_TRIGGER broadcasts whose data Uri carries the slot number, or "slot_phone" in
 * recent mode.
 */
package ixlemex.apk;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Settings under key "0" are read by index: 1 is ask-first, 2 is the border style, 4 is the
 * recent-mode flag, 8 is the picture style with an optional "_default" suffix, and 10 is the text
 * style. Each favourite slot is stored under its slot number, with index 0 the name, 1 the number
 * and 3 the picture path.
 */
public class WidgetRecent extends AppWidgetProvider {

	
		private static final String TAG = "WidgetRecent";
	 	 /**
	 	  * Action strings for the broadcasts this provider sends to itself; onReceive compares
	 	  * each incoming action against them.
	 	  */
	 	 public static String ACTION_WIDGET_RECEIVER ="ActionReceiverWidget";
	 	public static String ACTION_WIDGET_RECEIVER_UPDATE ="WidgetReceiverUpdate";
	 	public static String ACTION_WIDGET_REFRESH ="WidgetReceiverRefresh";
	 	public static String ACTION_PHONE_STATE ="WidgetPhoneState";
	 	public static String ACTION_WIDGET_FAVORITES ="FAVORITES";
	    public static String ACTION_WIDGET_RECENT ="RECENT";
	    public static String ACTION_WIDGET_APP="APP";
	    public static String ACTION_WIDGET_RIGHT="RIGHT";
	    public static String ACTION_WIDGET_LEFT="LEFT";
	    public static String ACTION_WIDGET_TRIGGER ="ActionReceiverTrigger";
	   	/**
	   	 * Set to each instance id in turn during the final update loop, so afterwards it holds the
	   	 * id of the last instance updated.
	   	 */
	   	public static int _WidgetRecentId;
	   	/**
	   	 * Page offset. The left and right actions only switch it between 0 and 12, so slots
	   	 * start+1 to start+12 are shown: 1–12 on the first page and 13–24 on the second.
	   	 */
	   	static int start = 0; 
		/**
		 * Chooses the empty-slot image: "1" gives the plus drawable, "2" a transparent colour,
		 * anything else the white-transparent colour. It is overwritten from the suffix of setting
		 * index 8.
		 */
		String defaultpic="2";
		ReadWriteConfigurationToFile readwrite  = null;
		/**
		 * Cache of recent call-log entries shared by isRecentNumber and the recent branch of
		 * updateWidgetOnInit. It is null until RecentConatcs first runs.
		 */
		static ArrayList<RecentConatcsHolder> Holdervalues;
	   	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// An empty mode string keeps the stored favourites/recent mode, and true forces the call
		// log to be read again.
		updateWidgetOnInit(context, "", true);
	}
	
	@Override
	public void onReceive(final Context context, Intent iIntent) {
		
		
		try
		{
			// Fetched first because the phone-state and trigger branches read settings from it.
			readwrite = ReadWriteConfigurationToFile.getinstance(context);
			
			Uri slotUri=null;
		
			String action = null;
			if (iIntent!=null)
			{ 
			 action = iIntent.getAction();
			 slotUri= iIntent.getData();
			 Log.i(TAG,"onReceive data:=  "+slotUri);
			}
			 if(action!=null)
			{
				Log.i(TAG,"onReceive action:=  "+action);
				
				
				if( ACTION_PHONE_STATE.equals(action)   )
				{
					try
					{
						//reload widget after 2 sec when in recent mode
						
						ArrayList<String> data = readwrite.getKeyConfiguration("0");
						if(data!=null)
						{
							// Index 4 of the key "0" settings is the recent-mode flag. Passing
							// "true" on also writes it back unchanged. A missing list entry throws
							// into the empty catch, so nothing is redrawn.
							String refresh_recent = data.get(4);
						
							if(refresh_recent.equals("true"))
							{
								Thread.sleep(2000);
								updateWidgetOnInit(context,  "true", true);
							}
						}
					}
					catch(Exception e)
					{
						
					}
					
		
				}
				else if( ACTION_WIDGET_APP.equals(action)   )
				{
						//launch apk
						Intent intent = new Intent(context, Touch2DiailMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					
				}
				else if( ACTION_WIDGET_RIGHT.equals(action)   )
				{
						// With start only ever 0 or 12, a right tap turns 0 into 12 and 12 back
						// into 0.
						if(start!=12)
							start=start+12;
						else
							start=0;
						// false keeps the cached Holdervalues, so both pages come from the same
						// call-log snapshot.
						updateWidgetOnInit( context, "", false);
								
					
				}
				else if( ACTION_WIDGET_LEFT.equals(action)   )
				{
						
						// Mirrors the right arrow: 12 becomes 0 and 0 wraps to 12. With two pages,
						// both arrows simply toggle.
						if(start!=0)
							start=start-12;
						else
							start=12;
						updateWidgetOnInit( context, "", false);
							
				}
				else if( ACTION_WIDGET_REFRESH.equals(action)   )
				{
							// Returns to the first page and reloads the call log while keeping the
							// stored mode.
							start=0;
							updateWidgetOnInit( context, "", true);
						
				}
				else if( action.equals(ACTION_WIDGET_FAVORITES))
				{
							start=0;
							// "false" is persisted as favourites mode. The call log is not reread
							// because favourites come from the configuration store.
							updateWidgetOnInit( context, "false", false);  
				
				}
				
				else if( action.equals(ACTION_WIDGET_RECENT))
				{
							start=0;
							// "true" is persisted as recent mode, and the call log is read again
							// so the list is current.
							updateWidgetOnInit( context, "true", true);
				
				}
				else if( ACTION_WIDGET_TRIGGER.equals(action)   )
				{
					 	// The data Uri was set in updateWidgetOnInit: a plain slot number such as
					 	// "5" in favourites mode, or slot and phone joined by "_" such as
					 	// "13_0551234" in recent mode.
					 	String id_data = slotUri.toString();
					 
					 
					 	Log.i(TAG,"ACTION_WIDGET_TRIGGER msg:" + id_data);
						 
						TelephonyManager telephoneManger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					 
						// Calls are started only when no call is ringing or active; otherwise the
						// user only gets a toast.
						if ( telephoneManger.getCallState() == TelephonyManager.CALL_STATE_IDLE)
						{
							
								
								
								// Defaults used when key "0" has no settings. An empty modeRecent
								// does not equal "false", so such a tap goes to the recent branch
								// below.
								String modeRecent = "";
								String askfirst = "false";
								//check if modeRecent
								ArrayList<String> data = readwrite.getKeyConfiguration("0");
								if(data!=null)
								{
									askfirst = data.get(1);
									modeRecent = data.get(4);
									
								}
								
								if(modeRecent.equals("false"))
								{
									// In favourites mode the slot number itself is the
									// configuration key, and index 1 of that entry is the phone
									// number.
									ArrayList<String> slotValues = readwrite.getKeyConfiguration(slotUri.toString());
									
										if(slotValues!=null)
										{
									
											// With ask-first on, the number goes to AskActivity as
											// its data instead of being dialled here.
											if(askfirst.equals("true"))
											{
									
												String number = slotValues.get(1);
												
												Intent intent = new Intent(context, AskActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setData(Uri.parse(number));
												context.startActivity(intent);
										    }
											else
											{
												Toast.makeText(context, "Calling...",Toast.LENGTH_SHORT).show();
												
												//call
												String number = slotValues.get(1);
												String uri = "tel:" + number;
												// ACTION_CALL needs CALL_PHONE at runtime. The early
												// return also skips the super.onReceive call at the
												// end.
												if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
													Toast.makeText(context, "Np permission to make a Call...",Toast.LENGTH_SHORT).show();
													
												return;
													
												}   
												// '#' is encoded as %23 so Uri.parse keeps it in the
												// dialled number instead of treating the rest as a
												// fragment.
												Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri.replace("#", Uri.encode("#"))));
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);	
											}
										}
									
								}
								else
								{
									// Example: "13_0551234".split("_") gives f[1] = "0551234". A
									// Uri without "_" gives length 1, and then nothing happens.
									String f[] = slotUri.toString().split("_");
									
									if(f.length>1)
									{
										// The call is placed directly only when ask-first is off
										// and the number is still in the cached recent list.
										// Otherwise, including when the number is not found, the
										// user is asked through AskActivity.
										if(askfirst.equals("false") && isRecentNumber(context, f[1]))
										{
											
											Toast.makeText(context, "Calling...",Toast.LENGTH_SHORT).show();
										
											//call
											String number = f[1];
											String uri = "tel:" + number;
											if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
												Toast.makeText(context, "Np permission to make a Call...",Toast.LENGTH_SHORT).show();
												
											return;
												
											}   
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri.replace("#", Uri.encode("#"))));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);	
											
										}
										else
										{
											
									
											String number = f[1];
											
											Intent intent = new Intent(context, AskActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setData(Uri.parse(number));
											context.startActivity(intent);
										}
										
									}
									
								}
								 
							 
							}
							else
							{
								 Toast.makeText(context, "Can't Make A Call , Call In Progress",Toast.LENGTH_SHORT).show();
							
							}
							
							
					}
				
			}
		}
		catch(Exception e)
		{
			// Exceptions from any branch are only logged, and the broadcast still reaches super.
			Log.i(TAG,"onReceive Exception " + e.getMessage());
		}

		// AppWidgetProvider.onReceive routes the standard widget broadcasts, such as
		// APPWIDGET_UPDATE to onUpdate. Custom actions fall through it.
		super.onReceive(context, iIntent);
	}

	/**
	 * Loads the recent list on first use. The comparison is an exact string match against the
	 * dash-stripped numbers that RecentConatcs stores, which are also the numbers put into the
	 * recent slot Uris.
	 */
	private boolean isRecentNumber(Context context, String number)
	{
		if(Holdervalues == null)
			RecentConatcs(context);
		if(Holdervalues == null || number == null)
			return false;
		for(RecentConatcsHolder h : Holdervalues)
		{
			if(number.equals(h.phone))
				return true;
		}
		return false;
	}


  
   
    /**
     * Decodes a picture file at reduced size and, for paths containing "storage", rotates it
     * upright from its EXIF orientation. It returns null if the file cannot be opened or decoded.
     */
    public Bitmap decodeFile(String filePath,Context context) {

	Bitmap	resized = null ;
		

		try {
			
			 BitmapFactory.Options options=new  BitmapFactory.Options();
		      options.inJustDecodeBounds = true;
		      BitmapFactory.decodeFile(filePath,options);

		      FileInputStream fis = new FileInputStream(filePath);
		      BitmapFactory.Options opts = new BitmapFactory.Options();
		      // A sample size of 2 halves each side, so a 1000x800 photo decodes to 500x400.
		      // ARGB_4444 uses 2 bytes per pixel, which keeps the bitmap sent through RemoteViews
		      // small.
		      opts.inSampleSize = 2;
		      opts.inJustDecodeBounds = false;
		      opts.inScaled = false;
		      opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		      
			  Bitmap bmp =  BitmapFactory.decodeStream(fis, null, opts);
			  resized = bmp;
			  
			  // EXIF is read only for paths containing "storage". Other paths keep the decoded
			  // orientation.
			  if(bmp != null && filePath.contains("storage"))// check if its the local path
				{
	
					ExifInterface exif = null;
				    try {
				        File pictureFile = new File(filePath);
				        exif = new ExifInterface(pictureFile.getAbsolutePath());
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
				    // Starts as normal so that a missing or unreadable EXIF block leaves the
				    // matrix as identity.
				    int orientation = ExifInterface.ORIENTATION_NORMAL;
				    
				    if (exif != null){
				        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				    }

				    Matrix matrix = new Matrix();
				    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				        matrix.postRotate(90);
				    }
				    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				        matrix.postRotate(180);
				    }
				    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				        matrix.postRotate(270);
				    }
	
				    // createBitmap applies the rotation. For 90 and 270 degrees the result's width
				    // and height are swapped relative to bmp.
				    resized = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					
				}
			  
			   fis.close();
			
			

		} catch (IOException e) {
	       e.printStackTrace();
			
		}
		// Null here means the caller shows its placeholder image instead.
		return resized;
	 
		}
	    
	    
	    /*
	     *  get Bitmap from Uri it will translate the pic depending if it's from Uri or disk
	     */
	    public Bitmap scaleDownBitmap(String uri_file ,Context context) {
	    	Bitmap mBitmap = null;
	    
	    	try {
	
	    	    InputStream stream = null;
	    	    // An empty path, as stored for contacts without a photo, leaves mBitmap null.
	    	    if(!uri_file.equals(""))
	    	    {
	    	    	// Paths containing "contacts" are contact URIs built by RecentConatcs, so the
	    	    	// photo is read through the contacts provider instead of from a file.
	    	    	if( !uri_file.contains("contacts"))
	    	    	{
	    		    	mBitmap = decodeFile(uri_file, context);
	    	    	}
	    	    	else
	    	    	{
	    	    		 stream = ContactsContract.Contacts.openContactPhotoInputStream( context.getContentResolver(),Uri.parse(uri_file) );
	    	    	}
	    	    	
	    	    	
	    	        if (stream != null) { 
	    	           
	    	           mBitmap  = BitmapFactory.decodeStream(stream); 
	    	        }
	    	        stream.close();
	    	     
	    	    }
	
	    	    
	    	}catch(Exception e ){
	   
	    	}
	    		  
	    	
	   	 	return mBitmap;
	   	 }
	    
	    	   
	   	
	   	/**
	   	 * Maps a slot position within the page (1 to 12) to its image and text view ids: index 0
	   	 * is the ImageView and index 1 the TextView. Positions outside 1 to 12 fall back to slot
	   	 * 1. Callers pass i - start, which stays in range.
	   	 */
	   	private  ArrayList<Integer> getids(int i)
	   	{
	   		
	   		ArrayList<Integer> ids = new ArrayList<Integer>();
	   		switch (i) {
	   		case 1:
	   		{
	   			ids.add( (R.id.imageView1));
	   			ids.add( (R.id.textView1));
	   		}
	        break;

	        case 2:
	   		{
	   			ids.add((R.id.imageView2));
	   			ids.add((R.id.textView2));
	   			
	   		}
	        break;

	        case 3:  
	        {
	        	ids.add((R.id.imageView3));
	   			ids.add((R.id.textView3));
	        }
	        break;

	        case 4: 
	        {
	        	ids.add((R.id.imageView4));
	   			ids.add((R.id.textView4));
	   			
	        }
	        
	        break;
	        case 5:
	        {
	        	ids.add((R.id.imageView5));
	   			ids.add((R.id.textView5));
	        }
	        break;
	        case 6:
	        { 
	        	ids.add((R.id.imageView6));
	   			ids.add((R.id.textView6));
	   			
	        }
	        break;
	        case 7:
	        {
	        	ids.add((R.id.imageView7));
	   			ids.add((R.id.textView7));
	        }
	        break;
	        case 8: 
	        {
	        	ids.add((R.id.imageView8));
	   			ids.add((R.id.textView8));
	        }
	        break;
	        case 9:
	        {
	        	ids.add((R.id.imageView9));
	   			ids.add((R.id.textView9));
	        }
	        break;
	        case 10:
	        {
	        	ids.add((R.id.imageView10));
	   			ids.add((R.id.textView10));
	        }
	        break;
	        case 11:
	        {
	        	ids.add((R.id.imageView11));
	   			ids.add((R.id.textView11));
	        
	        }
	        break;
	    
	        case 12:
	        {
	        	ids.add((R.id.imageView12));
	   			ids.add((R.id.textView12));
	        
	        }
	        break;

	        default:
	        	ids.add((R.id.imageView1));
	   			ids.add((R.id.textView1));
	        
	   		}
	   		
	   		
	   		return ids;
	   	
	   	}
	    
			
			/* get Recent Contacts From Contacts Provider
			 * 
			 */
		private void RecentConatcs(Context context)
		{
			
			
			try
			{
				// Dedupe keys: contact names for rows that carry a cached name, and dash-stripped
				// numbers for rows without one.
				ArrayList<String> seenKeys = new ArrayList<String>();
				
				
				 // The list is replaced before the permission check, so without READ_CALL_LOG it
				 // stays empty rather than null. It is then not reloaded lazily, and every slot
				 // shows as empty.
				 Holdervalues = new ArrayList<RecentConatcsHolder>();
				
			        String projection[] = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME };
			        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(context, "Np permission to READ_CALL_LOG",Toast.LENGTH_SHORT).show();
					
						return;  
						
					}
			        // DATE DESC puts the newest calls first, so the first 24 distinct entries are
			        // the most recent.
			        Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, android.provider.CallLog.Calls.DATE + " DESC");
			        // i starts at 1 and grows only when an entry is added, so at most 24 entries
			        // are kept, enough for two pages of 12. After the 24th entry i is 25, and the
			        // next row breaks out of the loop.
			        int i = 1;
	
			        if (cur != null)
			        {
			            while (cur.moveToNext())
			            {
			            	try
			    			{
					                String name = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
					                if(i<=24)
					                {
						                String phone = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
						                
						                if(name!=null && !name.equals(""))
						                {
						                	 if(!seenKeys.contains(name))
									         {
									             i++;
									             seenKeys.add(name); 
									             
									             String[] projection2 = new String[] { ContactsContract.PhoneLookup._ID};
	
									             // Looks up the contact by phone number to find its
									             // id. If no contact matches, the id stays "0".
									             Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
									             Cursor cur2 = context.getContentResolver().query(lookupUri, projection2, null, null, null);
				
									             String contactId = "0";
									             if (cur2.moveToFirst()) {
										            
										            contactId = cur2.getString(cur2.getColumnIndex(ContactsContract.PhoneLookup._ID));
										           
									             }
				
									             int contactid_int = Integer.parseInt(contactId);
									             
									            
									             Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid_int);
								             
							            
									    		String Path = "";
									    		
									    		// The photo stream is opened only to test whether
									    		// the contact has a photo. It is closed right away
									    		// and the contact URI is stored, so scaleDownBitmap
									    		// can reopen it later.
									    		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream( context.getContentResolver(),contactUri);
									    		if (input != null) {
								            				try {
																input.close();
															} catch (IOException e) {
																e.printStackTrace();
															}
								            				Path =  contactUri.toString(); 
								           				
								    		      
								    		    }
									    		 if(!cur2.isClosed())
							            			cur2.close();
									                 
									                 // Dashes are removed so the stored number matches
									                 // the split slot Uri and the isRecentNumber
									                 // comparison.
									                 String PhoneFix = phone.replace("-","");						                 				    	
				
						                   	 
									    	 RecentConatcsHolder H1 = new RecentConatcsHolder();
									    	 H1.name = name;
				
									    	 H1.phone =PhoneFix ;
									    	 
									    	 H1.FilePath = Path;
									    	 
									    	 Holdervalues.add(H1);
									    	 
									     
									     
									 }
						                
						                }
						                else
						                {
						                	 RecentConatcsHolder H1 = new RecentConatcsHolder();
						                	String PhoneFix = phone.replace("-","");
				                			
						                	 // Numbers of zero or one character are skipped and do
						                	 // not use up one of the 24 places.
						                	 if(PhoneFix.length()>1)
						                	 {
						                		 
							                	 if(!seenKeys.contains(PhoneFix))
											     {
							                		
							                		 i++;
											         
											        
											         seenKeys.add(PhoneFix);
											     
											         H1.name = PhoneFix;
									    			 
												     
										    		 H1.phone = PhoneFix;
										    			
										    		 H1.FilePath = "";
												      
										    		
										    		 Holdervalues.add(H1);
											     }
						                	 }
						                	
							    			 
						                }
				              }
					                else
					                {
					                	// enough entries collected
					                	break;
					                }
			              
			    		 }
			    		catch(Exception e)
			    		{
			    			
			    		}
			             
			            }
			            
			            
			            // The cursor is closed only after the loop. An exception inside one row
			            // skips only that row through the per-row catch.
			            if(!cur.isClosed())
			            	cur.close();
			        }
			
		      
			      if(seenKeys!=null)
			      {
				    	 seenKeys.clear();
				    	 
			      }
			      
			      
			     
			}
			catch(Exception e)
			{
				
			}
		}

	
		/**
		 * isrecentbutton "" keeps the stored mode, while "true" or "false" switches to that mode
		 * and saves it. refreshConatcts forces a new call-log read even when Holdervalues is
		 * already loaded.
		 */
		private void updateWidgetOnInit( Context context, String isrecentbutton , boolean refreshConatcts)
		{
			
			try { 
				
				Log.i(TAG,"updateWidgetOnInit");
		
				// Click target for empty slots. It has no action, so onReceive only hands it to
				// super.
				Intent intent = new Intent(context,WidgetRecent.class);
				RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_recent);
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
			
				String isrecent=isrecentbutton;
				String stylecomponent ="";
				String pic_style = "1";
				
				int textstyle  = 1;
	
				readwrite = ReadWriteConfigurationToFile.getinstance(context);
				
				// One RemoteViews is built and then applied to every instance found here.
				int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetRecent.class));
			    
				Log.i(TAG,"WidgetRecent ID length: " + ids.length);
					
				try
				{
					ArrayList<String> data = readwrite.getKeyConfiguration("0");
					
					// With no settings yet, defaults are written and this pass draws in recent
					// mode with the blue border.
					if(data==null)
					{
						readwrite.writeAppSettingDefault();
						views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.borderblue);	
						isrecent = "true";
					}
					else
					{
						
						textstyle = Integer.parseInt(data.get(10));
						
						stylecomponent = data.get(2);
										 
									
						if(stylecomponent.equals("StyleBlue"))
							views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.borderblue);	
						else if(stylecomponent.equals("StylePink"))
							views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.borderpink);
						else if(stylecomponent.equals("StyleBlack"))
							views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.borderblack);
						else if(stylecomponent.equals("StyleWhite"))
							views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.borderwhite);
						else if(stylecomponent.equals("StyleGray"))
							views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.bordergray);
						else
							views.setInt(R.id.RelativeLayoutRecent, "setBackgroundResource", R.drawable.bordersemi);
						
						
						try
						{
							// A parse or index failure in this block lands in the catch below,
							// which saves recent mode with ask-first off.
							if(isrecentbutton.equals(""))
							{
								isrecent =  data.get(4);
							}
							else{
								  data.set(4, isrecentbutton);
								  readwrite.writeConfigurationByKey("0", data); 
								 
							}
						}
						catch(Exception e)
						{
							// fall back to recent mode without asking first
							data.set(1, "false");
							data.set(4, "true");
							readwrite.writeConfigurationByKey("0", data);
							isrecent = "true";
						}
						
						pic_style = data.get(8); 
						
						// Example: "3_1" gives pic_style "3" (contact2 placeholder) and defaultpic
						// "1" (plus icon on empty slots).
						String[] styleParts = pic_style.split("_");
						pic_style = styleParts[0];
						if(styleParts.length>1)
							defaultpic=styleParts[1]; //plus 1 default 2 , 3 place holder
					}
				
					if(isrecent.equals("true"))
					{
						Log.i(TAG,"modeRecent = true");
						// Paging passes false, so an already loaded list is reused and page two
						// continues from the same snapshot.
						if(refreshConatcts || Holdervalues == null)
							RecentConatcs(context);
						
						// The pressed background marks which mode button is active.
						views.setInt(R.id.Recentbutton, "setBackgroundResource", R.drawable.pressbordersemi);	
						views.setInt(R.id.T2Dbutton, "setBackgroundResource", R.drawable.cornersbordersemi);
					}
					else
					{
						Log.i(TAG,"modeRecent = false");
						views.setInt(R.id.Recentbutton, "setBackgroundResource", R.drawable.cornersbordersemi);	
						views.setInt(R.id.T2Dbutton, "setBackgroundResource", R.drawable.pressbordersemi);
					}
				}
				catch(Exception e)
				{
					Log.i(TAG,"Exception  =" + e.getMessage());
				}
				
				try
				{
				// The loop covers start+1 to start+12, which is twelve slots. For start 12 that is
				// slots 13 to 24.
				int stop = start + 13;
				 
				
				for (int i=start+1; i<stop; i++) {
					
					Intent intent1 = new Intent(context,WidgetRecent.class);
					// The per-slot type and data make each slot's Intent distinct for
					// Intent.filterEquals. Without them, getBroadcast with request code 0 would
					// hand every slot the same PendingIntent.
					intent1.setType(TAG+Integer.toString(i));
				 	intent1.setAction(ACTION_WIDGET_TRIGGER);
				 	String strI = Integer.toString(i);
				 	Uri slotUri = Uri.parse(strI);
				 
		 			
		 			ArrayList<Integer> GetIds = null;
				
					
		 			GetIds = getids(i-start);
						 
					if(!isrecent.equals("true") )
					{
						// Favourites are keyed by absolute slot number, so page two reads keys
						// "13" to "24".
						ArrayList<String> slotValues =  readwrite.getKeyConfiguration(strI); 
						
						if(slotValues!=null)
						{
							
						    final  String uri_file = slotValues.get(3);
							final  String name = slotValues.get(0);
							 
							Bitmap bmp=scaleDownBitmap(uri_file, context); 	

							// Text style 1 uses the transp background, 2 uses whitetranspempty,
							// and any other value uses the platform transparent colour.
							if(textstyle==1)
							{
								views.setTextViewText(GetIds.get(1),  name);
								views.setInt(GetIds.get(1), "setBackgroundResource",R.color.transp);
							}
							else if(textstyle==2)
							{
								views.setTextViewText(GetIds.get(1),  name);
								views.setInt(GetIds.get(1), "setBackgroundResource",R.color.whitetranspempty);
								
							}
							else 
							{
								views.setTextViewText(GetIds.get(1),  name);
								views.setInt(GetIds.get(1), "setBackgroundResource",android.R.color.transparent);
								
							}
							
		 				if (bmp!= null)
						{
							views.setImageViewBitmap(GetIds.get(0),bmp);
				
						} else {
							
							if(pic_style.equals("1"))
							{
								views.setImageViewResource(GetIds.get(0),R.drawable.contact);
							}
							else if(pic_style.equals("2"))
							{
								views.setImageViewResource(GetIds.get(0),R.color.transpbackground);
							}
							else
							{
								views.setImageViewResource(GetIds.get(0),R.drawable.contact2);
							}
							
						}	
						
			
						
					 	intent1.setData(slotUri);
						
					 	// Tapping the image sends ACTION_WIDGET_TRIGGER with the slot number as
					 	// data.
					 	PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent1, 0);
						views.setOnClickPendingIntent(GetIds.get(0), pending);
						
					}
					else
					{
					
						//display empty images 
						PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
						if(defaultpic.equals("1"))
						{
							views.setImageViewResource(GetIds.get(0), R.drawable.plus);
						}
						else if(defaultpic.equals("2"))
						{
							views.setImageViewResource(GetIds.get(0), R.color.transpbackground);
						}
						else
						{
							views.setImageViewResource(GetIds.get(0), R.color.whitetranspempty);
						}
						
						if(textstyle==1)
						{
							views.setTextViewText(GetIds.get(1), "");
							views.setInt(GetIds.get(1), "setBackgroundResource",R.color.transp);
							
						}
						else if(textstyle==2)
						{
							views.setTextViewText(GetIds.get(1), "");
							views.setInt(GetIds.get(1), "setBackgroundResource",R.color.whitetranspempty);
							
						}
						else if(textstyle==3 || textstyle==4)
						{
							views.setTextViewText(GetIds.get(1), "");
							views.setInt(GetIds.get(1), "setBackgroundResource",android.R.color.transparent);
							
						}
						
						views.setOnClickPendingIntent(GetIds.get(0), pending);
						
					}
					}//end non recent
					else if(Holdervalues!=null)
					{
							
					
						// Holdervalues is indexed by absolute slot, so slot 13 reads entry 12.
						// With 15 entries, page two shows 3 contacts and 9 empty slots.
						if(i-1< Holdervalues.size() )
						{
							
							// The phone is appended after "_" so onReceive can split it back out
							// without rereading the list.
							Uri recentSlotUri = Uri.parse(strI+"_"+Holdervalues.get(i-1).phone);
							
							String uri_file = Holdervalues.get(i-1).FilePath;
							String name = Holdervalues.get(i-1).name;
						
							if(textstyle==1)
							{
								views.setTextViewText(GetIds.get(1), name);
								views.setInt(GetIds.get(1), "setBackgroundResource",R.color.transp);
							}
							else if(textstyle==2)
							{
								views.setTextViewText(GetIds.get(1), name);
								views.setInt(GetIds.get(1), "setBackgroundResource",R.color.whitetranspempty);
															
						    }
							
							else if(textstyle==3 || textstyle==4)
							{
								views.setTextViewText(GetIds.get(1), name);
								views.setInt(GetIds.get(1), "setBackgroundResource",android.R.color.transparent);	
							}
							
							// FilePath is either "" or a contact URI, and scaleDownBitmap handles
							// both.
							Bitmap bmp=scaleDownBitmap(uri_file, context); 	
									
							if (bmp!= null)
							{
								views.setImageViewBitmap(GetIds.get(0),bmp);
					
							} else {
								
								if(pic_style.equals("1"))
								{
									views.setImageViewResource(GetIds.get(0),R.drawable.contact);
								}
								else if(pic_style.equals("2"))
								{
									views.setImageViewResource(GetIds.get(0),R.color.transpbackground);
								}
								else
								{
									views.setImageViewResource(GetIds.get(0),R.drawable.contact2);
								}
								
							}
							
				
							
							intent1.setData(recentSlotUri);
							PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent1, 0);
							views.setOnClickPendingIntent(GetIds.get(0), pending);
						}
						else
						{
							
							//display empty images 
							PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
							if(defaultpic.equals("1"))
							{
								views.setImageViewResource(GetIds.get(0), R.drawable.plus);
							}
							else if(defaultpic.equals("2"))
							{
								views.setImageViewResource(GetIds.get(0), R.color.transpbackground);
							}
							else
							{
								views.setImageViewResource(GetIds.get(0), R.color.whitetranspempty);
							}
							
							views.setOnClickPendingIntent(GetIds.get(0), pending);
							
							if(textstyle==1)
							{
								views.setTextViewText(GetIds.get(1), "");
								views.setInt(GetIds.get(1), "setBackgroundResource",R.color.transp);
								
							}
							else if(textstyle==2)
							{
								views.setTextViewText(GetIds.get(1), "");
								views.setInt(GetIds.get(1), "setBackgroundResource",R.color.whitetranspempty);
								
							}
							else if(textstyle==3 || textstyle==4)
							{
								views.setTextViewText(GetIds.get(1), "");
								views.setInt(GetIds.get(1), "setBackgroundResource",android.R.color.transparent);	
								
							}
						}
						
					}//end intialize recent
					
				
			    }
				
				
				try
				{
					// Each button gets its own action, so the five PendingIntents stay distinct
					// despite sharing request code 0.
					Intent intent0 = new Intent(context,WidgetRecent.class);
					intent0.setAction(WidgetRecent.ACTION_WIDGET_FAVORITES);
					PendingIntent pending0 = PendingIntent.getBroadcast(context, 0, intent0, 0);
					views.setOnClickPendingIntent(R.id.T2Dbutton, pending0);
					
					intent0 = new Intent(context,WidgetRecent.class);
					intent0.setAction(WidgetRecent.ACTION_WIDGET_RECENT);
					pending0 = PendingIntent.getBroadcast(context, 0, intent0, 0);
					views.setOnClickPendingIntent(R.id.Recentbutton, pending0);
					
					
					intent0 = new Intent(context,WidgetRecent.class);
					intent0.setAction(WidgetRecent.ACTION_WIDGET_RIGHT);
					pending0 = PendingIntent.getBroadcast(context, 0, intent0, 0);
					views.setOnClickPendingIntent(R.id.widgetArrowright, pending0);
				
					intent0 = new Intent(context,WidgetRecent.class);
					intent0.setAction(WidgetRecent.ACTION_WIDGET_LEFT);
					pending0 = PendingIntent.getBroadcast(context, 0, intent0, 0);
					views.setOnClickPendingIntent(R.id.widgetArrowleft, pending0);
					
					intent0 = new Intent(context,WidgetRecent.class);
					intent0.setAction(WidgetRecent.ACTION_WIDGET_APP);
					pending0 = PendingIntent.getBroadcast(context, 0, intent0, 0);
					views.setOnClickPendingIntent(R.id.Appbutton, pending0);
					
				}
				catch(Exception e)
				{
					Log.i(TAG,"Updatebutton Exception: " +e.getMessage());
				} 
				}
				catch(Exception e)
				{
					Log.i(TAG,"Updatebutton Exception: " +e.getMessage());
				}
				

				// Every instance receives the same views, so all instances show the same page and
				// mode.
				for ( int i = 0; i < ids.length; ++i ) 
				{
					_WidgetRecentId = ids[i];
					Log.i(TAG,"WidgetRecent ID" +_WidgetRecentId);
				
				    if (_WidgetRecentId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				    {
				    	Log.i(TAG,"WidgetRecent ID" +_WidgetRecentId);

						Log.i(TAG,"updateAppWidget _WidgetRecentId: " +Integer.toString(_WidgetRecentId));
				    	manager.updateAppWidget(_WidgetRecentId, views);
				    }
	        	}
				
			 
		}
		catch(Exception e)
		{
			Log.i(TAG,"updateWidgetOnInit Exception: " +e.getMessage());
		}
				
		
	}
}
