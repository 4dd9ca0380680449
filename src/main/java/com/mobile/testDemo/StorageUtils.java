/*
 * Gives the app's folder under the external storage root and creates it when absent; captured
 * pictures and recordings go there, and both methods build the same path.
 */
package com.mobile.testDemo;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

	public static File getRootDir(){
		File rootDir = null;
		String cardpath;
		try{

			cardpath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("iVMS-5060").toString();
			Log.e("SDCARD_PATH", cardpath);

			rootDir = new File(cardpath);
			if (rootDir != null && !rootDir.exists()) {
				rootDir.mkdir();
				rootDir.createNewFile();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

        // The File is returned whether or not the directory could be created, and is null only if
        // building the path threw.
        return rootDir;
	}

	public static File getRecordDir() {
		File recordDir = null;
		try {
			recordDir = new File(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("iVMS-5060").toString());

			if (recordDir != null && !recordDir.exists()) {
				recordDir.mkdir();
				recordDir.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recordDir;
	}
}
