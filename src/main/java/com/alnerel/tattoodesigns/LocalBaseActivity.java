/*
 * Places banner, native and interstitial ads from the Facebook and Google ad libraries into two
 * layouts, fbAdLayout for Facebook views and adLayout for Google views, and reports ad events to
 * Firebase Analytics. The public showNativeAd, showNativeBannerAd and showBannerAd entry points
 * check the network and stored preferences, then start one private loader. Each loader empties the
 * other network's layout, builds an ad view and, on a first attempt, retries once before stepping
 * down to a smaller Google format or hiding both layouts. Interstitials are loaded by
 * checkInterstitialAd and shown by processDirectAd, which returns control through an
 * AdCloseListener. setActivity must run before any of these, since every helper takes its context
 * from a weak reference, and the lifecycle overrides pause, resume and destroy the held ad
 * objects.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.AppStrings;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.prompts.AppPrompts;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AdCloseListener;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AdConfig;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Subclasses must have views with ids fbAdLayout and adLayout in their content view before any ad
 * method runs, because the loaders and hideAdLayouts fetch them with findViewById and call methods
 * on the result without a null check.
 */
public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Held weakly so this class does not keep the activity reachable by itself; get() returns null
     * once the referent is collected, and the field itself stays null until setActivity runs.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Built on the first showProgressDialog(true) and reused afterwards; it is shown while a
     * Facebook interstitial loads when both direct_add and direct_add_progress are set.
     */
    private ProgressDialog progressDialog;
    /**
     * Takes the name of this base class rather than the subclass, so log lines from every subclass
     * share one tag.
     */
    private String logTag = LocalBaseActivity.class.getSimpleName();


    /**
     * Fetched with findViewById on first use and cached until onDestroy nulls them. Each Facebook
     * loader empties and hides adLayout, and each Google loader empties and hides fbAdLayout, so a
     * load never leaves an ad from the other network beside it.
     */
    private LinearLayout fbAdLayout, adLayout;

    //Facebook Ad
    private NativeAd nativeAd;
    /**
     * The Facebook ad fields are reassigned on each load and are destroyed and nulled on error and
     * in onDestroy. The listeners read these fields rather than their Ad argument, so after a
     * retry they act on the newest object.
     */
    private NativeBannerAd nativeBannerAd;
    private com.facebook.ads.AdView fbBannerAd;
    /**
     * Recreated by each loadFacebookInterstitialAd call, and destroyed when dismissed, on error,
     * in onUserLeaveHint when direct_add is set, and in onDestroy.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    //Google Ad
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    /**
     * Each Google view is built fresh per load and added to adLayout; onResume and onPause forward
     * to whichever of the three is non-null, and onDestroy destroys them.
     */
    private com.google.android.gms.ads.AdView googleMediumAd;
    private com.google.android.gms.ads.AdView googleNativeBannerAd;
    private com.google.android.gms.ads.AdView googleBannerAd;

    /**
     * Used by requestStoragePermission to show its own dialog once the one-time joint permission
     * request has been spent.
     */
    public AppPrompts permissionHelper = new AppPrompts();
    public Handler handler = new Handler();
    /**
     * Set by processDirectAd just before an interstitial is shown and called from the close
     * callback; cleared before a Facebook interstitial that shows itself on load, so a listener
     * from an earlier call does not fire then.
     */
    private AdCloseListener adCloseListener;

    /**
     * Throws NullPointerException if setActivity was never called, and returns null once the
     * referenced activity has been collected; every ad, analytics and permission call in this
     * class passes this value as its context.
     */
    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Replacing the activity changes the context used by later loads; ad objects already built
     * keep the context they were created with.
     */
    public void setActivity(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    //region ADD

    public void showNativeAd() {
        // Picks the largest format available: Facebook native when the facebook_ad preference is
        // true, AdConfig allows Facebook for this placement key and a native id is set; otherwise,
        // only when add_data reads 4, the first non-empty Google id among native, native banner
        // and banner. Any other outcome, including no network, empties and hides both layouts.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // facebook_ad defaults to false, so the Facebook branch is taken only after the
            // preference has been written true.
            boolean isFBAdPriorityFirst = AppUtils.readBoolean(getActivity(), "facebook_ad", false);
            // The placement key given to AdConfig.canShowFacebookAd belongs to this entry point;
            // the native banner and banner entry points pass their own keys.
            if (isFBAdPriorityFirst && AdConfig.canShowFacebookAd(getActivity(), "ad_display_native_activity_data") && new AppStrings().getFacebookNativeId(getActivity()).length() != 0) {
                loadFacebookNativeAd(false);
            } else {
                // The default of 4 means a missing add_data preference still allows Google ads,
                // while any other stored value hides ads instead of falling back. Example:
                // facebook_ad false, add_data 4, empty Google native id and a set native banner id
                // lead to loadGoogleNativeBannerAd(false).
                int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                if (adMobAdPriority == 4) {
                    if (new AppStrings().getGoogleNativeId(getActivity()).length() != 0) {
                        loadGoogleNativeAd(false);
                    } else if (new AppStrings().getGoogleNativeBannerId(getActivity()).length() != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else {
                        hideAdLayouts();
                    }
                } else {
                    hideAdLayouts();
                }
            }
        } else {
            hideAdLayouts();
        }
    }

    /**
     * Same decision as showNativeAd one size down: the Google chain starts at native banner and
     * then tries banner, skipping the medium rectangle slot.
     */
    public void showNativeBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            boolean isFBAdPriorityFirst = AppUtils.readBoolean(getActivity(), "facebook_ad", false);
            if (isFBAdPriorityFirst && AdConfig.canShowFacebookAd(getActivity(), "ad_display_native_banner_activity_data") && new AppStrings().getFacebookNativeBannerId(getActivity()).length() != 0) {
                loadFacebookNativeBannerAd(false);
            } else {
                int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                if (adMobAdPriority == 4) {
                    if (new AppStrings().getGoogleNativeBannerId(getActivity()).length() != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else {
                        hideAdLayouts();
                    }
                } else {
                    hideAdLayouts();
                }
            }
        } else {
            hideAdLayouts();
        }
    }

    /**
     * Smallest entry point: a Facebook banner when allowed, otherwise a Google banner if its id is
     * set, otherwise both layouts are hidden.
     */
    public void showBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            boolean isFBAdPriorityFirst = AppUtils.readBoolean(getActivity(), "facebook_ad", false);
            if (isFBAdPriorityFirst && AdConfig.canShowFacebookAd(getActivity(), "ad_display_banner_activity_data") && new AppStrings().getFacebookBannerId(getActivity()).length() != 0) {
                loadFacebookBannerAd(false);
            } else {
                int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                if (adMobAdPriority == 4) {
                    if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else {
                        hideAdLayouts();
                    }
                } else {
                    hideAdLayouts();
                }
            }
        } else {
            hideAdLayouts();
        }
    }

    /**
     * Last step of every fallback chain. Each layout is fetched on first use, emptied and set to
     * GONE; removeAllViews only detaches the ad views, so ad objects still held in fields stay
     * until the next load or onDestroy.
     */
    public void hideAdLayouts() {
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            // Visibility is written only when it is VISIBLE, so a layout that is INVISIBLE keeps
            // that state.
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        } else {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        }

        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    //region FACEBOOK AD

    /**
     * Facebook native ad, at least 310dp high
     */
    private void loadFacebookNativeAd(boolean isRetry) {
        // isRetry false marks a first attempt: an error reloads Facebook once with isRetry true,
        // and a second error moves to the Google chain passing true, so each Google loader reached
        // that way falls through without a retry of its own.
        Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd::isRetry>>" + isRetry);
        // The Google layout is emptied and hidden first so that a Google ad from an earlier load
        // is not shown next to the Facebook one.
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }

        // Only the first lookup makes fbAdLayout visible and may switch it to software layers;
        // when the field is already cached its visibility is left as an earlier call set it, and
        // onAdLoaded makes it visible again.
        if (fbAdLayout == null) {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.setVisibility(View.VISIBLE);
            try {
                // software rendering on API 21 and Nexus devices
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                // The model name is lowercased so any casing of the series name matches; the
                // surrounding try keeps a failure here from stopping the ad load.
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (fbAdLayout == null) {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            try {
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (fbAdLayout != null) {
            // 310dp is converted with the current display density, for example 310 × 2.0 = 620 px
            // at density 2; this is only a floor on the container, and the rendered view gets its
            // own height in setNativeAdHeight.
            fbAdLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f, getResources().getDisplayMetrics()));
            fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        // The field is overwritten on each call, including the retry, and the listener below reads
        // the field rather than its argument.
        nativeAd = new NativeAd(getActivity(), new AppStrings().getFacebookNativeId(getActivity()));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(final Ad ad, AdError adError) {
                try {
                    Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorMessage());
                    Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorCode());
                    logAdEvent("FB", "Native " + adError.getErrorMessage());
                    // The failed object is unregistered, destroyed and nulled before the retry
                    // builds a new one, so onDestroy has nothing left from this attempt.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                        nativeAd.destroy();
                        nativeAd = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }

                    // fbAdLayout is emptied but not hidden, so its border and minimum height stay
                    // on screen while the Facebook retry loads; a Google fallback hides it when it
                    // starts.
                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                    }

                    // isRetry is captured from the enclosing call. Example: a first error with
                    // isRetry false calls loadFacebookNativeAd(true); its error, with add_data 4
                    // and a Google native id set, calls loadGoogleNativeAd(true).
                    if (!isRetry) {
                        loadFacebookNativeAd(true);
                    } else {
                        int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                        if (adMobAdPriority == 4) {
                            if (new AppStrings().getGoogleNativeId(getActivity()).length() != 0) {
                                loadGoogleNativeAd(true);
                            } else if (new AppStrings().getGoogleNativeBannerId(getActivity()).length() != 0) {
                                loadGoogleNativeBannerAd(true);
                            } else if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                                loadGoogleBannerAd(true);
                            } else {
                                hideAdLayouts();
                            }
                        } else {
                            hideAdLayouts();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the fallback is logged and swallowed, leaving the layouts
                    // as they were cleared above.
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd : onAdsLoaded");
                try {
                    // Returns when an error path or onDestroy has already destroyed and nulled the
                    // object, or when the library reports it not loaded.
                    if (nativeAd == null || !nativeAd.isAdLoaded()) {
                        return;
                    }

                    // Earlier view registrations of this ad are dropped before a new view is
                    // rendered from it.
                    nativeAd.unregisterView();
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                    }

                    // Styles the library's rendered template with a white background and button
                    // and separate title, description and button accent colours.
                    NativeAdViewAttributes attributes = new NativeAdViewAttributes(getActivity()).setBackgroundColor(Color.WHITE).setTitleTextColor(0xFF4E5665).setDescriptionTextColor(0xFF90949C).setButtonBorderColor(0xFF4080FF).setButtonTextColor(0xFF4080FF).setButtonColor(Color.WHITE);
                    View view = NativeAdView.render(getActivity(), nativeAd, attributes);
                    // Added with height 0; setNativeAdHeight then sets the real height, which
                    // works because addView has just given the view layout params.
                    fbAdLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    fbAdLayout.setVisibility(View.VISIBLE);
                    setNativeAdHeight(view);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Click and impression callbacks only log and report to analytics; they do not
                // touch the layouts.
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd:onAdClicked");
                logAdEvent("FB", "NATIVE ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd:onLoggingImpression");
                logAdEvent("FB", "NATIVE IMPRESSION");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd : onMediaDownloaded");
            }
        });
        // Loading is asynchronous: this method returns before any callback, and the container
        // shows only its border and minimum height until onAdLoaded or onError runs.
        nativeAd.loadAd();
    }

    /**
     * Sets a fixed 300dp height using the system display density, for example 300 × 3.0 = 900 px
     * at density 3. It needs layout params on the view, which the addView call in onAdLoaded
     * supplies, and does nothing for a null view.
     */
    private void setNativeAdHeight(View view) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (300 * Resources.getSystem().getDisplayMetrics().density);
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Facebook native banner ad, at least 110dp high
     */
    private void loadFacebookNativeBannerAd(boolean isRetry) {
        // Follows loadFacebookNativeAd step for step with a 110dp floor; after a failed retry the
        // Google chain starts at native banner and then tries banner.
        Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd::isRetry>>" + isRetry);
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }

        if (fbAdLayout == null) {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.setVisibility(View.VISIBLE);
            try {
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (fbAdLayout != null) {
            // 110dp at density 2.0 gives a 220 px floor.
            fbAdLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, getResources().getDisplayMetrics()));
            fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        nativeBannerAd = new NativeBannerAd(getActivity(), new AppStrings().getFacebookNativeBannerId(getActivity()));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(final Ad ad, final AdError adError) {
                try {
                    Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());
                    logAdEvent("FB", "Native Banner " + adError.getErrorMessage());
                    if (nativeBannerAd != null) {
                        nativeBannerAd.unregisterView();
                        nativeBannerAd.destroy();
                        nativeBannerAd = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdFailedToLoad>>" + isRetry);
                    if (!isRetry) {
                        loadFacebookNativeBannerAd(true);
                    } else {
                        int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                        if (adMobAdPriority == 4) {
                            if (new AppStrings().getGoogleNativeBannerId(getActivity()).length() != 0) {
                                loadGoogleNativeBannerAd(true);
                            } else if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                                loadGoogleBannerAd(true);
                            } else {
                                hideAdLayouts();
                            }
                        } else {
                            hideAdLayouts();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try {


                    if (nativeBannerAd == null || !nativeBannerAd.isAdLoaded()) {
                        return;
                    }

                    nativeBannerAd.unregisterView();

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                    }

                    NativeAdViewAttributes attributes = new NativeAdViewAttributes(getActivity()).setBackgroundColor(Color.WHITE).setTitleTextColor(0xFF4E5665).setDescriptionTextColor(0xFF90949C).setButtonBorderColor(0xFF4080FF).setButtonTextColor(0xFF4080FF).setButtonColor(Color.WHITE);
                    // HEIGHT_100 selects the library's 100dp-high native banner template, which
                    // fits within the 110dp floor set on the container.
                    View adView = NativeBannerAdView.render(getActivity(), nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, attributes);
                    // Inserted at index 0; the layout was emptied just above, so it is the only
                    // child.
                    fbAdLayout.addView(adView, 0);
                    fbAdLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
                logAdEvent("FB", "NATIVE BANNER ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
                logAdEvent("FB", "NATIVE BANNER IMPRESSION");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Facebook banner ad, 50dp high, or 90dp high on tablets
     */
    private void loadFacebookBannerAd(boolean isRetry) {
        // Unlike the native loaders, this banner view is put into fbAdLayout right after loadAd is
        // called rather than in onAdLoaded, so the container holds the view while it is still
        // loading.
        Logger.logDebug(logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isRetry);

        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }

        if (fbAdLayout == null) {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.setVisibility(View.VISIBLE);
            try {
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (fbAdLayout != null) {
            // The container floor is 60dp, for example 180 px at density 3.0, while the banner
            // itself asks for 50dp or 90dp.
            fbAdLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics()));
            fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        // is_tablet is a boolean resource, so its value depends on the resource qualifiers that
        // match the device; true selects the 90dp banner size.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        fbBannerAd = new com.facebook.ads.AdView(getActivity(), new AppStrings().getFacebookBannerId(getActivity()), isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        fbBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(final Ad ad, final AdError adError) {
                try {
                    Logger.logDebug(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());
                    logAdEvent("FB", "Banner " + adError.getErrorMessage());
                    // The view is already attached to fbAdLayout at this point, so it is destroyed
                    // here and then removed when the layout is emptied just below.
                    if (fbBannerAd != null) {
                        fbBannerAd.destroy();
                        fbBannerAd = null;
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "Banner loadFacebookBannerAdd::onError>>" + isRetry);
                    // After the retry fails, the only Google format tried is a banner, and only
                    // when add_data reads 4 and the banner id is set; otherwise both layouts are
                    // hidden.
                    if (!isRetry) {
                        loadFacebookBannerAd(true);
                    } else {
                        int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                        if (adMobAdPriority == 4) {
                            if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                                loadGoogleBannerAd(true);
                            } else {
                                hideAdLayouts();
                            }
                        } else {
                            hideAdLayouts();
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Nothing else is needed on load because the view was added to the layout when the
                // load started.
                Logger.logDebug(logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                logAdEvent("FB", "BANNER ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
                logAdEvent("FB", "BANNER IMPRESSION");

            }

        });
        fbBannerAd.loadAd();

        // Emptied first so a banner from an earlier attempt is replaced rather than stacked beside
        // the new one.
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout.addView(fbBannerAd);
            if (fbAdLayout.getVisibility() == View.GONE) {
                fbAdLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //endregion

    //region GOOGLE AD

    /**
     * Google Medium Rectangle AD Banner Size
     */
    private void loadGoogleNativeAd(boolean isRetry) {
        // Fills the native slot with a standard Google AdView of medium rectangle size: hides
        // fbAdLayout, prepares adLayout, then attaches the view as soon as its load starts.
        Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:" + isRetry);
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        } else {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        }

        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            adLayout.setVisibility(View.VISIBLE);
            try {
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adLayout != null) {
            // 250dp matches the height of the medium rectangle size; at density 2.0 the floor is
            // 500 px.
            adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, getResources().getDisplayMetrics()));
            adLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // MobileAds.initialize runs on every Google load when an app id is configured; with an
        // empty id it is skipped and the load goes ahead.
        if (new AppStrings().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AppStrings().getGoogleAppId(getActivity()));
        }

        // A new view per call; the ad unit id and size are set before loadAd because the Google
        // AdView needs both before its first load.
        googleMediumAd = new com.google.android.gms.ads.AdView(getActivity());
        googleMediumAd.setAdUnitId(new AppStrings().getGoogleNativeId(getActivity()));
        googleMediumAd.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        googleMediumAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + errorCode);
                    logAdEvent("ADM", "Native " + errorCode);
                    if (googleMediumAd != null) {
                        googleMediumAd.destroy();
                        googleMediumAd = null;
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                        if (fbAdLayout.getVisibility() == View.VISIBLE) {
                            fbAdLayout.setVisibility(View.GONE);
                        }
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + isRetry);
                    // Unlike the Facebook fallbacks this path does not read add_data. Example: two
                    // failures here with both other ids set lead to
                    // loadGoogleNativeBannerAd(true), its failure to loadGoogleBannerAd(true), and
                    // that failure to hideAdLayouts.
                    if (!isRetry) {
                        loadGoogleNativeAd(true);
                    } else {
                        if (new AppStrings().getGoogleNativeBannerId(getActivity()).length() != 0) {
                            loadGoogleNativeBannerAd(true);
                        } else if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                            loadGoogleBannerAd(true);
                        } else {
                            hideAdLayouts();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdClicked");
                logAdEvent("ADM", "NATIVE ADD CLICKED");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdClosed");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdImpression");
                logAdEvent("ADM", "NATIVE IMPRESSION");
            }

        });
        // buildAdRequest adds the content-rating extra and child-directed flag shared by all
        // Google requests.
        googleMediumAd.loadAd(buildAdRequest());


        // Attached right after the load starts; onAdLoaded leaves the layout as it is.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleMediumAd);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Google Large Banner AD Banner Size
     */
    private void loadGoogleNativeBannerAd(boolean isRetry) {
        // Same steps as loadGoogleNativeAd with a LARGE_BANNER view and a 100dp floor; after a
        // failed retry only the banner remains to try.
        Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:" + isRetry);
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        } else {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        }

        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            adLayout.setVisibility(View.VISIBLE);
            try {
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adLayout != null) {
            // 100dp matches the large banner height; at density 1.5 the floor is 150 px.
            adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics()));
            adLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        if (new AppStrings().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AppStrings().getGoogleAppId(getActivity()));
        }

        googleNativeBannerAd = new com.google.android.gms.ads.AdView(getActivity());
        googleNativeBannerAd.setAdUnitId(new AppStrings().getGoogleNativeBannerId(getActivity()));
        googleNativeBannerAd.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        googleNativeBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd AdError:" + errorCode);
                    logAdEvent("ADM", "Native Banner " + errorCode);
                    if (googleNativeBannerAd != null) {
                        googleNativeBannerAd.destroy();
                        googleNativeBannerAd = null;
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                        if (fbAdLayout.getVisibility() == View.VISIBLE) {
                            fbAdLayout.setVisibility(View.GONE);
                        }
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdFailedToLoad>>" + isRetry);
                    if (!isRetry) {
                        loadGoogleNativeBannerAd(true);
                    } else {
                        if (new AppStrings().getGoogleBannerId(getActivity()).length() != 0) {
                            loadGoogleBannerAd(true);
                        } else {
                            hideAdLayouts();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLoaded");
                // Sets adLayout visible again if it was made GONE after the view was attached.
                if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClicked");
                logAdEvent("ADM", "NATIVE BANNER ADD CLICKED");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClosed");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdImpression");
                logAdEvent("ADM", "NATIVE BANNER IMPRESSION");
            }

        });
        googleNativeBannerAd.loadAd(buildAdRequest());


        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleNativeBannerAd);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Google Banner AD Banner Size
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        // End of every Google chain: a first attempt asks for SMART_BANNER, the retry for a fixed
        // BANNER, and a second failure hides both layouts.
        Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:" + isRetry);
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        } else {
            fbAdLayout = findViewById(R.id.fbAdLayout);
            fbAdLayout.removeAllViews();
            if (fbAdLayout.getVisibility() == View.VISIBLE) {
                fbAdLayout.setVisibility(View.GONE);
            }
        }

        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            adLayout.setVisibility(View.VISIBLE);
            try {
                boolean isSdk21 = Build.VERSION.SDK_INT == 21;
                boolean isNexusSeries = Build.MODEL.toLowerCase().contains("nexus");
                if (isSdk21 || isNexusSeries) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (adLayout != null) {
            // 50dp is a floor only, so a smart banner that comes back taller still fits the
            // container.
            adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics()));
            adLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        if (new AppStrings().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AppStrings().getGoogleAppId(getActivity()));
        }

        googleBannerAd = new com.google.android.gms.ads.AdView(getActivity());
        googleBannerAd.setAdUnitId(new AppStrings().getGoogleBannerId(getActivity()));
        // isRetry also picks the size: SMART_BANNER adapts to the screen width, and the fixed
        // BANNER is requested after the adaptive one has failed.
        if (isRetry) {
            googleBannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            googleBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        googleBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(logTag, "Banner loadGoogleBannerAdd AdError:" + errorCode);
                    logAdEvent("ADM", "Banner " + errorCode);
                    if (googleBannerAd != null) {
                        googleBannerAd.destroy();
                        googleBannerAd = null;
                    }

                    if (fbAdLayout != null) {
                        fbAdLayout.removeAllViews();
                        if (fbAdLayout.getVisibility() == View.VISIBLE) {
                            fbAdLayout.setVisibility(View.GONE);
                        }
                    }

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isRetry);
                    // With isRetry true no smaller format remains, so the chain ends by hiding
                    // both layouts.
                    if (!isRetry) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideAdLayouts();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdOpened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdClicked");
                logAdEvent("ADM", "BANNER ADD CLICKED");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdImpression");
                logAdEvent("ADM", "BANNER IMPRESSION");
            }

        });
        googleBannerAd.loadAd(buildAdRequest());


        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleBannerAd);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    //endregion

    //endregion

    @Override
    protected void onResume() {
        // Resumes only the Google views; the Facebook ad objects get no resume call. Each null
        // check covers views that were never loaded or were nulled after a failure.
        super.onResume();
        try {
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
            if (googleNativeBannerAd != null) {
                googleNativeBannerAd.resume();
            }
            if (googleMediumAd != null) {
                googleMediumAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the same three Google views before calling super.onPause, the reverse of
        // onResume, which calls super first.
        try {
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
            if (googleNativeBannerAd != null) {
                googleNativeBannerAd.pause();
            }
            if (googleMediumAd != null) {
                googleMediumAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by their own action, such as pressing Home: the progress
        // dialog is dismissed and, when direct_add is true, the Facebook interstitial is destroyed
        // so processDirectAd no longer finds it loaded.
        super.onUserLeaveHint();
        Logger.logDebug(logTag, "onUserLeaveHint<<" + AppUtils.getContextName(getActivity()) + ">>");
        try {
            showProgressDialog(false);
            if (AppUtils.readBoolean(getActivity(), "direct_add", false)) {
                if (fbInterstitialAd != null) {
                    fbInterstitialAd.destroy();
                    fbInterstitialAd = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down both layouts and every ad object before super.onDestroy; each step is guarded
        // by a null check so fields already cleared on failure are skipped.
        try {
            Logger.logDebug(logTag, "onDestroy");
            showProgressDialog(false);

            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout = null;
            }
            if (googleMediumAd != null) {
                googleMediumAd.destroy();
                googleMediumAd = null;
            }
            if (googleNativeBannerAd != null) {
                googleNativeBannerAd.destroy();
                googleNativeBannerAd = null;
            }
            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }

            if (fbAdLayout != null) {
                fbAdLayout.removeAllViews();
                // Nulling the layout fields means any later ad call on this instance fetches them
                // again with findViewById.
                fbAdLayout = null;
            }

            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }

            if (nativeBannerAd != null) {
                nativeBannerAd.destroy();
                nativeBannerAd = null;
            }
            if (fbBannerAd != null) {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }

            if (fbInterstitialAd != null) {
                fbInterstitialAd.destroy();
                fbInterstitialAd = null;
            }

            if (googleInterstitialAd != null) {
                googleInterstitialAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();
        try {
            // Only a request to the runtime; collection is not guaranteed to happen at this point.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    //region INTERSTITIAL AD

    public void checkInterstitialAd() {
        // The direct-ad counter is incremented before any gate is checked, so every call counts
        // even when nothing loads. A load starts only with a network,
        // AdConfig.canShowRewardedVideoAd and AdConfig.canShowDirectAd all true.
        AdConfig.incrementDirectAdCounter(getActivity());
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canAdRewardVideoImpressionsInterval : " + AdConfig.canShowRewardedVideoAd(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdConfig.canShowInterstitialByInterval(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canShowDirectAd : " + AdConfig.canShowDirectAd(getActivity()));
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AdConfig.canShowRewardedVideoAd(getActivity())) {
                if (AdConfig.canShowDirectAd(getActivity())) {
                    boolean isFBAdPriorityFirst = AppUtils.readBoolean(getActivity(), "facebook_ad", false);
                    if (isFBAdPriorityFirst && AdConfig.canShowFacebookAd(getActivity(), "ad_display_interstitial_activity_data") && new AppStrings().getFacebookInterstitialId(getActivity()).length() != 0) {
                        // With rotate_data true the Facebook interstitial also waits for
                        // AdConfig.canShowInterstitialByInterval; with it false Facebook loads on
                        // every call that passes the earlier gates.
                        boolean isRotationRequired = AppUtils.readBoolean(getActivity(), "rotate_data", false);
                        if (isRotationRequired) {
                            if (AdConfig.canShowInterstitialByInterval(getActivity())) {
                                loadFacebookInterstitialAd(false);
                            }
                        } else {
                            loadFacebookInterstitialAd(false);
                        }
                    } else {
                        // The Google path needs add_data 4, a configured interstitial id and the
                        // interval check, and only preloads; nothing is shown until
                        // processDirectAd runs.
                        int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                        if (adMobAdPriority == 4) {
                            if (new AppStrings().getGoogleInterstitialId(getActivity()).length() != 0) {
                                if (AdConfig.canShowInterstitialByInterval(getActivity())) {
                                    preloadGoogleInterstitialAd(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows whichever interstitial is already loaded, Google first and then Facebook, and
     * otherwise calls the listener at once, so the caller never waits for a load. The listener is
     * also called immediately when AdConfig.canShowRewardedVideoAd is false or an exception
     * occurs.
     */
    public void processDirectAd(@NonNull AdCloseListener adCloseListener) {
        try {
            Logger.logDebug(logTag, "Interstitial processDirectAd : Call");
            if (!AdConfig.canShowRewardedVideoAd(getActivity())) {
                adCloseListener.onAdCloseListener();
                return;
            }

            if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                Logger.logDebug(logTag, "Interstitial processDirectAd interstitialGooglePreLoadAd  Already Loaded");
                // The listener is stored before show() so the close callback can return control;
                // the load count, counter reset and timestamp are recorded the same way in the
                // Facebook branch and in the auto-show of loadFacebookInterstitialAd.
                this.adCloseListener = adCloseListener;
                AdConfig.incrementInterstitialLoadCount(getActivity());
                AdConfig.resetDirectAdCounter(getActivity());
                AppUtils.saveLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                googleInterstitialAd.show();
                return;
            }

            // isAdInvalidated excludes a Facebook interstitial that loaded earlier but can no
            // longer be shown.
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
                Logger.logDebug(logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");
                this.adCloseListener = adCloseListener;
                AdConfig.incrementInterstitialLoadCount(getActivity());
                AdConfig.resetDirectAdCounter(getActivity());
                AppUtils.saveLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                fbInterstitialAd.show();
                return;
            }
            Logger.logDebug(logTag, "Interstitial processDirectAd isPreLoadInterstitialAd  Not Loaded");
            adCloseListener.onAdCloseListener();

        } catch (Exception e) {
            Logger.logException(e);
            // Control is handed back from the catch block as well, so a failure here does not
            // leave the caller waiting.
            adCloseListener.onAdCloseListener();
        }
    }

    /**
     * true builds the dialog on first use and shows it unless it is already showing; false cancels
     * and hides it when one exists. Exceptions are logged and not rethrown.
     */
    private void showProgressDialog(final boolean state) {
        try {
            if (state) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle(getString(R.string.label_txt_ad));
                    progressDialog.setIndeterminate(true);
                    // Cancelable defaults to true when the preference is missing; it is read only
                    // when the dialog is first built, so later changes to the preference do not
                    // apply to it.
                    boolean isCancelable = AppUtils.readBoolean(getActivity(), "set_cancelable", true);
                    progressDialog.setCancelable(isCancelable);
                }
                if (progressDialog.isShowing()) {
                    return;
                }
                progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Each call destroys any earlier Facebook interstitial and builds a new one. With direct_add
     * true the ad shows as soon as it loads; with it false the loaded ad waits in the field for
     * processDirectAd.
     */
    private void loadFacebookInterstitialAd(boolean isRetry) {
        Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        if (AppUtils.readBoolean(getActivity(), "direct_add", false)) {
            if (AppUtils.readBoolean(getActivity(), "direct_add_progress", false)) {
                showProgressDialog(true);
            }
        }

        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }

        // Built with this activity as context rather than the weakly held one.
        fbInterstitialAd = new InterstitialAd(this, new AppStrings().getFacebookInterstitialId(getActivity()));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                showProgressDialog(false);
                if (fbInterstitialAd != null) {
                    fbInterstitialAd.destroy();
                    fbInterstitialAd = null;
                }
                if (adCloseListener != null) {
                    adCloseListener.onAdCloseListener();
                }
            }

            @Override
            public void onError(final Ad ad, AdError adError) {
                try {
                    Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());
                    showProgressDialog(false);
                    logAdEvent("FB", "Interstitial " + adError.getErrorMessage());
                    if (fbInterstitialAd != null) {
                        fbInterstitialAd.destroy();
                        fbInterstitialAd = null;
                    }
                    // The first error retries Facebook once; a second error preloads a Google
                    // interstitial when add_data reads 4, an id is set and the interval check
                    // passes, passing isRetry false so Google still gets its own retry.
                    if (!isRetry) {
                        loadFacebookInterstitialAd(true);
                    } else {
                        int adMobAdPriority = AppUtils.readInt(getActivity(), "add_data", 4);
                        if (adMobAdPriority == 4) {
                            if (new AppStrings().getGoogleInterstitialId(getActivity()).length() != 0) {
                                if (AdConfig.canShowInterstitialByInterval(getActivity())) {
                                    preloadGoogleInterstitialAd(false);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                showProgressDialog(false);
                // direct_add defaults to false, in which case the loaded ad stays in
                // fbInterstitialAd for processDirectAd to show.
                if (AppUtils.readBoolean(getActivity(), "direct_add", false)) {
                    AdConfig.incrementInterstitialLoadCount(getActivity());
                    AdConfig.resetDirectAdCounter(getActivity());
                    AppUtils.saveLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    // Shown on load, not for a processDirectAd caller: its close runs no stored listener.
                    adCloseListener = null;
                    fbInterstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                showProgressDialog(false);
                logAdEvent("FB", "INTERSTITIAL ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
                logAdEvent("FB", "INTERSTITIAL IMPRESSION");
            }
        });
        // CacheFlag.VIDEO asks the library to cache the ad's video content as part of the load.
        fbInterstitialAd.loadAd(EnumSet.of(com.facebook.ads.CacheFlag.VIDEO));
    }

    private void preloadGoogleInterstitialAd(boolean isRetry) {
        // Skips the load while an existing Google interstitial is loaded or still loading, so
        // repeated checkInterstitialAd calls do not restart it.
        if (googleInterstitialAd != null && (googleInterstitialAd.isLoaded() || googleInterstitialAd.isLoading())) {
            Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd Already Loaded");
        } else {
            Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd New Load");
            if (new AppStrings().getGoogleAppId(getActivity()).length() != 0) {
                MobileAds.initialize(getActivity(), new AppStrings().getGoogleAppId(getActivity()));
            }
            // A new interstitial per load; the field is nulled on failure and on close, so the
            // next call here builds another.
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            googleInterstitialAd.setAdUnitId(new AppStrings().getGoogleInterstitialId(getActivity()));
            googleInterstitialAd.loadAd(buildAdRequest());
            googleInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd: onAdOpened");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        if (googleInterstitialAd != null) {
                            googleInterstitialAd = null;
                        }
                        Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd: AdError:" + errorCode);
                        logAdEvent("ADM", "Interstitial " + errorCode);
                        // Retries once; after the retry fails there is no fallback to another
                        // network or format.
                        if (!isRetry) {
                            preloadGoogleInterstitialAd(true);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd: onAdClicked");
                    logAdEvent("ADM", "INTERSTITIAL ADD CLICKED");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd: onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.logDebug(AdConfig.logTag, "Interstitial preloadGoogleInterstitialAd: onAdClosed");
                    // Nulling the field after close lets the next preload build a fresh ad, since
                    // a shown interstitial is not reused here.
                    if (googleInterstitialAd != null) {
                        googleInterstitialAd = null;
                    }
                    if (adCloseListener != null) {
                        // adCloseListener was stored by processDirectAd just before show(), so
                        // closing the ad returns control to that caller.
                        adCloseListener.onAdCloseListener();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.logDebug(AdConfig.logTag, "interstitialGooglePreLoadAd: onAdImpression");
                    logAdEvent("ADM", "INTERSTITIAL IMPRESSION");
                }

            });
        }
    }

    /**
     * Every Google load in this class uses this request: a max_ad_content_rating extra of "T"
     * passed through the AdMob adapter bundle, and tagForChildDirectedTreatment(false).
     */
    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(false).build();
    }

    //endregion

    //region PERMISSIONS REQUEST

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {

        // firstTimePermission defaults to true and is set false when the joint request is made, so
        // with no rationale due the joint request happens once and later calls show
        // permissionHelper's dialog instead.
        boolean isFirstTimePermission = AppUtils.readBoolean(getActivity(), "firstTimePermission", true);
        // When a rationale is due for write storage, only write is requested. Read is requested
        // alone only when write needs no rationale. requestCode is passed back to
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            if (isFirstTimePermission) {
                AppUtils.saveBoolean(getActivity(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            } else {
                permissionHelper.showPermissionDialog(getActivity());
            }
        }

    }

    /**
     * Below API 23 permissions are granted at install, so true is returned without a check; from
     * 23 on both write and read storage must be granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    //endregion

    //region LOG EVENTS

    public void logAdEvent(String name, String value) {
        // Ad callbacks report through this with a network code, FB or ADM, as item_category and an
        // action or error text as item_name, all under one ad_action event; exceptions are printed
        // and not rethrown.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", name);
            bundle.putString("item_name", value);
            mFirebaseAnalytics.logEvent("ad_action", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a view_item event with content_type and content parameters; exceptions are printed and
     * not rethrown.
     */
    public void logViewItemEvent(String name, String value) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("content_type", name);
            bundle.putString("content", value);
            mFirebaseAnalytics.logEvent("view_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a level_end event carrying only level_name; exceptions are printed and not rethrown.
     */
    public void logLevelEndEvent(String name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("level_name", name);
            mFirebaseAnalytics.logEvent("level_end", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


//endregion
}
