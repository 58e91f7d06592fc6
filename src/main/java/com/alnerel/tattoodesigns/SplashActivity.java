/*
 * The activity is the app's home screen. At creation it may clear cached data, wires the menu
 * buttons, and either applies a stored server response at once or schedules startupRunnable.
 * startupRunnable fetches an FCM instance-id token and then posts the app-data request, whose
 * callback caches the body; applyStoredAppData parses that cache into AdConfig settings, the
 * more-apps row and the video-ad button. Menu taps check storage permission, pass the launch
 * through processDirectAd, and onActivityResult chains the category, crop, gallery and ideas
 * results into MainActivity. A rewarded video is loaded on demand, and each reward adds to a
 * viewing interval kept in preferences.
 */
package com.alnerel.tattoodesigns;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.MoreAppsAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.AppStrings;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AdConfig;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.BackPressGuard;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * State is shared through fields: the button references used for click dispatch, the lazily built
 * progress dialog, one HTTP client, one-shot flags for the token and data requests, the picked
 * file, and the rewarded-video instance.
 */
public class SplashActivity extends LocalBaseActivity {

    private String logTag = "SplashActivity";

    /**
     * The button fields are compared by reference in clickListener, so each must hold the exact
     * view found in onCreate before any click arrives.
     */
    private ImageView galleryButton;
    private ImageView textButton;
    private ImageView myWorkButton;
    private ImageView myIdeasButton;
    private ImageView rateButton;
    private ImageView shareButton;
    private ImageView feedbackButton;
    private ImageView settingsButton;
    private ImageView videoAdsButton;
    private ImageView moreAppsButton;
    /**
     * The horizontal list and the more-apps button are shown or hidden together by
     * applyStoredAppData.
     */
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;
    /**
     * Built on the first showProgressDialog(true) and then reused; it stays null until that first
     * call.
     */
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);

        setContentView(R.layout.activity_splash);

        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The extra is present only on launches that carry it; its value is only logged, and the
        // event always records the fixed label "Open".
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notifyOpen = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(logTag, "notify_open::" + notifyOpen);
            logViewItemEvent("notify_open", "Open");
        }

        // The ordering matters: on a version's first run checkForUpdate empties the stored FCM
        // token, so the token check further down sees an empty value and the network path is
        // taken.
        checkForUpdate();

        // This must run before MoreAppsAdapter is built. If getInstance() throws, imageLoader stays
        // null and the adapter receives null.
        initImageLoader();

        // Each of these ids must exist in activity_splash, because the results are used below
        // without null checks.
        textButton = (ImageView) findViewById(R.id.img_text);
        galleryButton = (ImageView) findViewById(R.id.img_gallery);
        myWorkButton = (ImageView) findViewById(R.id.img_my_work);
        myIdeasButton = (ImageView) findViewById(R.id.img_my_ideas);
        rateButton = (ImageView) findViewById(R.id.img_rate);
        shareButton = (ImageView) findViewById(R.id.img_share);
        feedbackButton = (ImageView) findViewById(R.id.img_feedback);
        settingsButton = (ImageView) findViewById(R.id.img_settings);

        // All of these buttons share a single listener, which tells them apart by view identity.
        textButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        myWorkButton.setOnClickListener(clickListener);
        myIdeasButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);

        // applyStoredAppData and the rewarded-video listener later switch this button between
        // VISIBLE and GONE.
        videoAdsButton = (ImageView) findViewById(R.id.img_video_ads);
        videoAdsButton.setOnClickListener(clickListener);
        moreAppsButton = (ImageView) findViewById(R.id.img_more_apps);
        // The more-apps row stays hidden until applyStoredAppData has parsed a non-empty list.
        moreAppsButton.setVisibility(View.INVISIBLE);

        moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
        moreAppsList.setVisibility(View.INVISIBLE);
        // The list scrolls horizontally and is not reversed, so items appear in the adapter's
        // order from the start edge.
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        // A tapped row hands its MoreAppData to openMoreApp, which decides whether to launch the
        // app or open its store page.
        moreAppsAdapter.setItemClickListener(SplashActivity.this::openMoreApp);

        TextView privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
        // The try guards only the underline; if building the span fails, the view keeps whatever
        // text the layout gave it, and the click listener below is still attached.
        try {
            String string = getString(R.string.privacy_policy);
            SpannableString spannableString = new SpannableString(string);
            // The span covers the whole string, from index 0 to its length, with flags 0.
            spannableString.setSpan(new UnderlineSpan(), 0, string.length(), 0);
            privacy_policy.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tapping this text opens the privacy policy page.
        privacy_policy.setOnClickListener(SplashActivity.this::openPrivacyPolicy);

        // Three cases post startupRunnable after 100 ms: no cached response, no stored token, or a
        // cache that is too old or has a non-positive age. Only a fresh cache together with a
        // stored token skips the network and applies the stored data right away. Removing
        // callbacks before each post keeps a single pending run.
        if (AppUtils.readString(getActivity(), "last_responce_data", "").length() == 0) {
            handler.removeCallbacks(startupRunnable);
            handler.postDelayed(startupRunnable, 100L);
        } else {
            if (AppUtils.readString(getActivity(), RequestCodes.KEY_FCM_TOKEN, "").length() == 0) {
                handler.removeCallbacks(startupRunnable);
                handler.postDelayed(startupRunnable, 100L);
            } else {
                // Defaults to "0" when no successful tokened fetch has been saved yet.
                String last_update = AppUtils.readString(getActivity(), "last_responce_update_date", "0");
                String current_update = "" + System.currentTimeMillis();
                long hour_different = AppUtils.longDifference(last_update, current_update);
                Logger.logDebug(logTag, "last_update:" + last_update);
                Logger.logDebug(logTag, "current_update:" + current_update);
                Logger.logDebug(logTag, "hour_different:" + hour_different);
                // With the default interval of 3,600,000 ms (one hour), a difference of 1,800,000
                // applies the cache, while 3,600,000 or more, or any value of zero or below,
                // schedules a refetch.
                if (hour_different < AppUtils.readLong(getActivity(), "last_update_data_interval", 1 * 60 * 60 * 1000L) && hour_different > 0) {
                    applyStoredAppData(false);
                } else {
                    handler.removeCallbacks(startupRunnable);
                    handler.postDelayed(startupRunnable, 100L);
                }
            }
        }

    }

    /**
     * A null item is ignored. When offline, it shows the connection dialog with last argument
     * false, unlike the startup path, which passes true, and returns before any launch.
     */
    private void openMoreApp(MoreAppData moreAppData) {
        if (moreAppData != null) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            if (AppUtils.isAppInstalled(getActivity(), moreAppData.package_name)) {
                AppUtils.launchApp(getActivity(), moreAppData.package_name);
            } else {
                AppUtils.openPlayStore(getActivity(), moreAppData.package_name);
            }
        }
    }


    /**
     * Opens WebViewActivity with the policy URL; request code 108 has no branch in
     * onActivityResult, so its result only hides the progress dialog.
     */
    private void openPrivacyPolicy(View view) {
        try {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Set only by initImageLoader; it stays null if getInstance throws, and the adapter then
     * receives that null.
     */
    ImageLoader imageLoader;

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The listener first cancels any pending startupRunnable, so a tap within the 100 ms startup
     * delay stops that scheduled fetch, and it hides the progress dialog before dispatching. A
     * view matching none of the fields does nothing further.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            handler.removeCallbacks(startupRunnable);
            try {
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (v == galleryButton) {
                openGallery();
            } else if (v == textButton) {
                openShayariCategories();
            } else if (v == myWorkButton) {
                openAlbum();
            } else if (v == myIdeasButton) {
                openIdeas();
            } else if (v == rateButton) {
                onRateUsClicked();
            } else if (v == shareButton) {
                openStoreListing();
            } else if (v == feedbackButton) {
                sendFeedback();
            } else if (v == settingsButton) {
                openSettings();
            } else if (v == videoAdsButton) {
                showVideoAdDialog();
            }
        }
    };

    /**
     * This follows the permission pattern shared by the album, ideas and gallery entries: without
     * storage permission it requests it with its own code, and onRequestPermissionsResult calls
     * this method again once permission is held. With permission, the launch is passed to
     * processDirectAd as a callback.
     */
    public void openShayariCategories() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_SHAYARI);
        } else {

            processDirectAd(SplashActivity.this::startShayariActivity);
        }
    }

    /**
     * Request code 888 is handled in onActivityResult, where a returned shayari_path is forwarded
     * to openMainWithText.
     */
    private void startShayariActivity() {
        startActivityForResult(new Intent(getActivity(), ShayariMainCategoryActivity.class), 888);
    }

    /**
     * Unlike openIdeas and openShayariCategories, the processDirectAd call here is wrapped in a
     * try, so an exception from it is logged instead of propagating.
     */
    public void openAlbum() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_ALBUM);
        } else {
            try {
                processDirectAd(SplashActivity.this::startAlbumActivity);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * REQUEST_ALBUM has no branch in onActivityResult, so a returning album only hides the
     * progress dialog.
     */
    private void startAlbumActivity() {
        startActivityForResult(new Intent(getActivity(), AlbumActivity.class), RequestCodes.REQUEST_ALBUM);
    }

    public void openIdeas() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_IDEAS);
        } else {
            processDirectAd(SplashActivity.this::startIdeasActivity);
        }
    }

    /**
     * A REQUEST_IDEAS result carrying non-empty crop_path and image_path is routed to MainActivity
     * by onActivityResult.
     */
    private void startIdeasActivity() {
        startActivityForResult(new Intent(getActivity(), IdeasMainCategoryActivity.class), RequestCodes.REQUEST_IDEAS);
    }

    /**
     * grantResults is not read; each branch checks hasStoragePermission again, so a denial simply
     * ends the flow. PERMISSION_EDITOR, requested by openMainWithText and openMainWithImage, has
     * no branch here.
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == RequestCodes.PERMISSION_ALBUM) {
            if (hasStoragePermission()) {
                openAlbum();
            }
        } else if (requestCode == RequestCodes.PERMISSION_IDEAS) {
            if (hasStoragePermission()) {
                openIdeas();
            }
        } else if (requestCode == RequestCodes.PERMISSION_SHAYARI) {
            if (hasStoragePermission()) {
                openShayariCategories();
            }
        } else if (requestCode == RequestCodes.PERMISSION_GALLERY) {
            if (hasStoragePermission()) {
                openGallery();
            }
        }
    }

    /**
     * The first-run key has the version code appended, so each new version reads a fresh key that
     * defaults to true and runs the full cleanup once. Later runs clean up only when the day gap
     * since last_user_update exceeds clear_data_count.
     */
    public void checkForUpdate() {
        if (AppUtils.readBoolean(getActivity(), RequestCodes.KEY_VERSION_FIRST_RUN + AppUtils.getVersionCode(getActivity()), true)) {
            // The flag is cleared before the cleanup starts, so an exception inside the try does
            // not cause the cleanup to be retried on the next launch.
            AppUtils.saveBoolean(getActivity(), RequestCodes.KEY_VERSION_FIRST_RUN + AppUtils.getVersionCode(getActivity()), false);

            Logger.logDebug(logTag, "checkForUpdate");

            try {
                // Emptying the stored FCM token here is what makes onCreate take the network path
                // on a version's first run.
                AppUtils.saveString(getActivity(), "meta_data", "");
                AppUtils.saveString(getActivity(), RequestCodes.KEY_FCM_TOKEN, "");
                AppUtils.saveString(getActivity(), "my_ideas_category_data", "");
                AppUtils.saveString(getActivity(), "my_shayari_category_data", "");

                DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                dbHelper.clearWallpapers();

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();

                    imageLoader.clearDiscCache();

                    // The cleanup date is saved only when getInstance() returned non-null. Without
                    // it, the day-gap check in the else branch measures from the default date.
                    AppUtils.saveString(getActivity(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {

            String last_update = AppUtils.readString(getApplicationContext(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            // Both dates are stored as dd-MM-yyyy and converted to yyyy-MM-dd before being handed
            // to daysBetween.
            int day_different = AppUtils.daysBetween(AppUtils.reformatDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.reformatDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
            Logger.logDebug(logTag, "last_update:" + last_update);
            Logger.logDebug(logTag, "current_update:" + current_update);
            Logger.logDebug(logTag, "day_different:" + day_different);
            // With the default of 2, a gap of 3 days triggers the cleanup while a gap of exactly 2
            // does not. Unlike the first-run branch, this branch keeps meta_data and the FCM
            // token.
            if (day_different > AppUtils.readInt(getActivity(), "clear_data_count", 2)) {
                try {
                    DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                    dbHelper.clearWallpapers();

                    AppUtils.saveString(getActivity(), "my_ideas_category_data", "");
                    AppUtils.saveString(getActivity(), "my_shayari_category_data", "");

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();

                        imageLoader.clearDiscCache();

                        AppUtils.saveString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * The app name is inserted into both format strings. Because the dialog is not cancelable,
     * only the rate button (opens this package's store page) or the remind-later button (only
     * dismisses) can close it.
     */
    public void showRateDialog() {
        try {

            String title = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String desc = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name));

            new MaterialDialog.Builder(this)
                    .title(title)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .content(desc)
                    .cancelable(false)
                    .positiveText(R.string.btn_rate_us)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system))
                    .negativeText(R.string.btn_remind_later)
                    .negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray))
                    .onPositive(SplashActivity.this::onRatePositive)
                    .onNegative(SplashActivity::dismissRateDialog)
                    .build()
                    .show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses before leaving for the store, so the dialog is not left open when the user comes
     * back.
     */
    private void onRatePositive(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            AppUtils.openPlayStore(getActivity(), getPackageName());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Static because it touches only the dialog it is given, not the activity.
     */
    private static void dismissRateDialog(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The background gallery opens only when meta_data is non-empty, the network is up, and the
     * parsed shayari_gallery_categoryDatas list is non-empty; in every other case the system image
     * picker is used. If parsing throws, the error is logged and nothing opens.
     */
    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_GALLERY);
        } else {

            if (AppUtils.readString(getActivity(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivity())) {
                String jsonAppData = AppUtils.readString(getActivity(), "meta_data", "");
                Logger.logDebug(logTag, "meta_data:" + jsonAppData);
                try {
                    // The anonymous TypeToken subclass captures the generic type so the parser can
                    // build a MetaDataCategory.
                    Type metaDataType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
                    }.getType();
                    com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser parser = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser();
                    MetaDataCategory metaDataCategory = parser.fromJson(jsonAppData, metaDataType);
                    if (metaDataCategory != null && metaDataCategory.shayari_gallery_categoryDatas != null && !metaDataCategory.shayari_gallery_categoryDatas.isEmpty()) {
                        processDirectAd(SplashActivity.this::startBackgroundsGallery);
                    } else {
                        pickImageFromStorage();
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                pickImageFromStorage();
            }
        }
    }

    /**
     * Request code 315 is answered in onActivityResult by either a default_shayari_gallery path or
     * a crop_path and image_path pair.
     */
    private void startBackgroundsGallery() {
        Intent galleryIntent = new Intent(getActivity(), BackgroundsGalleryActivity.class);
        startActivityForResult(galleryIntent, 315);
    }

    /**
     * Written only by the REQUEST_PICK_IMAGE branch of onActivityResult; it stays null when the
     * returned URI cannot be resolved to a path.
     */
    File selectedFile;
    private static final int REQUEST_PICK_IMAGE = 292;

    /**
     * setFlags replaces any existing flags, leaving only FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. If no
     * app handles the intent, the exception is logged and nothing opens.
     */
    public void pickImageFromStorage() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The file must still exist when this runs. Its absolute path is copied into a final local so
     * the deferred lambda can still use it after processDirectAd returns.
     */
    public void onImagePicked() {
        if (selectedFile != null && selectedFile.exists()) {
            final String file_path = selectedFile.getAbsolutePath();

            Logger.logDebug(logTag, "file_path::" + file_path);

            processDirectAd(() -> startCropActivity(file_path));
        } else {
            permissionHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * The extra named image_uri carries the absolute path from onImagePicked. The crop screen
     * answers on request code 393 with crop_path and image_path.
     */
    private void startCropActivity(final String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_uri", file_path);
        startActivityForResult(intent, 393);
    }

    /**
     * This opens MainActivity with the text path, behind the same permission check and
     * processDirectAd step as the other launches.
     */
    private void openMainWithText(String text_path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_EDITOR);
        } else {
            try {
                processDirectAd(() -> startMainWithText(text_path));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Request code 9824 has no branch in onActivityResult, so a returning editor only hides the
     * progress dialog.
     */
    private void startMainWithText(String text_path) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("text_path", text_path);
        startActivityForResult(intent, 9824);
    }

    /**
     * A single path can be given as both arguments, as the 315 branch does for a default gallery
     * background.
     */
    private void openMainWithImage(String image_path, String crop_path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_EDITOR);
        } else {
            try {
                processDirectAd(() -> startMainWithImage(image_path, crop_path));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void startMainWithImage(String image_path, String crop_path) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("image_path", image_path);
        intent.putExtra("crop_path", crop_path);
        startActivityForResult(intent, 9824);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first hides the progress dialog, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            showProgressDialog(false);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // A result for code 222 schedules a new startup run after 1000 ms instead of the 100 ms
        // used in onCreate.
        if (requestCode == 222) {
            handler.removeCallbacks(startupRunnable);
            handler.postDelayed(startupRunnable, 1000L);
        } else if (requestCode == 888) {
            // All four checks must pass before the extra is read; any missing piece, or a non-OK
            // result, ends the branch silently.
            if (resultCode == RESULT_OK
                    && data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("shayari_path")) {
                String shayari_path = data.getStringExtra("shayari_path");
                if (shayari_path != null && shayari_path.length() != 0) {
                    try {
                        Logger.logDebug(logTag, "shayari_path:" + shayari_path);
                        openMainWithText(shayari_path);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // A cancelled pick does nothing. An OK pick always reaches onImagePicked, even when
            // the URI could not be resolved to a path; the earlier pick is forgotten first, so
            // that case shows the missing-picture message.
            if (resultCode == RESULT_OK) {
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedPath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                    if (selectedPath != null && selectedPath.length() != 0) {
                        Logger.logDebug(logTag, "selectedImagePath : " + selectedPath);
                        selectedFile = new File(selectedPath);
                        Logger.logDebug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                onImagePicked();
            }
        } else if (requestCode == 393) {
            // Both keys must be present and non-empty before MainActivity opens; this branch and
            // the REQUEST_IDEAS branch handle results in the same way.
            if (resultCode == RESULT_OK && data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("crop_path")
                    && data.getExtras().containsKey("image_path")) {
                String crop_path = data.getStringExtra("crop_path");
                String image_path = data.getStringExtra("image_path");
                if (crop_path != null
                        && crop_path.length() != 0
                        && image_path != null
                        && image_path.length() != 0) {
                    Logger.logDebug(logTag, "crop_path::" + crop_path);
                    Logger.logDebug(logTag, "image_path::" + image_path);
                    try {
                        openMainWithImage(image_path, crop_path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == RequestCodes.REQUEST_IDEAS) {
            if (resultCode == RESULT_OK && data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("crop_path")
                    && data.getExtras().containsKey("image_path")) {
                String crop_path = data.getStringExtra("crop_path");
                String image_path = data.getStringExtra("image_path");
                if (crop_path != null
                        && crop_path.length() != 0
                        && image_path != null
                        && image_path.length() != 0) {
                    Logger.logDebug(logTag, "crop_path::" + crop_path);
                    Logger.logDebug(logTag, "image_path::" + image_path);
                    try {
                        openMainWithImage(image_path, crop_path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 315) {
            if (resultCode == RESULT_OK
                    && data != null
                    && data.getExtras() != null) {
                // default_shayari_gallery is checked first, so if a result carries it together
                // with crop_path and image_path, the pair is ignored.
                if (data.getExtras().containsKey("default_shayari_gallery")) {
                    String default_shayari_gallery = data.getStringExtra("default_shayari_gallery");
                    if (default_shayari_gallery != null && default_shayari_gallery.length() != 0) {
                        Logger.logDebug(logTag, "default_shayari_gallery::" + default_shayari_gallery);

                        // One path serves as both the image and the crop, so MainActivity receives
                        // no separate crop for a default background.
                        openMainWithImage(default_shayari_gallery, default_shayari_gallery);
                    }
                } else if (data.getExtras().containsKey("crop_path")
                        && data.getExtras().containsKey("image_path")) {
                    String crop_path = data.getStringExtra("crop_path");
                    String image_path = data.getStringExtra("image_path");
                    if (crop_path != null
                            && crop_path.length() != 0
                            && image_path != null
                            && image_path.length() != 0) {
                        Logger.logDebug(logTag, "crop_path::" + crop_path);
                        Logger.logDebug(logTag, "image_path::" + image_path);

                        openMainWithImage(image_path, crop_path);
                    }
                }
            }
        }

    }

    /**
     * This shows (true) or hides (false) the blocking progress dialog. Hiding is
     * harmless when the dialog was never created.
     */
    private void showProgressDialog(boolean isShow) {
        if (isShow) {
            try {

                // The dialog is created and styled only once. Its message is fixed to
                // initializing_data, and the indeterminate drawable is replaced with a
                // ProgressDrawable.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = (TextView) window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.initializing_data));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // The isShowing check lets repeated show requests from the callbacks share one
                // visible dialog.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null) {
                    // The dialog object is kept after cancel, so the next show call reuses it
                    // without rebuilding it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Each run first removes any other pending copy of itself. If the network is up it fetches the
     * token; if offline, it falls back to the cached response, or shows the connection dialog with
     * last argument true when there is no cache.
     */
    Runnable startupRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(startupRunnable);

            Logger.logDebug(logTag, "FCM PackageName: " + getPackageName()
                    + "\nToken : "
                    + AppUtils.readString(getActivity(),
                    RequestCodes.KEY_FCM_TOKEN, ""));
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchFcmToken();
            } else {
                if (AppUtils.readString(getActivity(), "last_responce_data", "").length() != 0) {
                    applyStoredAppData(false);
                } else {
                    permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection),
                            getString(R.string.msg_connection_not_available),
                            true);
                }
            }
        }
    };

    /**
     * These are one-shot flags for the life of the activity. Trace: a first completion with no
     * token sets regIdTried, posts startupRunnable after 2000 ms and sends the data request with
     * whatever token is stored. The second completion finds both flags set, so it sends no data
     * request again; it can only save a newly obtained token.
     */
    boolean regIdTried = false;
    boolean appDataRequested = false;

    private void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this::onInstanceIdComplete);
    }

    /**
     * A successful non-empty token is saved before the data request, so fetchAppData reads it back
     * from storage below.
     */
    private void onInstanceIdComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            Logger.logDebug(logTag, "getInstanceId failed");
        } else {
            if (task.getResult() != null) {
                String token = task.getResult()
                        .getToken();
                if (token.length() != 0) {
                    AppUtils.saveString(getActivity(),
                            RequestCodes.KEY_FCM_TOKEN, token);
                    Logger.logDebug(logTag,
                            "FCM PackageName: " + getPackageName()
                                    + "\nToken : "
                                    + AppUtils.readString(getActivity(),
                                    RequestCodes.KEY_FCM_TOKEN, ""));
                    regIdTried = true;
                }
            }
        }

        try {
            if (!regIdTried) {
                Log.e(logTag, "RegID not find.");
                regIdTried = true;

                handler.removeCallbacks(startupRunnable);
                handler.postDelayed(startupRunnable, 2000L);
            } else {
                Log.e(logTag, "RegID try completed.");
            }

            if (!appDataRequested) {
                appDataRequested = true;
                fetchAppData(AppUtils.readString(getActivity(),
                        RequestCodes.KEY_FCM_TOKEN, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the most recent client is kept; fetchAppData replaces it on every call.
     */
    private AsyncHttpClient httpClient;

    /**
     * The previous request is cancelled with cancelRequests(getActivity(), true) before it is
     * replaced, so only the newest request stays referenced. Offline, the alert is shown only when
     * there is no cached response to fall back on.
     */
    public void fetchAppData(String fcmToken) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = RequestBuilder.buildAppParams(getActivity());

                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, false);
                httpClient.post(getActivity(), RequestBuilder.getAppDataUrl(), params, new AppDataCallback(fcmToken));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            if (AppUtils.readString(getActivity(), "last_responce_data", "").length() == 0) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Keeps the token the request was sent with, because only a tokened success records
     * last_responce_update_date.
     */
    private class AppDataCallback extends AsyncHttpResponseHandler {

        private String fcmToken;

        AppDataCallback(String fcmToken) {
            this.fcmToken = fcmToken;
        }

        // request started
        @Override
        public void onStart() {
            super.onStart();
            // The blocking dialog appears only when there is no cached response, so users with
            // cached data keep the screen usable during the refresh.
            if (AppUtils.readString(getActivity(), "last_responce_data", "").length() == 0) {
                showProgressDialog(true);
            }
        }

        // request succeeded
        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            try {
                // The charset name comes from a string resource; if it is not a supported name,
                // the exception is caught and logged, and the response is dropped.
                String result = new String(responseBody, getString(R.string.lbl_utf8));
                if (result.length() > 0) {

                    Logger.logDebug(logTag, "UpdateAppData length:" + result.length());
                    Logger.logDebug(logTag, "UpdateAppData response:" + result);
                    Type responseType = new com.google.gson.reflect.TypeToken<ResponseApp>() {
                    }.getType();
                    com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser parser = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser();
                    ResponseApp responseData = parser.fromJson(
                            result, responseType);

                    // Only statuscode 1 replaces the cache. A null parse or any other code leaves
                    // the earlier cache in place and applies nothing.
                    if (responseData != null && responseData.statuscode == 1) {
                        // Without a token the timestamp is not saved, and onCreate's empty-token
                        // check schedules a refetch on the next launch anyway.
                        if (fcmToken != null && fcmToken.length() != 0) {
                            Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.saveString(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        // The cache is overwritten before it is applied, because
                        // applyStoredAppData reads the settings back from storage.
                        AppUtils.saveString(getActivity(), "last_responce_data", result);
                        applyStoredAppData(true);
                    }
                } else {
                    if (AppUtils.readString(getActivity(), "last_responce_data", "").length() != 0) {
                        applyStoredAppData(false);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // request finished
        @Override
        public void onFinish() {
            // Runs after success or failure, so the dialog opened in onStart is hidden in both
            // cases.
            super.onFinish();
            showProgressDialog(false);
        }

        // request failed
        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                      byte[] responseBody, Throwable error) {

            Logger.logDebug(logTag, "error:" + error.getMessage());
            showProgressDialog(false);

            // A failed request still applies the cached response when one exists, so the screen is
            // configured offline as well.
            if (AppUtils.readString(getActivity(), "last_responce_data", "").length() != 0) {
                applyStoredAppData(false);
            }
        }
    }

    /**
     * The same list object is cleared and refilled on each apply and handed to the adapter.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();

    /**
     * Applies the stored response. It parses the settings, fills the
     * more-apps row, may show a notice, and decides whether the video-ad button is visible.
     * isFromAPICall is only logged.
     */
    public void applyStoredAppData(boolean isFromAPICall) {
        try {
            Logger.logDebug(logTag, "parseResponceAppData:" + isFromAPICall);

            // The four AdConfig parse calls run before getMoreApps and before the notice and
            // video-ad checks below.
            AdConfig.parseAppSettings(getActivity());
            AdConfig.parseAdSettings(getActivity());
            AdConfig.parseMetaData(getActivity());
            AdConfig.parseExtraSettings(getActivity());
            moreAppDataList.clear();
            moreAppDataList.addAll(AdConfig.getMoreApps(getActivity()));

            if (moreAppDataList.size() > 0) {
                Logger.logDebug(logTag, "moreAppDataArrayList:" + moreAppDataList.size());
                // The shuffle gives the row a random order each time the data is applied.
                Collections.shuffle(moreAppDataList);
                Collections.shuffle(moreAppDataList);

                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsButton.setVisibility(View.VISIBLE);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {
                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsButton.setVisibility(View.INVISIBLE);
                moreAppsList.setVisibility(View.INVISIBLE);
            }

            // When a notice is due, any pending startup run is cancelled before checkAppUpdate is
            // called.
            if (AdConfig.shouldShowNotice(getActivity())) {
                handler.removeCallbacks(startupRunnable);
                permissionHelper.checkAppUpdate(getActivity());
            }

            // The video button becomes VISIBLE only when the network is up,
            // check_google_rewarded_video_ad is true, the reward id is non-empty and add_data
            // equals 4 (its default). Any failed condition, for example add_data stored as 3,
            // makes it GONE.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (AppUtils.readBoolean(getActivity(), "check_google_rewarded_video_ad", false)) {
                    if (new AppStrings().getGoogleRewardVideoId(getActivity()).length() != 0) {
                        if (AppUtils.readInt(getActivity(), "add_data", 4) == 4) {
                            videoAdsButton.setVisibility(View.VISIBLE);
                        } else {
                            videoAdsButton.setVisibility(View.GONE);
                        }
                    } else {
                        videoAdsButton.setVisibility(View.GONE);
                    }
                } else {
                    videoAdsButton.setVisibility(View.GONE);
                }
            } else {
                videoAdsButton.setVisibility(View.GONE);
            }

            // These run only after the settings above are parsed; an exception earlier in the try
            // skips both of them.
            showNativeAd();
            checkInterstitialAd();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Offline, it shows the connection dialog with last argument false and returns before the rate
     * dialog.
     */
    public void onRateUsClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            showRateDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Despite the store-listing wording, after the network check this calls AppUtils.shareApp.
     */
    public void openStoreListing() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            AppUtils.shareApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The subject is formed as "Feedback for", the platform, the app name, "downloaded from" and
     * the store label; the only recipient is the support_address resource.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            String store = "Google Play Store";

            final String subject = ("Feedback for " + AppUtils.FEEDBACK_PLATFORM) + " " + getString(R.string.app_name) + " downloaded from ";
            final String emailSubject = subject + store;

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // The loop does not break, so the last match whose package ends in ".gm" or whose
            // activity name contains "gmail" is chosen. With no match, the intent stays implicit
            // and the system picks the handler.
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }

            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            // If no app accepts ACTION_SEND, the exception is caught by the surrounding try and
            // only logged.
            startActivityForResult(emailIntent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * processDirectAd runs before SettingActivity opens; a throw is printed and the screen does
     * not open.
     */
    public void openSettings() {
        try {

            processDirectAd(SplashActivity.this::startSettingsActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSettingsActivity() {
        startActivityForResult(new Intent(getActivity(), SettingActivity.class), 108);
    }

    @Override
    public void onBackPressed() {
        // The first press arms the guard for 3000 ms and shows a toast. A press while the guard
        // reports armed sets RESULT_OK and leaves.
        if (BackPressGuard.isArmed()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            BackPressGuard.arm(3000L);
            Toast.makeText(getActivity(), getString(R.string.message_exit_application), Toast.LENGTH_SHORT).show();
        }
    }

    public void showVideoAdDialog() {
        try {
            // The minutes shown are the base interval plus the accumulated temp value; for
            // example, 0 + 1,800,000 ms shows 30. Html.fromHtml renders any markup in the
            // formatted string.
            long total_impressions_interval = AppUtils.readLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L) + AppUtils.readLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
            long timeInMinutes = TimeUnit.MILLISECONDS.toMinutes(total_impressions_interval);
            String desc = String.format(getString(R.string.msg_view_video_desc), "" + timeInMinutes);

            new MaterialDialog.Builder(this)
                    .title(R.string.btn_video_ad)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .content(Html.fromHtml(desc))
                    .cancelable(false)
                    .positiveText(R.string.btn_watch_now)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system))
                    .negativeText(R.string.btn_cancel)
                    .negativeColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray))
                    .onPositive(SplashActivity.this::onWatchNowConfirmed)
                    .build()
                    .show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An ad that is already loaded is shown at once; otherwise loadRewardedVideo is started, and
     * its onLoaded callback shows the ad.
     */
    private void onWatchNowConfirmed(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
            if (isVideoLoaded()) {
                rewardedVideoAd.show();
            } else {
                loadRewardedVideo();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Null until loadRewardedVideo runs, and reset to null after each reward, so the next watch
     * builds a fresh instance.
     */
    private RewardedVideoAd rewardedVideoAd;

    @Override
    protected void onResume() {
        super.onResume();

        // Lifecycle calls are forwarded only after an ad instance exists.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    public void onDestroy() {
        // The two cleanup blocks are separate, so a failure while releasing the ad does not stop
        // the list teardown; super.onDestroy runs after both.
        try {

            // Removing the pending startup run keeps it from firing against a destroyed activity.
            handler.removeCallbacks(startupRunnable);

            showProgressDialog(false);

            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy(this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            moreAppDataList.clear();
            moreAppsAdapter.clearItems();
            moreAppsList.removeAllViewsInLayout();
            // Detaching the adapter releases the RecyclerView's reference to it and its items.
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shows the progress dialog, initializes MobileAds when an app id is configured, and hides the
     * video button while the ad loads. The listener's load or failure callback hides the dialog
     * again and sets the button's visibility.
     */
    public void loadRewardedVideo() {

        showProgressDialog(true);

        if (new AppStrings().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AppStrings().getGoogleAppId(getActivity()));
        }

        videoAdsButton.setVisibility(View.GONE);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        // The device id is given to the ad as its user id.
        rewardedVideoAd.setUserId(AppUtils.getDeviceId(getActivity()));
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.logDebug(logTag, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.logDebug(logTag, "onRewardedVideoAdClosed");
            }

            // On failure the button stays hidden and a message dialog explains that no video is
            // available.
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                showProgressDialog(false);
                Logger.logDebug(logTag, "onRewardedVideoAdFailedToLoad AdError:" + errorCode);
                logAdEvent("ADM", "Rewarded Video " + errorCode);

                videoAdsButton.setVisibility(View.GONE);

                permissionHelper.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc), true, false);
            }

            // A loaded ad is shown immediately, since loading only starts after the user has
            // confirmed Watch now.
            @Override
            public void onRewardedVideoAdLoaded() {
                showProgressDialog(false);
                Logger.logDebug(logTag, "onRewardedVideoAdLoaded");
                logAdEvent("ADM", "REWARDED VIDEO IMPRESSION");

                videoAdsButton.setVisibility(View.VISIBLE);

                if (isVideoLoaded()) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.logDebug(logTag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.logDebug(logTag, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.logDebug(logTag, "onRewardedVideoStarted");
            }

            // The sum of temp and base is saved back into temp, so each reward adds the base once.
            // With a base of 1,800,000: after one reward temp is 1,800,000 and the dialog shows 60
            // minutes; after two, temp is 3,600,000 and it shows 90.
            @Override
            public void onRewarded(RewardItem item) {
                Logger.logDebug(logTag, " onRewardedVideo! getType: " + item.getType()
                        + " getAmount: " + item.getAmount());

                videoAdsButton.setVisibility(View.VISIBLE);

                logAdEvent("ADM", "REWARDED VIDEO ADD CLICKED");

                long total_impressions_interval = AppUtils.readLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L) + AppUtils.readLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
                AppUtils.saveLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", total_impressions_interval);
                AppUtils.saveLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());

                // The used ad is destroyed and cleared, so isVideoLoaded is false until a new load
                // finishes.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy(getActivity());
                    rewardedVideoAd = null;
                }
            }

        });

        // loadAd is called only when the instance does not already report a loaded ad.
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(new AppStrings().getGoogleRewardVideoId(getActivity()), buildAdRequest());
        }
    }

    /**
     * Null-safe: it returns false before any ad has been created and after a reward has cleared
     * the instance.
     */
    public boolean isVideoLoaded() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            return true;
        }
        return false;
    }

}
