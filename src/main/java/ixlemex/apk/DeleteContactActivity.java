/*
 * Confirmation screen that removes one configuration key, taken from the intent's data URI, and
 * then updates the widgets. Cancel just finishes; Delete removes the key if one was received,
 * pauses briefly, requests a widget update and finishes.
 */
package ixlemex.apk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class DeleteContactActivity extends Activity implements
		android.view.View.OnClickListener {

	private static final String TAG = DeleteContactActivity.class
			.getSimpleName();

	String Keydata = null;
	ReadWriteConfigurationToFile readwrite = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.delete_contact);
			Log.i(TAG, "onCreate()");

			Button Delete = (Button) findViewById(R.id.Delete);
			Button Cancel = (Button) findViewById(R.id.Cancel);

			Delete.setOnClickListener(this);
			Cancel.setOnClickListener(this);

			Intent intent = getIntent();
			// A missing data URI throws here and is caught, leaving Keydata null, so Delete only
			// updates the widgets.
			if (intent != null)
				Keydata = intent.getData().toString();

		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.Cancel:
				finish();
				break;
			case R.id.Delete:

				Log.i(TAG, "Keydata:= " + Keydata);

				if (Keydata != null) {
					readwrite = ReadWriteConfigurationToFile
							.getinstance(DeleteContactActivity.this);
					readwrite.removeKey(Keydata);
				}

				// Blocks the UI thread for 100 ms between the key removal and the widget update.
				Thread.sleep(100);
				SendDataToWidget data = new SendDataToWidget(
						DeleteContactActivity.this);
				data.updateWidgtes();

				finish();

				break;
			}

		} catch (Exception e) {
			// Any failure, including an interrupted sleep, is logged and the screen stays open.
			Log.i(TAG, "onClick() Exception:= " + e.getMessage());
		}
	}

}
