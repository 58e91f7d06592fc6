/*
 * Shows one shayari text and lets the user share it, copy it or toggle it as a favourite. onCreate
 * reads up to three intent extras: a JSON-encoded item, a list position and a marker for a launch
 * from a notification. Unless both a decoded item and the notification marker are present, the
 * item is picked by position from the list held by MyApplication, so the JSON item is shown
 * directly only on the notification path. The shayariData field is shared by the display,
 * favourite and click logic, and the click handler requires storage permission and a non-null item
 * before acting. Back from a notification launch goes to StartActivity instead of the previous
 * screen.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class ShayariDetailsActivity extends LocalBaseActivity {

    private String logTag = this.getClass().getSimpleName();
    /**
     * Item currently shown; it can stay null when neither the JSON extra nor the list lookup
     * supplies one, and then clicks do nothing and the text is never set.
     */
    private ShayariData shayariData;
    /**
     * Set only by the presence of the "notify_open" extra; it decides both where the item comes
     * from and where back navigation goes.
     */
    boolean isFromNotification = false;
    /**
     * Local copy of the application-wide list, refilled by loadShayariList.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    /**
     * Index into shayariList; remains 0 when the "status_position" extra is absent.
     */
    private int statusPosition;

    private TextView shayariText;
    private ImageView favouriteIcon;

    private DatabaseHelper favouriteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);

        setContentView(R.layout.activity_shayari_details);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setupNotificationChannel();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_data")) {
            String jsonData = getIntent().getExtras().getString("shayari_data");
            Logger.logDebug(logTag, "Shayari Details::" + jsonData);
            shayariData = new ShayariData();
            JsonParser jsonParser = new JsonParser();
            shayariData = jsonParser.fromJson(jsonData, ShayariData.class);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("status_position")) {
            statusPosition = getIntent().getExtras().getInt("status_position", 0);
            Logger.logDebug(logTag, "status_position::" + statusPosition);
        }

        // Only the presence of this extra matters; its string value is just logged.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notifyOpen = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(logTag, "notify_open::" + notifyOpen);
            isFromNotification = true;
            logViewItemEvent("notify_open", "Shayari Details");
        }

        Logger.logDebug(logTag, "is_from_notification::" + isFromNotification);

        // The flag is saved before the event is logged, so the level-end event fires on the first
        // run that reaches here and not again while the stored preference keeps its value.
        if (!AppUtils.readBoolean(getActivity(), "mobile_level_achieved", false)) {
            AppUtils.saveBoolean(getActivity(), "mobile_level_achieved", true);
            logLevelEndEvent("mobile_level_achieved");
        }

        favouriteDatabase = new DatabaseHelper(getActivity());

        shayariText = findViewById(R.id.txt_shayari);
        shayariText.setTypeface(AppUtils.getAppTypeface(getActivity()));

        findViewById(R.id.img_share_whatup).setOnClickListener(clickListener);
        findViewById(R.id.img_share_instagram).setOnClickListener(clickListener);
        findViewById(R.id.img_copy_to_clipboard).setOnClickListener(clickListener);
        findViewById(R.id.img_share).setOnClickListener(clickListener);

        favouriteIcon = findViewById(R.id.img_favourite);
        favouriteIcon.setOnClickListener(clickListener);

        // Example: a notification launch carrying JSON shows the decoded item as is, while a
        // normal launch with status_position 3 shows the fourth list entry and ignores any JSON
        // extra.
        if (shayariData == null || !isFromNotification) {
            loadShayariList(getActivity());
            selectShayari();
        } else {
            updateFavouriteIcon();
            updateShayariText();
        }

        showBannerAd();
        checkInterstitialAd();
    }

    /**
     * Clears before adding so repeated calls do not duplicate entries; any exception is logged
     * rather than thrown, and a failed cast leaves the previous contents untouched.
     */
    public void loadShayariList(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(myApplication.getShayariData());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Out-of-range positions keep the current shayariData, which may be the decoded JSON item or
     * null; e.g. with 5 items, position 5 fails the size check. The icon and text are refreshed
     * either way.
     */
    public void selectShayari() {
        Logger.logDebug(logTag, "shayariData.size():" + shayariList.size());
        Logger.logDebug(logTag, "status_position:" + statusPosition);
        if (shayariList.size() > statusPosition) {
            this.shayariData = shayariList.get(statusPosition);
        }

        updateFavouriteIcon();
        updateShayariText();
    }

    /**
     * Registers the default channel with low importance on Android 8.0 and later, where posting
     * notifications needs one; on older versions only the extras logging below runs.
     */
    private void setupNotificationChannel() {
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Logs every extra key and value, which shows what a notification launch delivered.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * The title is treated as HTML; API 24 and later use the flagged overload, older versions the
     * single-argument form. With no item the text view is left as it is.
     */
    private void updateShayariText() {
        if (shayariData != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shayariText.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                shayariText.setText(Html.fromHtml(shayariData.title));
            }
        }

    }

    /**
     * Filled icon only when an item exists and the database lists it as favourite; any other case
     * shows the outline icon.
     */
    private void updateFavouriteIcon() {
        if (shayariData != null && favouriteDatabase.isShayariFavourite(shayariData)) {
            this.favouriteIcon.setImageResource(R.drawable.icon_favorite_filled);
        } else {
            this.favouriteIcon.setImageResource(R.drawable.icon_favorite);
        }
    }

    /**
     * The permission check runs first for every button, including copy and favourite; without
     * permission the request is issued and the tap is dropped, so the user must tap again after
     * granting.
     */
    View.OnClickListener clickListener = v -> {
        final boolean isPermissionGranted = hasStoragePermission();
        if (!isPermissionGranted) {
            requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            return;
        }

        if (shayariData == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_share_whatup:

                // Each direct-share button first checks that the target app is installed and shows
                // a toast instead of sharing when it is not.
                boolean isApplicationInstalled = AppUtils.isAppInstalled(getActivity(), "com.whatsapp");
                if (isApplicationInstalled) {
                    // Shares the rendered text from the view, so HTML markup in the title has
                    // already been turned into plain text.
                    shareShayari(shayariText.getText().toString(), "com.whatsapp");
                } else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                }
                break;
            case R.id.img_share_instagram:

                boolean isInstagramInstalled = AppUtils.isAppInstalled(getActivity(), "com.instagram.android");
                if (isInstagramInstalled) {
                    shareShayari(shayariText.getText().toString(), "com.instagram.android");
                } else {
                    permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
                }
                break;
            case R.id.img_share:

                // An empty package name makes sendShareIntent open the system chooser instead of a
                // specific app.
                shareShayari(shayariText.getText().toString(), "");
                break;
            case R.id.img_copy_to_clipboard:

                // Clipboard errors are caught and logged, in which case the confirmation toast is
                // not shown.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.message), shayariText.getText().toString());
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);

                    permissionHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));

                } catch (Exception e) {
                    Logger.logException(e);
                }

                break;
            case R.id.img_favourite:

                // The database, not the is_favourite field, decides the direction of the toggle;
                // the field is then set to match the new state.
                if (favouriteDatabase.isShayariFavourite(shayariData)) {
                    shayariData.is_favourite = false;
                    favouriteDatabase.removeShayariFavourite(shayariData);
                    this.favouriteIcon.setImageResource(R.drawable.icon_favorite);
                } else {
                    shayariData.is_favourite = true;
                    favouriteDatabase.saveShayariFavourite(shayariData);
                    this.favouriteIcon.setImageResource(R.drawable.icon_favorite_filled);
                }
                // Marks the result OK after either direction of the toggle, so a caller started
                // for result learns the favourite set may have changed.
                setResult(Activity.RESULT_OK);
                break;
        }
    };

    /**
     * Without a network connection a settings dialog is shown and nothing is shared. The caption
     * gets a trailer, e.g. "Hello" becomes "Hello\n From : " followed by AppUtils.shareUrl.
     * Sending is passed as a callback to processDirectAd, so the share intent starts only when
     * that callback runs.
     */
    public void shareShayari(String caption, String packageName) {
        try {
            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            String appendCaption = caption + "\n From : " + AppUtils.shareUrl;
            processDirectAd(() -> sendShareIntent(packageName, appendCaption));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void sendShareIntent(String packageName, String shareCaption) {
        try {
            // Every target except WhatsApp, including the chooser case with an empty name, also
            // gets the full caption copied to the clipboard with a toast; a clipboard failure is
            // logged and the share still proceeds.
            if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.message), shareCaption);
                assert clipboard != null;
                clipboard.setPrimaryClip(clip);

                permissionHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareCaption);

        // A non-empty package sends straight to that app; otherwise a chooser titled "Share On..."
        // lists every app that accepts plain text.
        if (packageName != null && packageName.length() != 0) {
            share.setPackage(packageName);
            startActivityForResult(share, RequestCodes.SHARE);
        } else {
            startActivityForResult(Intent.createChooser(share, "Share On..."), RequestCodes.SHARE);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP brings an existing StartActivity forward and drops activities
        // above it, and finish removes this screen so back does not return to it.
        if (isFromNotification) {
            Intent gotoStartActivity = new Intent(getActivity(), StartActivity.class);
            gotoStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(gotoStartActivity, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
