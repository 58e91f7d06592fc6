/*
 * Shows one image full screen with pinch zoom and offers five actions on it: set as, share through
 * an in-app list of apps, share to one of two fixed packages, and download or delete a saved copy.
 * In onCreate the image comes from the "image_data" JSON extra when the screen was opened from a
 * notification, and otherwise from the application's shared list at the "image_position" index.
 * Every button click goes through clickListener to shareImage. If a saved file already exists, it
 * is sent straight to the chosen target. If not, startShareDownload fetches the full image,
 * SaveImageTask writes it off the main thread, and handleDownloadedImage then finishes the same
 * action. updateDownloadIcon runs after each load, save and delete so the download button shows
 * the delete icon exactly when a saved copy exists.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.AppShareAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.widget.ImageAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdeasDetailsActivity extends LocalBaseActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Wraps photoView for zooming; after each successful load it is updated and reset, so a new
     * bitmap never inherits the zoom level of the previous one.
     */
    private ImageAttacher zoomAttacher;
    private ImageView photoView;
    private ProgressBar progressBar;
    /**
     * The image that every action works on. If it is still null after onCreate, loadImage shows
     * nothing and clickListener ignores every button except the permission request.
     */
    private ImageData imageData;
    /**
     * Index into ideasList; stays 0 when the "image_position" extra is absent, because getInt is
     * given 0 as its default.
     */
    private int imagePosition;
    private ImageView downloadButton;
    /**
     * Created on the first show and reused afterwards, so the layout and custom progress drawable
     * are set up only once.
     */
    private Dialog progressDialog;
    /**
     * The delete confirmation currently on screen, if any; dismissDeleteDialog clears it before a
     * new one is built, so at most one is kept.
     */
    private AlertDialog deleteDialog;
    /**
     * Set only when the "notify_open" extra is present; it decides both where the image comes from
     * and what the back button does.
     */
    boolean fromNotification = false;
    /**
     * Filled from AppUtils.getImageWidthBucket and passed to RequestBuilder.buildResizedImageUrl
     * as the target size of the displayed image.
     */
    private int requiredHeight;
    private ImageLoader imageLoader;
    /**
     * Local copy of the application-wide image list, refilled by loadIdeasList.
     */
    private ArrayList<ImageData> ideasList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, ahead of every view lookup and image load below.
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_ideas_details);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initNotificationChannel();
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("image_data")) {
                // The extra is a JSON string that JsonParser turns into an ImageData; the object
                // built on the line before is replaced by the parse result.
                String img_data = getIntent().getExtras().getString("image_data");
                Logger.logDebug(tag, "Ideas Details::" + img_data);
                imageData = new ImageData();
                JsonParser parser = new JsonParser();
                imageData = parser.fromJson(img_data, ImageData.class);
            }
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("image_position")) {
                imagePosition = getIntent().getExtras().getInt("image_position", 0);
                Logger.logDebug(tag, "image_position::" + imagePosition);
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("notify_open")) {
                // The value is only logged; the presence of the key alone sets fromNotification
                // and logs the view event.
                String notify_open = getIntent().getExtras().getString("notify_open");
                Logger.logDebug(tag, "notify_open::" + notify_open);
                fromNotification = true;
                logViewItemEvent("notify_open", "Ideas Details");
            }
        }
        Logger.logDebug(tag, "is_from_notification::" + fromNotification);

        // A stored boolean guards the level event, so it is logged only while the saved flag still
        // reads false; the flag is saved before the event is logged.
        if (!AppUtils.readBoolean(getActivity(), "mobile_level_achieved", false)) {
            AppUtils.saveBoolean(getActivity(), "mobile_level_achieved", true);
            logLevelEndEvent("mobile_level_achieved");
        }

        requiredHeight = AppUtils.getImageWidthBucket(getActivity());
        // imageLoader has to be set before loadImage or startShareDownload runs, because both call
        // it directly.
        initImageLoader();
        photoView = (ImageView) findViewById(R.id.imgFullPhoto);
        zoomAttacher = new ImageAttacher(photoView);
        zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        progressBar = (ProgressBar) findViewById(R.id.progressBarView);
        // Hidden until the image loader reports that a load has started.
        progressBar.setVisibility(View.GONE);

        ImageView whatsup_share = (ImageView) findViewById(R.id.img_dialog_share_whatup);
        ImageView instagram_share = (ImageView) findViewById(R.id.img_dialog_share_instagram);
        ImageView setimageas = (ImageView) findViewById(R.id.img_dialog_setimageas);
        downloadButton = (ImageView) findViewById(R.id.img_dialog_download);
        ImageView share = (ImageView) findViewById(R.id.img_dialog_share);
        // All five buttons share one listener, which tells them apart by view id.
        whatsup_share.setOnClickListener(clickListener);
        instagram_share.setOnClickListener(clickListener);
        setimageas.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        share.setOnClickListener(clickListener);

        // A notification launch with a parsed image shows that image directly. Every other case
        // reads the application list and indexes it. For example, with fromNotification true but
        // no "image_data" extra, imageData is null, so the list path runs instead.
        if (imageData != null && fromNotification) {
            loadImage();
            updateDownloadIcon();
        } else {
            // When the list is too short for imagePosition, imageData keeps whatever the
            // "image_data" extra gave, or null.
            loadIdeasList(getActivity());
            selectImageAtPosition();
        }

        showBannerAd();
        checkInterstitialAd();
    }

    /**
     * ImageLoader.getInstance returns the shared loader; any exception is logged and leaves
     * imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The application context is cast to MyApplication before the list is cleared, so a failed
     * cast is logged and leaves ideasList unchanged. Clearing before addAll keeps a repeated call
     * from duplicating entries.
     */
    public void loadIdeasList(Context mContext) {
        try {
            MyApplication app = (MyApplication) mContext.getApplicationContext();
            ideasList.clear();
            ideasList.addAll(app.getImageData());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void selectImageAtPosition() {
        Logger.logDebug(tag, "ideasListData.size():" + ideasList.size());
        Logger.logDebug(tag, "image_position:" + imagePosition);
        // Only an index below the list size replaces imageData. With 3 items, position 2 selects
        // the last one and position 3 leaves imageData as it was.
        if ((ideasList.size() > imagePosition)) {
            imageData = ideasList.get(imagePosition);
        }
        // Loading and the icon update run even when no item was selected; both check imageData for
        // null themselves.
        loadImage();
        updateDownloadIcon();
    }

    /**
     * On API 26 and later, registers the default notification channel at low importance; creating
     * a channel whose id already exists does not add a second channel. It also logs every extra of
     * the launching intent.
     */
    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * Loads a image from server
     */
    private void loadImage() {
        // The old picture is cleared first, so the previous image is not left on screen while the
        // new one downloads.
        photoView.setImageResource(0);
        photoView.setImageBitmap(null);
        if (imageData != null) {
            Logger.logDebug(tag, "required_height:" + requiredHeight);
            // The URL asks for a copy resized to requiredHeight, not the full image used for
            // saving.
            String imageUrl = RequestBuilder.buildResizedImageUrl(imageData, requiredHeight);
            // displayImage is asynchronous; the four callbacks below only toggle the progress bar,
            // report failure and reset zoom.
            imageLoader.displayImage(imageUrl, photoView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    showProgressBar(true);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    try {
                        showProgressBar(false);
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try {
                        showProgressBar(false);
                        // The attacher must first take in the new drawable before its scale is
                        // reset; resetting first would work on the old bitmap's size.
                        zoomAttacher.update();
                        zoomAttacher.resetScale();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    try {
                        showProgressBar(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Passing true builds the dialog on first use and shows it if it is hidden; passing false
     * cancels and hides it when it exists. Any exception is logged rather than thrown.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
                        ProgressBar custom_progress = (ProgressBar) window.findViewById(R.id.custom_progress);
                        txt_message.setText(getString(R.string.loading));
                        custom_progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Skips show when the dialog is already up, so repeated true calls do not stack.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    /**
     * share_type: 0 download, 1 set as wallpaper, 2 share, 3 WhatsApp, 4 Instagram, 5 Facebook.
     */
    public void shareImage(ImageData photo, int share_type) {
        // The network check comes first and applies even when a saved copy exists; without a
        // connection the settings dialog appears and nothing else happens.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // An existing saved file is reused without downloading. With share_type 0 and an existing
        // file, none of the branches below runs.
        boolean isExist = AppUtils.isPhotoExistInSdCard(getActivity(), photo);
        if (isExist) {
            String sdcardPath = AppUtils.findSavedImagePath(getActivity(), photo);
            if (sdcardPath != null && sdcardPath.length() > 0) {
                if (share_type == 1) {
                    shareImageToApp(getActivity(), sdcardPath, "set_wallpaper");
                } else if (share_type == 2) {
                    showShareChooser(getActivity(), sdcardPath);
                } else if (share_type == 3) {
                    shareImageToApp(getActivity(), sdcardPath, "com.whatsapp");
                } else if (share_type == 4) {
                    shareImageToApp(getActivity(), sdcardPath, "com.instagram.android");
                } else if (share_type == 5) {
                    shareImageToApp(getActivity(), sdcardPath, "com.facebook.katana");
                }
            }
        } else {
            // The queue carries the photo together with the requested action, so the save handler
            // knows what to do once the file is written.
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = share_type;
            try {
                // The download starts only when a non-empty pictures directory path comes back; an
                // exception here is logged and no download starts.
                String destinationPath = AppUtils.getPicturesDirectoryPath(getActivity(), true);
                if (destinationPath != null && destinationPath.length() != 0) {
                    startShareDownload(queue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void startShareDownload(final MyQueue queue) {
        // Builds the full image URL, unlike the resized one shown on screen.
        String url_path = RequestBuilder.buildImageUrl(queue.photo);
        Logger.logDebug(tag, "url_path:" + url_path);
        // Both the memory and disk cache entries for this URL are removed, so the loader fetches
        // the image again instead of reusing a cached bitmap.
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        // Width and height are strings on ImageData and are parsed here; a non-numeric value
        // throws NumberFormatException from this method before any load begins.
        imageLoader.loadImage(url_path, new ImageSize(Integer.parseInt(queue.photo.width), Integer.parseInt(queue.photo.height)), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                showProgressDialog(false);
                permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The progress dialog stays up while SaveImageTask writes the bitmap; its
                // onPostExecute closes the dialog.
                if (bitmap != null) {
                    new SaveImageTask(queue, bitmap).execute();
                } else {
                    showProgressDialog(false);
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                showProgressDialog(false);
            }
        });
    }

    /**
     * Looks up the saved path again from the photo instead of using the path the save task
     * returned; it does nothing when no path is found.
     */
    public void handleDownloadedImage(MyQueue queue) {
        String sdcardPath = AppUtils.findSavedImagePath(getActivity(), queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.logDebug("sdcardPath", sdcardPath);
            File output = new File(sdcardPath);
            AppUtils.scanSavedFile(getActivity(), output);
            // Same mapping as in shareImage, except that share_type 0 and any unknown value fall
            // through to the "downloaded" toast.
            if (queue.share_type == 1) {
                shareImageToApp(getActivity(), sdcardPath, "set_wallpaper");
            } else if (queue.share_type == 2) {
                showShareChooser(getActivity(), sdcardPath);
            } else if (queue.share_type == 3) {
                shareImageToApp(getActivity(), sdcardPath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareImageToApp(getActivity(), sdcardPath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                shareImageToApp(getActivity(), sdcardPath, "com.facebook.katana");
            } else {
                permissionHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
            }
            // RESULT_OK tells the caller that an image was saved.
            setResult(RESULT_OK);
            // The saved file now exists, so the button switches to the delete icon.
            updateDownloadIcon();
        }
    }

    public void showShareChooser(Activity cnt, String picUri) {
        // The MIME subtype is the text after the last dot. For example "/pics/a.jpg" gives ".jpg",
        // then "jpg", then type "image/jpg". A path with no dot makes lastIndexOf return -1, and
        // substring throws.
        String extension = picUri.substring(picUri.lastIndexOf("."));
        extension = extension.replace(".", "");
        Log.e(tag, "picUri extension : " + extension);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picUri)));
        share.putExtra(Intent.EXTRA_TEXT, cnt.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_SUBJECT, cnt.getString(R.string.app_name));
        share.setType("image/" + extension);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = cnt.getPackageManager();
        ArrayList<AppDetails> apps = new ArrayList<>();
        // Asks the package manager which activities accept this send intent and lists them in the
        // app's own dialog instead of the system chooser.
        List<ResolveInfo> launchables = pm.queryIntentActivities(share, 0);
        for (int i = 0; i < launchables.size(); i++) {
            AppDetails detail = new AppDetails();
            detail.packagename = launchables.get(i).activityInfo.packageName;
            detail.app_name = launchables.get(i).loadLabel(cnt.getPackageManager()).toString();
            detail.drawable = launchables.get(i).loadIcon(cnt.getPackageManager());
            apps.add(detail);
        }
        final Dialog dialog = new Dialog(cnt);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);
            TextView txt_message = (TextView) window.findViewById(R.id.dialogtitle);
            txt_message.setText(R.string.lbl_share_image_via);
            RecyclerView lv = (RecyclerView) window.findViewById(R.id.list_share_apps);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(cnt, LinearLayoutManager.VERTICAL, false);
            lv.setLayoutManager(layoutManager);
            lv.setItemAnimator(new DefaultItemAnimator());
            lv.setHasFixedSize(true);
            AppShareAdapter adapter = new AppShareAdapter();
            lv.setAdapter(adapter);
            adapter.setApps(apps);
            // Choosing an app goes through shareImageToApp with that package, so its network check
            // and caption copy also apply here.
            adapter.setItemClickListener((appdetails) -> {
                shareImageToApp(cnt, picUri, appdetails.packagename);
                dialog.dismiss();
            });
            // On dismiss, the list, adapter and RecyclerView drop their entries so the dialog does
            // not keep the app icons and labels.
            dialog.setOnDismissListener((dialog1) -> {
                try {
                    apps.clear();
                    adapter.clear();
                    lv.removeAllViews();
                    lv.setAdapter(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The window is resized only after show, copying its current attributes first. On a
            // 1080 by 1920 screen the dialog becomes 972 by 1728 pixels.
            dialog.show();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = (int) (screenWidth * 0.9f);
            layoutParams.height = (int) (screenHeight * 0.9f);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * packageName is either a real package or the marker "set_wallpaper", which chooses the set-as
     * path. A null or empty name opens the image with ACTION_VIEW.
     */
    public void shareImageToApp(Activity cnt, String imagePath, String packageName) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // The share work is passed as a callback to processDirectAd instead of running here
        // directly.
        processDirectAd(() -> {
            try {
                File imageFile = new File(imagePath);
                // If the path is not a regular file, nothing happens and no message is shown.
                if (imageFile.isFile()) {
                    // The media scanner supplies the content URI used in the intents. Its
                    // completion callback does not run on the UI thread, so the intent work is
                    // posted with runOnUiThread.
                    MediaScannerConnection.scanFile(cnt, new String[]{imageFile.toString()}, null, (path, uri) -> {
                        try {
                            cnt.runOnUiThread(() -> {
                                Logger.logDebug(tag, "picUri : " + uri);
                                String extension = path.substring(path.lastIndexOf("."));
                                extension = extension.replace(".", "");
                                Logger.logDebug(tag, "picUri extension : " + extension);
                                // The set-as path sends ACTION_ATTACH_DATA through a chooser and
                                // repeats the MIME type in a "mimeType" extra.
                                if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                                    setAs.addCategory(Intent.CATEGORY_DEFAULT);
                                    setAs.setDataAndType(uri, "image/" + extension);
                                    setAs.putExtra("mimeType", "image/" + extension);
                                    Intent intent = Intent.createChooser(setAs, "Set as:");
                                    // If nothing takes ACTION_ATTACH_DATA, the image is opened with a
                                    // plain ACTION_VIEW instead.
                                    boolean isIntentSafe = !getPackageManager().queryIntentActivities(setAs, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
                                    if (isIntentSafe) {
                                        cnt.startActivityForResult(intent, RequestCodes.ACTIVITY_REQUEST_CODE);
                                    } else {
                                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                        viewIntent.setAction(Intent.ACTION_VIEW);
                                        viewIntent.setDataAndType(uri, "image/" + extension);
                                        cnt.startActivityForResult(viewIntent, RequestCodes.ACTIVITY_REQUEST_CODE);
                                    }
                                } else {
                                    try {
                                        // Every target except WhatsApp gets the caption on the clipboard.
                                        if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText(cnt.getString(R.string.app_name), AppUtils.getShareMessage(cnt));
                                            assert clipboard != null;
                                            clipboard.setPrimaryClip(clip);
                                            permissionHelper.showToast(cnt, cnt.getString(R.string.msg_caption_copied));
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                    // setPackage limits ACTION_SEND to the chosen app, so no
                                    // chooser appears; all branches start the target with
                                    // RequestCodes.ACTIVITY_REQUEST_CODE.
                                    if (packageName != null && packageName.length() != 0) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        share.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareMessage(cnt));
                                        share.putExtra(Intent.EXTRA_SUBJECT, cnt.getString(R.string.app_name));
                                        share.setType("image/" + extension);
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        share.setPackage(packageName);
                                        cnt.startActivityForResult(share, RequestCodes.ACTIVITY_REQUEST_CODE);
                                    } else {
                                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                        viewIntent.setAction(Intent.ACTION_VIEW);
                                        viewIntent.setDataAndType(uri, "image/" + extension);
                                        cnt.startActivityForResult(viewIntent, RequestCodes.ACTIVITY_REQUEST_CODE);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.logException(ex);
                            permissionHelper.showToast(cnt, cnt.getString(R.string.msg_fail_to_load_image));
                        }
                    });
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                permissionHelper.showToast(cnt, cnt.getString(R.string.msg_fail_to_load_image));
            }
        });
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and clears the field, so the next
     * confirmDelete starts from an empty slot.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) deleteDialog.dismiss();
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any earlier confirmation is closed first. The positive button deletes the image and the
     * negative button only closes the dialog.
     */
    public void confirmDelete(ImageData item) {
        try {
            dismissDeleteDialog();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.title_image_delete);
            alertDialogBuilder.setMessage(R.string.msg_image_delete);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
                deleteImage(item, dialog, which);
            });
            alertDialogBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                dismissDialog(dialog, which);
            });
            deleteDialog = alertDialogBuilder.create();
            deleteDialog.show();
            // Button colors are set after show because AlertDialog creates its buttons only when
            // it is shown; getButton returns null before that.
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The file is removed through AppUtils.removeFromDownloads and its cache entries, keyed by
     * absolute path, are evicted. The icon is refreshed only when a saved copy existed.
     */
    private void deleteImage(ImageData item, DialogInterface dialog, int which) {
        try {
            if (dialog != null) dialog.dismiss();
            if (AppUtils.isPhotoExistInSdCard(getActivity(), item)) {
                String sdcardPath = AppUtils.findSavedImagePath(getActivity(), item);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    File output = new File(sdcardPath);
                    AppUtils.removeFromDownloads(getActivity(), output);
                    try {
                        MemoryCacheUtils.removeFromCache(output.getAbsolutePath(), imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(output.getAbsolutePath(), imageLoader.getDiskCache());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateDownloadIcon();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The download button works as a toggle. With a saved copy it shows the delete icon, and the
     * click handler checks the file again independently.
     */
    private void updateDownloadIcon() {
        boolean isExist = imageData != null && AppUtils.isPhotoExistInSdCard(getActivity(), imageData);
        if (isExist) {
            downloadButton.setImageResource(R.drawable.icon_delete);
        } else {
            downloadButton.setImageResource(R.drawable.icon_download);
        }
    }

    public void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without storage permission, ask for it and stop here.
            boolean isPermissionMissing = !hasStoragePermission();
            if (isPermissionMissing) {
                requestStoragePermission(RequestCodes.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_IDEAS_DETAILS);
            }
            if (isPermissionMissing) {
                return;
            }
            // Without a current image, no action runs.
            if (imageData == null) return;
            switch (v.getId()) {
                // The share is offered only when the target package is installed; otherwise a
                // toast asks the user to install it first.
                case R.id.img_dialog_share_instagram: {
                    boolean ok = AppUtils.isAppInstalled(getActivity(), "com.instagram.android");
                    if (ok) {
                        shareImage(imageData, 4);
                    } else {
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
                case R.id.img_dialog_share_whatup: {
                    boolean ok = AppUtils.isAppInstalled(getActivity(), "com.whatsapp");
                    if (ok) {
                        shareImage(imageData, 3);
                    } else {
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
                case R.id.img_dialog_setimageas: {
                    shareImage(imageData, 1);
                    break;
                }
                case R.id.img_dialog_share: {
                    shareImage(imageData, 2);
                    break;
                }
                // The same button deletes an existing copy after confirmation, or downloads with
                // share_type 0 when no copy exists.
                case R.id.img_dialog_download: {
                    boolean exists = AppUtils.isPhotoExistInSdCard(getActivity(), imageData);
                    if (exists) {
                        confirmDelete(imageData);
                    } else {
                        shareImage(imageData, 0);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Cancels any pending display task for photoView, so a load that finishes later does not write
     * into the view of a destroyed screen.
     */
    private void releaseImage() {
        try {
            photoView.invalidate();
            photoView.setImageResource(0);
            photoView.setTag(null);
            imageLoader.cancelDisplayTask(photoView);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The progress dialog is dismissed before the activity goes away; errors during
            // cleanup are printed and do not stop super.onDestroy.
            if (progressDialog != null) progressDialog.dismiss();
            releaseImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * An inner AsyncTask that writes the downloaded bitmap to storage off the main thread, then
     * hands the result back to the activity on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<String, Void, String> {

        /**
         * Passed as is to AppUtils.saveBitmap: full quality in JPEG format.
         */
        private int quality = 100;
        private String format = "jpg";
        private String fileName = "";
        private Bitmap bitmap;
        private MyQueue queue;

        SaveImageTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String dirPath = null;
            try {
                // The file name is a fixed prefix followed by _id_name; for photo id 12 named
                // "rose" it ends in "_12_rose".
                fileName = "Shayari With Attitude Status_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        dirPath = AppUtils.saveBitmap(getActivity(), bitmap, fileName, quality, format);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Returns null when the bitmap is null or saving throws, which onPostExecute reports
            // as a failed save.
            return dirPath;
        }

        @Override
        protected void onPostExecute(String dirPath) {
            super.onPostExecute(dirPath);
            try {
                showProgressDialog(false);
                if (dirPath != null && dirPath.length() != 0) {
                    Logger.logDebug(tag, "Wallpaper has been download successfully.");
                    File file = new File(dirPath);
                    if (file.exists()) {
                        handleDownloadedImage(queue);
                    } else {
                        // A path came back but no file exists there, so the entry is removed from
                        // downloads and the user is told no image was found.
                        AppUtils.removeFromDownloads(getActivity(), file);
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception exception) {
                permissionHelper.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(exception);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back navigation goes to StartActivity with CLEAR_TOP
        // and SINGLE_TOP set, so an existing instance is brought forward, and this screen
        // finishes.
        if (fromNotification) {
            Intent intent = new Intent(getActivity(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
