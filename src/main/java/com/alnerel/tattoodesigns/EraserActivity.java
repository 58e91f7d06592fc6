/*
 * Loads one image, lets the user erase parts of it or restore them, and returns the edited copy as
 * a PNG. The image location comes from the "image_uri" extra. Remote paths and paths containing
 * the package name go through the shared image loader; any other path is decoded straight from the
 * file. The result is scaled to the main layout and placed in two EraserView instances: a
 * green-tinted copy underneath and the editable view on top. Toolbar clicks switch the editable
 * view between mode 0 (pan and zoom), 101 (manual), 103 (auto) and 102 (restore, which shows the
 * tinted copy). Seek bars feed it offset, radius and threshold. Applying writes the final bitmap
 * in the background, then returns its path and the original path with RESULT_OK.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.imageutils.EraserView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.imageutils.ImageUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserActivity extends LocalBaseActivity {
    /**
     * Used only as the log tag for debug messages.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Source location from the intent. It is also sent back unchanged in the result as
     * "image_path".
     */
    private String imagePath;
    /**
     * Serves both the remote and package-local loads and the cache eviction after saving. It stays
     * null if getInstance throws.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageManager;
    /**
     * Editable layer. It is null until an image has been set up, which is why every mode and undo
     * handler checks it before use.
     */
    private EraserView eraseView;
    /**
     * Tinted layer drawn under the editable one. It is created together with eraseView and only
     * shown in restore mode.
     */
    private EraserView overlayView;
    private LinearLayout offsetLayout;
    private LinearLayout thresholdLayout;
    private LinearLayout undoLayout;
    private LinearLayout redoLayout;
    private TextView undoText;
    private TextView redoText;
    private ImageView closeThresholdImage;
    private ImageView closeOffsetImage;
    private RelativeLayout mainLayout;
    private Dialog loadingDialog;
    /**
     * Assigned on the background thread just before saveFinalBitmap reads it, so the two must keep
     * that order.
     */
    private File eraseFile;
    private SeekBar restoreOffsetSeekBar;
    private SeekBar restoreRadiusSeekBar;
    private SeekBar eraseOffsetSeekBar;
    private SeekBar thresholdSeekBar;

    /**
     * Converts progress to a signed offset by subtracting 300: progress 0 gives -300 and progress
     * 500 gives 200. The value is applied and redrawn on every change, including programmatic
     * setProgress calls.
     */
    SeekBar.OnSeekBarChangeListener eraseOffsetListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setOffsetErase(progress - 300);
            eraseView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Uses the same mapping and the same setter as eraseOffsetListener, so the restore panel and
     * the auto panel share one offset value.
     */
    SeekBar.OnSeekBarChangeListener restoreOffsetListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setOffsetErase(progress - 300);
            eraseView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Radius is progress plus 10. The default progress of 20 set after loading gives a radius of
     * 30.
     */
    SeekBar.OnSeekBarChangeListener restoreRadiusListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setRadius(10 + progress);
            eraseView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Unlike the other bars, this one applies the threshold only when the thumb is released, not
     * while dragging. Threshold is progress plus 10.
     */
    SeekBar.OnSeekBarChangeListener thresholdListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Because this runs only from a touch release, the setProgress call in
            // autoEraseClickListener moves the thumb without re-applying the threshold.
            eraseView.setThreshold(10 + seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    View.OnClickListener closeThresholdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The identity check limits the action to the close icon, even though this listener is
            // only attached there.
            if (view == closeThresholdImage) {
                if (thresholdLayout.getVisibility() == View.VISIBLE)
                    thresholdLayout.setVisibility(View.GONE);
            }
        }
    };
    View.OnClickListener closeOffsetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == closeOffsetImage) {
                if (offsetLayout.getVisibility() == View.VISIBLE)
                    offsetLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Hides both setting panels, then shows a non-cancelable dialog while UndoRunnable runs on a
     * new thread. The runnable dismisses the dialog itself.
     */
    View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (thresholdLayout.getVisibility() == View.VISIBLE)
                thresholdLayout.setVisibility(View.GONE);
            if (offsetLayout.getVisibility() == View.VISIBLE)
                offsetLayout.setVisibility(View.GONE);
            if (eraseView != null) {
                // The dialog is built on a themed context from AppUtils rather than on the
                // activity directly.
                ProgressDialog progressDialog = ProgressDialog.show(AppUtils.getDialogThemeContext
                        (getActivity()), "", getString(R.string.btn_manual_undo) + "...", true);
                progressDialog.setCancelable(false);
                new Thread(new UndoRunnable(progressDialog)).start();
            }
        }
    };
    /**
     * Works the same way as undoClickListener, but starts RedoRunnable.
     */
    View.OnClickListener redoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (thresholdLayout.getVisibility() == View.VISIBLE)
                thresholdLayout.setVisibility(View.GONE);
            if (offsetLayout.getVisibility() == View.VISIBLE)
                offsetLayout.setVisibility(View.GONE);
            if (eraseView != null) {
                ProgressDialog progressDialog = ProgressDialog.show(AppUtils.getDialogThemeContext
                        (getActivity()), "", getString(R.string.btn_manual_redo) + "...", true);
                progressDialog.setCancelable(false);
                new Thread(new RedoRunnable(progressDialog)).start();
            }
        }
    };
    /**
     * Manual erase mode shows the offset and radius panel, hides the threshold panel and the
     * tinted overlay, and re-enables erasing.
     */
    View.OnClickListener manualEraseClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if (offsetLayout.getVisibility() == View.GONE)
                offsetLayout.setVisibility(View.VISIBLE);
            if (thresholdLayout.getVisibility() == View.VISIBLE)
                thresholdLayout.setVisibility(View.GONE);
            if (eraseView != null) {
                // Inverts the listener mappings to sync the bars with the view: offset plus 300
                // and radius minus 10. An offset of 200 puts the bar at 500. If the position
                // changes, the listeners write the same values back.
                restoreOffsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
                restoreRadiusSeekBar.setProgress(eraseView.getRadiusErase() - 10);
                if (overlayView.getVisibility() == View.VISIBLE)
                    overlayView.setVisibility(View.GONE);
                eraseView.setEraseEnabled(true);
                // Removes the pan and zoom listener that resetEraseMode installs on the layout.
                mainLayout.setOnTouchListener(null);
                // manual erase mode
                eraseView.setEraseMode(101);
                eraseView.invalidate();
            }
        }
    };
    /**
     * Auto erase mode shows only the threshold panel, keeps the overlay hidden and re-enables
     * erasing.
     */
    View.OnClickListener autoEraseClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if (offsetLayout.getVisibility() == View.VISIBLE)
                offsetLayout.setVisibility(View.GONE);
            if (thresholdLayout.getVisibility() == View.GONE)
                thresholdLayout.setVisibility(View.VISIBLE);
            if (eraseView != null) {
                eraseOffsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
                // The threshold bar is synced as threshold minus 10. This does not trigger
                // thresholdListener, which reacts only to touch release.
                thresholdSeekBar.setProgress(eraseView.getThreshold() - 10);
                if (overlayView.getVisibility() == View.VISIBLE)
                    overlayView.setVisibility(View.GONE);
                eraseView.setEraseEnabled(true);
                mainLayout.setOnTouchListener(null);
                // auto erase mode
                eraseView.setEraseMode(103);
                eraseView.invalidate();
            }
        }
    };
    /**
     * Restore mode uses the same offset and radius panel as manual mode. It differs in making the
     * tinted copy visible underneath the editable layer.
     */
    View.OnClickListener restoreEraserClickListener = new View.OnClickListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onClick(View view) {
            if (offsetLayout.getVisibility() == View.GONE)
                offsetLayout.setVisibility(View.VISIBLE);
            if (thresholdLayout.getVisibility() == View.VISIBLE)
                thresholdLayout.setVisibility(View.GONE);
            if (eraseView != null) {
                restoreOffsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
                restoreRadiusSeekBar.setProgress(eraseView.getRadiusErase() - 10);
                if (overlayView.getVisibility() == View.GONE)
                    overlayView.setVisibility(View.VISIBLE);
                eraseView.setEraseEnabled(true);
                mainLayout.setOnTouchListener(null);
                // restore mode
                eraseView.setEraseMode(102);
                eraseView.invalidate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_eraser);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Without an "image_uri" extra there is nothing to edit, so the activity finishes at once.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent()
                .getExtras().containsKey("image_uri")) {
            this.imagePath = getIntent().getExtras().getString("image_uri");
            initImageManager();
            initViews();
            showBannerAd();
            checkInterstitialAd();
        } else
            finish();
    }

    /**
     * A failure here is only logged and leaves imageManager null. A later displayImage call then
     * throws, and the catch in loadImage logs it.
     */
    private void initImageManager() {
        try {
            imageManager = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Both panels start hidden. Undo and redo start disabled, and they are enabled only through
     * the UndoRedoListener installed after loading.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.main_rel);
        thresholdLayout = findViewById(R.id.lay_threshold_seek);
        thresholdLayout.setVisibility(View.GONE);
        closeThresholdImage = findViewById(R.id.img_close_threshold_seek);
        closeThresholdImage.setOnClickListener(closeThresholdClickListener);
        offsetLayout = findViewById(R.id.lay_offset_seek);
        offsetLayout.setVisibility(View.GONE);
        closeOffsetImage = findViewById(R.id.img_close_offset_seek);
        closeOffsetImage.setOnClickListener(closeOffsetClickListener);
        LinearLayout mainManualEraseLayout = findViewById(R.id.lay_main_manual_erase);
        mainManualEraseLayout.setOnClickListener(manualEraseClickListener);
        LinearLayout mainZoomEraseLayout = findViewById(R.id.lay_main_zoom_erase);
        mainZoomEraseLayout.setOnClickListener(view -> resetEraseMode());
        LinearLayout mainSettingEraseLayout = findViewById(R.id.lay_main_setting_erase);
        mainSettingEraseLayout.setOnClickListener(view -> toggleEraseMenus());
        ImageView imgApplay = findViewById(R.id.img_applay);
        imgApplay.setOnClickListener(view -> saveErasedImage());
        LinearLayout mainAutoEraseLayout = findViewById(R.id.lay_main_auto_erase);
        mainAutoEraseLayout.setOnClickListener(autoEraseClickListener);
        LinearLayout restoreEraserLayout = findViewById(R.id.lay_main_restore_eraser);
        restoreEraserLayout.setOnClickListener(restoreEraserClickListener);
        undoLayout = findViewById(R.id.lay_main_undo_eraser);
        undoLayout.setOnClickListener(undoClickListener);
        redoLayout = findViewById(R.id.lay_main_redo_eraser);
        redoLayout.setOnClickListener(redoClickListener);
        undoText = findViewById(R.id.btn_undo_erase);
        redoText = findViewById(R.id.btn_redo_erase);
        undoLayout.setEnabled(false);
        redoLayout.setEnabled(false);
        restoreOffsetSeekBar = findViewById(R.id.seek_bar_offset_restore);
        restoreOffsetSeekBar.setOnSeekBarChangeListener(restoreOffsetListener);
        restoreRadiusSeekBar = findViewById(R.id.seek_bar_radius_restore);
        restoreRadiusSeekBar.setOnSeekBarChangeListener(restoreRadiusListener);
        eraseOffsetSeekBar = findViewById(R.id.seek_bar_offset_threshold);
        eraseOffsetSeekBar.setOnSeekBarChangeListener(eraseOffsetListener);
        thresholdSeekBar = findViewById(R.id.seek_bar_threshold);
        thresholdSeekBar.setOnSeekBarChangeListener(thresholdListener);
        // Queuing the load on the layout lets it run after the pending layout pass, so scaleToFit
        // can read a measured width and height instead of zero.
        mainLayout.post(()->loadImage());
    }

    private void loadImage() {
        try {
            if (imagePath.startsWith("https://") || imagePath.startsWith("http://"))
                displayImage(imagePath);
            else if (imagePath.contains(getPackageName()))
                displayImage("file:///" + imagePath);
            else setupEraseViewsFromFile(imagePath);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The loader callbacks show the loading dialog when loading starts and hide it on complete,
     * failed and cancelled. Only completion builds the erase views, so after a failure or cancel
     * eraseView stays null and the mode buttons only toggle panels.
     */
    private void displayImage(String file_path) {
        Logger.logDebug(tag, "file_path:" + file_path);
        imageManager.loadImage(file_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingStarted");
                showLoadingDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                Logger.logDebug(tag, "onLoadingFailed");
                showLoadingDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(tag, "Image Loaded");
                showLoadingDialog(false);
                setupEraseViews(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingCancelled");
                showLoadingDialog(false);
            }
        });
    }

    /**
     * The dialog is built once and then reused. Showing is skipped if it is already visible, and
     * hiding does nothing before the first show. Any exception, for example one raised after the
     * window is gone, is only logged.
     */
    private void showLoadingDialog(boolean show) {
        try {
            if (show) {
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(getActivity());
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.custom_dialog_progress);
                    loadingDialog.setCancelable(false);
                    Window dialogWindow = loadingDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textView = dialogWindow.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                        ProgressBar customProgressBar = dialogWindow.findViewById(R.id.custom_progress);
                        // Replaces the bar's indeterminate animation with ProgressDrawable.
                        customProgressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!loadingDialog.isShowing()) loadingDialog.show();
            } else if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.hide();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * PNG keeps the alpha channel that erasing produces. The quality argument of 100 is ignored
     * for PNG. A write failure is thrown, so no path is returned for a missing or broken file.
     */
    @NonNull
    private String saveFinalBitmap() throws IOException {
        // Whatever EraserView.getFinalBitmap produces is what gets written to disk.
        Bitmap bitmap = eraseView.getFinalBitmap();
        // Try-with-resources closes the stream even when compress fails and the IOException is
        // thrown.
        try (FileOutputStream out = new FileOutputStream(eraseFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("Could not write " + eraseFile);
        }
        String absolutePath = eraseFile.getAbsolutePath();
        // Registering with the media store and evicting the cache are best effort. A failure here
        // is printed, but the path is still returned because the file is already written.
        try {
            AppUtils.addToMediaStore(getActivity(), eraseFile);
            Logger.logDebug(tag, "crop_path:" + absolutePath);
            // Evicting by absolute path stops the loader from serving an older cached bitmap
            // stored under the same path.
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(absolutePath, imageManager.getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(absolutePath, imageManager.getDiskCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    @SuppressLint("StaticFieldLeak")
    public void saveErasedImage() {
        // Does nothing until an image has been loaded into eraseView.
        if (eraseView != null) {
            try {
                new AsyncTask<String, String, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog(true);
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        String saved_filepath = null;
                        try {
                            // The name uses whole seconds. For example, 1700000000123 ms divided
                            // by 1000 gives "erased_1700000000.png". Two saves within the same
                            // second therefore write to the same file.
                            eraseFile = new File(getFilesDir(), "erased_" +
                                    System.currentTimeMillis() / 1000 + ".png");
                            // Any failure is logged and leaves saved_filepath null, which
                            // onPostExecute treats as a failed save.
                            saved_filepath = saveFinalBitmap();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        return saved_filepath;
                    }

                    @Override
                    protected void onPostExecute(String saved_path) {
                        super.onPostExecute(saved_path);
                        showLoadingDialog(false);
                        // A null or empty path only hides the dialog. The activity stays open and
                        // the user can apply again.
                        if (saved_path != null && saved_path.length() != 0) {
                            handleSavedResult(saved_path);
                        }
                    }
                }.execute();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Zoom mode. Erasing is turned off, panels and the overlay are hidden, and a
     * MultiTouchListener on the layout lets touches move and scale it. The layout's current
     * horizontal scale is passed to the erase view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void resetEraseMode() {
        if (offsetLayout.getVisibility() == View.VISIBLE)
            offsetLayout.setVisibility(View.GONE);
        if (thresholdLayout.getVisibility() == View.VISIBLE)
            thresholdLayout.setVisibility(View.GONE);
        if (eraseView != null) {
            eraseView.setEraseEnabled(false);
            mainLayout.setOnTouchListener(new com.android.multitouch.MultiTouchListener(null));
            if (overlayView.getVisibility() == View.VISIBLE)
                overlayView.setVisibility(View.GONE);
            eraseView.setZoom(mainLayout.getScaleX());
            // no erase mode, touches move and zoom the layout
            eraseView.setEraseMode(0);
            eraseView.invalidate();
        }
    }

    /**
     * Acts on the current mode. Modes 101 and 102 toggle the offset panel and close the threshold
     * panel. Mode 103 toggles the threshold panel and closes the offset panel. Mode 0 changes
     * nothing.
     */
    public void toggleEraseMenus() {
        if (eraseView != null) {
            if (eraseView.getEraseMode() == 101) {
                if (offsetLayout.getVisibility() == View.VISIBLE)
                    offsetLayout.setVisibility(View.GONE);
                else offsetLayout.setVisibility(View.VISIBLE);
                if (thresholdLayout.getVisibility() == View.VISIBLE)
                    thresholdLayout.setVisibility(View.GONE);
            } else if (eraseView.getEraseMode() == 102) {
                if (offsetLayout.getVisibility() == View.VISIBLE)
                    offsetLayout.setVisibility(View.GONE);
                else offsetLayout.setVisibility(View.VISIBLE);
                if (thresholdLayout.getVisibility() == View.VISIBLE)
                    thresholdLayout.setVisibility(View.GONE);
            } else if (eraseView.getEraseMode() == 103) {
                if (thresholdLayout.getVisibility() == View.VISIBLE)
                    thresholdLayout.setVisibility(View.GONE);
                else thresholdLayout.setVisibility(View.VISIBLE);
                if (offsetLayout.getVisibility() == View.VISIBLE)
                    offsetLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling sends no intent, so the caller receives no paths.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Builds fresh erase and overlay views for a bitmap from the loader. Both layers get the same
     * scaled bitmap, and the overlay gets it as a tinted copy, so their pixels line up.
     */
    private void setupEraseViews(Bitmap bmp) {
        eraseView = new EraserView(this);
        overlayView = new EraserView(this);
        try {
            // The fit is measured against the main layout's size, which is why loadImage waits for
            // layout.
            Bitmap bitmap = ImageUtils.scaleToFit(bmp, mainLayout.getWidth(), mainLayout.getHeight());
            eraseView.setImageBitmap(bitmap);
            overlayView.setImageBitmap(createTintedCopy(bitmap));
            eraseView.setEraseEnabled(false);
            eraseView.setEraseMode(0);
            eraseView.invalidate();
            // These calls fire the listeners, which set offset 200 and radius 30. eraseView was
            // assigned above, so the listeners do not hit null. If anything in this try block
            // throws, it is only printed, and the views are still added below.
            restoreOffsetSeekBar.setProgress(500);
            restoreRadiusSeekBar.setProgress(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FrameLayout main_rel_parent = findViewById(R.id.main_rel_parent);
        FrameLayout.LayoutParams parent_layoutParams = (FrameLayout.LayoutParams) main_rel_parent.getLayoutParams();
        // Clears any earlier content and resets the scale to 1, so a previous zoom does not carry
        // over.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        // The overlay is added first so it sits beneath the editable view. Erased areas on the top
        // layer then reveal the tinted copy when the overlay is visible.
        mainLayout.addView(overlayView);
        mainLayout.addView(eraseView);
        // Reapplies the parent's existing layout params, which requests a new layout pass.
        main_rel_parent.setLayoutParams(parent_layoutParams);
        overlayView.setEraseMode(101);
        overlayView.setEraseEnabled(false);
        eraseView.invalidate();
        overlayView.setVisibility(View.GONE);
        // Translates EraserView's undo and redo availability into icon and enabled state. It goes
        // through setUndoRedoButton, so the views are always updated on the UI thread.
        eraseView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enable) {
                if (!enable)
                    setUndoRedoButton(undoLayout, undoText, R.drawable.er_icon_undo, false);
                else
                    setUndoRedoButton(undoLayout, undoText, R.drawable.er_icon_undo_active, true);
            }

            @Override
            public void onRedoStateChanged(boolean enable) {
                if (!enable)
                    setUndoRedoButton(redoLayout, redoText, R.drawable.er_icon_redo, false);
                else
                    setUndoRedoButton(redoLayout, redoText, R.drawable.er_icon_redo_active, true);
            }
        });
    }

    /**
     * Same setup as setupEraseViews, except the bitmap is decoded from a file path by
     * ImageUtils.loadScaledBitmap before being fitted to the layout.
     */
    private void setupEraseViewsFromFile(String path) {
        eraseView = new EraserView(this);
        overlayView = new EraserView(this);
        try {
            Bitmap bitmap = ImageUtils.loadScaledBitmap(path, this);
            assert bitmap != null;
            bitmap = ImageUtils.scaleToFit(bitmap, mainLayout.getWidth(), mainLayout.getHeight());
            eraseView.setImageBitmap(bitmap);
            overlayView.setImageBitmap(createTintedCopy(bitmap));
            eraseView.setEraseEnabled(false);
            eraseView.setEraseMode(0);
            eraseView.invalidate();
            restoreOffsetSeekBar.setProgress(500);
            restoreRadiusSeekBar.setProgress(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FrameLayout main_rel_parent = findViewById(R.id.main_rel_parent);
        FrameLayout.LayoutParams parent_layoutParams = (FrameLayout.LayoutParams) main_rel_parent.getLayoutParams();
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        mainLayout.addView(overlayView);
        mainLayout.addView(eraseView);
        main_rel_parent.setLayoutParams(parent_layoutParams);
        overlayView.setEraseMode(101);
        overlayView.setEraseEnabled(false);
        eraseView.invalidate();
        overlayView.setVisibility(View.GONE);
        eraseView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enable) {
                if (!enable)
                    setUndoRedoButton(undoLayout, undoText, R.drawable.er_icon_undo, false);
                else
                    setUndoRedoButton(undoLayout, undoText, R.drawable.er_icon_undo_active, true);
            }

            @Override
            public void onRedoStateChanged(boolean enable) {
                if (!enable)
                    setUndoRedoButton(redoLayout, redoText, R.drawable.er_icon_redo, false);
                else
                    setUndoRedoButton(redoLayout, redoText, R.drawable.er_icon_redo_active, true);
            }
        });
    }

    /**
     * runOnUiThread runs the update immediately when already on the UI thread and otherwise posts
     * it there.
     */
    public void setUndoRedoButton(LinearLayout layout, TextView textView, int icon_id,
                                  boolean enabled) {
        runOnUiThread(new ButtonStateRunnable(layout, textView, icon_id, enabled));
    }

    /**
     * Draws the original into a new bitmap of the same size and config, then fills the whole
     * canvas with green at alpha 80 out of 255. Transparent areas of the source also end up
     * tinted.
     */
    public Bitmap createTintedCopy(Bitmap bmp) {
        Bitmap copy = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawPaint(paint);
        return copy;
    }

    /**
     * Without storage permission, this requests it and returns without finishing; the saved path
     * is not kept in this method. With permission, returnResult is handed to processDirectAd as a
     * callback.
     */
    private void handleSavedResult(String saved_filepath) {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
        } else {
            try {
                processDirectAd(() -> returnResult(saved_filepath));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns both the new file path as "erase_path" and the original as "image_path", then closes
     * the activity.
     */
    private void returnResult(String saved_filepath) {
        Intent intent = new Intent();
        intent.putExtra("erase_path", saved_filepath);
        intent.putExtra("image_path", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Carries one button update to the UI thread. The icon is set as the top compound drawable,
     * and the enabled state goes on the surrounding layout.
     */
    private class ButtonStateRunnable implements Runnable {
        final TextView textView;
        final LinearLayout layout;
        final int drawableRes;
        final boolean enabled;

        ButtonStateRunnable(LinearLayout layout, TextView button, int drawableRes, boolean enable) {
            this.textView = button;
            this.layout = layout;
            this.drawableRes = drawableRes;
            this.enabled = enable;
        }

        @Override
        public void run() {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            layout.setEnabled(enabled);
        }
    }

    /**
     * The undo itself is posted to the UI thread because it changes a view. The worker then sleeps
     * one second so the dialog stays up for a moment. Even if the sleep is interrupted, the dialog
     * is still dismissed.
     */
    private class UndoRunnable implements Runnable {
        final ProgressDialog progressDialog;

        UndoRunnable(ProgressDialog dialog) {
            progressDialog = dialog;
        }

        @Override
        public void run() {
            try {
                runOnUiThread(() -> eraseView.undo());
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Mirrors UndoRunnable, calling redo on the UI thread, holding the dialog for one second and
     * then dismissing it.
     */
    private class RedoRunnable implements Runnable {
        final ProgressDialog progressDialog;

        RedoRunnable(ProgressDialog dialog) {
            progressDialog = dialog;
        }

        @Override
        public void run() {
            try {
                runOnUiThread(() -> eraseView.redo());
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }
}
