/*
 * Draws a home-screen widget of twelve contact buttons and reacts to taps on them, reading
 * settings from ReadWriteConfigurationToFile, where key "0" holds the shared settings and keys "1"
 * to "12" hold the slots. updateWidgetOnInit builds one RemoteViews with background, name style
 * and picture for every slot, attaches a broadcast PendingIntent to each picture, and pushes that
 * single view to every placed instance. Taps come back to onReceive as broadcasts. A configured
 * slot sends ACTION_WIDGET_TRIGGER, which places a call or opens AskActivity, and an empty slot
 * sends ACTION_WIDGET_RECEIVER, which opens PictureActionSettingActivity. The readwrite,
 * defaultpic and static _Widget3x4Id fields carry state between these steps.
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

/**
 * Implementation of App Widget functionality.
 */
public class Widget3x4 extends AppWidgetProvider {
    private static final String TAG = Widget3x4.class.getSimpleName();
    /**
     * The action strings are set on slot intents in updateWidgetOnInit and compared in onReceive,
     * so each value must stay identical in both places.
     */
    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    public static String ACTION_WIDGET_TRIGGER = "ActionReceiverTrigger";

    public static String ACTION_WIDGET_REFRESH = "WidgetReceiverRefresh";
    public static String ACTION_WIDGET_RECEIVER_UPDATE = "WidgetReceiverUpdate";
    /**
     * Static and assigned inside the update loop, so after an update it holds the id of the last
     * instance pushed; onReceive appends this value to the settings URI.
     */
    public static int _Widget3x4Id;
    /**
     * Fetched again through getinstance at the start of both onReceive and updateWidgetOnInit
     * before use.
     */
    ReadWriteConfigurationToFile readwrite = null;
    /**
     * Picture for empty slots; the suffix after "_" in settings index 8 can overwrite it during an
     * update.
     */
    String defaultpic = "2";


