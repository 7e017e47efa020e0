/*
 * Shows a spinner for one of two settings in the configuration list under key "0" and saves the
 * chosen position back to it. When the intent's data URI text is "Grid", the choices are the
 * numbers 1 to 6, stored at element 11; otherwise they are three name display styles, stored at
 * element 10. Stored values are 1-based, so onCreate subtracts one for the spinner and the save
 * handler adds one back. Saving the name style also asks the widgets to update.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactNameStyleSettingActivity extends Activity implements
		View.OnClickListener {

	ReadWriteConfigurationToFile readwrite = null;
	Integer CheckAction = 1;
	Uri data = null;
	String mode = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactnamestyle);

		readwrite = ReadWriteConfigurationToFile
				.getinstance(ContactNameStyleSettingActivity.this);
		ArrayList<String> list = readwrite.getKeyConfiguration("0");

		Spinner spinner = (Spinner) findViewById(R.id.namestylspinner);
		Button select = (Button) findViewById(R.id.namestyleSave);

		select.setOnClickListener(this);

		Intent iIntent = getIntent();
		if (iIntent != null) {
			data = iIntent.getData();
		}

		if (data != null) {
			mode = data.toString();
		}

		ArrayList<String> arraylist = new ArrayList<String>();

		String selectionnum = "0";

		// The same spinner serves both settings; only the entries, the stored element and the
		// label text differ.
		if (mode.equals("Grid")) {

			arraylist.add("1");
			arraylist.add("2");
			arraylist.add("3");
			arraylist.add("4");
			arraylist.add("5");
			arraylist.add("6");

			if (list != null)
				selectionnum = list.get(11);

			TextView textview = (TextView) findViewById(R.id.namestyltextView);
			textview.setText(R.string.column_num);

		} else {

			arraylist.add("Name with green background");
			arraylist.add("Name with white background");
			arraylist.add("Name without background");

			if (list != null)
				selectionnum = list.get(10);
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, arraylist);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		// Example: a stored "3" selects the third entry, spinner index 2.
		spinner.setSelection(Integer.parseInt(selectionnum) - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.namestyleSave:
			ArrayList<String> list = readwrite.getKeyConfiguration("0");
			if (list != null) {
				Spinner spinner = (Spinner) findViewById(R.id.namestylspinner);
				// Spinner index 0 is stored as "1", matching the offset used in onCreate.
				int selection = spinner.getSelectedItemPosition() + 1;

				if (mode.equals("Grid"))
					list.set(11, Integer.toString(selection));
				else {
					list.set(10, Integer.toString(selection));
					// Only a name style change triggers a widget update, and it is requested
					// before the list is written below; the column count is saved without one.
					SendDataToWidget dataToWidget = new SendDataToWidget(
							ContactNameStyleSettingActivity.this);
					dataToWidget.updateWidgtes();
				}

				readwrite.writeConfigurationByKey("0", list);
			}
			// The screen closes even when no list is stored and nothing is saved.
			finish();
			break;
		}
	}

}
