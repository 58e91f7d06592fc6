/*
 * Shows one saved image, whose path arrives in the "image_uri" extra, and lets the user share it,
 * delete it or finish. onCreate checks the extra, then loads the file through the shared
 * ImageLoader behind a progress dialog and shows it in a zoomable view. Each share path goes
 * through shareToPackage, then processDirectAd, scanAndShare, the media scanner callback and the
 * UI thread, and ends in openImageIntent, which builds the outgoing intent from the scanned Uri.
 * imagePath is the state shared by every handler. The caller gets RESULT_OK with "is_delete" after
 * a delete, plain RESULT_OK after done, or RESULT_CANCELED with the path on back.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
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
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.prompts.AppPrompts;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.widget.ImageAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends LocalBaseActivity {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Shows the toasts and the connection settings dialog for every handler.
     */
    private AppPrompts messageHelper = new AppPrompts();

    // Views
    private ImageView shareImageView;
    /**
     * Built in setupViews around shareImageView; showBitmap resets and updates it once a bitmap
     * arrives.
     */
    private ImageAttacher imageController;
    /**
     * Set by initImageLoader before setupViews reaches loadImage.
     */
    private ImageLoader imageLoader;
    /**
     * Filesystem path from the "image_uri" extra, used by the share, delete and back handlers.
     */
    private String imagePath;

    /**
     * Created on the first show request and reused for every later show and hide.
     */
    private Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);

        setContentView(R.layout.activity_share);

        setActivity(ShareActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The extra is checked before any view is wired, because setupViews builds the load URL
        // from imagePath. Without it the activity finishes and sets no result.
        if (getIntent() == null || getIntent().getExtras() == null
                || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
            return;
        }
        imagePath = getIntent().getExtras().getString("image_uri");
        Logger.logDebug(tag, "file_path:" + imagePath);
        initImageLoader();
        setupViews();
        showNativeBannerAd();
        checkInterstitialAd();
    }

    /*
        Gets the shared image loader instance
     */
    private void initImageLoader() {
        // If getInstance throws, the exception is only logged and imageLoader stays null.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /*
       Setup views and load image from given path.
    */
    private void setupViews() {

        shareImageView = (ImageView) findViewById(R.id.shareImageView);   // attach your ImageView

        // The attacher is created before loading starts, so showBitmap always finds it.
        imageController = new ImageAttacher(shareImageView);
        imageController.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Click listener to handle done imageView
        ((ImageView) findViewById(R.id.img_share_done)).setOnClickListener(view -> onShareDoneClick(view));

        // Click listener to handle facebook imageView
        ((ImageView) findViewById(R.id.lysharefacebook)).setOnClickListener(view -> shareToFacebook(view));

        // Click listener to handle whats app imageView
        ((ImageView) findViewById(R.id.lysharewhatsapp)).setOnClickListener(view -> shareToWhatsapp(view));

        // Click listener to handle instagram imageView
        ((ImageView) findViewById(R.id.lyshareinsta)).setOnClickListener(view -> shareToInstagram(view));

        // click listener to handle more imageView
        ((ImageView) findViewById(R.id.lysharemore)).setOnClickListener(view -> shareToMore(view));

        // Click listener that removes the image and returns with "is_delete"
        ((ImageView) findViewById(R.id.lysetBackground)).setOnClickListener(view -> onDeleteClick(view));
        //Load image
        loadImage("file:///" + imagePath);
    }

    private void onShareDoneClick(View v) {
        // Finishing is deferred: finishWithResult runs only when processDirectAd calls the
        // callback.
        finishWithResultDelayed();
    }

    private void shareToFacebook(View v) {
        // The three fixed-app handlers differ only in the package name. A missing app gives a
        // toast and nothing else.
        if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
            shareToPackage(getActivity(), imagePath, "com.facebook.katana");
        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
        }
    }

    private void shareToWhatsapp(View v) {
        if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
            shareToPackage(getActivity(), imagePath, "com.whatsapp");
        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
        }
    }

    private void shareToInstagram(View v) {
        if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
            shareToPackage(getActivity(), imagePath, "com.instagram.android");
        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
        }
    }

    private void shareToMore(View v) {
        // Lists every activity that accepts an image send, not just the three fixed apps.
        showShareChooser(getActivity(), imagePath);
    }

    private void onDeleteClick(View v){
        // If the file is already gone, nothing happens: no result is set and the activity stays
        // open.
        if (AppUtils.fileExists(getActivity(), imagePath)) {
            File file = new File(imagePath);
            AppUtils.removeFromDownloads(getActivity(), file);
            Intent returnIntent = new Intent();
            // The caller sees RESULT_OK plus "is_delete" and can tell this apart from the plain
            // RESULT_OK of the done button.
            returnIntent.putExtra("is_delete", true);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which finishes the activity; a result
        // set after finishing would not reach the caller.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("image_uri", imagePath);
        setResult(RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }


    public void finishWithResultDelayed() {
        processDirectAd(() -> finishWithResult());
    }

    private void finishWithResult() {
        // No data intent here, unlike the delete and back paths.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Method to show or hide the loading progress dialog
     *
     * @param show boolean value to decide whether to show or hide progress dialog
     */
    private void showProgressDialog(boolean show) {
        // Any exception from building, showing or hiding the dialog is logged instead of thrown to
        // the loader callbacks.
        try {
            if (show) {
                // Window setup runs only once; later calls just show the existing dialog again.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);


                    // Not cancelable, so only the load callbacks close it, never a back press.
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {

                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }

                }
                // Guards against a second show() if a load starts while the dialog is already up.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                // The hide branch tolerates a dialog that was never created, for example when
                // loading fails before it starts.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }


            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    // Load image using the image loader
    private void loadImage(String imageUrl) {

        Logger.logDebug(tag, "file_path:" + imageUrl);

        // Loads without a target view and passes the bitmap to showBitmap. Every end state
        // (failed, complete, cancelled) closes the progress dialog.
        imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.logDebug(tag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logger.logDebug(tag, "onLoadingFailed");
                showProgressDialog(false);
                messageHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.logDebug(tag, "Image Loaded");
                showProgressDialog(false);
                showBitmap(bitmap);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.logDebug(tag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });

    }

    // show bitmap in the share ImageView
    private void showBitmap(final Bitmap loadedImage) {
        // A null bitmap is ignored, and the view keeps whatever it showed before.
        if (loadedImage != null) {
            shareImageView.setImageBitmap(loadedImage);
            // The attacher is called only after setImageBitmap, so it acts on the new drawable.
            imageController.resetScale();
            imageController.update();
        }
    }

    public void showShareChooser(Activity activity, String filePath) {

        // filePath must contain a '.', otherwise lastIndexOf gives -1 and substring throws.
        // Example: "/x/a.jpg" gives ".jpg", then "jpg", and the type becomes "image/jpg".
        String extensionType = filePath.substring(filePath.lastIndexOf("."));
        extensionType = extensionType.replace(".", "");
        Log.e(tag, "picUri extension : " + extensionType);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This file Uri is used only to query matching activities and is never sent. The real
        // share later uses the Uri returned by the media scanner.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.setType("image/" + extensionType);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = activity.getPackageManager();
        ArrayList<AppDetails> appDetailses = new ArrayList<AppDetails>();
        // Flags 0 means no default-only filter. An empty list still shows the dialog, but with no
        // entries.
        List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < list.size(); i++) {
            AppDetails appDetails = new AppDetails();
            // There is one entry per resolved activity, so a package with two matching activities
            // appears twice with the same package name.
            appDetails.packagename = list.get(i).activityInfo.packageName;
            appDetails.app_name = list.get(i).loadLabel(activity.getPackageManager()).toString();
            appDetails.drawable = list.get(i).loadIcon(activity.getPackageManager());

            appDetailses.add(appDetails);
        }

        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // requestWindowFeature must come before setContentView, which is why it runs ahead of the
        // layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no window the method returns before showing anything, and the built list is simply
        // dropped.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.list_default_share_apps);


        TextView titleTextView = (TextView) window.findViewById(R.id.dialogtitle);

        titleTextView.setText(R.string.lbl_share_image_via);

        RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.list_share_apps);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        AppShareAdapter appShareAdapter = new AppShareAdapter();
        recyclerView.setAdapter(appShareAdapter);

        appShareAdapter.setApps(appDetailses);

        // The lambda captures activity, filePath and dialog, so a tap shares the same file and
        // closes this dialog.
        appShareAdapter.setItemClickListener(appDetails -> shareToApp(activity, filePath, dialog, appDetails));

        // Runs on every dismiss, whether from an item tap, back or an outside touch. It empties
        // the list and adapter and detaches the RecyclerView.
        dialog.setOnDismissListener(dialogInterface ->  releaseShareViews(appDetailses, appShareAdapter, recyclerView, dialogInterface));

        // The size is applied after show(). Example: a 1080x1920 display gives a 972x1728 dialog.
        dialog.show();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses this activity's WindowManager, not the activity passed in, for the display size.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());


        lp.width = (int) (width * 0.9f);
        lp.height = (int) (height * 0.9f);
        window.setAttributes(lp);

    }

    private void shareToApp(Activity activity, String path, Dialog dialog, AppDetails appDetails) {
        // The package name is passed on before dismiss() clears the list. The share itself runs
        // later through processDirectAd.
        shareToPackage(activity, path, appDetails.packagename);
        dialog.dismiss();

    }

    /**
     * Static, so it touches only what it is given; exceptions are printed rather than propagated.
     */
    private static void releaseShareViews(ArrayList<AppDetails> appDetailses, AppShareAdapter appShareAdapter, RecyclerView recyclerView, DialogInterface dialogInterface) {
        try {
            appDetailses.clear();
            appShareAdapter.clear();
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareToPackage(Activity activity, String filePath, String pkgname) {
        // With no network, a settings dialog is shown and nothing is shared. The share runs only
        // after processDirectAd.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // The lambda captures filePath, activity and pkgname, so the later share uses the values
        // from this call.
        processDirectAd(() -> scanAndShare(filePath, activity, pkgname));


    }

    private void scanAndShare(String filePath, Activity activity, String pkgname) {
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                // Sharing uses the Uri the media scanner returns, not a file Uri built from the
                // path. If filePath is not a regular file, nothing is scanned and nothing is
                // shared, with no message.
                MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null,
                        (path, uri) -> onMediaScanned(activity, pkgname, path, uri));
            }
        } catch (Exception ex) {
            // Failures from File creation or starting the scan are logged and reported with the
            // load-failure toast.
            Logger.logException(ex);
            messageHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }


    /**
     * The scanner calls back on a background thread, so the intent is started through
     * runOnUiThread. uri is passed on as received, even if it is null.
     */
    private void onMediaScanned(Activity activity, String pkgname, String path, Uri uri) {
        try {
            activity.runOnUiThread(
                    () -> openImageIntent(uri, path, pkgname, activity)
            );

        } catch (Exception ex) {
            Logger.logException(ex);
            messageHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }

    }

    /**
     * There are three outcomes. The "set_wallpaper" key opens an attach-data chooser, with a view
     * intent as fallback. A non-empty package gets a send intent locked to that package. A null or
     * empty package gets a plain view intent.
     */
    private void openImageIntent(Uri uri, String path, String pkgname, Activity activity) {
        Logger.logDebug(tag, "picUri : " + uri);

        // path comes from the scanner, and the same extension rule applies: "/x/a.png" gives
        // "image/png".
        String extensionType = path.substring(path.lastIndexOf("."));
        extensionType = extensionType.replace(".", "");
        Logger.logDebug(tag, "picUri extension : " + extensionType);

        // equalsIgnoreCase means "SET_WALLPAPER" also matches this branch.
        if (pkgname != null && pkgname.length() != 0 && pkgname.equalsIgnoreCase("set_wallpaper")) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.setDataAndType(uri, "image/" + extensionType);
            intent.putExtra("mimeType", "image/" + extensionType);

            Intent chooser = Intent.createChooser(intent, "Set as:");

            boolean useGenericIntent = false;
            // Verify it resolves
            PackageManager packageManager = this.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Checks the bare intent rather than the chooser, since a chooser intent would always
            // resolve.
            boolean isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                // Results go to the activity passed in, under RequestCodes.REQUEST_CODE.
                activity.startActivityForResult(chooser, RequestCodes.REQUEST_CODE);
            } else {
                useGenericIntent = true;
            }

            if (useGenericIntent) {
                // Used when no activity accepts attach-data: the image is just opened for viewing.
                Intent newIntent = new Intent();
                newIntent.setAction(Intent.ACTION_VIEW);
                newIntent.setDataAndType(uri, "image/" + extensionType);
                activity.startActivityForResult(newIntent, RequestCodes.REQUEST_CODE);
            }
        } else {
            try {
                if (pkgname != null) {
                    // Every package except the one excluded here gets the caption copied to the
                    // clipboard with a toast; the excluded package receives it only as EXTRA_TEXT.
                    if (!pkgname.equalsIgnoreCase("com.whatsapp")) {
                        ClipboardManager android_Clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData android_ClipData = ClipData.newPlainText(activity.getString(R.string.app_name), AppUtils.getShareMessage(activity));
                        assert android_Clipboard != null;
                        android_Clipboard.setPrimaryClip(android_ClipData);
                        messageHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            // An empty pkgname still passed the clipboard step above, which checks only for null,
            // and then falls to the view intent. Example: "" copies the caption and then opens a
            // viewer.
            if (pkgname != null && pkgname.length() != 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareMessage(activity));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                shareIntent.setType("image/" + extensionType);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setPackage locks the send to that app. If the app has no matching activity,
                // startActivityForResult throws ActivityNotFoundException, which is not caught
                // here.
                shareIntent.setPackage(pkgname);

                activity.startActivityForResult(shareIntent, RequestCodes.REQUEST_CODE);

            } else {
                Intent newIntent = new Intent();
                newIntent.setAction(Intent.ACTION_VIEW);
                newIntent.setDataAndType(uri, "image/" + extensionType);
                activity.startActivityForResult(newIntent, RequestCodes.REQUEST_CODE);
            }

        }
    }
}