    /**
     * The given appWidgetIds are not used here; updateWidgetOnInit looks up every instance of this
     * provider itself.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

        Log.i(TAG, "onUpdate");
            updateWidgetOnInit(context,true,true);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception from the branches below is only logged, so a bad slot record or a missing
        // URI ends the handling quietly.
        try {
            readwrite = ReadWriteConfigurationToFile.getinstance(context);
            Uri uri = null;
            String action = null;

            if (intent != null) {
                action = intent.getAction();
                uri = intent.getData();
                Log.i(TAG, "onReceive data:=  " + uri);
            }

            if (action != null) {
                Log.i(TAG, "onReceive action:=  " + action);
                // Tap on a slot whose intent was built as empty; the URI data is the slot number.
                if (action.equals(ACTION_WIDGET_RECEIVER)) {
                    if (uri != null) {
                        Log.i(TAG, "onReceive action:=  " + action + " data:= " + uri);

                        String msg = uri.toString();
                        ArrayList<String> values = readwrite.getKeyConfiguration(msg);
                        // A slot that already has a record does nothing here and only logs, since
                        // configured slots are sent with ACTION_WIDGET_TRIGGER instead.
                        if (values != null) {
                            Log.i(TAG, "onReceive values: == null");
                        } else {
                            Log.i(TAG, "onReceive values:=  null");
                            Intent button = new Intent(context, PictureActionSettingActivity.class);
                            button.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The settings activity receives slot and widget id joined, e.g. slot
                            // "3" with _Widget3x4Id 42 gives data "3_42".
                            msg = msg + "_" + Integer.toString(_Widget3x4Id);
                            button.setData(Uri.parse(msg));
                            context.startActivity(button);
                        }
                    }
                } else if (action.equals(ACTION_WIDGET_RECEIVER_UPDATE)) {
                    updateWidgetOnInit(context,true,true);
                } else if (ACTION_WIDGET_TRIGGER.equals(action)) {
                    // Relies on the slot URI that updateWidgetOnInit sets on every slot intent; a
                    // null URI throws and falls into the catch.
                    String msg = uri.toString();
                    Log.i(TAG, "ACTION_WIDGET_TRIGGER msg:" + msg);
                    ArrayList<String> data0 = readwrite.getKeyConfiguration("0");
                    // Defaults to "false" so that, without a settings record, the number is
                    // dialled directly.
                    String asktoCall = "false";
                    String phoneNumber = null;
                    if (data0 != null)
                    {
                        // Index 1 of the settings record is the ask flag; any value other than
                        // "false" routes the call through AskActivity.
                        asktoCall = data0.get(1);
                    }

                    // Index 1 of the slot record is the phone number used below.
                    ArrayList<String> data = readwrite.getKeyConfiguration(uri.toString());
                    if (data != null) {
                        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        int state = manager.getCallState();
                        // Calls are started only when the phone is idle; ringing or off-hook shows
                        // the in-progress toast instead.
                        if(state==TelephonyManager.CALL_STATE_IDLE)
                        {
                            if (asktoCall.equals("false")) {
                                Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();
                                String number = "tel:" + data.get(1);
                                // '#' starts a URI fragment and would cut the number short, so it
                                // is percent-encoded, e.g. "tel:*100#" becomes "tel:*100%23".
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number.replace("#", Uri.encode("#"))));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // CALL_PHONE is checked at tap time; without it the method returns
                                // early and skips super.onReceive.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                    Toast.makeText(context, "Np permission to make a Call...", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    context.startActivity(callIntent);
                                }
                            } else {
                                phoneNumber = data.get(1);
                                Intent ask = new Intent(context, AskActivity.class);
                                ask.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // AskActivity gets the bare number as URI data, without the "tel:"
                                // prefix.
                                ask.setData(Uri.parse(phoneNumber));
                                context.startActivity(ask);

                            }
                        }
                        else
                        {
                            Toast.makeText(context, "Can't Make A Call , Call In Progress", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (ACTION_WIDGET_REFRESH.equals(action)) {
                    updateWidgetOnInit(context,true,true);
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "onReceive Exception " + ex.getMessage());
        }
        // Lets AppWidgetProvider dispatch standard widget broadcasts, which is how system updates
        // reach onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Maps slot number 1 to 12 to its view ids, with the image view at index 0 and the name text
     * view at index 1; any other number falls back to slot 1.
     */
    private ArrayList<Integer> getids(int j) {
        ArrayList<Integer> ids = new ArrayList<>();

        switch (j) {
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
     * Builds one RemoteViews for all slots and then applies it to every instance, so all placed
     * copies of the widget look identical.
     */
    private void updateWidgetOnInit(Context context,boolean numchange,boolean updatebutton) {

        RemoteViews widgetView3x4 = new RemoteViews(context.getPackageName(), R.layout.widget_layout3x4);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        readwrite = ReadWriteConfigurationToFile.getinstance(context);


        // Asks the manager for every placed instance of this provider rather than using ids passed
        // by the caller.
        int[] widgetIDs = appWidgetManager.getAppWidgetIds(new ComponentName(context,Widget3x4.class));
        Log.i(TAG, "Widget4x3 ID length: " + widgetIDs.length);

        // Defaults used when the settings record is missing or unreadable: picture style "1" and
        // name style 1.
        String background = null, picstyle = "1";
        int namestyle = 1;
        ArrayList<String> data = null;
        try {
            data = readwrite.getKeyConfiguration("0");

            if (data != null) {
                // Index 10 of the settings record is the name style; if parsing throws, namestyle
                // stays 1 and data is cleared.
                namestyle = Integer.parseInt(data.get(10));
            } else {
                // With no settings record, defaults are written and the blue border is used; data
                // stays null, so the style block below is skipped for this update.
                readwrite.writeAppSettingDefault();
                widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.borderblue);
            }
        } catch (Exception ex) {
            data = null;
        }

        if (data != null) {
            try {
                background = data.get(2);
                // Unknown background names fall through to the bordersemi drawable.
                if (background.equals("StyleBlue")) {
                    widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.borderblue);
                } else if (background.equals("StylePink")) {
                    widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.borderpink);
                } else if (background.equals("StyleBlack")) {
                    widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.borderblack);
                } else if (background.equals("StyleWhite")) {
                    widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.borderwhite);
                } else if (background.equals("StyleGray")) {
                    widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.bordergray);
                } else {
                    widgetView3x4.setInt(R.id.RelativeLayout3x4, "setBackgroundResource", R.drawable.bordersemi);
                }
                // Index 8 holds picture style and default empty-slot picture in one value.
                picstyle = data.get(8);
            } catch (Exception ex) {
                picstyle = "1";
            }

            // picture style and default picture are stored together as "style_default"
            try {
                // For "1_3", picstyle becomes "1" and defaultpic "3"; without an underscore
                // defaultpic keeps its previous value.
                String[] parts = picstyle.split("_");
                picstyle = parts[0];
                if (parts.length > 1) {
                    defaultpic = parts[1];
                }
            } catch (Exception ex) {
            }
        }


        // Slot pictures, names and click intents are rebuilt only when updatebutton is true;
        // otherwise only the background is pushed.
        if (updatebutton) {
            try {
                for (int j = 1; j < 13; j++) {
                    Intent intent = new Intent(context, Widget3x4.class);
                    // Every PendingIntent uses request code 0, so a distinct type and data per
                    // slot keep the twelve intents from matching each other and sharing one
                    // PendingIntent.
                    intent.setType("Widget3x4" + Integer.toString(j));
                    String id = Integer.toString(j);
                    Uri dataUri = Uri.parse(id);
                    String name = null;
                    // Slot record layout used here: index 0 name, index 3 picture path; a null
                    // record marks the slot as empty.
                    data = readwrite.getKeyConfiguration(id);
                    ArrayList<Integer> fwidget = getids(j);
                    Bitmap bitmap = null;
                    String iconPath = null;

                    if (data != null) {

                        iconPath = data.get(3);
                        name = data.get(0);
                        // A null result is handled below by showing a placeholder picture chosen
                        // by picstyle.
                        bitmap = Decodeimage.scaleDownBitmap(iconPath,context);

                        // Name style 4 hides the name; a value outside 1 to 4 leaves the text view
                        // unchanged.
                        if (namestyle == 1) {
                            widgetView3x4.setTextViewText(fwidget.get(1), name);

                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", R.color.transp);

                        }
                        else if(namestyle == 2)
                        {
                            widgetView3x4.setTextViewText(fwidget.get(1), name);
                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", R.color.whitetranspempty);

                        }
                        else if(namestyle == 3)
                        {
                            widgetView3x4.setTextViewText(fwidget.get(1), name);
                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", android.R.color.transparent);

                        }
                        else if(namestyle == 4)
                        {
                            widgetView3x4.setTextViewText(fwidget.get(1), "");
                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", android.R.color.transparent);

                        }
                        // Configured slots send the trigger action, which leads to a call in
                        // onReceive.
                        intent.setAction(ACTION_WIDGET_TRIGGER);
                        if (bitmap != null) {
                            // Only paths containing "storage" are checked for EXIF rotation; other
                            // pictures are shown as decoded.
                            boolean storagle = iconPath.contains("storage");

                            if (storagle) {
                                ExifInterface exif = null;
                                int orientation = ExifInterface.ORIENTATION_NORMAL;
                                try {
                                    File pictureFile = new File(iconPath);
                                    // If the EXIF data cannot be read, the orientation stays
                                    // normal and the bitmap is copied unrotated.
                                    exif = new ExifInterface(pictureFile.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (exif != null)
                                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                Matrix matrix = new Matrix();
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                    matrix.postRotate(90);
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                    matrix.postRotate(180);
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                    matrix.postRotate(270);
                                }

                                // For a normal or unlisted orientation the matrix is identity, so
                                // this returns a same-size copy.
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap

                                widgetView3x4.setImageViewBitmap(fwidget.get(0), bitmap);

                            } else {
                                widgetView3x4.setImageViewBitmap(fwidget.get(0), bitmap);
                            }
                        } else {
                            // Configured slot without a usable picture: style "1" shows the
                            // contact drawable, "2" a transparent colour, anything else contact2.
                            if (picstyle.equals("1"))
                                widgetView3x4.setImageViewResource(fwidget.get(0), R.drawable.contact);
                            else if (picstyle.equals("2"))
                                widgetView3x4.setImageViewResource(fwidget.get(0), R.color.transpbackground);
                            else
                                widgetView3x4.setImageViewResource(fwidget.get(0), R.drawable.contact2);
                        }

                    } else {
                        // Empty slot: defaultpic "1" shows the plus drawable, "2" a transparent
                        // colour, anything else whitetranspempty.
                        if (defaultpic.equals("1"))
                            widgetView3x4.setImageViewResource(fwidget.get(0), R.drawable.plus);
                        else if (defaultpic.equals("2"))
                            widgetView3x4.setImageViewResource(fwidget.get(0), R.color.transpbackground);
                        else
                            widgetView3x4.setImageViewResource(fwidget.get(0), R.color.whitetranspempty);

                        if (namestyle == 1) {
                            widgetView3x4.setTextViewText(fwidget.get(1), "");
                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", R.color.transp);

                        }
                        else if(namestyle==2)
                        {
                            widgetView3x4.setTextViewText(fwidget.get(1), "");
                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", R.color.whitetranspempty);

                        }
                        else if(namestyle==3 ||namestyle==4)
                        {
                            widgetView3x4.setTextViewText(fwidget.get(1), "");
                            widgetView3x4.setInt(fwidget.get(1), "setBackgroundResource", android.R.color.transparent);

                        }

                        // Empty slots send the receiver action, which opens the settings screen in
                        // onReceive.
                        intent.setAction(ACTION_WIDGET_RECEIVER);

                    }
                    // The slot number as URI data is what onReceive reads back to find the slot
                    // record.
                    intent.setData(dataUri);
                    // Flags 0 means an existing matching PendingIntent is reused as is.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                    // Only the picture is clickable; the name text view gets no intent.
                    widgetView3x4.setOnClickPendingIntent(fwidget.get(0), pendingIntent);

                }
            } catch (Exception ex) {
                // stop filling the buttons on the first failure, the widgets are still updated
            }
        }

        try {
            // The same view is pushed to each instance; invalid ids are skipped and _Widget3x4Id
            // ends up holding the last id in the list.
            for (int ID:widgetIDs
                    ) {
                _Widget3x4Id = ID;
                Log.i(TAG, "Widget4x3 ID" + _Widget3x4Id);
                if (_Widget3x4Id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Log.i(TAG, "Widget4x3 updateAppWidget ID" + _Widget3x4Id);
                     appWidgetManager.updateAppWidget(_Widget3x4Id, widgetView3x4);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    }
