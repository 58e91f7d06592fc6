/*
 * Drives the album list, album details and share screens under Robolectric against real files in
 * the public Pictures folder, with storage granted and the network online by default. Helpers
 * create saved images and fake installed apps, open each screen, and click views while draining
 * the main looper. Tests then read back the started intents, dialogs, toasts and results. Each
 * test flips one condition, such as a denied permission, a vanished file or going offline.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static com.alnerel.tattoodesigns.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album, album details and share screens, opened as home, the album and the editor open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.AnsweringScanner.class)
public class AlbumScreensTest {

    private File folder;

    @Before
    public void setUp() {
        // Single tests turn these off to check the offline and denied paths.
        TestSupport.grantStorage();
        TestSupport.setOnline(true);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        // The screens list and share the files written into this folder.
        folder.mkdirs();
    }

    /** An image as the editor names it: the prefix and the save time in seconds. */
    private File saved(long seconds) throws Exception {
        // The album matches files by name, as the other.png case shows; the three bytes only make
        // the file exist.
        File file = new File(folder, "Shayari With Attitude Status_" + seconds + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Registers an app: a launcher entry (what "installed" means here) and an image send target. */
    private static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, send);
    }

    private static AlbumActivity openAlbum() throws InterruptedException {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = album.findViewById(R.id.list_my_album);
        // Loading is asynchronous: it is done when the list is hidden for having nothing, or once
        // rows exist.
        TestSupport.waitFor(() -> list.getVisibility() == View.GONE || list.getAdapter().getItemCount() > 0);
        // Runs posted work, so rows are bound before a test looks at them.
        idle();
        return album;
    }

    private static String row(AlbumActivity album, int position) {
        idle();
        RecyclerView list = album.findViewById(R.id.list_my_album);
        // Each row's tag holds the absolute path of its file.
        return (String) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lay_my_ideas).getTag();
    }

    private static void clickRow(AlbumActivity album, int position, int id) {
        RecyclerView list = album.findViewById(R.id.list_my_album);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    private static int rows(Activity album) {
        return ((RecyclerView) album.findViewById(R.id.list_my_album)).getAdapter().getItemCount();
    }

    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        // Consumes the next recorded start, so two clicks need two reads; null means the click
        // started nothing.
        ShadowActivity.IntentForResult launch = shadowOf(screen).getNextStartedActivityForResult();
        return launch == null ? null : launch.intent;
    }

    private static AlbumDetailsActivity openDetails(File image) {
        return Robolectric.buildActivity(AlbumDetailsActivity.class,
                new Intent().putExtra("image_path", image.getAbsolutePath())).setup().get();
    }

    private static ShareActivity openShare(File image) {
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("image_uri", image.getAbsolutePath()).putExtra("from_main", true)).setup().get();
    }

    private static void assertSentTo(String pkg, File image, Intent sent) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        assertEquals("image/png", sent.getType());
        // The image must travel as a file Uri in EXTRA_STREAM, with the package set so the send
        // goes to that one app.
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void albumListsOnlyTheAppsSavedImages() throws Exception {
        File first = saved(1700000000L);
        File second = saved(1700000100L);
        // Same folder but without the prefix, so it must stay out of the list.
        new FileOutputStream(new File(folder, "other.png")).close();

        AlbumActivity album = openAlbum();

        assertEquals(2, rows(album));
        // Compared as sets, because row order is not what this test checks.
        assertEquals(new HashSet<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())),
                new HashSet<>(Arrays.asList(row(album, 0), row(album, 1))));
        assertEquals(View.GONE, album.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void albumShowsTheNoMediaTextWhenNothingIsSavedOrStorageIsDenied() throws Exception {
        AlbumActivity empty = openAlbum();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.list_my_album).getVisibility());

        saved(1700000000L);
        // The file exists but cannot be read, so the list must still be empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AlbumActivity denied = openAlbum();
        assertEquals(0, rows(denied));
        assertEquals(View.VISIBLE, denied.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void albumDeleteAsksThenRemovesTheFileAndTheRow() throws Exception {
        File image = saved(1700000000L);
        AlbumActivity album = openAlbum();

        clickRow(album, 0, R.id.img_download);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(album.getString(R.string.msg_image_delete), shadowOf(ask).getMessage().toString());
        // Cancelling must leave both the file and its row.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(image.exists());
        assertEquals(1, rows(album));

        clickRow(album, 0, R.id.img_download);
        // Confirming removes the file and its row; with none left, the no-media text returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(image.exists());
        assertEquals(0, rows(album));
        assertEquals(View.VISIBLE, album.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void albumRowOfAVanishedFileOnlySaysSo() throws Exception {
        File image = saved(1700000000L);
        AlbumActivity album = openAlbum();
        // Deleted after the album already built its list.
        image.delete();

        // Delete on a row whose file is gone only shows a toast, with no confirm dialog.
        clickRow(album, 0, R.id.img_download);
        assertEquals(album.getString(R.string.msg_picture_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        clickRow(album, 0, R.id.lay_my_ideas);
        // Opening that row must not start the details screen.
        assertNull(shadowOf(album).getNextStartedActivityForResult());
    }

    @Test
    public void detailsDeleteAsksReturnsThePathAndTheAlbumDropsThatRow() throws Exception {
        File image = saved(1700000000L);
        File kept = saved(1700000100L);
        AlbumActivity album = openAlbum();
        // Finds which row holds the file to delete, since either order may come back.
        int position = row(album, 0).equals(image.getAbsolutePath()) ? 0 : 1;

        clickRow(album, position, R.id.lay_my_ideas);
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(AlbumDetailsActivity.class.getName(), open.intent.getComponent().getClassName());
        // The album opens details for a result, so it can learn which file was deleted.
        assertEquals(RequestCodes.ALBUM_DETAILS, open.requestCode);
        AlbumDetailsActivity details = Robolectric.buildActivity(AlbumDetailsActivity.class, open.intent).setup().get();

        details.findViewById(R.id.img_download).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((android.support.v7.app.AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(image.exists());
        // Confirming deletes the file, then finishes details with RESULT_OK and the deleted path.
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(image.getAbsolutePath(), result.getStringExtra("image_path"));

        // Feeding the result back as the system would makes the album drop exactly the returned
        // path.
        shadowOf(album).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertEquals(1, rows(album));
        assertEquals(kept.getAbsolutePath(), row(album, 0));
    }

    @Test
    public void detailsShowsTheZoomableImageAndSendsItToSetAsWhatsAppAndInstagram() throws Exception {
        File image = saved(1700000000L);
        install("com.whatsapp");
        AlbumDetailsActivity details = openDetails(image);
        ImageView shown = details.findViewById(R.id.img_download_details);
        // The image loads asynchronously; MATRIX shows that ImageAttacher has taken over the view.
        TestSupport.waitFor(() -> shown.getDrawable() != null);
        assertEquals(ImageView.ScaleType.MATRIX, shown.getScaleType());

        // With no chooser and no set-as handler registered, the click falls back to a plain view
        // intent.
        Intent viewer = click(details, R.id.img_set_as);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        ComponentName chooser = new ComponentName("android", "android.Chooser");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        ComponentName wallpaper = new ComponentName("com.example.wallpaper", "com.example.wallpaper.SetAs");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(wallpaper);
        IntentFilter attachData = IntentFilter.create(Intent.ACTION_ATTACH_DATA, "image/*");
        attachData.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(wallpaper, attachData);
        // Once both exist, the click wraps an ACTION_ATTACH_DATA intent for the file in a chooser.
        Intent setAs = click(details, R.id.img_set_as);
        assertEquals(Intent.ACTION_CHOOSER, setAs.getAction());
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(image), attach.getData());
        assertEquals("image/png", attach.getType());

        assertSentTo("com.whatsapp", image, click(details, R.id.img_share_whats_app));

        // That package is not installed yet, so nothing starts and a toast asks to install it.
        assertNull(click(details, R.id.img_share_insta_gram));
        assertEquals(details.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        install("com.instagram.android");
        // After installing, the send goes through and a toast reports that the caption was copied.
        assertSentTo("com.instagram.android", image, click(details, R.id.img_share_insta_gram));
        assertEquals(details.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShareListsTheAppsThatTakeImagesAndSendsToThePickedOne() throws Exception {
        File image = saved(1700000000L);
        install("com.example.chat");
        AlbumDetailsActivity details = openDetails(image);

        // Share opens an in-app dialog listing apps instead of starting an intent.
        assertNull(click(details, R.id.img_share));
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        assertEquals(1, apps.getAdapter().getItemCount());
        View row = apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_item);
        apps.getAdapter().notifyDataSetChanged();
        // Clicked while the data change still waits for layout, the row starts nothing; after idle
        // runs the layout, the same click sends.
        row.performClick();
        assertNull(shadowOf(details).getNextStartedActivityForResult());
        idle();
        row.performClick();
        idle();
        assertSentTo("com.example.chat", image, shadowOf(details).getNextStartedActivityForResult().intent);
    }

    @Test
    public void shareScreenShowsTheImageAndSharesToInstalledAppsOrMore() throws Exception {
        File image = saved(1700000000L);
        // Two of the three direct targets are installed; the third is not, which the toast check
        // covers.
        install("com.facebook.katana");
        install("com.whatsapp");
        ShareActivity share = openShare(image);
        ImageView shown = share.findViewById(R.id.shareImageView);
        TestSupport.waitFor(() -> shown.getDrawable() != null);

        // Each installed app's button sends straight to that app.
        assertSentTo("com.facebook.katana", image, click(share, R.id.lysharefacebook));
        assertSentTo("com.whatsapp", image, click(share, R.id.lysharewhatsapp));
        assertNull(click(share, R.id.lyshareinsta));
        assertEquals(share.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());

        // More starts nothing itself and lists both installed apps in the dialog.
        assertNull(click(share, R.id.lysharemore));
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        assertEquals(2, apps.getAdapter().getItemCount());
    }

    @Test
    public void shareScreenDoneDeleteAndBackGiveTheirResults() throws Exception {
        File image = saved(1700000000L);

        ShareActivity done = openShare(image);
        click(done, R.id.img_share_done);
        // Done closes the screen with RESULT_OK.
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());

        ShareActivity back = openShare(image);
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Back cancels but still returns the image path, and the file stays.
        assertEquals(image.getAbsolutePath(), shadowOf(back).getResultIntent().getStringExtra("image_uri"));
        assertTrue(image.exists());

        ShareActivity delete = openShare(image);
        // The lysetBackground button deletes the file and reports it through is_delete.
        click(delete, R.id.lysetBackground);
        assertFalse(image.exists());
        assertTrue(delete.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("is_delete", false));
    }

    @Test
    public void sharingOfflineOrWithoutStorageShowsADialogAndStartsNothing() throws Exception {
        File image = saved(1700000000L);
        install("com.whatsapp");
        TestSupport.setOnline(false);

        ShareActivity share = openShare(image);
        // Offline, a share click shows the connection dialog and starts nothing.
        assertNull(click(share, R.id.lysharewhatsapp));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(share.getString(R.string.title_connection), shadowOf(offline).getTitle().toString());

        AlbumDetailsActivity details = openDetails(image);
        assertNull(click(details, R.id.img_set_as));
        AlertDialog detailsOffline = ShadowAlertDialog.getLatestAlertDialog();
        // The details screen shows its own new dialog rather than reusing the share screen's one.
        assertTrue(detailsOffline != offline && detailsOffline.isShowing());

        TestSupport.setOnline(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(details, R.id.img_share_whats_app);
        // Back online but without write permission, the click asks for it with the app's request
        // code and starts nothing.
        assertEquals(RequestCodes.PERMISSION_REQUEST_CODE, shadowOf(details).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(details).getNextStartedActivityForResult());
    }
}
