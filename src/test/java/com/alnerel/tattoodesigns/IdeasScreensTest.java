/*
 * Drives the ideas screens (main categories, sub-categories, the image list and the details
 * screen) under Robolectric, against a StandInServer that each test starts fresh with the device
 * online and storage granted. The helpers find a screen's RecyclerView, scroll a row into view to
 * reach its child views, and read back through the shadow activity what a tap started. Tests cover
 * where category JSON comes from and where it is saved, paging the list into DatabaseHelper,
 * saving to and deleting from the public Pictures directory, the set-as and share intents, the
 * edit result that travels back to the splash screen, and the details screen. Most checks go
 * through waitFor because the screens fill in only after their requests complete.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.android.objects.ImageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static com.alnerel.tattoodesigns.TestSupport.waitFor;
import static com.alnerel.tattoodesigns.TestSupport.idle;
import static com.alnerel.tattoodesigns.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in the class runs with TestSupport.AnsweringScanner installed as a Robolectric
 * shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.AnsweringScanner.class)
public class IdeasScreensTest {

    /**
     * Preference key that holds the category JSON. Tests write it to choose between the stored
     * copy and the server; the first test shows that an empty string sends the main screen to the
     * server.
     */
    private static final String CACHE = "my_ideas_category_data";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for every test, assigned in start and stopped in stop.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Each test starts online with storage granted, because several tests switch the
        // connection off or deny permissions partway through.
        server = new StandInServer();
        server.start();
        TestSupport.setOnline(true);
        TestSupport.grantStorage();
    }

    @After
    public void stop() {
        // Stops this test's server so that the next test can start its own.
        server.stop();
    }

    /**
     * The list screen uses list_my_ideas, while the main and sub-category screens use
     * list_ideas_category, so the first id is tried and the second is the fallback.
     */
    private static RecyclerView list(Activity screen) {
        View list = screen.findViewById(R.id.list_my_ideas);
        return (RecyclerView) (list != null ? list : screen.findViewById(R.id.list_ideas_category));
    }

    /**
     * Returns 0 while no adapter is attached, so waitFor conditions can be polled before a screen
     * has set one.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * RecyclerView binds holders only for rows it lays out, so the row is scrolled to and the
     * looper idled first. Without that, findViewHolderForAdapterPosition would return null for an
     * off-screen position.
     */
    private static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void click(RecyclerView list, int position, int id) {
        row(list, position, id).performClick();
        idle();
    }

    /**
     * The row's lay_my_ideas view carries the ImageData it shows as its tag, and that is how tests
     * learn which image a row holds.
     */
    private static ImageData image(RecyclerView list, int position) {
        return (ImageData) row(list, position, R.id.lay_my_ideas).getTag();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position, R.id.txt_ideas_category)).getText().toString();
    }

    /**
     * Reads the resource id the button's drawable was built from, which lets tests tell the
     * download icon from the delete icon.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * Path where a download of this image is expected. For example, id "22002" and name "n" give
     * Pictures/Example Studio/Shayari With Attitude Status_22002_n.jpg.
     */
    private static File saved(ImageData image) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Example Studio/Shayari With Attitude Status_" + image.id + "_" + image.name + ".jpg");
    }

    /**
     * Message of the most recent framework AlertDialog. The details screen's support-library
     * dialog is read through ShadowDialog instead.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for an activity started for result, then removes it from the shadow's queue, so
     * consecutive calls return consecutive starts.
     */
    private static Intent started(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static void assertOpens(Class<?> screen, String key, String value, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    private IdeasListActivity openList(String category) {
        return open(IdeasListActivity.class, new Intent(app, IdeasListActivity.class).putExtra("category_id", category));
    }

    /**
     * Category 22 comes from the server. The method returns once its first 20 rows are shown while
     * isLoading still reports true, which is the state the paging, download and details tests
     * start from.
     */
    private IdeasListActivity firstPage() throws Exception {
        IdeasListActivity screen = openList("22");
        waitFor(() -> rows(list(screen)) == 20 && screen.isLoading());
        return screen;
    }

    /**
     * Registers a package with a single ".Main" activity and an intent filter for the action, the
     * default category and the given category, so that intent queries resolve to it. A null type
     * leaves the filter with no data type, as the chooser and launcher entries need.
     */
    private static void install(String pkg, String action, String category, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(category);
        if (type != null) {
            filter.addDataType(type);
        }
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * The stored JSON holds one category named "Kept", so the first screen shows one row without
     * asking the server.
     */
    @Test
    public void categoriesComeFromTheCacheElseFromTheServerWhichFillsTheCache() throws Exception {
        AppUtils.saveString(app, CACHE, "{\"statuscode\":1,\"data\":[{\"category_id\":\"7\",\"category_name\":\"Kept\"}]}");
        RecyclerView cached = list(open(IdeasMainCategoryActivity.class, null));
        waitFor(() -> rows(cached) == 1);
        assertEquals("Kept", name(cached, 0));

        // Once the stored value is emptied, a second screen fetches the server's two categories
        // and writes that response back under CACHE.
        AppUtils.saveString(app, CACHE, "");
        RecyclerView fetched = list(open(IdeasMainCategoryActivity.class, null));
        waitFor(() -> rows(fetched) == 2);
        assertTrue(AppUtils.readString(app, CACHE, "").contains("Quote Art"));
    }

    /**
     * In the server's data, row 0 (id 21) has sub-categories and so opens IdeasSubCategoryActivity
     * with parent_id. Row 1 (id 22) has none and opens the list with category_id.
     */
    @Test
    public void aTapOpensSubCategoriesWhenThereAreAnyElseTheList() throws Exception {
        IdeasMainCategoryActivity main = open(IdeasMainCategoryActivity.class, null);
        waitFor(() -> rows(list(main)) == 2);
        click(list(main), 0, R.id.lay_ideas_category);
        Intent subs = started(main);
        assertOpens(IdeasSubCategoryActivity.class, "parent_id", "21", subs);
        click(list(main), 1, R.id.lay_ideas_category);
        assertOpens(IdeasListActivity.class, "category_id", "22", started(main));

        // The intent captured from the first tap is reused to open the sub-category screen, whose
        // second row is "Names" with id 212.
        IdeasSubCategoryActivity sub = open(IdeasSubCategoryActivity.class, subs);
        waitFor(() -> rows(list(sub)) == 2);
        assertEquals("Names", name(list(sub), 1));
        click(list(sub), 1, R.id.lay_ideas_category);
        assertOpens(IdeasListActivity.class, "category_id", "212", started(sub));
    }

    @Test
    public void subCategoriesNeedAParentThatTheCacheKnows() throws Exception {
        // Without parent_id the screen closes; an id the cache lacks shows the empty view.
        assertTrue(open(IdeasSubCategoryActivity.class, new Intent(app, IdeasSubCategoryActivity.class)).isFinishing());
        // The stored data knows only parent 7 with one child, so parent "8" has nothing to show.
        AppUtils.saveString(app, CACHE, "{\"statuscode\":1,\"data\":[{\"category_id\":\"7\",\"category_name\":\"K\","
                + "\"sub_data\":[{\"category_id\":\"71\",\"category_name\":\"S\"}]}]}");
        IdeasSubCategoryActivity unknown = open(IdeasSubCategoryActivity.class,
                new Intent(app, IdeasSubCategoryActivity.class).putExtra("parent_id", "8"));
        waitFor(() -> unknown.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list(unknown)));
    }

    @Test
    public void offlineWithNothingStoredTheScreensAndTheDownloadShowTheConnectionDialog() throws Exception {
        // Three routes reach the same dialog: a download from a loaded list after going offline, a
        // list for category 23 with nothing stored, and the main screen.
        String offline = app.getString(R.string.msg_connection_not_available);
        IdeasListActivity screen = firstPage();
        TestSupport.setOnline(false);
        click(list(screen), 0, R.id.img_download);
        assertEquals(offline, alert());

        // Resetting makes the next waitFor wait for a new dialog rather than accept the one
        // already shown.
        ShadowAlertDialog.reset();
        openList("23");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(offline, alert());

        ShadowAlertDialog.reset();
        // The stored category JSON has an empty data array, and the main screen still shows the
        // offline dialog.
        AppUtils.saveString(app, CACHE, "{\"statuscode\":1,\"data\":[]}");
        open(IdeasMainCategoryActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(offline, alert());
    }

    @Test
    public void theListShowsTheImagesStoredForItsCategory() throws Exception {
        // Two images are saved under category "99" straight into DatabaseHelper. The list shows
        // them in the order they were saved, so row 1 holds 99002.
        for (String id : new String[]{"99001", "99002"}) {
            ImageData image = new ImageData();
            image.id = id;
            image.name = "stored " + id;
            image.hash = "h";
            image.width = image.height = "720";
            new DatabaseHelper(app).saveImage(image, "99");
        }
        IdeasListActivity screen = openList("99");
        waitFor(() -> rows(list(screen)) == 2);
        assertEquals("99002", image(list(screen), 1).id);
    }

    @Test
    public void theListPagesFromTheServerAndStopsAtTheLastPage() throws Exception {
        // The first page of category 22 is also written to the database, which therefore holds 20
        // images after it.
        IdeasListActivity screen = firstPage();
        assertEquals(20, new DatabaseHelper(app).getImagesByCategory("22").size());
        // Scrolling to the last row, 19, loads the next page. The server holds 22 images for this
        // category, so two rows are added and the last id is 22022; isLoading then turns false and
        // the database holds all 22.
        list(screen).scrollToPosition(19);
        waitFor(() -> rows(list(screen)) == 22);
        assertEquals("22022", image(list(screen), 21).id);
        waitFor(() -> !screen.isLoading());
        assertEquals(22, new DatabaseHelper(app).getImagesByCategory("22").size());
    }

    @Test
    public void aFailedPageAddsNothing() throws Exception {
        IdeasListActivity screen = firstPage();
        // Appending "/gone" to the base URL sends the next page request to a path the server does
        // not answer with data.
        System.setProperty("server.base.url", System.getProperty("server.base.url") + "/gone");
        // Dialogs already shown are counted first, so the wait below looks only for the two shown
        // after the scroll.
        int shown = ShadowDialog.getShownDialogs().size();
        list(screen).scrollToPosition(19);
        // The loading dialog shows for the request and again for parsing its outcome.
        waitFor(() -> ShadowDialog.getShownDialogs().size() >= shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, rows(list(screen)));
    }

    @Test
    public void downloadSavesTheFullJpegAndDeleteAsksBeforeRemovingIt() throws Exception {
        IdeasListActivity screen = firstPage();
        RecyclerView rows = list(screen);
        ImageData image = image(rows, 1);
        // Before the download, row 1 shows the download icon.
        assertEquals(R.drawable.icon_download, icon(row(rows, 1, R.id.img_download)));

        click(rows, 1, R.id.img_download);
        waitFor(() -> screen.getString(R.string.msg_downloaded_successfully).equals(toast()));
        // The saved file is the full 720 by 880 JPEG, and after the save the row's button switches
        // to the delete icon.
        assertEquals(720, ImageIO.read(saved(image)).getWidth());
        assertEquals(880, ImageIO.read(saved(image)).getHeight());
        waitFor(() -> icon(row(rows, 1, R.id.img_download)) == R.drawable.icon_delete);

        // A second tap asks before deleting. Negative keeps the file; a third tap answered with
        // positive removes it and brings the download icon back.
        click(rows, 1, R.id.img_download);
        assertEquals(screen.getString(R.string.msg_image_delete), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(saved(image).exists());
        click(rows, 1, R.id.img_download);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved(image).exists());
        waitFor(() -> icon(row(rows, 1, R.id.img_download)) == R.drawable.icon_download);
    }

    @Test
    public void aDownloadedImageAddedToTheMediaStoreKeepsItsEntry() throws Exception {
        IdeasListActivity screen = firstPage();
        ImageData image = image(list(screen), 1);
        click(list(screen), 1, R.id.img_download);
        waitFor(() -> screen.getString(R.string.msg_downloaded_successfully).equals(toast()));
        // Adding the saved file to the media store must not delete any content URI.
        AppUtils.addToMediaStore(screen, saved(image));
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
    }

    @Test
    public void setAsAndShareGoThroughTheSavedFileAndTheInAppChooser() throws Exception {
        install("android.chooser", Intent.ACTION_CHOOSER, Intent.CATEGORY_DEFAULT, null);
        install("com.example.wallpaper", Intent.ACTION_ATTACH_DATA, Intent.CATEGORY_DEFAULT, "image/*");
        install("com.example.chat", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
        IdeasListActivity screen = firstPage();
        ImageData image = image(list(screen), 0);

        // Set-as wraps an ATTACH_DATA intent, with type "image/jpg" and the saved file as its
        // data, inside an ACTION_CHOOSER intent.
        click(list(screen), 0, R.id.img_setimageas);
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/jpg", setAs.getType());
        assertEquals(saved(image).getAbsolutePath(), setAs.getData().getPath());

        // Share opens an in-app dialog that lists only apps answering SEND for images, so it holds
        // one row and the ATTACH_DATA app is left out.
        click(list(screen), 0, R.id.img_share);
        Dialog apps = ShadowDialog.getLatestDialog();
        RecyclerView choices = apps.findViewById(R.id.list_share_apps);
        assertEquals(1, rows(choices));
        // Tapping that row sends the saved file to the chosen package, shows the caption-copied
        // toast and closes the dialog.
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent send = started(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat", send.getPackage());
        assertEquals(saved(image).getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(screen.getString(R.string.msg_caption_copied), toast());
        assertFalse(apps.isShowing());
    }

    @Test
    public void whatsAppNeedsTheAppInstalledThenGetsTheSavedImage() throws Exception {
        IdeasListActivity screen = firstPage();
        ImageData image = image(list(screen), 0);
        // With the target package not installed, the button only shows a toast and saves nothing.
        click(list(screen), 0, R.id.img_share_whatup);
        assertEquals(screen.getString(R.string.msg_install_application_first), toast());
        assertFalse(saved(image).exists());

        // Once a launcher activity exists for the package, the same tap starts a share addressed
        // to it, carrying the saved file.
        install("com.whatsapp", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        click(list(screen), 0, R.id.img_share_whatup);
        Intent share = started(screen);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(saved(image).getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void editReturnsTheImageWhichTheHomeScreenOpensInTheEditor() throws Exception {
        IdeasListActivity screen = firstPage();
        // Edit finishes the list with RESULT_OK and places the image's URL in both image_path and
        // crop_path.
        String url = RequestBuilder.buildImageUrl(image(list(screen), 0));
        click(list(screen), 0, R.id.img_edit_image);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        assertEquals(url, picked.getStringExtra("image_path"));
        assertEquals(url, picked.getStringExtra("crop_path"));

        // The main screen opens the list for row 1, receives that result and finishes itself,
        // passing the result on.
        IdeasMainCategoryActivity main = open(IdeasMainCategoryActivity.class, null);
        waitFor(() -> rows(list(main)) == 2);
        click(list(main), 1, R.id.lay_ideas_category);
        shadowOf(main).receiveResult(started(main), Activity.RESULT_OK, picked);
        assertTrue(main.isFinishing());

        // The splash screen's my-ideas button starts the main screen; when the main screen's
        // result comes back, MainActivity is started with the same crop_path.
        SplashActivity home = open(SplashActivity.class, null);
        home.findViewById(R.id.img_my_ideas).performClick();
        shadowOf(home).receiveResult(started(home), Activity.RESULT_OK, shadowOf(main).getResultIntent());
        assertOpens(MainActivity.class, "crop_path", url, started(home));
    }

    private IdeasDetailsActivity details(IdeasListActivity screen) throws Exception {
        // Tapping the body of row 1 starts IdeasDetailsActivity for result with IDEA_DETAILS. The
        // request is peeked to check its code and then taken by started, and the helper returns
        // once the full photo is set and the progress bar is gone.
        click(list(screen), 1, R.id.lay_my_ideas);
        assertEquals(RequestCodes.IDEA_DETAILS, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        IdeasDetailsActivity details = open(IdeasDetailsActivity.class, started(screen));
        waitFor(() -> ((ImageView) details.findViewById(R.id.imgFullPhoto)).getDrawable() != null
                && details.findViewById(R.id.progressBarView).getVisibility() == View.GONE);
        return details;
    }

    /**
     * Reads MSCALE_X from the image matrix, the horizontal scale the photo is drawn at.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void detailsShowsTheTappedImageAndADoubleTapZoomsIt() throws Exception {
        ImageView photo = details(firstPage()).findViewById(R.id.imgFullPhoto);
        float fitted = scale(photo);
        long t = SystemClock.uptimeMillis();
        // Two down-up taps at the same point 100 ms apart count as a double tap, which doubles the
        // scale the photo was fitted at.
        for (long at : new long[]{t, t + 100}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(2 * fitted, scale(photo), 0.001f);
    }

    @Test
    public void aSaveInTheDetailsShowsInTheListOnReturn() throws Exception {
        IdeasListActivity screen = firstPage();
        IdeasDetailsActivity details = details(screen);
        details.findViewById(R.id.img_dialog_download).performClick();
        waitFor(() -> details.getString(R.string.msg_downloaded_successfully).equals(toast()));

        // The details screen's own result code is handed back to the list, which then redraws row
        // 1 with the delete icon for the file just saved.
        shadowOf(screen).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
        assertEquals(R.drawable.icon_delete, icon(row(list(screen), 1, R.id.img_download)));
    }

    @Test
    public void detailsButtonsNeedStorageThenDownloadShareAndDelete() throws Exception {
        install("com.example.chat", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
        IdeasDetailsActivity details = details(firstPage());
        View download = details.findViewById(R.id.img_dialog_download);
        // The image the details screen works on is item 1 of the application-wide list, the same
        // row that was tapped.
        ImageData image = ((MyApplication) app).getImageData().get(1);

        // With storage denied, download requests permission using the details screen's own request
        // code and saves nothing. Storage is then granted again for the remaining steps.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        assertEquals(RequestCodes.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_IDEAS_DETAILS,
                shadowOf(details).getLastRequestedPermission().requestCode);
        TestSupport.grantStorage();

        // Once granted, download saves the full image, switches to the delete icon and sets
        // RESULT_OK, which is the result the list relies on when the user returns.
        download.performClick();
        waitFor(() -> details.getString(R.string.msg_downloaded_successfully).equals(toast()));
        assertEquals(880, ImageIO.read(saved(image)).getHeight());
        assertEquals(R.drawable.icon_delete, icon(download));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Share lists the single installed SEND app.
        details.findViewById(R.id.img_dialog_share).performClick();
        assertEquals(1, rows(ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps)));

        download.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved(image).exists());
        assertEquals(R.drawable.icon_download, icon(download));
    }
}
