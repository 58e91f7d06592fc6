/*
 * Checks three screens under Robolectric: the settings rows, the notification target that routes
 * an app_url, and the web page screen. The tests do not need the local server that
 * ShayariScreensTest starts. Each test builds a screen with one of the static helpers and then
 * reads what the screen did. It reads the shadow's queue of started intents, the latest
 * AlertDialog or toast, the WebView shadow, and the shared preferences or database. openSettings
 * and openPage set connectivity through TestSupport before building the screen, so the screen sees
 * that state from creation onward. click and press idle the main looper after clicking, so work
 * the click posts runs before the assertions.
 */
package com.alnerel.tattoodesigns;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the notification target and the web page screen. None of them asks the app's own
 * server for anything (ads are stand-ins, the pages load into Robolectric's WebView), so no
 * stand-in server is started.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * This is the web_url every page test passes in, and the URL expected as the WebView's last
     * loaded URL. The history test appends "/next" to it for a second entry.
     */
    private static final String PAGE = "https://example.com/page";

    /**
     * setup() runs create, start and resume. Connectivity is set before it so those steps and
     * every later row click see the chosen state.
     */
    private static SettingActivity openSettings(boolean online) {
        TestSupport.setOnline(online);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The result is the next intent from the shadow's started queue, or null when the click
     * started nothing. Each call takes an intent off that queue, so two clicks in a row each get
     * their own launch.
     */
    private static Intent click(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        // Idling lets handlers posted by the click run before the queue is read: dialogs, toasts
        // and started activities.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * notify_open and title are always set. app_url is only put when non-null, so a null argument
     * tests a missing extra and "" tests an empty one.
     */
    private static NotificationActivity notify(String appUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notify_open", "notify_open").putExtra("title", "New");
        if (appUrl != null) intent.putExtra("app_url", appUrl);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private static WebViewActivity openPage(boolean online) {
        TestSupport.setOnline(online);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("web_url", PAGE);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Idling after the click lets the button listener's follow-up work, such as finishing or
     * starting settings, run before the caller asserts.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: privacy policy.
    @Test
    public void privacyPolicyOpensTheWebPageScreen() {
        SettingActivity settings = openSettings(true);
        settings.findViewById(R.id.lay_privacy_policy).performClick();
        // The launch is read with its request wrapper. Only its intent is checked here.
        ShadowActivity.IntentForResult launch = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), launch.intent.getComponent().getClassName());
        // The URL handed to the page screen is the privacy_policy_url string resource, not a
        // constant in the test.
        assertEquals(settings.getString(R.string.privacy_policy_url), launch.intent.getStringExtra("web_url"));
    }

    // Job 1: more from us and tell a friend, online.
    @Test
    public void onlineMoreFromUsOpensThePublisherPageAndTellAFriendSharesTheText() {
        SettingActivity settings = openSettings(true);
        Intent store = click(settings, R.id.lay_more_from_us);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:" + AppUtils.FEEDBACK_PLATFORM, store.getData().toString());

        Intent chooser = click(settings, R.id.lay_tell_a_friend);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser. The real ACTION_SEND intent, carrying
        // AppUtils.getShareMessage, sits in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppUtils.getShareMessage(settings), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 1: offline, more from us, tell a friend and feedback only show the message.
    @Test
    public void offlineNetworkRowsShowTheConnectionMessageAndOpenNothing() {
        SettingActivity settings = openSettings(false);
        // Each of the three rows must start nothing, must show the connection message, and must
        // leave settings open after the negative button.
        for (int id : new int[]{R.id.lay_more_from_us, R.id.lay_tell_a_friend, R.id.lay_feedback}) {
            // Without the reset, getLatestAlertDialog could return the previous iteration's dialog
            // and the assertions would pass without this row showing one.
            ShadowAlertDialog.reset();
            assertNull(click(settings, id));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(settings.getString(R.string.msg_connection_not_available),
                    shadowOf(dialog).getMessage().toString());
            press(dialog, AlertDialog.BUTTON_NEGATIVE);
            // The negative button only dismisses here, unlike the web page screen, where the same
            // button finishes the screen.
            assertFalse(settings.isFinishing());
        }
    }

    // Job 1: feedback mail.
    @Test
    public void feedbackWritesAMailToSupport() {
        SettingActivity settings = openSettings(true);
        settings.findViewById(R.id.lay_feedback).performClick();
        ShadowActivity.IntentForResult launch = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, launch.intent.getAction());
        // EXTRA_EMAIL must be a one-element array holding the support_address resource.
        assertArrayEquals(new String[]{settings.getString(R.string.support_address)},
                launch.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The expected subject is "Feedback for ", FEEDBACK_PLATFORM, a space, the app_name
        // resource, and " downloaded from Google Play Store".
        assertEquals("Feedback for " + AppUtils.FEEDBACK_PLATFORM + " " + settings.getString(R.string.app_name)
                + " downloaded from Google Play Store", launch.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // No ACTION_SEND handler is registered in this test, so the intent stays without a
        // component and resolution is left to the system.
        assertNull(launch.intent.getComponent());
    }

    // Feedback prefers Gmail when a mail app like it is installed.
    @Test
    public void feedbackGoesToGmailWhenItIsInstalled() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        // The filter matches a text/plain ACTION_SEND in the default category, so both registered
        // components can take the feedback intent.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        for (ComponentName c : new ComponentName[]{gmail, other}) {
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, send);
        }
        SettingActivity settings = openSettings(true);
        settings.findViewById(R.id.lay_feedback).performClick();
        // Both handlers resolve, yet the intent must be pinned to the com.google.android.gm
        // component.
        assertEquals(gmail, shadowOf(settings).getNextStartedActivityForResult().intent.getComponent());
    }

    // Job 1: clear cache.
    @Test
    public void clearCacheEmptiesStoredWallpapersAndImageCachesAndSaysSo() throws Exception {
        SettingActivity settings = openSettings(true);
        // The screen's clear-cache work is checked through a separate DatabaseHelper on the same
        // context.
        DatabaseHelper db = new DatabaseHelper(settings);
        ShayariData shayari = new ShayariData();
        shayari.story_id = "7";
        shayari.title = "t";
        ImageData image = new ImageData();
        image.id = "9";
        image.name = "n";
        // Stored rows go into four places: shayari of category "1", images of category "2", a
        // directory path under "3", and one favourite.
        db.saveShayari(shayari, "1");
        db.saveImage(image, "2");
        db.saveDirectory("3", "/a.png");
        db.saveShayariFavourite(shayari);
        ImageLoader loader = ImageLoader.getInstance();
        loader.getMemoryCache().put("http://x/a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The disk cache directory is created first so save can write the file. save is also
        // asserted true, so the later not-exists check cannot pass only because nothing was ever
        // stored.
        loader.getDiskCache().getDirectory().mkdirs();
        assertTrue(loader.getDiskCache().save("http://x/a.png", new ByteArrayInputStream(new byte[]{1, 2, 3}), null));

        // The click's returned intent is ignored. Only its side effects are checked.
        click(settings, R.id.lay_clear_cache);

        assertTrue(db.getShayarisByCategory("1").isEmpty());
        assertTrue(db.getImagesByCategory("2").isEmpty());
        assertTrue(db.getDirectoryImagePaths("3").isEmpty());
        // Clear cache empties the category, image and directory tables but keeps the favourite, so
        // exactly one favourite remains.
        assertEquals(1, db.getShayariFavourites().size());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get("http://x/a.png").exists());
        assertEquals(settings.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    // Job 1: notification frequency, preselected from and saved as send_push.
    @Test
    public void notificationFrequencyChoiceIsSavedAsSendPush() {
        SettingActivity settings = openSettings(true);
        click(settings, R.id.lay_notification);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // With nothing saved yet, position 1 is preselected. The assertions below show that
        // position 0 stores send_push false and position 1 stores true.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        // The read defaults to true, so this passes only if the tap itself wrote false, before the
        // positive button is pressed.
        assertFalse(AppUtils.readBoolean(settings, "send_push", true));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        click(settings, R.id.lay_notification);
        list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Reopening preselects position 0, so the checked item is derived from the stored
        // send_push value.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        // The default here is false, so true proves that position 1 wrote the key.
        assertTrue(AppUtils.readBoolean(settings, "send_push", false));
    }

    // Job 2: an installed app is opened, a missing one's store page, then the screen closes.
    @Test
    public void notificationOpensTheInstalledAppOrItsStorePageThenFinishes() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Installing the package and giving it a MAIN/LAUNCHER activity makes a launch intent
        // resolve for com.example.installed. com.example.missing gets no such registration.
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.example.installed", "com.example.installed.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);

        // The package id is taken from the id query parameter of the store URL.
        NotificationActivity opened = notify("https://play.google.com/store/apps/details?id=com.example.installed");
        ShadowActivity.IntentForResult launch = shadowOf(opened).getNextStartedActivityForResult();
        assertEquals("com.example.installed", launch.intent.getComponent().getPackageName());
        // The notify_open extra is forwarded into the launched app's intent.
        assertEquals("notify_open", launch.intent.getStringExtra("notify_open"));
        assertTrue(opened.isFinishing());

        NotificationActivity store = notify("https://play.google.com/store/apps/details?id=com.example.missing");
        Intent page = shadowOf(store).getNextStartedActivity();
        // The missing package falls back to the market details URI, built from the same id value.
        assertEquals("market://details?id=com.example.missing", page.getData().toString());
        assertTrue(store.isFinishing());
    }

    // Job 2: other URLs (and store URLs without an id) go to the browser.
    @Test
    public void notificationOpensOtherUrlsInTheBrowserThenFinishes() {
        // The second URL is a store URL with no id parameter, so it takes the browser path too.
        for (String url : new String[]{"https://example.com/news", "https://play.google.com/store/apps"}) {
            NotificationActivity activity = notify(url);
            ShadowActivity.IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_VIEW, launch.intent.getAction());
            assertEquals(url, launch.intent.getData().toString());
            assertTrue(activity.isFinishing());
        }
    }

    // Job 2: without a usable app_url the screen only closes.
    @Test
    public void notificationWithoutAppUrlJustFinishes() {
        // Neither a missing nor an empty app_url starts anything. Both still finish the screen.
        for (String url : new String[]{null, ""}) {
            NotificationActivity activity = notify(url);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        }
    }

    // Job 3: the page is loaded.
    @Test
    public void webViewLoadsTheWebUrl() {
        WebViewActivity page = openPage(true);
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    // Job 3: offline, the settings dialog; its result reloads the page a second later.
    @Test
    public void offlineWebViewShowsSettingsAndReloadsOnItsResult() {
        WebViewActivity page = openPage(false);
        WebView webView = page.findViewById(R.id.webview);
        // Offline, nothing is loaded before the dialog is answered.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.msg_connection_not_available), shadowOf(dialog).getMessage().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult launch = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, launch.intent.getAction());
        // Request code 222 is what the screen's result handling keys on.
        assertEquals(222, launch.requestCode);

        // Connectivity is restored before the result arrives. The result code is RESULT_CANCELED,
        // so the reload depends on the request code, not on the user's choice.
        TestSupport.setOnline(true);
        shadowOf(page).receiveResult(launch.intent, android.app.Activity.RESULT_CANCELED, null);
        // After 900 ms nothing is loaded. The next 100 ms bring the total to 1000 ms, and by then
        // the page is loaded, so the delay lies in (900, 1000] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    // Offline, cancelling the settings dialog leaves the page screen.
    @Test
    public void offlineWebViewCancelFinishes() {
        WebViewActivity page = openPage(false);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(page.isFinishing());
    }

    // Job 3: back walks the history first, then leaves.
    @Test
    public void backStepsThroughPageHistoryBeforeLeaving() {
        WebViewActivity page = openPage(true);
        WebView webView = page.findViewById(R.id.webview);
        // Two entries make exactly one step back possible.
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory(PAGE + "/next");

        page.onBackPressed();
        // The first back press calls goBack instead of leaving.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        page.onBackPressed();
        // With no earlier entry left, back does not call goBack again and the screen finishes.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    // Job 3: without web_url the screen closes.
    @Test
    public void webViewWithoutWebUrlFinishes() {
        // Built with no intent at all, so web_url is absent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(page.isFinishing());
    }
}
