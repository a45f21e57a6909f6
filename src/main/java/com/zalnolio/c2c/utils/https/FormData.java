package com.zalnolio.c2c.utils.https;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects text fields and files for a multipart POST. Keys may repeat, and entries keep the order
 * they were added.
 */
public class FormData {
    private ArrayList<TextEntity> textEntities = new ArrayList<TextEntity>();
    private ArrayList<FileEntity> fileEntities = new ArrayList<FileEntity>();

    public void addText(String key, String message) {
        textEntities.add(new TextEntity(key, message));
    }

    public void addFile(String key, File file) {
        fileEntities.add(new FileEntity(key, file));
    }

    /**
     * Returns the live list, so changes made by callers alter this form.
     */
    public ArrayList getTexts() {
        return textEntities;
    }

    public ArrayList getFiles() {
        return fileEntities;
    }
}
