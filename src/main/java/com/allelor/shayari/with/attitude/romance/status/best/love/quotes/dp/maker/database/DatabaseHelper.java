/*
 * Stores app content in a local SQLite database with four tables: shayari rows per category,
 * favourite shayari, image records per category and image file paths per category.
 * SQLiteOpenHelper runs onCreate the first time the database is opened and onUpgrade when
 * DATABASE_VERSION rises. Each method gets the helper's database, does its work and closes it when
 * no exception occurs, so no connection stays open between calls. Save methods run a private
 * existence query first, which opens and closes the database by itself, then insert a new row or
 * update the match. Read methods map cursor rows into new objects and return a list, empty when
 * nothing matches.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Simple class name, used as the tag on every debug line this helper writes.
     */
    private String tag = getClass().getSimpleName();

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 5;
    /**
     * File name handed to SQLiteOpenHelper; a different name opens a separate, empty database
     * rather than upgrading this one.
     */
    private static final String DATABASE_NAME = "Alnerel";

    /**
     * Nothing is opened here; the first getWritableDatabase or getReadableDatabase call opens the
     * file and triggers onCreate or onUpgrade as needed.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Rows are keyed by an autoincrement id, so a repeated category and path pair is kept out
        // only by the check in saveDirectory.
        sqLiteDatabase.execSQL("CREATE TABLE Directory_Walls(id INTEGER PRIMARY KEY AUTOINCREMENT,category_id TEXT,image_path TEXT)");
        // The key is id alone, although isImageExists and the update in saveImage also match on
        // category_id.
        sqLiteDatabase.execSQL("CREATE TABLE Ideas_Images(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,category_id TEXT,width TEXT,height TEXT)");
        // The key is story_id alone, although isShayariExists and the update in saveShayari also
        // match on category_id.
        sqLiteDatabase.execSQL("CREATE TABLE Shayari_Walls(story_id INTEGER PRIMARY KEY,category_id TEXT,title TEXT,image TEXT,short_description TEXT,description TEXT,shayari_category TEXT)");
        // story_id as primary key allows at most one favourite row per story.
        sqLiteDatabase.execSQL("CREATE TABLE Shayari_Favourite(story_id INTEGER PRIMARY KEY,title TEXT,image TEXT,short_description TEXT,description TEXT,shayari_category TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.logDebug(tag, "onUpgrade:oldVersion:" + oldVersion);
        Logger.logDebug(tag, "onUpgrade:newVersion:" + newVersion);

        // Every table is dropped, favourites included, so any version increase leaves the user
        // with empty tables once onCreate below rebuilds them.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Ideas_Images");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Shayari_Favourite");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Shayari_Walls");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Directory_Walls");
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns true when a favourite row with this story_id exists, and false when none does or the
     * query throws. It closes the helper's database before returning, so a caller must not keep
     * using a database object it got earlier.
     */
    public boolean isShayariFavourite(ShayariData data) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {

            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it;
            // SQLite converts the quoted literal for the INTEGER column, so '42' matches a stored
            // 42.
            String selectQuery = "SELECT story_id  FROM Shayari_Favourite where story_id="
                    + DatabaseUtils.sqlEscapeString(data.story_id);
            Logger.logDebug(tag, "isShayariFavouriteDataExists:" + selectQuery);
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
            // Any count above zero counts as present; the primary key keeps it to one row at most.
            if (cursor != null && cursor.getCount() > 0) {
                Logger.logDebug(tag, "isShayariFavouriteDataExists Count:" + cursor.getCount());
                result = true;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Inserts the favourite when absent, otherwise overwrites its text and image fields, keyed by
     * story_id.
     */
    public void saveShayariFavourite(ShayariData shayariData) {

        JsonParser jsonParser = new JsonParser();
        // The JSON string is built only for this debug message and runs on every call.
        Logger.logDebug(tag, "saveShayariFavouriteData::" + jsonParser.toJson(shayariData, ShayariData.class));

        // The check closes the database before this branch opens it again, so the object obtained
        // below is still open while the insert or update runs.
        if (!isShayariFavourite(shayariData)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("story_id", shayariData.story_id);
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);

                // Inserting Row
                long rowID = db.insert("Shayari_Favourite", null, values);
                // SQLiteDatabase.insert reports failure, including a key conflict, by returning -1
                // rather than throwing.
                if (rowID != -1)
                    Logger.logDebug(tag, "saveShayariFavouriteData inserted");
                else
                    Logger.logDebug(tag, "saveShayariFavouriteData failed to insert");
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                // story_id is left out because it is the key being matched; only the descriptive
                // columns change.
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);

                // updating row
                long rowID = db.update("Shayari_Favourite", values,
                        "story_id = ?",
                        new String[]{String.valueOf(shayariData.story_id)});
                // update returns the number of rows changed; 0 means no row with this story_id
                // existed when the update ran.
                if (rowID != 0)
                    Logger.logDebug(tag, "saveShayariFavouriteData updated");
                else
                    Logger.logDebug(tag, "saveShayariFavouriteData failed to update");

                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Deletes the favourite row for this story_id; a story that is not a favourite changes
     * nothing.
     */
    public void removeShayariFavourite(ShayariData shayariData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("Shayari_Favourite",
                    "story_id = ?",
                    new String[]{String.valueOf(shayariData.story_id)});
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns every favourite row as a ShayariData, or an empty list when the table is empty or
     * the read throws.
     */
    public ArrayList<ShayariData> getShayariFavourites() {

        ArrayList<ShayariData> shayariDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM Shayari_Favourite";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst returns false for an empty cursor, which skips the do-while so no column
            // is read from a missing row.
            if (cursor.moveToFirst()) {
                do {
                    ShayariData shayariData = new ShayariData();

                    // The INTEGER key is read as text, so a stored 42 becomes "42".
                    shayariData.story_id = cursor.getString(cursor.getColumnIndex("story_id"));
                    shayariData.title = cursor.getString(cursor.getColumnIndex("title"));
                    shayariData.image = cursor.getString(cursor.getColumnIndex("image"));
                    shayariData.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
                    shayariData.description = cursor.getString(cursor.getColumnIndex("description"));
                    // Presence in this table is what makes a shayari a favourite, so the flag is
                    // set without a further lookup.
                    shayariData.is_favourite = true;

                    shayariDataArrayList.add(shayariData);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return shayariDataArrayList;
    }

    /**
     * True only when a row matches both story_id and category_id; false when none does or the
     * query throws.
     */
    private boolean isShayariExists(ShayariData data, String category_id) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {

            String selectQuery = "SELECT story_id  FROM Shayari_Walls where story_id = "
                    + DatabaseUtils.sqlEscapeString(data.story_id) + " AND category_id = "
                    + DatabaseUtils.sqlEscapeString(category_id);

            Logger.logDebug(tag, "isShayariDataExists:" + selectQuery);
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                Logger.logDebug(tag, "isShayariDataExists Count:" + cursor.getCount());
                result = true;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Inserts the shayari under category_id when that pair is absent, otherwise updates its fields
     * in place.
     */
    public void saveShayari(ShayariData shayariData, String category_id) {

        JsonParser jsonParser = new JsonParser();
        Logger.logDebug(tag, "saveShayariData::" + jsonParser.toJson(shayariData, ShayariData.class));
        if (!isShayariExists(shayariData, category_id)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("story_id", shayariData.story_id);
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);
                // category_id is stored so getShayarisByCategory can filter on it.
                values.put("category_id", category_id);

                // Inserting Row
                long rowID = db.insert("Shayari_Walls", null, values);
                // Because story_id alone is the primary key, a story already stored under another
                // category makes this insert return -1 and leaves that row as it was.
                if (rowID != -1)
                    Logger.logDebug(tag, "saveShayariData inserted");
                else
                    Logger.logDebug(tag, "saveShayariData failed to insert");
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);

                // updating row
                long rowID = db.update("Shayari_Walls", values,
                        "story_id = ? AND  category_id = ?",
                        new String[]{String.valueOf(shayariData.story_id), category_id});
                if (rowID != 0)
                    Logger.logDebug(tag, "saveShayariData updated");
                else
                    Logger.logDebug(tag, "saveShayariData failed to update");

                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns the shayari stored under category_id with is_favourite filled in from the favourites
     * table. After the main query, each row costs one more open, query and close; for example, 20
     * rows mean 21 queries in total.
     */
    public ArrayList<ShayariData> getShayarisByCategory(String category_id) {
        ArrayList<ShayariData> shayariDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM Shayari_Walls where category_id = "
                    + DatabaseUtils.sqlEscapeString(category_id);

            Logger.logDebug(tag, "selectQuery:" + selectQuery);

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // getCount forces the cursor to run the query so the row total can be logged.
            Logger.logDebug(tag, "cursor:" + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    ShayariData shayariData = new ShayariData();

                    // Only the five fields written by saveShayari are read back; category_id is
                    // the value the caller passed.
                    shayariData.story_id = cursor.getString(cursor.getColumnIndex("story_id"));
                    shayariData.title = cursor.getString(cursor.getColumnIndex("title"));
                    shayariData.image = cursor.getString(cursor.getColumnIndex("image"));
                    shayariData.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
                    shayariData.description = cursor.getString(cursor.getColumnIndex("description"));

                    shayariDataArrayList.add(shayariData);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close(); // Closing database connection
            // The favourite flag is read from Shayari_Favourite once this query's cursor is closed,
            // because isShayariFavourite closes the connection it uses.
            for (ShayariData shayariData : shayariDataArrayList)
                shayariData.is_favourite = isShayariFavourite(shayariData);
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.logDebug(tag, "shayariDataArrayList:" + shayariDataArrayList.size());
        return shayariDataArrayList;
    }

    /**
     * True only when an image row matches both id and category_id; false when none does or the
     * query throws.
     */
    private boolean isImageExists(ImageData imageData, String category_id) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {

            String selectQuery = "SELECT id  FROM Ideas_Images where id = "
                    + DatabaseUtils.sqlEscapeString(imageData.id) + " AND category_id = "
                    + DatabaseUtils.sqlEscapeString(category_id);

            Logger.logDebug(tag, "isImageDataExists:" + selectQuery);
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                Logger.logDebug(tag, "isImageDataExists Count:" + cursor.getCount());
                result = true;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Inserts the image record under category_id when that pair is absent, otherwise updates name,
     * hash and size.
     */
    public void saveImage(ImageData imageData, String category_id) {

        if (!isImageExists(imageData, category_id)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("id", imageData.id);
                values.put("name", imageData.name);
                values.put("hash", imageData.hash);
                values.put("width", imageData.width);
                values.put("height", imageData.height);
                values.put("category_id", category_id);

                // Inserting Row
                long rowID = db.insert("Ideas_Images", null, values);
                // id alone is the primary key, so an id already stored under another category
                // makes this insert return -1 and keeps the first row.
                if (rowID != -1)
                    Logger.logDebug(tag, "saveImageData inserted");
                else
                    Logger.logDebug(tag, "saveImageData failed to insert");
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("name", imageData.name);
                values.put("hash", imageData.hash);
                values.put("width", imageData.width);
                values.put("height", imageData.height);

                // updating row
                long rowID = db.update("Ideas_Images", values,
                        "id = ? AND  category_id = ?",
                        new String[]{String.valueOf(imageData.id), category_id});
                // A result of 0 means no row matched both id and category_id when the update ran.
                if (rowID != 0)
                    Logger.logDebug(tag, "saveImageData updated");
                else
                    Logger.logDebug(tag, "saveImageData failed to update");

                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns the image records stored under category_id, or an empty list when none match or the
     * read throws.
     */
    public ArrayList<ImageData> getImagesByCategory(String category_id) {
        ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM Ideas_Images where category_id = "
                    + DatabaseUtils.sqlEscapeString(category_id);

            Logger.logDebug(tag, "selectQuery:" + selectQuery);

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});

            if (cursor.moveToFirst()) {
                do {
                    ImageData imageData = new ImageData();

                    // category_id is not copied into ImageData; it is the value the caller passed.
                    imageData.id = cursor.getString(cursor.getColumnIndex("id"));
                    imageData.name = cursor.getString(cursor.getColumnIndex("name"));
                    imageData.hash = cursor.getString(cursor.getColumnIndex("hash"));
                    imageData.width = cursor.getString(cursor.getColumnIndex("width"));
                    imageData.height = cursor.getString(cursor.getColumnIndex("height"));

                    imageDataArrayList.add(imageData);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imageDataArrayList;
    }

    /**
     * Empties the three per-category tables and keeps favourites and the schema. A null where
     * clause deletes every row, and because nothing here catches exceptions, a failure reaches the
     * caller.
     */
    public void clearWallpapers() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.delete("Ideas_Images", null, null);
        sqLiteDatabase.delete("Shayari_Walls", null, null);
        sqLiteDatabase.delete("Directory_Walls", null, null);
        sqLiteDatabase.close();
    }

    /**
     * True when the exact category_id and image_path pair is already stored; false when it is not
     * or the query throws.
     */
    private boolean isDirectoryExists(String category_id, String image_path) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {

            String selectQuery = "SELECT  * FROM Directory_Walls where category_id="
                    + DatabaseUtils.sqlEscapeString(category_id) + " AND image_path = "
                    + DatabaseUtils.sqlEscapeString(image_path);
            Logger.logDebug(tag, "isDirectoryDataExists:" + selectQuery);
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                Logger.logDebug(tag, "isDirectoryDataExists Count:" + cursor.getCount());
                result = true;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Records a path under a category only once; when the pair already exists nothing is written,
     * since the pair is the whole content of the row.
     */
    public void saveDirectory(String category_id, String image_path) {
        Logger.logDebug(tag, "category_id::" + category_id);
        Logger.logDebug(tag, "image_path::" + image_path);
        if (!isDirectoryExists(category_id, image_path)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("category_id", category_id);
                values.put("image_path", image_path);

                // Inserting Row
                long rowID = db.insert("Directory_Walls", null, values);
                if (rowID != -1)
                    Logger.logDebug(tag, "saveDirectoryData inserted");
                else
                    Logger.logDebug(tag, "saveDirectoryData failed to insert");
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns the stored paths for category_id, or an empty list when none match or the read
     * throws.
     */
    public ArrayList<String> getDirectoryImagePaths(String category_id) {
        ArrayList<String> directoryDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM Directory_Walls where category_id="
                    + DatabaseUtils.sqlEscapeString(category_id);

            Logger.logDebug(tag, "selectQuery:" + selectQuery);

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.logDebug(tag, "cursor:" + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    String image_path = cursor.getString(cursor.getColumnIndex("image_path"));

                    // Rows whose path is null or empty are skipped, so an empty path passed to
                    // saveDirectory is stored but never returned here.
                    if (image_path != null) {
                        if (image_path.length() != 0) {
                            directoryDataArrayList.add(image_path);
                        }
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.logDebug(tag, "directoryDataArrayList:" + directoryDataArrayList.size());
        return directoryDataArrayList;
    }
}
