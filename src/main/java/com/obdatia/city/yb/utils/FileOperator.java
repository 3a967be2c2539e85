/*
 * Deletes files by path without reporting results. File.delete's return value is dropped, so a
 * file that cannot be removed stays without notice.
 */
package com.obdatia.city.yb.utils;

import java.io.File;

public class FileOperator {

	/**
	 * Deletes the file at path. A missing file is left as it is.
	 */
	public static void delSdcardFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes the files directly inside the folder at path. The folder itself stays.
	 */
	public static void deleteFilesByDirectory(String path) {
		File directory = new File(path);
		if (directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				// A subfolder is removed only if it is already empty, since File.delete does not
				// recurse.
				item.delete();
			}
		}
	}
}
