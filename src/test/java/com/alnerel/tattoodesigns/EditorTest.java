/*
 * Drives MainActivity under Robolectric with native graphics, opening it with intents and
 * answering the screens it starts for result, then checking sticker views, panel visibility and
 * background pixels. A StandInServer shared by the class serves the images, and served recomputes
 * their colour so pixels can be compared. Every test calls open first, which fills editor,
 * stickers and the canvas size fields that the other helpers read. answer clicks a tool, checks
 * which screen was launched with which request code, and feeds a result back; touch builds
 * multi-finger MotionEvents for select, drag and twoFingers. The dialog helpers read the latest
 * dialog through shadows, so they must run right after the click that shows it.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views.SnapTextView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views.StickerImageView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views.TextStickerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import standin.StandInServer;

import static com.alnerel.tattoodesigns.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's jobs, through MainActivity as the home screen opens it. NATIVE graphics: backgrounds,
 * filters and colours are checked by their pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Shared by every test: started once in startServer and stopped once in stopServer, so its
     * files stay reachable for the whole class.
     */
    private static StandInServer server;
    /**
     * Root address returned by start; helpers append "/files/<name>" to it for stickers, tattoos,
     * textures, backgrounds and borders.
     */
    private static String base;
    /**
     * Replaced on every open call, so a test that opens twice reads only the second activity from
     * then on.
     */
    private MainActivity editor;
    private FrameLayout stickers;
    /**
     * Taken right after setup, before any canvas size is chosen, so later assertions compare
     * against the frame's first size.
     */
    private int canvasWidth, canvasHeight;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        base = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Storage is granted before each test; addPhotoAsksForStorageThenPicksAndCrops denies it again
     * on purpose.
     */
    @Before
    public void grant() {
        TestSupport.grantStorage();
    }

    /**
     * setup runs the activity through create, start and resume; open then blocks until the
     * background ImageView holds a bitmap, so every test starts with one in place.
     */
    private void open(Intent intent) throws InterruptedException {
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        stickers = editor.findViewById(R.id.main_sticker_view);
        // The frame size is read before the wait, once layout has run in setup.
        canvasWidth = frame().getWidth();
        canvasHeight = frame().getHeight();
        TestSupport.waitFor(() -> background() != null);
    }

    private FrameLayout frame() {
        return editor.findViewById(R.id.frm_main);
    }

    /**
     * Yields null while the ImageView has no drawable or a drawable of another kind; open and
     * awaitNewBackground rely on that null.
     */
    private Bitmap background() {
        Object d = ((ImageView) editor.findViewById(R.id.img_main_bg)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private void awaitNewBackground() throws InterruptedException {
        // Compares bitmap objects, not pixels, so any fresh bitmap counts even with the same
        // colours; the replacement has to land after this call, which is why callers use it
        // straight after the action.
        Bitmap old = background();
        TestSupport.waitFor(() -> background() != old);
    }

    /**
     * idle runs the work the click posted to the main looper before the caller checks the result.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    /** Clicks a tool, checks the screen it opens and answers it with data; returns the request. */
    private Intent answer(int tool, Class<?> screen, int code, Intent data) {
        click(tool);
        // Takes the launch off the queue, so the next call sees the following launch, not this
        // one.
        ShadowActivity.IntentForResult launch = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), launch.intent.getComponent().getClassName());
        assertEquals(code, launch.requestCode);
        // Delivers data to the activity's onActivityResult with RESULT_OK under the request code
        // it used.
        shadowOf(editor).receiveResult(launch.intent, Activity.RESULT_OK, data);
        idle();
        return launch.intent;
    }

    /**
     * Builds a result intent with one string extra; also used as a launch intent for open.
     */
    private static Intent extra(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    /**
     * The newest or most recently raised child is the last one, which is what the bring-front
     * tests compare.
     */
    private View last() {
        return stickers.getChildAt(stickers.getChildCount() - 1);
    }

    private TextStickerView addText(String text) {
        // The text sticker is added while the result is handled, so last can be read at once;
        // typed text comes back under 888.
        answer(R.id.lay_add_text, CustomKeyboardActivity.class, 888, extra("shayari_path", text));
        return (TextStickerView) last();
    }

    /**
     * The child count is taken before the request because the sticker image is loaded from the
     * server and appears later; the wait ends once one more child exists.
     */
    private StickerImageView addSticker(String name) throws InterruptedException {
        int count = stickers.getChildCount();
        answer(R.id.lay_add_sticker, StickerActivity.class, 311, extra("sticker_path", base + "/files/" + name));
        TestSupport.waitFor(() -> stickers.getChildCount() > count);
        return (StickerImageView) last();
    }

    /** One touch event; each pair of coordinates is a finger. */
    private static void touch(View v, int action, float... xy) {
        // Coordinates come in x, y pairs; integer division drops a stray trailing value, e.g. (10,
        // 10, 30, 10) gives two fingers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the second finger keeps id 1 across the down, move
            // and up events of a gesture.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0; after the pointer arrays the arguments are meta state,
        // button state, x and y precision of 1, then device id, edge flags, source and flags, all
        // 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A press and release at (10, 10) with no movement, used to pick a sticker without moving it.
     */
    private static void select(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * One move by (dx, dy) between press and release; drag(text, 20, 5) is expected to leave
     * translation (20, 5).
     */
    private static void drag(View v, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        touch(v, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    /** Two fingers 20 px apart on a line; the second one moves to (x, y). */
    private static void twoFingers(View v, float x, float y) {
        // Puts pointer index 1 into the action bits, so the pointer down and up events name the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, 10, 10, 30, 10);
        // The second finger moves from (30, 10) to (x, y): at (50, 10) the gap grows from 20 to 40
        // px, a scale of 2; at (10, 30) the vector turns from (20, 0) to (0, 20), a quarter turn
        // at the same 20 px gap.
        touch(v, MotionEvent.ACTION_MOVE, 10, 10, x, y);
        touch(v, MotionEvent.ACTION_POINTER_UP | second, 10, 10, x, y);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * Searches the view tree of the latest dialog, so it must follow the click that opened it.
     */
    private static <T extends View> T inDialog(Class<T> type) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    /**
     * Depth-first and pre-order: the root is checked first and the first match wins; null when the
     * tree holds no view of the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The loop condition doubles as the type check, so leaf views end the search at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * RecyclerView creates holders only when it lays out, so the helper waits until the row at
     * position is bound before clicking it.
     */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void choose(int position) {
        // Clicks the row of the latest dialog's list by position with a null view, passing the
        // position as the id too.
        inDialog(ListView.class).performItemClick(null, position, position);
        idle();
    }

    /** Touches the colour wheel at a fraction of its size, presses OK and returns the colour. */
    private static int pickColour(float fx) {
        // The dialog is captured before the touch; its OK button is reached through the support
        // AlertDialog cast because the picker is shown as one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView wheel = inDialog(ColorPickerView.class);
        // Touches at fx of the wheel's width on its vertical centre, e.g. 0.5 hits the middle and
        // 0.98 lands near the right edge; the colour is read before OK closes the dialog.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * fx, wheel.getHeight() / 2f);
        int colour = wheel.getSelectedColor();
        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    private static void press(int button) {
        // Acts on the latest AlertDialog shown, such as the delete or save prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Draws the view into a fresh ARGB_8888 bitmap and scans every pixel for an exact match,
     * returning true at the first one; the view needs a nonzero width and height, since
     * createBitmap rejects zero sizes.
     */
    private static boolean shows(View v, int colour) {
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (drawn.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a solid colour PNG to a temporary file and returns its path, which tests hand to the
     * activity as crop or image path; PNG is lossless, so the colour reads back exactly.
     */
    private static String png(int width, int height, int colour) throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The colour of the stand-in server's placeholder image at path. */
    private static int served(String path) {
        // Hue comes from the low 16 bits of the path's hashCode divided by 65535, a value from 0
        // to 1, with saturation 0.55 and brightness 0.85; getRGB gives an opaque ARGB int in the
        // same layout as Android colour ints.
        return java.awt.Color.getHSBColor((path.hashCode() & 0xFFFF) / 65535f, 0.55f, 0.85f).getRGB();
    }

    private static Intent photo(String imagePath, String cropPath) {
        return new Intent().putExtra("image_path", imagePath).putExtra("crop_path", cropPath);
    }

    @Test
    public void opensOnTheCroppedPhotoFromAFileOrTheServer() throws Exception {
        // A 200 by 100 crop keeps its 2:1 shape: it is scaled to the canvas width, and the frame
        // is cut to half that height.
        open(photo("/p/photo.jpg", png(200, 100, Color.RED)));
        assertEquals(Color.RED, background().getPixel(5, 5));
        assertEquals(canvasWidth, background().getWidth());
        assertEquals(canvasWidth / 2, background().getHeight());
        assertEquals(canvasWidth / 2, frame().getLayoutParams().height);

        String url = base + "/files/crop.png";
        // The same URL serves as photo and crop, so the background comes from the server; the
        // assertion expects it canvasWidth tall.
        open(photo(url, url));
        assertEquals(served("/files/crop.png"), background().getPixel(5, 5));
        assertEquals(canvasWidth, background().getHeight());
    }

    @Test
    public void opensOnTheDefaultBackgroundWithTheTextItWasGiven() throws Exception {
        // With no photo the default asset is scaled to the canvas height and its width follows the
        // ratio, e.g. a 600 by 900 asset on a 1200 px high canvas becomes 800 wide; text_path
        // becomes the first sticker.
        open(extra("text_path", "Dil se"));
        Bitmap asset = BitmapFactory.decodeStream(editor.getAssets().open("backgroud_t109.jpg"));
        assertEquals(asset.getWidth() * canvasHeight / asset.getHeight(), background().getWidth());
        assertEquals("Dil se", ((TextStickerView) stickers.getChildAt(0)).getText().toString());

        // A crop without its photo does not replace the default either.
        open(extra("crop_path", png(200, 100, Color.RED)));
        // The crop alone is ignored: the background stays at canvas height and no sticker appears.
        assertEquals(canvasHeight, background().getHeight());
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void addsTextShayariSnapTextStickersAndTattoosFromThePickers() throws Exception {
        open(new Intent());
        assertEquals("typed", addText("typed").getText().toString());
        // The shayari picker shares code 888 with typed text and is asked with is_select set to
        // true.
        Intent shayari = answer(R.id.lay_add_shayari, ShayariMainCategoryActivity.class, 888, extra("shayari_path", "picked"));
        assertTrue(shayari.getBooleanExtra("is_select", false));
        assertEquals("picked", ((TextStickerView) last()).getText().toString());
        answer(R.id.lay_photo_snap_text, CustomKeyboardActivity.class, 318, extra("shayari_path", "snap"));
        assertEquals("snap", ((SnapTextView) last()).getText().toString());
        // Snap text comes back under 318 and spans the full width of the sticker frame.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, last().getLayoutParams().width);

        addSticker("sticker.png");
        answer(R.id.lay_add_tattoos, TattoosActivity.class, 316, extra("tattoos_path", base + "/files/tattoo.png"));
        // Typed, picked, snap, sticker and tattoo make five children; the tattoo loads from the
        // server, so the test waits for the fifth.
        TestSupport.waitFor(() -> stickers.getChildCount() == 5);
        assertTrue(last() instanceof StickerImageView);
    }

    @Test
    public void aSelectedStickerMovesZoomsAndRotatesUntilItsLockIsOn() throws Exception {
        open(new Intent());
        TextStickerView text = addText("Dil se");
        // The drag also selects the text, which shows the edit bar and the text panel.
        drag(text, 20, 5);
        assertEquals(View.VISIBLE, visibility(R.id.lay_edit_sticker));
        assertEquals(View.VISIBLE, visibility(R.id.main_motion_text_entity_edit_panel));
        assertEquals(20f, text.getTranslationX(), 0.01f);
        assertEquals(5f, text.getTranslationY(), 0.01f);
        // Each lock button toggles, so the second click on the translate lock below frees movement
        // again.
        click(R.id.img_sticker_translate_lock);
        drag(text, 20, 5);
        assertEquals(20f, text.getTranslationX(), 0.01f);

        twoFingers(text, 50, 10);
        assertEquals(2f, text.getScaleX(), 0.01f);
        click(R.id.img_sticker_zoom_lock);
        twoFingers(text, 50, 10);
        assertEquals(2f, text.getScaleX(), 0.01f);
        twoFingers(text, 10, 30);
        // Only the size of the turn is checked, so either sign passes.
        assertEquals(90f, Math.abs(text.getRotation()), 0.01f);
        click(R.id.img_sticker_rotate_lock);
        twoFingers(text, 10, 30);
        assertEquals(90f, Math.abs(text.getRotation()), 0.01f);

        float x = text.getTranslationX();
        click(R.id.img_sticker_translate_lock);
        drag(text, 20, 5);
        // Any move beyond 1 px proves the unlocked drag moved the text again.
        assertNotEquals(x, text.getTranslationX(), 1f);
        // Closing hides the edit bar for the selected sticker.
        click(R.id.img_close_sticker);
        assertEquals(View.GONE, visibility(R.id.lay_edit_sticker));
    }

    @Test
    public void visibilityIsRememberedAndDeleteAsksFirst() throws Exception {
        open(new Intent());
        TextStickerView text = addText("Dil se");
        select(text);
        // Hiding the panel is kept: selecting the text again leaves it hidden until the button is
        // pressed a second time.
        click(R.id.img_sticker_visible);
        assertEquals(View.GONE, visibility(R.id.main_motion_text_entity_edit_panel));
        select(text);
        assertEquals(View.GONE, visibility(R.id.main_motion_text_entity_edit_panel));
        click(R.id.img_sticker_visible);
        assertEquals(View.VISIBLE, visibility(R.id.main_motion_text_entity_edit_panel));

        click(R.id.img_sticker_delete);
        assertEquals(editor.getString(R.string.title_sticker_delete), title());
        press(AlertDialog.BUTTON_NEGATIVE);
        // The negative button keeps the sticker in place.
        assertSame(text, last());
        click(R.id.img_sticker_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button removes it, shows a toast and hides the edit bar.
        assertEquals(0, stickers.getChildCount());
        assertEquals(editor.getString(R.string.msg_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.lay_edit_sticker));

        answer(R.id.lay_photo_snap_text, CustomKeyboardActivity.class, 318, extra("shayari_path", "snap"));
        select(last());
        click(R.id.img_sticker_delete);
        // Snap text asks with its own title before it is deleted.
        assertEquals(editor.getString(R.string.title_snap_text_delete), title());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void textToolsResizeRestyleFadeAndRaiseTheSelectedText() throws Exception {
        open(new Intent());
        TextStickerView first = addText("one");
        TextStickerView second = addText("two");
        // The first text is edited although the second one lies above it.
        select(first);
        float dp = editor.getResources().getDisplayMetrics().density;
        click(R.id.text_entity_font_size_increase);
        // Sizes are checked in pixels: one step up gives 22 dp and two steps down give 18 dp, so
        // each step is 2 dp from 20 dp.
        assertEquals(22 * dp, first.getTextSize(), 0.01f);
        click(R.id.text_entity_font_size_decrease);
        click(R.id.text_entity_font_size_decrease);
        assertEquals(18 * dp, first.getTextSize(), 0.01f);

        click(R.id.text_entity_font_change);
        // Row 1 of the font list maps to the Serif typeface from editor.fontProvider; style row 3
        // gives bold italic.
        tap(inDialog(RecyclerView.class), 1);
        assertSame(editor.fontProvider.getTypeface("Serif"), first.getTypeface());
        click(R.id.text_entity_font_style);
        choose(3);
        assertEquals(Typeface.BOLD_ITALIC, first.getTypeface().getStyle());

        SeekBar opacity = editor.findViewById(R.id.opacity_seek);
        // A left key press lowers the seek bar by its key step; the text's alpha follows as
        // progress over 255, e.g. 245 gives about 0.96.
        opacity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(opacity.getProgress() < 255);
        assertEquals(opacity.getProgress() / 255f, first.getAlpha(), 0.001f);
        select(second);
        // The bar shows each sticker's own opacity: selecting the second resets it to 255 while
        // the first keeps its fade.
        assertEquals(255, opacity.getProgress());
        assertTrue(first.getAlpha() < 1f);

        select(first);
        // Selecting does not reorder children; only the bring-front button moves the first text to
        // the top.
        assertSame(second, last());
        click(R.id.text_entity_bring_front);
        assertSame(first, last());
    }

    @Test
    public void textToolsRecolourRetypeAndTextureTheSelectedText() throws Exception {
        open(new Intent());
        TextStickerView text = addText("one");
        select(text);
        click(R.id.text_entity_color_change);
        int colour = pickColour(0.98f);
        assertNotEquals(Color.WHITE, colour);
        // The picked colour must appear exactly in at least one pixel of the rendered text.
        assertTrue(shows(text, colour));

        Intent edit = answer(R.id.text_entity_edit, CustomKeyboardActivity.class, 777, extra("shayari_path", "uno"));
        // The edit request sends the current text as editor_text_arg under 777, and the answer
        // replaces it.
        assertEquals("one", edit.getStringExtra("editor_text_arg"));
        assertEquals("uno", text.getText().toString());

        answer(R.id.text_entity_font_texture, TextureActivity.class, 317, extra("texture_path", base + "/files/texture.png"));
        // The texture loads from the server, so the test waits until its colour shows in the
        // rendered text.
        TestSupport.waitFor(() -> shows(text, served("/files/texture.png")));
        editor.onActivityResult(317, Activity.RESULT_OK, extra("texture_path", "assets://border_00.png"));
        assertTrue(shows(text, colour));

        // Snap text: the bring-front button colours its band instead, and edits come back as 319.
        answer(R.id.lay_photo_snap_text, CustomKeyboardActivity.class, 318, extra("shayari_path", "snap"));
        SnapTextView snap = (SnapTextView) last();
        select(snap);
        click(R.id.text_entity_bring_front);
        // On snap text the bring-front tool opens the colour picker, and the band's ColorDrawable
        // takes the chosen colour.
        assertEquals(pickColour(0.5f), ((ColorDrawable) snap.getBackground()).getColor());
        edit = answer(R.id.text_entity_edit, CustomKeyboardActivity.class, 319, extra("shayari_path", "snapped"));
        // Snap text is edited under 319 and also sends its current text.
        assertEquals("snap", edit.getStringExtra("editor_text_arg"));
        assertEquals("snapped", snap.getText().toString());
    }

    @Test
    public void imageToolsTintFadeAndRaiseTheSelectedSticker() throws Exception {
        open(new Intent());
        StickerImageView first = addSticker("one.png");
        StickerImageView second = addSticker("two.png");
        select(first);
        // Selecting an image sticker shows the image panel rather than the text panel.
        assertEquals(View.VISIBLE, visibility(R.id.main_motion_image_entity_edit_panel));
        click(R.id.image_entity_color_change);
        int tint = pickColour(0.98f);
        // The tint is applied as a SRC_ATOP colour filter; PorterDuffColorFilter compares by
        // colour and mode, and reset clears it to null.
        assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP), first.getColorFilter());
        click(R.id.image_entity_color_reset);
        assertNull(first.getColorFilter());

        SeekBar alpha = editor.findViewById(R.id.sb_alpha);
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(first.getAlpha() < 1f);
        // As with text, alpha is progress over 255.
        assertEquals(alpha.getProgress() / 255f, first.getAlpha(), 0.001f);

        // Before bring-front the sticker added last lies on top.
        assertSame(second, last());
        click(R.id.image_entity_bring_front);
        assertSame(first, last());
    }

    @Test
    public void backgroundTakesAPickedColourAndTheCanvasTakesAChosenSize() throws Exception {
        open(new Intent());
        click(R.id.lay_add_bg_color);
        int colour = pickColour(0.5f);
        awaitNewBackground();
        // The picked colour fills a square background bitmap.
        assertEquals(colour, background().getPixel(5, 5));
        assertEquals(background().getWidth(), background().getHeight());

        click(R.id.lay_add_canvas_size);
        choose(10);
        // Canvas size row 10 gives a width of 0.5625 times the canvas width, i.e. 9:16, at full
        // height; row 2 gives a square canvasWidth on each side.
        assertEquals((int) (canvasWidth * 0.5625f), frame().getLayoutParams().width);
        assertEquals(canvasHeight, frame().getLayoutParams().height);
        click(R.id.lay_add_canvas_size);
        choose(2);
        assertEquals(canvasWidth, frame().getLayoutParams().width);
        assertEquals(canvasWidth, frame().getLayoutParams().height);
    }

    @Test
    public void filtersChangeTheBackgroundAndNormalBringsTheImageBack() throws Exception {
        int colour = 0xFF3366CC;
        String crop = png(200, 300, colour);
        open(photo(crop, crop));
        click(R.id.lay_add_effects);
        assertEquals(View.VISIBLE, visibility(R.id.effect_drawer));
        RecyclerView strip = editor.findViewById(R.id.list_filters);
        // The filter strip holds 8 entries; entry 1 raises the red channel of the pixel.
        tap(strip, 1);
        assertEquals(8, strip.getAdapter().getItemCount());
        int bright = background().getPixel(5, 5);
        assertTrue(Color.red(bright) > Color.red(colour));
        View again = strip.findViewHolderForAdapterPosition(1).itemView;
        again.performClick();
        again.performClick(); // before the refresh is laid out the row has no position: ignored
        idle();
        // The second and third clicks leave the filtered pixel as it was.
        assertEquals(bright, background().getPixel(5, 5));
        tap(strip, 0);
        // Entry 0 brings back the exact original colour.
        assertEquals(colour, background().getPixel(5, 5));

        click(R.id.img_close_effect);
        assertEquals(View.GONE, visibility(R.id.effect_drawer));
    }

    @Test
    public void backgroundAndBorderPickersDressTheCanvas() throws Exception {
        String crop = png(200, 100, Color.RED);
        open(photo("/p/photo.jpg", crop));
        Intent asked = answer(R.id.lay_add_bg_background, BackgroundActivity.class, 313,
                extra("background_path", base + "/files/bg.png"));
        // The background picker is told the current crop and photo paths and answers under 313.
        assertEquals(crop, asked.getStringExtra("crop_path"));
        assertEquals("/p/photo.jpg", asked.getStringExtra("image_path"));
        awaitNewBackground();
        assertEquals(served("/files/bg.png"), background().getPixel(5, 5));

        answer(R.id.lay_add_outline, BorderActivity.class, 312, extra("border_path", base + "/files/border.png"));
        // The border comes back under 312 and becomes the frame's foreground once loaded.
        TestSupport.waitFor(() -> frame().getForeground() instanceof BitmapDrawable);
    }

    @Test
    public void addPhotoAsksForStorageThenPicksAndCrops() throws Exception {
        open(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, the add photo tool requests permission; granting and then reporting
        // success leads on to the picker.
        click(R.id.lay_add_phoho);
        assertEquals(RequestCodes.PERMISSION_REQUEST_CODE, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        TestSupport.grantStorage();
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});

        String picked = png(100, 200, Color.BLUE);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(292, picker.requestCode);
        // The picker answers under 292 with a file URI; the activity passes its path to
        // CropActivity under 393 as image_uri.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(393, crop.requestCode);
        assertEquals(picked, crop.intent.getStringExtra("image_uri"));
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, photo(picked, picked));
        // The crop result replaces the background with the picked blue image.
        awaitNewBackground();
        assertEquals(Color.BLUE, background().getPixel(5, 5));
    }

    @Test
    public void saveWritesThePngAndOpensShare() throws Exception {
        open(new Intent());
        addText("Dil se");
        click(R.id.img_save);
        // Saving finishes later, so the test waits until the share launch is queued.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(666, share.requestCode);
        assertTrue(share.intent.getBooleanExtra("from_main", false));
        File saved = new File(share.intent.getStringExtra("image_uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Example Studio"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(saved));
        // The saved PNG is as wide as the frame, and its corner pixel matches the background.
        assertEquals(frame().getWidth(), image.getWidth());
        assertEquals(background().getPixel(1, 1), image.getPixel(1, 1));

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Back press finishes with RESULT_CANCELED; a later OK from the share screen changes the
        // result to RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void backClosesToolsFirstThenAsksToSaveOrDiscard() throws Exception {
        open(new Intent());
        select(addText("Dil se"));
        // Back closes the open tool first: the edit bar, then the effects drawer, and only then
        // the save prompt.
        editor.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.lay_edit_sticker));
        click(R.id.lay_add_effects);
        editor.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.effect_drawer));
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.title_save_changes), title());
        // The negative button discards the changes and finishes the activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void optionalToolsFollowTheStoredMetaData() throws Exception {
        open(new Intent());
        for (int tool : new int[]{R.id.lay_add_sticker, R.id.lay_add_tattoos, R.id.lay_add_bg_background,
                R.id.lay_add_outline, R.id.text_entity_font_texture}) {
            // Without stored meta data each optional tool starts hidden.
            assertEquals(View.GONE, visibility(tool));
        }
        // A key holding an array shows its tool, a null or missing key keeps it hidden; open is
        // called again because the data is read when the activity starts.
        AppUtils.saveString(editor, "meta_data", "{\"stickers_category\":[],\"tattoos_category\":null,\"border_category\":[]}");
        open(new Intent());
        assertEquals(View.VISIBLE, visibility(R.id.lay_add_sticker));
        assertEquals(View.GONE, visibility(R.id.lay_add_tattoos));
        assertEquals(View.VISIBLE, visibility(R.id.lay_add_outline));
        assertEquals(View.GONE, visibility(R.id.lay_add_bg_background));
        // Unparsable meta data hides the tools again.
        AppUtils.saveString(editor, "meta_data", "{broken");
        open(new Intent());
        assertEquals(View.GONE, visibility(R.id.lay_add_sticker));
    }

    @Test
    public void emptyOrCancelledResultsChangeNothing() throws Exception {
        open(new Intent());
        editor.onActivityResult(888, Activity.RESULT_CANCELED, extra("shayari_path", "x"));
        editor.onActivityResult(888, Activity.RESULT_OK, extra("shayari_path", ""));
        // A cancelled result, empty text and a crop without a photo add nothing; idle lets posted
        // work run before the count is checked.
        editor.onActivityResult(393, Activity.RESULT_OK, extra("crop_path", "/only/crop.png"));
        idle();
        assertEquals(0, stickers.getChildCount());
        TextStickerView text = addText("kept");
        // An edit result that no edit tool asked for leaves the existing text as it was.
        editor.onActivityResult(777, Activity.RESULT_OK, extra("shayari_path", "lost"));
        assertEquals("kept", text.getText().toString());
    }
}
