/*
 * Handles a tap on a notification: reads the extras of the launching intent, makes sure the
 * default notification channel exists, and then either opens the given app URL or closes at once.
 * The window is transparent, and the activity does not stay open: finish is called when there is
 * no app_url, and again at the end of openAppUrl whichever branch it takes. openedFromNotification
 * is set in onCreate before openAppUrl reads it, so a notify_open marker can be passed on to an
 * app that gets launched.
 */
package com.alnerel.tattoodesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

public class NotificationActivity extends AppCompatActivity {

    private String tag = getClass().getSimpleName();

    /**
     * True only when the launching extras contain the notify_open key; openAppUrl then copies the
     * marker onto the launch intent of the target package.
     */
    boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);

        // Transparent background, so only the layout's own content shows over the previous screen.
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(tag, "notify_open::" + notify_open);
            openedFromNotification = true;
        }

        // Runs on every launch before any URL handling, so the channel exists even when the
        // activity closes straight away.
        setupNotificationChannel();

        String appUrl = null;
        if (getIntent() != null && getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            Logger.logDebug(tag, "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            String message = getIntent().getStringExtra("message");
            Logger.logDebug(tag, "message: " + message);
        }

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            appUrl = getIntent().getStringExtra("app_url");
            Logger.logDebug(tag, "app_url: " + appUrl);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            String icon_url = getIntent().getStringExtra("icon_url");
            Logger.logDebug(tag, "icon_url: " + icon_url);
        }

        // A missing or empty app_url closes the activity without opening anything.
        if (appUrl == null || appUrl.length() == 0) {
            finish();
        } else {
            openAppUrl(appUrl);
        }

    }

    /**
     * From Android O, creates the default channel with low importance from string resources; on
     * older versions no channel is created. It then logs every extra of the launching intent at
     * verbose level.
     */
    private void setupNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
            CharSequence name = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logVerbose(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    public void openAppUrl(String appUrl) {
        try {
            // This is a substring match anywhere in the string, not a check on the host.
            if (appUrl.contains("play.google.com")) {
                Uri uri = Uri.parse(appUrl);
                String appId = uri.getQueryParameter("id");
                try {
                    if (appId != null && appId.length() != 0) {
                        boolean isAppInstalled = AppUtils.isAppInstalled(getActivity(), appId);
                        if (!isAppInstalled) {
                            AppUtils.openPlayStore(getActivity(), appId);
                        } else {
                            try {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appId);
                                if (openedFromNotification && launchIntent != null) {
                                    launchIntent.putExtra("notify_open", "notify_open");
                                }
                                // Request code 9824 is used for launching an installed app, and
                                // 108 for the view intents.
                                startActivityForResult(launchIntent, 9824);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If launching the installed app throws, the store web page for
                                // the same id is opened instead.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appId));
                                startActivityForResult(intent, 108);
                            }

                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                        startActivityForResult(intent, 108);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    startActivityForResult(intent, 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Reached after every branch, including those whose inner catch only logged an error.
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Exposes this activity to helpers that take an AppCompatActivity.
     */
    public AppCompatActivity getActivity() {
        return this;
    }

}
