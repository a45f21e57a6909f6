package com.zalnolio.framework.utils.http;

import java.io.File;

/**
 * A file part of a multipart upload.
 */
public class UploadFile {
	private final String name;
	private final File file;

	public UploadFile(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
