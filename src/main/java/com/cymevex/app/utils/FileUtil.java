package com.cymevex.app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files the app keeps for a while, and copying a stream into one. */
public class FileUtil {

	/** Deletes the file if there is one. */
	public static boolean delete(File file) {
		return file != null && file.isFile() && file.delete();
	}

	/** Copies all of in to out, then closes in. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}
}
