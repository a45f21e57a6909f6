package com.cymevex.app.utils;

import java.io.File;

/** Files the app keeps for a while. */
public class FileUtil {

	/** Deletes the file if there is one. */
	public static boolean delete(File file) {
		return file != null && file.isFile() && file.delete();
	}
}
