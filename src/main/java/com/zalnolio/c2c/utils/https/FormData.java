/*
 * Collects text fields and files, in insertion order, for HttpUtils.postFiles.
 */
package com.zalnolio.c2c.utils.https;

import com.zalnolio.framework.utils.http.FormField;
import com.zalnolio.framework.utils.http.UploadFile;

import java.io.File;
import java.util.ArrayList;

public class FormData {
    private ArrayList<FormField> textEntities = new ArrayList<FormField>();
    private ArrayList<UploadFile> fileEntities = new ArrayList<UploadFile>();

    public void addText(String key, String message) {
        textEntities.add(new FormField(key, message));
    }

    public void addFile(String key, File file) {
        fileEntities.add(new UploadFile(key, file));
    }

    /**
     * Returns the live list, not a copy; postFiles copies its entries into RequestParams2 with
     * addAll.
     */
    public ArrayList getTexts() {
        return textEntities;
    }

    public ArrayList getFiles() {
        return fileEntities;
    }
}
