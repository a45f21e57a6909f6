/*
 * Builds and creates app image folders under the public DCIM directory, and registers a finished
 * image file with the MediaStore so it appears in the gallery. getCameraPath and getCropPath
 * return null when their folder cannot be created, and callers must check for that.
 */
package com.zalnolio.c2c.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImagePathUtils {
	
    /**
     * 获取外部存储卡根目录
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory()
                .toString();
    }
	
    /**
     * 获取外部存储卡的缓存路径
     */
    public static String getSdCardCacheDir(Context context) {
        return context.getExternalFilesDir(null).toString() ;
    }
	
    /**
     * 获取相机照片缓存路径
     */
    public static String getCameraPath() {
        // Yields DCIM + "/CChelper/Camera/", or null if createPath fails.
        String path = getDCIMPath() + "/CChelper/Camera/";
        if (!createPath(path))
            path = null ;
        return path ;
    }

    /**
     * 获取切割图片的缓存路径
     */
    public static String getCropPath(){                    
        String path = getDCIMPath() + "/CChelper/CROP/";
        if (!createPath(path))
            path = null ;
        return path ;
    }
	
    /**
     * 获取系统相机照片默认存储路径
     */
    public static String getDCIMPath() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() ;
    }
	
    /**
     * True when a directory already exists there; otherwise the result of mkdirs, which is false
     * if a plain file occupies the path.
     */
    public static boolean createPath(String path) {
        File file = new File(path);
        return (file.exists() && file.isDirectory()) ? true : file.mkdirs();
    }

    /**
     * 刷新文件到相册中
     */
    public static void insertToMediaStore(ContentResolver resolver, File sourceFile) {

        // Capacity 6 matches the six columns set below. DATE_MODIFIED is stored in seconds, hence
        // the /1000, and the MIME type is always image/jpeg whatever the file holds.
        ContentValues newValues = new ContentValues(6);

        String title = sourceFile.getName();
        newValues.put(MediaStore.Images.Media.TITLE, title);
        newValues.put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.getName());
        newValues.put(MediaStore.Images.Media.DATA, sourceFile.getPath());
        long modified = System.currentTimeMillis() / 1000;
        newValues.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        newValues.put(MediaStore.Images.Media.SIZE, sourceFile.length());
        newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
    }

}
