/*
 * Drives a home-screen widget with four tappable slots, each linked through the stored
 * configuration to a name, a number and an image. updateWidgetOnInit reads the global settings
 * under key "0" and the per-slot entries "1" to "4", builds one RemoteViews and pushes it to every
 * instance of this provider. Each slot's tap is sent back to onReceive as a broadcast whose data
 * is the slot number. A configured slot places a call, or opens AskActivity; an empty slot opens
 * PictureActionSettingActivity to set it up. The static _WidgetActionId carries the last widget id
 * updated into the settings launch.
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

public class WidgetAction extends AppWidgetProvider {

	private static final String TAG = WidgetAction.class.getSimpleName();
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static String ACTION_WIDGET_RECEIVER_UPDATE = "WidgetReceiverUpdate";
	public static String ACTION_WIDGET_TRIGGER = "ActionReceiverTrigger";
    public static String ACTION_WIDGET_REFRESH = "WidgetReceiverRefresh";
    /**
     * Set by the loop at the end of updateWidgetOnInit, so it holds the last id in getAppWidgetIds
     * order, and it is 0 until an update has run in this process; onReceive appends it to the
     * settings URI.
     */
    public static int _WidgetActionId;
	ReadWriteConfigurationToFile readwrite=null;
    /**
     * Fallback image rule for unconfigured slots. It is replaced only when the setting at index 8
     * has a part after an underscore, and otherwise keeps its last value ("2" at first).
     */
    String defaultpic="2";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
			Log.i(TAG, "onUpdate");
			// Both flags true, so every slot image, label and click target is rebuilt, not just
			// refreshed.
			updateWidgetOnInit(context,true, true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Fetched on every broadcast, because the provider instance may be new for each one
			// and the field is not otherwise set before the branches below use it.
			readwrite = ReadWriteConfigurationToFile.getinstance(context);
			String action = null;
			Uri data = null;
			if(intent!=null) {
				action = intent.getAction();
				data = intent.getData();
				Log.i(TAG, "onReceive data:=  " + data);
			}
			if (action != null) {
				Log.i(TAG, "onReceive action:=  " + action);
				// Standard update broadcasts skip the custom branches and reach onUpdate through
				// super.onReceive at the end.
				if (!action
						.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

					if (action.equals(ACTION_WIDGET_RECEIVER)) {
						if(data!=null){
							Log.i(TAG, "onReceive action:=  " + action+" data:= "+data);
							String _fulldata=data.toString();
							// The data is the bare slot number ("1" to "4") that
							// updateWidgetOnInit put on the intent, so this looks up that slot's
							// stored entry.
							ArrayList<String> values = readwrite.getKeyConfiguration(_fulldata);
							if(values!=null) {
								Log.i(TAG, "onReceive values:=  !=null");
							}else {
								Log.i(TAG, "onReceive values:=  null");
								Intent intentnew = new Intent(context,
										PictureActionSettingActivity.class);
								intentnew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The settings screen receives the slot and widget id joined by an
								// underscore, for example slot "3" and id 57 give the URI "3_57".
								intentnew.setData(Uri.parse(_fulldata + "_"
										+ Integer.toString(_WidgetActionId)));
								context.startActivity(intentnew);
							}
						}
					} else if (action.equals(ACTION_WIDGET_RECEIVER_UPDATE)) {
						updateWidgetOnInit(context,true, true);
					} else if (ACTION_WIDGET_TRIGGER.equals(action)) {
						String msg = data.toString();
						Log.i(TAG, "ACTION_WIDGET_TRIGGER msg:" + msg);
						
						String checked = "false";
						// Key "0" is the global settings record; its index 1 is the "checked"
						// flag, read as a string, which picks a direct call ("false") or the ask
						// screen (any other value).
						ArrayList<String> values0 = readwrite.getKeyConfiguration("0");
						if (values0 != null) {
							checked =values0.get(1);
						}
						
						ArrayList<String> values = readwrite.getKeyConfiguration(data.toString());
						if (values != null) {

							TelephonyManager myTM =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							// A call is placed or offered only when the phone is idle; otherwise
							// just a toast is shown.
							if (myTM.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
								
								if(checked.equals("false")) {
									// not check use ask
									Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();									
									// Index 1 of a slot entry is the phone number.
									String uri = "tel:" + values.get(1);
									// '#' is encoded to %23 because in a URI a bare '#' starts a
									// fragment and would cut off the rest of the number, for
									// example a service code.
									Intent intentcall = new Intent(Intent.ACTION_CALL,Uri.parse(uri.replace("#", Uri.encode("#"))));
									intentcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
									// ACTION_CALL needs the CALL_PHONE runtime permission; without
									// it only a toast is shown and the method returns before
									// super.onReceive.
									if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
										Toast.makeText(context, "Np permission to make a Call...", Toast.LENGTH_SHORT).show();																		
										return;
									}else {
										context.startActivity(intentcall);
									}
								}else {
									// use ask Activity
									String val=values.get(1);
									Intent intentask = new Intent(context, AskActivity.class);
						    		intentask.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    		// AskActivity gets the raw number as its data and handles the
						    		// call choice itself.
						    		intentask.setData(Uri.parse(val));
						            context.startActivity(intentask);
								}
							}else {
								Toast.makeText(context, "Can't Make A Call , Call In Progress",
										Toast.LENGTH_SHORT).show();
							}
						}
					}else if (ACTION_WIDGET_REFRESH.equals(action)) {
						updateWidgetOnInit(context,true, true);
					}
				}
			}
		} catch (Exception stre) {
			Log.i(TAG, "onReceive Exception " + stre.getMessage());
		}
		super.onReceive(context, intent);
	}

	/**
	 * Maps a slot number to its [image view id, label view id] pair; numbers outside 1 to 4 fall
	 * back to slot 1's views.
	 */
	private ArrayList<Integer> getids(int num) {

		ArrayList<Integer> returnids = new ArrayList<Integer>();

		switch (num) {
		case 1:
			returnids.add( R.id.imageView1);
			returnids.add(R.id.textView1);
			break;
		case 2:
			returnids.add( R.id.imageView2);
			returnids.add(R.id.textView2);
			break;
		case 3:
			returnids.add(R.id.imageView3);
			returnids.add(R.id.textView3);
			break;
		case 4:
			returnids.add(R.id.imageView4);
			returnids.add(R.id.textView4);
			break;
		default:
			returnids.add( R.id.imageView1);
			returnids.add(R.id. textView1);
			break;
		}
		return returnids;
	}

	private void updateWidgetOnInit(Context context,boolean title,boolean imagess) {

		// A single RemoteViews is filled in and applied to all widget instances, so every placed
		// widget shows the same four slots.
		RemoteViews remoteViews = new RemoteViews(
				context.getPackageName(), R.layout.widget_layout4x1);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		readwrite = ReadWriteConfigurationToFile.getinstance(context);

		Log.i(TAG, "updateWidgetOnInit");
		ComponentName thiswidget = new ComponentName(context,
				WidgetAction.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thiswidget);
		Log.i(TAG, "WidgetAction ID length: " + allWidgetIds.length);

        // Defaults used when key "0" is missing or its fields cannot be read: fallback image rule
        // "1" and label style 1.
        String picrule="1";
        int mystyle=1;

        try {
            ArrayList<String> values0 = readwrite.getKeyConfiguration("0");
            if (values0 != null) {
                // Index 10 holds the label style 1 to 4; a non-number throws, and the empty catch
                // below leaves style 1, the default background and the image rules unchanged.
                mystyle=Integer.parseInt(values0.get(10));

                // Index 2 names the widget background; any unknown value gets the semi border.
                if (values0.get(2) .equals("StyleBlue")) {
                    remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.borderblue);
                }else if (values0.get(2) .equals("StylePink")) {
                    remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.borderpink);
                }else if (values0.get(2) .equals("StyleBlack")) {
                    remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.borderblack);
                }else if (values0.get(2) .equals("StyleWhite")) {
                    remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.borderwhite);
                }else if (values0.get(2) .equals("StyleGray")) {
                    remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.bordergray);
                }else {
                    remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.bordersemi);
                }
                // Index 8 holds "rule" or "rule_default", for example "3_1" gives picrule "3" for
                // configured slots whose image fails to load and defaultpic "1" for empty slots.
                picrule=values0.get(8);
                String[] pieces = picrule.split("_");
                picrule=pieces[0];
                if(pieces.length>1)
                    defaultpic=pieces [1];
            }else {
                Log.i(TAG, "values==null");
                // With no global record, defaults are written for later reads, and this pass keeps
                // the local defaults and a blue border.
                readwrite.writeAppSettingDefault();
                remoteViews.setInt(R.id.RelativeLayoutFourInOne, "setBackgroundResource", R.drawable.borderblue);

            }
        }catch(Exception stre) {
        }




		if (imagess == true) {

			for (int q = 1; q < 5; q++) {
				try {
					Intent intent = new Intent(context, WidgetAction.class);
					// Each slot's intent gets its own type and data, so the four PendingIntents
					// made with request code 0 stay distinct instead of sharing one.
					intent.setType("WidgetAction" + Integer.toString(q));
					Uri data = Uri.parse(Integer.toString(q));

					ArrayList<String> values = null;

					values = readwrite.getKeyConfiguration(Integer
							.toString(q));

					ArrayList<Integer> idis = getids(q);

					if (values != null) {
						// A slot entry keeps its display name at index 0 and its image path at
						// index 3.
						String filename = values.get(3);
						Log.i(TAG, "filename:= " + filename);
						String newname = values.get(0);

						Bitmap bitmaptodispay = null;

						bitmaptodispay = Decodeimage.scaleDownBitmap(
								filename, context);

						// The four styles differ only in label text and background; style 4 hides
						// the name, and any other value leaves the label as it was.
						if( mystyle==1){
							remoteViews.setTextViewText(idis.get(1), newname);
							remoteViews.setInt(idis.get(1), "setBackgroundResource", R.color.transp);
						}else if( mystyle==2){
							remoteViews.setTextViewText(idis.get(1), newname);
							remoteViews.setInt(idis.get(1), "setBackgroundResource", R.color.whitetranspempty);
						}else if( mystyle==3){
							remoteViews.setTextViewText(idis.get(1), newname);
							remoteViews.setInt(idis.get(1), "setBackgroundResource", android.R.color.transparent);
						}else if( mystyle==4){
							remoteViews.setTextViewText(idis.get(1), "");
							remoteViews.setInt(idis.get(1), "setBackgroundResource", android.R.color.transparent);
						}
						// A configured slot's tap goes to the call branch of onReceive.
						intent.setAction(ACTION_WIDGET_TRIGGER);

						if (bitmaptodispay != null) {


							// Only paths containing "storage" are checked for EXIF orientation;
							// other images are shown as decoded.
							if (filename.contains("storage")) {

								ExifInterface exif = null;
								try {
									File pictureFile = new File(filename);
									exif = new ExifInterface(
											pictureFile.getAbsolutePath());
								} catch (IOException e) {
									e.printStackTrace();
								}

								int orientation = ExifInterface.ORIENTATION_UNDEFINED;
								if (exif != null) {
									orientation = exif
											.getAttributeInt(
													ExifInterface.TAG_ORIENTATION,
													ExifInterface.ORIENTATION_NORMAL);
								}

								Matrix matrix = new Matrix();
								if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
									matrix.postRotate(90);
								} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
									matrix.postRotate(180);
								} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
									matrix.postRotate(270);
								}

								// The bitmap is redrawn through the rotation matrix; with no EXIF
								// rotation the matrix is identity and a same-size copy results.
								Bitmap rotatedBitmap = Bitmap
										.createBitmap(
												bitmaptodispay,
												0,
												0,
												bitmaptodispay
														.getWidth(),
												bitmaptodispay
														.getHeight(),
												matrix, true);

								remoteViews.setImageViewBitmap(
										idis.get(0), rotatedBitmap);
							} else {

								remoteViews.setImageViewBitmap(
										idis.get(0), bitmaptodispay);

							}

						} else {

							// A configured slot whose image could not be decoded uses picrule: "1"
							// a contact icon, "2" a transparent colour, anything else the second
							// contact icon.
							if (picrule.equals("1")){
								remoteViews.setImageViewResource(idis.get(0),R.drawable.contact);

							}else if (picrule.equals("2")) {
								remoteViews.setImageViewResource(idis.get(0),R.color.transpbackground);
							}else {
								remoteViews.setImageViewResource(idis.get(0),R.drawable.contact2);
							}
						}
					} else {

						// An empty slot's image comes from defaultpic: "1" a plus icon, "2" a
						// transparent colour, otherwise a translucent white.
						if (defaultpic.equals("1"))
							remoteViews.setImageViewResource(
									idis.get(0), R.drawable.plus);
						else if (defaultpic.equals("2"))
							remoteViews.setImageViewResource(idis.get(0),R.color.transpbackground);
						else
							remoteViews.setImageViewResource(idis.get(0),R.color.whitetranspempty);

                        if( mystyle==1){
                            remoteViews.setTextViewText(idis.get(1), "");
                            remoteViews.setInt(idis.get(1), "setBackgroundResource", R.color.transp);
                        }else if( mystyle==2){
                            remoteViews.setTextViewText(idis.get(1),"");
                            remoteViews.setInt(idis.get(1), "setBackgroundResource", R.color.whitetranspempty);
                        }else if( mystyle==3){
                            remoteViews.setTextViewText(idis.get(1), "");
                            remoteViews.setInt(idis.get(1), "setBackgroundResource", android.R.color.transparent);
                        }else if( mystyle==4){
                            remoteViews.setTextViewText(idis.get(1), "");
                            remoteViews.setInt(idis.get(1), "setBackgroundResource", android.R.color.transparent);
                        }

                        // An empty slot's tap goes to the setup branch of onReceive.
                        intent.setAction(ACTION_WIDGET_RECEIVER);
					}
					intent.setData(data);
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(context, 0, intent, 0);
					remoteViews.setOnClickPendingIntent(idis.get(0),
							pendingIntent);
					

				} catch (Exception stre) {

					Log.i(TAG, "updateWidgetOnInit Exception "
							+ stre.getMessage());
					// A failure in one slot is logged and skipped, so the other slots are still
					// filled in.
					continue;
				}
			}
		}

		try {
			// Every instance gets the same views, and the static id is left as the last id in this
			// loop.
			for (int i = 0; i < allWidgetIds.length; i++) { 
				_WidgetActionId = allWidgetIds[i];

				Log.i(TAG, "WidgetAction ID: " + _WidgetActionId);
				if (_WidgetActionId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					Log.i(TAG, "updateAppWidget ID: " + _WidgetActionId);

					appWidgetManager.updateAppWidget(
							_WidgetActionId, remoteViews);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
