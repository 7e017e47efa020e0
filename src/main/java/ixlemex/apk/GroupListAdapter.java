/*
 * A list adapter showing text rows, each with a checkbox, where rows are appended through addItem.
 * Tapping a checkbox toggles that row in checkitemspos by position and in clickmData by text.
 * getView restores each row's tick from clickmData, so ticks survive view recycling. Callers read
 * the ticked positions through getCheckItemList.
 */
package ixlemex.apk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class GroupListAdapter extends BaseAdapter 
{
	private ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Texts of the ticked rows. Ticks are tracked by text, so rows with equal text share one
	 * checked state.
	 */
	private ArrayList<String> clickmData = new ArrayList<String>();

	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private LayoutInflater mInflater;
	ViewHolder holder=null ;

	/**
	 * Positions of the ticked rows, in the order they were ticked.
	 */
	ArrayList<Integer> checkitemspos = null;
	
	public GroupListAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		checkitemspos = new ArrayList<Integer>();
	}

	public void addItem(final String item)
	{
		mData.add(item);
		this.notifyDataSetChanged();
	}

	public void addSeparatorItem(final String item)
	{
		
	}

	@Override public int getItemViewType(int position)
	{
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}

	@Override public int getCount()
	{
		return mData.size();
	}

	@Override public String getItem(int position)
	{	
		return mData.get(position);
	}

	@Override public long getItemId(int position)
	{
		return position;
	}
	
	public ArrayList<Integer> getCheckItemList()
	{
		// Returns the live list rather than a copy, so later taps change what the caller holds.
		return checkitemspos;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		holder = null;
		int type = getItemViewType(position);		
		try
		{
			if (convertView == null) 
			{
				holder = new ViewHolder();
				switch (type) 
				{
					case TYPE_ITEM:
						convertView = mInflater.inflate(R.layout.listview, null);			        		
				        holder.Checkbutton = (CheckBox)convertView.findViewById(R.id.GroupcheckBox);	
						
						holder.textLine = (TextView)convertView.findViewById(R.id.GroupeditText);
						
						// The listener is bound once per inflated view, so it cannot capture a
						// position. Instead it asks the holder tagged on the row for the position
						// that row last showed.
						holder.Checkbutton.setOnClickListener(new View.OnClickListener() 
			        	{							
							public void onClick(View v) 
							{	
								int position = holder.onClick(v);
								clickDoAction(position);									
							}						  
						});	
				        
						break;

					case TYPE_SEPARATOR:
						break;
				}			
				// The holder tag lets both recycled views and click handling find their row's
				// widgets and position.
				convertView.setTag(holder);
		
			} 
					
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			String s = mData.get(position);		        			        	

			// Rebinding sets the tick explicitly in both cases, so a recycled view never keeps the
			// tick of its previous row.
			if(clickmData.contains(mData.get(position)))
			{
				holder.Checkbutton.setChecked(true);
			}
			else
			{
				holder.Checkbutton.setChecked(false);				
			}
			
		    holder.textLine.setText(s);
		    // Updated on every bind, so a click on a recycled view reports its current row.
		    holder.position = position;
		}
		catch(Exception e){}

		return convertView;
		
	}
	
	void clickDoAction(int position)
	{
		try
		{			
			// indexOf finds the Integer by value, and remove(int) then removes by index. For
			// example, ticking rows 2 and then 5 gives [2, 5], and tapping row 2 again removes
			// index 0.
			int tmpIndex = checkitemspos.indexOf(position);
			
			if(tmpIndex != -1)
			{
				checkitemspos.remove(tmpIndex);
			}
			else
			{
				checkitemspos.add(position);
			}
			
			int tmpIndex2 = clickmData.indexOf(mData.get(position));
			
			if(tmpIndex2 != -1)
			{
				clickmData.remove(tmpIndex2);
			}
			else
			{
				clickmData.add(mData.get(position));
			}
			
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	static class ViewHolder 
	{

		CheckBox Checkbutton;
		TextView textLine;
		public int position;
		
		/**
		 * Walks up from the clicked view through its parents to the first view that carries a tag,
		 * which for the checkbox is its row.
		 */
		public ViewHolder getViewHolder(View v)
				{
					if (v.getTag() == null){
						return getViewHolder((View) v.getParent());
					}
					else{
						
						return (ViewHolder) v.getTag(); 
					}
				} 
			
		public int onClick(View v)
			{
			
				  // Return the position on which button is clicked
				return getViewHolder(v).position;
			}
	
	}
	
}
