/*
 * Lets the user bind a widget slot to a contact, one of that contact's numbers and a picture, then
 * saves the choice and refreshes the widgets. All state lives in the static listvalues and
 * FilePath: index 0 is the slot key from the launch data, 1 is "checkbox", 2 the name, 3 the
 * chosen number or the placeholder "number", and 4 onward the contact's candidate numbers. For an
 * "update" launch, onStart reloads the saved entry through ReadWriteConfigurationToFile and
 * uploadContactInfo. The contact and image pickers return through onActivityResult. onResume then
 * builds the picture and the ContactNumberListAdapter from that state, and Save splits index 0 to
 * get the widget id it writes under.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureActionSettingActivity extends Activity implements
		OnClickListener {
	private static final String TAG = PictureActionSettingActivity.class
			.getSimpleName();
	private static final int SELECT_PHOTO = 1;
	/**
	 * Holds either a file path from the gallery or a contact URI string; "" means no picture.
	 * Being static, it outlives a single instance until onDestroy resets it.
	 */
	private static String FilePath = "";
	private static final int PICK_CONTACT = 3;
	// widget id, "checkbox", contact name, chosen number (or "number"), then the contact's numbers
	private static ArrayList<String> listvalues;
	ContactNumberListAdapter tempadapter = null;
	ReadWriteConfigurationToFile readwrite = null;
	/**
	 * Launch action, with "_" and the launch data appended when data is present; onStart splits it
	 * on "_".
	 */
	String action = "";
	/**
	 * Selected number; "" means the user has not chosen one yet.
	 */
	String Number = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readwrite = ReadWriteConfigurationToFile.getinstance(this);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.configuration);
		} else {
			setContentView(R.layout.configuration_v);
		}
	
		listvalues = new ArrayList<String>();
		Intent launchintent = getIntent();
		if (launchintent != null) {
			Uri slotData = launchintent.getData();
			action = launchintent.getAction();
			// Example: action "update" with data "12_3" becomes "update_12_3", which onStart
			// splits into "update", "12", "3".
			if (slotData != null) {
				// call from shortcut configuration
				action = action + "_" + slotData.toString();
				listvalues.add(slotData.toString());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			((Button) findViewById(R.id.ChoosePicture)).setOnClickListener(this);
			((Button) findViewById(R.id.ChooseNumber)).setOnClickListener(this);
			((Button) findViewById(R.id.Save)).setOnClickListener(this);
			ListView appWidgetNumbers = (ListView) findViewById(R.id.list);

			// Split parts 1 and 2 rebuild the slot key; part 1 alone is the key passed to
			// getKeyConfiguration.
			if (action != null && action.contains("update")) {
				String ap[] = action.split("_");
				ArrayList<String> arr = readwrite.getKeyConfiguration(ap[1]);
				// The saved entry is read as index 0 name, 1 number and 3 picture path; index 2 is
				// not read here.
				if (arr != null) {
					listvalues.clear();
					listvalues.add(ap[1] + "_" + ap[2]);// appwidgit
					listvalues.add("checkbox");
					listvalues.add("");// contact name
					listvalues.add("number");// phone number
	    			// The lookup fills index 3 and appends candidate numbers; index 2 is then
	    			// overwritten, so the saved name wins over the contact's current name.
	    			uploadContactInfo(this,arr.get(1),arr.get(0));
					listvalues.set(2, arr.get(0));// contactname
					FilePath = arr.get(3);
					Number = arr.get(1);
					Log.i(TAG, "FilePath: " + FilePath);
					// Clearing the action stops a later onStart, such as one after returning from
					// a picker, from reloading and overwriting what the user changed.
					action = "";
				}
			} else {
				ArrayList<String> none = new ArrayList<String>();
				none.add("No Contact Number");
				appWidgetNumbers
						.setAdapter(new ArrayAdapter<String>(this,
								android.R.layout.simple_list_item_1, none));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Rebuilds indexes 2 onward for a saved contact. It first searches by display name and accepts
	 * only the first row, and only if its name equals name exactly. Failing that, it resolves
	 * calledHisNumber through PhoneLookup and takes the first contact found. Either way, distinct
	 * numbers are appended from index 4 on, and index 3 is set only when exactly one distinct
	 * number exists. Example: rows "555", "555", "777" give ["555","777"], so index 3 stays
	 * "number".
	 */
	private void uploadContactInfo(Context context,String calledHisNumber,String name) {
		try
		{ 
			boolean excatfound=false;
			String dispalyName = null;
			// check to get correct call from recent-all calls
			Uri lookupContactUri = Contacts.CONTENT_URI;
			// Phone._ID and Contacts._ID are both "_id", so the column read below is present in
			// this projection.
			String[] look = new String[] {Phone._ID,Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER };
			// The name is bound without wildcards, and the equals check below still rejects rows
			// that LIKE matches but that differ in exact text.
			Cursor cursor = getContentResolver().query(lookupContactUri, look, "display_name like ?",new String[] { String.valueOf(name) }, null);
	
	
			if(cursor.moveToFirst()){
				String phoneNumber = "0";
	
				 String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
	
				 dispalyName=  cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
	             List<String> numlist = new ArrayList<String>();
	             if (dispalyName.equals(name)){
							// retrieve family numbers
							Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
							while (phones.moveToNext()) {
								phoneNumber=phones.getString(phones.getColumnIndex(Phone.NUMBER));
								if(!numlist.contains(phoneNumber))
									numlist.add(phoneNumber);
							}
							if (!phones.isClosed())
								phones.close();
							
							// add numbers at index 3 to decide easy
							if(numlist.size()==1){
								listvalues.set(3, numlist.get(0));
							}
							for(String num: numlist){
								listvalues.add(num);
								
							}
							listvalues.set(2, dispalyName);
							excatfound=true;						
				  }
	
			} 
			if (!cursor.isClosed())
				cursor.close();
			// Falls back to a lookup by the saved number when no contact name matched exactly.
			if (!excatfound){
				// check to get correct call from contact
			
		
				String[] projection = new String[] { PhoneLookup.NUMBER,PhoneLookup._ID };
				Uri lookupUri = Uri.withAppendedPath(
						PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(calledHisNumber));
				Cursor cursorlookup = context.getContentResolver().query(lookupUri,
						projection, null, null, null);
				if (cursorlookup.moveToFirst()) {
					String id = "-1";
					id = cursorlookup.getString(cursorlookup.getColumnIndex(BaseColumns._ID));
					// retrieve family
					Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + " = " + id, null, null);
					List<String> numlist = new ArrayList<String>();
					while (phones.moveToNext()) {
					
					String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
					if(!numlist.contains(phoneNumber))
						numlist.add(phoneNumber);
					 // The name comes from the last phone row read, and index 2 gets it after the
					 // loop.
					 dispalyName = phones.getString(phones.getColumnIndex(Contacts.DISPLAY_NAME));
					}
			    	// add numbers at index 3 to decide easy
					if(numlist.size()==1){
						listvalues.set(3, numlist.get(0));
					}
					for(String num: numlist){
						listvalues.add(num);
						
					}
					listvalues.set(2, dispalyName);
					if (!phones.isClosed())
						phones.close();
				}
				if (!cursorlookup.isClosed())
					cursorlookup.close();
			}
		}
		catch (Exception ex){
			Log.v(TAG,"Exception "+ex.getMessage());
		}
}
	@Override
	public void onResume()
	{
		try
		{
			// With no picture set, the ImageView is left as it is.
			if (!FilePath.equals("")) {
				try {
					Bitmap bm = scaleDownBitmap(FilePath, this);
					if (bm != null) {
						((ImageView) findViewById(R.id.PictureIimageView))
								.setImageBitmap(bm);
	
					} else
						((ImageView) findViewById(R.id.PictureIimageView))
								.setImageResource(R.drawable.contact);
				} catch (Exception e) {
	
				}
			}
	
			// More than three entries means the fixed slots 0 to 3 exist; a fresh launch holding
			// only the slot key shows nothing here.
			if (listvalues != null && listvalues.size() > 3) {
				((EditText) findViewById(R.id.NameTextView)).setText(listvalues
						.get(2));
				// The current Number and the method name "ClickCallback" are handed to the adapter
				// along with this activity.
				tempadapter = new ContactNumberListAdapter(this,Number,this,
						"ClickCallback", 0);
	
				// With the placeholder, the current Number is listed first, then every candidate
				// from index 4 that differs from it. Example: Number "777", candidates "555","777"
				// gives "777","555".
				if (listvalues != null && listvalues.get(3).equals("number")) {
					if (!Number.equals(""))
						tempadapter.addItem(Number);
					for (int i = 4; i < listvalues.size(); i++) {
						if (!Number.equals(listvalues.get(i)))
							tempadapter.addItem(listvalues.get(i));
					}
					((ListView) findViewById(R.id.list))
							.setAdapter(tempadapter);
				}
				else
				{
					// A fixed number at index 3 is shown as the only entry.
					tempadapter.addItem(listvalues.get(3));
					((ListView) findViewById(R.id.list))
							.setAdapter(tempadapter);
				}
	
			}
		}catch (Exception e){
			
		}
		super.onResume();
	}

	/**
	 * Decodes a subsampled bitmap and, for paths containing "storage", rotates it to match the
	 * EXIF orientation. Returns null on an IOException.
	 */
	public Bitmap decodeFile(String path) {// you can provide file path here
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, o);

			FileInputStream fis = new FileInputStream(path);
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A fixed sample size shrinks both sides by a large factor whatever the image size.
			// The bounds pass above does not feed into it.
			o2.inSampleSize = 20;
			o2.inJustDecodeBounds = false;
			o2.inDither = false;
			o2.inScaled = false;
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
			
			Bitmap b1 =null;
			
			// correct orientation for images from gallery
			  if(path.contains("storage") && b != null){
				  
				  ExifInterface exif = null;
					try {
						File file = new File(path);
						exif = new ExifInterface(file.getAbsolutePath());
					}
				
					catch (IOException e) {
						e.printStackTrace();
					}
						  
							
					// -1 stands for unreadable EXIF; the matrix then stays identity, and
					// createBitmap makes an unrotated copy.
					int orientation = -1;

					if (exif != null)
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);

					Matrix matrix = new Matrix();

					if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
						matrix.postRotate(90);
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
						matrix.postRotate(180);
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
						matrix.postRotate(270);
						b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
								matrix, true); // rotating bitmap
			  }
			  else
				  b1=b;
			fis.close();
			return b1;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A path containing "contacts" is treated as a contact URI and read through the contact photo
	 * stream, as stored by onActivityResult. Any other non-empty path goes through decodeFile.
	 * Returns null for "" or when the contact has no photo stream, and swallows errors.
	 */
	public Bitmap scaleDownBitmap(String requestpicPath, Context context) {
		Bitmap bitmapOrg = null;
		InputStream is = null;
		try {
			if (!requestpicPath.equals("")) {
				if (!requestpicPath.contains("contacts")) {
					bitmapOrg = decodeFile(requestpicPath);
				} else
					is = ContactsContract.Contacts.openContactPhotoInputStream(
							context.getContentResolver(),
							Uri.parse(requestpicPath));
			} else
				return null;

			if (is == null)
				return bitmapOrg;

			bitmapOrg = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (Exception ex) {
			}
		}

		catch (Exception e) {
		}
		return bitmapOrg;
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ChoosePicture: {
				// A picture can be picked only after at least one candidate number sits beyond
				// index 3, which in effect means a contact is already chosen.
				if(listvalues.size()>4){
					Intent intent = new Intent(Intent.ACTION_PICK);
	                intent.setType("image/*");
	                startActivityForResult(intent, SELECT_PHOTO);
				}
				else
					Toast.makeText(PictureActionSettingActivity.this, "Please Choose Contact",Toast.LENGTH_SHORT).show();
			}
				break;
			case R.id.ChooseNumber: {

				// The picker returns asynchronously, so the reset below runs before
				// onActivityResult refills the list.
				Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
				// The slot key at index 0 is kept, or "0" when the list is empty, and everything
				// else is reset to the placeholders.
				String value = "0";
				if (listvalues.size() > 0)
					value = listvalues.get(0);
				Number = "";
				listvalues.clear();
				listvalues.add(value);
				listvalues.add("checkbox");
				listvalues.add("");// contact name
				listvalues.add("number");
				// The picture is cleared because it belonged to the previous contact.
				FilePath = "";
				((ImageView) findViewById(R.id.PictureIimageView)).setImageResource(R.drawable.contact);

			}

				break;
			case R.id.Save:
				// A launch for an empty slot holds only slot 0 until a contact is chosen.
				if (listvalues.size() < 4 || listvalues.get(2).equals(""))
					Toast.makeText(PictureActionSettingActivity.this,
							"Please Choose Contact", Toast.LENGTH_SHORT).show();
				else {
					// The placeholder with no Number means the contact has several numbers and
					// none has been picked.
					if (listvalues.get(3).equals("number") && Number.equals(""))
						Toast.makeText(PictureActionSettingActivity.this,
								"Please Choose Number", Toast.LENGTH_SHORT)
								.show();
					else {
						if (listvalues.get(3).equals("number")) {
							// Replaces the placeholder with the picked number so the stored value
							// is a real number.
							listvalues.set(3, Number);
						}
						Log.i(TAG, "save data appWidget:= " + listvalues.get(0));

						EditText headername = (EditText) findViewById(R.id.NameTextView);
						// Example: slot key "12_3" gives widget id "12".
						String[] id = listvalues.get(0).split("_");
						String Widget_ID=id[0];
				        // The name is taken from the edit box, so the user's edit of it is saved,
				        // not the contact's own name.
				        readwrite.writeConfiguration(Widget_ID, headername.getText().toString(), listvalues.get(3),listvalues.get(1), FilePath);
				        SendDataToWidget send= new SendDataToWidget(this);
						send.updateWidgtes();
						finish();
					}
				}
				break;

			default:

				break;
			}

		} catch (Exception e) {
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			Uri selectedImage;

			switch (requestCode) {
			case SELECT_PHOTO:
				if (resultCode == RESULT_OK) {
					// The picked image's content URI is resolved to a file path through the
					// MediaStore DATA column; if no row comes back, FilePath keeps its value.
					selectedImage = data.getData();

                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    if (cursor.moveToFirst()) {
                        FilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    }
                    if (!cursor.isClosed())
                        cursor.close();

				}
				break;

			case PICK_CONTACT:

				// A cancelled pick leaves the list as onClick reset it: placeholders with an empty
				// name, so Save will refuse it.
				if (resultCode != Activity.RESULT_OK) {
					Log.w(TAG, "WARNING: Corrupted request response");
					return;
				}
				if (data == null)
					return;

				Uri result = data.getData();

				Cursor cursor = getContentResolver().query(result, null, null,
						null, null);
				if (cursor.moveToFirst()) {

					String contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					// Converts the "1" or "0" column to "true" or "false" for parseBoolean below.
					String hasPhone = cursor
							.getString(cursor
									.getColumnIndex(Contacts.HAS_PHONE_NUMBER))
							.equalsIgnoreCase("1") ? "true" : "false";
					String name = "0";
					if (Boolean.parseBoolean(hasPhone)) {
						// You know have the number so now query it like this
						Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId,null, null);
						int count = 0;
						String phoneNumber = "0";
						// Each row adds its number if it is not already in the list. The first
						// row's number becomes Number, and count counts rows, not distinct
						// numbers.
						while (phones.moveToNext()) {
							phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							if(!listvalues.contains(phoneNumber))
								listvalues.add(phoneNumber);
							name = phones.getString(phones.getColumnIndex(Contacts.DISPLAY_NAME));
							count++;
							if(count==1)
								Number=phoneNumber;
						}
						// With exactly one row, the placeholder is replaced, so Save needs no
						// number selection.
						if (count==1)// only list of numbers have one contact only
							listvalues.set(3, phoneNumber);
						listvalues.set(2, name);
						if (!phones.isClosed())
							phones.close();
					}
					// The stream is opened only to test whether the contact has a photo. If it
					// does, the contact URI becomes FilePath, and scaleDownBitmap later reads it
					// through its "contacts" branch.
					int cIndex = Integer.parseInt(contactId);
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,cIndex);
					InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(),uri);
					if (input == null)
						FilePath = "";
					else {
						try {
							input.close();
						} catch (IOException e1) {
                            e1.printStackTrace();
                        }
						FilePath = uri.toString();
					}
				}
				if (!cursor.isClosed())
					cursor.close();
				break;

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: onActivityResult Exception cause: "+ e.getMessage());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // The static state is cleared so that the next instance starts empty.
		 listvalues.clear();
		 FilePath="";
		 tempadapter=null;
	}
	/**
	 * Runs when the adapter reports a click. It stores the clicked number at index 3 and refills
	 * the adapter with that number first, followed by the other items in their earlier order.
	 * Example: items "555","777" with "777" clicked become "777","555".
	 */
	public void ClickCallback() {

		if (tempadapter != null) {
			String clickNumber = tempadapter.getClickNumber();
			// set new number to widget data
			listvalues.set(3, clickNumber);
			ListView AppWidgetNumbers = (ListView) findViewById(R.id.list);
			ArrayList<String> templist = new ArrayList<String>();
			templist.addAll(tempadapter.getitems());
			if (templist != null && templist.size() > 0) {
				tempadapter.clearItems();
				tempadapter.UpdateUsedNumber(clickNumber);
				tempadapter.addItem(clickNumber);
				for (int i = 0; i < templist.size(); i++) {
					if (!templist.get(i).equals(clickNumber)) {
						tempadapter.addItem(templist.get(i));
						AppWidgetNumbers.setAdapter(tempadapter);
					}

				}

			}
		}
	}
	
}
