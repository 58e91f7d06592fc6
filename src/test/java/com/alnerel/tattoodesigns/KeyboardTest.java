/*
 * Opens CustomKeyboardActivity, optionally with editor_text_arg, and checks choosing a language,
 * typing through the custom keys and their pages, falling back to the system keyboard, paste, and
 * the result the screen returns. The chosen language index is stored under
 * RequestCodes.LANGUAGE_KEY; tests either store one before opening to skip the dialog or answer
 * the dialog through chooseLanguage. Keys and the text field are pressed by dispatching a down
 * event and an up event at a point, so the views' own touch handling runs.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.android.customkeyboard.CustomKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.alnerel.tattoodesigns.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom keyboard screen's jobs, opened as the editor and the shayari category screen open it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private CustomKeyboardActivity screen;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup runs the activity through create, start and resume, and idle then runs any work it
     * posted, such as showing the language dialog.
     */
    private void open(String editorText) {
        Intent intent = new Intent(app(), CustomKeyboardActivity.class);
        if (editorText != null) {
            intent.putExtra("editor_text_arg", editorText);
        }
        screen = Robolectric.buildActivity(CustomKeyboardActivity.class, intent).setup().get();
        idle();
    }

    private EditText field() {
        return screen.findViewById(R.id.meditText);
    }

    private CustomKeyboardView keys() {
        return screen.findViewById(R.id.keyboardView);
    }

    /**
     * Returns -1 when nothing is stored, which keeps "never chosen" apart from index 0, the system
     * keyboard.
     */
    private static int savedLanguage() {
        return AppUtils.readInt(app(), RequestCodes.LANGUAGE_KEY, -1);
    }

    /** Picks a row of the showing language dialog, then Apply. */
    private static void chooseLanguage(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) shadowOf(dialog).getView();
        // The dialog always offers seven rows; tests rely on row 0 choosing the system keyboard.
        assertEquals(7, list.getCount());
        shadowOf(list).performItemClick(row);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches the keyboard page currently shown by each key's first code. It returns null when
     * that page lacks the code, which tests use to tell which page is showing.
     */
    private Keyboard.Key key(int code) {
        for (Keyboard.Key key : keys().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    /** Taps the shown key with this code, as a finger would. */
    private void tap(int code) {
        Keyboard.Key key = key(code);
        assertNotNull("no key " + code, key);
        // Aims at the key's center; for example, a key at x 0 with width 100 is touched at x 50.
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        keys().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keys().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void touchField() {
        touchField(1, 1);
    }

    private void touchField(float x, float y) {
        long now = SystemClock.uptimeMillis();
        field().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        field().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static boolean softInputShown() {
        return shadowOf((InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void copy(ClipData clip) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
    }

    @Test
    public void firstOpenAsksForLanguageAndItsKeysTypeSwitchPagesDeleteAndEnter() {
        // Choosing row 1 stores 1 and shows the custom keys.
        open(null);
        chooseLanguage(1);
        assertEquals(1, savedLanguage());
        assertEquals(View.VISIBLE, keys().getVisibility());

        tap(0x915); // क
        tap(0x916); // ख
        // Key -106 switches to the second page, where key -107 leads back. As the assertions show,
        // code 67 removes the last character and code 66 adds a newline.
        tap(-106);  // page 2
        assertNotNull(key(-107));
        tap(0x967); // १
        assertEquals("कख१", field().getText().toString());
        tap(67);
        assertEquals("कख", field().getText().toString());
        tap(66);
        assertEquals("कख\n", field().getText().toString());
        tap(-107);  // back to page 1
        assertNotNull(key(-106));

        // A key goes in at the cursor, not at the end.
        field().setSelection(1);
        tap(0x917); // ग
        assertEquals("कगख\n", field().getText().toString());
        assertEquals(2, field().getSelectionEnd());
    }

    @Test
    public void theSystemKeyboardChoiceHidesTheKeysAndTypesThroughTheField() {
        open(null);
        // Row 0 stores 0, hides the custom keys and shows the system soft input. Typing then
        // arrives through the field's own input connection.
        chooseLanguage(0);
        assertEquals(0, savedLanguage());
        assertEquals(View.GONE, keys().getVisibility());
        assertTrue(softInputShown());

        field().onCreateInputConnection(new EditorInfo()).commitText("hello", 1);
        assertEquals("hello", field().getText().toString());
    }

    @Test
    public void aSavedLanguageIsNotAskedAgainAndATouchOnTheFieldBringsItsKeys() {
        // With language 3 already stored, no dialog appears and the keys stay hidden until the
        // field is touched; on that layout, key -110 leads to a page that holds -111.
        AppUtils.saveInt(app(), RequestCodes.LANGUAGE_KEY, 3);
        open(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, keys().getVisibility());

        touchField();
        assertEquals(View.VISIBLE, keys().getVisibility());
        tap(-110); // Marathi page 2
        assertNotNull(key(-111));
        tap(0x968); // २
        assertEquals("२", field().getText().toString());
    }

    @Test
    public void anUnsupportedScriptSaysSoAndFallsBackToTheSystemKeyboard() {
        open(null);
        chooseLanguage(2); // Gujarati: no glyphs in Robolectric's default graphics
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals("Gujarati keyboard is not supported by your device",
                shadowOf(message).getMessage().toString());
        // After the unsupported-script message, index 0 is what is stored, not 2.
        assertEquals(0, savedLanguage());
        assertEquals(View.GONE, keys().getVisibility());
        assertTrue(softInputShown());
    }

    @Test
    public void pasteAppendsTheClipboardTextAndTheLanguageButtonAsksAgain() {
        AppUtils.saveInt(app(), RequestCodes.LANGUAGE_KEY, 4);
        // The screen opens with "dil " under language 4. Paste appends the clipboard's "se" and
        // leaves the cursor at the end, index 6.
        open("dil ");
        copy(ClipData.newPlainText("shayari", "se"));
        click(R.id.img_paste_clip_board);
        assertEquals("dil se", field().getText().toString());
        assertEquals(6, field().getSelectionEnd());

        // The language button reopens the dialog with the stored row 4 checked. Choosing 5 stores
        // it, and the next key goes in at the cursor after the pasted text.
        click(R.id.img_language_setting);
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(4, list.getCheckedItemPosition());
        chooseLanguage(5);
        assertEquals(5, savedLanguage());
        tap(0xB85); // அ
        assertEquals("dil seஅ", field().getText().toString());
    }

    @Test
    public void doneReturnsTheTextThatStartedInTheField() {
        AppUtils.saveInt(app(), RequestCodes.LANGUAGE_KEY, 1);
        open("प्यार");
        // The given text is five UTF-16 units long, and the cursor starts at its end, 5.
        assertEquals("प्यार", field().getText().toString());
        assertEquals(5, field().getSelectionEnd());
        // A touch at (1, 1) moves the cursor to offset 0, so the space goes in before the text.
        // Done then finishes with RESULT_OK and returns the edited text under shayari_path.
        touchField(); // at the very start: the cursor goes there
        tap(0x20); // space

        click(R.id.img_text_done);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(" प्यार", shadowOf(screen).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void aTouchOnALaterLongerLinePutsTheCursorWhereItLands() {
        AppUtils.saveInt(app(), RequestCodes.LANGUAGE_KEY, 1);
        open("dil\nmohabbat");
        Layout layout = field().getLayout();
        // "dil\n" takes offsets 0 to 3, so offset 10 falls six characters into "mohabbat", after
        // "mohabb".
        int offset = 10; // "mohabb|at"
        touchField(field().getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset),
                field().getTotalPaddingTop() + (layout.getLineTop(1) + layout.getLineBottom(1)) / 2f);
        assertEquals(offset, field().getSelectionEnd());
    }

    @Test
    public void backReturnsCanceledWithoutText() {
        AppUtils.saveInt(app(), RequestCodes.LANGUAGE_KEY, 0);
        open("dil");
        // Back finishes with RESULT_CANCELED and no intent, even though the field holds text.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
