/*
 * Static helpers for image files: reading a file into a byte array, JPEG-encoding a Bitmap under a
 * size limit, creating uniquely named temp files in a given directory or the app cache, and saving
 * full-quality JPEGs into a fixed external-storage folder. Failures are reported by printing the
 * stack trace and returning null or false, never by throwing. storagePath is shared state that
 * saveBitmap fills lazily through initPath.
 */
package com.zalnolio.c2c.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private final static String TAG = "FileUtil";

    /**
     * Read once when the class loads, so later changes to external storage are not seen.
     */
    private static final File parentPath = Environment.getExternalStorageDirectory();

    private static final String DST_FOLDER_NAME = "camera1";

	/**
	 * Empty string marks the folder path as not yet computed; initPath fills it on first use.
	 */
	private static String storagePath = "";

	/**
	 * Reads the file in 1000-byte chunks. It returns null if the file is missing or any read
	 * fails, and an empty array for an empty file.
	 */
	public static byte[] getBytes(final File file) {

		byte[] buffer = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	public static byte[] getBytes(final String filePath) {
		File file = new File(filePath);
		return getBytes(file);
	}

	/**
	 * Starts at JPEG quality 80 and lowers it by 10 while the output is larger than
	 * UploadUtils.UPLOAD_SIZE_COMPRESS, so it tries 80, 70, 60 and so on. Write errors are only
	 * printed, so the file may be missing or partly written.
	 */
	public static void compressBmpToFile(final Bitmap bmp, final File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length > UploadUtils.UPLOAD_SIZE_COMPRESS) {
			// Without reset each new encoding would be appended to the previous one, and the size
			// check would never pass.
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the directory if needed, then a file named "zalnolio" plus a unique part and "." +
	 * expandName. It returns null when creation fails.
	 */
	public static File createTempFile(final String path,final String expandName){
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}

		 File file = null;
		 try {
	            file = File.createTempFile("zalnolio", "." + expandName, f);
	            Log.d("tempfile_dev","create tempFile:" + file.getAbsolutePath());
	        } catch (IOException e) {
	            e.printStackTrace();
	            Log.d("tempfile_dev","create tempFile error:" + e.getMessage());
	        }
		 return file;
	}


	 public static File createTempFile(final Context context, final String expandName) {

	        // Prefers cache/images/ and falls back to the cache directory itself when that
	        // subfolder cannot be made.
	        File f = new File(StorageUtils.getCacheDirectory(context).getAbsolutePath() + "/images/");
	        if (!f.exists()) {
	            if (!f.mkdirs()) {
	                f = StorageUtils.getCacheDirectory(context);
	            }
	        }

	        File file = null;

	        // Covers the fallback directory, which may also not exist yet.
	        if (!f.exists()) {
	            f.mkdirs();
	        }
	       try {
	            file = File.createTempFile("zalnolio", "." + expandName, f);
	            Log.d("tempfile_dev","create tempFile:" + file.getAbsolutePath());
	        } catch (IOException e) {
	            e.printStackTrace();
	            Log.d("tempfile_dev","create tempFile error:" + e.getMessage());
	        }
	        return file;
	    }

	 /**
	  * mkdir creates only the last level, so this relies on the external storage root already
	  * existing.
	  */
	 private static String initPath() {
	        if (storagePath.equals("")) {
	            storagePath = parentPath.getAbsolutePath() + "/" + DST_FOLDER_NAME;
	            File f = new File(storagePath);
	            if (!f.exists()) {
	                f.mkdir();
	            }
	        }
	        return storagePath;
	    }

	 /**
	  * Writes a JPEG at quality 100 named after the current time in milliseconds. Two saves in the
	  * same millisecond target the same name, and FileOutputStream truncates the earlier file. It
	  * returns false on any exception.
	  */
	 public static boolean saveBitmap(final Bitmap b) {

	        String path = initPath();
	        if (TextUtils.isEmpty(path)) {
	            return false;
	        }
	        long dataTake = System.currentTimeMillis();
	        String jpegName = path + "/" + dataTake + ".jpg";
	        Log.d(TAG, "saveBitmap:jpegName = " + jpegName);

	        FileOutputStream fout = null;
	        BufferedOutputStream bos = null;

	        try {
	            fout = new FileOutputStream(jpegName);
	            bos = new BufferedOutputStream(fout);
	            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	            bos.flush();
	            Log.d(TAG, "saveBitmap success");
	        } catch (Exception e) {
	            Log.d(TAG, "saveBitmap failed : " + e.getMessage());
	            e.printStackTrace();
	            return false;
	        } finally {
	            if (bos != null) {
	                try {
	                    bos.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            if (fout != null) {
	                try {
	                    fout.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return true;
	    }
}
