/*
 * Fills a ListView whose rows hold tiles in 1, 2, 3, 4 or 6 columns. Row p draws key p+1 from
 * ReadWriteConfigurationToFile, showing its photo and name. Key "0" holds the global settings,
 * which are reread whenever row 0 is drawn and kept in shared fields, so rows drawn before row 0
 * use the defaults or the previous values. A tap or long press passes the row's number from mData
 * to clickDoAction, which by pressmode either dials the stored number or hands it to the
 * activity's TriggerAskApp. A key with no configuration opens PictureActionSettingActivity. Nearly
 * every step catches exceptions and returns the view as it stands.
 */
package ixlemex.apk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;

public class MyListAdapter extends BaseAdapter {
	private ArrayList<String> mData = new ArrayList<String>();
	private LayoutInflater mInflater;
	 ViewHolder holder = null;
    ReadWriteConfigurationToFile readwrite = null;
    /**
     * "1" makes a tap dial and a long press call TriggerAskApp; any other value swaps the two.
     */
    String pressmode="1";
    /**
     * Picks the placeholder when a photo fails to load or a named key has no photo: "1" is the
     * contact drawable, "2" is transparent, anything else is contact2.
     */
    String contact="1";
    /**
     * Picks the image for keys that have no name or no configuration: "1" is the plus drawable,
     * "2" is transparent, anything else is a white colour.
     */
    String defaultpic="2";
    private Context context;
    /**
     * Static, so every instance shares it; it is true when settings field 7 is "2" or "4".
     */
    static boolean closeAppWhileDailing;
    static int style ; 
    /**
     * Starts at 20 and is moved 2 either way by the font setting on each row-0 draw.
     */
    int textsize=20;
    /**
     * Selects the name label background: 1 transp, 2 whitetranspempty, 3 and 4 fully transparent.
     */
    int namestyle=1;//Style
    /**
     * 1, 2, 3 and 6 choose their own layouts; any other value uses listview4.
     */
    int Columns=2;
    Touch2DiailMainActivity app;
    ContentResolver cr;
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
    private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * getViewTypeCount must exceed the largest type value, so it is 2.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	
	public MyListAdapter(Touch2DiailMainActivity context) {
		this.context = context;
		app=context;
		mInflater = LayoutInflater.from(this.context);
		readwrite = ReadWriteConfigurationToFile.getinstance(this.context);
		cr=this.context.getContentResolver();
	}
	
	/**
	 * Notifying after the add makes the list redraw with the new row.
	 */
	public void addItem(String item) {
		mData.add(item);
		notifyDataSetChanged();
	}
 
	public void addSeparatorItem(String item) {
	}
 
