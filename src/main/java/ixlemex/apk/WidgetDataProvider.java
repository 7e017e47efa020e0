/*
 * Supplies the rows of a home-screen collection widget, each row holding three image-and-label
 * cells. The intent action picks the mode: "0" (or no action) shows entries stored in
 * ReadWriteConfigurationToFile, and any other action shows distinct recent callers read from the
 * call log. onCreate and onDataSetChanged call initData to rebuild the bordered row template. In
 * recent mode getCount refills Holdervalues before getViewAt reads it by index. getViewAt clones
 * the template and fills each cell's picture, label and click intent, using the contact, namestyle
 * and plusoption values read from slots of configuration key "0".
 */
package ixlemex.apk;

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
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory 
{
	/**
	 * Configuration store shared with the settings screens; key "0" holds the widget-wide
	 * settings, and keys from 1 upward hold one cell each.
	 */
	ReadWriteConfigurationToFile readwrite = null;
	/**
	 * Recent callers in newest-first order, rebuilt by RecentConatcs on each getCount call in
	 * recent mode and read by getViewAt at index 3 * position + i - 1.
	 */
	ArrayList<RecentConatcsHolder> Holdervalues = new ArrayList<RecentConatcsHolder>();
	List<String> mCollection = new ArrayList<String>();
	Context mContext = null;
	
	/**
	 * Extra key under which getViewAt stores a cell's phone number in that cell's fill-in intent.
	 */
	public static String ACTION_WIDGET_TRIGGER = "ActionReceiverTrigger";
    private static final String TAG = "WidgetDataProvider";
    
    /**
     * Placeholder icon choice, taken from the part of slot 8 before the underscore: "1" gives the
     * contact drawable, "2" a transparent color, and anything else contact2.
     */
    String contact = "1";
    /**
     * "0" selects configured mode; any other value, taken from the intent action, selects
     * recent-calls mode.
     */
    String contact_type = "0";
    /**
     * Label background from slot 10 of key "0": 1 is transp, 2 is whitetranspempty, and any other
     * value is fully transparent.
     */
    int namestyle = 0;
    /**
     * Row template that initData styles with the border of slot 2 of configuration key "0";
     * getViewAt builds each row on a copy of it.
     */
    RemoteViews row = null;
    
    public WidgetDataProvider(Context context, Intent intent)
	{
    	mContext = context;
    	readwrite = ReadWriteConfigurationToFile.getinstance(context);
    	// A null action leaves the default "0", so the factory falls back to configured mode.
    	if(intent.getAction() != null)
    		contact_type = intent.getAction();
	}
 
   public void onDestroy()
    {
    }
	
    public void onCreate()
    {
        initData();
    }
 
    public void onDataSetChanged()
    {
        initData();
    }
    
    public int getCount() 
    {
        Log.i(TAG, "getCount:");
    	if(contact_type.equals("0"))
    	{
    		// Eight rows of three cells, which getViewAt maps to configuration keys 1 through 24.
    		return 8; // No of buttons
    	}
    	else
    	{
    		// The list is cleared and refilled here, so getViewAt sees the call log as it was at
    		// the latest count.
    		Holdervalues.clear();

	        RecentConatcs();
	        int count = 0;
	        // Rows of three: 18 entries give 6 rows, and 7 entries give 3 rows.
	        count = (Holdervalues.size() + 2) / 3;
	        
	        Log.i(TAG, "getCount:" + count);
	        return count;
    	}
    }  

    // Fetching data from Device logs when requested
    private void RecentConatcs() 
    {
    	try
        {
	        // Names or bare numbers already added, so each caller appears at most once even if
	        // they called many times.
	        ArrayList<String> seenKeys = new ArrayList<String>();
	        String[] projection = new String[] 
			        {
				        android.provider.CallLog.Calls.NUMBER,
				        android.provider.CallLog.Calls.CACHED_NAME, 
			        };
	
	        // Without READ_CALL_LOG the list is left as it is and only a toast is shown, from the
	        // main thread since the factory runs on a worker thread without a message loop.
	        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) 
	        {			
	        	new Handler(Looper.getMainLooper()).post(new Runnable() {
	        		public void run() {
	        			Toast.makeText(mContext, "Np permission to read Call log", Toast.LENGTH_SHORT).show();
	        		}
	        	});
	  	        return;
	        }
	        // Newest calls come first, so the entries kept are the most recent distinct callers.
	        Cursor c = mContext.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, projection, null, null, android.provider.CallLog.Calls.DATE + " DESC");
	        if (null!=c) 
	        {
	            // Counter starts at 1 and grows with each entry added, so the loop stops at 18
	            // entries: after the 18th, Counter is 19 and the next row breaks out.
	            int Counter = 1;
	        	while (c.moveToNext()) 
	        	{
	        		// A row that throws is skipped silently and the loop goes on with the next
	        		// call.
	        		try
	        		{
			            String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
			            if(Counter <= 18)
			            {
				            String phone = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				            RecentConatcsHolder data = new RecentConatcsHolder();
				            // Named calls are deduplicated by cached name; unnamed calls go to the
				            // branch below and are deduplicated by number.
				            if(name != null && !name.equals(""))
				            { 
				            	if(!seenKeys.contains(name)) 
					            {
				            		Counter++;
					            	seenKeys.add(name);
					            	
					            	String[] proj = new String[]{ ContactsContract.PhoneLookup._ID };
					
					    		    // encode the phone number and build the filter URI
					    		    Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

								    Cursor cursor =  mContext.getContentResolver().query(contactUri, proj, null, null, null);
								    // Stays "0" when the number matches no contact.
								    String contactId = "0";
								
								    if(cursor.moveToFirst()) 
								    	contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
								
								    int intContactId = Integer.parseInt(contactId);
								    Uri photouri = ContentUris.withAppendedId (ContactsContract.Contacts.CONTENT_URI, intContactId);
								    // The photo stream is opened only to see whether a photo
								    // exists, and is closed at once; getViewAt reopens it from the
								    // stored URI.
								    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(),photouri);
					            	// With no photo the path becomes empty, which makes getViewAt
					            	// show a placeholder icon instead of a picture.
					            	if (input == null)
					            		photouri = Uri.parse("");
					            	else
					            	{
					            		try
					            		{
					            			input.close();
					            		}
					            		catch (IOException e)
					            		{
					            			e.printStackTrace();
					            		}
					            	}
					
					            	if(!cursor.isClosed())
					            		cursor.close();
					            	
					            	data.name = name;
						            // Dashes are removed from the stored number, so 555-0101 is
						            // kept as 5550101.
						            data.phone = phone.replace("-", "");
						            data.FilePath = photouri.toString();
						            Holdervalues.add(data);
					            }
				            }
				            else
				            {
				            	data = new RecentConatcsHolder();
				            	
				            	phone = phone.replace("-", "");
				            	// Numbers of one character or none after dash removal are not
				            	// added.
				            	if(phone.length() >1)
				            	{
				            		if(!seenKeys.contains(phone))
				            		{
				            			Counter++;
					            		seenKeys.add(phone);
					            		data.name = phone;
							            data.phone = phone.replace("-", "");
							            data.FilePath = "";
							            Holdervalues.add(data);
				            		}
				            	}
				            }
			            }
			            else
			            	break;
	        		}
	            	catch(Exception e)
	            	{
	            	}
		        }
	        	if(!c.isClosed())
	            	c.close();
        }
        }catch(Exception e1)
        {
        	e1.printStackTrace();
        }
         
    }
    
    /**
     * Decodes an image file at half width and half height with two bytes per pixel. For example, a
     * 800x600 file becomes 400x300. It returns null when the file can't be read or decoded.
     */
    public Bitmap decodeFile(String f,Context context)
    {
    	Bitmap b = null;
    	try 
    	{
    		//Decode image size
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		// This first pass reads only the image bounds and allocates no pixels.
    		o.inJustDecodeBounds = true;
    	 
    		BitmapFactory.decodeFile(f, o);
    	 
    		FileInputStream fis = new FileInputStream(f);
    		BitmapFactory.Options o2 = new BitmapFactory.Options();
    		// A sample size of 2 keeps every second pixel in each direction, which cuts memory to
    		// a quarter.
    		o2.inSampleSize=2;
    		o2.inJustDecodeBounds = false;
    		o2.inDither=false;
    		o2.inScaled=false;
    		o2.inPreferredConfig = Bitmap.Config.ARGB_4444;
    		b = BitmapFactory.decodeStream(fis, null, o2);
    		fis.close();
    		 
    	} catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
    	
    	return b;
    }
    
    // For checking for the Bitmap File 
    public Bitmap scaleDownBitmap(String photoUri, Context context) 
    {
    	// An empty path returns null. A path without "contacts" is decoded as a file, and any
    	// other path is opened as a contact photo URI. Any exception also gives null, so callers
    	// only need to test for null.
    	Bitmap SelectedImages =null;
    	try
    	{
    		if(photoUri.equals(""))
    		{
    			
    		}
    		else
    		{
    			if(!photoUri.contains("contacts"))
	    		{
	    			SelectedImages = decodeFile(photoUri,context);
	    	    	 
	    		}
	    		else
	    		{
		    		InputStream iis = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),Uri.parse(photoUri));
		    		if(iis != null) 
		    		{
		    			SelectedImages = BitmapFactory.decodeStream(iis);
		    			try
		    			{
		    				iis.close();
		    			}
		    			catch(Exception e)
		    			{
		    			}
		    		}
	    		}
    		}
    	}
    	catch(Exception e)
    	{
    		SelectedImages = null;
    	}
    	
    	return SelectedImages;
    }
    
    /**
     * Only logs the button id.
     */
    void clickDoAction(int bid, boolean other) 
    {
	    Log.i(TAG, "clickDoAction:" + bid);
    }
    
    // For setting content in the Widget Grid when loading and changing any content 
    public RemoteViews getViewAt(int position) 
    {
    	// Builds one row. In configured mode cell i reads configuration key 3 * position + i, so
    	// row 2 reads keys 7, 8 and 9 (key "0" holds the widget-wide settings). In recent mode it
    	// reads entry 3 * position + i - 1 of the 0-based list, so row 0 starts with the newest.
    	RemoteViews rv = null;
    	String NameVal = "";
        String FilePath= "";
        String PhoneVal= "";
        String plusoption = "2";
        try 
        {
            // Each row gets a copy, so settings applied to one row never change the shared
            // template.
            rv = row.clone();
            
            
            // Slot 8 holds "icon_plus", so "1_2" gives contact "1" and plusoption "2"; without an
            // underscore, plusoption keeps its default "2".
            ArrayList<String> Vals = readwrite.getKeyConfiguration("0");
            if (null != Vals) 
            {
            	namestyle = Integer.parseInt(Vals.get(10));
            	contact = Vals.get(8);
    			String[] styleParts = contact.split("_");
    			contact = styleParts[0];
    			if(styleParts.length >1)
    				plusoption = styleParts[1];
            }
            
            int number_of_display = 3;
            for(int i = 1; i <= number_of_display; i++)
	        {
            	if(namestyle == 1)
            		rv.setInt(get_text_id(i),"setBackgroundResource",R.color.transp);
            	else if(namestyle == 2)
            		rv.setInt(get_text_id(i),	"setBackgroundResource",R.color.whitetranspempty);
            	else
            		rv.setInt(get_text_id(i),	"setBackgroundResource",android.R.color.transparent);
            	if(contact_type.equals("0"))
            	{
		            // Configuration slots per cell: 0 is the name, 1 the phone and 3 the picture
		            // path.
		            ArrayList<String> data = readwrite.getKeyConfiguration(Integer.toString((3 * position)+i));
		            if (null != data) 
		            {
		            	FilePath = data.get(3);
		                NameVal = data.get(0);
		                PhoneVal = data.get(1);
		            }
		            else
		            {
		            	FilePath = "";
		            	NameVal = "";
		            	PhoneVal = "";
		            }
            	}
            	else
            	{
            		// Cells beyond the end of the list stay blank. For example, with 7 callers,
            		// row 2 fills only index 6, and indexes 7 and 8 are empty.
            		if(Holdervalues != null && Holdervalues.size() > ((3 * position)+i-1))
            		{
            			FilePath = Holdervalues.get((3 * position)+i-1).FilePath;
            			NameVal = Holdervalues.get((3 * position)+i-1).name;
            			PhoneVal = Holdervalues.get((3 * position)+i-1).phone;
            		}
            		else
            		{
            			FilePath = "";
            			NameVal = "";
            			PhoneVal = "";
            		}
            	}
            	
	            if (!FilePath.equals("")) // Checking for the particular button file path is valid
	            {
	                Intent intent = new Intent();
	                // The number goes both in the extra and as the intent data.
	                intent.putExtra(ACTION_WIDGET_TRIGGER, PhoneVal);
	                intent.setData(Uri.parse(PhoneVal));
	                rv.setOnClickFillInIntent(get_image_id(i), intent);
	                
		    		Bitmap originalBitmap = scaleDownBitmap(FilePath,mContext);
		    		
		    		if(originalBitmap != null)
		    		{	    			
		    			// Paths containing "storage" are treated as gallery files and turned
		    			// upright by their EXIF orientation; contact photos are shown as decoded.
		    			if (FilePath.contains("storage")) // For rotating according to the orientation if the content is from Device Gallery
		    			{
		    				ExifInterface ei = null;
		    				try 
			    			{
		    					File fhandler = new File(FilePath);
		    					ei = new ExifInterface(fhandler.getAbsolutePath());
			    			}
		    				catch (IOException e) 
			    			{
			    				e.printStackTrace();
							}
		    				
		    		        // If the EXIF data can't be read, orientation stays normal and the
		    		        // matrix below stays the identity, so the bitmap is only copied.
		    		        int orientation = ExifInterface.ORIENTATION_NORMAL;
		    		        
		    		        if(null != ei)
		    		        	orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    		
		    		        
		    		        Matrix matrix = new Matrix();
		    		        switch (orientation) {

		    		            case ExifInterface.ORIENTATION_ROTATE_90:
		    		                matrix.postRotate(90);
		    		                break;

		    		            case ExifInterface.ORIENTATION_ROTATE_180:
		    		                matrix.postRotate(180);
		    		                break;

		    		            case ExifInterface.ORIENTATION_ROTATE_270:
		    		                matrix.postRotate(270);
		    		                break;

		    		            default:
		    		                break;
		    		        }

		    				
		    				originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
		    				rv.setImageViewBitmap(get_image_id(i), originalBitmap);
		    			}
		    			else
		    			{
		    				rv.setImageViewBitmap(get_image_id(i), originalBitmap);
		    			}
		    		}
		    		else
		    		{
		    			
		    			// A path was set but no picture could be loaded, so the placeholder chosen
		    			// by contact is shown.
		    			if(contact.equals("1"))
		    				rv.setImageViewResource(get_image_id(i),R.drawable.contact);
		    			else if(contact.equals("2"))
		    				rv.setImageViewResource(get_image_id(i),R.color.transpbackground);
		    			else
		    				rv.setImageViewResource(get_image_id(i),R.drawable.contact2);
		    		}
	            }
	            else
	            {	            	
	            	Intent intent = new Intent();
	            	// A cell with a number but no picture gets the placeholder icon; unlike cells
	            	// with a picture, its intent carries the number only as data, without the
	            	// extra.
	            	if(!PhoneVal.equals(""))
	            	{
	            		if(contact.equals("1"))
		    				rv.setImageViewResource(get_image_id(i),R.drawable.contact);
		    			else if(contact.equals("2"))
		    				rv.setImageViewResource(get_image_id(i),R.color.transpbackground);
		    			else
		    				rv.setImageViewResource(get_image_id(i),R.drawable.contact2);
		                intent.setData(Uri.parse(PhoneVal));
	            	}
	            	else
	            	{
	            		
	            		// An empty cell shows the plus icon, a transparent color or a white empty
	            		// tint according to plusoption, and its intent data "X" marks it as
	            		// unassigned.
	            		if(plusoption.equals("1"))
		    				rv.setImageViewResource(get_image_id(i),R.drawable.plus);
		    			else if(plusoption.equals("2"))
		    				rv.setImageViewResource(get_image_id(i),R.color.transpbackground);
		    			else
		    				rv.setImageViewResource(get_image_id(i),R.color.whitetranspempty);
	            		intent.setData(Uri.parse("X"));
	            	}
	            		
                    rv.setOnClickFillInIntent(get_image_id(i), intent);
	            }
	            rv.setTextViewText(get_text_id(i), NameVal);
	        }
	 
        } 
        catch (Exception e) 
        {
            // A failure leaves the row as far as it was built; if cloning the template failed,
            // null is returned.
            Log.i(TAG, "getViewAt Exception: " + e.getMessage());
        }
        return rv;
 
    }
 
    @Override
    public RemoteViews getLoadingView() 
    {
        // Null lets the widget host use its default loading view.
        return null;
    }
 
    // Loading the appropriate content if not for the first time
    private void initData() 
    {
    	// A fresh template on each call means a border from an earlier style never stays on the
    	// row.
    	row = new RemoteViews(mContext.getPackageName(), R.layout.collection_widget_list_item);
    	
    	try
    	{
	        ArrayList<String> Vals = readwrite.getKeyConfiguration("0");
	        if (null != Vals) 
	        {
	            contact = Vals.get(8);
	            namestyle = Integer.parseInt(Vals.get(10));
				String[] styleParts = contact.split("_");
				contact = styleParts[0];

				// Only Blue, Pink and Black get their own border; StyleWhite, StyleGray, NoStyle
				// and any other value all use bordersemi.
				if(Vals.get(2).equals("StyleBlue"))
				{
	            	row.setInt(R.id.RelativeLayoutRecent,"setBackgroundResource",R.drawable.borderblue);
	            	
				}
				else if(Vals.get(2).equals("StylePink"))
				{
	            	row.setInt(R.id.RelativeLayoutRecent,"setBackgroundResource",R.drawable.borderpink);
	            		
				}
				else if(Vals.get(2).equals("StyleBlack"))
				{
	            	row.setInt(R.id.RelativeLayoutRecent,"setBackgroundResource",R.drawable.borderblack);
				}
				else
				{
	            	row.setInt(R.id.RelativeLayoutRecent,"setBackgroundResource",R.drawable.bordersemi);
				}
	        }
    	}
    	catch(Exception e)
    	{
    		Log.i(TAG, "Exception Exception  =" + e.getMessage());
    	}
    }
 
    @Override
    public long getItemId(int position) 
    {
        // The row position serves as the id, which matches the stable-id promise below as long as
        // rows keep their order.
        return position;
    }
 
    public int getViewTypeCount() 
    {
        // Every row is built from the same collection_widget_list_item layout.
        return 1;
    }
 
    @Override
	public boolean hasStableIds() 
    {
		return true;
	}
 
    // Setting the Button ids for the Payload 
    int get_image_id(int tmp)
    {
    	// Maps cell 1, 2 or 3 to its image view; any other value gives 0.
    	int j = 0;
    	switch(tmp)
    	{
    	case 1:
    		j = R.id.imageView1;
    		break;
    	case 2:
    		j = R.id.imageView2;
    		break;
    	case 3:
    		j = R.id.imageView3;
    		break;
    	}
    	return j;
    }
    
    int get_text_id(int tmp)
    {
    	// Maps cell 1, 2 or 3 to its label view; any other value gives 0.
    	int j = 0;
    	switch(tmp)
    	{
    	case 1:
    		j = R.id.textView1;
    		break;
    	case 2:
    		j = R.id.textView2;
    		break;
    	case 3:
    		j = R.id.textView3;
    		break;
    	}
    	return j;
    }
}
