/*
 * Fills a GridView with FrameCell tiles, each showing the photo and name that
 * ReadWriteConfigurationToFile stores for a key number. The number of tiles comes from an integer
 * resource. Without a key list, tile p reads key p+1. With a key list, the list's value at p is
 * the key, and -1 leaves the tile empty. Field 3 of a key's configuration is the photo source and
 * field 0 is the name. The context must implement View.OnClickListener, because every tile gets it
 * as its click listener.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

//Images faforit buttons
public class ImagefavoritAdapter extends BaseAdapter {
	public static final int DEFAULT_NUM_IMAGES = 8;

	private Context mContext;
	ArrayList<Integer> _keyValue = null;
	ReadWriteConfigurationToFile readwrite = null;

	public ImagefavoritAdapter(Context c, ArrayList<Integer> keyvalue) {
		mContext = c;
		_keyValue = keyvalue;
		readwrite = ReadWriteConfigurationToFile.getinstance(mContext);
		
	}
	public ImagefavoritAdapter(Context c) {
		readwrite = ReadWriteConfigurationToFile.getinstance(c);
		mContext = c;
	}

	@Override
	public int getCount() {
		// The count comes from the resource and not from _keyValue, so a key list must hold at
		// least that many entries or get(position) throws.
		return mContext.getResources().getInteger(R.integer.num_images);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mParentView = parent;

		FrameCell cellView;

		ArrayList<String> stringArray = null;
		if (convertView == null) { // if it's not recycled, initialize some attribues
			cellView = new FrameCell(mContext);
			cellView.setPadding(1, 1, 1, 1);

		}

		else {
			cellView = (FrameCell) convertView;
		}
		cellView.mCellNumber = position;
		cellView.mGrid = (GridView) mParentView;

		// A recycled cell may still carry an earlier tile's state, so it starts out empty and
		// becomes filled only when a configuration is found.
		cellView.mEmpty = true;
		
		if (_keyValue==null){  
			cellView.setcontactKey(position + 1);
			String key=Integer.toString(position + 1);
			stringArray = readwrite.getKeyConfiguration(key);}
		else{
			int currentvalue=_keyValue.get(position);
			if (currentvalue!=-1){
			cellView.setcontactKey(currentvalue);
			stringArray = readwrite.getKeyConfiguration(Integer.toString(currentvalue));
			}
		}
		if (stringArray !=null){
			String currentPhoto = stringArray.get(3);
			String contactname = stringArray.get(0);
			cellView.mEmpty = false;

			if (currentPhoto != null)
			{
				Bitmap bi = myscaleDownBitmap(currentPhoto, mContext);
				if (bi != null) {
					cellView.setImageBitmap(bi, ImageView.ScaleType.CENTER_CROP);
				}
				else {
					cellView.setImageResource(R.drawable.contact, ImageView.ScaleType.CENTER_CROP);
				}
				cellView.setText(contactname);
			}

		}
		else
		{
			cellView.setText("");
			cellView.setImageResource(R.color.transp, ImageView.ScaleType.CENTER_CROP);
			cellView.setBackgroundResource(R.color.transp);

		}
		// The cast throws ClassCastException when the context does not implement
		// View.OnClickListener.
		cellView.setOnClickListener((View.OnClickListener) mContext);


		return cellView;
	}

	private Bitmap decodeFile(String imagePath, int scale) {
		Bitmap b = null;

		try {

			FileInputStream fis = new FileInputStream(imagePath);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A sample size of 8 keeps every eighth pixel in each direction, so an 800x600 file
			// decodes to 100x75.
			o.inSampleSize = scale;
			b = BitmapFactory.decodeStream(fis, null, o);

			fis.close();
		} catch (IOException e) {

		}
		return b;
	}
	
	public Bitmap myscaleDownBitmap(String photo, Context mContext) {
		Bitmap mBitmap = null;
		try{
			// An empty path gives null, and getView then shows the default contact drawable.
			if (photo.equals("")) return mBitmap;
			InputStream is = null;
			if (photo.contains("contacts")) {
				is = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), 
						Uri.parse(photo));
			}
			else {
				
					mBitmap = decodeFile(photo,8);
				
			}

			if (is != null) {
				mBitmap = BitmapFactory.decodeStream(is);
			}
			// In the file branch is stays null, so this call throws and the catch returns the
			// bitmap already decoded by decodeFile.
			is.close();
		}catch (Exception e) {

			return mBitmap;
		}
		return mBitmap;
	}
	
	public ViewGroup mParentView = null;

}
