/*
 * Reads contact groups and contacts from Android's contacts provider into GroupHolder and
 * ContactHolder lists. getGroups lists the groups that have members, led by a placeholder with id
 * "0". getGroupcontactlist takes one of those ids and returns that group's members who have a
 * phone number. getstarredcontactlist returns starred phone entries, one per run of equal display
 * names. Each method swallows exceptions and returns what it gathered before the failure. With a
 * null context the two group methods return empty lists, while the starred method returns the
 * contactlist field as it stands, which is null before any successful call.
 */
package ixlemex.apk;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class InitConfigrautonFile {
	Context context;
	/**
	 * Holds the latest starred result and is replaced on every getstarredcontactlist call that has
	 * a context.
	 */
	ArrayList<ContactHolder> contactlist = null;
	
	public InitConfigrautonFile(Context context) {
		this.context = context;
	}
	
	public ArrayList<GroupHolder> getGroups(){

		ArrayList<GroupHolder> groups=new ArrayList<GroupHolder>();
		try{
		if (context!=null){
			GroupHolder emptyGroup=new GroupHolder();
			// The placeholder is added first, so with a context the list has at least one entry
			// even when the query fails.
			emptyGroup.id="0";
			emptyGroup.name="Empty Group";
			groups.add(emptyGroup);
		String[] projection = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.SUMMARY_COUNT 	};
		
		Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, null, null, null);

		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
			String group_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
			int member_count = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
			// Groups with no members are left out.
			if(member_count>0){
			GroupHolder h=new GroupHolder();
			h.name=name;
			h.id=group_id;
			
			groups.add(h);
			}
		}
		cursor.close();
		}}catch(Exception e){}
		
		return groups;
	}


	public ArrayList<ContactHolder> getGroupcontactlist(String group){
	
		
		ArrayList<ContactHolder> contactlist=new ArrayList<ContactHolder>();
		
		try{

		if (context!=null){
		String phone = "";
		
		String name = "";
		
		String[] projection = new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME};
			
		// The group id goes unquoted into the selection, so it must be a numeric group row id;
		// group membership rows keep that id in DATA1.
		String selection    = ContactsContract.Data.DATA1 + "="+group+  " AND " +
		                                    ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE  + "'";
		
			Cursor members = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,selection, null, ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		while (members.moveToNext())
		  {
			try{
					phone = "";
					name = members.getString(members.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					String Id = members.getString(members.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + Id;
				 
					// This runs one phone query per member and keeps only the first phone row.
					Cursor phonesnumber = context.getContentResolver().query(  ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  where,  null, null );
					if (phonesnumber.moveToNext()){
						phone = phonesnumber.getString(phonesnumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));	
					}
					phonesnumber.close();
					// parseInt throws for ids beyond int range; the per-member catch then skips
					// only that member.
					Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(Id));
					
					ContactHolder contact=new ContactHolder();
					// Members without a phone number are dropped.
					if (!phone.equals(""))
					{
					contact.filename=contentUri.toString();
					contact.name=name;
					contact.number=phone;
					
					contactlist.add(contact);
					}
			}catch(Exception e){}
		  }		
		members.close();
	
		}}catch(Exception e){}
		
		
		return contactlist;
}
	
	
	public ArrayList<ContactHolder> getstarredcontactlist(){
		
		try{
		if (context!=null){
		contactlist=new ArrayList<ContactHolder>();
		String phone = "";
		String name = "";
		String lastname="";
		final String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
																ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
		
			// The selection is the STARRED column alone, so only rows where it is nonzero match,
			// and sorting by display name keeps equal names next to each other.
			Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
			ContactsContract.CommonDataKinds.Phone.STARRED, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		while (phones.moveToNext())
		  {
					ContactHolder contact=new ContactHolder();
					name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					phone=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String Id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					
					Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(Id));
							// Only consecutive rows with the same name collapse: names Ann, Ann,
							// Bob give Ann with her first number, then Bob. Empty names are
							// skipped. A null name throws, and the outer catch returns the partial
							// list.
							if (!lastname.equals(name)&&!name.equals("")){
								contact.name=name;
								contact.number=phone;
								contact.filename=contentUri.toString();
							contactlist.add(contact);
							lastname=name;}
			
					}
		phones.close();

		}}catch(Exception e){}
		
		return contactlist;
}
	
	
}
