/*
 * Hosts a text editor whose input comes from an on-screen key layout picked by a language index,
 * and hands the edited text back to the caller. onCreate fills the field from the
 * "editor_text_arg" extra and wires the paste, language and done buttons. It then either asks for
 * a language or applies the stored one. applyKeyboard is the hub: index 0, or a script the device
 * cannot render, hides the custom key view and falls back to the system input method, while
 * indexes 1 to 6 load an XML layout and install KeyboardActionListener, which switches layouts and
 * edits the field. Each run of applyKeyboard rewrites the shared languageIndex, the keyboard field
 * and the field's touch listener.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.customkeyboard.CustomKeyboardView;
import com.android.customkeyboard.KeyboardHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.ClipboardReader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;

public class CustomKeyboardActivity extends LocalBaseActivity {

    /**
     * Used as the log tag when returnResult logs the final text.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Set to the layout most recently built by applyKeyboard; the layout switches in onKey build
     * their own Keyboard objects and do not update this field.
     */
    public Keyboard keyboard;

    private CustomKeyboardView keyboardView;
    private EditText editText;

    /**
     * Starts empty so the field opens blank when the caller passes no extra.
     */
    private String editorText = "";
    /**
     * 0 selects the system keyboard and 1 to 6 select an XML layout in applyKeyboard; it also
     * preselects the dialog item and is saved under LANGUAGE_KEY.
     */
    int languageIndex = 0;

    /**
     * Hides the system input method through the decor view's window token, so it works whichever
     * view currently has focus.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(INPUT_METHOD_SERVICE);
        assert inputMethodManager != null;
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivity(this);

        AppInitializer.initialize(this);

        setContentView(R.layout.activity_custom_keyboard);

        // Keeps the system keyboard from opening over the screen before any layout is chosen.
        hideSoftKeyboard(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The extras and the key are both optional; if either is missing, editorText stays empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("editor_text_arg")) {
                editorText = getIntent().getExtras().getString("editor_text_arg");
            }
        }

        editText = (EditText) findViewById(R.id.meditText);
        editText.setTypeface(AppUtils.getAppTypeface(getActivity()));

        keyboardView = (CustomKeyboardView) findViewById(R.id.keyboardView);

        // Moves the cursor to the end of the seeded text so typing appends, e.g. "abc" puts the
        // cursor at offset 3.
        try {
            editText.setText(editorText);
            int position = editText.length();
            Editable editable = editText.getText();
            Selection.setSelection(editable, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While a finger is down, the parent may not intercept, so a scrolling container cannot
        // steal drags inside the multi-line field; ACTION_UP releases it. Returning false lets the
        // EditText handle the touch as usual. applyKeyboard later replaces or removes this
        // listener.
        editText.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.meditText) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

        ((ImageView) findViewById(R.id.img_language_setting)).setOnClickListener(this::onLanguageSettingClick);
        ((ImageView) findViewById(R.id.img_paste_clip_board)).setOnClickListener(this::onPasteClick);
        ((ImageView) findViewById(R.id.img_text_done)).setOnClickListener(this::onDoneClick);

        // The default of -1 separates "never chosen" from a stored 0 (system keyboard); on first
        // launch no layout is applied until the dialog reports a choice.
        int savedLanguageIndex = AppUtils.readInt(getActivity(), RequestCodes.LANGUAGE_KEY, -1);
        if (savedLanguageIndex == -1) {
            showLanguageDialog();
        } else {
            // The stored value is known not to be -1 here, so the default of 0 is never used.
            languageIndex = AppUtils.readInt(getActivity(), RequestCodes.LANGUAGE_KEY, 0);
            applyKeyboard();
        }

        showNativeBannerAd();

        checkInterstitialAd();
    }

    private void onLanguageSettingClick(View v) {
        showLanguageDialog();
    }

    /**
     * Pasted text is appended at the end whatever the cursor position, and the cursor then moves
     * to the end; null or empty clipboard text changes nothing, and any exception is only printed.
     */
    private void onPasteClick(View v) {
        try {
            String result = new ClipboardReader().readText(getActivity());
            if (result != null && result.length() != 0) {
                editText.append(result);
                int position = editText.length();
                Editable editable = editText.getText();
                Selection.setSelection(editable, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDoneClick(View v) {
        // The result is returned only through the processDirectAd callback.
        processDirectAd(this::returnResult);
    }

    /**
     * The "shayari_path" extra carries the edited text itself; setResult must come before finish
     * so the caller receives it.
     */
    private void returnResult() {
        String result = editText.getText().toString();
        Logger.logDebug(tag, "YouEditTextValue::" + editText.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("shayari_path", result);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate too, so a layout applied there stays hidden until the field is
        // touched; the touch listener from applyKeyboard sees the GONE state and brings the keys
        // back.
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED before super finishes the activity means the caller can tell a
        // back press from Done.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Opens a single-choice list with the current languageIndex preselected; a pick is passed to
     * onLanguageSelected, and any exception while building or showing it is only printed.
     */
    public void showLanguageDialog() {
        try {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title(R.string.select_dictionary)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .positiveText(R.string.btn_apply)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system))
                    .items(R.array.switchLangArr)
                    .itemsCallbackSingleChoice(languageIndex, (d, view, which, text) -> {
                        onLanguageSelected(d, view, which, text);
                        return false;
                    }).onNegative((d, which) -> {
                        dismissDialog(d, which);
                    }).build();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The index is saved before applyKeyboard runs so that the unsupported-script fallback can
     * overwrite it; e.g. picking 2 on a device without Gujarati saves 2, then applyKeyboard saves
     * 0.
     */
    private boolean onLanguageSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        languageIndex = which;
        AppUtils.saveInt(getActivity(), RequestCodes.LANGUAGE_KEY, languageIndex);
        applyKeyboard();
        return false;
    }

    /**
     * Exceptions from dismissing are logged and swallowed so a dismiss failure cannot crash the
     * screen.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void applyKeyboard() {
        keyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
        // Any nonzero index takes the custom-keys path; indexes 1 to 6 each pick a layout below.
        if (languageIndex != 0) {
            hideSoftKeyboard(getActivity());
            if (languageIndex == 1){
                keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                // animateKeyboardIn only animates while the view is GONE, so it has to run before
                // the view is made VISIBLE, or the slide-in would be skipped.
                animateKeyboardIn();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            }
            else if (languageIndex == 2){
                // Checks that the device can display a sample string in the script before offering
                // its layout.
                boolean isGujaratiSupported = KeyboardHelper.isLanguageSupported(getActivity(), "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0");
                if (isGujaratiSupported) {
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_guj1);
                    animateKeyboardIn();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    KeyboardHelper.showMessage(getActivity(), getResources().getString(R.string.app_name), "Gujarati keyboard is not supported by your device");
                    // Resets both the field and the stored index to 0, so later launches go
                    // straight to the system keyboard without repeating this message.
                    languageIndex = 0;
                    AppUtils.saveInt(getActivity(), RequestCodes.LANGUAGE_KEY, languageIndex);
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert inputMethodManager != null;
                    inputMethodManager.showSoftInput(editText, 0);
                    // Returning here keeps the touch listener removed, so the field opens the
                    // system keyboard itself.
                    editText.setOnTouchListener(null);
                    return;
                }
            }
            else if (languageIndex == 3){
                keyboard = new Keyboard(getActivity(), R.xml.kbd_mar1);
                animateKeyboardIn();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            }
            else if (languageIndex == 4){
                keyboard = new Keyboard(getActivity(), R.xml.kbd_knd1);
                animateKeyboardIn();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            }
            else if (languageIndex == 5){
                keyboard = new Keyboard(getActivity(), R.xml.kbd_tam1);
                animateKeyboardIn();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            }
            else if (languageIndex == 6){
                // Same capability check as the Gujarati case, with a sample string in the Punjabi
                // script.
                boolean isPunjabiSupported = KeyboardHelper.isLanguageSupported(getActivity(), "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40 \u0a26\u0a47");
                if (isPunjabiSupported) {
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_punj1);
                    animateKeyboardIn();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    KeyboardHelper.showMessage(getActivity(), getResources().getString(R.string.app_name), "Punjabi keyboard is not supported by your device");
                    // Same fallback as the Gujarati branch: the index is stored as 0 and the
                    // system keyboard is shown instead.
                    languageIndex = 0;
                    AppUtils.saveInt(getActivity(), RequestCodes.LANGUAGE_KEY, languageIndex);
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert inputMethodManager != null;
                    inputMethodManager.showSoftInput(editText, 0);
                    // Returning here keeps the touch listener removed, so the field opens the
                    // system keyboard itself.
                    editText.setOnTouchListener(null);
                    return;
                }
            }

            // A new listener is built on every call and replaces the previous one on the key view.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionListener(getActivity(), editText, keyboardView));

            // A touch re-runs applyKeyboard only while the keys are hidden (after a resume), so a
            // shown symbol layout is kept. It then returns true, which consumes the event so the
            // EditText's own touch handling (including opening the system keyboard) never runs.
            // The cursor is therefore placed by hand on ACTION_UP.
            editText.setOnTouchListener((v, event) -> {
                if (keyboardView.getVisibility() != View.VISIBLE)
                    applyKeyboard();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Place the cursor at the text offset nearest the touch, in layout coordinates
                    Layout layout = ((EditText) v).getLayout();
                    // Moves the touch point into layout coordinates, e.g. a touch at x = 120 with
                    // 16 px left padding and scrollX 0 gives 104; y is adjusted the same way to
                    // find the line, and x then finds the character offset on it.
                    float x = (event.getX() - editText.getTotalPaddingLeft() + editText.getScrollX());
                    int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) (event.getY() - editText.getTotalPaddingTop() + editText.getScrollY())), x);
                    editText.setSelection(offset);
                    editText.setCursorVisible(true);
                }
                return true;
            });
        } else {
            // Index 0: with the custom keys hidden and the touch listener removed, the field
            // behaves like a plain EditText with the system keyboard; the parent-intercept
            // handling set in onCreate is dropped too.
            keyboardView.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            assert inputMethodManager != null;
            inputMethodManager.showSoftInput(editText, 0);
            editText.setOnTouchListener(null);
        }
    }

    /**
     * Receives key presses from the custom key view: onKey handles layout-switch codes plus Enter
     * and Delete, and onText splices character keys into the field at the cursor.
     */
    private class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
        private Activity activity;
        EditText editText;
        CustomKeyboardView keyboardView;

        KeyboardActionListener(Activity activity, EditText editText, CustomKeyboardView keyboardView) {
            this.activity = activity;
            this.editText = editText;
            this.keyboardView = keyboardView;
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

            // Negative codes switch between the language and symbol layouts

            switch (primaryCode) {
                // Each script has a pair of codes: the even one loads its symbol layout (…2) and
                // the odd one returns to its letter layout (…1). Codes not listed here do nothing
                // in onKey.
                case -106: //HIN HIN Symbol
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));
                    break;
                case -107: //HIN Hindi
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));
                    break;
                //*************************************  GUJARATI KEYBOARD *********************************************
                case -108: //GUJ Symbol
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));
                    break;
                case -109: //GUJ Gujarati
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));
                    break;
                //*************************************  MARATHI KEYBOARD *********************************************
                case -110: //MARATHI Symbol
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));
                    break;
                case -111: //MARATHI Marathi
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));
                    break;
                //*************************************  KANNADA KEYBOARD *********************************************
                case -112: //KANNADA Symbol
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));
                    break;
                case -113: //KANNADA Kannada
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));
                    break;
                //*************************************  TAMIL KEYBOARD *********************************************
                case -114: //TAMIL Symbol
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));
                    break;
                case -115: //TAMIL Tamil
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));
                    break;
                //*************************************  PUNJABI KEYBOARD *********************************************
                case -116: //PUNJABI Symbol
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));
                    break;
                case -117: //PUNJABI Punjabi
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));
                    break;

                // Enter and Backspace are dispatched as key events so the focused EditText inserts
                // the newline or deletes.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DEL:
                    sendKeyEvent(primaryCode);
                    break;
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onText(CharSequence text) {
            // setText replaces the whole content, which resets the cursor, so it is put back after
            // the inserted text; e.g. "abc" with the cursor at 1 and text "x" gives "axbc" with
            // the cursor at 2. Insertion happens at selectionEnd, so selected text stays in place
            // ahead of the new text.
            int editTextCursorPosition = editText.getSelectionEnd();
            String v = editText.getText().toString();
            String before = v.substring(0, editTextCursorPosition);
            String after = v.substring(editTextCursorPosition);
            editText.setText(before + text + after);
            editText.setSelection(editTextCursorPosition + text.length());
        }


        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }


        // Sends the key as a soft keyboard key event to the activity
        private void sendKeyEvent(int keyCode) {
            // Only an ACTION_DOWN event is built, with repeat count, meta state, device id and
            // scan code all 0.
            long eventTime = System.currentTimeMillis();
            KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // Dispatching through the activity routes the event to the focused view, which is the
            // EditText while it holds focus.
            activity.dispatchKeyEvent(event);
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }

    }

    /**
     * Only slides in from GONE, so switching between two layouts while the keys are already
     * showing does not replay the animation.
     */
    private void animateKeyboardIn() {
        if (keyboardView.getVisibility() == View.GONE) {
            Animation translate_in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_bottom);
            keyboardView.showWithAnimation(translate_in);
        }
    }
}
