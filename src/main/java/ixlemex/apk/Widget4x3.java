/*
 * Draws a home-screen widget with twelve slots and handles taps on those slots. Slot entries in
 * the configuration store are keyed "1" to "12", and key "0" holds the app settings.
 * updateWidgetOnInit builds one RemoteViews from the settings and the slot entries, then pushes it
 * to every placed instance of this provider. Each slot picture gets a broadcast PendingIntent that
 * comes back to this class. onReceive routes those taps: an empty slot opens the setting screen,
 * and a filled slot calls its stored number, either directly or through AskActivity depending on
 * the Ask setting. Update and refresh actions rebuild the widget.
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
import java.util.Timer;
import java.util.TimerTask;

public class Widget4x3 extends AppWidgetProvider {
	private static final String TAG = "Widget4x3";
	/**
	 * Action given to taps on empty slots; onReceive reads the intent data as the slot key.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

	/**
	 * Action given to taps on filled slots; the data is the slot number, which onReceive uses to
	 * look up the phone number.
	 */
	public static String ACTION_WIDGET_TRIGGER = "ActionReceiverTrigger";
	public static String ACTION_WIDGET_RECEIVER_UPDATE = "WidgetReceiverUpdate";

	public static String ACTION_WIDGET_REFRESH = "WidgetReceiverRefresh";

	/**
	 * The update loop overwrites this with each widget id in turn, so afterwards it holds the last
	 * id from getAppWidgetIds. onReceive appends that id to the setting screen's data. It stays 0
	 * until an update has run in this process.
	 */
	public static int _Widget4x3Id = 0;
	Timer t = null;
	TimerTask task = null;

	ReadWriteConfigurationToFile readwrite = null;
	/**
	 * Placeholder for empty slots: "1" shows the plus drawable, "2" a transparent colour, anything
	 * else whitetranspempty. It is replaced by the part after "_" in settings entry 8.
	 */
	String defaultpic = "2";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
		Log.i(TAG, "onUpdate");
		// The given ids are ignored, because updateWidgetOnInit fetches every id of this provider
		// itself.
		updateWidgetOnInit(context, true, true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Fetched on each broadcast, before any branch reads the store.
			readwrite = ReadWriteConfigurationToFile.getinstance(context);

			String action = null;
			Uri data = null;
			if (intent != null) {
				action = intent.getAction();
				data = intent.getData();
				Log.i(TAG, "onReceive data:=  "+data);
			}
			if (action != null) {
				Log.i(TAG, "onReceive action:=  "+action);
				if (action.equals(ACTION_WIDGET_RECEIVER)) {

					if (data != null) {
						Log.i(TAG, "onReceive action:=  "+action + " data:= "+data);
						// The slot key is the data URI text, for example "5" for the fifth slot,
						// as set in the update loop.
						String slotKey = data.toString();
						// fetch the stored values for the tapped slot
						ArrayList<String> values = readwrite
								.getKeyConfiguration(slotKey);
						// Under this action a filled slot is only logged; calls happen under the
						// trigger action, which the update loop gives to filled slots.
						if (values != null) {
							Log.i(TAG, "onReceive values:=  !=null");
						} else {
							Log.i(TAG, "onReceive values:=  null");
							// empty slot: open the setting screen for it, passing the widget ID along
							Intent msgIntent = new Intent(context,
									PictureActionSettingActivity.class);
							msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// For example, slot "5" on widget id 42 becomes "5_42".
							msgIntent.setData(Uri.parse(slotKey + "_"
									+ Integer.toString(_Widget4x3Id)));

							context.startActivity(msgIntent);

						}

					}

				} else if (action.equals(ACTION_WIDGET_RECEIVER_UPDATE)) {
					updateWidgetOnInit(context, true, true);
				} else if (ACTION_WIDGET_TRIGGER.equals(action)) {
					String getsplitdata = data.toString();
					Log.i(TAG,"ACTION_WIDGET_TRIGGER msg:" + getsplitdata);

					// Defaults to "false", so without a settings entry the number is called
					// directly.
					String askval = "false";

					ArrayList<String> SettingsValues = readwrite
							.getKeyConfiguration("0");
					if (SettingsValues != null) {
						// read the Ask setting
						askval = SettingsValues.get(1);
					}
					ArrayList<String> values = readwrite
							.getKeyConfiguration(data.toString());
					if (values != null) {
						int state = 0;
						TelephonyManager Tmanager = ((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE));
						state = Tmanager.getCallState();
						// Only an idle phone proceeds; ringing or off-hook shows the in-progress
						// toast instead.
						if (state == TelephonyManager.CALL_STATE_IDLE) {

							if (askval.equals("false")) {
								// ask is off: call directly
								Toast.makeText(context, "Calling...",
										Toast.LENGTH_SHORT).show();
								String phoneNo = "tel:" + values.get(1);
								Intent callIntent = new Intent(
										Intent.ACTION_CALL, Uri.parse(phoneNo.replace("#", Uri.encode("#"))));
								callIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								// ACTION_CALL needs CALL_PHONE at run time. This return leaves
								// before startActivity and also skips super.onReceive.
								if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
									Toast.makeText(context, "Np permission to make a Call...",
											Toast.LENGTH_SHORT).show();
									return;
								}
								context.startActivity(callIntent);

							} else {// pop up the ask activity here.
								// AskActivity gets the raw stored number as data, without the
								// "tel:" prefix or the "#" encoding.
								String phoneNo = values.get(1);
								Intent msgIntent = new Intent(context,
										AskActivity.class);
								msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								msgIntent.setData(Uri.parse(phoneNo));

								context.startActivity(msgIntent);

							}

						} else {
							Toast toast = Toast.makeText(context,
									"Can't Make A Call , Call In Progress",
									Toast.LENGTH_SHORT);
							toast.show();
						}

					}

				} else if (ACTION_WIDGET_REFRESH.equals(action)) {
					updateWidgetOnInit(context, true, true);
				}

			}
		} catch (Exception e) {
			// Any failure in the routing above is only logged, and control still reaches
			// super.onReceive.
			Log.i(TAG, "onReceive Exception " +e.getMessage());
		}

		// AppWidgetProvider dispatches the standard widget broadcasts from here, which is how
		// onUpdate gets called.
		super.onReceive(context, intent);
	}

	/**
	 * Maps slot number d to [picture view id, name view id]; callers use index 0 for the picture
	 * and index 1 for the name. Any value outside 1 to 12 falls back to slot 1.
	 */
	private ArrayList<Integer> getids(int counter) {

		ArrayList<Integer> ids = new ArrayList<Integer>();

		switch (counter) {
		case 1:
			ids.add(R.id.imageView1);
			ids.add(R.id.textView1);
			break;
		case 2:
			ids.add(R.id.imageView2);
			ids.add(R.id.textView2);
			break;
		case 3:
			ids.add(R.id.imageView3);
			ids.add(R.id.textView3);
			break;
		case 4:
			ids.add(R.id.imageView4);
			ids.add(R.id.textView4);
			break;
		case 5:
			ids.add(R.id.imageView5);
			ids.add(R.id.textView5);
			break;
		case 6:
			ids.add(R.id.imageView6);
			ids.add(R.id.textView6);
			break;
		case 7:
			ids.add(R.id.imageView7);
			ids.add(R.id.textView7);
			break;
		case 8:
			ids.add(R.id.imageView8);
			ids.add(R.id.textView8);
			break;
		case 9:
			ids.add(R.id.imageView9);
			ids.add(R.id.textView9);
			break;
		case 10:
			ids.add(R.id.imageView10);
			ids.add(R.id.textView10);
			break;
		case 11:
			ids.add(R.id.imageView11);
			ids.add(R.id.textView11);
			break;
		case 12:
			ids.add(R.id.imageView12);
			ids.add(R.id.textView12);
			break;
		default:

			ids.add(R.id.imageView1);
			ids.add(R.id.textView1);
			break;

		}
		return ids;

	}

	/**
	 * When actualwidget is false the slot loop is skipped, and only the background and settings
	 * are applied before pushing.
	 */
	private void updateWidgetOnInit(Context context, boolean reset,
			boolean actualwidget) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout4x3);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		readwrite = ReadWriteConfigurationToFile.getinstance(context);

		ComponentName thisWidget = new ComponentName(context, Widget4x3.class);

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		Log.i(TAG, "Widget4x3 ID length: " + allWidgetIds.length);

		// key "0" holds the app settings: text mode, style and picture set
		int mode = 1;
		String picstyle = "1";
		try {
			ArrayList<String> values = readwrite.getKeyConfiguration("0");

			if (values != null) {
				// Entry 10 is the text mode. A parse failure or a short list jumps to the outer
				// catch, which keeps mode 1 and also skips the style and picture-set reads.
				mode = Integer.parseInt(values.get(10));
				try {
					// Entry 2 names the border style; any unrecognised value gets the semi border.
					if (values.get(2).equals("StyleBlue")) {

						updateViews.setInt(R.id.RelativeLayout4x3,
								"setBackgroundResource", R.drawable.borderblue);
					} else if (values.get(2).equals("StylePink")) {

						updateViews.setInt(R.id.RelativeLayout4x3,
								"setBackgroundResource", R.drawable.borderpink);
					} else if (values.get(2).equals("StyleBlack")) {

						updateViews.setInt(R.id.RelativeLayout4x3,
								"setBackgroundResource", R.drawable.borderblack);
					} else if (values.get(2).equals("StyleWhite")) {

						updateViews.setInt(R.id.RelativeLayout4x3,
								"setBackgroundResource", R.drawable.borderwhite);
					} else if (values.get(2).equals("StyleGray")) {

						updateViews.setInt(R.id.RelativeLayout4x3,
								"setBackgroundResource", R.drawable.bordergray);
					}
					else {

						updateViews
								.setInt(R.id.RelativeLayout4x3,
										"setBackgroundResource",
										R.drawable.bordersemi);
					}

					picstyle = values.get(8);
					try {
						// For example, "3_1" gives picstyle "3" and defaultpic "1". Without "_",
						// defaultpic keeps its previous value.
						String s[] = picstyle.split("_");
						if (s.length > 1) {// the default picture setting follows the "_"

							picstyle = s[0];

							defaultpic = s[1];

						}
					} catch (Exception k) {

					}
				} catch (Exception a) {

					// A failure while reading the style entries resets picstyle to "1"; mode has
					// already been set by then.
					picstyle = "1";

				}

			} else {
				// no settings yet: write the defaults
				readwrite.writeAppSettingDefault();
				// This pass then goes on with the in-code defaults: mode 1, picstyle "1" and the
				// blue border.
				updateViews.setInt(R.id.RelativeLayout4x3,
						"setBackgroundResource", R.drawable.borderblue);
			}
		} catch (Exception e) {
			mode = 1;
		}

		if (actualwidget) {

			// d is both the slot key and the argument to getids.
			for (int d = 1; d < 13; d++) {

				try {

					Intent intent = new Intent(context, Widget4x3.class);

					// a distinct type per slot keeps the pending intents apart
					intent.setType("Widget4x3" + Integer.toString(d));

					String slotKey = Integer.toString(d);

					Uri data = Uri.parse(slotKey);

					// A failure in one slot skips only that slot; any views already set for it
					// stay in updateViews.
					ArrayList<String> values = readwrite
							.getKeyConfiguration(slotKey);
					ArrayList<Integer> ids = getids(d);
					if (values == null) {
						// empty slot: placeholder picture and no name

						if (defaultpic.equals("1")) {
							updateViews.setImageViewResource(ids.get(0),
									R.drawable.plus);
						} else if (defaultpic.equals("2")) {
							updateViews.setImageViewResource(ids.get(0),
									R.color.transpbackground);
						} else {
							updateViews
									.setImageViewResource(ids.get(0),
											R.color.whitetranspempty);

						}

						// Modes 1 and 2 give the name view different backgrounds, and 3 or 4 make
						// it transparent. Any other mode leaves the name view as it was.
						if (mode == 1) {
							// reset the text and background.
							updateViews.setTextViewText(ids.get(1), "");
							updateViews.setInt(ids.get(1),
									"setBackgroundResource", R.color.transp);

						} else if (mode == 2) {
							// reset the text and background.
							updateViews.setTextViewText(ids.get(1), "");
							updateViews
									.setInt(ids.get(1),
											"setBackgroundResource",
											R.color.whitetranspempty);

						} else if ((mode == 3) || (mode == 4)) {
							// reset the text and background.
							updateViews.setTextViewText(ids.get(1), "");

							updateViews.setInt(ids.get(1),
									"setBackgroundResource",
									android.R.color.transparent);

						}

						intent.setAction(ACTION_WIDGET_RECEIVER);
						intent.setData(data);
						// With request code 0 and no flags, matching intents would share one
						// PendingIntent, so the per-slot type and data are what separate the
						// slots.
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(context, 0 /* no requestCode */,
										intent, 0 /* no flags */);

						updateViews.setOnClickPendingIntent(ids.get(0),
								pendingIntent);

					} else {
						// fill the slot with the stored name and picture
						String pics = values.get(3);

						String name = values.get(0);

						// A null result falls through to the picture set's default image below.
						Bitmap bitmap = Decodeimage.scaleDownBitmap(pics, context);

						if (mode == 1) {
							updateViews.setTextViewText(ids.get(1), name);
							updateViews.setInt(ids.get(1),
									"setBackgroundResource", R.color.transp);

						} else if (mode == 2) {
							updateViews.setTextViewText(ids.get(1), name);
							updateViews
									.setInt(ids.get(1),
											"setBackgroundResource",
											R.color.whitetranspempty);

						} else if ((mode == 3)) {
							updateViews.setTextViewText(ids.get(1), name);
							updateViews
									.setInt(ids.get(1),
											"setBackgroundResource",
											android.R.color.transparent);

						} else if ((mode == 4)) {
							// mode 4 hides the name
							updateViews.setTextViewText(ids.get(1), "");
							updateViews
									.setInt(ids.get(1),
											"setBackgroundResource",
											android.R.color.transparent);

						}

						intent.setAction(ACTION_WIDGET_TRIGGER);

						if (bitmap != null) {

							// Only paths containing "storage" are checked for orientation. If EXIF
							// cannot be read, orientation stays undefined, the matrix stays
							// identity and no rotation is applied.
							if (pics.contains("storage")) {
								// pictures from storage are rotated by their EXIF orientation
								int orientation = ExifInterface.ORIENTATION_UNDEFINED;
								ExifInterface exif = null;
								File file = new File(pics.toString());
								try {
									exif = new ExifInterface(
											file.getAbsolutePath());
								} catch (IOException e) {
									e.printStackTrace();
								}

								if (exif != null) {
									orientation = exif.getAttributeInt(
											ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL);

								}
								Bitmap rotatedBitmap;
								Matrix matrix = new Matrix();
								if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
									matrix.postRotate(90);
								} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
									matrix.postRotate(180);
								} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
									matrix.postRotate(270);
								}
								// Rotating by the matrix keeps the full source size; with
								// filtering on, 90 or 270 swaps the width and height of the
								// result.
								rotatedBitmap = Bitmap.createBitmap(
										bitmap, 0, 0,
										bitmap.getWidth(),
										bitmap.getHeight(), matrix,
										true);

								updateViews.setImageViewBitmap(
										ids.get(0),  rotatedBitmap);

							} else {

								updateViews.setImageViewBitmap(ids.get(0),
										bitmap);
							}

						} else {

							// no picture: use the default one for the picture set
							if (picstyle.equals("1")) {
								// Picture set "1" uses contact, "2" a transparent colour, and
								// anything else contact2.
								updateViews.setImageViewResource(ids.get(0),
										R.drawable.contact);
							} else if (picstyle.equals("2")) {
								updateViews
										.setImageViewResource(ids.get(0),
												R.color.transpbackground);
							} else {

								updateViews.setImageViewResource(ids.get(0),
										R.drawable.contact2);

							}

						}

						intent.setData(data);

						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(context, 0 /* no requestCode */,
										intent, 0 /* no flags */);

						updateViews.setOnClickPendingIntent(ids.get(0),
								pendingIntent);

					}

				} catch (Exception e) {
					continue;
				}

			}

		}

		// The same views go to every instance. Invalid ids are skipped, and the first exception
		// stops the remaining instances from updating.
		for (int i = 0; i < allWidgetIds.length; i++) {
			try {
				_Widget4x3Id = allWidgetIds[i];
				Log.i(TAG, "Widget4x3 ID" + _Widget4x3Id);
				if (_Widget4x3Id != AppWidgetManager.INVALID_APPWIDGET_ID) {
					Log.i(TAG, "_Widget4x3Id updateAppWidget ID"
							+ _Widget4x3Id);

					appWidgetManager.updateAppWidget(_Widget4x3Id,
							updateViews);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

		}

	}

}
