/*
 * Shows one category's images in a list, loading them first from the local database and then page
 * by page from a remote search endpoint. Each row can be shared, downloaded, deleted, returned to
 * the caller or opened in a details screen. onCreate resolves the category id and starts
 * ImageLoadTask; if the database gives no rows, loadMoreImages sends a request whose
 * ImageRequestCallback leaves the raw reply in responseJson for CategoryLoadTask to parse, store
 * and append to imageList. The loadingMore flag gates the scroll listener, so a further page is
 * requested only after the previous one came back full. Sharing a row that is not on storage yet
 * passes a MyQueue through fetchImageForQueue, WallpaperSaveTask and shareDownloadedImage.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.AppShareAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.IdeaAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.ScrollHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * permissionHelper, getActivity, setActivity, processDirectAd and the ad calls are not declared
 * here, so they come from LocalBaseActivity or its supertypes. processDirectAd receives the action
 * to run next: opening details or sharing.
 */
public class IdeasListActivity extends LocalBaseActivity {

    /**
     * The simple class name, used as the tag for the debug log lines below.
     */
    private String logTag = this.getClass().getSimpleName();
    private DatabaseHelper ideaDatabase;
    /**
     * Taken from the "category_id" extra or the AppUtils fallback. It is sent with every page
     * request, keys the database reads and writes, and is forwarded to the details screen.
     */
    private String categoryId;
    /**
     * Set during the background parse and cleared in onDestroy; it is only used as the target type
     * for JsonParser.
     */
    private Type categoryType;
    private Category category;
    private RecyclerView ideasRecycler;
    private IdeaAdapter ideasAdapter;
    private TextView noMediaText;
    private ImageLoader imageLoader;
    private AsyncHttpClient httpClient;
    /**
     * Built lazily on the first showProgressDialog(true) and then reused: between uses it is
     * hidden, not dismissed, and it is dismissed only in onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Hand-off from the HTTP callback to CategoryLoadTask. onStart resets it to null, so a failed
     * request leaves nothing for the parse task and an earlier page is not parsed a second time.
     */
    private String responseJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_ideas_list);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The extra wins when present. With no extras at all, or with extras lacking the key, the
        // id that AppUtils gives for this activity is used instead.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            categoryId = AppUtils.getCategoryId(getActivity());
        }
        // Must run before the adapter is built a few lines below, since IdeaAdapter receives
        // imageLoader in its constructor.
        initImageLoader();
        ideaDatabase = new DatabaseHelper(getActivity());
        noMediaText = findViewById(R.id.imgNoMedia);
        // Stays hidden until refreshEmptyView decides from the list size, so it does not flash
        // while the first load runs.
        noMediaText.setVisibility(View.GONE);
        ideasRecycler = findViewById(R.id.list_my_ideas);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        ideasRecycler.addItemDecoration(itemDecoration);
        ideasRecycler.setItemAnimator(new DefaultItemAnimator());
        // This listener is what triggers every page request after the first.
        ideasRecycler.addOnScrollListener(scrollListener);
        ideasAdapter = new IdeaAdapter(getActivity(), imageLoader);
        ideasRecycler.setAdapter(ideasAdapter);
        ideasRecycler.setHasFixedSize(true);
        // Every click inside a row comes here, with the row position and the clicked view;
        // handleItemClick tells them apart by view id.
        ideasAdapter.setOnItemClickListener(this::handleItemClick);

        // The network is contacted from here only if the database gives no rows; see onLoadResult.
        loadLocalImages();
        showBannerAd();
        checkInterstitialAd();
    }

    /**
     * The list is cleared before the task starts so that a second call does not add the database
     * rows twice. The rows themselves are added later, on the task's background thread.
     */
    private void loadLocalImages() {
        try {
            imageList.clear();
            new ImageLoadTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The row's ImageData is read from the clicked view's tag, and a null tag makes the click do
     * nothing. Share-type codes: 1 opens "set as", 2 opens the app chooser dialog and 3 targets
     * the fixed messaging package. Edit returns the remote URL without downloading anything. The
     * download button toggles: it downloads when no saved copy exists and otherwise asks to
     * delete.
     */
    public void handleItemClick(int position, View view) {
        ImageData imageData = (ImageData) view.getTag();
        if (imageData != null) {
            if (view.getId() == com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R.id.img_share) {
                shareImage(position, imageData, 2);
            } else if (view.getId() == R.id.img_share_whatup) {
                // Without that package installed only a toast is shown; nothing is downloaded and
                // no share starts.
                boolean isWhatsAppInstalled = AppUtils.isAppInstalled(getActivity(), "com.whatsapp");
                if (isWhatsAppInstalled) {
                    shareImage(position, imageData, 3);
                } else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                }
            } else if (view.getId() == R.id.img_edit_image) {
                returnImageResult(imageData);
            } else if (view.getId() == R.id.img_download) {
                if (!AppUtils.isPhotoExistInSdCard(getActivity(), imageData)) {
                    downloadImage(position, imageData);
                } else {
                    confirmDelete(position, imageData);
                }
            } else if (view.getId() == com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R.id.img_setimageas) {
                shareImage(position, imageData, 1);
            } else if (view.getId() == R.id.lay_my_ideas) {
                // Opening the details screen is handed to processDirectAd as a callback rather
                // than called directly.
                processDirectAd(() -> openDetails(position));
            }
        }
    }

    /**
     * Sends the category and the row position to the details screen. Its RESULT_OK answer is
     * handled in onActivityResult under IDEA_DETAILS.
     */
    private void openDetails(int position) {
        Intent intent = new Intent(getActivity(), IdeasDetailsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("image_position", position);
        startActivityForResult(intent, RequestCodes.IDEA_DETAILS);
    }

    /**
     * The positive button goes to deleteImage and the negative button only closes the dialog. An
     * error while building the dialog is logged, and no dialog appears.
     */
    public void confirmDelete(final int position, final ImageData imageData) {
        try {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.title_image_delete)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .content(R.string.msg_image_delete).cancelable(true)
                    .positiveText(R.string.btn_del).positiveColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system))
                    .negativeText(R.string.btn_cancel).negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray))
                    .onPositive((dialog, action) -> deleteImage(imageData, position, dialog, action))
                    .onNegative((dialog, action) -> {
                        dismissDialog(dialog, action);
                    }).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog first, then checks again that a saved copy exists before touching
     * anything.
     */
    private void deleteImage(ImageData imageData, int position, MaterialDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();
            boolean isImageFound = AppUtils.isPhotoExistInSdCard(getActivity(), imageData);
            if (isImageFound) {
                String imagePath = AppUtils.findSavedImagePath(getActivity(), imageData);
                if (imagePath != null && imagePath.length() > 0) {
                    File file = new File(imagePath);
                    // AppUtils.removeFromDownloads takes the file, and its path is then evicted
                    // from both image caches so the loader cannot serve the deleted picture from
                    // memory or disk.
                    AppUtils.removeFromDownloads(getActivity(), file);
                    // Cache eviction has its own catch, so a failure there still lets the row be
                    // updated below.
                    try {
                        MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Rebinding the row redraws its download icon. This also happens when the saved
                // path comes back empty.
                updateImageAt(position, imageData);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Static and independent of the activity: it only closes the dialog and logs any failure.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * If a saved copy exists, the saved path is sent by share type at once. Otherwise the request
     * is packed into a MyQueue and downloaded, and shareDownloadedImage sends it by the same table
     * afterwards. Example: type 3 with no file goes fetchImageForQueue, then WallpaperSaveTask,
     * then shareDownloadedImage, then shareImageTo with the package. Types 4 and 5 go to a second
     * package and to a finishing result; any other code only shows the "downloaded" toast.
     */
    public void shareImage(int position, ImageData photo, int shareType) {
        boolean isExist = AppUtils.isPhotoExistInSdCard(getActivity(), photo);
        if (isExist) {
            String photoFilePath = AppUtils.findSavedImagePath(getActivity(), photo);
            if (photoFilePath != null && photoFilePath.length() > 0) {
                if (shareType == 1) {
                    shareImageTo(getActivity(), photoFilePath, "set_wallpaper");
                } else if (shareType == 2) {
                    shareToApps(getActivity(), photoFilePath);
                } else if (shareType == 3) {
                    shareImageTo(getActivity(), photoFilePath, "com.whatsapp");
                } else if (shareType == 4) {
                    shareImageTo(getActivity(), photoFilePath, "com.instagram.android");
                } else if (shareType == 5) {
                    finishWithResult(photoFilePath, photoFilePath);
                } else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
                }
            }
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = shareType;
            queue.position = position;
            try {
                // The download starts only if this returns a non-empty path. Otherwise the tap
                // ends with no message.
                String photoPath = AppUtils.getPicturesDirectoryPath(getActivity(), true);
                if (photoPath != null && photoPath.length() != 0) {
                    fetchImageForQueue(queue);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Returns the remote image URL as both extras without writing a file; finishWithResult then
     * closes this screen.
     */
    public void returnImageResult(ImageData imageData) {
        String imageUrlPath = RequestBuilder.buildImageUrl(imageData);
        finishWithResult(imageUrlPath, imageUrlPath);
    }

    /**
     * Both paths go back under "image_path" and "crop_path" with RESULT_OK before the screen
     * finishes; any error is logged and the screen stays open.
     */
    private void finishWithResult(String imageUrlPath, String cropPath) {
        try {
            Intent intent = new Intent();
            intent.putExtra("image_path", imageUrlPath);
            intent.putExtra("crop_path", cropPath);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Checks the network first and offers the settings dialog when it is down. Share type 0 makes
     * shareDownloadedImage fall through to the "downloaded" toast once the file is saved.
     */
    private void downloadImage(int position, ImageData photo) {
        boolean result = AppUtils.isNetworkAvailable(getActivity());
        if (!result) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        MyQueue queue = new MyQueue();
        queue.photo = photo;
        queue.share_type = 0;
        queue.position = position;
        try {
            String photoPath = AppUtils.getPicturesDirectoryPath(getActivity(), true);
            if (photoPath != null && photoPath.length() != 0) {
                fetchImageForQueue(queue);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * position must be a valid index into imageList, which set requires. The list entry and the
     * adapter's entry are replaced together so the two stay in step.
     */
    private void updateImageAt(int position, ImageData photo) {
        if (ideasAdapter != null) {
            imageList.set(position, photo);
            ideasAdapter.setIdea(position, photo);
        }
    }

    /**
     * Loads the full image through the ImageLoader. Only a non-null bitmap goes on to be saved.
     * Failure, cancel and a null bitmap all close the progress dialog.
     */
    public void fetchImageForQueue(final MyQueue queue) {
        String imageUrlPath = RequestBuilder.buildImageUrl(queue.photo);
        Logger.logDebug(logTag, "url_path:" + imageUrlPath);
        // Both cached copies of the URL are evicted, so loadImage fetches the picture again
        // instead of reusing a cached bitmap.
        MemoryCacheUtils.removeFromCache(imageUrlPath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(imageUrlPath, imageLoader.getDiskCache());
        // The target size is parsed from the photo's width and height strings: "1080" and "1920"
        // give ImageSize(1080, 1920). A non-numeric value throws NumberFormatException out of this
        // method before any loading starts.
        imageLoader.loadImage(imageUrlPath, new ImageSize(Integer.parseInt(queue.photo.width), Integer.parseInt(queue.photo.height)), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // The dialog shown here stays up on success until WallpaperSaveTask.onSaved hides
                // it.
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                showProgressDialog(false);
                permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    new WallpaperSaveTask(queue, loadedImage).execute();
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
     * Looks up the saved path again after the save and registers the file with
     * AppUtils.scanSavedFile. It then sends by share_type using the same table as shareImage. If
     * no saved path is found, nothing happens: no toast and no row update.
     */
    public void shareDownloadedImage(MyQueue queue) {
        String photoFilePath = AppUtils.findSavedImagePath(getActivity(), queue.photo);
        if (photoFilePath != null && photoFilePath.length() > 0) {
            Logger.logDebug("sdcardPath", photoFilePath);
            File file = new File(photoFilePath);
            AppUtils.scanSavedFile(getActivity(), file);
            if (queue.share_type == 1) {
                shareImageTo(getActivity(), photoFilePath, "set_wallpaper");
            } else if (queue.share_type == 2) {
                shareToApps(getActivity(), photoFilePath);
            } else if (queue.share_type == 3) {
                shareImageTo(getActivity(), photoFilePath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareImageTo(getActivity(), photoFilePath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                finishWithResult(photoFilePath, photoFilePath);
            } else {
                permissionHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
            }
            // Rebinding the row shows it as downloaded. This happens for every share type,
            // including 0.
            updateImageAt(queue.position, queue.photo);
        }
    }

    /**
     * Lists every activity that accepts an ACTION_SEND of this file and shows them in a custom
     * dialog. The MIME type comes from the extension: "/x/a.jpg" gives substring ".jpg", then
     * "jpg", then "image/jpg". The path must contain a dot, since lastIndexOf returning -1 makes
     * substring throw.
     */
    public void shareToApps(final Activity activity, final String picUri) {
        String extension = picUri.substring(picUri.lastIndexOf("."));
        extension = extension.replace(".", "");
        Log.e(logTag, "picUri extension : " + extension);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picUri)));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.setType("image/" + extension);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = activity.getPackageManager();
        final ArrayList<AppDetails> picpackages = new ArrayList<>();
        // Each matching activity becomes one AppDetails with its package name, label and icon. No
        // matches leave the dialog with an empty list.
        List<ResolveInfo> infos = pm.queryIntentActivities(share, 0);
        for (int i = 0; i < infos.size(); i++) {
            AppDetails picdetails = new AppDetails();
            picdetails.packagename = infos.get(i).activityInfo.packageName;
            picdetails.app_name = infos.get(i).loadLabel(activity.getPackageManager()).toString();
            picdetails.drawable = infos.get(i).loadIcon(activity.getPackageManager());
            picpackages.add(picdetails);
        }
        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The list and title are set up only when the window exists, so with a null window the
        // dialog is never shown.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);
            TextView tvTitle = window.findViewById(R.id.dialogtitle);
            tvTitle.setText(R.string.lbl_share_image_via);
            RecyclerView list = window.findViewById(R.id.list_share_apps);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            list.setLayoutManager(layoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setHasFixedSize(true);
            final AppShareAdapter adapter = new AppShareAdapter();
            list.setAdapter(adapter);
            adapter.setApps(picpackages);
            // A tap shares to the chosen package through shareImageTo, which repeats the network
            // check and the scan, and then closes the dialog.
            adapter.setItemClickListener(app -> shareViaApp(activity, picUri, dialog, app));
            // On dismiss, the package list and adapter are emptied and the adapter is detached
            // from the dialog's list.
            dialog.setOnDismissListener(di -> clearShareApps(picpackages, adapter, list, di));
            dialog.show();
            // The size is set after show, to 90 percent of the screen on each axis: 1080 by 2340
            // pixels gives 972 by 2106.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = (int) (screenWidth * 0.90f);
            layoutParams.height = (int) (screenHeight * 0.90f);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Shares to the tapped app's package and then closes the chooser dialog.
     */
    private void shareViaApp(final Activity activity, String picUri, Dialog dialog, AppDetails app_detail) {
        shareImageTo(activity, picUri, app_detail.packagename);
        dialog.dismiss();
    }

    /**
     * Static, so it reaches the dialog's objects only through its arguments. Any error is printed
     * and the dismiss carries on.
     */
    private static void clearShareApps(ArrayList<AppDetails> picpackages, AppShareAdapter adapter, RecyclerView list, DialogInterface di) {
        try {
            picpackages.clear();
            adapter.clear();
            list.removeAllViews();
            list.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * packagename is either a real package or the sentinel "set_wallpaper", which
     * launchShareIntent handles apart. The network is checked here even though the file is local,
     * and the scan-and-share step runs through processDirectAd.
     */
    public void shareImageTo(final Activity activity, final String picUri, final String packagename) {
        boolean result = AppUtils.isNetworkAvailable(getActivity());
        if (!result) {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        processDirectAd(() -> scanAndShare(picUri, activity, packagename));
    }

    /**
     * Only an existing regular file is scanned. For any other path nothing is shared and no
     * message is shown.
     */
    private void scanAndShare(final String picUri, final Activity activity, final String packagename) {
        try {
            File file = new File(picUri);
            if (file.isFile()) {
                // The scan callback supplies the content Uri that the share intent carries instead
                // of a file Uri.
                MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null,
                        (path, uri) -> shareScannedUri(activity, packagename, path, uri));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            permissionHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Sends the launch to the UI thread with runOnUiThread, since it starts activities and shows
     * toasts.
     */
    private void shareScannedUri(final Activity activity, final String packagename, final String path, final Uri uri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(uri, path, packagename, activity));
        } catch (Exception ex) {
            Logger.logException(ex);
            permissionHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * "set_wallpaper" sends ACTION_ATTACH_DATA through a "Set as:" chooser, and falls back to
     * ACTION_VIEW when nothing resolves it. Any other non-empty package first gets the share
     * message copied to the clipboard, except the fixed messaging package. It then gets an
     * ACTION_SEND limited to that package. A null or empty package ends in ACTION_VIEW of the
     * image.
     */
    private void launchShareIntent(Uri picuri, String path, String packagename, Activity activity) {
        Logger.logDebug(logTag, "picUri : " + picuri);
        String extension = path.substring(path.lastIndexOf("."));
        extension = extension.replace(".", "");
        Logger.logDebug(logTag, "picUri extension : " + extension);
        if (packagename != null && packagename.length() != 0 && packagename.equalsIgnoreCase("set_wallpaper")) {
            Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
            setAs.addCategory(Intent.CATEGORY_DEFAULT);
            setAs.setDataAndType(picuri, "image/" + extension);
            setAs.putExtra("mimeType", "image/" + extension);
            Intent intent = Intent.createChooser(setAs, "Set as:");
            // The check is made on setAs, not on the chooser, since the chooser itself always
            // resolves to the system picker.
            boolean isIntentSafe = getPackageManager().queryIntentActivities(setAs, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            if (isIntentSafe) {
                activity.startActivityForResult(intent, RequestCodes.SHARE_IMAGE);
            } else {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_VIEW);
                share.setDataAndType(picuri, "image/" + extension);
                activity.startActivityForResult(share, RequestCodes.SHARE_IMAGE);
            }
        } else {
            // A clipboard failure is caught on its own, so the share below still goes ahead.
            try {
                if (packagename != null && !packagename.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppUtils.getShareMessage(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    permissionHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            if (packagename != null && packagename.length() != 0) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, picuri);
                // The message goes in EXTRA_TEXT for every package, including the one that skipped
                // the clipboard step.
                share.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareMessage(activity));
                share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                share.setType("image/" + extension);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setPackage(packagename);
                activity.startActivityForResult(share, RequestCodes.SHARE_IMAGE);
            } else {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_VIEW);
                share.setDataAndType(picuri, "image/" + extension);
                activity.startActivityForResult(share, RequestCodes.SHARE_IMAGE);
            }
        }
    }

    /**
     * If getInstance throws, imageLoader stays null and the adapter is built with null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The fetch also needs the flag from isLoading to be true. Example: first visible 12, 6
     * children and 20 items give 18 >= 15, so a fetch runs only if the last page was full.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // ScrollHelper is created on every scroll event, from whatever layout manager the
            // recycler has at that moment.
            ScrollHelper sh = ScrollHelper.create(recyclerView);
            int visibleCount = recyclerView.getChildCount();
            int totalCount = sh.getItemCount();
            int firstVisibleItem = sh.getFirstVisiblePosition();
            // true when the visible items reach within five of the end
            boolean endHasBeenReached = (firstVisibleItem + visibleCount) >= totalCount - 5;
            // loadMoreImages clears the flag before its request starts, so the many scroll events
            // that follow do not send the same page again.
            if (endHasBeenReached && isLoading()) {
                loadMoreImages();
            }
        }
    };
    /**
     * The single list the adapter receives through setIdeas. Its size is the offset sent with the
     * next page request.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * True means another page may be requested. Full pages and the local load set it; starting a
     * request and a short or failed page clear it.
     */
    private boolean loadingMore = false;

    public void markLoading() {
        loadingMore = true;
    }

    public void markNotLoading() {
        loadingMore = false;
    }

    public boolean isLoading() {
        return loadingMore;
    }

    /**
     * The offset is the current row count: with 40 rows the request asks from "40". Any earlier
     * request for this context is cancelled before a new client is built. With no network only the
     * settings dialog appears and the flag is left as it was.
     */
    public void loadMoreImages() {
        try {
            boolean result = AppUtils.isNetworkAvailable(getActivity());
            if (result) {
                RequestParams params = RequestBuilder.buildShayariParams(getActivity(), categoryId, String.valueOf(imageList.size()));
                // The flag is cleared before sending, which blocks further scroll fetches and also
                // lets onFinish run the parse task.
                markNotLoading();
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.get(getActivity(), RequestBuilder.getSearchUrl(), params, new ImageRequestCallback());
            } else {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * In this HTTP library, onStart comes first, then onSuccess or onFailure, then onFinish. The
     * parse itself is left to CategoryLoadTask, which onFinish starts.
     */
    private class ImageRequestCallback extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            responseJson = null;
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            try {
                // The charset name is read from a string resource. A decode error is logged and
                // leaves responseJson null.
                responseJson = new String(data, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.logDebug(logTag, "getImages response:" + responseJson);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Normally false here because loadMoreImages cleared it. After a failure,
            // CategoryLoadTask still runs, finds responseJson null and returns false.
            if (!isLoading()) {
                new CategoryLoadTask().execute();
            } else {
                showProgressDialog(false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            try {
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // Hides the dialog at once; onFinish then still starts the parse task, which shows
                // the dialog again briefly.
                showProgressDialog(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Parses the page in the background, writes each image to the database under categoryId and
     * appends it to imageList. On the main thread it then refreshes the rows and sets the paging
     * flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchCategoryInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCategoryResult(result);
        }

        /**
         * statuscode 0 gives false. statuscode 1 with images stores and appends them, then gives
         * true only for a page of 20 or more: 20 gives true and 19 gives false. Any other code, an
         * empty page or a parse error gives false, which stops further paging.
         */
        protected Boolean fetchCategoryInBackground(Void[] params) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    categoryType = new TypeToken<Category>() {
                    }.getType();
                    category = new JsonParser().fromJson(responseJson, categoryType);
                    if (category != null && category.statuscode == 0) {
                        return false;
                    }
                    if (category != null && category.statuscode == 1 && category.imageData != null && !category.imageData.isEmpty()) {
                        for (int index = 0; index < category.imageData.size(); index++) {
                            ideaDatabase.saveImage(category.imageData.get(index), categoryId);
                            imageList.add(category.imageData.get(index));
                        }
                        // The list is passed to the application object and read back into
                        // imageList, so both hold the same rows after each page.
                        saveImages(getActivity(), imageList);
                        restoreImages(getActivity());
                        return category.imageData.size() >= 20;
                    }
                }
                return false;
            } catch (Exception ex) {
                Logger.logException(ex);
                return false;
            }
        }

        protected void onCategoryResult(Boolean result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            Logger.logDebug(logTag, "result:" + result);
            refreshEmptyView();
            // The flag change is posted to the recycler's queue, so it happens after the current
            // main-thread work, including the setIdeas just issued in refreshEmptyView.
            ideasRecycler.post(() -> scheduleCategoryState(result));
        }

        private void scheduleCategoryState(Boolean result) {
            if (!result) {
                markNotLoading();
            } else {
                markLoading();
            }
        }
    }

    /**
     * Adds the database rows for the category to imageList, mirrors them to the application object
     * and then shows them. It always reports true, so a local load with rows opens paging.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadImagesInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoadResult(result);
        }

        protected Boolean loadImagesInBackground(Void[] params) {
            try {
                imageList.addAll(ideaDatabase.getImagesByCategory(categoryId));
                saveImages(getActivity(), imageList);
                restoreImages(getActivity());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return true;
        }

        /**
         * With rows, they are shown and paging is opened, so the next scroll fetch asks from
         * offset imageList.size(). With no rows, the first page is requested at once from offset
         * 0.
         */
        protected void onLoadResult(Boolean result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            Logger.logDebug(logTag, "result:" + result);
            if (imageList.size() > 0) {
                refreshEmptyView();
                ideasRecycler.post(() -> scheduleLoadState(result));
            } else {
                loadMoreImages();
            }
        }

        private void scheduleLoadState(Boolean result) {
            if (!result) {
                markNotLoading();
            } else {
                markLoading();
            }
        }
    }

    /**
     * Stores the list on the application object. If the application is not a MyApplication, the
     * cast fails and the error is only logged.
     */
    public void saveImages(Context context, ArrayList<ImageData> images) {
        try {
            ((MyApplication) context.getApplicationContext()).setImageData(images);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Replaces imageList's contents with the application's list; any failure, including a failed
     * cast, is logged and leaves the list as it was at that point.
     */
    public void restoreImages(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(myApplication.getImageData());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows the "no media" text only for an empty list. The adapter gets the list in every case,
     * so an empty result also clears the rows.
     */
    private void refreshEmptyView() {
        if (imageList != null && imageList.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        ideasAdapter.setIdeas(imageList);
    }

    /**
     * Writes the downloaded bitmap to storage off the main thread and then hands the queued
     * request on to shareDownloadedImage.
     */
    @SuppressLint("StaticFieldLeak")
    private class WallpaperSaveTask extends AsyncTask<String, Void, String> {

        private Bitmap bitmap;
        /**
         * Passed to AppUtils.saveBitmap together with format; this task never changes either
         * value.
         */
        private int quality = 100;
        private String format = "jpg";
        private String filename = "";
        private MyQueue queue;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        WallpaperSaveTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaved(result);
        }

        /**
         * The file name is a fixed prefix, then the photo id, "_" and the photo name: id "7" and
         * name "rose" give the prefix followed by "7_rose". It returns the saved path, or null if
         * saving threw or the bitmap was null.
         */
        protected String saveInBackground(String[] params) {
            String saved = null;
            try {
                filename = "Shayari With Attitude Status_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        saved = AppUtils.saveBitmap(getActivity(), bitmap, filename, quality, format);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return saved;
        }

        /**
         * A non-empty path to an existing file goes on to shareDownloadedImage. A path to a
         * missing file is removed from downloads and a toast is shown. A null or empty result
         * shows the "failed to save" toast.
         */
        protected void onSaved(String result) {
            super.onPostExecute(result);
            try {
                showProgressDialog(false);
                if (result != null && result.length() != 0) {
                    Logger.logDebug(logTag, "Wallpaper has been download successfully.");
                    File file = new File(result);
                    if (file.exists()) {
                        shareDownloadedImage(queue);
                    } else {
                        AppUtils.removeFromDownloads(getActivity(), file);
                        permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception ex) {
                permissionHelper.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(ex);
            }
        }
    }

    /**
     * One dialog is shared by every task and request, so the first call with false hides it for
     * all of them. It cannot be cancelled by the user while showing, and show is skipped when it
     * is already visible, so repeated calls with true do not stack.
     */
    private void showProgressDialog(boolean flag) {
        try {
            if (flag) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView mMessage = window.findViewById(R.id.txt_message);
                        mMessage.setText(getString(R.string.loading));
                        ProgressBar mProgress = window.findViewById(R.id.custom_progress);
                        final ProgressDrawable indeterminateDrawable = new ProgressDrawable();
                        mProgress.setIndeterminateDrawable(indeterminateDrawable);
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // cancel and then hide close the dialog but keep the object, so the next call
                    // with true reuses it without building it again.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception ex) {
            try {
                Logger.logException(ex);
            } catch (Exception ex1) {
                Logger.logException(ex1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen answers RESULT_OK after a save: the rows redraw their download state.
        if (requestCode == RequestCodes.IDEA_DETAILS && resultCode == RESULT_OK) {
            ideasAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels the page request, dismisses the dialog, drops the parsed data and detaches the
     * adapter before super.onDestroy, so the recycler holds no rows after the screen is gone.
     */
    @Override
    public void onDestroy() {
        try {
            if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
            if (progressDialog != null) progressDialog.dismiss();
            responseJson = null;
            categoryType = null;
            category = null;
            imageList.clear();
            if (ideasAdapter != null) {
                ideasAdapter.clear();
            }
            ideasRecycler.removeAllViewsInLayout();
            ideasRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
