/*
 * Tests CropActivity and EraserActivity under Robolectric with native graphics, so bitmaps hold
 * real pixels that assertions can read. Each test writes a two-colour PNG into the app's files
 * folder and opens a screen with that path as image_uri. It then clicks controls by id and idles
 * the main looper before checking the result code, the returned paths and the decoded saved PNG.
 * Storage is granted before every test. The eraser tests keep the activity and its main layout in
 * fields, so openEraser must run before pixel, tap or eraseBitmap.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.imageutils.EraserView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop and eraser screens, opened as their callers open them: "image_uri" is a file path, for
 * the eraser the crop result saved in the app's files folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropEraserTest {

    /**
     * The two colours differ only by 60 in blue. The default auto-erase threshold keeps them apart
     * and the maximum one does not, as the slider test shows.
     */
    private static final int RED = Color.rgb(200, 0, 0);
    private static final int PURPLE = Color.rgb(200, 0, 60);

    @Before
    public void grant() {
        TestSupport.grantStorage();
    }

    /** A PNG in the app's files folder: the left half red, the right half purple. */
    private static String picture(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        Paint paint = new Paint();
        paint.setColor(PURPLE);
        // The rect repaints x from w/2 to w over the red fill, so a 300-wide image is red in
        // columns 0 to 149 and purple in columns 150 to 299.
        new Canvas(bitmap).drawRect(w / 2f, 0, w, h, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static <T extends Activity> T open(Class<T> screen, String imageUri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (imageUri != null)
            intent.putExtra("image_uri", imageUri);
        // setup runs create, start and resume, so any loading the screen begins on creation has
        // already started when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling 50 ms runs whatever the click posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The returned file must sit directly in the app's files folder, end in .png and decode to
     * exactly w by h. The decoded bitmap is returned for pixel checks.
     */
    private static Bitmap assertSavedPng(Activity screen, String extra, int w, int h) throws Exception {
        Intent result = shadowOf(screen).getResultIntent();
        File saved = new File(result.getStringExtra(extra));
        assertEquals(screen.getFilesDir(), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = decode(saved);
        assertEquals(w, png.getWidth());
        assertEquals(h, png.getHeight());
        return png;
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    // ---- crop ----

    private static CropImageView loadedCrop(CropActivity crop) throws InterruptedException {
        CropImageView view = crop.findViewById(R.id.crop_image_view);
        TestSupport.waitFor(() -> view.getDrawable() != null);
        return view;
    }

    /**
     * The 1 px tolerance absorbs rounding of fractional crop sizes such as 266.7 or 84.4.
     */
    private static void assertCrop(CropImageView view, float w, float h) {
        Bitmap cropped = view.getCroppedBitmap();
        assertEquals(w, cropped.getWidth(), 1f);
        assertEquals(h, cropped.getHeight(), 1f);
    }

    @Test
    public void cropLoadsTheImageAndDoneReturnsTheSavedCrop() throws Exception {
        String path = picture("crop_done", 300, 150);
        CropActivity crop = open(CropActivity.class, path);
        CropImageView view = loadedCrop(crop);
        assertCrop(view, 300, 150);

        // A 1:1 ratio on a 300 by 150 image gives the largest square, 150 by 150, which is the
        // size the saved PNG is checked for.
        click(crop, R.id.lay_crop_11);
        click(crop, R.id.img_crop_done);
        TestSupport.waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The screen returns the path it was given as image_path, alongside the new file under
        // crop_path.
        assertEquals(path, shadowOf(crop).getResultIntent().getStringExtra("image_path"));
        assertSavedPng(crop, "crop_path", 150, 150);
    }

    @Test
    public void eachRatioIsHighlightedAndShapesTheCropAndRotationTurnsIt() throws Exception {
        CropActivity crop = open(CropActivity.class, picture("crop_ratios", 300, 150));
        CropImageView view = loadedCrop(crop);
        int[] layouts = {R.id.lay_crop_11, R.id.lay_crop_4_3, R.id.lay_crop_3_4, R.id.lay_crop_16_9,
                R.id.lay_crop_9_16, R.id.lay_crop_free};
        int[] labels = {R.id.txt_crop_11, R.id.txt_crop_4_3, R.id.txt_crop_3_4, R.id.txt_crop_16_9,
                R.id.txt_crop_9_16, R.id.txt_crop_free};
        int[] icons = {R.id.img_crop_11, R.id.img_crop_4_3, R.id.img_crop_3_4, R.id.img_crop_16_9,
                R.id.img_crop_9_16, R.id.img_crop_free};
        // Expected widths at full height 150 are 150 for 1:1, 200 for 4:3, 112.5 for 3:4, 266.7
        // for 16:9 and 84.4 for 9:16, while free keeps the whole 300.
        float[] widths = {150, 200, 112.5f, 266.7f, 84.4f, 300};
        int active = crop.getResources().getColor(R.color.txt_crop_active);
        for (int i = 0; i < layouts.length; i++) {
            click(crop, layouts[i]);
            assertCrop(view, widths[i], 150);
            // After each click only that ratio's label has the active colour and only its icon is
            // visible, and every other ratio is checked to be off.
            for (int j = 0; j < layouts.length; j++) {
                assertEquals(i == j, ((TextView) crop.findViewById(labels[j])).getCurrentTextColor() == active);
                assertEquals(i == j, crop.findViewById(icons[j]).getVisibility() == View.VISIBLE);
            }
        }

        // After a clockwise turn the image is 150 wide and 300 tall, and the free ratio still
        // selected takes all of it. 16:9 then gives 150 by 84.4, and turning back gives 266.7 by
        // 150.
        click(crop, R.id.img_rotate_clockwise);
        assertCrop(view, 150, 300);
        click(crop, R.id.lay_crop_16_9);
        assertCrop(view, 150, 84.4f);
        click(crop, R.id.img_rotate_counter_clockwise);
        assertCrop(view, 266.7f, 150);
        // Pixel (5, 75) near the crop's left edge is red, so the two turns cancel and the red half
        // is on the left again.
        assertEquals(RED, view.getCroppedBitmap().getPixel(5, 75));
    }

    @Test
    public void withoutStoragePermissionCropTapsOnlyAskForItAndBackCancels() throws Exception {
        CropActivity crop = open(CropActivity.class, picture("crop_denied", 300, 150));
        CropImageView view = loadedCrop(crop);
        // Permission is denied only after the image has loaded, so loading is unaffected and only
        // the taps that follow meet the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(crop, R.id.lay_crop_11);
        click(crop, R.id.img_rotate_clockwise);
        // Neither the ratio nor the rotation took effect, so the crop is still the full 300 by
        // 150.
        assertCrop(view, 300, 150);
        click(crop, R.id.img_crop_done);
        assertFalse(crop.isFinishing());
        assertEquals(RequestCodes.STORAGE_PERMISSION, shadowOf(crop).getLastRequestedPermission().requestCode);

        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void aPickedFileOutsideTheAppGoesThroughTheMediaScannerAndNoImageClosesBothScreens()
            throws Exception {
        // A temp file lies outside the app's files folder, the case in which the screen passes the
        // path to the media scanner.
        File picked = File.createTempFile("picked", ".png");
        open(CropActivity.class, picked.getAbsolutePath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picked.getAbsolutePath()));

        // Without image_uri both screens finish during setup.
        assertTrue(open(CropActivity.class, null).isFinishing());
        assertTrue(open(EraserActivity.class, null).isFinishing());
    }

    /** A media scanner that finds no media entry for the scanned file. */
    @Implements(MediaScannerConnection.class)
    public static class EmptyScanner {
        /**
         * Calls back at once for the first path with a null URI, so the screen has no content to
         * load.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], null);
        }
    }

    @Test
    @Config(shadows = EmptyScanner.class)
    public void aPickThatCannotBeLoadedHidesTheLoadingDialogAndSaysSo() throws Exception {
        String scannedWithoutEntry = File.createTempFile("picked", ".png").getAbsolutePath();
        // A path that does not exist and a scanned file without an entry must lead to the same
        // outcome: a hidden loading dialog and a failure toast.
        for (String path : new String[]{"/sdcard/gone.png", scannedWithoutEntry}) {
            CropActivity crop = open(CropActivity.class, path);
            TestSupport.idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(crop.getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
            // Clearing the toast record makes the second round check only its own toast.
            ShadowToast.reset();
        }
    }

    // ---- eraser ----

    private EraserActivity eraser;
    /**
     * Once the image is loaded this layout has two children, and the second is the EraserView that
     * the helpers below read and touch.
     */
    private ViewGroup mainLayout;

    private void openEraser(String path) throws InterruptedException {
        eraser = open(EraserActivity.class, path);
        mainLayout = eraser.findViewById(R.id.main_rel);
        TestSupport.waitFor(() -> mainLayout.getChildCount() == 2);
    }

    private View eraseView() {
        return mainLayout.getChildAt(1);
    }

    /** The edited pixel at a fraction of the image's width and height. */
    private int pixel(float fx, float fy) {
        Bitmap bitmap = eraseBitmap();
        // Fractions become pixels by truncation, so 0.25 of a 200 px width is column 50.
        return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
    }

    private Bitmap eraseBitmap() {
        return ((EraserView) eraseView()).getFinalBitmap();
    }

    /**
     * A tap whose brush lands on the image point at the given fractions: the finger sits the
     * offset (200 px by default) below it.
     */
    private void tap(float fx, float fy, float offset) {
        // The image point is mapped through the view's image matrix into view coordinates, and the
        // touch is then placed offset px lower. With offset 0 it lands on the point itself.
        Bitmap bitmap = eraseBitmap();
        float[] point = {fx * bitmap.getWidth(), fy * bitmap.getHeight()};
        ((ImageView) eraseView()).getImageMatrix().mapPoints(point);
        send(eraseView(), MotionEvent.ACTION_DOWN, point[0], point[1] + offset);
        send(eraseView(), MotionEvent.ACTION_UP, point[0], point[1] + offset);
    }

    private static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The last argument is the meta state. The event is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void eraserErasesRestoresAutoErasesZoomsUndoesRedoesAndApplies() throws Exception {
        String path = picture("erase_job", 200, 200);
        openEraser(path);
        assertEquals(RED, pixel(0.25f, 0.5f));

        // Manual erase clears only around the brush point. The centre of the red half becomes
        // transparent, a point near its top stays red, and undo becomes enabled.
        click(eraser, R.id.lay_main_manual_erase);
        tap(0.25f, 0.5f, 200);
        assertEquals(0, Color.alpha(pixel(0.25f, 0.5f)));
        assertEquals(RED, pixel(0.25f, 0.05f));
        assertTrue(eraser.findViewById(R.id.lay_main_undo_eraser).isEnabled());

        // Restore at the same point brings back the original red.
        click(eraser, R.id.lay_main_restore_eraser);
        tap(0.25f, 0.5f, 200);
        assertEquals(RED, pixel(0.25f, 0.5f));

        // Auto erase from a red point clears red across the whole half, as far as (0.05, 0.05),
        // while the purple half is kept.
        click(eraser, R.id.lay_main_auto_erase);
        tap(0.25f, 0.5f, 200);
        assertEquals(0, Color.alpha(pixel(0.05f, 0.05f)));
        assertEquals(PURPLE, pixel(0.75f, 0.5f));

        // In zoom mode a tap edits nothing, and a 40 px drag on the layout moves it 40 px across.
        click(eraser, R.id.lay_main_zoom_erase);
        tap(0.75f, 0.5f, 200);
        assertEquals(PURPLE, pixel(0.75f, 0.5f));
        send(mainLayout, MotionEvent.ACTION_DOWN, 100, 100);
        send(mainLayout, MotionEvent.ACTION_MOVE, 140, 100);
        send(mainLayout, MotionEvent.ACTION_UP, 140, 100);
        assertEquals(40f, mainLayout.getTranslationX(), 1f);

        // The test waits for the pixel to change instead of asserting right after the click. Undo
        // brings back the red that auto erase removed, and redo removes it again.
        click(eraser, R.id.lay_main_undo_eraser);
        TestSupport.waitFor(() -> pixel(0.05f, 0.05f) == RED);
        assertTrue(eraser.findViewById(R.id.lay_main_redo_eraser).isEnabled());
        click(eraser, R.id.lay_main_redo_eraser);
        TestSupport.waitFor(() -> Color.alpha(pixel(0.05f, 0.05f)) == 0);

        // Apply saves the edited bitmap at full size. Its top-left corner is transparent and its
        // top-right purple, matching the state after redo.
        click(eraser, R.id.img_applay);
        TestSupport.waitFor(eraser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        assertEquals(path, shadowOf(eraser).getResultIntent().getStringExtra("image_path"));
        Bitmap image = eraseBitmap();
        Bitmap saved = assertSavedPng(eraser, "erase_path", image.getWidth(), image.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(10, 10)));
        assertEquals(PURPLE, saved.getPixel(saved.getWidth() - 10, 10));
    }

    @Test
    public void slidersSetTheBrushOffsetAndTheAutoEraseThreshold() throws Exception {
        openEraser(picture("erase_sliders", 200, 200));

        // Offset slider at 300 means no offset: the brush acts right under the finger.
        click(eraser, R.id.lay_main_manual_erase);
        ((SeekBar) eraser.findViewById(R.id.seek_bar_offset_restore)).setProgress(300);
        // The tap uses a matching offset of 0 at 90% down, clear of the point used for auto erase
        // next.
        tap(0.25f, 0.9f, 0);
        assertEquals(0, Color.alpha(pixel(0.25f, 0.9f)));

        // The default threshold keeps the purple half; the slider pushed to its end takes it too.
        click(eraser, R.id.lay_main_auto_erase);
        tap(0.25f, 0.1f, 0);
        assertEquals(0, Color.alpha(pixel(0.05f, 0.05f)));
        assertEquals(PURPLE, pixel(0.75f, 0.5f));
        View threshold = eraser.findViewById(R.id.seek_bar_threshold);
        // Lifting the finger at the last pixel of the threshold bar sets the threshold to its end.
        // Undo then restores the red before auto erase runs again.
        send(threshold, MotionEvent.ACTION_UP, threshold.getWidth() - 1, threshold.getHeight() / 2f);
        click(eraser, R.id.lay_main_undo_eraser);
        TestSupport.waitFor(() -> pixel(0.05f, 0.05f) == RED);
        tap(0.25f, 0.1f, 0);
        // With the threshold at its end, the purple half is taken as well.
        assertEquals(0, Color.alpha(pixel(0.75f, 0.5f)));
    }
}
