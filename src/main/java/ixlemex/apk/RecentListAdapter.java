/*
 * Adapter that shows recent contacts as rows or grid cells. mData holds each row's id as a numeric
 * string, and ConatcsHolder supplies the name, phone and photo for each position. Drawing position
 * 0 reloads settings entry "0" from the shared configuration: press mode, text size,
 * close-on-dial, name style, column count and picture mode. Later rows use those values. A tap or
 * long press finds its ViewHolder through view tags and calls clickDoAction, which either dials or
 * passes the number to the activity's TriggerAskApp, depending on press mode.
 */
package ixlemex.apk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;

public class RecentListAdapter extends BaseAdapter {
    
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    private Context context;
    private ArrayList<String> mData = new ArrayList<String>();
    private LayoutInflater mInflater;

    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    /**
     * One field is reused by every getView call. The click handlers still get the right position
     * because ViewHolder.onClick reads it from the tag on the clicked view's ancestors, not from
     * this field.
     */
    ViewHolder holder = null;
    ArrayList<RecentConatcsHolder> ConatcsHolder=null;
    ReadWriteConfigurationToFile readwrite=null;
    int Style=0;
	
	 /**
	  * These defaults apply until position 0 has been drawn with a stored settings entry.
	  */
	 int textsize=20;
	 String contact="1";
	 String defaultpic="2";
	  int namestyle=1;
	 int Columns=2;
	 String pressmode = "1";
	//Close App while dailing.
	 static boolean closeAppWhileDailing=false;
	 Touch2DiailMainActivity app;

