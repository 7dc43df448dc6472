/*
 * Creates empty files under a fixed folder on external storage, checking first that the storage is
 * mounted.
 */
package com.belredor.baihui.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SdcardUtil {

	public static boolean isSdcardExit() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static File getRoot() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Resolved once when the class loads; file names are appended directly, so the path needs its
	 * trailing slash.
	 */
	public static final String savePath = getRoot() + "/movingoffice/file/";

	public static boolean createFile(String fileName) {
		if (isSdcardExit()) {
			File fileParent = new File(savePath);
			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
			File file = new File(savePath + fileName);
			if (!file.exists()) {
				try {
					return file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when storage is unmounted, the file already exists or creation failed, so true
		// means a new file was made.
		return false;
	}
}
