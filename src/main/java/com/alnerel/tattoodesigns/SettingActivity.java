/*
 * Settings screen that wires six rows to actions: privacy policy, more apps, tell a friend,
 * feedback mail, clear cache and notification choice, and then shows native and interstitial ads
 * through its base activity. Actions that need the network check connectivity first and show a
 * settings dialog instead when offline. The notification choice is stored as the single boolean
 * preference send_push, read when the dialog opens and written by the selection callback. Clearing
 * the cache empties the wallpaper table and both image-loader caches, then records the current day
 * under last_user_update.
 */
package com.alnerel.tattoodesigns;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.DialogAction;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.Date;
import java.util.List;

public class SettingActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so app-wide setup is done even when this screen is the
        // first one opened.
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_settings);
        // Registers this activity with the base class before the base-class ad calls at the end of
        // onCreate.
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((LinearLayout) findViewById(R.id.lay_privacy_policy)).setOnClickListener(this::onPrivacyPolicyClick);
        ((LinearLayout) findViewById(R.id.lay_more_from_us)).setOnClickListener(this::onMoreFromUsClick);
        ((LinearLayout) findViewById(R.id.lay_tell_a_friend)).setOnClickListener(this::onTellFriendClick);
        ((LinearLayout) findViewById(R.id.lay_feedback)).setOnClickListener(this::onFeedbackClick);
        ((LinearLayout) findViewById(R.id.lay_clear_cache)).setOnClickListener(this::onClearCacheClick);
        ((LinearLayout) findViewById(R.id.lay_notification)).setOnClickListener(this::onNotificationClick);

        showNativeAd();
        checkInterstitialAd();
    }

    /**
     * Opens the in-app web view with the privacy policy address passed in the web_url extra.
     */
    private void onPrivacyPolicyClick(View view) {
        try {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onMoreFromUsClick(View view) {
        openMoreApps();
    }

    private void onTellFriendClick(View view) {
        shareApp();
    }

    private void onFeedbackClick(View view) {
        sendFeedbackEmail();
    }

    private void onClearCacheClick(View view) {
        clearCacheData();
    }

    private void onNotificationClick(View view) {
        showFrequencyDialog();
    }


    /**
     * Maps the boolean onto list rows: send_push true, the default when unset, preselects row 1;
     * false preselects row 0.
     */
    private void showFrequencyDialog() {
        try {
            int selectedVal = 1;
            boolean sendPush = AppUtils.readBoolean(getActivity(), "send_push", true);
            if (!sendPush)
                selectedVal = 0;
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.title_freq_notification)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .positiveText(R.string.btn_apply)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system))
                    .items(R.array.freq_notification)
                    .itemsCallbackSingleChoice(
                            selectedVal, (dialog, view, which, text) -> onFrequencySelected(dialog, view, which, text))
                    .onPositive((dialog, which) -> dismissFrequencyDialog(dialog, which))
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * which is the chosen row index: row 0 stores send_push false, and any other row stores true.
     */
    private boolean onFrequencySelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            AppUtils.saveBoolean(getActivity(), "send_push", false);
        } else {
            AppUtils.saveBoolean(getActivity(), "send_push", true);
        }
        return false;
    }

    /**
     * Only closes the dialog; the chosen value is saved in onFrequencySelected, not here.
     */
    private static void dismissFrequencyDialog(MaterialDialog dialog, DialogAction which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Empties the wallpaper table, clears the memory and disk caches, stops the image loader's
     * running tasks and saves the day in dd-MM-yyyy form. The toast is shown even if getInstance
     * returned null, but not when an exception is thrown earlier.
     */
    private void clearCacheData() {
        try {
            // A new DatabaseHelper is created on each call just for this clear.
            new DatabaseHelper(getActivity()).clearWallpapers();
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.stop();
                Date date = new java.util.Date();
                long date_time = date.getTime();
                String date_value = AppUtils.formatDate(date_time, "dd-MM-yyyy");
                AppUtils.saveString(getApplicationContext(), "last_user_update", date_value);
            }
            permissionHelper.showToast(getActivity(), getString(R.string.message_cache_cleared));
        } catch (Exception e) {
            try {
                Logger.logException(e);

            } catch (Exception ec) {
                Logger.logException(ec);
            }
        }
    }

    /**
     * Offline, shows the connection settings dialog; online, hands sharing to AppUtils.
     */
    private void shareApp() {
        try {
            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                AppUtils.shareApp(getActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same connectivity gate as shareApp, then opens the publisher page.
     */
    private void openMoreApps() {
        try {
            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                AppUtils.openPublisherPage(getActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Offline, returns after the settings dialog. Otherwise it builds a plain-text send intent to
     * the support address with the subject "Feedback for <platform> <app name> downloaded from
     * Google Play Store".
     */
    public void sendFeedbackEmail() {
        try {
            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
                return;
            }

            String feedbackSubject = "Feedback for " + AppUtils.FEEDBACK_PLATFORM + " " + getString(R.string.app_name) + " downloaded from ";
            feedbackSubject += "Google Play Store";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);

            // prefer Gmail when it is installed
            final PackageManager pm = getPackageManager();
            // Of all activities that accept this send intent, the loop keeps the last whose
            // package ends in ".gm" or whose class name contains "gmail", and the intent is then
            // targeted at it. With no such match, the system resolves the intent, and if nothing
            // can handle it, the exception from starting it is logged.
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            ResolveInfo best = null;
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            if (best != null)
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

            startActivityForResult(intent, 108);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

}
