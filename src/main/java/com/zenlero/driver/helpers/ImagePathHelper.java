/*
 * Saves a bitmap to, and reads it back from, the app's private file storage under the name
 * fileName.extension.
 */
package com.zenlero.driver.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImagePathHelper {

	public static void saveImage(Context context, String fileName, String extension, Bitmap bitmap) {
		fileName = fileName + "." + extension;
		FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput(fileName,Context.MODE_PRIVATE);
			// The extension only forms the file name and the data is always PNG: ("avatar", "jpg")
			// writes PNG bytes to avatar.jpg. PNG ignores the quality value 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Bitmap getImage(Context context, String fileName, String extension) {
		fileName = fileName + "." + extension;
		Bitmap bitmap = null;
		// Errors are printed and swallowed, so a missing or undecodable file gives null.
		try {
			FileInputStream fileInputStream = context.openFileInput(fileName);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
