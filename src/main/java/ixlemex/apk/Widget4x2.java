/*
 * Drives a home-screen widget with eight contact slots, each an image plus a name label, and
 * handles taps on them. updateWidgetOnInit reads the global settings under key "0" and the slot
 * entries under keys "1" to "8" from ReadWriteConfigurationToFile. It builds one RemoteViews from
 * them and pushes it to every instance of this provider. Each slot's image gets a broadcast back
 * to this class carrying the slot number as data. onReceive then places a call, opens AskActivity
 * or opens PictureActionSettingActivity, or rebuilds the views on update and refresh actions.
 * _Widget4x2Id links the two paths by holding the id of the last instance updated.
 */
package ixlemex.apk;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Widget4x2 extends AppWidgetProvider {
	private static final String TAG ="Widget4x2" ;
	/**
	 * ACTION_WIDGET_RECEIVER is set on taps of empty slots and ACTION_WIDGET_TRIGGER on taps of
	 * configured ones; both are matched again in onReceive.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static String ACTION_WIDGET_TRIGGER = "ActionReceiverTrigger";
	public static String ACTION_WIDGET_RECEIVER_UPDATE = "WidgetReceiverUpdate";
	public static String ACTION_WIDGET_REFRESH = "WidgetReceiverRefresh";
	/**
	 * Reassigned at the start of onReceive and updateWidgetOnInit, so neither path reads it before
	 * setting it.
	 */
	ReadWriteConfigurationToFile readwrite=null;
	/**
	 * Static, so it outlives a single receiver instance within the process; updateWidgetOnInit
	 * sets it to each id in turn, leaving the last id returned by getAppWidgetIds.
	 */
	public static int _Widget4x2Id; // id of the last updated widget
	/**
	 * Placeholder style for empty slots: "1" shows the plus drawable, "2" a transparent colour,
	 * anything else whitetranspempty; overwritten by the part after "_" in settings field 8.
	 */
	String defaultpic="2";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.i(TAG,"onUpdate"); 
	
		// The ids passed in are ignored, because updateWidgetOnInit looks up every id of this
		// provider itself.
		updateWidgetOnInit(context,true,true);
	}
	 
	 @Override
	public void onReceive(final Context context, Intent intent){
	
		 try{
			 readwrite = ReadWriteConfigurationToFile.getinstance(context);
			 Uri url=null;
			 String action=null;
			 if(intent!=null){
				 action=intent.getAction(); 
				 url=intent.getData();
				 Log.i(TAG,"onReceive data:=  "+url);	 
			 }
			  
				if(action!=null){
					Log.i(TAG,"onReceive action:=  "+action);
					// Empty-slot tap; the data is the slot number, e.g. "3". The entry is read
					// again because the slot may have been configured since the views were built,
					// and in that case the tap only logs.
					if(action.equals(ACTION_WIDGET_RECEIVER)){
						if(url!=null){
							Log.i(TAG,"onReceive action:=  "+action+ " data:= " + url);
							String slotKey=url.toString();
						
							ArrayList<String> values=readwrite.getKeyConfiguration(slotKey);
							if(values!=null){
								Log.i(TAG,"onReceive values:=  !=null"); 
								
							}
							else{
								Log.i(TAG,"onReceive values:=  null");
					 			Intent i = new Intent(context, PictureActionSettingActivity.class);
					 			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 			// Slot "3" with last widget id 42 gives the data "3_42" for the
					 			// settings activity.
					 			Uri duri=Uri.parse(slotKey+"_"+Integer.toString(_Widget4x2Id));
					 			i.setData(duri);
					 			context.startActivity(i);
							} 
								
						}
						
					}

					else if(action.equals(ACTION_WIDGET_RECEIVER_UPDATE)){

						updateWidgetOnInit(context,true,true);
					}
					else if(ACTION_WIDGET_TRIGGER.equals(action)){
						String msg=url.toString();  //position
						Log.i(TAG,"ACTION_WIDGET_TRIGGER msg:"+msg); 
						// Index 1 of the global settings holds the confirmation flag as text; with
						// no settings it stays "false" and the call goes straight out, while any
						// value other than exactly "false" routes to AskActivity.
						ArrayList<String> cvalues=readwrite.getKeyConfiguration("0");
						String askconfirmation="false";
						if(cvalues!=null){
							askconfirmation=cvalues.get(1);
						}
						ArrayList<String> values=readwrite.getKeyConfiguration(url.toString());
						if(values!=null){
							TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
							// A call is attempted only when the phone is idle; ringing or off-hook
							// shows the toast instead.
							int phoneState=tm.getCallState();

							if(phoneState==TelephonyManager.CALL_STATE_IDLE ){
								if(askconfirmation.equals("false")==true){
									Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();
									String phno=values.get(1);
									String uri = "tel:" + phno;

									// '#' is encoded as %23 because a raw '#' in a URI starts the
									// fragment and would be cut from the dialled number.
									Intent intent1 = new Intent(Intent.ACTION_CALL,Uri.parse(uri.replace("#", Uri.encode("#"))));
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);									

									// Without CALL_PHONE, startActivity with ACTION_CALL would
									// throw SecurityException; returning here also skips the
									// super.onReceive call at the end.
									if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
										Toast.makeText(context, "Np permission to make a Call...", Toast.LENGTH_SHORT).show();
										return;
									}
									context.startActivity(intent1);
								}else{
									String phno=values.get(1);
									Intent i = new Intent(context, AskActivity.class);
						 			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 			// AskActivity receives the bare number as data, not a tel:
						 			// URI.
						 			Uri duri=Uri.parse(phno);
						 			i.setData(duri);
						 			context.startActivity(i);
								}
							}
							else{
								Toast.makeText(context, "Can't Make A Call , Call In Progress", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else if(ACTION_WIDGET_REFRESH.equals(action)){
						updateWidgetOnInit(context,true,true);
					}
				}

		 }catch(Exception e){
			 // Any exception, such as an entry list too short for get(1), is logged and swallowed,
			 // so super.onReceive still runs.
			 Log.i(TAG,"onReceive Exception "+e.getMessage()); 
		 } 
    
		 // The base class dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
		 // onUpdate.
		 super.onReceive(context, intent);
	} 
	
	
	/**
	 * Maps slot 1 to 8 onto [image view id, text view id]; index 0 is always the image and index 1
	 * the label, and any other number falls back to slot 1.
	 */
	private ArrayList<Integer> getids(int keytype){
		ArrayList<Integer> lids=new ArrayList<Integer>();
		  switch(keytype){
			     case 1:
			    	 lids.add( R.id.imageView1);
			    	 lids.add(R.id.textView1);
			    	 break;

			     case 2:
			    	 lids.add( R.id.imageView2);
			    	 lids.add(R.id.textView2);
			    	 break;

			     case 3:
			    	 lids.add( R.id.imageView3);
			    	 lids.add(R.id.textView3);
			    	 break;

			     case 4:
			    	 lids.add( R.id.imageView4);
			    	 lids.add(R.id.textView4);
			    	 break;

			     case 5:
			    	 lids.add( R.id.imageView5);
			    	 lids.add(R.id.textView5);
			    	 break;

			     case 6:
			    	 lids.add( R.id.imageView6);
			    	 lids.add(R.id.textView6);
			    	 break;

			     case 7:
			    	 lids.add( R.id.imageView7);
			    	 lids.add(R.id.textView7);
			    	 break;

			     case 8:
			    	 lids.add( R.id.imageView8);
			    	 lids.add(R.id.textView8);
			    	 break;

			     default:
			    	 lids.add( R.id.imageView1);
				     lids.add(R.id.textView1);
				     break;
		   }
		
		
		return lids;
	}
	
	/**
	 * Only istextdisplay affects the result: it gates the slot loop, and every caller here passes
	 * true.
	 */
	private void updateWidgetOnInit(Context context,boolean isbuttondisplay ,boolean istextdisplay){
		RemoteViews remoteViews=null;
		AppWidgetManager appWidgetManager =null  ;
		ComponentName  myWidget =null;
		int[] appWidgetIds = null;
		// Settings field 10 selects the label style; it stays 1 if there are no settings.
		int namestyle=1;

			remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout4x2);
			appWidgetManager = AppWidgetManager.getInstance(context);
			readwrite = ReadWriteConfigurationToFile.getinstance(context);
			 
			Log.i(TAG,"updateWidgetOnInit");
		     
			myWidget = new ComponentName(context, Widget4x2.class);
			appWidgetIds = appWidgetManager.getAppWidgetIds(myWidget); 
			Log.i(TAG,"Widget4x2 ID length: "+appWidgetIds.length); 
			// Picks the icon for configured slots whose picture cannot be decoded; stays "1"
			// unless settings field 8 supplies one.
			String picstyle="1";
			try{
				// Fields read from the global entry are 2 for the border, 8 for picture styles and
				// 10 for the name style. A failure, for example a non-numeric field 10, jumps to
				// the outer catch and leaves the remaining fields at their defaults.
				ArrayList<String> values=readwrite.getKeyConfiguration("0");
				if(values!=null)
				{
					namestyle=Integer.parseInt(values.get(10));
				
					if(values.get(2).equals("StyleBlue")){
						remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.borderblue);
					}else if(values.get(2).equals("StylePink")){
						remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.borderpink);
					}else if(values.get(2).equals("StyleBlack")){
						remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.borderblack);
					}else if(values.get(2).equals("StyleWhite")){
						remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.borderwhite);
					}else if(values.get(2).equals("StyleGray")){
						remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.bordergray);
					}else{
						remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.bordersemi);
					}

					picstyle=values.get(8); 
					try
					{
						// "3_1" gives picstyle "3" and defaultpic "1"; without an underscore the
						// whole value becomes picstyle and defaultpic keeps its current value.
						String[] splitbackground = picstyle.split("_");
						picstyle= splitbackground[0]; 
						if(splitbackground.length>1)
						{
							defaultpic= splitbackground[1];  
						}
						
					}catch(Exception e){
						
					}
				}	 
				else
				{
					Log.i(TAG,"values==null"); 
					/** write the default settings if no app configuration is present */
					readwrite.writeAppSettingDefault();
					remoteViews.setInt(R.id.RelativeLayout4x2, "setBackgroundResource", R.drawable.borderblue);
				}
			}catch(Exception e){
				 
			}
			 
			if(istextdisplay){
					int index=1;
				 
					// Covers slots 1 to 8. index is advanced in both the try and the catch, so one
					// failing slot leaves its views partly set and the loop still ends.
					while(index <9){
						try{
							Intent intent = null;
							intent = new Intent(context, Widget4x2.class);
							// Along with the data, a per-slot type makes each Intent distinct
							// under filterEquals, so getBroadcast with request code 0 yields a
							// separate PendingIntent for each slot.
							intent.setType("Widget4x2"+Integer.toString(index));
							String slotKey=null;
							slotKey=Integer.toString(index);
							
							Bitmap bitmap=null;
							Uri slotUri = Uri.parse(slotKey);
							ArrayList<String> values=readwrite.getKeyConfiguration(slotKey); 
							
							
							ArrayList<Integer> widgetids=getids(index);
							
							String imageuri=null;
							String displayname=null;
						
							if(values!=null)
							{
								// Slot entry layout: index 0 is the display name, 1 the phone
								// number used by onReceive, and 3 the image path.
								imageuri=values.get(3); 
								displayname=values.get(0);
								bitmap=Decodeimage.scaleDownBitmap(imageuri, context);
								if(namestyle==1)
								{
									remoteViews.setTextViewText(widgetids.get(1), displayname);
									remoteViews.setInt(widgetids.get(1), "setBackgroundResource", R.color.transp);
								}
								else if(namestyle==2)
								{
									 remoteViews.setTextViewText(widgetids.get(1), displayname);
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", R.color.whitetranspempty);
								}
								else if(namestyle==3)
								{
									 remoteViews.setTextViewText(widgetids.get(1), displayname);
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", android.R.color.transparent);
								}
								else if(namestyle==4)
								{
									 // Style 4 hides the name entirely.
									 remoteViews.setTextViewText(widgetids.get(1), "");
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", android.R.color.transparent);
								}
								
								 
								intent.setAction(ACTION_WIDGET_TRIGGER);
								boolean fromStorage = false;
							
								if(bitmap!= null)
								{
									
									// Only decoded bitmaps whose path contains "storage" get EXIF
									// rotation; others are shown unrotated.
									if(imageuri.contains("storage")==true)
									{
										fromStorage=true;
										
									}
									
								}
								else
								{
									 
									 // No decodable picture: style "1" uses the contact drawable,
									 // "2" a transparent colour, anything else contact2.
									 if(picstyle.equals("1")==true)
									 {
										 remoteViews.setImageViewResource(widgetids.get(0),R.drawable.contact);
									 }
									 else if(picstyle.equals("2")==true)
									 {
										 remoteViews.setImageViewResource(widgetids.get(0),R.color.transpbackground);
									 }
									 else
									 {
										 remoteViews.setImageViewResource(widgetids.get(0),R.drawable.contact2);
									 }
						
								}
								if(fromStorage)
								{	 
									ExifInterface exif = null;
									try {
										File pictureFile = new File(imageuri);
										exif = new ExifInterface(pictureFile.getAbsolutePath());
									} catch (IOException e) {
										e.printStackTrace();
									}
									// Stays ORIENTATION_NORMAL when the EXIF data cannot be read,
									// so the bitmap is copied unrotated.
									int orientation = ExifInterface.ORIENTATION_NORMAL;
									 
									if (exif != null)
										orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,  ExifInterface.ORIENTATION_NORMAL);

									    Matrix matrix = new Matrix();

									    // Only 90, 180 and 270 rotate; e.g. a 300x400 bitmap
									    // tagged ROTATE_90 becomes 400x300, while flip values keep
									    // the identity matrix.
									    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
									    	matrix.postRotate(90);
									    }
									    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
									    	matrix.postRotate(180);
									    }
									    if (orientation ==ExifInterface.ORIENTATION_ROTATE_270) {
									    	matrix.postRotate(270);
									    }
									    //rotate bitmap when ever needed   
									    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


									remoteViews.setImageViewBitmap(widgetids.get(0), bitmap);
								

								}
								else if(bitmap!=null)
								{
								
									remoteViews.setImageViewBitmap(widgetids.get(0), bitmap);
									
								}
								
							}
							else
							{
								//  empty slot: display placeholder picture 
								
								 if(defaultpic.equals("1")==true)
								 {
									 remoteViews.setImageViewResource(widgetids.get(0),R.drawable.plus);
								 }
								 else if(defaultpic.equals("2")==true)
								 {
									 remoteViews.setImageViewResource(widgetids.get(0),R.color.transpbackground);
								 }
								 else
								 {
									 remoteViews.setImageViewResource(widgetids.get(0),R.color.whitetranspempty);
								 }
								
								if(namestyle==1)
								{
									remoteViews.setTextViewText(widgetids.get(1), "");
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", R.color.transp);
								}
								else if(namestyle==2)
								{
									 remoteViews.setTextViewText(widgetids.get(1), "");
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", R.color.whitetranspempty);
								}
								else if(namestyle==3)
								{
									 remoteViews.setTextViewText(widgetids.get(1), "");
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", android.R.color.transparent);
								}
								else if(namestyle==4)
								{
									 remoteViews.setTextViewText(widgetids.get(1), "");
									 remoteViews.setInt(widgetids.get(1), "setBackgroundResource", android.R.color.transparent);
								}
								// Taps on empty slots go to the setup path in onReceive.
								intent.setAction(ACTION_WIDGET_RECEIVER);
							} 
							
							intent.setData(slotUri);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
							// Only the image is clickable; the label has no handler.
							remoteViews.setOnClickPendingIntent(widgetids.get(0), pendingIntent);
							 
							index++;

						}catch(Exception e){
							 
							index++;
						}
					} 
			}
			 
		try{
			  // Every instance gets the same RemoteViews, so all of them show identical slots.
			  for(int widgetId : appWidgetIds) {
				  _Widget4x2Id = widgetId;
					
				Log.i(TAG,"Widget4x2 ID"+_Widget4x2Id);
				// Skips INVALID_APPWIDGET_ID entries, so updateAppWidget only gets real ids,
				// although _Widget4x2Id is still set to them.
				if(_Widget4x2Id!=AppWidgetManager.INVALID_APPWIDGET_ID){
					Log.i(TAG,"Widget4x2 updateAppWidget ID"+_Widget4x2Id);
					appWidgetManager.updateAppWidget(_Widget4x2Id, remoteViews);
				}
			  }	
			
			
		}catch(Exception e){
			 e.printStackTrace();	
		}
		
	}

	 
	   
}
