/*
 * Runs a one-screen image editor. A background photo is fitted into a centred frame, and image
 * stickers, two kinds of text sticker, a border overlay, a plain-colour background and photo
 * filters are layered over it. A save step renders the frame to a file and opens a share screen.
 * Most tools start another activity with startActivityForResult, and onActivityResult sends each
 * request code to the loader or sticker method that applies its result. Backgrounds go from a path
 * or URL through the image loader into sourceBitmap, are scaled into workingBitmap to fit the
 * cached canvas size, and are shown as previewBitmap, either as is or filtered. The sticker
 * touched last is held in selectedView, and every edit panel action checks its runtime type before
 * acting.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.multitouch.TouchCallback;
import com.android.objects.FilterEffectItem;
import com.android.objects.MetaDataCategory;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views.SnapTextView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views.StickerImageView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views.TextStickerView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.BitmapLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.FontProvider;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.UriPathResolver;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.FilterAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.FontAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.prompts.AppPrompts;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers such as getActivity, processDirectAd, hasStoragePermission, requestStoragePermission and
 * the ad calls come from LocalBaseActivity; onCreate calls setActivity(this) before any of them
 * run.
 */
public class MainActivity extends LocalBaseActivity {

    static {
        // Runs once, when the class is first loaded. A missing native library is only logged.
        try {
            System.loadLibrary("NativeImageProcessor");
        } catch (UnsatisfiedLinkError e) {
            // The filters in use are plain Java, so the editor runs without the library.
            Logger.logException(e);
        }
    }

    /**
     * Tag for Logger debug output, taken from the runtime simple class name.
     */
    private String logTag = this.getClass().getSimpleName();

    /**
     * Shared image loader instance, used for backgrounds, borders, stickers, tattoos, textures and
     * filter thumbnails; it stays null if getInstance throws in initImageLoader.
     */
    private ImageLoader imageLoader;
    /**
     * Shows the toast in cropSelectedImage when the picked file is not on disk.
     */
    private AppPrompts messageHelper = new AppPrompts();
    /**
     * imagePath and cropPath describe the current background, and restoreBackground loads cropPath
     * only when both are non-empty. They come from the launching intent and are replaced by crop,
     * erase and gallery results. textPath comes only from the intent and becomes a text sticker
     * shortly after start.
     */
    private String imagePath, cropPath, textPath;

    /**
     * Container of the horizontal filter strip; it is hidden at start, opened by the effects
     * button and closed by its close button, hideAllViews or back press.
     */
    private LinearLayout effectDrawer;
    private RecyclerView filtersRecycler;

    private FrameLayout canvasFrame;
    private ImageView backgroundImage;

    /**
     * sourceBitmap is the background as loaded, and workingBitmap is the copy scaled by
     * fitBitmapToCanvas. previewBitmap is what the background view shows: either the same object
     * as workingBitmap or a filtered copy of it.
     */
    private Bitmap sourceBitmap, workingBitmap, previewBitmap;

    private FilterAdapter filterAdapter;
    /**
     * Set when the filter list build starts, so effectsClick builds the list only the first time
     * the drawer is opened.
     */
    private boolean filtersLoaded;

    /**
     * Set by edits that change the canvas and cleared only after a save returns a non-empty path;
     * onBackPressed uses it to choose between the save prompt and leaving at once.
     */
    boolean hasUnsavedChanges = false;

    /**
     * Parent of every sticker view: new stickers are added here and deleted ones are removed from
     * here.
     */
    protected FrameLayout stickerContainer;

    /**
     * opacitySeek sets the alpha of text stickers and alphaSeek the alpha of image stickers; both
     * share seekListener, which tells them apart by seek bar id.
     */
    protected SeekBar opacitySeek;
    private SeekBar alphaSeek;

    /**
     * Turns font names into typefaces and supplies the default font name given to new text
     * stickers.
     */
    protected FontProvider fontProvider;

    /**
     * selectedView is the sticker that last received a touch, or null; textEditPanel and
     * imageEditPanel are the per-type tool panels shown for it.
     */
    protected View selectedView, textEditPanel, imageEditPanel;

    /**
     * Panel with the lock, visibility, delete and close buttons that appears for any selected
     * sticker; onBackPressed checks whether it is visible before anything else.
     */
    private LinearLayout stickerEditPanel;
    private ImageView deleteStickerButton, closeStickerButton, visibleButton;
    private ImageView translateLockButton, zoomLockButton, rotateLockButton;

    /**
     * Built on first use by showLoadingDialog and reused after that.
     */
    private Dialog progressDialog;
    /**
     * Canvas size, cached the first time it is needed, where zero means not measured yet. Once set
     * it is never refreshed, so canvas size choices and background fitting both work from the
     * first measured size rather than from the current, possibly resized, frame.
     */
    private int canvasHeight, canvasWidth;