    public RecentListAdapter(Touch2DiailMainActivity mcontext,ArrayList<RecentConatcsHolder>list) {
    	context=mcontext;
    	app=mcontext;
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes the caller makes later show up on the next
        // redraw.
        readwrite=ReadWriteConfigurationToFile.getinstance(context);
        ConatcsHolder=list;
    }

    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSeparatorItem(final String item) {
   
    }

    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	holder=null;
        int type = getItemViewType(position);
        try {
        	// Settings are read only while drawing the first row; other positions keep the last
        	// values read.
        	if (position==0){
        		//Initialize App wide settings.
        		 ArrayList<String> keyConfiguration = readwrite.getKeyConfiguration("0");
        		if (keyConfiguration!=null){
        		 if (keyConfiguration.size() > 5) {
					 pressmode = keyConfiguration.get(5);
					 if (keyConfiguration.size()>6){
						 // A stored "1" is mapped to 20; the default settings list stores "20"
						 // here.
						 textsize=Integer.parseInt(keyConfiguration.get(6));
						 if (textsize==1){
							 textsize=20;
						 }
					 }
				 }
				if (keyConfiguration.size()>7){
					// Close-on-dial modes "2" and "4" make the activity finish after starting a
					// call.
					if (keyConfiguration.get(7).equals("2")||keyConfiguration.get(7).equals("4")){
						closeAppWhileDailing=true;
					}else{
						closeAppWhileDailing=false;
					}
					 namestyle=Integer.parseInt(keyConfiguration.get(10));
					 Columns=Integer.parseInt(keyConfiguration.get(11));
				}
				// With index 3 containing "Medium" the text becomes 2 smaller, otherwise 2 larger:
				// 20 becomes 18 or 22.
				if (keyConfiguration.get(3).contains("Medium")){
					Style=0;
					textsize=textsize-2;
				}else{
					Style=1;
					textsize=textsize+2;
				}
				// For example, "3_1" sets contact to "3" and defaultpic to "1", while "1" leaves
				// defaultpic unchanged.
				contact=keyConfiguration.get(8);
				String[] s=contact.split("_");
				contact=s[0];
				if (s.length>1)
					defaultpic=s[1];
        		}
        	}
        if (convertView == null) {
        	holder=new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                	// Column counts 1, 2, 3 and 6 have their own layouts; any other value uses
                	// listview4.
                	if (Columns==1)
                		convertView = mInflater.inflate(R.layout.listview1, null);
                	else if (Columns==2)
                		convertView = mInflater.inflate(R.layout.listview2, null);
                	else if (Columns==3)
                		convertView = mInflater.inflate(R.layout.listview3, null);
                	else if (Columns==6)
                    	convertView = mInflater.inflate(R.layout.listview6, null);
                	else
                	 	convertView = mInflater.inflate(R.layout.listview4, null);
                
                	// Listeners are attached only when a view is first inflated; recycled views
                	// keep them and read the current position from their tag.
                	holder.textview = (TextView) convertView.findViewById(R.id.ListtextView1);
                    holder.ImageViewButton=(ImageView)convertView.findViewById(R.id.ListimageView1);
                    holder.textview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = holder.onClick(v);
							clickDoAction(position,false);
						}
					});
                    holder.ImageViewButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = holder.onClick(v);
							clickDoAction(position,false);
						}
					});
                    holder.ImageViewButton.setOnLongClickListener(new View.OnLongClickListener() {

                    	@Override
                    	public boolean onLongClick(View v) {
                    		int position = holder.onClick(v);
                    		clickDoAction(position,true);
                    		return true;

                    	}
                    });
                break;
                case TYPE_SEPARATOR:
                	 convertView = mInflater.inflate(R.layout.contactlistview, null);
                    
                break;
            }
            // The holder goes on the root view so getViewHolder can find it by climbing from the
            // text or image child.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try{
			if (ConatcsHolder!=null){
				if (position<=ConatcsHolder.size()-1){
					String text=ConatcsHolder.get(position).name;
					// With more than three columns, names of 7 or more characters are cut to 7.
					// The text size field is set to 15, which lasts for later rows until position
					// 0 is drawn again.
					if (Columns>3 && text.length()>=7){
					 	text=text.substring(0, 7);
					 	textsize=15;
					}	
				    String path = ConatcsHolder.get(position).FilePath;
			 		if (path!=null){
			 			Bitmap result = scaleDownBitmap(path, context);
			 			if (result!=null){
			 				holder.ImageViewButton.setImageBitmap(result);
			 			}
					 	else{
					 		// Without a decodable photo, picture mode "1" shows the contact
					 		// drawable, "2" a transparent colour, and any other mode contact2.
					 		if (contact.equals("1"))
					 			holder.ImageViewButton.setImageResource(R.drawable.contact);
					 		else if (contact.equals("2"))
					 			holder.ImageViewButton.setImageResource(R.color.transpbackground);
					 		else
					 			holder.ImageViewButton.setImageResource(R.drawable.contact2);
		 				}
					}
					else{
						if (contact.equals("1"))
							holder.ImageViewButton.setImageResource(R.drawable.contact);
						else if (contact.equals("2"))
							holder.ImageViewButton.setImageResource(R.color.transpbackground);
						else
							holder.ImageViewButton.setImageResource(R.drawable.contact2);
			 		}

				    // Name style 1 and 2 choose a background colour; any other value clears it to
				    // transparent.
				    if (namestyle==1){
				    	holder.textview.setText(text);
				    	holder.textview.setBackgroundResource(R.color.transp);
				    }
				    else if (namestyle==2){
				    	holder.textview.setText(text);
				    	holder.textview.setBackgroundResource(R.color.whitetranspempty);
				    }else{
				    	holder.textview.setText(text);
				    	holder.textview.setBackgroundResource(android.R.color.transparent);
				    }
				    
					holder.textview.setTextSize(textsize);
				}
			}
			}catch(Exception  e){
				e.printStackTrace();
			}
        // This parsed mData id, not the adapter position, is what click handlers pass on. For
        // example, an item "4" makes clickDoAction index ConatcsHolder entry 4. A non-numeric item
        // throws, and the outer catch returns the view without an id.
        holder.position=Integer.parseInt(mData.get(position));
        
        } catch (Exception e) {
        }
        return convertView;
    }
    
    class ViewHolder {
        ImageView ImageViewButton;
        TextView textview;
        public int position;
		/**
		 * Climbs parent views until one carries a tag; the root set up in getView is normally the
		 * first.
		 */
		public ViewHolder getViewHolder(View v) {
            if (v.getTag() == null) {
                return getViewHolder((View) v.getParent());
            } else {
                return (ViewHolder) v.getTag();
            }
        }

        public int onClick(View v) {
        	return getViewHolder(v).position;
        }
    }
    
    /**
     * Press mode "1" dials on a tap and calls TriggerAskApp on a long press; any other mode swaps
     * the two. Only the TriggerAskApp branches check the index against the list size, and every
     * exception is swallowed.
     */
    void clickDoAction(int buttonposition, boolean longclick) {
		try {
			if (longclick) {
				if (pressmode.equals("1")) {
					if (buttonposition < ConatcsHolder.size()) {
						String number = ConatcsHolder.get(buttonposition).phone;
						app.TriggerAskApp(number);
					}
				} else {
					String telUri = "tel:"+ConatcsHolder.get(buttonposition).phone;
					// A raw "#" would start the URI fragment and drop the rest of the number, so
					// it is encoded as %23.
					if (telUri.contains("#"))
						telUri = telUri.replace("#", Uri.encode("#"));
					Intent i = new Intent(Intent.ACTION_CALL,Uri.parse(telUri));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();
					context.startActivity(i);
					if (closeAppWhileDailing)
						app.finish();
				}
			} else {
				if (pressmode.equals("1")) {
					String telUri = "tel:"+ConatcsHolder.get(buttonposition).phone;
					if (telUri.contains("#"))
						telUri = telUri.replace("#", Uri.encode("#"));
					Intent i = new Intent(Intent.ACTION_CALL,Uri.parse(telUri));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Toast.makeText(context, "Calling...", Toast.LENGTH_SHORT).show();
					context.startActivity(i);
					if (closeAppWhileDailing)
						app.finish();
				} else {
					if (buttonposition < ConatcsHolder.size()) {
						String number = ConatcsHolder.get(buttonposition).phone;
						app.TriggerAskApp(number);
					}

				}
			}
		} catch (Exception e) {

		}
	}
    
    /**
     * A sample size of 8 decodes each side at one eighth, so an 800×600 photo becomes 100×75. An
     * IOException returns null.
     */
    private Bitmap decodeFile(String photo_path,int sampleSize){
   	 Bitmap b = null;
		try {
		    FileInputStream fis = new FileInputStream(photo_path);
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inSampleSize = sampleSize;
		    b = BitmapFactory.decodeStream(fis, null, opts);
		    fis.close();
		} catch (IOException e) {}
		 return b;
   }
    /**
     * An empty path gives null. A path containing "contacts" is treated as a contacts URI and its
     * photo is decoded at full size; any other path is decoded from the file at one eighth. The
     * stream is closed in finally, and any failure returns null, which makes getView show the
     * placeholder.
     */
    public Bitmap scaleDownBitmap(String path, Context context) {
    	Bitmap b = null;
    	InputStream in = null;

    	try {
    		if (path.equals(""))
    			return null;
    		if (!path.contains("contacts"))
			{
				b  =decodeFile(path,8);
			}
    		else {
			in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri.parse(path));
			if (in!=null)
			b= BitmapFactory.decodeStream(in);
	
			}

            return b;
        } catch (Exception e) {
			return null;
        }finally{
			try {
				if(in!=null)
				in.close();
			} catch (Exception e) {
				
			}
        }
    }
}
