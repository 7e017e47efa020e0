package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;

public class DragActivity extends Activity implements View.OnLongClickListener,
        View.OnClickListener {

    private static final String TAG = "DragActivity";

    /**
     * A compile-time constant that gates the logging and stack traces throughout this class.
     */
    public static final boolean Debugging = true;

    private DragController mDragController; // Object that sends out drag-drop
                                            // events while a view is being
                                            // moved.

    private DragLayer mDragLayer; // The ViewGroup within which an object can be
                                    // moved.

    private DeleteZone mDeleteZone;

    private int mImageCount = 0;
    private FrameCell mLastNewCell = null;


    private boolean needrefresh = false;
    ReadWriteConfigurationToFile readfile = null;
    
    ArrayList<Integer> KeyValue;

    /**
     * Holds one slot's settings. Key "-1" marks an empty slot, and its other fields stay null.
     */
    class ValueHolder {
        public String Key ;
        public String Name ;
        public String Number ;
        public String mode ;
        public String filepath ;
    }

    /**
     * Called when the activity is first created. Set up the content view, get
     * references to important controllers and values and hook up the save
     * button.
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setting the contentview to the drag_and_drop screen xml
        setContentView(R.layout.darg_and_drop);
        
        readfile = ReadWriteConfigurationToFile.getinstance(DragActivity.this);
        
        // get the grid view
        GridView grid = (GridView) findViewById(R.id.image_grid_view);
        final int height = getResources().getDisplayMetrics().heightPixels;
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int density = getResources().getDisplayMetrics().densityDpi;

        if (grid == null) {
            toast("Unable to find GridView");
        } else {
            grid.setAdapter(new ImageCellAdapter(this));
        }

        // Initialize the drag controller.
        mDragController = new DragController(this);

        // This is the view representing the drag and drop area. Linked in the
        // resource XML.
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);

        // Tell the drag controller to send drag events to mDragLayer.
        mDragLayer.setDragController(mDragController);
        // Set the layer's grid view pointer.
        mDragLayer.setGridView(grid);
        // Tell the drag controller that mDragLayer listens for drag events.
        mDragController.setDragListener(mDragLayer);

        mDeleteZone = (DeleteZone) findViewById(R.id.delete_zone_view);
        mDeleteZone.init(this);

        // Hook up the save button and listen for clicks.
        Button saveButton = (Button) findViewById(R.id.saveframes);
        saveButton.setOnClickListener(this);

        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.instructions),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        if (needrefresh) {
            if (Debugging) {
                Log.i(TAG, "onResume()");
            }
            // The flag is cleared before reloading, so each return from the setting screen reloads
            // the grid once.
            needrefresh = false;
            initlist();
        }
        super.onResume();
    }

    public void initlist() {
        // get the grid view
        GridView grid = (GridView) findViewById(R.id.image_grid_view);

        if (grid == null) {
            toast("Unable to find GridView");
        } else {
            grid.setAdapter(new ImageCellAdapter(this, null));
        }
    }

    // 현단말기의 폰 화면의 배열을 입력된 데이터를 기초하여 배열을변경후 SMARTDIAL설정값 변경
    private void save() {
        try {

            ArrayList<String> settings = null;

            // A fresh list on every save. It holds one entry per grid child, in grid order, with
            // -1 marking an empty cell.
            KeyValue = new ArrayList<Integer>();

            // Without the layer there is no grid to read, so nothing is written.
            if (mDragLayer == null)
                return;
            GridView grid = mDragLayer.getGridView();

            if (grid != null) {
                FrameCell cell;
                
                // The number of frames in the grid view.
                int frames = mDragLayer.getGridView().getChildCount();

                // Traverse all of the frames in the grid view.
                for (int i = 0; i < frames; i++) {
                    // Every child must be a FrameCell. Any other view throws, and the outer catch
                    // abandons the whole save.
                    cell = (FrameCell) mDragLayer.getGridView().getChildAt(i);

                    if (!cell.mEmpty) {
                        KeyValue.add(cell.key);
                    } else {
                        KeyValue.add(-1);
                    }
                }
            }

            ArrayList<Object> ItemKey = new ArrayList<Object>();
            try {
                ItemKey.addAll(readfile.getintKeys());
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            
            // All stored settings are read here before any slot is rewritten below, because
            // writing slot i+1 could replace the settings of a key still to be read. For example,
            // moving key 3 into the first cell and key 1 into the third reads both before either
            // is overwritten.
            ArrayList<ValueHolder> listData = new ArrayList<ValueHolder>();
            for (int i = 0; i < KeyValue.size(); i++) {
                if (KeyValue.get(i).intValue() != -1) {
                    ValueHolder hold = new ValueHolder();
                    hold.Key = Integer.toString(KeyValue.get(i));
                    settings = readfile.getKeyConfiguration(hold.Key);
                   
                    // The configuration list is expected in the order name, number, mode, file
                    // path.
                    hold.Name = settings.get(0);
                    hold.Number = settings.get(1);
                    hold.mode = settings.get(2);
                    hold.filepath = settings.get(3);
                    listData.add(hold);
                }
                else {
                    ValueHolder hold = new ValueHolder();
                    hold.Key = "-1";
                    listData.add(hold);
                }

            }

            // Grid position i is stored as key i+1, so slots are 1-based. An empty cell removes
            // its slot's key instead of writing blank values.
            for (int i = 0; i < listData.size(); i++) {
                if (!listData.get(i).Key.equals("-1")) {
                    readfile.writeConfiguration(Integer.toString(i+1), listData.get(i).Name,
                            listData.get(i).Number, listData.get(i).mode,
                            listData.get(i).filepath);
                } else {
                    readfile.removeKey(Integer.toString(i+1));
                }

            }

            ItemKey.clear();
            // Widgets are refreshed only after every slot has been written.
            SendDataToWidget updateWidget = new SendDataToWidget(this);
            updateWidget.updateWidgtes();
            
            KeyValue.clear();
            KeyValue = null;

        } catch (Exception e) {
            // Any failure ends the save silently; the stack trace is printed only while Debugging
            // is on.
            if (Debugging)
                e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.saveframes) {
            // The save button persists the current arrangement and then closes the screen.
            save();
            DragActivity.this.finish();
        } else if (!needrefresh) {
            needrefresh = true;

            // The arrangement is saved first, so the setting screen and the reloaded grid both see
            // the order now on screen.
            save();

            // Get the slot of the clicked frame, then open the picture
            // setting screen for it. save() has just stored grid position p
            // as slot p+1; the cell's key is still the slot it was loaded
            // from, which differs after a move or swap.
            FrameCell cellIn = (FrameCell) view;
            String slot = Integer.toString(cellIn.mCellNumber + 1);
            

            // put the slot in an intent to open the picture setting screen.
            Intent picActionintent = new Intent(DragActivity.this,
                    PictureActionSettingActivity.class);
            picActionintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The data URI is the slot followed by "_No", so slot 5 gives "5_No".
            String slotUri = slot + "_" + "No";
            // The "update" action marks a cell that already holds a setting; an empty cell sends
            // no action.
            if (!cellIn.mEmpty)
                picActionintent.setAction("update");
            picActionintent.setData((Uri.parse(slotUri)));

            startActivity(picActionintent);

            toast("Press and hold to drag an image.");

        }
    }

    /**
     * This method is called when a grid view item is clicked. Just print it for
     * now.
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     *      android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        trace("onItemClick in view: " + ((ImageCell) view).mCellNumber);
    }

    @Override
    public boolean onLongClick(View v) {
        trace("onLongClick in view: " + v);

        // Dragging starts only in touch mode. Returning false leaves the long click unhandled.
        if (!v.isInTouchMode()) {
            toast("isInTouchMode returned false. Try touching the view again.");
            return false;
        }
        // The view must implement DragSource or the cast in startDrag throws. It is passed as both
        // the drag source and the drag info.
        return startDrag(v);
    }

    // Start the drag defined by the view v.
    public boolean startDrag(View v) {

        // The view must be a drag source for this method to work.
        DragSource dragSource = (DragSource) v;
        // The drag controller will call the DragSource interface methods to
        // manage
        // the drag.
        mDragController.startDrag(v, dragSource, dragSource,
                DragController.DRAG_ACTION_MOVE);
        return true;
    }

    public void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    public void trace(String msg) {
        if (Debugging)
            Log.d(TAG, msg);
    }

}
