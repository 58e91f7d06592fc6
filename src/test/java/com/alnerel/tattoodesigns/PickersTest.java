/*
 * Runs the six image pickers against a StandInServer whose data is read from
 * stubs/standin/data.json. setUp saves that file's app.meta_data under the "meta_data" key, where
 * the pickers find their category strips. In the same file, "directories" maps each dir_path plus
 * category_id to the number of images the server holds there, which are named 1.png to n.png.
 * Tests check the first load from the server and the offline reload from DatabaseHelper, the pick,
 * crop and eraser result chain, the offline dialog, and that a failed or empty response leaves
 * nothing shown or stored.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The six pickers against the stand-in server: categories from the stored meta_data, images from
 * the directory cache or the server, the add-photo chain, and the connection dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** A picker: its meta_data key, its image list, its result key, and the tile its code puts first. */
    private record Picker(Class<? extends Activity> screen, String categories, int list, String resultKey,
                          String firstTile) {
    }

    /**
     * Only the gallery, border and texture pickers put a fixed tile ahead of the server's images,
     * so their lists hold one row more than the directory count.
     */
    private static final Picker[] PICKERS = {
            new Picker(BackgroundActivity.class, "background_category", R.id.list_background, "background_path", null),
            new Picker(BackgroundsGalleryActivity.class, "shayari_gallery_category", R.id.list_shayari_gallery,
                    "default_shayari_gallery", "drawable://2131230894"),
            new Picker(BorderActivity.class, "border_category", R.id.list_border, "border_path", "assets://border_00.png"),
            new Picker(StickerActivity.class, "stickers_category", R.id.list_sticker, "sticker_path", null),
            new Picker(TextureActivity.class, "texture_category", R.id.list_texture, "texture_path", "assets://border_00.png"),
            new Picker(TattoosActivity.class, "tattoos_category", R.id.list_tattoos, "tattoos_path", null),
    };

    private StandInServer server;
    /**
     * The server's base URL as returned by start; url builds image addresses on it.
     */
    private String base;
    private JsonObject data;
    /**
     * The meta_data object from the data file. showsAndCachesNothingForANewCategoryServedBy adds a
     * category to it and saves it again.
     */
    private JsonObject meta;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        base = server.start();
        // This relative path resolves against the working directory the tests run in.
        data = new Gson().fromJson(Files.readString(Paths.get("stubs/standin/data.json")), JsonObject.class);
        meta = data.getAsJsonObject("app").getAsJsonObject("meta_data");
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "meta_data", meta.toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins a category's dir_path and category_id; for example, dir_path "x/" with id "3" gives
     * "x/3", which is also the key into "directories".
     */
    private String dir(Picker picker, int index) {
        JsonObject category = meta.getAsJsonArray(picker.categories).get(index).getAsJsonObject();
        return category.get("dir_path").getAsString() + category.get("category_id").getAsString();
    }

    private int images(String dir) {
        return data.getAsJsonObject("directories").get(dir).getAsInt();
    }

    /**
     * For example, directory "x/3" and n = 2 give base + "/files/x/3/2.png".
     */
    private String url(String dir, int n) {
        return base + "/files/" + dir + "/" + n + ".png";
    }

    /** Lays the list out and gives the path each tile carries, in order. */
    private static List<String> tiles(RecyclerView list) {
        // Measuring and laying out at 1080 by 20000 makes every tile a child at once, so the
        // children cover the whole adapter. String.valueOf turns a missing tag into "null" instead
        // of throwing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tags.add(String.valueOf(list.getChildAt(i).getTag()));
        }
        return tags;
    }

    private static void tap(RecyclerView list, String path) {
        // The path is looked up among the tiles laid out, so it has to be one of them.
        list.getChildAt(tiles(list).indexOf(path)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the list holds exactly count rows and, unless contains is null, until one tile
     * carries that path.
     */
    private static RecyclerView loaded(Activity screen, int listId, int count, String contains) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count
                && (contains == null || tiles(list).contains(contains)));
        return list;
    }

    @Test
    public void eachPickerShowsItsCategoriesLoadsImagesFromTheServerThenTheCacheAndReturnsATap() throws Exception {
        for (Picker picker : PICKERS) {
            TestSupport.setOnline(true);
            int categories = meta.getAsJsonArray(picker.categories).size();
            String first = dir(picker, 0);
            // The expected row count is the first directory's image count, plus one for pickers
            // that add a fixed tile.
            int shown = images(first) + (picker.firstTile == null ? 0 : 1);
            Activity screen = Robolectric.buildActivity(picker.screen).setup().get();
            RecyclerView strip = screen.findViewById(R.id.list_directory_category);
            assertEquals(picker.categories, categories, strip.getAdapter().getItemCount());
            // The category strip lists every category from meta_data and is hidden when there is
            // only one.
            assertEquals(categories == 1 ? View.GONE : View.VISIBLE, strip.getVisibility());

            RecyclerView list = loaded(screen, picker.list, shown, url(first, 1));
            List<String> served = tiles(list);
            if (picker.firstTile != null) {
                assertEquals(picker.firstTile, served.get(0));
            }
            // The database keys a directory's paths by the part after the first '/', so "x/3" is
            // stored under "3". The check shows that the first load was saved.
            String firstId = first.substring(first.indexOf('/') + 1);
            assertEquals(images(first), new DatabaseHelper(screen).getDirectoryImagePaths(firstId).size());

            String dir = first;
            // With more than one category, the strip is laid out and its second tile tapped, which
            // loads that directory in place of the first.
            if (categories > 1) {
                tiles(strip);
                strip.getChildAt(1).performClick();
                dir = dir(picker, 1);
                list = loaded(screen, picker.list, images(dir), url(dir, 1));
            }
            // Tapping the directory's last image, n.png, finishes the picker with RESULT_OK and
            // that URL under the picker's result key.
            tap(list, url(dir, images(dir)));
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(url(dir, images(dir)), shadowOf(screen).getResultIntent().getStringExtra(picker.resultKey));

            // Reopened offline, the picker shows the same tiles, now from what was stored. The
            // tiles are compared as sets, so their order is not checked.
            TestSupport.setOnline(false);
            Activity again = Robolectric.buildActivity(picker.screen).setup().get();
            assertEquals(new HashSet<>(served), new HashSet<>(tiles(loaded(again, picker.list, shown, url(first, 1)))));
        }
    }

    /** Starts the screen, taps its add-photo tile (the gallery's is its first image), answers picker, crop and eraser. */
    private Intent addPhoto(Picker picker, File photo, boolean erases) throws Exception {
        Activity screen = Robolectric.buildActivity(picker.screen).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The gallery screen has no img_add_photo button; its fixed first tile does that job, so
        // the list has to load before it can be tapped.
        if (picker.screen == BackgroundsGalleryActivity.class) {
            tap(loaded(screen, picker.list, images(dir(picker, 0)) + 1, null), picker.firstTile);
        } else {
            screen.findViewById(R.id.img_add_photo).performClick();
        }
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The GET_CONTENT request is answered with a file Uri, and the crop screen is then started
        // with that file's absolute path as image_uri.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("crop_path", "/c/crop.png").putExtra("image_path", "/c/photo.jpg"));
        // Sticker and tattoo pickers send the crop to EraserActivity and return the erased file.
        // The other pickers finish right after the crop.
        if (erases) {
            ShadowActivity.IntentForResult eraser = shadow.getNextStartedActivityForResult();
            assertEquals(EraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
            assertEquals("/c/crop.png", eraser.intent.getStringExtra("image_uri"));
            shadow.receiveResult(eraser.intent, Activity.RESULT_OK, new Intent().putExtra("erase_path", "/c/erased.png"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void theAddPhotoTilesPickCropAndEraseIntoTheResult() throws Exception {
        // Storage is granted first so that the add-photo tap goes straight to the picture picker
        // without asking for permission.
        TestSupport.grantStorage();
        File photo = File.createTempFile("photo", ".jpg");
        assertEquals("file:////c/crop.png", addPhoto(PICKERS[0], photo, false).getStringExtra("background_path"));
        Intent gallery = addPhoto(PICKERS[1], photo, false);
        assertEquals("/c/crop.png", gallery.getStringExtra("crop_path"));
        assertEquals("/c/photo.jpg", gallery.getStringExtra("image_path"));
        assertEquals("file:////c/erased.png", addPhoto(PICKERS[3], photo, true).getStringExtra("sticker_path"));
        assertEquals("file:////c/erased.png", addPhoto(PICKERS[5], photo, true).getStringExtra("tattoos_path"));
    }

    @Test
    public void theAddPhotoChainAsksForStorageAndStopsAtAMissingPictureOrACancelledCrop() throws Exception {
        TattoosActivity screen = Robolectric.buildActivity(TattoosActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // Without storage, the tap both starts an activity for result with PERMISSION_REQUEST and
        // requests the permission with that code. Only the granted callback goes on to start the
        // picture picker.
        screen.findViewById(R.id.img_add_photo).performClick();
        assertEquals(RequestCodes.PERMISSION_REQUEST, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(RequestCodes.PERMISSION_REQUEST, shadow.getLastRequestedPermission().requestCode);
        TestSupport.grantStorage();
        screen.onRequestPermissionsResult(RequestCodes.PERMISSION_REQUEST,
                shadow.getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A picked file that does not exist starts no crop and shows the not-in-memory-card toast.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.jpg"))));
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.img_add_photo).performClick();
        pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("photo", ".jpg"))));
        // A cancelled crop starts nothing further and leaves the picker open.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        assertFalse(screen.isFinishing());

        // A later pick whose Uri gives no path does not crop the earlier photo again.
        ShadowToast.reset();
        screen.findViewById(R.id.img_add_photo).performClick();
        pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithNothingCachedEachPickerShowsTheConnectionDialog() throws Exception {
        // With no categories' images stored yet, each picker opened offline shows a new connection
        // dialog and an empty list.
        TestSupport.setOnline(false);
        for (Picker picker : PICKERS) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Activity screen = Robolectric.buildActivity(picker.screen).setup().get();
            // The dialog from the previous picker is remembered, so the wait passes only when this
            // picker shows its own.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(screen.getString(R.string.msg_connection_not_available), shadowOf(dialog).getMessage().toString());
            assertEquals(0, ((RecyclerView) screen.findViewById(picker.list)).getAdapter().getItemCount());
        }
    }

    @Test
    public void theBackgroundPickerReturnsTheCallersOwnImageAsAFileUri() throws Exception {
        // When the caller passes image_path, the background picker puts it first as a file URI and
        // returns that URI when it is tapped.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), BackgroundActivity.class)
                .putExtra("image_path", "/photos/me.jpg").putExtra("crop_path", "/photos/me_crop.png");
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class, caller).setup().get();
        RecyclerView list = loaded(screen, R.id.list_background, images(dir(PICKERS[0], 0)) + 1, null);
        assertEquals("file:////photos/me.jpg", tiles(list).get(0));
        tap(list, "file:////photos/me.jpg");
        assertEquals("file:////photos/me.jpg", shadowOf(screen).getResultIntent().getStringExtra("background_path"));
    }

    @Test
    public void aFailedDownloadShowsAndCachesNothingForTheNewCategory() throws Exception {
        // The test expects nothing to answer on port 9 of the loopback address, so the request
        // fails to connect.
        showsAndCachesNothingForANewCategoryServedBy("http://127.0.0.1:9");
    }

    @Test
    public void anAnswerWithNoBodyShowsAndCachesNothingForTheNewCategory() throws Exception {
        // This server answers every path with 204 and a length of -1, which sends the headers with
        // no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            showsAndCachesNothingForANewCategoryServedBy("http://127.0.0.1:" + empty.getAddress().getPort());
        } finally {
            empty.stop(0);
        }
    }

    /** Each picker loads its first category from the server, then a new one from the given server. */
    private void showsAndCachesNothingForANewCategoryServedBy(String failing) throws Exception {
        // A category named "unreached" is appended last to every picker's list and saved before
        // any screen opens, so each strip gains a final tile.
        JsonObject unreached = new JsonObject();
        unreached.addProperty("category_id", "unreached");
        unreached.addProperty("category_name", "Unreached");
        unreached.addProperty("dir_path", "none/");
        for (Picker picker : PICKERS) {
            meta.getAsJsonArray(picker.categories).add(unreached);
        }
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "meta_data", meta.toString());
        for (Picker picker : PICKERS) {
            // The base URL is set again on every pass because the previous pass left it pointing
            // at the failing server; the first category therefore always loads normally.
            System.setProperty("server.base.url", base);
            Activity screen = Robolectric.buildActivity(picker.screen).setup().get();
            String first = dir(picker, 0);
            RecyclerView list = loaded(screen, picker.list, images(first) + (picker.firstTile == null ? 0 : 1), url(first, 1));

            System.setProperty("server.base.url", failing);
            RecyclerView strip = screen.findViewById(R.id.list_directory_category);
            // The strip is laid out so that its last child, the added category, exists and can be
            // tapped. The list must then empty, the no-media view appear, and nothing be stored
            // under "unreached".
            tiles(strip);
            strip.getChildAt(strip.getChildCount() - 1).performClick();
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.imgNoMedia).getVisibility());
            assertTrue(new DatabaseHelper(screen).getDirectoryImagePaths("unreached").isEmpty());
        }
    }
}
