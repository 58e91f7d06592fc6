/*
 * Resolves a Uri by its scheme. A file Uri is answered directly, and a content Uri by one query
 * for the media store DATA column. Any other scheme, an empty result or an exception yields null.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path: a file Uri gives its path, a content Uri the file
 * that the media store records for it. Returns null when no path is known.
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // try-with-resources closes the cursor on every path, including the early return.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws when the provider has no DATA column, and the
                    // catch below turns that into null.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }
}
