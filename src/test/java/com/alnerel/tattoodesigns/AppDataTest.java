/*
 * Drives SplashActivity under Robolectric against a StandInServer that is started before and
 * stopped after every test. Each test checks what the startup fetch leaves in preferences and on
 * the more-apps list. Tests seed cache keys through AppUtils before building the activity, then
 * read them back through stored, so the key strings here must match the ones the activity uses.
 * Each test pins one path: a live fetch replaces the cache, a recent cache with a token skips the
 * request, a failed fetch or an offline start falls back to the cache or to a dialog, and a cached
 * update flag raises the update dialog.
 */
package com.alnerel.tattoodesigns;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The startup fetch against the stand-in server, and what the home screen does with its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    /**
     * A new instance is made for each test, so no test sees another test's server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads through the application context with an empty default, so a missing key makes the
     * contains and startsWith checks fail instead of throwing.
     */
    private static String stored(String key) {
        return AppUtils.readString(RuntimeEnvironment.getApplication(), key, "");
    }

    private static RecyclerView moreApps(SplashActivity home) {
        return home.findViewById(R.id.list_more_apps);
    }

    /**
     * Builds an answer in the shape the activity reads, with one related app and an is_update
     * flag. meta_data is a JSON string nested inside the JSON, hence the escaped quotes. For
     * example, cachedAnswer("com.cached", 1) carries is_update 1 and clear_data_count 5, which the
     * tests then look for.
     */
    private static String cachedAnswer(String relatedPackage, int isUpdate) {
        return "{\"statuscode\":1,\"token\":\"t\",\"is_update\":" + isUpdate + ",\"current_app_version\":99,"
                + "\"related\":[{\"app_name\":\"Cached\",\"package_name\":\"" + relatedPackage + "\"}],"
                + "\"meta_data\":\"{\\\"clear_data_count\\\":5}\"}";
    }

    @Test
    public void startupFetchIsCachedAndApplied() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The adapter fills in only after the answer arrives from the server's threads, so the
        // test waits for the three related apps instead of asserting straight away.
        TestSupport.waitFor(() -> moreApps(home).getAdapter().getItemCount() == 3);

        // These keys are written from the fetched answer, so together they show both the raw
        // cached text and the values unpacked from it.
        assertTrue(stored("last_responce_data").contains("\"statuscode\":1"));
        assertTrue(stored("meta_data").contains("tattoos_category"));
        assertEquals(4, AppUtils.readInt(home, "add_data", 0));
        assertTrue(AppUtils.readBoolean(home, "check_google_rewarded_video_ad", false));
        assertFalse(AppUtils.readBoolean(home, "direct_add", true));
        assertEquals("stand-in-interstitial", AppUtils.readString(home, "google_interstitial_id", ""));
        assertTrue(stored("token").startsWith("token-"));
        assertEquals(View.VISIBLE, moreApps(home).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_more_apps).getVisibility());

        // Under Robolectric the list has no size until it is measured and laid out, and without
        // that getChildAt(0) would find no child view.
        RecyclerView list = moreApps(home);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        ImageView icon = list.getChildAt(0).findViewById(R.id.img_more_apps);
        // The icon arrives later than the list items, so the test waits for a drawable instead of
        // checking at once.
        TestSupport.waitFor(() -> icon.getDrawable() != null);
    }

    @Test
    public void aFreshCacheWithATokenIsAppliedWithoutARequest() throws Exception {
        // Seeds a cached answer, a push token, an update time one second in the past and the
        // first-run flag, the combination under which the cache counts as fresh.
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "last_responce_data", cachedAnswer("com.cached", 0));
        AppUtils.saveString(RuntimeEnvironment.getApplication(), RequestCodes.KEY_FCM_TOKEN, "fcm");
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "last_responce_update_date", "" + (System.currentTimeMillis() - 1000));
        AppUtils.saveBoolean(RuntimeEnvironment.getApplication(), RequestCodes.KEY_VERSION_FIRST_RUN + 1, false);

        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // These are asserted right after setup with no waiting. The single cached app and
        // clear_data_count 5 from meta_data show the cache was applied synchronously.
        assertEquals(1, moreApps(home).getAdapter().getItemCount());
        assertEquals(5, AppUtils.readInt(home, "clear_data_count", 0));

        // The sleeps and idles give any request that was started time to finish. An unchanged
        // cache afterwards shows that no fetch replaced it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cachedAnswer("com.cached", 0), stored("last_responce_data"));
    }

    @Test
    public void offlineTheCacheIsAppliedOrTheConnectionDialogShown() {
        // With no network and no cache, the start can only show the connection dialog.
        TestSupport.setOnline(false);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.msg_connection_not_available), shadowOf(dialog).getMessage().toString());

        // Once a cache exists, a second offline start lists its one app instead of only showing
        // the dialog.
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "last_responce_data", cachedAnswer("com.cached", 0));
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, moreApps(second).getAdapter().getItemCount());
    }

    @Test
    public void aFailedFetchAppliesThePreviousCache() throws Exception {
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "last_responce_data", cachedAnswer("com.cached", 0));
        // With the server stopped, the base URL is pointed at an address the test expects the
        // request to fail against.
        server.stop();
        System.setProperty("server.base.url", "http://127.0.0.1:9");

        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The list is still empty right after setup. The cache is applied only once the failed
        // fetch reports back, and the stored answer is left as it was.
        assertEquals(0, moreApps(home).getAdapter().getItemCount());
        TestSupport.waitFor(() -> moreApps(home).getAdapter().getItemCount() == 1);
        assertEquals(cachedAnswer("com.cached", 0), stored("last_responce_data"));
    }

    @Test
    public void aMoreAppOpensTheStoreOrTheAppAndNeedsTheNetwork() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> moreApps(home).getAdapter().getItemCount() == 3);
        RecyclerView list = moreApps(home);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);

        // With the app not installed, the first click opens its store page, and the package name
        // is taken from that intent's id parameter.
        View icon = list.getChildAt(0).findViewById(R.id.img_more_apps);
        icon.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=com.example."));

        String packageName = store.getData().getQueryParameter("id");
        // Registering a launcher activity for that package makes it count as installed, so the
        // next click starts the app itself.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        icon.performClick();
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());

        // Offline, a click starts nothing and shows a dialog instead.
        TestSupport.setOnline(false);
        icon.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offline);

        // After the adapter rebinds, another offline click leaves the same dialog as the latest
        // one, so no second dialog is opened.
        list.getAdapter().notifyDataSetChanged();
        icon.performClick();
        assertEquals(offline, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCachedUpdateRequestShowsTheUpdateDialog() {
        // is_update 1 in a cached answer applied offline is enough to raise the update dialog
        // without any fetch.
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "last_responce_data", cachedAnswer("com.cached", 1));
        TestSupport.setOnline(false);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.message_app_update), shadowOf(dialog).getMessage().toString());
    }
}
