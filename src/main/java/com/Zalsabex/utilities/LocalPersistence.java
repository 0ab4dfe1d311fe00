/*
 * Saves one object to an app-private file with Java serialization and reads it back. The object
 * and everything it references must be Serializable, or the write fails with a printed stack
 * trace. Neither method throws; errors are printed, and a missing file on read is silent.
 */
package com.Zalsabex.utilities;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {
	
	public static void witeObjectToFile(Context context, Object object,
			String filename) {

		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {

			// MODE_PRIVATE replaces any earlier contents of the file rather than appending.
			fileOut = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream under it, so only one close is
			// needed.
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException ex) {
				}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing or when reading or deserialising fails, so callers
	 * must check for null and cast the result.
	 */
	public static Object readObjectFromFile(Context context, String filename) {

		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		Object object = null;
		try {

			fileIn = context.getApplicationContext().openFileInput(filename);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException ex) {
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ex) {
				}
			}
		}
		return object;

	}
}
