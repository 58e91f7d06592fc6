/*
 * Decodes an image file from a path into a Bitmap through one lazily created shared instance.
 * loadBitmap retries the path with the extension appended, and returns null when no file is found
 * or any exception is thrown.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images saved on the device, such as the cropped or erased photo handed to the editor.
 */
public class BitmapLoader {

    private static BitmapLoader instance;

    private BitmapLoader() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Decodes the file at path; a path without the file extension is tried with "." + fileExt
     * added. Returns null when no readable image is found, so the caller can fall back to
     * another loader.
     */
    public Bitmap loadBitmap(Context context, String path, String fileExt) {
        try {
            File file = new File(path);
            // Example: if path /x/photo with fileExt png is not a file, it is retried as
            // /x/photo.png. A path that already ends in .png gets no second extension.
            if (!file.isFile() && fileExt != null && !path.endsWith("." + fileExt)) {
                file = new File(path + "." + fileExt);
            }
            if (file.isFile()) {
                // decodeFile itself returns null for a file it cannot decode, so a found file can
                // still yield null.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            Logger.logDebug("BitmapLoader", "no file at " + path);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
