/*
 * Supplies FrameCell views for a grid of contacts, one per position up to the count in
 * R.integer.num_images. For each position it looks up a configuration entry, either under key
 * position+1 or under the key listed in the supplied list, and shows that entry's name and
 * picture. The picture is decoded from a file path at reduced size or read from the contacts
 * provider, with the default contact drawable when decoding gives nothing. The context passed in
 * must also implement the click and long-click listeners, because each cell forwards its clicks to
 * it.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageCellAdapter extends BaseAdapter 
{	
    private Context mContext;
        
    ReadWriteConfigurationToFile readfile = null;
    /**
     * Optional keys per position. When set, entry i names the configuration key for cell i, and -1
     * leaves that cell without an entry.
     */
    ArrayList<Integer>  _keyValue = null;
    public ViewGroup mParentView = null; 
    
    public static final int DEFAULT_NUM_IMAGES = 8;

    public ImageCellAdapter(Context c)
    {
        mContext = c;        
    }
    

    public ImageCellAdapter(Context c,ArrayList<Integer>  _KeyArr)
    {
    	_keyValue = _KeyArr;
        mContext = c;        
    }
    
    public int getCount() 
    {
        // The cell count comes from a resource, not from the key list, so a supplied list needs at
        // least that many entries.
        return mContext.getResources().getInteger(R.integer.num_images);
    }

    public Object getItem(int position) 
    {
        return null;
    }

    public long getItemId(int position) 
    {
        return position;
    }
    
    public View getView(int position, View v, ViewGroup parent) 
    {
    	this.mParentView = parent;
    	readfile = ReadWriteConfigurationToFile.getinstance(mContext);
		Bitmap b = null;
		String imageString = "";
		FrameCell frameCell = null;
		String name = "";
		int storageKey = 0;
		
		if(v == null)
        {  
			frameCell = new FrameCell(mContext);
        	frameCell.setPadding(2, 2, 2, 2);       	
        } 
        else 
        {
        	frameCell = (FrameCell) v;
        }  
        
        frameCell.mCellNumber = position;
        frameCell.mGrid = (GridView) mParentView;
        // Recycled cells are reset to empty and given their new position before the lookup decides
        // whether they hold a contact.
        frameCell.mEmpty = true;
        ArrayList<String> totalKey = null;
        
        if(_keyValue == null)
        {
        	// Keys are one-based: position 0 reads entry "1" and position 7 reads entry "8".
        	storageKey = position+1;
        	frameCell.setcontactKey(storageKey);        	
        	totalKey = readfile.getKeyConfiguration(Integer.toString(storageKey));
        }
        else
        {
        	int _val = _keyValue.get(position);
        	if(_val != -1)
        	{
        		frameCell.setcontactKey(_val);
        	 	totalKey = readfile.getKeyConfiguration(Integer.toString(_val));
        	}
        }
        
		if(totalKey != null)
		{
			// Element 3 holds the picture location and element 0 holds the name.
			imageString = totalKey.get(3);
		
			name = totalKey.get(0);
		
			frameCell.mEmpty = false;
		
			// The name is shown only when a picture location is present.
			if(imageString != null)
			{
				b = myscaleDownBitmap(imageString,mContext);
			
				if(b != null)
				{
					frameCell.setImageBitmap(b,ImageView.ScaleType.CENTER_CROP);
				}
				else
				{
					frameCell.setImageResource(R.drawable.contact,ImageView.ScaleType.CENTER_CROP);
				}
			
				frameCell.setText(name);
			}
        }
		else
		{
			// With no entry, the cell shows a blank label and a transparent picture and
			// background.
			frameCell.setText("");
			frameCell.setImageResource(R.color.transp,ImageView.ScaleType.CENTER_CROP);
			frameCell.setBackgroundResource(R.color.transp);
		}
								   
		// This cast throws ClassCastException unless the context implements both listener
		// interfaces.
		frameCell.setOnClickListener((View.OnClickListener) mContext);
        frameCell.setOnLongClickListener((View.OnLongClickListener) mContext);
                                                  
        return frameCell;
    }
    
    private Bitmap decodeFile(String f,int sz)
	{
		Bitmap b = null;
		try 
		{
			FileInputStream fis = new FileInputStream(f);
			
			BitmapFactory.Options o = new BitmapFactory.Options();
			
			// An inSampleSize of 8 decodes every eighth pixel in each direction, so a 4000x3000
			// photo becomes a 500x375 bitmap.
			o.inSampleSize = sz;
			
			b = BitmapFactory.decodeStream(fis, null, o);
			
			// Rotate images from storage according to their EXIF orientation. A failed decode
			// leaves b null, which is returned as is, so the caller shows the default picture.
			if(f.contains("storage") && b != null)
			{
				ExifInterface exif = null;
				try
				{
				    File pictureFile = new File(f);
				    exif = new ExifInterface(pictureFile.getAbsolutePath());
				} 
				catch (IOException e) 
				{
				    e.printStackTrace();
				}
		
				// Without readable EXIF data the orientation stays normal and the matrix stays the
				// identity.
				int orientation = ExifInterface.ORIENTATION_NORMAL;
		
				if (exif != null)
				    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
		
				Matrix matrix = new Matrix();
		
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) 
				{
				    matrix.postRotate(90);
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) 
				{
				    matrix.postRotate(180);
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) 
				{
				    matrix.postRotate(270);
				}
					
				// A new bitmap is built through the rotation matrix; for 90 or 270 degrees, width
				// and height trade places.
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
			} 
            fis.close();
			
			return b;
		}
		catch (IOException e)
		{
		}
		return b; 
	}
	
	public Bitmap myscaleDownBitmap(String uri, Context context)
	{
		Bitmap b = null;
		 
		InputStream is = null;
		 
		try
		{
			// An empty location yields null, and any exception during decoding also yields null.
			if (!uri.equals(""))
			{
				// Locations mentioning "contacts" are read as contact URIs; anything else is
				// treated as a file path.
				if(!uri.contains("contacts"))
				{
					b = decodeFile(uri,8);
				}
				
				else
				{
					is = ContactsContract.Contacts.openContactPhotoInputStream
							(context.getContentResolver(), Uri.parse(uri));
				}
				
				if(is != null)
				{
					b = BitmapFactory.decodeStream(is);
				}
			}
		}
		catch (Exception e) 
		{
			return null;
		} 
		finally
		{
			// The contact photo stream is closed whether or not decoding succeeded.
			try 
			{
				if (is != null) 
				{
					is.close();
				}
			} 
            catch (Exception e) 
            {
            	return b;
            }
		}
		 
		return b;	
	}
        
}