	@Override
	public int getItemViewType(int position) {
		return  (mSeparatorsSet.contains(position)) ? TYPE_SEPARATOR:TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
 
	@Override
	public int getCount() {
		return mData.size();
	}
 
	@Override
	public String getItem(int position) {
		return mData.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Unlike addItem this does not notify, so the list keeps showing its old rows until the next
	 * notification.
	 */
	public void ClearAllItems(){
		if (mData!=null){mData.clear();}
	} 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// holder is one field shared by all rows and is reassigned for each row drawn.
		holder = null;
		final int type = getItemViewType(position);
		try{
		// Settings are reread only when row 0 is drawn. Field 5 is the press mode, 6 the text
		// size, 7 the close-after-dial flag, 10 the name style, 3 the font, 8 the placeholder pair
		// and 11 the column count.
		if (position==0){  
			ArrayList<String> resultstring = null;
			resultstring=readwrite.getKeyConfiguration("0");
			if (resultstring!=null){
    			
			pressmode = resultstring.get(5);
			
			textsize=Integer.parseInt(resultstring.get(6));
			if (resultstring.get(7).equals("2")||resultstring.get(7).equals("4")){
				closeAppWhileDailing=true;
			}
			else {closeAppWhileDailing=false;}
			namestyle=Integer.parseInt(resultstring.get(10));
			// Starting from 20, a font containing "Medium" gives 18 and any other font gives 22.
			if (resultstring.get(3).contains("Medium")) 
				{style=0;textsize=textsize-2;}
			else {style=1;textsize=textsize+2;}
			 contact=resultstring.get(8);
			 
			// Field 8 holds contact and defaultpic joined by "_": "1_2" gives contact "1" and
			// defaultpic "2". Without "_", defaultpic keeps its previous value.
			String[] splited=contact.split("_");
			contact=splited[0];
			if (splited.length>1)
			defaultpic=splited[1];
			
			Columns=Integer.parseInt(resultstring.get(11));
			}}
		}catch (Exception e){return convertView;}
		
		 // A recycled view already has its holder in its tag, so nothing is inflated.
		 if (convertView != null){
			try{
			holder = (ViewHolder) convertView.getTag();
			}catch (Exception e){return convertView;}
			
		}
		else
		{
			holder = new ViewHolder();
			 
			switch (type) {
				case TYPE_ITEM:
					try{
				if (Columns==1)
					convertView = mInflater.inflate(R.layout.listview1, null);
				else
					if (Columns==2)
					convertView = mInflater.inflate(R.layout.listview2, null);
				else
					if (Columns==3)
						convertView = mInflater.inflate(R.layout.listview3, null);
					else
						if (Columns==6)
							convertView = mInflater.inflate(R.layout.listview6, null);
				else
					convertView = mInflater.inflate(R.layout.listview4, null);
					}catch (Exception e){return convertView;}
					try
					{
					holder.ImageViewButton1 = (ImageView)convertView.findViewById(R.id.ListimageView1);
					holder.ImageViewButton1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			  
					holder.textview1 = (TextView)convertView.findViewById(R.id.ListtextView1);
					holder.ImageViewButton1.setOnClickListener(new View.OnClickListener(){
				
						@Override
						public void onClick(View v) {
							// The listener reads the holder field at click time, but
							// ViewHolder.onClick looks up the tag of the clicked view or its
							// ancestors, so the position comes from the tapped row's own holder.
							int position = holder.onClick(v);
							clickDoAction(position,false);
						}
					});	
					
					holder.ImageViewButton1.setOnLongClickListener(new View.OnLongClickListener() {
					    @Override
					    public boolean onLongClick(View v) {
					    int position = holder.onClick(v);
						clickDoAction(position, true);
						// Returning true consumes the long press, so the release is no tap.
						return true;
					}
					});
					}catch (Exception e){return convertView;}
				break;
			case TYPE_SEPARATOR:
				break;		    
		}
			// The tag lets recycling and the click lookup find this holder.
			try{
			convertView.setTag(holder);}catch(Exception e){return convertView;}
		}
		try{
			ArrayList<String> stringArray=null;
			String key = Integer.toString(position+1);
			// The display reads key position+1, while clicks use the number parsed from mData, so
			// the two agree only when mData at p holds p+1.
			stringArray = readwrite.getKeyConfiguration(key);
			if (stringArray !=null){
				String photo = stringArray.get(3);
				String name = stringArray.get(0);
				if (photo != null && !photo.equals(""))
				{
    							//scale the picture here
							Bitmap mbi = scaleDownBitmap(photo, context);
							if (mbi != null){
								// if picture path contains "storage", rotate it by its EXIF orientation
								if (photo.contains("storage"))
								{
								    ExifInterface ei = null;
									try {
								        File imageFile = new File(photo);
								        ei = new ExifInterface(imageFile.getAbsolutePath());
								    } catch (IOException ex) {
								        ex.printStackTrace();
								    }

									int orientation;
									if(ei != null)
									{
										orientation=ei.getAttributeInt(
								                    ExifInterface.TAG_ORIENTATION,
								                    ExifInterface.ORIENTATION_NORMAL);
									}
									else
										orientation = ExifInterface.ORIENTATION_NORMAL;    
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
								    
								    // A 90 or 270 degree turn swaps the sides, so a 500x375 bitmap
								    // becomes 375x500; with normal orientation the matrix is
								    // identity and the copy keeps its size.
								    Bitmap b =Bitmap.createBitmap(mbi, 0, 0, mbi.getWidth(), mbi.getHeight(), matrix, true);	
								    
								    holder.ImageViewButton1.setImageBitmap(b);

								}
								else
								{
									holder.ImageViewButton1.setImageBitmap(mbi);
								}
							}
							else
							{   //no bitmap could be loaded
								if (contact.equals("1")) //Contact picture option
									holder.ImageViewButton1.setImageResource(R.drawable.contact);
								else if (contact.equals("2"))
									holder.ImageViewButton1.setImageResource(R.color.transpbackground);
								else
									holder.ImageViewButton1.setImageResource(R.drawable.contact2);
							}
									
							if (name != null && !name.equals(""))
							{
								// With more than three columns, names are cut to 7 characters and
								// this row's text size drops to 15.
								int rowtextsize=textsize;
								if (Columns>3&&name.length()>=7) {
									name=name.substring(0, 7);
									rowtextsize=15;
								}
								holder.textview1.setText(name);
								holder.textview1.setTextSize(rowtextsize);
								//Style
								if (namestyle==1)
									holder.textview1.setBackgroundResource(R.color.transp);
								else if (namestyle==2)
									{holder.textview1.setBackgroundResource(R.color.whitetranspempty);}
								else
									{	holder.textview1.setBackgroundResource(android.R.color.transparent);	}}
							else//name is empty
									{
								holder.textview1.setText("");
								if (namestyle==1)
									{holder.textview1.setBackgroundResource(R.color.transp);}
									
									else if (namestyle==2){
									holder.textview1.setBackgroundResource(R.color.whitetranspempty);}
									
									else	if (namestyle==3)
									{holder.textview1.setBackgroundResource(android.R.color.transparent);}
									
									else	if (namestyle==4)
									{holder.textview1.setBackgroundResource(android.R.color.transparent);}}}

			else //path is empty
			{        
							if (name != null && !name.equals(""))
							{
								holder.textview1.setText(name);
								holder.textview1.setTextSize(textsize);
								// Styles 1 to 3 only change the label background; style 4 also
								// blanks the name, so no text shows.
								if (namestyle==1)
									{holder.textview1.setBackgroundResource(R.color.transp);}
									
								else if (namestyle==2){
									{holder.textview1.setBackgroundResource(R.color.whitetranspempty); }}
								
								else			if (namestyle==3)
								{holder.textview1.setBackgroundResource(android.R.color.transparent);	}
								
								else			if (namestyle==4)
								{holder.textview1.setText("");
								holder.textview1.setBackgroundResource(android.R.color.transparent);	}
															
									// The path is empty but a name exists, so the contact setting
									// picks the placeholder just as it does when a photo fails to
									// load.
									if (contact.equals("1"))
										holder.ImageViewButton1.setImageResource(R.drawable.contact);
									else if (contact.equals("2"))
										holder.ImageViewButton1.setImageResource(R.color.transpbackground);
									else
										holder.ImageViewButton1.setImageResource(R.drawable.contact2);

								}
							else{//name is empty
								// With neither photo nor name, defaultpic decides; its fallback
								// here is whitetransp, while a missing configuration falls back to
								// whitetranspempty.
								if (defaultpic.equals("1"))
									holder.ImageViewButton1.setImageResource(R.drawable.plus);
								else if (defaultpic.equals("2"))
									holder.ImageViewButton1.setImageResource(R.color.transpbackground);
								else
									holder.ImageViewButton1.setImageResource(R.color.whitetransp);
								holder.textview1.setText("");
																								
											}}}

					else{
						//stringArray is null
						if (defaultpic.equals("1"))
							holder.ImageViewButton1.setImageResource(R.drawable.plus);
						else if (defaultpic.equals("2"))
							holder.ImageViewButton1.setImageResource(R.color.transpbackground);
						else
							holder.ImageViewButton1.setImageResource(R.color.whitetranspempty);
						holder.textview1.setText("");
						if (namestyle==1)
						{holder.textview1.setBackgroundResource(R.color.transp);}
							
							else if (namestyle==2){
							holder.textview1.setBackgroundResource(R.color.whitetranspempty);}
							
							else	if (namestyle==3)
							{holder.textview1.setBackgroundResource(android.R.color.transparent);}
							
							else	if (namestyle==4)
							{holder.textview1.setBackgroundResource(android.R.color.transparent);}}			
		    
		    // A non-numeric mData entry throws here, and the row is returned with the holder's
		    // previous position.
		    holder.position=Integer.parseInt(mData.get(position));
		    }catch(Exception e){return convertView;}
		    return convertView;
		}
    

    /**
     * The key name is the clicked position as text; a null configuration means the key is not set
     * up yet.
     */
    void clickDoAction(int position,boolean longclickornot){
    	 try
	      {
    		    String keyname = Integer.toString(position);
    			ArrayList<String> stringArray = readwrite.getKeyConfiguration(keyname);
    			if (longclickornot == true){
    				if(pressmode.equals("1")){
    					if (stringArray != null)
    					{
    						String keyresult = stringArray.get(1);
    						app.TriggerAskApp(keyresult);
    					}	}
    				else{
    					//long click dials
    					if (stringArray != null)
    					{
    						// In a tel: URI a raw "#" would start the fragment and be cut off, so
    						// "*100#" becomes "tel:*100%23".
    						String keyresult = "tel:"+stringArray.get(1);
    						if (keyresult.contains("#"))
    							keyresult=keyresult.replace("#", Uri.encode("#"));
    						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(keyresult));
    						// The new-task flag lets startActivity run from any kind of Context.
    						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    						Toast.makeText(context,"Calling..." , Toast.LENGTH_SHORT).show();
    	    				context.startActivity(i);
    	    				// When the close-after-dial setting is on, the activity finishes right
    	    				// after the call starts.
    	    				if (closeAppWhileDailing)
    	    					app.finish();}
    					else{
    								Intent i = new Intent(context, PictureActionSettingActivity.class);
    								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    								// The data URI is the key name followed by "_No", for example
    								// "3_No" for key 3.
    								String keyname3=keyname+"_"+"No";
    								i.setData(Uri.parse(keyname3));
    								context.startActivity(i);
    								}
    				}
    			}
    			else{
    				//not long clicked
    				if (pressmode.equals("1")){ //pressmode set to Auto dial


    					if (stringArray != null)
    					{
    						String keyresult = "tel:"+stringArray.get(1);
    						if (keyresult.contains("#"))
    							keyresult=keyresult.replace("#", Uri.encode("#"));
    						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(keyresult));
    						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    						Toast.makeText(context,"Calling..." , Toast.LENGTH_SHORT).show();
    	    				context.startActivity(i);
    	    				if (closeAppWhileDailing)
    	    					app.finish();}

    					else {
    								Intent i = new Intent(context, PictureActionSettingActivity.class);
    								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    								String keyname3=keyname+"_"+"No";
    								i.setData(Uri.parse(keyname3));
    								context.startActivity(i);
    		    				}
    				}else{
    					if (stringArray != null)
    					{	String keyresult = stringArray.get(1);
    						app.TriggerAskApp(keyresult);}
    				}}
    		
    	}catch(Exception e){}
    }
    
	/**
	 * The first pass reads only the image size into o, without allocating pixels; the actual
	 * decode still uses the fixed scale argument as its sample size.
	 */
	private Bitmap decodeFile(String imagePath, int scale) {
		Bitmap b = null;
		try {
			 //Decode image size 
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        
		        BitmapFactory.decodeFile(imagePath,o);	        
		        
			FileInputStream fis = new FileInputStream(imagePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			
			 // ARGB_8888 uses 4 bytes per pixel; with the tiles' scale 8, a 4000x3000 image decodes
			 // to 500x375, about 0.75 MB.
			 opts.inSampleSize =scale;
			  opts.inJustDecodeBounds = false;
			  opts.inDither = false;                     //Disable Dithering mode
			  // Turning off density scaling keeps the decoded size at exactly width/scale by
			  // height/scale.
			  opts.inScaled = false;
			  opts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		        

			
			b = BitmapFactory.decodeStream(fis, null, opts);

			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Paths containing "contacts" load the contact's photo as a URI, preferring the
	 * high-resolution one. Any other path is decoded as a file at one-eighth size and returned
	 * from the else branch, because is stays null.
	 */
	public Bitmap scaleDownBitmap(String photo, Context mContext) {
		Bitmap mBitmap = null;
		InputStream is = null;
		try{
			if (photo.equals("")) return mBitmap;

			if (photo.contains("contacts")) {
				is = ContactsContract.Contacts.openContactPhotoInputStream(cr, 
						Uri.parse(photo),true);
			}
			else {
				
					mBitmap = decodeFile(photo,8);
				
			}

			if (is != null) {
				mBitmap = BitmapFactory.decodeStream(is);
			}
			else{return mBitmap;}	
			
		}catch (Exception e) {
			
			return mBitmap;
		}
		try{
		// The stream exists only in the contact branch and is closed after decoding; a failure to
		// close is ignored.
		is.close();}catch(Exception e){}
		return mBitmap;
	}



/**
 * Each inflated row keeps one holder in its tag, storing its image, label and key number.
 */
class ViewHolder {
	 ImageView ImageViewButton1;
	 TextView textview1;
	 public int position ;

	 /**
	  * The image view has no tag of its own, so the lookup climbs through its parents until it
	  * reaches the row that carries the holder.
	  */
	 public ViewHolder getViewHolder( View view )
	 {
	     Object tag = view.getTag();
	     if ( tag == null )
	         return getViewHolder((View)view.getParent());
	     return (ViewHolder)tag;
	 }

	 public int onClick(View view)
	 {
	     return getViewHolder(view).position;
	 }
}

}
