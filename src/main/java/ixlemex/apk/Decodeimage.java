/*
 * Loads a bitmap either from a contacts content URI or from a file path. scaleDownBitmap picks the
 * source by whether the string contains "contacts" and returns null for an empty string or any
 * failure. File decoding goes through decodeFile, which reads every second pixel in each
 * dimension.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Decodeimage {

	private static Bitmap decodeFile(String filePath, Context context) {
		Bitmap sampledSrcBitmap = null;

		try {

			// read image bounds w/o loading it into mem:
			final BitmapFactory.Options bitopt = new BitmapFactory.Options();
			bitopt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, bitopt); // Returns null, sizes
														// are in the
														// Options-variable

			// and use it as stream input
			final FileInputStream fis = new FileInputStream(filePath);
			final BitmapFactory.Options bitopt2 = new BitmapFactory.Options();
			// Sample size 2 decodes at half width and height, so a 1000x800 image becomes 500x400
			// and needs a quarter of the memory.
			bitopt2.inSampleSize = 2;
			bitopt2.inJustDecodeBounds = false;
			bitopt2.inScaled = false;
			bitopt2.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
			sampledSrcBitmap = BitmapFactory.decodeStream(fis, null, bitopt2);
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return sampledSrcBitmap;
	}

	public static Bitmap scaleDownBitmap(String image, Context context) {

		InputStream input = null;
		Bitmap bitmap = null;
		try {

			if (!image.equals("")) {

				// Any string containing "contacts" is treated as a contact URI whose photo is read
				// as a stream.
				if (image.contains("contacts")) {
					input = ContactsContract.Contacts.openContactPhotoInputStream(
							context.getContentResolver(), Uri.parse(image));
				} else
					bitmap = decodeFile(image, context);

				// the contact photo stream may be null
				if (input != null) {

					bitmap = BitmapFactory.decodeStream(input);
				}

			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the contact stream even when decoding throws; errors
			// here are ignored.
			try {
				input.close();
				input = null;
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

}
