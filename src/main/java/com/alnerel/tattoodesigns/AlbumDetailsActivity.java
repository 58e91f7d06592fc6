/*
 * Shows one stored image full-screen with zoom and lets the user share it, set it as wallpaper or
 * delete it. The path arrives in the "image_path" extra; onCreate loads it through the shared
 * image loader and wires every action button to one click listener. Every action first needs
 * storage permission. Share actions then need a network connection, go through processDirectAd,
 * and have the media scanner index the file. The content Uri returned by the scanner is what the
 * outgoing intent carries. A confirmed delete removes the file and its cached copies, then returns
 * the path to the caller as the activity result.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.AppShareAdapter;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.widget.ImageAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsActivity extends LocalBaseActivity {

    /*
     * Member Variable(s)
     */
    private String tag = getClass().getSimpleName();
    /**
     * Taken from ImageLoader.getInstance() in initImageLoader. Used both to display the image and
     * to reach the memory and disk caches when deleting.
     */
    ImageLoader imageLoader;
    /**
     * Absolute file path read from the launching intent. Every button acts on this one path.
     */
    private String imagePath;
    /**
     * Wraps the detail ImageView so the loaded bitmap can be zoomed. It is refreshed only after
     * loading completes.
     */
    private ImageAttacher zoomAttacher;
    /**
     * The single delete confirmation currently held. dismissDeleteDialog clears it before a new
     * one is built, so repeated taps never stack dialogs.
     */
    private AlertDialog deleteDialog;

    /**
     * Shared by all five action buttons, so the permission gate below covers sharing and deleting
     * alike.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean blocked = false;

            // Stop here while the required permission is not granted yet
            if (!hasStoragePermission()) {
                // The flag plus the early return means a tap never continues while permission is
                // missing. The request is raised and the user must tap again after granting it.
                blocked = true;
                requestStoragePermission(RequestCodes.PERMISSION_REQUEST_CODE);
            }

            if (blocked) {
                return;
            }

            // Action codes passed to shareImage: 1 sets as wallpaper, 2 opens the in-app share
            // picker, 3 and 4 target one specific app package each.
            switch (view.getId()) {

                case R.id.img_set_as:
                    shareImage(imagePath, 1);
                    break;

                case R.id.img_share:
                    shareImage(imagePath, 2);
                    break;

                case R.id.img_share_whats_app:
                    // The targeted package must be installed; otherwise only a toast is shown and
                    // nothing is shared.
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareImage(imagePath, 3);
                    } else {
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;

                case R.id.img_share_insta_gram:
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                        shareImage(imagePath, 4);
                    } else {
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                    }

                    break;

                case R.id.img_download:
                    // The download button is reused as a delete button (its icon is swapped in
                    // onCreate), so this opens the delete confirmation.
                    showDeleteDialog(imagePath);
                    break;
            }
        }
    };

    /*
     * Overrides Method(s)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_details);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without an "image_path" extra there is nothing to show, so the screen closes before any
        // view is wired. The return keeps the rest of onCreate from running with a null path.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_path")) {
            finish();
            return;
        }

        imagePath = getIntent().getExtras().getString("image_path");
        Logger.logDebug(tag, "image_path::" + imagePath);

        /*
         * Initialize image loader
         */
        initImageLoader();

        /*
         * Attached click listener for all action button
         */
        ((ImageView) findViewById(R.id.img_share_whats_app)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.img_share_insta_gram)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.img_share)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.img_set_as)).setOnClickListener(clickListener);

        ImageView img_download = (ImageView) findViewById(R.id.img_download);
        // Same view id as the download action in the shared layout, but shown with a delete icon
        // here.
        img_download.setImageResource(R.drawable.icon_delete);
        img_download.setOnClickListener(clickListener);
        ImageView imgDetails = (ImageView) findViewById(R.id.img_download_details);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pg_bar_download_details);
        try {
            // The attacher is set up before the bitmap arrives so the view is already zoom-ready
            // when displayImage fills it.
            zoomAttacher = new ImageAttacher(imgDetails);
            zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Clears any previous drawable and bitmap so an old image is not shown while the
            // progress bar spins.
            imgDetails.setImageResource(0);
            imgDetails.setImageBitmap(null);
            progressBar.setVisibility(View.VISIBLE);
            imageLoader.displayImage("file:///" + imagePath, imgDetails, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    // Every terminal callback hides the progress bar; only success also refreshes
                    // the zoom attacher.
                    progressBar.setVisibility(View.GONE);
                    // Calls update then resetScale only once the loaded bitmap is in the view.
                    zoomAttacher.update();
                    zoomAttacher.resetScale();
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        showBannerAd();

        checkInterstitialAd();
    }

    /*
     * Method to Intialized required data
     */
    private void initImageLoader() {
        try {
            // If this throws, imageLoader stays null and the try block in onCreate catches the
            // failing displayImage call.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /*
     * Method to destroy Image delete confirmation dialog
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                // Both dismiss and cancel are called, then the field is nulled so a stale dialog
                // is never reused.
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /*
     * Method for delete image from device if user choose
     * "Delete" otherwise dismiss alert dialog
     */
    public void showDeleteDialog(final String internalPath) {
        try {
            dismissDeleteDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);

            // Only the positive button deletes; the negative button and a cancel by back press
            // just close the dialog.
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
                /* Delete images from your device here */
                deleteImage(internalPath, dialog, which);
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                /* cancel dialog here */
                dismissDialog(dialog, which);
            });
            deleteDialog = builder.create();
            deleteDialog.show();

            // Button colors are set after show(), since getButton returns the buttons only once
            // the dialog has been shown.
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /*
     * Method to delete the image from the device and the image caches,
     * then return its path to the caller
     */
    private void deleteImage(final String path, final DialogInterface dialog, final int which) {
        try {
            // The dialog is closed first, so it disappears even if the path cannot be deleted.
            if (dialog != null) {
                dialog.dismiss();
            }

            // If canDelete refuses the path, nothing else happens and the screen stays open.
            if (AppUtils.canDelete(getActivity(), path)) {
                File file = new File(path);
                AppUtils.deleteFile(getActivity(), file);

                try {
                    // Cached copies are dropped so other screens using the same loader do not keep
                    // showing the deleted image. A failure here is only printed and does not stop
                    // the result from being set.
                    MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                    DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent i = new Intent();
                // The caller receives the deleted path under the same "image_path" key it used to
                // open this screen.
                i.putExtra("image_path", path);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /*
     * Method to dismiss alert dialog
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Checks the network before dispatching; types outside 1 to 4 do nothing.
     */
    public void shareImage(final String path, final int type) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        if (type == 1) {
            // "set_wallpaper" is not a package name. startShareIntent recognizes this marker and
            // sends an attach-data intent instead.
            shareImageWith(getActivity(), path, "set_wallpaper");
        } else if (type == 2) {
            showShareDialog(getActivity(), path);
        } else if (type == 3) {
            shareImageWith(getActivity(), path, "com.whatsapp");
        } else if (type == 4) {
            shareImageWith(getActivity(), path, "com.instagram.android");
        }
    }

    public void showShareDialog(Activity act, final String imgPath) {

        // Derives the MIME subtype from the file suffix. "/sdcard/a/pic.png" gives ".png", then
        // "png", then type "image/png".
        String extension = imgPath.substring(imgPath.lastIndexOf("."));
        extension = extension.replace(".", "");
        Log.e(tag, "picUri extension : " + extension);
        // Built only to query which activities accept an image send. The intent actually sent is
        // built later in startShareIntent once an app is picked.
        final Intent shareIntent = new Intent(
                Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(imgPath)));
        shareIntent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                act.getString(R.string.app_name));
        shareIntent.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                act.getString(R.string.app_name));
        shareIntent.setType("image/" + extension);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pm = act.getPackageManager();

        final ArrayList<AppDetails> launchablesArrayList = new ArrayList<>();

        // Flags 0 lists every matching activity, not only those with the default category. Each
        // match becomes one row with package, label and icon.
        final List<ResolveInfo> launchables = pm.queryIntentActivities(shareIntent, 0);

        for (int index = 0; index < launchables.size(); index++) {
            AppDetails details = new AppDetails();

            details.packagename = launchables.get(index).activityInfo.packageName;

            details.app_name = launchables.get(index).loadLabel(act.getPackageManager()).toString();
            details.drawable = launchables.get(index).loadIcon(act.getPackageManager());
            launchablesArrayList.add(details);
        }

        // Dialog box for all available share applications
        final Dialog dialog = new Dialog(act);
        Window window = dialog.getWindow();

        // set hto remove default tittle
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a window the dialog is never built or shown, so the share action silently does
        // nothing.
        if (window != null) {
            // making transparent of backgroud
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);

            // set tittle for share image text
            TextView tvTitle = (TextView) window.findViewById(R.id.dialogtitle);
            tvTitle.setText(R.string.lbl_share_image_via);

            // list for all active application which are able to receive image
            final RecyclerView listShareApps = (RecyclerView) window.findViewById(R.id.list_share_apps);
            listShareApps.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            listShareApps.setItemAnimator(new DefaultItemAnimator());
            listShareApps.setHasFixedSize(true);

            final AppShareAdapter adapterAppOptions = new AppShareAdapter();
            listShareApps.setAdapter(adapterAppOptions);

            /*
             * for binding all share application to adapter
             */
            adapterAppOptions.setApps(launchablesArrayList);

            /*
             * On click for a particular applications
             */
            adapterAppOptions.setItemClickListener(details -> onShareAppSelected(act, imgPath, dialog, details));

            /*
             * when the dialog is dismissed, clear the app list and adapter
             */
            dialog.setOnDismissListener(dialogInterface -> clearShareList(launchablesArrayList, adapterAppOptions, listShareApps, dialogInterface));

            // The window size is set after show(). On a 1080x1920 screen the dialog becomes
            // 972x1728, that is 90% of each side after int truncation.
            dialog.show();

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = (int) (width * 0.9f);
            lp.height = (int) (height * 0.9f);

            window.setAttributes(lp);
        }
    }

    /*
     * Share image with share window item
     */
    private void onShareAppSelected(Activity act, String imgPath, Dialog dialog, AppDetails details) {
        shareImageWith(act, imgPath, details.packagename);
        // The picker closes right after dispatch; the share itself continues through
        // processDirectAd asynchronously.
        dialog.dismiss();
    }

    /*
     * Method to clear share app list and adapter
     */
    private static void clearShareList(ArrayList<AppDetails> launchablesArrayList, AppShareAdapter adapterAppOptions, RecyclerView listShareApps, DialogInterface dialog) {
        try {
            // clear all temporary data and adapter
            launchablesArrayList.clear();

            adapterAppOptions.clear();

            // Detaching the adapter after clearing releases the row views held by the dismissed
            // dialog's list.
            listShareApps.removeAllViews();
            listShareApps.setAdapter(null);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareImageWith(final Activity act, final String imgPath, final String type) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // The scan and share run inside the callback given to processDirectAd, not directly here.
        processDirectAd(() -> scanImage(imgPath, act, type));
    }

    /*
     * Scan the image file and share it once the scan is done
     */
    private void scanImage(final String imgPath, final Activity act, final String type) {
        try {
            File imageFile = new File(imgPath);

            // A path that is not an existing regular file is skipped with no message.
            if (imageFile.isFile()) {
                // The scanner indexes the file and returns a content Uri for it; that Uri, not a
                // file Uri, is what the share intent carries.
                MediaScannerConnection.scanFile(act, new String[]{imageFile.toString()}, null,
                        (path, uri) -> onImageScanned(act, type, path, uri));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            permissionHelper.showToast(act, act.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void onImageScanned(final Activity act, final String type, final String path, Uri uri) {
        try {
            // The scan callback can arrive off the main thread, so starting the activity is posted
            // to the UI thread.
            act.runOnUiThread(() -> startShareIntent(uri, path, type, act));
        } catch (Exception ex) {
            Logger.logException(ex);
            permissionHelper.showToast(act, act.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void startShareIntent(Uri picUri, String filePath, String type, Activity act) {

        Logger.logDebug(tag, "picUri : " + picUri);

        // Same suffix rule as showShareDialog: "img.jpeg" gives MIME type "image/jpeg".
        String extension = filePath.substring(filePath.lastIndexOf("."));
        extension = extension.replace(".", "");
        Logger.logDebug(tag, "picUri extension : " + extension);

        // The wallpaper marker is matched case-insensitively.
        if (type != null && type.length() != 0 && type.equalsIgnoreCase("set_wallpaper")) {
            final Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setDataAndType(picUri, "image/" + extension);
            i.putExtra("mimeType", "image/" + extension);
            // The chooser is used only if some activity accepts ACTION_ATTACH_DATA with the
            // default category. Otherwise the image is opened with a plain view intent.
            final Intent editorChooserIntent = Intent.createChooser(i, "Set as:");
            final List<ResolveInfo> attachHandlers = getPackageManager().queryIntentActivities(
                    i, PackageManager.MATCH_DEFAULT_ONLY);

            if (attachHandlers.size() > 0) {
                act.startActivityForResult(editorChooserIntent, RequestCodes.SHARE_REQUEST_CODE);
            } else {
                Intent imageIntent = new Intent();
                imageIntent.setAction(Intent.ACTION_VIEW);
                imageIntent.setDataAndType(picUri, "image/" + extension);
                act.startActivityForResult(imageIntent, RequestCodes.SHARE_REQUEST_CODE);
            }
        } else {
            try {
                // For every target except the one messaging package, the share caption is copied
                // to the clipboard and the user is told. The caption still goes in EXTRA_TEXT
                // below, so that one target gets it only through the intent.
                if (type != null && !type.equalsIgnoreCase("com.whatsapp")) {
                    //Clip this into the clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(act.getString(R.string.app_name), AppUtils.getShareMessage(act));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    permissionHelper.showToast(act, act.getString(R.string.msg_caption_copied));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            // A non-empty type is a package name, so setPackage sends the image straight to that
            // app. An empty type falls back to just viewing the image.
            if (type != null && type.length() != 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareMessage(act));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
                shareIntent.setType("image/" + extension);
                // Lets the receiving app read the content Uri from the scanner without holding
                // storage permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setPackage(type);
                act.startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
            } else {
                Intent imageIntent = new Intent();
                imageIntent.setAction(Intent.ACTION_VIEW);
                imageIntent.setDataAndType(picUri, "image/" + extension);
                act.startActivityForResult(imageIntent, RequestCodes.SHARE_REQUEST_CODE);
            }
        }
    }
}
