/*
 * Builds the app's folder paths on external storage from the current root on every call, and
 * creates the folders on demand. The create methods belong before anything is written there, and
 * createDb needs the Db folder to exist first.
 */
package com.obdatia.city.yb.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdatia.city.yb.constant.Const;

import java.io.File;

/**
 * The app's folders under the storage root, as Const names them. Every folder path ends with a
 * separator, so a file name can be appended to it directly.
 */
public class InitUtil {

	private static String getFolderPath(String folderName) {
		// E.g. root /storage/emulated/0 and folder name X give /storage/emulated/0/X/.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ folderName + File.separator;
	}

	public static String getDbFolderPath(Context ctx) {
		return getFolderPath(Const.DB_FOLDER_NAME);
	}

	public static String getImageCachePath(Context ctx) {
		return getFolderPath(Const.IMAGE_CACHE_FOLDER_NAME);
	}

	/**
	 * The downloaded start-up ad image.
	 */
	public static String getAdpath(Context ctx) {
		return getFolderPath(Const.AD_FOLDER_NAME) + Const.AD_IMAGE_NAME;
	}

	public static boolean AdIsExsit(Context ctx) {
		return new File(getAdpath(ctx)).exists();
	}

	public static void createDbFolder(Context ctx) {
		// mkdirs also creates missing parents. Its false result, for a folder that is already
		// there or cannot be made, is ignored.
		new File(getDbFolderPath(ctx)).mkdirs();
	}

	public static void createImageCacheFolder(Context ctx) {
		new File(getImageCachePath(ctx)).mkdirs();
	}

	public static void createAdFolder(Context ctx) {
		new File(getFolderPath(Const.AD_FOLDER_NAME)).mkdirs();
	}

	/**
	 * Creates the database file (Const.DB_NAME) in the Db folder if it is not there yet.
	 */
	public static void createDb(Context ctx) {
		// Opening a file in a missing folder throws, so createDbFolder must run first. The handle
		// is closed at once, leaving just the file.
		SQLiteDatabase.openOrCreateDatabase(new File(getDbFolderPath(ctx), Const.DB_NAME), null).close();
	}
}
