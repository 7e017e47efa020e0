/*
 * Shows a call-or-text menu for a phone number passed as the intent's data URI. onCreate looks the
 * number up in the contacts, keeps the contact's display name and collects all of that contact's
 * numbers into listvalues. onStart then fills the name field and a ContactNumberListAdapter list,
 * with the passed number first and the others after it. ClickCallback takes the adapter's clicked
 * number as the new target. The call or sms button launches the matching intent and finishes with
 * the scheme as the result.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class AskActivity extends Activity implements View.OnClickListener {
    ReadWriteConfigurationToFile readwrite = null;
        ArrayList<String> listvalues = null;
        ContactNumberListAdapter tempadapter = null;
        /**
         * The number both buttons act on; it starts as the intent data and is replaced when
         * ClickCallback runs.
         */
        String phone = "";
        /**
         * Set from the first contact match in loadContactInfo; it stays null when nothing matched.
         */
        String name = null;
        private static final String TAG = AskActivity.class.getSimpleName();
         public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                setContentView(R.layout.ask_layout);
                Uri data = null;
                Intent intent = getIntent();
                if (intent != null) {
                    data = intent.getData();
                }
                setTitle("T2D Ask Menu");
                // Without data, listvalues stays null, so onStart's loop throws and its empty
                // catch skips building the list, although the buttons are already wired by then.
                if (data != null) {
                    listvalues = new ArrayList<String>();
                    phone = data.toString();
                    loadContactInfo(this, phone);
                    Log.i(TAG, "data:= " + phone);
                }
           	} catch (Exception e) {

           	}
    	}

        @Override
        public void onStart() {
       	super.onStart();
        try {
            Button btn1 = (Button) findViewById(R.id.call);
            Button btn2 = (Button) findViewById(R.id.sms);
            EditText nameTextView = (EditText) this.findViewById(R.id.NameTextView);
            nameTextView.setText(this.name);
            btn2.setOnClickListener(this);
            btn1.setOnClickListener(this);
            // The adapter receives this activity and the callback's method name along with the
            // starting number.
            tempadapter = new ContactNumberListAdapter(this, phone, this, "ClickCallback", 1);
            tempadapter.addItem(phone);
            // The passed number was added first, so it is skipped here to avoid listing it twice.
            // The comparison is exact string equality, so "+1 555" and "1555" would both appear.
            for (int i = 0; i < listvalues.size(); i++) {
                if (!phone.equals(listvalues.get(i))) {
                    tempadapter.addItem(listvalues.get(i));
                }

            }
            ListView list = (ListView) findViewById(R.id.Asklist);
            list.setAdapter(tempadapter);
        } catch (Exception e) {

        }
    }

    private void loadContactInfo(Context context, String number) {
        try {

            String[] projection = new String[]
                    {
                            ContactsContract.PhoneLookup.NUMBER,
                            ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup._ID

                    };

            // PhoneLookup's filter URI matches the number against stored contact numbers; the
            // number is URI-encoded so characters such as # survive inside the path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Only the first lookup match is used; if none matches, name stays null and listvalues
            // stays empty.
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String b = null;
                int i = 0;
                // The second query fetches every phone row of the matched contact by its ID.
                // contains drops duplicate numbers, while i counts all rows, duplicates included.
                Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (c.moveToNext()) {
                    b = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!listvalues.contains(b)) {
                        listvalues.add(b);
                    }
                    i++;
                }
                if (i == 1) {
                    listvalues.set(3, b);
                }
                c.close();

            }
            cursor.close();
        } catch (Exception e) {
            Log.v(TAG, "Exception " + e.getMessage());

        }
    }

        public void onClick(View v) {

		
		    int a = v.getId();
		    Intent i=null;
		    String scheme = "";
		     try {
		      switch (a) {
		        case R.id.call:
		           scheme = "tel:";
		           // A raw # would start a URI fragment and be cut off the number, so it is
		           // percent-encoded before parsing.
		           String uriText = scheme+phone;
		          if(uriText.contains("#"))
		           uriText=uriText.replace("#",Uri.encode("#"));
		           i = new Intent(Intent.ACTION_CALL, Uri.parse(uriText));
		          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        break;
		        case R.id.sms:
		          scheme = "sms:";
		          uriText = scheme+phone;
		          if(uriText.contains("#"))
		           uriText=uriText.replace("#",Uri.encode("#"));
		          i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
		          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        break;
		      }
		      
		      if(i!=null)
		      {
		      startActivity(i);
		      }
		      // The result carries only the scheme, tel: or sms:, and goes to the parent activity
		      // when this one is embedded in one.
		      Intent data = new Intent();
		      data.setData(Uri.parse(scheme));
		      if(this.getParent() == null)
		        this.setResult(RESULT_OK, data);
		      else
		        this.getParent().setResult(RESULT_OK, data);
		      this.finish();
		     }
		     catch (Exception e) {
		   
		    }
		    
		    
}

 	/**
 	 * Makes the number chosen in the list the target of both buttons, then rebuilds the list so it
 	 * shows only that number, after passing it to the adapter's UpdateUsedNumber.
 	 */
 	public void ClickCallback() {
 	        if(tempadapter!=null)
 	         {
		            String ClickNum = tempadapter.getClickNumber();
		            phone= ClickNum;
		            tempadapter.clearItems();
		            tempadapter.UpdateUsedNumber(ClickNum);
		            tempadapter.addItem(ClickNum);
		            ListView list = (ListView) findViewById(R.id.Asklist);
		            list.setAdapter(tempadapter);
	        }

    }

@Override 
protected void onDestroy() { 
 super.onDestroy(); 
} 
@Override 
protected void onStop() { 
        // Finishing on stop means the menu never survives being hidden; returning to the task does
        // not bring it back.
        finish();
       super.onStop(); 
} 

}
