/*
 * Caches binary content such as images as files in the app's files directory, keyed by an id
 * turned into a plain file name. storeDrawable writes a stream's bytes to that file, and
 * getDrawable reads them back as a Drawable. The Drawable's expiry is derived from the file's
 * last-modified time, so rewriting a file renews its expiry.
 */
package by.solledex.core.datastore;

import android.graphics.drawable.Drawable;

import by.solledex.core.BaseApp;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryStore {
	
	private static final String TAG = BinaryStore.class.getSimpleName();

	// characters stripped from file names
	public static final String DISALLOWED_FILENAME_CHARS = "[|\\\\?*<\\\":>+\\[\\]/']";

	/**
	 * Single shared instance, created lazily by the first getStore call.
	 */
	private static BinaryStore store;
	
	private BinaryStore() {}

	public static BinaryStore getStore(){
		if (store == null){
			store = new BinaryStore();
		}
		return store;
	}

	public void storeDrawable(ExpiringBinary dataObject){

		File drawableToSave = new File(standardizedFilename(dataObject.getId()));
		try {
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(drawableToSave));
			// The whole stream is buffered in memory before writing; the FileOutputStream above
			// has already created or truncated the file by this point, so a read failure leaves it
			// empty.
			byte[] fileBytes = readBytes(dataObject.getDataStream());
			fos.write(fileBytes);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException fnfe) {
			Log.e(TAG, "Storing file failed: " + Util.getStackTrace(fnfe));
		} catch (IOException ioe) {
			Log.e(TAG, "Storing file failed: " + Util.getStackTrace(ioe));
		}
	}

	public ExpiringBinary getDrawable(String docName){
		// returns null if the file doesn't exist on disk
		ExpiringBinary binary = null;
		File drawableToGet = new File(standardizedFilename(docName));
		if (drawableToGet.exists()) {
			try {
				FileInputStream fis = new FileInputStream(drawableToGet);
				byte[] fileBytes = new byte[fis.available()];
				fis.read(fileBytes);
				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(fileBytes);
				Drawable returnDrawable = Drawable.createFromStream(byteInputStream,docName);
				fis.close();
				// Expiry is an absolute millisecond time: the file's last-modified time plus
				// EndpointDefs.HOURS_18_S.
				binary = new ExpiringBinary<>(docName, returnDrawable,
						                             //SECONDS to MILLIS
						drawableToGet.lastModified() + (EndpointDefs.HOURS_18_S*1000));
			} catch (FileNotFoundException fnfe) {
				Log.e(TAG, "Reading file failed: " + Util.getStackTrace(fnfe));
			} catch (IOException ioe) {
				Log.e(TAG, "Reading file failed: " + Util.getStackTrace(ioe));
			}
		}
		return binary;
	}

	/**
	 * Strips disallowed characters, shortens the name to 127 chars and prefixes the app files dir.
	 */
	private static String standardizedFilename(String inputFilename) {

		// Removing separators and the other listed characters keeps the id a single file name
		// inside the files directory.
		StringBuilder returnVal = new StringBuilder(inputFilename.replaceAll(DISALLOWED_FILENAME_CHARS, ""));
		// names longer than 127 chars are cut from the middle
		if (returnVal.length() > 127) {
			// Example: a 200-char name removes 73 chars starting at 100 - 36 = 64, deleting
			// indices 64 to 136 and leaving 127 chars with the start and end intact.
			int numCharsToRemove = returnVal.length() - 127;
			int startDeletingFrom = (returnVal.length() / 2) - (numCharsToRemove / 2);
			returnVal = returnVal.delete(startDeletingFrom, startDeletingFrom + numCharsToRemove);
		}

		returnVal.insert(0, BaseApp.getInstance().getFilesDir().getAbsolutePath() + File.separator);
		Log.d(TAG, "Filename: " + returnVal.toString());
		return returnVal.toString();
	}
	private byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		//creating a buffer of 1024 bytes (1k) reduces the number of reads needed
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 only at end of stream; each chunk copies just len bytes, since a read
		// may fill the buffer only partly.
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}

}
