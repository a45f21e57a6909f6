/*
 * Describes one file to fetch: its URL, local file name and expected MD5.
 */
package com.zalnolio.framework.download;

public class DownloadInfo {

	public String url;
	
	public String fileName;
	
	public String md5;
	
}
