/*
 * Backs a list of phone numbers, each row showing a number and an image that is visible only on
 * the row whose text equals the currently used number. A tap on a row's number records that number
 * and then invokes, by reflection, a no-argument method named at construction on a callback
 * object, which can read the tapped number through getClickNumber. Rows are built from one layout
 * and reused; each row's ViewHolder stores its position so the click handler can find which item
 * was tapped.
 */
package ixlemex.apk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.TreeSet;

public class ContactNumberListAdapter extends BaseAdapter {

	private ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Positions in this set report the separator view type from getItemViewType.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	ViewHolder holder = null;
	ArrayList<Integer> checkitemspos = null;
	String usedNumber = "";
	/**
	 * Number of the last tapped row, set just before the callback fires.
	 */
	String ClickNumber = "";

	/**
	 * Object and method name used by FireCallback; with a null object no callback is made.
	 */
	private Object _callback = null;
	private String _methodName = null;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = 2;
	private LayoutInflater mInflater;
	int color = 0;

	Context context;

	public ContactNumberListAdapter(Context context, String usedNumber,
			Object callback, String methodName, int color) {

		mInflater = LayoutInflater.from(context);
		checkitemspos = new ArrayList<Integer>();
		_callback = callback;
		_methodName = methodName;
		this.usedNumber = usedNumber;
		this.context = context;
		this.color = color;
	}

	/**
	 * Each added number triggers a redraw of the list.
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

	public ArrayList<Integer> getCheckItemList() {
		return checkitemspos;
	}

	/**
	 * Does not notify the list, so rows show the image on the new number only when they are next
	 * bound.
	 */
	public void UpdateUsedNumber(String selectedNumber) {

		usedNumber = selectedNumber;
	}

	/**
	 * Clears without notifying the list.
	 */
	public void clearItems() {
		mData.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		View tempView = convertView;
		int type = getItemViewType(position);
		try {

			// A new row is inflated only when no recycled view is given; a recycled one already
			// carries its ViewHolder as tag.
			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {
				case TYPE_ITEM:
					View relative = null;

					relative = mInflater.inflate(
							R.layout.contactlistview, null);
					tempView = relative;

					holder.textLine = (TextView) relative
							.findViewById(R.id.ContactNumber);

					holder.contactImageView = (ImageView) relative
							.findViewById(R.id.ContactimageView);

					holder.textLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position comes from the tapped view's holder, found through its
							// tag or a parent's, so it is the row's position at its last bind.
							int position_id = holder.onClick(v);
							ClickNumber = mData.get(position_id);

							FireCallback();
						}
					});
					break;
				}
				tempView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String data = mData.get(position);

			holder.textLine.setText(data);
			if (usedNumber.equals(data)) {
				holder.contactImageView.setVisibility(View.VISIBLE);
			} else
				holder.contactImageView.setVisibility(View.INVISIBLE);

			// Rebinding a recycled row updates its stored position, which the click handler reads.
			holder.position = position;

		} catch (Exception e) {
		}
		return tempView;

	}

	public ArrayList<String> getitems() {

		if (mData != null) {
			return mData;
		}
		return null;
	}

	public String getClickNumber() {

		return ClickNumber;
	}

	class ViewHolder {
		TextView textLine;
		ImageView contactImageView;
		public int position;

		/**
		 * Walks up the parent chain until a view with a tag is found; the tapped text view has no
		 * tag, so its row's holder is returned.
		 */
		public ViewHolder getViewHolder(View v) {
			if (v.getTag() == null) {
				// recurse
				return getViewHolder((View) v.getParent());

			} else {
				return (ViewHolder) v.getTag();
			}
		}

		public int onClick(View v) {
			return getViewHolder(v).position;
		}

	}

	public void FireCallback() {
		// If the user passed in both a callback object and
		// a callback method, then use callback them using reflection. If there
		// was no callback specified, it is assumed that callback will set up
		// their own event listener.
		if (_callback != null) {
			try {
				// getMethod finds only public methods taking no arguments; any reflection failure
				// is printed and otherwise ignored.
				_callback.getClass().getMethod(_methodName).invoke(_callback);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

}
