/*
 * Shows the user's saved images in a list and lets each row be shared, deleted, set as wallpaper
 * or opened in a details screen. onCreate builds the list and starts LoadImagesTask, which fills
 * imagePaths on a background thread; refreshImageView then shows either the list or the empty
 * view. Row clicks reach onItemClick, which branches on the clicked view's id. Sharing runs
 * shareImage, then the ad step, then scanAndShare, then the media-scanner callback, and finally
 * launchShareIntent on the UI thread. Deletions made here and in the details screen both go
 * through removeImageAt, so imagePaths, the adapter and the empty view stay in step.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.AlbumAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.AppShareAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends LocalBaseActivity {
    /**
     * Taken from the runtime class, so it reads "AlbumActivity" unless a subclass is instantiated.
     */
    private final String logTag = getClass().getSimpleName();

    private AlbumAdapter imageAdapter;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private TextView noMediaView;
    private Dialog progressDialog;

    /**
     * Backing list of image file paths, in the same order as the adapter rows; removeImageAt
     * relies on that to remove by position.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_album);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run before the adapter is built, because the adapter receives this loader and
        // deleteImage later evicts entries from its memory and disk caches.
        initImageLoader();

        recyclerView = findViewById(R.id.list_my_album);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        imageAdapter = new AlbumAdapter(imageLoader);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setHasFixedSize(true);

        // The listener gets the row position and the clicked child view; that view's tag carries
        // the image path.
        imageAdapter.setItemClickListener(this::onItemClick);

        noMediaView = findViewById(R.id.imgNoMedia);
        // Stays hidden until loading finishes, when refreshImageView decides between this view and
        // the list.
        noMediaView.setVisibility(View.GONE);

        try {
            // The list is cleared here and again in onPreExecute; failures starting the task are
            // only printed.
            imagePaths.clear();
            new LoadImagesTask().execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        showBannerAd();
        checkInterstitialAd();
    }

    /**
     * Reads the path from the clicked view's tag rather than from imagePaths. A null or empty tag
     * does nothing. Every action first checks that the file still exists and shows a toast if it
     * does not, so no branch below runs for a missing file.
     */
    public void onItemClick(int p, View view) {
        String pImage = (String) view.getTag();
        if (pImage != null && pImage.length() != 0) {
            if (!AppUtils.fileExists(getActivity(), pImage)) {
                permissionHelper.showToast(getActivity(), getString(R.string.msg_picture_exist_in_memory_card));
            }
            else if (view.getId() == R.id.img_share) {
                showShareDialog(getActivity(), pImage);
            }
            else if (view.getId() == R.id.img_share_whatup) {
                // WhatsApp and Instagram are only targeted when installed; otherwise the user is
                // asked to install the app.
                if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                    shareImage(getActivity(), pImage, "com.whatsapp");
                }
                else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                }
            }
            else if (view.getId() == R.id.img_share_instagram){
                if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                    shareImage(getActivity(), pImage, "com.instagram.android");
                }
                else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                }
            }
            else if (view.getId() == R.id.img_download) {
                // The control with this id opens the delete confirmation, passing the row position
                // for the later list removal.
                confirmDelete(p, pImage);
            }
            else if (view.getId() == R.id.img_setimageas) {
                // "set_wallpaper" is not a package; launchShareIntent treats it as a marker for
                // the attach-data flow instead of ACTION_SEND.
                shareImage(getActivity(), pImage, "set_wallpaper");
            }
            else if (view.getId() == R.id.lay_my_ideas) {
                // The details screen opens only once processDirectAd runs the callback.
                processDirectAd(() -> openDetails(pImage));
            }
        }
    }

    private void openDetails(String pImage) {
        Intent detailIntent = new Intent(getActivity(), AlbumDetailsActivity.class);
        detailIntent.putExtra("image_path", pImage);
        // onActivityResult handles this request code; a RESULT_OK reply carrying "image_path"
        // removes that row here.
        startActivityForResult(detailIntent, RequestCodes.ALBUM_DETAILS);
    }

    /**
     * Positive deletes the image and negative just dismisses. The position is captured when the
     * dialog opens and is not checked again when the user confirms. Failures building the dialog
     * are logged, and no dialog appears.
     */
    public void confirmDelete(final int pPos, final String pImage) {
        try {
            final AlbumActivity activity = this;
            MaterialDialog alertDialog = new MaterialDialog.Builder(AlbumActivity.this.getActivity())
                    .title(R.string.title_image_delete)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .content(R.string.msg_image_delete)
                    .cancelable(true)
                    .positiveText(R.string.btn_del)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system))
                    .negativeText(R.string.btn_cancel)
                    .negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray))
                    .onPositive((d, w) -> activity.deleteImage(pImage, pPos, d, w))
                    .onNegative((d, w) -> dismissDialog(d, w))
                    .build();
            alertDialog.show();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The dialog is dismissed first, so it closes even if the file has already gone, in which case
     * nothing else happens. Cache eviction has its own try, so a cache error still lets the row be
     * removed.
     */
    private void deleteImage(String pImage, int pPos, MaterialDialog pDialog, DialogAction pDialogAction) {
        try {
            pDialog.dismiss();
            if (AppUtils.fileExists(getActivity(), pImage)) {
                File file = new File(pImage);
                AppUtils.removeFromDownloads(getActivity(), file);
                try {
                    // Entries are evicted by absolute path, so a re-saved file at the same path is
                    // not shown from stale cache.
                    MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                    DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                removeImageAt(pPos);
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the confirmation without deleting; any failure is logged instead of thrown.
     */
    private static void dismissDialog(MaterialDialog pDialog, DialogAction pDialogAction) {
        try {
            pDialog.dismiss();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds an ACTION_SEND intent only to ask the package manager which activities accept the
     * image. It lists them in a custom dialog, and the chosen one is passed to shareWithApp. The
     * dialog is shown only when the dialog window is non-null.
     */
    public void showShareDialog(Activity pActivity, final String pImage) {
        // The MIME subtype comes from the text after the last dot: "/a/pic.jpg" gives ".jpg", then
        // "jpg", so the type is "image/jpg". A path with no dot makes substring(-1) throw.
        String extension = pImage.substring(pImage.lastIndexOf(".")).replace(".", "");
        Log.e(logTag, "picUri extension : " + extension);

        Intent mInt = new Intent(Intent.ACTION_SEND);
        mInt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pImage)));
        mInt.putExtra(Intent.EXTRA_TEXT, pActivity.getString(R.string.app_name));
        mInt.putExtra(Intent.EXTRA_SUBJECT, pActivity.getString(R.string.app_name));
        mInt.setType("image/" + extension);
        mInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pkManager = pActivity.getPackageManager();
        final ArrayList<AppDetails> apps = new ArrayList<>();

        // With flags 0 every matching activity is returned, so an app with several share
        // activities appears once per activity.
        List<ResolveInfo> pkgAppsList = pkManager.queryIntentActivities(mInt, 0);
        for (int i = 0; i < pkgAppsList.size(); i++) {
            AppDetails newInfo = new AppDetails();
            newInfo.packagename = pkgAppsList.get(i).activityInfo.packageName;
            newInfo.app_name = pkgAppsList.get(i).loadLabel(pActivity.getPackageManager()).toString();
            newInfo.drawable = pkgAppsList.get(i).loadIcon(pActivity.getPackageManager());
            apps.add(newInfo);
        }
        final Dialog dialog = new Dialog(pActivity);
        Window window = dialog.getWindow();
        // Requesting no title has to happen before setContentView below, or the window feature
        // request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);
            TextView dialogtitle = window.findViewById(R.id.dialogtitle);
            dialogtitle.setText(R.string.lbl_share_image_via);

            final RecyclerView listShare = window.findViewById(R.id.list_share_apps);
            listShare.setLayoutManager(new LinearLayoutManager(pActivity, LinearLayoutManager.VERTICAL, false));
            listShare.setItemAnimator(new DefaultItemAnimator());
            listShare.setHasFixedSize(true);
            final AppShareAdapter appShareAdapter = new AppShareAdapter();
            listShare.setAdapter(appShareAdapter);
            appShareAdapter.setApps(apps);
            appShareAdapter.setItemClickListener((details) -> {
                shareWithApp(pActivity, pImage, dialog, details);
            });

            // On dismiss, the app list and adapter are emptied and detached so the loaded icons
            // and labels are not kept.
            dialog.setOnDismissListener((di) -> cleanupShareDialog(apps, appShareAdapter, listShare, di));
            dialog.show();

            // The size is applied after show(), at 90 percent of the display: a 1080x1920 screen
            // gives a 972x1728 dialog.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = (int) (width * .9f);
            lp.height = (int) (height * 0.9f);
            window.setAttributes(lp);
        }
    }

    /**
     * The chosen package goes through shareImage, so the network check and ad step still apply
     * before the dialog closes.
     */
    private void shareWithApp(Activity pActivity, String pImage, Dialog pDialog, AppDetails details) {
        shareImage(pActivity, pImage, details.packagename);
        pDialog.dismiss();
    }

    private static void cleanupShareDialog(ArrayList<AppDetails> pList, AppShareAdapter pShareAdapter, RecyclerView pListView, DialogInterface pDialogInterface) {
        try {
            pList.clear();
            pShareAdapter.clear();
            pListView.removeAllViews();
            pListView.setAdapter(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A network connection is required for every share target, including set_wallpaper; without
     * one a settings dialog appears and nothing is shared.
     */
    public void shareImage(Activity pActivity, String pImage, String pPackageName) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        processDirectAd(() -> scanAndShare(pImage, pActivity, pPackageName));
    }

    /**
     * Only an existing regular file is scanned; otherwise nothing happens and no message is shown.
     * Errors starting the scan are logged and reported with a toast.
     */
    private void scanAndShare(String pImage, Activity pActivity, String pPackageName) {
        try {
            File photo = new File(pImage);
            if(photo.isFile()){
                // A null MIME type array lets the scanner infer the type from the file name; the
                // callback receives the scanned path and its media Uri.
                MediaScannerConnection.scanFile(pActivity, new String[]{photo.toString()}, null,
                        (p, uri) -> onMediaScanned(pActivity, pPackageName, p, uri));
            }
        }
        catch (Exception e){
            Logger.logException(e);
            permissionHelper.showToast(pActivity, pActivity.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void onMediaScanned(Activity pActivity, String pPackageName, String p, Uri uri) {
        try {
            // The scan callback is not assumed to be on the main thread, so starting the activity
            // is posted to the UI thread.
            pActivity.runOnUiThread(() -> launchShareIntent(uri, p, pPackageName, pActivity));
        }
        catch (Exception e){
            Logger.logException(e);
            permissionHelper.showToast(pActivity, pActivity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Chooses among three intents: attach-data (set as) for "set_wallpaper", ACTION_VIEW for a
     * null or empty package, and otherwise ACTION_SEND restricted to the given package. The
     * extension is taken from the scanned path the same way as in showShareDialog.
     */
    private void launchShareIntent(Uri pUri, String pImage, String pPackageName, Activity pActivity) {
        Logger.logDebug(logTag, "picUri : " + pUri);
        String extension = pImage.substring(pImage.lastIndexOf(".")).replace(".", "");
        Logger.logDebug(logTag, "picUri extension : " + extension);

        if (pPackageName != null && pPackageName.length() != 0 && pPackageName.equalsIgnoreCase("set_wallpaper")) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(pUri, "image/" + extension);
            intent.putExtra("mimeType", "image/" + extension);
            Intent chooserIntent = Intent.createChooser(intent, "Set as:");

            // The attach-data intent is checked for a default-matching handler. If none is found,
            // the image falls back to a plain ACTION_VIEW.
            boolean canPerform = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            if (canPerform) {
                pActivity.startActivityForResult(chooserIntent, RequestCodes.SHARE_IMAGE);
            }
            else {
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setDataAndType(pUri, "image/" + extension);
                pActivity.startActivityForResult(intent2, RequestCodes.SHARE_IMAGE);
            }
        }
        else {
            try {
                // For any named package except WhatsApp (case-insensitive), the share message is
                // copied to the clipboard and a toast says so. A clipboard failure is only logged,
                // and sharing continues below.
                if (pPackageName != null && !pPackageName.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(pActivity.getString(R.string.app_name), AppUtils.getShareMessage(pActivity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    permissionHelper.showToast(pActivity, pActivity.getString(R.string.msg_caption_copied));
                }
            }
            catch (Exception e) {
                Logger.logException(e);
            }
            // A null package skips the clipboard step above and opens the image in a viewer.
            if (pPackageName == null || pPackageName.length() == 0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(pUri, "image/" + extension);
                pActivity.startActivityForResult(intent, RequestCodes.SHARE_IMAGE);
            }
            else {
                Intent mInt = new Intent(Intent.ACTION_SEND);
                mInt.putExtra(Intent.EXTRA_STREAM, pUri);
                mInt.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareMessage(pActivity));
                mInt.putExtra(Intent.EXTRA_SUBJECT, pActivity.getString(R.string.app_name));
                mInt.setType("image/" + extension);
                mInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Restricting to one package sends the intent straight to that app with no
                // chooser.
                mInt.setPackage(pPackageName);
                pActivity.startActivityForResult(mInt, RequestCodes.SHARE_IMAGE);
            }
        }
    }

    /**
     * Uses the shared loader singleton; if getInstance throws, imageLoader stays null and the
     * adapter receives null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Removes by index and hands the whole list back to the adapter; an index out of range throws.
     * When the last image goes, the empty view replaces the list. For example, with one image,
     * deleting position 0 leaves size 0, so noMediaView becomes visible and the list is hidden.
     */
    private void removeImageAt(int pPosition) {
        if (imageAdapter != null) {
            imagePaths.remove(pPosition);
            imageAdapter.replacePaths(imagePaths);
        }

        if (imagePaths != null && imagePaths.size() <= 0) {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after loading. It toggles visibility by list size and then gives the adapter the full
     * list, even when empty. For example, three paths show the list, and zero paths show the empty
     * view.
     */
    private void refreshImageView() {
        if (imagePaths.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        }
        imageAdapter.setPaths(imagePaths);
    }


    /**
     * Non-static inner task, so it uses the activity's fields directly. onPreExecute clears the
     * list and shows progress, doInBackground adds saved paths only when storage permission is
     * held, and onPostExecute hides progress and refreshes. Without permission the list stays
     * empty and the empty view appears.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imagePaths.clear();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... pVoid) {
            try {
                if (hasStoragePermission()) {
                    imagePaths.addAll(AppUtils.getSavedImagePaths());
                }
            }
            catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void pVoid) {
            super.onPostExecute(pVoid);
            showProgressDialog(false);
            refreshImageView();
        }
    }

    /**
     * The dialog is built once and reused, and show() is skipped when it is already visible. It is
     * not cancelable, so Back cannot close it while loading. Hiding calls cancel and then hide.
     * All errors are logged.
     */
    private void showProgressDialog(boolean pShow) {
        try {
            if (pShow) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // ColorDrawable(0) is fully transparent, so only the custom layout is
                        // visible.
                        window.setBackgroundDrawable(new ColorDrawable(0));

                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);

                        txtMessage.setText(getString(R.string.loading));
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }
            else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hides the progress dialog for any result. When the details screen returns RESULT_OK with an
     * "image_path" that is still listed, that row is removed by its current index; for example, a
     * path found at index 2 calls removeImageAt(2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            showProgressDialog(false);
            if (requestCode == RequestCodes.ALBUM_DETAILS && resultCode == RESULT_OK && data != null && imagePaths.contains(data.getStringExtra("image_path"))) {
                removeImageAt(imagePaths.indexOf(data.getStringExtra("image_path")));
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties the list and adapter and detaches it from the RecyclerView before the base teardown;
     * errors are only printed, so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {

        try {
            imagePaths.clear();
            imageAdapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
