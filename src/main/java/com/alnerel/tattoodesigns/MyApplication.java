/*
 * Sets up process-wide services when the app process starts and keeps two in-memory lists that
 * screens can share through the application object. onCreate first initializes the SDK and stores
 * a user-agent string under USER_AGENT, then configures the image loader, and only outside the ad
 * SDK's own process goes on to run AppInitializer and apply ad settings. Two helpers hand one file
 * to MediaScannerConnection: the refresh variant can delete a stale media entry and broadcasts a
 * rescan, while the log variant only logs. The image and shayari lists are refilled in place by
 * their setters and handed out live by their getters.
 */
package com.alnerel.tattoodesigns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.base.BaseApplication;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.base.MultiDexInstaller;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.sdk.SdkInitializer;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends BaseApplication {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * The list object itself is never replaced: setImageData clears and refills it, so any
     * reference already returned by getImageData keeps seeing later updates. shayariData follows
     * the same rule.
     */
    private ArrayList<ImageData> imageData = new ArrayList<>();
    private ArrayList<ShayariData> shayariData = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as soon as the base context is attached, so whatever this installs is in place
        // before onCreate and before any other startup code.
        MultiDexInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Called before the ad-process check below, so the SDK is initialized in every process of
        // the app, including the ad process.
        SdkInitializer.init(getApplicationContext());
        try {
            String systemUA = System.getProperty("http.agent");
            String userAgent;

            // The version is appended to the system agent with no space, e.g. versionCode 12 and
            // versionName "1.4" turn the agent into "<system agent>(12;1.4)".
            int versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
            String versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            String strVer = "(" + versionCode + ";" + versionName + ")";

            userAgent = systemUA + strVer;
            AppUtils.saveString(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of the app's own package; if it fails, nothing is saved and startup carries
            // on.
            Logger.logException(e);
        }

        // Also placed before the early return, so the loader is configured in the ad process as
        // well.
        initImageLoader();

        // The ad library can run in a separate process; there, the rest of onCreate is skipped, so
        // AppInitializer and the ad settings only run in the main process.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            Logger.logDebug(tag, "isInAdsProcess:true");
            return;
        }

        Logger.logDebug(tag, "isInAdsProcess:false");
        Logger.logDebug(tag, "onCreate:Complete");
        AppInitializer.initialize(this);

        // Clears any registered test devices before adding one, so that single entry is the only
        // test device left.
        AdSettings.clearTestDevices();
        AdSettings.setIsChildDirected(false);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    }

    /**
     * Builds one configuration and initializes the shared ImageLoader singleton with it; any
     * exception is logged, and the loader is then left without this configuration.
     */
    public void initImageLoader() {
        try {

        /*
          Init image loader config for caching images
         */
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.logDebug(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            // Defaults for every display call: cache in memory and on disk, apply EXIF rotation,
            // decode to 32-bit colour and scale to the exact target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // Three worker threads; one cached size per image in memory; disk files named by an
            // MD5 of the image URI in a cache that has no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            ImageLoader.getInstance().init(config);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * The null MIME type lets the scanner infer the type from the file extension; the result
     * arrives in onMediaScanned.
     */
    public void scanFileAndRefresh(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, this::onMediaScanned);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Callback from the media scanner with the scanned path and its content URI.
     */
    private void onMediaScanned(String path, Uri uri) {
        Logger.logDebug(tag, "Gallery Refreshed Successfully");
        try {
            if (path != null)
                Logger.logDebug(tag, "Gallery Refreshed path:" + path);
            // A null URI means the scan produced no media entry, so there is nothing to delete or
            // broadcast.
            if (uri == null)
                return;

            Logger.logDebug(tag, "Gallery Refreshed uri:" + uri);
            try {
                // Only the entry of a file that is gone (removeFromDownloads) is deleted; a saved
                // file keeps its entry.
                if (path != null && !new File(path).exists())
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                // From KitKat up, a scan-file broadcast is sent for this URI; older versions get a
                // media-mounted broadcast with the URI as data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        getApplicationContext().sendBroadcast(mediaScanIntent);
                    } catch (Exception e2) {
                        try {
                            e2.printStackTrace();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                } else {
                    try {
                        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                    } catch (Exception e2) {
                        try {
                            e2.printStackTrace();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same scan as scanFileAndRefresh, but the callback only logs: it neither deletes entries nor
     * sends broadcasts.
     */
    public void scanFileAndLog(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, this::logMediaScanned);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void logMediaScanned(String path, Uri uri) {
        Logger.logDebug(tag, "Gallery Refreshed Successfully");
        try {
            if (uri != null)
                Logger.logDebug(tag, "Gallery Refreshed uri:" + uri);
            if (path != null)
                Logger.logDebug(tag, "Gallery Refreshed path:" + path);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Copies the given elements into the existing list rather than storing the caller's list; null
     * just empties it.
     */
    public void setImageData(ArrayList<ImageData> imageData) {
        try {
            if (imageData != null) {
                this.imageData.clear();
                this.imageData.addAll(imageData);
            } else {
                this.imageData.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller change the shared state.
     */
    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setShayariData(ArrayList<ShayariData> shayariData) {
        try {
            if (shayariData != null) {
                this.shayariData.clear();
                this.shayariData.addAll(shayariData);
            } else {
                this.shayariData.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ArrayList<ShayariData> getShayariData() {
        return shayariData;
    }
}
