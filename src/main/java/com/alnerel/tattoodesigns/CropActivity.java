/*
 * Crops an image named by the "image_uri" extra and returns the cropped copy to the caller. The
 * extra decides how the image is loaded. A path containing the package name is loaded as a local
 * file through the image loader. An http or https URL goes straight to the image loader. Any other
 * path is first passed to the media scanner, and the crop view then loads the returned Uri itself.
 * On done, the current selection is written as a PNG in the app's files directory, and both paths
 * go back in the result intent. One progress dialog, built on first use, is shared by loading and
 * saving. Storage permission gates both saving and every crop-mode or rotate tap.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.prompts.AppPrompts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {

    /**
     * Tag for debug logs; it comes from the runtime class, so a subclass would log under its own
     * name.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Raw value of the "image_uri" extra. It picks the load path in initViews and is returned
     * unchanged as "image_path" in the result.
     */
    private String imagePath;
    /**
     * Stays null until the first done tap. prepareResult assigns it just before saveCroppedImage
     * reads it, so that order must be kept.
     */
    private File croppedFile;
    private ImageLoader imageLoader;
    private final AppPrompts toaster = new AppPrompts();
    private CropImageView cropView;
    private ImageView rotateClockwiseView;
    private ImageView rotateCounterClockwiseView;
    /**
     * These six layouts act as the mode buttons. Each one pairs with the text and icon of the same
     * ratio below, which mark which mode is selected.
     */
    private LinearLayout freeLayout, ratio11Layout, ratio43Layout, ratio34Layout, ratio169Layout, ratio916Layout;
    private TextView freeText, ratio11Text, ratio43Text, ratio34Text, ratio169Text, ratio916Text;
    private ImageView freeIcon, ratio11Icon, ratio43Icon, ratio34Icon, ratio169Icon, ratio916Icon;
    /**
     * Built lazily by showProgressDialog and then reused. Hiding it keeps the object, so later
     * shows skip the setup.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_cropview);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Without the extra there is nothing to crop, so the activity closes before any view or
        // loader is set up. No result is set, so the caller gets Android's default cancelled
        // result.
        if (getIntent() == null ||
                getIntent().getExtras() == null ||
                !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        }
        imagePath = getIntent().getExtras().getString("image_uri");
        // The loader must be assigned before initViews, because initViews may call loadImage at
        // once for local and remote paths.
        initImageLoader();
        initViews();
        showBannerAd();
    }

    @SuppressLint("StaticFieldLeak")
    public void cropAndFinish() {
        try {
            boolean b;
            // Without storage permission it only requests it and returns. Saving happens only on a
            // later done tap, once permission is held.
            if (!hasStoragePermission()) {
                b = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            } else
                b = false;
            if (b)
                return;
            // onPreExecute shows the dialog on the UI thread. doInBackground writes the file off
            // the UI thread. onPostExecute hides the dialog and closes the activity, and it runs
            // even when saving threw.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return prepareResult(voids);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    finishCrop(aVoid);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(true);
                }

                protected Void prepareResult(Void... voids) {
                    try {
                        // The name uses whole seconds, so 1234567 ms gives "cropped_1234.png". Two
                        // crops in the same second share one name, and the second overwrites the
                        // first.
                        croppedFile = new File(getFilesDir(),
                                "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                        Intent intent = new Intent();
                        intent.putExtra("image_path", imagePath);
                        intent.putExtra("crop_path", saveCroppedImage());
                        // This is reached only when the PNG was written. Otherwise the exception
                        // is just logged, no result is set here, and finishCrop still closes the
                        // activity.
                        setResult(RESULT_OK, intent);
                    } catch (final Exception e) {
                        Logger.logException(e);
                    }
                    return null;
                }

                protected void finishCrop(Void aVoid) {
                    // Here super is AsyncTask itself, because this method lives in the anonymous
                    // task. The dialog is hidden before finish so it is not left attached to a
                    // closing window.
                    super.onPostExecute(aVoid);
                    showProgressDialog(false);
                    finish();
                }
            }.execute();
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.img_crop_done)).setOnClickListener(this::onDoneClick);
        rotateClockwiseView = ((ImageView) findViewById(R.id.img_rotate_clockwise));
        // The rotate buttons share the mode listener, so a rotation is also refused until storage
        // permission is held.
        rotateClockwiseView.setOnClickListener(cropModeClickListener);
        rotateCounterClockwiseView = ((ImageView) findViewById(R.id.img_rotate_counter_clockwise));
        rotateCounterClockwiseView.setOnClickListener(cropModeClickListener);
        cropView = ((CropImageView) findViewById(R.id.crop_image_view));
        // The view starts in free mode. Handles are always drawn, and guide lines appear only
        // while the selection is touched.
        cropView.setCropMode(CropImageView.CropMode.FREE);
        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        freeLayout = (LinearLayout) findViewById(R.id.lay_crop_free);
        ratio11Layout = (LinearLayout) findViewById(R.id.lay_crop_11);
        ratio43Layout = (LinearLayout) findViewById(R.id.lay_crop_4_3);
        ratio34Layout = (LinearLayout) findViewById(R.id.lay_crop_3_4);
        ratio169Layout = (LinearLayout) findViewById(R.id.lay_crop_16_9);
        ratio916Layout = (LinearLayout) findViewById(R.id.lay_crop_9_16);
        freeText = (TextView) findViewById(R.id.txt_crop_free);
        ratio11Text = (TextView) findViewById(R.id.txt_crop_11);
        ratio43Text = (TextView) findViewById(R.id.txt_crop_4_3);
        ratio34Text = (TextView) findViewById(R.id.txt_crop_3_4);
        ratio169Text = (TextView) findViewById(R.id.txt_crop_16_9);
        ratio916Text = (TextView) findViewById(R.id.txt_crop_9_16);
        freeIcon = (ImageView) findViewById(R.id.img_crop_free);
        ratio11Icon = (ImageView) findViewById(R.id.img_crop_11);
        ratio43Icon = (ImageView) findViewById(R.id.img_crop_4_3);
        ratio34Icon = (ImageView) findViewById(R.id.img_crop_3_4);
        ratio169Icon = (ImageView) findViewById(R.id.img_crop_16_9);
        ratio916Icon = (ImageView) findViewById(R.id.img_crop_9_16);
        freeLayout.setOnClickListener(cropModeClickListener);
        ratio11Layout.setOnClickListener(cropModeClickListener);
        ratio43Layout.setOnClickListener(cropModeClickListener);
        ratio34Layout.setOnClickListener(cropModeClickListener);
        ratio169Layout.setOnClickListener(cropModeClickListener);
        ratio916Layout.setOnClickListener(cropModeClickListener);
        try {
            // A path containing the package name counts as an app-owned file. If that file does
            // not exist, nothing loads and no dialog or toast appears.
            if (imagePath.contains(getPackageName())) {
                File temp = new File(imagePath);
                if (temp.exists())
                    loadImage("file:///" + temp.getAbsolutePath());
            } else if (imagePath.startsWith("https://") ||
                    imagePath.startsWith("http://")) {
                loadImage(imagePath);
            } else {
                // Anything else is treated as a local path outside the app, to be resolved through
                // the media scanner.
                scanLocalFile();
            }
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    private void onDoneClick(View view) {
        cropAndFinish();
    }

    private void loadImage(final String path) {
        Logger.logDebug(logTag, "file_path:" + path);
        // The bitmap reaches the crop view only in onLoadingComplete. Failure and cancel just hide
        // the dialog with no toast, unlike the scanner path, which reports failures to the user.
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.logDebug(logTag, "Image Loaded");
                showProgressDialog(false);
                cropView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    /**
     * A write failure is thrown, so prepareResult sets no result and the activity ends cancelled.
     */
    @NonNull
    private String saveCroppedImage() throws IOException {
        // The crop reflects the current selection and any rotations applied through the rotate
        // buttons.
        Bitmap croppedBitmap = cropView.getCroppedBitmap();
        // try-with-resources closes the stream whether or not compress succeeds. PNG is lossless,
        // so the quality value of 100 has no effect on the output.
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            if (!croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("Could not write " + croppedFile);
        }
        String absolutePath = croppedFile.getAbsolutePath();
        // Registering with the media store and clearing the caches are extras. Their failures are
        // printed, and the path is still returned.
        try {
            AppUtils.addToMediaStore(getActivity(), croppedFile);
            Logger.logDebug(logTag, "crop_path:" + absolutePath);
            // Clearing both caches for this path makes a later load of the same file, for example
            // after a same-second overwrite, read the new bytes rather than an old cached bitmap.
            MemoryCacheUtils.removeFromCache(absolutePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(absolutePath, imageLoader.getDiskCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * The listener finds the tapped view by comparing references with the stored fields. A view
     * that matches none of them is ignored.
     */
    View.OnClickListener cropModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean b;
            if (!hasStoragePermission()) {
                b = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            } else
                b = false;
            if (b)
                return;
            // Each ratio branch does the same three things. It gives its own text the active color
            // and the other five the normal color. It shows only its own icon. Then it switches
            // the crop mode. A new ratio button therefore needs a line in every branch.
            if (view == freeLayout) {
                try {
                    freeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    freeIcon.setVisibility(View.VISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.FREE);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == ratio11Layout) {
                try {
                    freeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    freeIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.VISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == ratio43Layout) {
                try {
                    freeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    freeIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.VISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == ratio34Layout) {
                try {
                    freeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    freeIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.VISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == ratio169Layout) {
                try {
                    freeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    freeIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.VISIBLE);
                    ratio916Icon.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == ratio916Layout) {
                try {
                    freeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    freeIcon.setVisibility(View.INVISIBLE);
                    ratio11Icon.setVisibility(View.INVISIBLE);
                    ratio43Icon.setVisibility(View.INVISIBLE);
                    ratio34Icon.setVisibility(View.INVISIBLE);
                    ratio169Icon.setVisibility(View.INVISIBLE);
                    ratio916Icon.setVisibility(View.VISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == rotateClockwiseView) {
                try {
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else if (view == rotateCounterClockwiseView) {
                try {
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // An explicit cancel means back always reports RESULT_CANCELED, since only prepareResult
        // ever sets RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void scanLocalFile() {
        Logger.logDebug(logTag, "file_path:" + imagePath);
        try {
            // The dialog shown here is hidden later by onMediaScanned or loadUri, or at once on
            // the branches below that give up.
            showProgressDialog(true);
            File imageFile = new File(imagePath);
            // Only a regular file is passed to the scanner. Anything else, like any exception,
            // hides the dialog and shows the failure toast.
            if (imageFile.isFile()) {
                // The completion callback may arrive off the UI thread, so onMediaScanned posts
                // its UI work through runOnUiThread.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{imageFile.toString()}, null,
                        this::onMediaScanned);
            } else {
                showProgressDialog(false);
                toaster.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } catch (final Exception e) {
            Logger.logException(e);
            showProgressDialog(false);
            toaster.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The path argument is not used; only the Uri returned by the scanner drives loading.
     */
    private void onMediaScanned(String path, final Uri picUri) {
        // A null Uri means the scan gave no media entry: nothing is loaded into the crop view, and
        // the dialog is hidden and the failure toast shown on the UI thread.
        if (picUri != null) {
            // This catch covers only the posting itself. Errors raised inside loadUri are caught
            // and logged there.
            try {
                getActivity().runOnUiThread(() -> loadUri(picUri));
            } catch (final Exception e) {
                Logger.logException(e);
                showProgressDialog(false);
                toaster.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } else {
            getActivity().runOnUiThread(() -> {
                showProgressDialog(false);
                toaster.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            });
        }
    }

    private void loadUri(Uri picUri) {
        Logger.logDebug(logTag, "picUri : " + picUri);
        try {
            // Load the scanned image into the crop view
            cropView.loadAsync(picUri, new LoadCallback() {
                // Success only hides the dialog, because the crop view shows the image itself once
                // loading finishes.
                @Override
                public void onSuccess() {
                    showProgressDialog(false);
                }

                @Override
                public void onError(Throwable t) {
                    showProgressDialog(false);
                    toaster.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                }
            });
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passing true builds the dialog once and shows it if it is not already showing, so repeated
     * or nested loading calls stay harmless. Passing false cancels and hides it, and does nothing
     * if it was never built.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                try {
                    // Built only on first use, the dialog has no title, a transparent window, the
                    // loading message and a custom indeterminate progress drawable.
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        // Making it non-cancelable stops back or an outside tap from dismissing it
                        // during a load or while the crop is written.
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                            ((ProgressBar) window.findViewById(R.id.custom_progress))
                                    .setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    // Checking isShowing stops a second show call, for example from
                    // onLoadingStarted during a save, from showing it twice.
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            } else {
                if (progressDialog != null) {
                    // Calling cancel and then hide leaves the dialog object in progressDialog, so
                    // the next show reuses it without rebuilding.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child activity hides the dialog, whatever its request code or result. This
        // includes screens opened by the base class, which may be the permission flow.
        showProgressDialog(false);
    }
}
