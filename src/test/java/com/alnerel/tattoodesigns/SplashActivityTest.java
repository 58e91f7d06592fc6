/*
 * Drives SplashActivity, the home screen, under Robolectric and checks what each control launches:
 * which screen, with which request code and which extras, and what the home screen starts when
 * those screens send back results. Each test gets a fresh home screen with storage already
 * granted. It clicks a view, runs the main looper so that posted work completes, then reads the
 * launches Robolectric recorded, one at a time and in order. Results are fed back through
 * receiveResult with the recorded intent, which routes them to the activity's result handling. One
 * StandInServer is started before all the tests and stopped after the last.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, through SplashActivity as StartActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Shared by every test in the class, and static because JUnit's class-level hooks must be
     * static.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private SplashActivity home;

    @Before
    public void openHome() {
        // Storage is granted before the build, so buttons that need it launch straight away; the
        // permission test denies it again itself.
        TestSupport.grantStorage();
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and clickable.
        home = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Clicks the view, runs the main looper so any work the click posts is done, then takes the
     * next launch made for a result. Unlike peek, get removes that launch from Robolectric's
     * queue, so repeated clicks each read their own launch. It returns null when nothing was
     * started for a result.
     */
    private ShadowActivity.IntentForResult click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * The launched screen is matched by class name because the intent's component carries only
     * names; the request code is the one the home screen will get back with the result.
     */
    private static void assertOpens(Class<?> screen, int requestCode, ShadowActivity.IntentForResult launch) {
        assertEquals(screen.getName(), launch.intent.getComponent().getClassName());
        assertEquals(requestCode, launch.requestCode);
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Settings and the privacy page share request code 108. Only the privacy link carries an
        // extra, the URL from the string resource under the key web_url.
        assertOpens(ShayariMainCategoryActivity.class, 888, click(R.id.img_text));
        assertOpens(AlbumActivity.class, RequestCodes.REQUEST_ALBUM, click(R.id.img_my_work));
        assertOpens(IdeasMainCategoryActivity.class, RequestCodes.REQUEST_IDEAS, click(R.id.img_my_ideas));
        assertOpens(SettingActivity.class, 108, click(R.id.img_settings));

        ShadowActivity.IntentForResult privacy = click(R.id.txt_privacy_policy);
        assertOpens(WebViewActivity.class, 108, privacy);
        assertEquals(home.getString(R.string.privacy_policy_url), privacy.intent.getStringExtra("web_url"));
    }

    @Test
    public void galleryOpensGalleryBackgroundsOnlyWhenTheMetadataHasThem() {
        // With no saved metadata, the gallery button falls back to the system picker,
        // ACTION_GET_CONTENT with code 292.
        ShadowActivity.IntentForResult picker = click(R.id.img_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(292, picker.requestCode);

        // Once meta_data holds a non-empty shayari_gallery_category array, the same button opens
        // the app's own backgrounds screen with code 315 instead.
        AppUtils.saveString(home, "meta_data",
                "{\"shayari_gallery_category\":[{\"category_id\":\"sunsets\",\"dir_path\":\"gallery/\"}]}");
        assertOpens(BackgroundsGalleryActivity.class, 315, click(R.id.img_gallery));
    }

    @Test
    public void aPickedImageGoesToCropThenTheEditor() throws Exception {
        // A real temp file, so the picked Uri resolves to an existing path, which the home screen
        // passes to cropping as image_uri.
        File picture = File.createTempFile("picked", ".jpg");
        ShadowActivity.IntentForResult picker = click(R.id.img_gallery);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(CropActivity.class, 393, crop);
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));

        // The crop result's two paths need not exist; the editor receives them unchanged under the
        // same keys.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_path", "/p/image.jpg").putExtra("crop_path", "/p/crop.png"));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(MainActivity.class, 9824, editor);
        assertEquals("/p/image.jpg", editor.intent.getStringExtra("image_path"));
        assertEquals("/p/crop.png", editor.intent.getStringExtra("crop_path"));
    }

    @Test
    public void aPickWithNoPathSaysSoInsteadOfCroppingTheEarlierPick() throws Exception {
        // The first pick succeeds and opens cropping, so the home screen already holds a path; the
        // second pick returns a content Uri that names no file.
        ShadowActivity.IntentForResult picker = click(R.id.img_gallery);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("picked", ".jpg"))));
        assertOpens(CropActivity.class, 393, shadowOf(home).getNextStartedActivityForResult());

        picker = click(R.id.img_gallery);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
        // Nothing is launched and a toast is shown, so the earlier path is not reused for the
        // failed pick.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(home.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsOfTheOtherScreensOpenTheEditor() {
        // The test starts each request itself to get an intent it can answer, then discards that
        // launch so that the next read sees only what the home screen starts in response.
        Intent shayariRequest = new Intent(home, ShayariMainCategoryActivity.class);
        home.startActivityForResult(shayariRequest, 888);
        shadowOf(home).getNextStartedActivityForResult();
        // Text from the shayari screen reaches the editor under text_path, a different key from
        // the one it came back with.
        shadowOf(home).receiveResult(shayariRequest, Activity.RESULT_OK, new Intent().putExtra("shayari_path", "Dil se"));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(MainActivity.class, 9824, editor);
        assertEquals("Dil se", editor.intent.getStringExtra("text_path"));

        Intent galleryRequest = new Intent(home, BackgroundsGalleryActivity.class);
        home.startActivityForResult(galleryRequest, 315);
        shadowOf(home).getNextStartedActivityForResult();
        // A chosen background URL is used as both the image path and the crop path.
        shadowOf(home).receiveResult(galleryRequest, Activity.RESULT_OK,
                new Intent().putExtra("default_shayari_gallery", "http://x/1.png"));
        editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("http://x/1.png", editor.intent.getStringExtra("image_path"));
        assertEquals("http://x/1.png", editor.intent.getStringExtra("crop_path"));

        Intent ideasRequest = new Intent(home, IdeasMainCategoryActivity.class);
        home.startActivityForResult(ideasRequest, RequestCodes.REQUEST_IDEAS);
        shadowOf(home).getNextStartedActivityForResult();
        // A cancelled result with no data starts nothing; the OK result after it still opens the
        // editor.
        shadowOf(home).receiveResult(ideasRequest, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(home).receiveResult(ideasRequest, Activity.RESULT_OK,
                new Intent().putExtra("image_path", "/i.jpg").putExtra("crop_path", "/c.png"));
        editor = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(MainActivity.class, 9824, editor);
        assertEquals("/c.png", editor.intent.getStringExtra("crop_path"));
    }

    @Test
    public void rateShareAndFeedbackNeedTheNetwork() {
        // Offline, rating shows a dialog with the no-connection message, whose positive button
        // opens the device settings with code 222.
        TestSupport.setOnline(false);
        home.findViewById(R.id.img_rate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.msg_connection_not_available), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertEquals(222, settings.requestCode);

        // Online, the rate dialog's positive button opens a view intent whose URI ends in id= and
        // the package name; it is started without a result, so getNextStartedActivity reads it.
        TestSupport.setOnline(true);
        home.findViewById(R.id.img_rate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + home.getPackageName()));

        // Sharing wraps a text intent in a chooser, and the text inside names this package.
        home.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));

        // Feedback is a send intent started for a result, with the support address resource as its
        // first recipient.
        home.findViewById(R.id.img_feedback).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
        assertEquals(home.getString(R.string.support_address), mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesWithOk() {
        // Trace: the first press only shows a toast. The second, four seconds later, falls outside
        // the three-second window, so it does not finish and starts a new window. The third, one
        // second after that, falls inside and finishes with RESULT_OK, which StartActivityTest
        // shows closes the opening screen too.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.message_exit_application), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        home.onBackPressed();
        assertFalse(home.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }

    @Test
    public void storagePermissionIsAskedFirstThenExplained() {
        // With both storage permissions denied, the album button goes through the permission flow
        // instead of opening the album.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The first click asks the system. Robolectric records the request with PERMISSION_ALBUM
        // and also starts a REQUEST_PERMISSIONS activity, which is taken off the queue here so
        // later reads are not confused by it.
        home.findViewById(R.id.img_my_work).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(RequestCodes.PERMISSION_ALBUM, request.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // A second click while still denied shows an explaining dialog, whose positive button
        // opens this app's details in settings with APP_SETTINGS.
        home.findViewById(R.id.img_my_work).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(RequestCodes.APP_SETTINGS, settings.requestCode);

        TestSupport.grantStorage();
        // The result arrives with empty arrays after granting, so the album is expected to open on
        // the strength of the permissions now held, not of the arrays.
        home.onRequestPermissionsResult(RequestCodes.PERMISSION_ALBUM, new String[0], new int[0]);
        assertOpens(AlbumActivity.class, RequestCodes.REQUEST_ALBUM, shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void theVideoAdDialogReportsNoVideoWhenNoneFills() {
        // The test expects no video to fill, so accepting the offer leads to a second dialog
        // carrying the no-video message.
        home.findViewById(R.id.img_video_ads).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog noVideo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.msg_no_video_desc), shadowOf(noVideo).getMessage().toString());
    }
}
