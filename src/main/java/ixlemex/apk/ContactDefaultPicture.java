/*
 * Lets the user pick one of three picture styles, coded "1", "2" or "3", and stores the choice in
 * element 8 of the configuration list under key "0". That element holds two codes joined by an
 * underscore, and the intent's data URI decides which half is edited: the second half when its
 * text is "empty", otherwise the first. onCreate reads the stored pair and shows the current
 * choice on a preview button. Each style button changes the pending code and refreshes the
 * preview, and the save button writes the pair back, asks the widgets to update and finishes.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class ContactDefaultPicture extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Pending style code; onCreate replaces it with the stored one and each style button
	 * overwrites it before saving.
	 */
	String background = "1";
	/**
	 * Defaults to a text other than "empty", so without intent data the first half of the stored
	 * pair is edited.
	 */
	String data = "Background";
	ReadWriteConfigurationToFile readwrite = null;
	/**
	 * Stored codes split on the underscore, kept so the save handler can replace one half and keep
	 * the other.
	 */
	String Splitdata[] = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background);

		try {
			Intent intent = getIntent();
			if (intent != null) {
				Uri uri = intent.getData();
				if (uri != null) {
					data = uri.toString();
				}
			}

			Button button = (Button) findViewById(R.id.contactButton);
			Button button1 = (Button) findViewById(R.id.contact1Button);
			Button button2 = (Button) findViewById(R.id.contact2Button);
			Button select = (Button) findViewById(R.id.ColorBackgroundSaveExit);
			// Preview button only; it is never given the click listener.
			Button selectedbtn = (Button) findViewById(R.id.ContactSaveBackground);

			button.setOnClickListener(this);
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
			select.setOnClickListener(this);

			readwrite = ReadWriteConfigurationToFile
					.getinstance(ContactDefaultPicture.this);
			ArrayList<String> list = readwrite.getKeyConfiguration("0");
			if (list != null) {
				// Element 8 is read without a bounds check; a shorter list throws and the catch
				// below leaves the screen unconfigured.
				String code = list.get(8);

				Splitdata = code.split("_");

				// In "empty" mode the second code is shown, e.g. a stored "1_3" previews code "3"
				// with the white transparent colour.
				if (data.equals("empty")) {
					button.setBackgroundResource(R.drawable.plus);
					button2.setBackgroundResource(R.color.whitetranspempty);

					if (Splitdata.length > 1) {
						code = Splitdata[1];
						background = code;
						if (code.equals("1")) {
							selectedbtn.setBackgroundResource(R.drawable.plus);
						} else if (code.equals("2")) {
							selectedbtn
									.setBackgroundResource(R.color.transpbackground);
						} else {
							selectedbtn
									.setBackgroundResource(R.color.whitetranspempty);
						}
					} else {
						// With no second code stored, style "2" is preselected.
						background = "2";
						selectedbtn
								.setBackgroundResource(R.color.transpbackground);
					}
				} else {

					// Outside "empty" mode the first code is used; a value without an underscore
					// is taken whole.
					if (Splitdata.length > 1) {
						code = Splitdata[0];
					}
					background = code;

					if (code.equals("1")) {
						selectedbtn.setBackgroundResource(R.drawable.contact);
					} else if (code.equals("2")) {
						selectedbtn
								.setBackgroundResource(R.color.transpbackground);
					} else {
						selectedbtn.setBackgroundResource(R.drawable.contact2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ColorBackgroundSaveExit:

			try {

				ArrayList<String> list = readwrite
						.getKeyConfiguration("0");
				if (list != null) {

					// A single stored code is widened to a pair with "1" as its second half, so
					// both indices below exist.
					if (Splitdata.length <= 1) {
						String contactCode = Splitdata[0];
						Splitdata = new String[2];
						Splitdata[0] = contactCode;
						Splitdata[1] = "1";
					}

					if (data.toString().equals("empty")) {
						Splitdata[1] = background;
					} else {
						Splitdata[0] = background;
					}

					// Example: stored "1_3" with the first half edited to "2" gives "2_3";
					// background now holds the joined pair, not a single code.
					background = Splitdata[0] + "_" + Splitdata[1];

					list.set(8, background);
					readwrite.writeConfigurationByKey("0",
							list);

					SendDataToWidget send = new SendDataToWidget(
							ContactDefaultPicture.this);
					// The widgets are updated only after the new list has been written.
					send.updateWidgtes();
				}
			} catch (Exception e) {
			}
			try {
				finish();
			} catch (Exception e) {
			}
			break;
		case R.id.contactButton:
			background = "1";
			break;
		case R.id.contact1Button:
			background = "2";
			break;
		case R.id.contact2Button:
			background = "3";
			break;
		}

		// Refreshes the preview after every click, using the same code-to-drawable mapping as
		// onCreate for the current mode.
		try {
			Button selectedbtn = (Button) findViewById(R.id.ContactSaveBackground);
			if (!data.toString().equals("empty")) {
				if (background.equals("1")) {
					selectedbtn.setBackgroundResource(R.drawable.contact);
				} else if (background.equals("2")) {
					selectedbtn.setBackgroundResource(R.color.transpbackground);
				} else {
					selectedbtn.setBackgroundResource(R.drawable.contact2);
				}
			} else {

				if (background.equals("1")) {
					selectedbtn.setBackgroundResource(R.drawable.plus);
				} else if (background.equals("2")) {
					selectedbtn.setBackgroundResource(R.color.transpbackground);
				} else {
					selectedbtn.setBackgroundResource(R.color.whitetranspempty);
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Leaving the screen finishes it, so an unsaved choice is discarded.
	 */
	protected void onStop() {

		finish();
		super.onStop();
	}

}
