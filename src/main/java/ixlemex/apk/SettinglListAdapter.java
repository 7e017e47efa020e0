/*
 * Backs the settings list screens. Each stored item is a numeric string that indexes one of three
 * fixed tables of title and detail strings, and the adapter type given to the constructor picks
 * the table. getView inflates a row or reuses one, parses the item, looks up the matching table
 * entry and fills the row's two text views. Each row records its table index in a ViewHolder tag,
 * so a click handler can read it back from any view inside the row.
 */
package ixlemex.apk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class SettinglListAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Two view types, so getViewTypeCount lets the list keep separate recycling pools for items
	 * and separators.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	
	/**
	 * Items are table indexes stored as text, for example "0" to "4" for the app table.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	
	/**
	 * Shared across getView calls and reset at the start of each, so it refers to the row
	 * currently being bound.
	 */
	ViewHolder holder = null;
	Context _context=null;
	/**
	 * 0 selects the main table, 1 the app table, and any other value the contact table.
	 */
	int adapterType=0;
	
	/**
	 * Each addition calls notifyDataSetChanged, so a loop of n adds asks the list to refresh n
	 * times.
	 */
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
	
	public SettinglListAdapter(Context context,int adapterType) {
		mInflater = LayoutInflater.from(context);
		_context=context;
		this.adapterType=adapterType;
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
		// Ids are list positions, not table indexes.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		int type = getItemViewType(position);
		
		try {
			// A recycled row already carries its ViewHolder as a tag, so the text views are looked
			// up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.touch2diailsetting, null);
					holder.TitelLine= (TextView)convertView.findViewById(R.id.SettingTitel);
					holder.DetialLine= (TextView)convertView.findViewById(R.id.SettingDetails);
					break;
				case TYPE_SEPARATOR:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Example: with adapterType 1 and item "2", tableIndex is 2, which getAppsettingdata
			// maps to the ClickSettings strings.
			int tableIndex=Integer.parseInt(mData.get(position));
			settingData elm=null;
			if(adapterType==0){//normal
				elm= getsettingdata(tableIndex);
			}else if(adapterType==1){
				elm= getAppsettingdata(tableIndex);
			}else{
				elm= getContactsettingdata(tableIndex);
			}
			
			holder.TitelLine.setText(elm.TitelLine);
			holder.DetialLine.setText(elm.DetailsLine);
			// Stored so ViewHolder.onClick returns the table index rather than the list position.
			holder.position=tableIndex;
			
		} catch (Exception Ex) {}
		
		return convertView;
	}

	static class ViewHolder {
		public int position;
		TextView TitelLine;
		TextView DetialLine;
		
		/**
		 * Walks up through parent views until one carries a tag, so a click on any child of a row
		 * resolves to that row's holder.
		 */
		public ViewHolder getViewHolder(View v) {
			if (v.getTag() == null) {
				return getViewHolder((View)v.getParent());
			}
			else {
				return (ViewHolder)v.getTag();
			}
		}
		public int onClick(View v) {
			return getViewHolder(v).position;
		}
	}

	class settingData{
		String TitelLine;
		String DetailsLine;
	}

	/**
	 * An index without a case returns a settingData whose two strings are null, which setText
	 * shows as empty text.
	 */
	private settingData getsettingdata(int position) {
		settingData settingD=new settingData();
		switch(position){
		case 0:
			settingD.TitelLine=_context.getResources().getString(R.string.AppSettings);
			settingD.DetailsLine=_context.getResources().getString(R.string.AppSettingsDetails);
			break;
		case 1:
			settingD.TitelLine=_context.getResources().getString(R.string.Emptybackground);
			settingD.DetailsLine=_context.getResources().getString(R.string.EmptybackgroundDetails);
			break;
		case 2:
			settingD.TitelLine=_context.getResources().getString(R.string.ContactSettings);
			settingD.DetailsLine=_context.getResources().getString(R.string.ContactSettingsDetails);
			break;
		case 3:
			settingD.TitelLine=_context.getResources().getString(R.string.WidgetSetting);
			settingD.DetailsLine=_context.getResources().getString(R.string.WidgetSettingDetails);
			break;
		case 4:
			settingD.TitelLine=_context.getResources().getString(R.string.AppReset);
			settingD.DetailsLine=_context.getResources().getString(R.string.AppResetDetails);
			break;
		case 5:
			settingD.TitelLine=_context.getResources().getString(R.string.About);
			settingD.DetailsLine=_context.getResources().getString(R.string.AboutDetails);
			break;
	
		}
		
		return settingD;
	}
	

	/**
	 * Cases 0 to 4 match the five items the app settings screen adds.
	 */
	private settingData getAppsettingdata(int position) {
		settingData settingD=new settingData();
		switch(position){
		case 0:
			settingD.TitelLine=_context.getResources().getString(R.string.AppText);
			settingD.DetailsLine=_context.getResources().getString(R.string.AppTextSize);
			break;
		case 1:
			settingD.TitelLine=_context.getResources().getString(R.string.AppStyle);
			settingD.DetailsLine=_context.getResources().getString(R.string.AppStyleDetails);
			break;
		case 2:
			settingD.TitelLine=_context.getResources().getString(R.string.ClickSettings);
			settingD.DetailsLine=_context.getResources().getString(R.string.ClickSettingsDetails);
			break;
		case 3:
			settingD.TitelLine=_context.getResources().getString(R.string.CloseSettings);
			settingD.DetailsLine=_context.getResources().getString(R.string.CloseSettingsDetails);
			break;
		case 4:
			settingD.TitelLine=_context.getResources().getString(R.string.GridColumn);
			settingD.DetailsLine=_context.getResources().getString(R.string.GridColumnSettingsDetails);
			break;
		}
		
		return settingD;
	}

	/**
	 * Cases 0 to 3 match the four items the contact settings screen adds.
	 */
	private settingData getContactsettingdata(int position) {
		settingData settingD=new settingData();
		switch(position){
		case 0:
			settingD.TitelLine=_context.getResources().getString(R.string.EditContact);
			settingD.DetailsLine=_context.getResources().getString(R.string.EditContactDetails);
			break;
		case 1:
			settingD.TitelLine=_context.getResources().getString(R.string.ChooseContactImage);
			settingD.DetailsLine=_context.getResources().getString(R.string.ChooseContactImageDetails);
			break;
		case 2:
			settingD.TitelLine=_context.getResources().getString(R.string.ChooseGroup);
			settingD.DetailsLine=_context.getResources().getString(R.string.ChooseGroupDetails);
			break;
		case 3:
			settingD.TitelLine=_context.getResources().getString(R.string.ContactNameStyle);
			settingD.DetailsLine=_context.getResources().getString(R.string.ContactNameStyleDetails);
			break;
		}	
		return settingD;
	}
	

}
