package com.zalnolio.framework.utils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The text fields and files of a multipart upload (HttpUtils.postFiles).
 */
public class RequestParams2 {
	private final List<FormField> fields = new ArrayList<FormField>();
	private final List<UploadFile> files = new ArrayList<UploadFile>();

	public List<FormField> getFields() {
		return fields;
	}

	public List<UploadFile> getFiles() {
		return files;
	}
}