    /**
     * File resolved from the system picker result; cropSelectedImage checks that it exists.
     */
    private File selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppInitializer runs before setContentView and before any view or loader setup below.
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_main);
        // Registers this activity with the base class so that getActivity() works in the calls
        // that follow.
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The three optional extras are read before initViews, because initViews loads the
        // background from imagePath and cropPath straight away and schedules textPath as a
        // sticker.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            Logger.logDebug(logTag, "image_path::" + imagePath);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");
            Logger.logDebug(logTag, "crop_path::" + cropPath);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("text_path")) {
            textPath = getIntent().getExtras().getString("text_path");
            Logger.logDebug(logTag, "text_path::" + textPath);
        }
        // The loader must be fetched before initViews, which hands it to the FilterAdapter.
        initImageLoader();
        initViews();
        showBannerAd();
        checkInterstitialAd();
    }

    /**
     * Fetches the singleton loader; a failure is logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Finds every control and wires its listener, loads the starting background, then decides from
     * the stored meta_data JSON which menu entries to show.
     */
    private void initViews() {

        findViewById(R.id.img_save).setOnClickListener(this::onSaveClick);

        LinearLayout layAddTattoos = (LinearLayout) findViewById(R.id.lay_add_tattoos);
        layAddTattoos.setOnClickListener(tattoosClick);

        effectDrawer = (LinearLayout) findViewById(R.id.effect_drawer);
        effectDrawer.setVisibility(View.GONE);

        findViewById(R.id.img_close_effect).setOnClickListener(closeDrawerClick);

        filtersRecycler = (RecyclerView) findViewById(R.id.list_filters);
        filtersRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(getActivity(), imageLoader);
        filtersRecycler.setAdapter(filterAdapter);
        // A tapped filter goes straight to applyFilter; the Normal entry built by
        // createNormalFilter has no filter object assigned.
        filterAdapter.setOnFilterSelectedListener(filter -> applyFilter(filter));

        LinearLayout layAddSticker = (LinearLayout) findViewById(R.id.lay_add_sticker);
        layAddSticker.setOnClickListener(stickerClick);

        LinearLayout layAddText = (LinearLayout) findViewById(R.id.lay_add_text);
        layAddText.setOnClickListener(textClick);

        fontProvider = new FontProvider(getResources());
        stickerContainer = (FrameLayout) findViewById(R.id.main_sticker_view);

        // onStickerSelectedView, stickerEditClick and clearSelection show and hide both panels
        // according to the type of the selected view.
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);

        opacitySeek = (SeekBar) findViewById(R.id.opacity_seek);
        opacitySeek.setOnSeekBarChangeListener(seekListener);

        alphaSeek = (SeekBar) findViewById(R.id.sb_alpha);
        alphaSeek.setOnSeekBarChangeListener(seekListener);

        // Wires the buttons inside the text and image edit panels.
        bindTextEntityClicks();

        stickerEditPanel = (LinearLayout) findViewById(R.id.lay_edit_sticker);
        stickerEditPanel.setVisibility(View.GONE);

        translateLockButton = (ImageView) findViewById(R.id.img_sticker_translate_lock);
        translateLockButton.setOnClickListener(stickerEditClick);

        zoomLockButton = (ImageView) findViewById(R.id.img_sticker_zoom_lock);
        zoomLockButton.setOnClickListener(stickerEditClick);

        rotateLockButton = (ImageView) findViewById(R.id.img_sticker_rotate_lock);
        rotateLockButton.setOnClickListener(stickerEditClick);

        deleteStickerButton = (ImageView) findViewById(R.id.img_sticker_delete);
        deleteStickerButton.setOnClickListener(stickerEditClick);

        visibleButton = (ImageView) findViewById(R.id.img_sticker_visible);
        visibleButton.setOnClickListener(stickerEditClick);

        closeStickerButton = (ImageView) findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerEditClick);

        // canvasFrame is resized by canvas size choices and by background fitting, carries the
        // border as its foreground, and is the view SaveImageTask renders.
        canvasFrame = (FrameLayout) findViewById(R.id.frm_main);
        backgroundImage = (ImageView) findViewById(R.id.img_main_bg);

        findViewById(R.id.lay_add_phoho).setOnClickListener(addPhotoClick);

        findViewById(R.id.lay_add_bg_color).setOnClickListener(bgColorClick);
        findViewById(R.id.lay_photo_snap_text).setOnClickListener(snapTextClick);

        findViewById(R.id.lay_add_effects).setOnClickListener(effectsClick);

        LinearLayout layAddBorder = (LinearLayout) findViewById(R.id.lay_add_outline);
        layAddBorder.setOnClickListener(outlineClick);

        LinearLayout layAddBackground =
                (LinearLayout) findViewById(R.id.lay_add_bg_background);
        layAddBackground.setOnClickListener(backgroundClick);

        findViewById(R.id.lay_add_shayari).setOnClickListener(shayariClick);

        findViewById(R.id.lay_add_canvas_size).setOnClickListener(canvasSizeClick);

        // Loads the background now; restoreBackground falls back to the bundled asset when no crop
        // and image path were passed.
        restoreBackground();
        try {
            if (textPath != null && textPath.length() != 0) {
                try {
                    Logger.logDebug(logTag, "text_path::" + textPath);
                    // The text sticker from the intent is added 1.5 seconds later rather than at
                    // once. The Handler binds to the looper of the thread running initViews, which
                    // is the UI thread during onCreate.
                    Handler handler = new Handler();
                    handler.postDelayed(this::restoreTextPath, 1500);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageButton textureButton = (ImageButton) findViewById(R.id.text_entity_font_texture);
        // Each menu entry is visible only when its key in the stored meta_data JSON is present and
        // not JSON null; JSONObject.isNull is true for a missing key as well. With no stored data,
        // or data that fails to parse, all five entries stay hidden.
        if (AppUtils.readString(getActivity(), "meta_data", "").length() != 0) {
            String metaJson = AppUtils.readString(getActivity(), "meta_data", "");
            Logger.logDebug(logTag, "meta_data:" + metaJson);
            try {
                JSONObject metaObj = (new JSONObject(metaJson));
                if (!metaObj.isNull("stickers_category")) {
                    layAddSticker.setVisibility(View.VISIBLE);
                } else {
                    layAddSticker.setVisibility(View.GONE);
                }
                if (!metaObj.isNull("tattoos_category")) {
                    layAddTattoos.setVisibility(View.VISIBLE);
                } else {
                    layAddTattoos.setVisibility(View.GONE);
                }
                if (!metaObj.isNull("background_category")) {
                    layAddBackground.setVisibility(View.VISIBLE);
                } else {
                    layAddBackground.setVisibility(View.GONE);
                }
                if (!metaObj.isNull("border_category")) {
                    layAddBorder.setVisibility(View.VISIBLE);
                } else {
                    layAddBorder.setVisibility(View.GONE);
                }
                // The texture control is a button inside the text edit panel rather than a menu
                // item, but it follows the same rule.
                if (!metaObj.isNull("texture_category")) {
                    textureButton.setVisibility(View.VISIBLE);
                } else {
                    textureButton.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                layAddSticker.setVisibility(View.GONE);
                layAddTattoos.setVisibility(View.GONE);
                layAddBackground.setVisibility(View.GONE);
                layAddBorder.setVisibility(View.GONE);
                textureButton.setVisibility(View.GONE);
            }
        } else {
            layAddSticker.setVisibility(View.GONE);
            layAddTattoos.setVisibility(View.GONE);
            layAddBackground.setVisibility(View.GONE);
            layAddBorder.setVisibility(View.GONE);
            textureButton.setVisibility(View.GONE);
        }
    }

    /**
     * The listener fields are created together with the activity instance, so they already exist
     * when initViews attaches them.
     */
    View.OnClickListener addPhotoClick = this::onPhotoClick;

    /**
     * Closes the filter drawer only; any filter already applied stays on the background.
     */
    View.OnClickListener closeDrawerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (effectDrawer.getVisibility() == View.VISIBLE)
                effectDrawer.setVisibility(View.GONE);
        }
    };

    private void onSaveClick(View view) {
        saveImage();
    }

    View.OnClickListener effectsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselects any sticker and builds the filter list the first time. hideAllViews has
            // already hidden the drawer, so the test below finds it hidden and the drawer opens;
            // closing is left to the close button and back press.
            clearSelection();
            hideAllViews(null);
            if (!filtersLoaded)
                loadFilters();

            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);

            } else {
                effectDrawer.setVisibility(View.VISIBLE);
            }

        }
    };

    View.OnClickListener canvasSizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A frame that is not laid out yet reads as zero, so the value stays uncached and is
            // read again next time.
            if (canvasHeight == 0) {
                canvasHeight = canvasFrame.getHeight();
            }
            if (canvasWidth == 0) {
                canvasWidth = canvasFrame.getWidth();
            }
            Logger.logDebug(logTag, "newLayout frm_main_lHeight:" + canvasHeight);
            Logger.logDebug(logTag, "newLayout frm_main_lWeight:" + canvasWidth);
            clearSelection();
            // The frame size is cached before the dialog opens so that onCanvasSizeSelected has a
            // base to scale from.
            hideAllViews(null);
            showCanvasSizeDialog();
        }
    };

    /**
     * Applies a filter chosen in the strip to the fitted background. A null filter (the "Normal"
     * entry) shows the unfiltered background again. Any exception, including having no background
     * yet, is logged and the displayed image is left as it was.
     */
    private void applyFilter(com.zomato.photofilters.imageprocessors.Filter filter) {
        if (filter != null) {
            try {
                hasUnsavedChanges = true;
                // The filter works on a mutable ARGB_8888 copy, so workingBitmap stays unfiltered
                // and filters never stack: picking one filter after another applies only the
                // second.
                previewBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                backgroundImage.setImageBitmap(filter.processFilter(previewBitmap));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (workingBitmap != null) {
            // Normal case: previewBitmap again becomes the same object as workingBitmap.
            previewBitmap = workingBitmap;
            backgroundImage.setImageBitmap(workingBitmap);
        }
    }

    /**
     * Runs from the 1.5 second post in initViews, after textPath has been checked to be non-empty.
     */
    private void restoreTextPath() {
        addTextSticker(textPath);
    }

    private void restoreBackground() {

        if (cropPath != null && cropPath.length() != 0) {
            if (imagePath != null && imagePath.length() != 0) {
                Logger.logDebug(logTag, "crop_path::" + cropPath);
                Logger.logDebug(logTag, "image_path::" + imagePath);
                try {
                    if (cropPath.startsWith("https://") || cropPath.startsWith("http://")) {
                        loadBackground(cropPath);
                    } else {
                        Bitmap bgBitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), cropPath, "png");
                        if (bgBitmap != null) {
                            applyBackground(bgBitmap);
                        } else {
                            loadBackground("file:///" + cropPath);
                        }
                    }
                } catch (Exception e) {
                    // An exception is printed and no background is loaded; the default asset is
                    // not tried either.
                    e.printStackTrace();
                }
                // Returning here keeps the default asset from replacing a crop, whether that crop
                // loaded or failed.
                return;
            }
        }
        loadBackground("assets://backgroud_t109.jpg");
    }

    /**
     * Shows or hides one shared loading dialog that cannot be cancelled. Calls are not counted:
     * after two loads have each called show(true), the first show(false) hides it. Asking to show
     * a dialog that is already showing does nothing.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    // A window feature must be requested before setContentView on the dialog, so
                    // this order is required.
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // A transparent window background leaves only the custom layout visible.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar customProgress = (ProgressBar) window.findViewById(R.id.custom_progress);
                        customProgress.setIndeterminateDrawable(new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    View.OnClickListener shayariClick = this::onShayariClick;

    View.OnClickListener textClick = this::onTextClick;

    View.OnClickListener tattoosClick = this::onTattooClick;

    View.OnClickListener snapTextClick = this::onSnapTextClick;

    View.OnClickListener stickerClick = this::onStickerClick;

    /**
     * Lists the CanvasSize array, and the tapped index goes to onCanvasSizeSelected; any error
     * while building the dialog is logged.
     */
    private void showCanvasSizeDialog() {
        try {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_canvas_size).titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).cancelable(true).items(R.array.CanvasSize).itemsCallback((dialog, v, which, text) -> onCanvasSizeSelected(dialog, v, which, text)).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Turns the list index into a frame size based on the cached canvasWidth and canvasHeight. Odd
     * indexes 3 to 9 shrink the height and even indexes 4 to 10 shrink the width, by 0.75, 0.8,
     * 0.625 or 0.5625. Index 2 makes a square from the width, and 1 matches the fitted background
     * or falls back to full size. Index 0, or any other value, restores the full cached size.
     */
    private void onCanvasSizeSelected(MaterialDialog dialog, View v, int which, CharSequence text) {
        if (which == 10) {

            int calculatedWidth;

            // Example: a cached width of 1080 gives (int)(1080 * 0.5625) = 607, and the height
            // stays at the cached value. The base never changes, so picking the same size twice
            // gives the same result instead of shrinking again.
            calculatedWidth = (int) (canvasWidth * 0.5625F);

            Logger.logDebug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
            setCanvasSize(calculatedWidth, canvasHeight);
        } else if (which == 9) {
            int calculatedHeight;

            // Example: a cached height of 1500 gives (int)(1500 * 0.5625) = 843, since the cast
            // truncates 843.75.
            calculatedHeight = (int) (canvasHeight * 0.5625F);
            Logger.logDebug(logTag, "newLayout calculatedHeight:" + calculatedHeight);

            setCanvasSize(canvasWidth, calculatedHeight);

        } else if (which == 8) {
            int calculatedWidth;
            // Example: a cached width of 1080 gives (int)(1080 * 0.625) = 675.
            calculatedWidth = (int) (canvasWidth * 0.625F);
            Logger.logDebug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
            //setting new layout size
            setCanvasSize(calculatedWidth, canvasHeight);

        } else if (which == 7) {
            int calculatedHeight;

            // Example: a cached height of 1500 gives (int)(1500 * 0.625) = 937.
            calculatedHeight = (int) (canvasHeight * 0.625F);
            Logger.logDebug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
            //setting new layout size
            setCanvasSize( canvasWidth,calculatedHeight);

        } else if (which == 6) {
            int calculatedWidth;
            // Example: a cached width of 1080 gives (int)(1080 * 0.8) = 864.
            calculatedWidth = (int) (canvasWidth * 0.8F);
            Logger.logDebug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
            //setting new layout size
            setCanvasSize(calculatedWidth, canvasHeight);

        } else if (which == 5) {
            int calculatedHeight;

            // Example: a cached height of 1500 gives (int)(1500 * 0.8) = 1200.
            calculatedHeight = (int) (canvasHeight * 0.8F);
            Logger.logDebug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
            //setting new layout size
            setCanvasSize(canvasWidth, calculatedHeight);

        } else if (which == 4) {
            int calculatedWidth;
            // Example: a cached width of 1080 gives (int)(1080 * 0.75) = 810.
            calculatedWidth = (int) (canvasWidth * 0.75F);
            Logger.logDebug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
            //setting new layout size
            setCanvasSize(calculatedWidth, canvasHeight);

        } else if (which == 3) {
            int calculatedHeight;
            // Example: a cached height of 1500 gives (int)(1500 * 0.75) = 1125.
            calculatedHeight = (int) (canvasHeight * 0.75F);
            Logger.logDebug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
            //setting new layout size
            setCanvasSize(canvasWidth, calculatedHeight);

        } else if (which == 2) {
            // Square: a canvas 1080 wide becomes 1080 by 1080, whatever the cached height.
            setCanvasSize(canvasWidth, canvasWidth);

        } else if (which == 1) {
            // Matches the fitted background, which fitBitmapToCanvas has already sized to fit the
            // cached canvas; with no background yet the full cached size is used.
            if (workingBitmap != null) {
                setCanvasSize(workingBitmap.getWidth(), workingBitmap.getHeight());
            } else {
                setCanvasSize(canvasWidth, canvasHeight);
            }
        } else {
            setCanvasSize(canvasWidth, canvasHeight);
        }
    }

    /**
     * Posts to the frame so that the new size is applied on a later pass of the UI thread rather
     * than inside the dialog callback.
     */
    private void setCanvasSize(int newLayoutWidth, int newLayoutHeight) {
        Logger.logDebug(logTag, "newLayoutWidth:" + newLayoutWidth);
        Logger.logDebug(logTag, "newLayoutHeight:" + newLayoutHeight);
        canvasFrame.post(() -> applyLayoutSize(newLayoutWidth, newLayoutHeight));
    }

    /**
     * One LayoutParams object is shared by the frame and the background view, so both get the same
     * size and are centred.
     */
    private void applyLayoutSize(int newLayoutWidth, int newLayoutHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newLayoutWidth, newLayoutHeight);
        params.gravity = Gravity.CENTER;
        canvasFrame.setLayoutParams(params);
        backgroundImage.setLayoutParams(params);
    }

    /**
     * Marks the canvas as changed at the tap, before any text is typed, so backing out of the
     * keyboard still counts as a change for onBackPressed. The keyboard launch is handed to
     * processDirectAd as a callback rather than started here.
     */
    private void onTextClick(View view) {
        try {
            clearSelection();
            hideAllViews(null);
            hasUnsavedChanges = true;
            processDirectAd(this::openTextKeyboard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 888: a RESULT_OK with a non-empty shayari_path becomes a new text sticker.
     */
    private void openTextKeyboard() {
        Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
        startActivityForResult(intent, 888);
    }

    private void onShayariClick(View view) {
        try {
            clearSelection();
            hideAllViews(null);
            hasUnsavedChanges = true;
            processDirectAd(this::openShayariCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares request code 888 with openTextKeyboard, so onActivityResult treats a picked shayari
     * and typed text the same way, through the shayari_path extra.
     */
    private void openShayariCategory() {
        Intent intent = new Intent(getActivity(), ShayariMainCategoryActivity.class);
        intent.putExtra("is_select", true);
        startActivityForResult(intent, 888);
    }

    /**
     * Unlike the plain text button, this does not set hasUnsavedChanges; addSnapText sets it once
     * text comes back.
     */
    private void onSnapTextClick(View view) {
        try {
            hideAllViews(null);
            clearSelection();
            processDirectAd(this::openSnapTextKeyboard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 318 adds a SnapTextView instead of a TextStickerView.
     */
    private void openSnapTextKeyboard() {
        Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
        startActivityForResult(intent, 318);
    }

    /**
     * Tattoos come back under request 316 and are added as image stickers by the same path as
     * stickers.
     */
    private void onTattooClick(View view) {
        try {
            clearSelection();
            hideAllViews(null);
            processDirectAd(this::openTattoos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTattoos() {
        Intent intent = new Intent(getActivity(), TattoosActivity.class);
        startActivityForResult(intent, 316);
    }

    /**
     * Stickers come back under request 311 as sticker_path and are added by addStickerFromPath.
     */
    private void onStickerClick(View view) {
        clearSelection();
        hideAllViews(null);
        processDirectAd(this::openStickers);
    }

    private void openStickers() {
        Intent intent = new Intent(getActivity(), StickerActivity.class);
        startActivityForResult(intent, 311);
    }

    /**
     * One listener for all six buttons of stickerEditPanel, told apart by view identity. For
     * visibility and the three locks, each known sticker type gets the same toggle; an unknown
     * type, or no selection at all, just clears the selection.
     */
    View.OnClickListener stickerEditClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Snap text has its own delete dialog, and any other non-null selection gets the
            // generic one; both remove selectedView from stickerContainer on confirm.
            if (v == deleteStickerButton) {
                if (selectedView instanceof SnapTextView) {
                    showSnapTextDeleteDialog();
                } else if (selectedView != null) {
                    showStickerDeleteDialog();
                }
            } else if (v == visibleButton) {
                // The visibility toggle reads the type's edit panel as the current state. A
                // visible panel is hidden, the eye icon switches to invisible, and GONE is
                // recorded with setViewVisibility; onStickerSelectedView reads that on the next
                // touch to decide whether to reopen the panel. In each branch the other type's
                // panel is hidden afterwards.
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView currentStickerView = (TextStickerView) selectedView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            currentStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            currentStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else if (selectedView instanceof StickerImageView) {
                        StickerImageView currentStickerView = (StickerImageView) selectedView;
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            currentStickerView.setViewVisibility(View.GONE);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            currentStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }

                    } else if (selectedView instanceof SnapTextView) {
                        SnapTextView currentStickerView = (SnapTextView) selectedView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            currentStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            currentStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }
            } else if (v == zoomLockButton) {
                // Each lock button flips one transform flag on the selected view and shows the
                // matching icon; the _enable icons appear while that transform is disabled, that
                // is, while the lock is on.
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView stickerView = (TextStickerView) selectedView;
                        if (stickerView.getScaleEnabled()) {
                            stickerView.setScaleEnabled(false);
                            zoomLockButton.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            stickerView.setScaleEnabled(true);
                            zoomLockButton.setImageResource(R.drawable.ic_menu_zoom);
                        }
                    } else if (selectedView instanceof StickerImageView) {
                        StickerImageView stickerView = (StickerImageView) selectedView;
                        if (stickerView.getScaleEnabled()) {
                            stickerView.setScaleEnabled(false);
                            zoomLockButton.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            stickerView.setScaleEnabled(true);
                            zoomLockButton.setImageResource(R.drawable.ic_menu_zoom);
                        }

                    } else if (selectedView instanceof SnapTextView) {
                        SnapTextView stickerView = (SnapTextView) selectedView;
                        if (stickerView.getScaleEnabled()) {
                            stickerView.setScaleEnabled(false);
                            zoomLockButton.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            stickerView.setScaleEnabled(true);
                            zoomLockButton.setImageResource(R.drawable.ic_menu_zoom);
                        }
                    } else {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }
            } else if (v == rotateLockButton) {
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView stickerView = (TextStickerView) selectedView;
                        if (stickerView.getRotateEnabled()) {
                            stickerView.setRotateEnabled(false);
                            rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            stickerView.setRotateEnabled(true);
                            rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }
                    } else if (selectedView instanceof StickerImageView) {
                        StickerImageView stickerView = (StickerImageView) selectedView;
                        if (stickerView.getRotateEnabled()) {
                            stickerView.setRotateEnabled(false);
                            rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            stickerView.setRotateEnabled(true);
                            rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }

                    } else if (selectedView instanceof SnapTextView) {
                        SnapTextView stickerView = (SnapTextView) selectedView;
                        if (stickerView.getRotateEnabled()) {
                            stickerView.setRotateEnabled(false);
                            rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            stickerView.setRotateEnabled(true);
                            rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }
                    } else {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }
            } else if (v == translateLockButton) {
                if (selectedView != null) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView stickerView = (TextStickerView) selectedView;
                        if (stickerView.getTranslateEnabled()) {
                            stickerView.setTranslateEnabled(false);
                            translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            stickerView.setTranslateEnabled(true);
                            translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock);
                        }
                    } else if (selectedView instanceof StickerImageView) {
                        StickerImageView stickerView = (StickerImageView) selectedView;
                        if (stickerView.getTranslateEnabled()) {
                            stickerView.setTranslateEnabled(false);
                            translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            stickerView.setTranslateEnabled(true);
                            translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock);
                        }

                    } else if (selectedView instanceof SnapTextView) {
                        SnapTextView stickerView = (SnapTextView) selectedView;
                        if (stickerView.getTranslateEnabled()) {
                            stickerView.setTranslateEnabled(false);
                            translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            stickerView.setTranslateEnabled(true);
                            translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock);
                        }
                    } else {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }
            } else if (v == closeStickerButton) {
                clearSelection();
            }
        }
    };

    View.OnClickListener bgColorClick = this::onBgColorClick;

    /**
     * Each edit panel button gets a named handler here, and each handler only forwards to its
     * action below.
     */
    private void onTextSizeUpClick(View view) {
        increaseTextSize();
    }

    private void onTextSizeDownClick(View view) {
        decreaseTextSize();
    }

    private void onTextColorClick(View view) {
        pickTextColor();
    }

    private void onFontClick(View view) {
        showFontDialog();
    }

    private void onTextEditClick(View view) {
        openTextEditor();
    }

    private void onTextureClick(View view) {
        openTexturePicker();
    }

    private void onBringTextFrontClick(View view) {
        bringTextToFront();
    }

    private void onImageColorClick(View view) {
        pickImageColor();
    }

    private void onImageBringFrontClick(View view) {
        bringImageToFront();
    }

    private void onImageColorResetClick(View view) {
        resetImageColor();
    }

    private void onFontStyleClick(View view) {
        showFontStyleDialog();
    }

    /**
     * Covers both panels. The text actions change only a TextStickerView or SnapTextView, and the
     * image actions only a StickerImageView. With any other selection, some actions still open
     * their dialog, but the choice changes nothing.
     */
    private void bindTextEntityClicks() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(this::onTextSizeUpClick);
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(this::onTextSizeDownClick);
        findViewById(R.id.text_entity_color_change).setOnClickListener(this::onTextColorClick);
        findViewById(R.id.text_entity_font_change).setOnClickListener(this::onFontClick);
        findViewById(R.id.text_entity_edit).setOnClickListener(this::onTextEditClick);
        findViewById(R.id.text_entity_font_texture).setOnClickListener(this::onTextureClick);
        findViewById(R.id.text_entity_bring_front).setOnClickListener(this::onBringTextFrontClick);
        findViewById(R.id.image_entity_color_change).setOnClickListener(this::onImageColorClick);
        findViewById(R.id.image_entity_bring_front).setOnClickListener(this::onImageBringFrontClick);
        findViewById(R.id.image_entity_color_reset).setOnClickListener(this::onImageColorResetClick);
        findViewById(R.id.text_entity_font_style).setOnClickListener(this::onFontStyleClick);
    }

    /**
     * Raises the stored size by 2 and applies it in dip, so 20 becomes 22. The logged getTextSize
     * is in pixels, so on a screen with density 2 a size of 22 dip logs 44.
     */
    private void increaseTextSize() {
        if (selectedView instanceof TextStickerView) {
            TextStickerView stickerView = (TextStickerView) selectedView;
            stickerView.increaseFontSize(2);
            stickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerView.getFontSize());
            Logger.logDebug(logTag, "TextSize::" + stickerView.getTextSize());
        } else if (selectedView instanceof SnapTextView) {
            SnapTextView stickerView = (SnapTextView) selectedView;
            stickerView.increaseFontSize(2);
            stickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerView.getSnapTextFontSize());
            Logger.logDebug(logTag, "TextSize::" + stickerView.getTextSize());
        }
    }

    /**
     * Lowers the stored size by 2, so 22 goes back to 20, and applies it in dip the same way.
     */
    private void decreaseTextSize() {
        if (selectedView instanceof TextStickerView) {
            TextStickerView stickerView = (TextStickerView) selectedView;
            stickerView.decreaseFontSize(2);
            stickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerView.getFontSize());
            Logger.logDebug(logTag, "TextSize::" + stickerView.getTextSize());
        } else if (selectedView instanceof SnapTextView) {
            SnapTextView stickerView = (SnapTextView) selectedView;
            stickerView.decreaseFontSize(2);
            stickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerView.getSnapTextFontSize());
            Logger.logDebug(logTag, "TextSize::" + stickerView.getTextSize());
        }
    }

    /**
     * Starting colour of the background colour picker; every confirmed choice replaces it, so the
     * picker reopens at the last background colour.
     */
    private int defaultColor = 0x80FFA86F;

    /**
     * Opens the colour wheel at the selected text's current colour, or at the fixed default when
     * no text is selected; OK goes to onTextColorPicked, and cancel does nothing.
     */
    private void pickTextColor() {
        int initialColor = 0x80FFA86F;
        try {
            if (selectedView instanceof TextStickerView) {
                TextStickerView stickerView = (TextStickerView) selectedView;
                initialColor = stickerView.getFontColor();
            } else if (selectedView instanceof SnapTextView) {
                SnapTextView stickerView = (SnapTextView) selectedView;
                initialColor = stickerView.getSnapTextColor();
            }
            com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.select_color).initialColor(initialColor).wheelType(com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerView.WheelType.CIRCLE).density(6).setPositiveButton(R.string.btn_ok, (dialog, lastSelectedColor, allColors) -> onTextColorPicked(dialog, lastSelectedColor, allColors))
                    .setNegativeButton(R.string.btn_cancel, MainActivity::noOpTextColorCancel).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be passed as a method reference; it is the cancel handler of the background
     * colour picker.
     */
    private static void dismissOnCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Cancel handler of the image tint picker.
     */
    private static void noOpDialogClick(DialogInterface dialog, int which) {
        //Stub intentionally left blank
    }

    /**
     * Stores the colour, then replaces any texture shader with one built from a bitmap of that
     * colour. setTextColor is not called here, so the new colour reaches the screen only through
     * that shader, which also replaces a texture chosen earlier.
     */
    private void onTextColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        try {
            if (selectedView instanceof TextStickerView) {
                TextStickerView stickerView = (TextStickerView) selectedView;
                stickerView.setFontColor(selectedColor);
                applyTexture(AppUtils.createColorBitmap(stickerView.getFontColor()));
            } else if (selectedView instanceof SnapTextView) {
                SnapTextView stickerView = (SnapTextView) selectedView;
                stickerView.setSnapTextColor(selectedColor);
                applyTexture(AppUtils.createColorBitmap(stickerView.getSnapTextColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so the adapter's click callback can dismiss the dialog it belongs to.
     */
    MaterialDialog fontDialog = null;

    /**
     * Builds the list from fontProvider.getFontNames; onFontSelected uses the tapped position as
     * an index into that same list.
     */
    private void showFontDialog() {
        try {

            List<String> fontNames = fontProvider.getFontNames();
            FontAdapter fontAdapter = new FontAdapter(fontNames, fontProvider);
            fontAdapter.setOnItemClickedListener(position -> onFontSelected(fontNames, position));
            fontDialog = new MaterialDialog.Builder(getActivity()).title(R.string.select_font).titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).cancelable(true).adapter(fontAdapter, null).build();
            fontDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog first, then stores the chosen name on the selected text and applies the
     * typeface resolved from it.
     */
    private void onFontSelected(List<String> fontNames, int position) {
        fontDialog.dismiss();
        if (selectedView instanceof TextStickerView) {
            TextStickerView stickerView = (TextStickerView) selectedView;
            stickerView.setFontTypeface(fontNames.get(position));
            stickerView.setTypeface(fontProvider.getTypeface(stickerView.getFontTypeface()));
        } else if (selectedView instanceof SnapTextView) {
            SnapTextView stickerView = (SnapTextView) selectedView;
            stickerView.setSnapTextTypeface(fontNames.get(position));
            stickerView.setTypeface(fontProvider.getTypeface(stickerView.getSnapTextTypeface()));
        }
    }

    /**
     * Opens the keyboard with the selected text passed in editor_text_arg. The edited text comes
     * back under 777 for a TextStickerView or 319 for a SnapTextView. It replaces the text of
     * whatever is selected at that point, if that is still the matching type.
     */
    private void openTextEditor() {
        if (selectedView instanceof TextStickerView) {
            TextStickerView stickerView = (TextStickerView) selectedView;
            processDirectAd(() -> openTextStickerEditor(stickerView));
        } else if (selectedView instanceof SnapTextView) {
            SnapTextView stickerView = (SnapTextView) selectedView;
            processDirectAd(() -> openSnapTextEditor(stickerView));
        }
    }

    private void openTextStickerEditor(TextStickerView stickerView) {
        Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
        intent.putExtra("editor_text_arg", stickerView.getFontText());
        startActivityForResult(intent, 777);
    }

    private void openSnapTextEditor(SnapTextView stickerView) {
        Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
        intent.putExtra("editor_text_arg", stickerView.getSnapText());
        startActivityForResult(intent, 319);
    }

    /**
     * Both text types use request 317, and the result is applied to whatever is selected when
     * TextureActivity returns.
     */
    private void openTexturePicker() {
        if (selectedView instanceof TextStickerView) {
            processDirectAd(this::openTextTexture);
        } else if (selectedView instanceof SnapTextView) {
            processDirectAd(this::openSnapTextTexture);
        }
    }

    private void openTextTexture() {
        Intent intent = new Intent(getActivity(), TextureActivity.class);
        startActivityForResult(intent, 317);
    }

    private void openSnapTextTexture() {
        Intent intent = new Intent(getActivity(), TextureActivity.class);
        startActivityForResult(intent, 317);
    }

    /**
     * For a TextStickerView this raises it above its siblings; for a SnapTextView the same button
     * opens the background colour picker instead.
     */
    private void bringTextToFront() {
        if (selectedView instanceof TextStickerView) {
            TextStickerView stickerView = (TextStickerView) selectedView;
            stickerView.bringToFront();
            stickerContainer.invalidate();
        } else if (selectedView instanceof SnapTextView) {
            showSnapBackgroundPicker();
        }
    }

    /**
     * Starts at the current background colour of the selected snap text; OK stores the new colour
     * and applies it with setBackgroundColor.
     */
    private void showSnapBackgroundPicker() {
        int initialColor = 0x80FFA86F;
        try {
            if (selectedView instanceof SnapTextView) {
                SnapTextView stickerView = (SnapTextView) selectedView;
                initialColor = stickerView.getSnapTextBackgroundColor();
            }
            com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.select_color).initialColor(initialColor).wheelType(com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerView.WheelType.CIRCLE).density(6).setPositiveButton(R.string.btn_ok, (dialog, lastSelectedColor, allColors) -> onSnapBackgroundPicked(dialog, lastSelectedColor, allColors))
                    .setNegativeButton(R.string.btn_cancel, MainActivity::noOpSnapBackgroundCancel).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void noOpSnapBackgroundCancel(DialogInterface dialog, int which) {
        //Stub intentionally left blank
    }

    private void onSnapBackgroundPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        try {
            if (selectedView instanceof SnapTextView) {
                SnapTextView stickerView = (SnapTextView) selectedView;
                stickerView.setSnapTextBackgroundColor(selectedColor);
                stickerView.setBackgroundColor(stickerView.getSnapTextBackgroundColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTexturePath(String image_path) {
        if (image_path != null && image_path.length() != 0) {
            Logger.logDebug(logTag, "image_path:" + image_path);
            if (image_path.equalsIgnoreCase("assets://border_00.png")) {
                try {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView stickerView = (TextStickerView) selectedView;
                        applyTexture(AppUtils.createColorBitmap(stickerView.getFontColor()));
                    } else if (selectedView instanceof SnapTextView) {
                        SnapTextView stickerView = (SnapTextView) selectedView;
                        applyTexture(AppUtils.createColorBitmap(stickerView.getSnapTextColor()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A failed or cancelled load only hides the dialog, and the current texture stays.
                imageLoader.loadImage(image_path, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.logDebug(logTag, "onLoadingStarted");
                        showLoadingDialog(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        Logger.logDebug(logTag, "onLoadingFailed");
                        showLoadingDialog(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.logDebug(logTag, "Image Loaded");
                        showLoadingDialog(false);
                        applyTexture(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.logDebug(logTag, "onLoadingCancelled");
                        showLoadingDialog(false);
                    }
                });
            }
        }
    }

    /**
     * Raises the image sticker above its siblings in stickerContainer and invalidates the
     * container so the new order is drawn.
     */
    private void bringImageToFront() {
        if (selectedView instanceof StickerImageView) {
            StickerImageView stickerView = (StickerImageView) selectedView;
            stickerView.bringToFront();
            stickerContainer.invalidate();
        }
    }

    /**
     * Removes the tint and stores the fixed default as the layer colour, so the next tint picker
     * opens at that default.
     */
    private void resetImageColor() {
        if (selectedView instanceof StickerImageView) {
            StickerImageView stickerView = (StickerImageView) selectedView;
            stickerView.setColorFilter(null);
            stickerView.setLayerColor(0x80FFA86F);
        }
    }

    /**
     * Only a StickerImageView opens the picker, which starts at its stored layer colour.
     */
    private void pickImageColor() {
        try {
            if (selectedView instanceof StickerImageView) {
                StickerImageView stickerView = (StickerImageView) selectedView;
                int initialColor = stickerView.getLayerColor();
                com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.select_color).initialColor(initialColor).wheelType(com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerView.WheelType.CIRCLE).density(6).setPositiveButton(R.string.btn_ok, (dialog, lastSelectedColor, allColors) -> onImageColorPicked(dialog, lastSelectedColor, allColors))
                        .setNegativeButton(R.string.btn_cancel, MainActivity::noOpDialogClick).build().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onImageColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        try {
            applyColorFilter(selectedColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the selected image with SRC_ATOP, which paints the colour over the image's opaque
     * pixels and leaves its transparent ones clear, then records the colour for the next picker. A
     * non-null selection of another type makes the cast throw; the exception is printed and
     * nothing changes.
     */
    public void applyColorFilter(int selectedColor) {
        try {
            if (selectedView != null) {
                Logger.logDebug(logTag, "updateStickerImageColorFilter currentStickerView != null");
                StickerImageView stickerView = (StickerImageView) selectedView;
                stickerView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                stickerView.setLayerColor(selectedColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any selection by turning off the three transform flags of the selected sticker and
     * hiding its panels. If the type's own panel was open, GONE is recorded on the view, so the
     * next touch reopens the sticker panel without the type panel until the eye button is used.
     * selectedView is null afterwards in every case.
     */
    public void clearSelection() {
        if (selectedView != null) {
            if (selectedView instanceof TextStickerView) {
                TextStickerView stickerView = (TextStickerView) selectedView;
                // With all three flags off, onStickerSelectedView later shows every lock icon in
                // its locked form until the user unlocks one.
                stickerView.setTranslateEnabled(false);
                stickerView.setRotateEnabled(false);
                stickerView.setScaleEnabled(false);
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    stickerView.setViewVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            } else if (selectedView instanceof StickerImageView) {
                StickerImageView stickerView = (StickerImageView) selectedView;
                stickerView.setTranslateEnabled(false);
                stickerView.setRotateEnabled(false);
                stickerView.setScaleEnabled(false);
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    stickerView.setViewVisibility(View.GONE);
                }
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }

            } else if (selectedView instanceof SnapTextView) {
                SnapTextView stickerView = (SnapTextView) selectedView;
                stickerView.setTranslateEnabled(false);
                stickerView.setRotateEnabled(false);
                stickerView.setScaleEnabled(false);
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    stickerView.setViewVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            } else {
                // A selection of unknown type: the eye icon is reset and all panels are hidden.
                visibleButton.setImageResource(R.drawable.ic_menu_visible);
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            }
        } else {
            visibleButton.setImageResource(R.drawable.ic_menu_visible);
            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }
            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }
            if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                stickerEditPanel.setVisibility(View.GONE);
            }
        }
        selectedView = null;
    }

    /**
     * Only user drags are applied. The setProgress calls in onStickerSelectedView also fire this
     * listener, but with fromUser false, so they do not write back to the sticker.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.opacity_seek) {
                if (fromUser) {
                    if (selectedView instanceof TextStickerView) {
                        TextStickerView stickerView = (TextStickerView) selectedView;
                        // The progress becomes the layer alpha, and the View alpha is that value
                        // divided by 255: 128 gives about 0.50, and 255 is fully opaque.
                        stickerView.setLayerAlpha(progress);
                        stickerView.setAlpha(stickerView.getLayerAlpha() / 255.0f);
                    } else if (selectedView instanceof SnapTextView) {
                        SnapTextView stickerView = (SnapTextView) selectedView;
                        stickerView.setLayerAlpha(progress);
                        stickerView.setAlpha(stickerView.getLayerAlpha() / 255.0f);
                    }
                }
            } else if (id == R.id.sb_alpha) {
                if (fromUser) {
                    if (selectedView instanceof StickerImageView) {
                        StickerImageView stickerView = (StickerImageView) selectedView;
                        stickerView.setLayerAlpha(progress);
                        stickerView.setAlpha(stickerView.getLayerAlpha() / 255.0f);
                    }
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Lists the ArrayFontStyle items; the tapped index goes to onFontStyleSelected.
     */
    private void showFontStyleDialog() {
        try {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_font_style).titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).cancelable(true).items(R.array.ArrayFontStyle).itemsCallback((dialog, v, which, text) -> onFontStyleSelected(dialog, v, which, text)).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Index 1 is bold, 2 italic and 3 bold italic, and any other index is normal. Each choice
     * starts again from fontProvider's typeface for the stored font name, so a style replaces the
     * previous one rather than adding to it.
     */
    private void onFontStyleSelected(MaterialDialog dialog, View v, int which, CharSequence text) {
        if (selectedView instanceof TextStickerView) {
            TextStickerView stickerView = (TextStickerView) selectedView;
            if (which == 3) {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getFontTypeface()), Typeface.BOLD_ITALIC);
                stickerView.invalidate();
            } else if (which == 2) {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getFontTypeface()), Typeface.ITALIC);
                stickerView.invalidate();
            } else if (which == 1) {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getFontTypeface()), Typeface.BOLD);
                stickerView.invalidate();
            } else {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getFontTypeface()), Typeface.NORMAL);
                stickerView.invalidate();
            }
        } else if (selectedView instanceof SnapTextView) {
            SnapTextView stickerView = (SnapTextView) selectedView;
            if (which == 3) {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getSnapTextTypeface()), Typeface.BOLD_ITALIC);
                stickerView.invalidate();
            } else if (which == 2) {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getSnapTextTypeface()), Typeface.ITALIC);
                stickerView.invalidate();
            } else if (which == 1) {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getSnapTextTypeface()), Typeface.BOLD);
                stickerView.invalidate();
            } else {
                stickerView.setTypeface(fontProvider.getTypeface(stickerView.getSnapTextTypeface()), Typeface.NORMAL);
                stickerView.invalidate();
            }
        }
    }

    // Fills the selected text's glyphs with the given bitmap as a repeating texture
    private void applyTexture(Bitmap texture) {
        // A null texture is ignored. REPEAT in both directions tiles a texture smaller than the
        // text across all its glyphs. The view switches to a software layer before the shader is
        // installed and stays that way afterwards.
        if (texture != null) {
            try {
                if (selectedView instanceof TextStickerView) {
                    TextStickerView stickerView = (TextStickerView) selectedView;
                    BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    stickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    stickerView.getPaint().setShader(shader);
                    stickerView.invalidate();
                } else if (selectedView instanceof SnapTextView) {
                    SnapTextView stickerView = (SnapTextView) selectedView;
                    BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    stickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    stickerView.getPaint().setShader(shader);
                    stickerView.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The border picker returns request 312 with border_path, which loadBorder applies.
     */
    private void onBorderClick(View view) {
        try {
            clearSelection();
            hideAllViews(null);
            processDirectAd(this::openBorderPicker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBorderPicker() {
        Intent intent = new Intent(getActivity(), BorderActivity.class);
        startActivityForResult(intent, 312);
    }

    /**
     * Loads the border image behind the loading dialog; only a completed load changes the canvas.
     */
    private void loadBorder(final String file_path) {
        Logger.logDebug(logTag, "file_path:" + file_path);
        imageLoader.loadImage(file_path, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showLoadingDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showLoadingDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");
                showLoadingDialog(false);
                applyBorder(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showLoadingDialog(false);
            }
        });
    }

    /**
     * Sets the border as the frame's foreground drawable, which a FrameLayout draws over the
     * background and all the stickers.
     */
    private void applyBorder(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                hasUnsavedChanges = true;
                Drawable d = new BitmapDrawable(getResources(), loadedImage);
                canvasFrame.setForeground(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deselects and closes the drawer before opening the colour wheel; the canvas is not marked as
     * changed until a colour is confirmed.
     */
    private void onBgColorClick(View view) {
        try {
            clearSelection();
            hideAllViews(null);
            openBgColorPicker();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The wheel opens at defaultColor. noOpColorChange ignores live changes of the selection, only
     * OK applies the colour, and cancel dismisses the dialog.
     */
    private void openBgColorPicker() {
        try {
            com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.title_choose_color).initialColor(defaultColor).wheelType(com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker.ColorPickerView.WheelType.CIRCLE).density(6).setOnColorSelectedListener(selectedColor -> noOpColorChange(selectedColor)).setPositiveButton(R.string.btn_ok, (dialog, lastSelectedColor, allColors) -> onBgColorPicked(dialog, lastSelectedColor, allColors))
                    .setNegativeButton(R.string.btn_cancel, MainActivity::dismissOnCancel).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void noOpTextColorCancel(DialogInterface dialog, int which) {
        //Stub intentionally left blank
    }

    private static void noOpColorChange(int selectedColor) {
        //Stub intentionally left blank
    }

    /**
     * Dismisses the dialog, keeps the colour for the next opening, and sends a bitmap of that
     * colour through applyBackground. A plain colour is therefore fitted, shown and resets the
     * filter strip exactly like a photo.
     */
    private void onBgColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        dialog.dismiss();
        defaultColor = selectedColor;
        Logger.logDebug("check", "in textcolor text" + defaultColor);
        try {
            applyBackground(AppUtils.createColorBitmap(defaultColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBackground(final String file_path) {
        Logger.logDebug(logTag, "file_path:" + file_path);
        imageLoader.loadImage(file_path, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showLoadingDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showLoadingDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");
                showLoadingDialog(false);
                applyBackground(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showLoadingDialog(false);
            }
        });
    }

    /**
     * The current imagePath and cropPath are forwarded only when non-empty, and the chosen
     * background comes back under request 313.
     */
    View.OnClickListener backgroundClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                hideAllViews(null);
                clearSelection();
                processDirectAd(this::openBackgroundPicker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openBackgroundPicker() {
            Intent intent = new Intent(getActivity(), BackgroundActivity.class);
            if (!(imagePath == null || imagePath.length() == 0)) {
                intent.putExtra("image_path", imagePath);
            }
            if (!(cropPath == null || cropPath.length() == 0)) {
                intent.putExtra("crop_path", cropPath);
            }
            startActivityForResult(intent, 313);
        }
    };

    View.OnClickListener outlineClick = this::onBorderClick;

    /**
     * Stores the bitmap as the new source and shows the loading dialog. showFittedBackground then
     * fits and displays it 1.5 seconds later, through a Handler bound to the calling thread's
     * looper.
     */
    private void applyBackground(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                hasUnsavedChanges = true;
                sourceBitmap = loadedImage;
                showLoadingDialog(true);
                Handler handler = new Handler();
                handler.postDelayed(this::showFittedBackground, 1500);
            } catch (Exception e) {
                showLoadingDialog(false);
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the dialog, scales sourceBitmap to fit, and sizes the frame and the background view to
     * exactly that bitmap. It then resets the filter strip to its first entry, the Normal item,
     * because previewBitmap is unfiltered again. Only Resources.NotFoundException is caught here.
     */
    private void showFittedBackground() {
        showLoadingDialog(false);
        try {
            workingBitmap = fitBitmapToCanvas();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(workingBitmap.getWidth(), workingBitmap.getHeight());
            params.gravity = Gravity.CENTER;
            canvasFrame.setLayoutParams(params);
            backgroundImage.setLayoutParams(params);

            previewBitmap = workingBitmap;
            backgroundImage.setImageBitmap(workingBitmap);

            if (filterAdapter != null) {
                filterAdapter.setSelectedPosition(0);
            }
            final Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            backgroundImage.startAnimation(ani);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales sourceBitmap to the largest size that keeps its aspect ratio and fits inside the
     * cached canvas. Landscape and square images start from the canvas width and portrait ones
     * from its height, and the other side is shrunk when the first try overflows. If no canvas
     * size is cached yet, the frame's current size is read and cached here.
     */
    public Bitmap fitBitmapToCanvas() {
        int bitmapWidth, bitmapHeight;
        bitmapHeight = sourceBitmap.getHeight();
        bitmapWidth = sourceBitmap.getWidth();
        if (canvasHeight == 0) {
            canvasHeight = canvasFrame.getHeight();
        }
        if (canvasWidth == 0) {
            canvasWidth = canvasFrame.getWidth();
        }

        int frameHeight = canvasHeight, frameWidth = canvasWidth;

        if (bitmapWidth >= bitmapHeight) {
            // Example: a 2000x1000 image in a 1080x1500 canvas gives scaledHeight 1000*1080/2000 =
            // 540, which fits, so the result is 1080x540. A 1000x1000 image in a 1080x900 canvas
            // gives 1080, which is too tall, so the width becomes 1080*900/1080 = 900 and the
            // result is 900x900.
            int scaledHeight = (bitmapHeight * frameWidth) / bitmapWidth;
            if (scaledHeight > frameHeight) {
                frameWidth = (frameWidth * frameHeight) / scaledHeight;
            } else {
                frameHeight = scaledHeight;
            }
        } else {
            // Example: a 1000x2000 image in a 1080x1500 canvas gives scaledWidth 1000*1500/2000 =
            // 750, which fits, so the result is 750x1500. Integer division truncates, so a result
            // can come out one pixel short of the exact ratio.
            int scaledWidth = (bitmapWidth * frameHeight) / bitmapHeight;
            if (scaledWidth > frameWidth) {
                frameHeight = (frameHeight * frameWidth) / scaledWidth;
            } else {
                frameWidth = scaledWidth;
            }
        }
        // Passing false for filter selects nearest-neighbour scaling instead of bilinear.
        return Bitmap.createScaledBitmap(sourceBitmap, frameWidth, frameHeight, false);
    }

    /**
     * Sends each request code to its handler. Almost every branch acts only on RESULT_OK with the
     * expected extra present; 666 is the exception and also acts on other results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides any loading dialog that may still be showing from before the other screen opened.
        showLoadingDialog(false);
        // 666 comes back from the share screen. RESULT_OK passes OK on to this activity's caller
        // and closes the editor. Any other result registers the saved image_uri file with the
        // media store and removes that path from the loader's memory and disk caches, so a later
        // load of the path reads the file again.
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                try {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri")) {
                        String image_uri = data.getStringExtra("image_uri");
                        if (image_uri != null && image_uri.length() != 0) {
                            File tmpFile = new File(image_uri);
                            AppUtils.addToMediaStore(getActivity(), tmpFile);
                            try {
                                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(tmpFile.getAbsolutePath(), imageLoader.getMemoryCache());
                                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(tmpFile.getAbsolutePath(), imageLoader.getDiskCache());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {
                // Both the keyboard and the shayari category screen return under 888 with
                // shayari_path, which becomes a new text sticker.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");
                    if (shayari_path != null && shayari_path.length() != 0) {
                        try {
                            Logger.logDebug(logTag, "shayari_path:" + shayari_path);
                            addTextSticker(shayari_path);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");
                    if (shayari_path != null && shayari_path.length() != 0) {
                        try {
                            // Applied only if the selection is still a TextStickerView when the
                            // editor returns; the stored text and the displayed text are both
                            // updated.
                            if (selectedView instanceof TextStickerView) {
                                TextStickerView stickerView = (TextStickerView) selectedView;
                                stickerView.setFontText(shayari_path);
                                stickerView.setText(stickerView.getFontText());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }

        } else if (requestCode == 317) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("texture_path")) {
                    String texture_path = data.getStringExtra("texture_path");
                    if (texture_path != null && texture_path.length() != 0) {
                        Logger.logDebug(logTag, "texture_path::" + texture_path);
                        applyTexturePath(texture_path);
                    }
                }
            }
        } else if (requestCode == 318) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");
                    // A non-empty shayari_path adds a new SnapTextView; an empty one adds nothing.
                    if (shayari_path != null) {
                        try {
                            if (shayari_path.length() != 0) {
                                Logger.logDebug(logTag, "edit_text_path:" + shayari_path);
                                addSnapText(shayari_path);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 319) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");
                    if (shayari_path != null && shayari_path.length() != 0) {
                        try {
                            // Same rule as 777, applied to a SnapTextView selection.
                            if (selectedView instanceof SnapTextView) {
                                SnapTextView stickerView = (SnapTextView) selectedView;
                                stickerView.setSnapText(shayari_path);
                                stickerView.setText(stickerView.getSnapText());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }

        } else if (requestCode == 292) {
            // 292 is the system picker. cropSelectedImage runs even when no path resolves; the
            // earlier pick is forgotten first, so it then shows the not-found message.
            if (resultCode == Activity.RESULT_OK) {
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.logDebug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                cropSelectedImage();
            }
        } else if (requestCode == 393) {
            if (resultCode == Activity.RESULT_OK) {
                // 393 is the crop result. Both extras are required; they replace the current
                // paths, and restoreBackground loads the result.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    cropPath = data.getStringExtra("crop_path");
                    imagePath = data.getStringExtra("image_path");
                    restoreBackground();
                }
            }
        } else if (requestCode == 219) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path") && data.getExtras().containsKey
                        ("image_path")) {
                    // 219 carries erase_path in place of crop_path; it becomes cropPath, so
                    // restoreBackground loads the erased image.
                    cropPath = data.getStringExtra("erase_path");
                    imagePath = data.getStringExtra("image_path");
                    restoreBackground();
                }
            }
        } else if (requestCode == 315) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("default_shayari_gallery") ) {
                    imagePath = data.getStringExtra("default_shayari_gallery");
                    cropPath = imagePath;
                    restoreBackground();
                }else if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    cropPath = data.getStringExtra("crop_path");
                    imagePath = data.getStringExtra("image_path");
                    restoreBackground();
                }
            }
        } else if (requestCode == 311) {
            if (resultCode == Activity.RESULT_OK) {
                // Stickers under 311 and tattoos under 316 both become a StickerImageView through
                // addStickerFromPath.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("sticker_path")) {
                    String sticker_path = data.getStringExtra("sticker_path");
                    if (sticker_path != null && sticker_path.length() != 0) {
                        Logger.logDebug(logTag, "sticker_path::" + sticker_path);
                        addStickerFromPath(sticker_path);
                    }
                }
            }

        } else if (requestCode == 316) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("tattoos_path")) {
                    String tattoos_path = data.getStringExtra("tattoos_path");
                    if (tattoos_path != null && tattoos_path.length() != 0) {
                        Logger.logDebug(logTag, "tattoos_path::" + tattoos_path);
                        addStickerFromPath(tattoos_path);
                    }
                }
            }
        } else if (requestCode == 312) {
            if (resultCode == Activity.RESULT_OK) {
                // 312 is the border picker; the path goes to loadBorder.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("border_path")) {
                    String border_path = data.getStringExtra("border_path");
                    if (border_path != null && border_path.length() != 0) {
                        Logger.logDebug(logTag, "border_path::" + border_path);
                        loadBorder(border_path);
                    }
                }
            }
        } else if (requestCode == 313) {
            if (resultCode == Activity.RESULT_OK) {
                // 313 loads the background straight from its path without touching imagePath or
                // cropPath, so a later restoreBackground would load the earlier crop again.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("background_path")) {
                    String background_path = data.getStringExtra("background_path");
                    if (background_path != null && background_path.length() != 0) {
                        Logger.logDebug(logTag, "background_path::" + background_path);
                        loadBackground(background_path);
                    }
                }
            }
        }
    }

    /**
     * Public entry for adding an image sticker from any loader URI; a null bitmap on completion
     * adds nothing.
     */
    public void addStickerFromPath(final String sticker_path) {
        Logger.logDebug(logTag, "sticker_path:" + sticker_path);
        imageLoader.loadImage(sticker_path, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoadingDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                showLoadingDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showLoadingDialog(false);
                if (loadedImage != null) {
                    Logger.logDebug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.logDebug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addBitmapSticker(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showLoadingDialog(false);
            }
        });
    }

    /**
     * Marks the change now and adds the view on a later pass of the UI thread through
     * stickerContainer.post.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addBitmapSticker(Bitmap result_image) {
        hasUnsavedChanges = true;
        stickerContainer.post(() -> addImageSticker(result_image));
    }

    /**
     * Wrap-content and centred, so the sticker starts at its bitmap size in the middle of the
     * container. The view's own touch listener is built around touchListener, and that is how a
     * touch makes the sticker the selection.
     */
    private void addImageSticker(Bitmap result_image) {
        final StickerImageView imageSticker = new StickerImageView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageSticker.setLayoutParams(params);
        imageSticker.setImageBitmap(result_image);
        imageSticker.setOnTouchListener(imageSticker.createTouchListener(touchListener));
        stickerContainer.addView(imageSticker);
    }

    /**
     * Shared by every sticker. Each event, moves included, sets selectedView, but only ACTION_DOWN
     * refreshes the panels.
     */
    TouchCallback touchListener = new TouchCallback() {

        @Override
        public void onViewTouched(View v, MotionEvent event) {
            Logger.logDebug(logTag, "::myTouchListener :: " + event.getAction());
            selectedView = v;
            // ANDing the action with its masked form leaves just the masked action, so the pointer
            // index bits are dropped before the switch.
            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onStickerSelectedView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null or empty text is ignored; otherwise the change is marked and the sticker is built on a
     * later UI pass.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void addTextSticker(String text) {
        if (text != null && text.length() != 0) {
            hasUnsavedChanges = true;
            stickerContainer.post(() -> createTextSticker(text));
        }
    }

    /**
     * Keeps the text, colour, size and font name on the view as stored values alongside its
     * TextView state, because the edit actions read them back; increaseTextSize, for instance,
     * adds 2 to the stored 20. The sticker starts centred at wrap-content size.
     */
    private void createTextSticker(String text) {
        final TextStickerView stickerView = new TextStickerView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stickerView.setLayoutParams(params);
        stickerView.setFontText(text);
        stickerView.setText(stickerView.getFontText());
        stickerView.setPadding(5, 5, 5, 5);
        stickerView.setFontColor(ContextCompat.getColor(getActivity(), R.color.txt_clr_splash));
        stickerView.setTextColor(stickerView.getFontColor());
        stickerView.setFontSize(20);
        stickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerView.getFontSize());
        stickerView.setFontTypeface(fontProvider.getDefaultFont());
        stickerView.setTypeface(fontProvider.getTypeface(stickerView.getFontTypeface()));
        stickerView.setOnTouchListener(stickerView.createTouchListener(touchListener));
        stickerContainer.addView(stickerView);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void addSnapText(String text) {
        if (text != null && text.length() != 0) {
            hasUnsavedChanges = true;
            stickerContainer.post(() -> createSnapText(text));
        }
    }

    /**
     * Snap text spans the full container width, with centred text on a solid background. Unlike a
     * TextStickerView, it starts with only moving enabled and rotation and zoom off.
     */
    private void createSnapText(String text) {
        final SnapTextView stickerView = new SnapTextView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stickerView.setLayoutParams(params);
        stickerView.setGravity(Gravity.CENTER);
        stickerView.setSnapText(text);
        stickerView.setText(stickerView.getSnapText());
        stickerView.setPadding(5, 5, 5, 5);
        stickerView.setSnapTextColor(ContextCompat.getColor(getActivity(), R.color.clr_white));
        stickerView.setTextColor(stickerView.getSnapTextColor());
        stickerView.setSnapTextBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        stickerView.setBackgroundColor(stickerView.getSnapTextBackgroundColor());
        stickerView.setSnapTextFontSize(20);
        stickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, stickerView.getSnapTextFontSize());
        stickerView.setSnapTextTypeface(fontProvider.getDefaultFont());
        stickerView.setTypeface(fontProvider.getTypeface(stickerView.getSnapTextTypeface()));
        stickerView.setOnTouchListener(stickerView.createTouchListener(touchListener));
        stickerView.setTranslateEnabled(true);
        stickerView.setRotateEnabled(false);
        stickerView.setScaleEnabled(false);
        stickerContainer.addView(stickerView);
    }

    /**
     * Runs on ACTION_DOWN for the touched sticker. It marks the canvas as changed, closes the
     * drawer and shows the sticker panel. It shows the type's own panel unless GONE was recorded
     * on the view, and brings the lock icons and the type's seek bar in line with the view. The
     * setters in the lock branches re-apply the value just read, so only the icon changes.
     */
    private void onStickerSelectedView() {
        hasUnsavedChanges = true;
        hideAllViews(null);
        if (selectedView != null) {
            if (selectedView instanceof TextStickerView) {
                TextStickerView stickerView = (TextStickerView) selectedView;
                if (stickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.GONE) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                }

                if (!stickerView.getRotateEnabled()) {
                    stickerView.setRotateEnabled(false);
                    rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                } else {
                    stickerView.setRotateEnabled(true);
                    rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock);
                }
                if (!stickerView.getTranslateEnabled()) {
                    stickerView.setTranslateEnabled(false);
                    translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                } else {
                    stickerView.setTranslateEnabled(true);
                    translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock);
                }
                if (!stickerView.getScaleEnabled()) {
                    stickerView.setScaleEnabled(false);
                    zoomLockButton.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                } else {
                    stickerView.setScaleEnabled(true);
                    zoomLockButton.setImageResource(R.drawable.ic_menu_zoom);
                }
                // Setting the bar here calls seekListener with fromUser false, so the sticker's
                // alpha is not written again.
                opacitySeek.setProgress(stickerView.getLayerAlpha());
            } else if (selectedView instanceof StickerImageView) {
                StickerImageView stickerView = (StickerImageView) selectedView;
                if (stickerView.getViewVisibility() == View.GONE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    imageEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.GONE) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                }

                if (!stickerView.getRotateEnabled()) {
                    stickerView.setRotateEnabled(false);
                    rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                } else {
                    stickerView.setRotateEnabled(true);
                    rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock);
                }
                if (!stickerView.getTranslateEnabled()) {
                    stickerView.setTranslateEnabled(false);
                    translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                } else {
                    stickerView.setTranslateEnabled(true);
                    translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock);
                }
                if (!stickerView.getScaleEnabled()) {
                    stickerView.setScaleEnabled(false);
                    zoomLockButton.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                } else {
                    stickerView.setScaleEnabled(true);
                    zoomLockButton.setImageResource(R.drawable.ic_menu_zoom);
                }
                alphaSeek.setProgress(stickerView.getLayerAlpha());
            } else if (selectedView instanceof SnapTextView) {
                SnapTextView stickerView = (SnapTextView) selectedView;
                if (stickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.GONE) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                }

                if (!stickerView.getRotateEnabled()) {
                    stickerView.setRotateEnabled(false);
                    rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                } else {
                    stickerView.setRotateEnabled(true);
                    rotateLockButton.setImageResource(R.drawable.ic_menu_rotate_lock);
                }
                if (!stickerView.getTranslateEnabled()) {
                    stickerView.setTranslateEnabled(false);
                    translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                } else {
                    stickerView.setTranslateEnabled(true);
                    translateLockButton.setImageResource(R.drawable.ic_menu_movement_lock);
                }
                if (!stickerView.getScaleEnabled()) {
                    stickerView.setScaleEnabled(false);
                    zoomLockButton.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                } else {
                    stickerView.setScaleEnabled(true);
                    zoomLockButton.setImageResource(R.drawable.ic_menu_zoom);
                }
                opacitySeek.setProgress(stickerView.getLayerAlpha());
            } else {
                // A view of any other type cannot stay selected: selectedView is cleared and the
                // panels are hidden.
                selectedView = null;
                visibleButton.setImageResource(R.drawable.ic_menu_visible);
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            }
        } else {
            visibleButton.setImageResource(R.drawable.ic_menu_visible);
            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }
            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }
            if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                stickerEditPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cannot be cancelled, so the user must choose delete or cancel; delete goes to
     * onDeleteTextConfirmed.
     */
    public void showSnapTextDeleteDialog() {
        try {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_snap_text_delete).titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).content(R.string.msg_delete_snap_text_view).cancelable(false).positiveText(R.string.btn_del).positiveColor(ContextCompat
                    .getColor(getActivity(), R.color.bg_theme_system)).negativeText(R.string.btn_cancel).negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray)).onPositive((dialog, which) -> onDeleteTextConfirmed(dialog, which)).onNegative(MainActivity::dismissDialog)
                    .build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Static negative-button handler; a failure to dismiss is logged.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the toast, removes the selected view from stickerContainer and sets selectedView to
     * null before clearSelection. clearSelection therefore takes its no-selection branch and only
     * resets the panels and the eye icon.
     */
    private void onDeleteTextConfirmed(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
            if (selectedView != null) {
                stickerContainer.removeView(selectedView);
                selectedView = null;
            }
            clearSelection();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same flow as the snap text dialog, with its own texts, for image stickers and
     * TextStickerView; confirm goes to onDeleteStickerConfirmed.
     */
    public void showStickerDeleteDialog() {
        try {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_sticker_delete).titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).content(R.string.msg_delete_sticker_text_view).cancelable(false).positiveText(R.string.btn_del).positiveColor(ContextCompat.getColor
                    (getActivity(), R.color.bg_theme_system)).negativeText(R.string.btn_cancel).negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray)).onPositive((dialog, which) -> onDeleteStickerConfirmed(dialog, which)).onNegative(MainActivity::dismissDialogQuietly).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void dismissDialogQuietly(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onDeleteStickerConfirmed(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
            if (selectedView != null) {
                stickerContainer.removeView(selectedView);
                selectedView = null;
            }
            clearSelection();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deselects and closes the drawer before choosing how a background photo is picked.
     */
    private void onPhotoClick(View view) {
        clearSelection();
        hideAllViews(null);
        pickPhotoOrRequest();
    }

    /**
     * Without storage permission it asks for it and stops, and onRequestPermissionsResult calls
     * back in once permission is granted. With permission, stored meta_data and a network
     * connection, the meta data is parsed: a non-empty gallery category list opens the backgrounds
     * gallery, and otherwise the system picker opens. A parse failure is logged and opens nothing.
     */
    private void pickPhotoOrRequest() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_REQUEST_CODE);
        } else if (AppUtils.readString(getActivity(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivity())) {
            String metaJson = AppUtils.readString(getActivity(), "meta_data", "");
            Logger.logDebug(logTag, "meta_data:" + metaJson);
            try {
                // The anonymous TypeToken subclass captures MetaDataCategory as the target type
                // for the JSON parser.
                Type type = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
                }.getType();
                MetaDataCategory metaDataCategory = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser().fromJson(metaJson, type);
                if (metaDataCategory != null && metaDataCategory.shayari_gallery_categoryDatas != null && !metaDataCategory.shayari_gallery_categoryDatas.isEmpty()) {
                    processDirectAd(this::openBackgroundsGallery);
                } else {
                    openImagePicker();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            openImagePicker();
        }
    }

    /**
     * Forwards the current paths when they are non-empty; the choice comes back under 315.
     */
    private void openBackgroundsGallery() {
        Intent intent = new Intent(getActivity(), BackgroundsGalleryActivity.class);
        if (!(imagePath == null || imagePath.length() == 0)) {
            intent.putExtra("image_path", imagePath);
        }
        if (!(cropPath == null || cropPath.length() == 0)) {
            intent.putExtra("crop_path", cropPath);
        }
        startActivityForResult(intent, 315);
    }

    public void openImagePicker() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles only the storage request, and only when permission is now held; a denial leaves the
     * screen as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == RequestCodes.PERMISSION_REQUEST_CODE) {
            if (hasStoragePermission()) {
                pickPhotoOrRequest();
            }
        }
    }

    /**
     * Needs a file that exists on disk. imagePath is set to it before the cropper opens, and the
     * cropper's result under 393 supplies the crop path. A null or missing file shows the
     * not-found toast.
     */
    public void cropSelectedImage() {
        if (selectedFile != null && selectedFile.exists()) {
            final String file_path = selectedFile.getAbsolutePath();
            imagePath = file_path;
            Logger.logDebug(logTag, "file_path::" + file_path);
            try {
                processDirectAd(() -> openCropper(file_path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));

        }
    }

    private void openCropper(String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_uri", file_path);
        startActivityForResult(intent, 393);
    }

    /**
     * Can be cancelled, and dismissing it keeps the editor open with its changes. Save runs
     * SaveImageTask; discard finishes without setting a result, so the caller gets
     * RESULT_CANCELED.
     */
    public void showSaveChangesDialog() {
        try {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_save_changes).titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).content(R.string.message_save_changes).cancelable(true).positiveText(R.string.button_save).positiveColor(ContextCompat.getColor(getActivity(),
                    R.color.bg_theme_system)).negativeText(R.string.button_discard).negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray)).onPositive((dialog, which) -> onSaveConfirmed(dialog, which)).onNegative((dialog, which) -> onDiscardConfirmed(dialog, which)).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onSaveConfirmed(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            new SaveImageTask().execute(canvasFrame);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onDiscardConfirmed(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            getActivity().finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Back closes one layer at a time: an open sticker panel first, then the filter drawer, then
     * the save prompt when there are unsaved changes. Only after that does it set RESULT_CANCELED
     * and leave.
     */
    @Override
    public void onBackPressed() {
        if (stickerEditPanel.getVisibility() == View.VISIBLE) {
            clearSelection();
            hideAllViews(null);
        } else if (effectDrawer.getVisibility() == View.VISIBLE) {
            effectDrawer.setVisibility(View.GONE);
        } else if (hasUnsavedChanges) {
            clearSelection();
            showSaveChangesDialog();
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Closes the filter drawer unless the view passed in is the drawer itself; every call in this
     * file passes null, so each call closes a visible drawer.
     */
    public void hideAllViews(View view) {
        if (view != null) {
            if (view != effectDrawer) {
                if (effectDrawer.getVisibility() == View.VISIBLE) {
                    effectDrawer.setVisibility(View.GONE);
                }
            }
        } else {
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders canvasFrame to a bitmap on the UI thread, writes it to a file in the background, then
     * opens the share screen with request code 666.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<FrameLayout, Integer, String> {
        /**
         * jpegQuality and imageFormat are passed to AppUtils.saveBitmap unchanged, and the format
         * here is png.
         */
        private int jpegQuality = 100;
        private String imageFormat = "png";
        /**
         * Captured in onPreExecute and read in the background step.
         */
        private Bitmap bitmap;

        @Override
        protected String doInBackground(FrameLayout... frameLayouts) {
            return saveCapturedBitmap(frameLayouts);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(true);
            // The view hierarchy may only be drawn on the UI thread.
            bitmap = AppUtils.captureLayoutBitmap(canvasFrame);
        }

        /**
         * Writes the bitmap captured in onPreExecute under a name that ends in the current time in
         * epoch seconds. A null capture, or any exception, returns a null path, which
         * onPostExecute reports as a failure.
         */
        protected String saveCapturedBitmap(FrameLayout... layouts) {
            String resultPath = null;
            try {
                String fileName = "Shayari With Attitude Status_" + System.currentTimeMillis() / 1000;
                if (bitmap != null) {
                    resultPath = AppUtils.saveBitmap(getActivity(), bitmap, fileName, jpegQuality, imageFormat);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return resultPath;
        }

        @Override
        protected void onPostExecute(final String result_path) {
            super.onPostExecute(result_path);

            try {
                showLoadingDialog(false);
                // A null or empty path keeps the unsaved flag, says the save failed and returns
                // without opening the share screen.
                if (result_path == null || result_path.length() == 0) {
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                hasUnsavedChanges = false;
                // The share screen is launched through processDirectAd and comes back under 666.
                processDirectAd(() -> launchShare(result_path));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        /**
         * Passes the saved path as image_uri together with from_main; the 666 branch of
         * onActivityResult handles what comes back.
         */
        private void launchShare(String result_path) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("image_uri", result_path);
            intent.putExtra("from_main", true);
            startActivityForResult(intent, 666);
        }
    }

    /**
     * Runs the same task as the save prompt, without asking, after deselecting any sticker and
     * closing the drawer.
     */
    public void saveImage() {
        try {
            clearSelection();
            hideAllViews(null);
            new SaveImageTask().execute(canvasFrame);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private FilterEffectItem createNormalFilter() {
        FilterEffectItem item = new FilterEffectItem();
        item.image = "assets://Filters/" + getString(R.string.filter_normal) + ".jpg";
        item.filterName = getString(R.string.filter_normal);
        return item;
    }

    /**
     * Filled by buildFilterItems on a worker thread and then handed to the adapter; onDestroy
     * clears it.
     */
    private ArrayList<FilterEffectItem> filterItems = new ArrayList<>();

    /**
     * The list is built on a new thread and handed to the adapter on the UI thread. filtersLoaded
     * becomes true when the build starts, so a tap during the build does not start a second one.
     */
    private void loadFilters() {
        filtersLoaded = true;
        new Thread(() -> buildFilterItems()).start();
    }

    private void buildFilterItems() {
        filterItems.clear();
        filterItems.add(createNormalFilter());
        List<com.zomato.photofilters.imageprocessors.Filter> filterList = com.zomato.photofilters.FilterPack.getFilterPack(getActivity());
        for (com.zomato.photofilters.imageprocessors.Filter adjuster : filterList) {
            FilterEffectItem item = new FilterEffectItem();
            item.image = "assets://Filters/" + adjuster.getName() + ".jpg";
            item.filter = adjuster;
            item.filterName = adjuster.getName();
            filterItems.add(item);
        }
        getActivity().runOnUiThread(() -> showFilters());
    }

    /**
     * Runs on the UI thread and passes the same list object that the worker filled.
     */
    private void showFilters() {
        filterAdapter.setFilters(filterItems);
    }

    /**
     * Releases the lists, the adapter, the bitmaps and a showing loading dialog before
     * super.onDestroy. previewBitmap may be the same object as workingBitmap.
     */
    @Override
    public void onDestroy() {
        try {
            filterItems.clear();
            filterAdapter.clear();
            filtersRecycler.removeAllViewsInLayout();
            filtersRecycler.setAdapter(null);
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            if (workingBitmap != null) {
                workingBitmap.recycle();
            }
            if (previewBitmap != null) {
                previewBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A dialog still attached when the activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
}
