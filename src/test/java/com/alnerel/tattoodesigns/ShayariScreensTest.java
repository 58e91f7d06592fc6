/*
 * Drives the shayari category, sub-category, list and details screens against a local server, with
 * a fresh server for each test. The tests read the adapter of the screen's RecyclerView, and the
 * row helpers scroll a position into view before reading or clicking it. Screens are launched from
 * rows with request code 888 and carry an is_select flag, and a chosen text travels back up the
 * chain through receiveResult. Data is checked in three places: the shared preferences, the
 * DatabaseHelper tables (stored() seeds category "7") and the clipboard. Connectivity starts
 * online, and a test switches it off only to check the cache, database or dialog paths.
 */
package com.alnerel.tattoodesigns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.android.objects.ShayariData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

import static com.alnerel.tattoodesigns.TestSupport.idle;
import static com.alnerel.tattoodesigns.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shayari screens' jobs (categories, sub-categories, list, details) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShayariScreensTest {

    /**
     * This is the text of the first row the server returns for category "11". It is also the text
     * expected back at the end of the selection chain.
     */
    private static final String FIRST_ROMANTIC = "Teri muskaan meri subah ban gayi.";

    private StandInServer server;
    private String base;
    private Context app;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // The base URL from start() is kept so one test can point server.base.url at a path the
        // server does not serve.
        base = server.start();
        app = RuntimeEnvironment.getApplication();
        // Online is the default for every test, so each offline case opts in explicitly.
        TestSupport.setOnline(true);
    }

    @After
    public void stopServer() {
        // Stopping the server in @After also runs when a test fails, so no server outlives its
        // test.
        server.stop();
    }

    private static RecyclerView list(Activity screen) {
        View list = screen.findViewById(R.id.list_shayari);
        // List screens use list_shayari and the category screens use list_shayari_category. The
        // lookup tries list_shayari first and falls back to the other id.
        return (RecyclerView) (list != null ? list : screen.findViewById(R.id.list_shayari_category));
    }

    private static void rows(Activity screen, int count) throws InterruptedException {
        // Responses arrive off the main thread, so this waits through TestSupport.waitFor for an
        // exact count. A list that grows past count does not match.
        TestSupport.waitFor(() -> list(screen).getAdapter().getItemCount() == count);
    }

    private static View row(Activity screen, int position, int id) {
        RecyclerView list = list(screen);
        // Scrolling and then idling lets the RecyclerView lay out and bind a holder at the
        // position; findViewHolderForAdapterPosition finds no holder for a row that is not bound.
        // Scrolling to the last row is also what asks the list for its next page.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static IntentForResult tap(Activity screen, int position, int id) {
        row(screen, position, id).performClick();
        idle();
        // Returns null when the click started nothing. The select-mode and share tests rely on
        // that.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static String text(Activity screen, int position, int id) {
        return ((TextView) row(screen, position, id)).getText().toString();
    }

    private ShayariMainCategoryActivity categories(boolean select) throws InterruptedException {
        // Six rows are awaited before returning. The tap test below reads positions 0 to 3 and the
        // cache test reads position 5.
        ShayariMainCategoryActivity screen = open(ShayariMainCategoryActivity.class,
                new Intent(app, ShayariMainCategoryActivity.class).putExtra("is_select", select));
        rows(screen, 6);
        return screen;
    }

    private ShayariListActivity shayari(String category, boolean select) {
        // This does not wait for rows. Each test waits for its own expected count, including 0.
        return open(ShayariListActivity.class, new Intent(app, ShayariListActivity.class)
                .putExtra("category_id", category).putExtra("is_select", select));
    }

    /** A row of category "7", which the stand-in server has no shayari for. */
    private ShayariData stored(String id, String title) {
        ShayariData data = new ShayariData();
        data.story_id = id;
        data.title = title;
        // Rows are saved under category "7" in call order. The tests read 701 at position 0 and
        // 702 at position 1.
        new DatabaseHelper(app).saveShayari(data, "7");
        return data;
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when there is no primary clip, so a blocked copy can be asserted as null. Only the
        // first item's text is read.
        return clipboard.getPrimaryClip() == null ? null
                : clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Intent assertOpens(Class<?> screen, IntentForResult launch) {
        assertEquals(screen.getName(), launch.intent.getComponent().getClassName());
        // Every screen opened from these lists is started for result with request code 888.
        assertEquals(888, launch.requestCode);
        return launch.intent;
    }

    private static void assertConnectionDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_connection_not_available),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void categoriesAreFetchedAndCachedThenShownFromTheCache() throws Exception {
        ShayariMainCategoryActivity fetched = categories(false);
        assertEquals("Love", text(fetched, 2, R.id.txt_shayari_category));
        // The first, online open stores the raw category data in preference
        // my_shayari_category_data. The second, offline open must build its rows from that string.
        assertTrue(AppUtils.readString(app, "my_shayari_category_data", "").contains("Romantic"));

        TestSupport.setOnline(false);
        ShayariMainCategoryActivity cached = categories(false);
        assertEquals("Sad", text(cached, 5, R.id.txt_shayari_category));
        // A null latest dialog shows that the cached path never reached the connection check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void categoriesOfflineWithoutCacheShowTheConnectionDialog() {
        TestSupport.setOnline(false);
        // Offline with no cached categories, the screen must fall back to the connection dialog
        // and an empty list.
        ShayariMainCategoryActivity screen = open(ShayariMainCategoryActivity.class, new Intent());
        idle();
        assertConnectionDialog();
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void aCategoryTapOpensSubCategoriesTheListFavouritesOrTheKeyboard() throws Exception {
        ShayariMainCategoryActivity screen = categories(true);

        // Position 0 opens the favourites list, which is category "-999". Position 1 opens the
        // keyboard screen, position 2 the sub-categories with parent_id "1", and position 3 a
        // plain list for category "2".
        Intent favourites = assertOpens(ShayariListActivity.class, tap(screen, 0, R.id.lay_shayari_category));
        assertEquals("-999", favourites.getStringExtra("category_id"));
        Intent keyboard = assertOpens(CustomKeyboardActivity.class, tap(screen, 1, R.id.lay_shayari_category));
        // The is_select flag from the category screen is forwarded to whichever screen a row
        // opens.
        assertTrue(keyboard.getBooleanExtra("is_select", false));
        Intent subs = assertOpens(ShayariSubCategoryActivity.class, tap(screen, 2, R.id.lay_shayari_category));
        assertEquals("1", subs.getStringExtra("parent_id"));
        Intent plain = assertOpens(ShayariListActivity.class, tap(screen, 3, R.id.lay_shayari_category));
        assertEquals("2", plain.getStringExtra("category_id"));
        assertTrue(plain.getBooleanExtra("is_select", false));
    }

    @Test
    public void subCategoriesAreTheCachedSubDataOfTheChosenCategory() throws Exception {
        IntentForResult subs = tap(categories(false), 2, R.id.lay_shayari_category);
        // The online fetch in categories(false) also stored the sub data, so the sub screen still
        // shows two rows offline.
        TestSupport.setOnline(false);
        ShayariSubCategoryActivity screen = open(ShayariSubCategoryActivity.class, subs.intent);
        rows(screen, 2);
        assertEquals("Romantic", text(screen, 0, R.id.txt_shayari_category));
        Intent opened = assertOpens(ShayariListActivity.class, tap(screen, 1, R.id.lay_shayari_category));
        // The second sub-category row opens the list for category id "12".
        assertEquals("12", opened.getStringExtra("category_id"));

        ShayariSubCategoryActivity none = open(ShayariSubCategoryActivity.class,
                new Intent(app, ShayariSubCategoryActivity.class).putExtra("parent_id", "2"));
        idle();
        assertEquals(0, list(none).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void theListPagesFromTheServerEndsOnAShortPageAndIsThenReadFromTheDatabase() throws Exception {
        ShayariListActivity screen = shayari("11", false);
        // The first page has 20 rows. Waiting for isLoadingMore makes sure the screen will react
        // to reaching the end.
        rows(screen, 20);
        assertEquals(FIRST_ROMANTIC, text(screen, 0, R.id.txt_my_shayari));
        TestSupport.waitFor(screen::isLoadingMore);

        row(screen, 19, R.id.lay_my_shayari);
        // Reaching row 19 asks for the next page, which returns 2 rows and brings the total to 22.
        // A page shorter than 20 marks the end of the list.
        rows(screen, 22);
        // After the short page, reaching the end asks for nothing more (offline, asking would show
        // the connection dialog).
        TestSupport.setOnline(false);
        assertEquals("Har subah tumhari yaad se shuru.", text(screen, 21, R.id.txt_my_shayari));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // All 22 rows were written to the database under category "11".
        assertEquals(22, new DatabaseHelper(app).getShayarisByCategory("11").size());

        ShayariListActivity stored = shayari("11", false);
        // A second screen opened offline shows all 22 rows from the database without asking the
        // server and without a dialog.
        rows(stored, 22);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedPageAddsNothingAndAnEmptyListOfflineShowsTheDialog() throws Exception {
        ShayariListActivity screen = shayari("11", false);
        rows(screen, 20);
        TestSupport.waitFor(screen::isLoadingMore);
        // Pointing server.base.url at base plus "/gone" makes the next page request fail.
        System.setProperty("server.base.url", base + "/gone");
        // Dialogs already shown are counted first, so the wait below looks only for the dialogs
        // this request shows.
        int shown = ShadowDialog.getShownDialogs().size();
        row(screen, 19, R.id.lay_my_shayari);
        // The loading dialog shows for the request and again for parsing its outcome.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() >= shown + 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // The failed page leaves the first 20 rows unchanged.
        assertEquals(20, list(screen).getAdapter().getItemCount());

        TestSupport.setOnline(false);
        // Category "3" has nothing stored, so offline the screen shows the connection dialog and
        // no rows.
        ShayariListActivity offline = shayari("3", false);
        idle();
        assertConnectionDialog();
        assertEquals(0, list(offline).getAdapter().getItemCount());
    }

    @Test
    public void theFavouriteButtonTogglesTheShayariInTheDatabase() throws Exception {
        ShayariData data = stored("701", "Pehla sher");
        ShayariListActivity screen = shayari("7", false);
        rows(screen, 1);
        DatabaseHelper database = new DatabaseHelper(app);

        row(screen, 0, R.id.img_favourite).performClick();
        // Idling lets the adapter rebind the row, so the icon read next reflects the new state.
        idle();
        assertTrue(database.isShayariFavourite(data));
        ImageView icon = (ImageView) row(screen, 0, R.id.img_favourite);
        assertEquals(R.drawable.icon_favorite_filled, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The favourites list (category "-999") now shows the shayari as its single row.
        rows(shayari("-999", false), 1);

        row(screen, 0, R.id.img_favourite).performClick();
        // The second click removes the favourite again. The database check needs no idle.
        assertFalse(database.isShayariFavourite(data));
    }

    @Test
    public void aCategorysStoredRowsCarryTheirOwnFavouriteState() {
        new DatabaseHelper(app).saveShayariFavourite(stored("701", "Pehla sher"));
        stored("702", "Doosra sher");
        List<ShayariData> rows = new DatabaseHelper(app).getShayarisByCategory("7");
        // Each row's is_favourite reflects the favourites table. 701 was favourited and 702 was
        // not.
        assertTrue(rows.get(0).is_favourite);
        assertFalse(rows.get(1).is_favourite);
    }

    @Test
    public void unFavouritingInTheDetailsDropsTheRowFromTheFavouritesOnReturn() throws Exception {
        new DatabaseHelper(app).saveShayariFavourite(stored("701", "Pehla sher"));
        ShayariListActivity favourites = shayari("-999", false);
        rows(favourites, 1);
        IntentForResult opened = tap(favourites, 0, R.id.lay_my_shayari);
        ShayariDetailsActivity details = open(ShayariDetailsActivity.class, opened.intent);
        // Storage permission is granted first. The copy check in the details test shows the
        // details buttons are held back until it is granted.
        TestSupport.grantStorage();
        details.findViewById(R.id.img_favourite).performClick();

        // The details screen's own result code is handed back to the favourites list. The list
        // must then reload without the un-favourited row.
        shadowOf(favourites).receiveResult(opened.intent, shadowOf(details).getResultCode(), null);
        rows(favourites, 0);
    }

    @Test
    public void copyPutsThePlainTextOnTheClipboard() throws Exception {
        stored("701", "<b>Dil</b> se");
        ShayariListActivity screen = shayari("7", false);
        rows(screen, 1);
        row(screen, 0, R.id.img_copy_to_clipboard).performClick();
        // The HTML markup is stripped, so "<b>Dil</b> se" reaches the clipboard as "Dil se".
        assertEquals("Dil se", clipboard());
    }

    @Test
    public void shareGoesThroughTheChooserOrWhatsAppWhenInstalled() throws Exception {
        stored("701", "<b>Dil</b> se");
        ShayariListActivity screen = shayari("7", false);
        rows(screen, 1);
        // The caption is the plain text, then "\n From : ", then AppUtils.shareUrl.
        String caption = "Dil se\n From : " + AppUtils.shareUrl;

        IntentForResult chooser = tap(screen, 0, R.id.img_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(caption, sent.getStringExtra(Intent.EXTRA_TEXT));

        // Without the com.whatsapp package, the img_share_whatup button starts nothing and shows
        // msg_install_application_first.
        assertNull(tap(screen, 0, R.id.img_share_whatup));
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        // Once a launcher activity is registered for that package, the direct share goes to it by
        // package with the same caption.
        IntentForResult direct = tap(screen, 0, R.id.img_share_whatup);
        assertEquals("com.whatsapp", direct.intent.getPackage());
        assertEquals(caption, direct.intent.getStringExtra(Intent.EXTRA_TEXT));

        TestSupport.setOnline(false);
        // Offline, the chooser share starts nothing and shows the connection dialog instead.
        assertNull(tap(screen, 0, R.id.img_share));
        assertConnectionDialog();
    }

    @Test
    public void editOrASelectTapReturnsTheTextOtherwiseATapOpensTheDetails() throws Exception {
        stored("701", "<i>Pehla</i> sher");
        stored("702", "Doosra sher");

        ShayariListActivity browse = shayari("7", false);
        rows(browse, 2);
        Intent details = assertOpens(ShayariDetailsActivity.class, tap(browse, 1, R.id.lay_my_shayari));
        // Outside select mode, a row tap opens the details with status_position set to the tapped
        // index.
        assertEquals(1, details.getIntExtra("status_position", -1));
        assertFalse(browse.isFinishing());

        tap(browse, 0, R.id.img_edit_shayari);
        // Even outside select mode, the edit button finishes the list with RESULT_OK. The result
        // carries the tag-stripped text in shayari_path.
        assertTrue(browse.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());
        assertEquals("Pehla sher", shadowOf(browse).getResultIntent().getStringExtra("shayari_path"));

        ShayariListActivity select = shayari("7", true);
        rows(select, 2);
        // In select mode, the row tap returns the text instead of opening the details.
        assertNull(tap(select, 1, R.id.lay_my_shayari));
        assertTrue(select.isFinishing());
        assertEquals("Doosra sher", shadowOf(select).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void theDetailsShowTheShayariInTheAppTypefaceWithWorkingButtons() throws Exception {
        ShayariData data = stored("701", "<i>Pehla</i> sher");
        stored("702", "Doosra sher");
        ShayariListActivity screen = shayari("7", false);
        rows(screen, 2);
        ShayariDetailsActivity details = open(ShayariDetailsActivity.class,
                tap(screen, 0, R.id.lay_my_shayari).intent);

        TextView shayari = details.findViewById(R.id.txt_shayari);
        assertEquals("Pehla sher", shayari.getText().toString());
        // The text uses the shruti.ttf typeface, which is read back through the Typeface shadow's
        // font description.
        assertEquals("shruti.ttf", shadowOf(shayari.getTypeface()).getFontDescription().getFamilyName());

        details.findViewById(R.id.img_copy_to_clipboard).performClick();
        // Without storage permission, the copy changes nothing and requests STORAGE_PERMISSION.
        assertNull(clipboard());
        assertEquals(RequestCodes.STORAGE_PERMISSION, shadowOf(details).getLastRequestedPermission().requestCode);

        TestSupport.grantStorage();
        details.findViewById(R.id.img_copy_to_clipboard).performClick();
        // After the grant, the same button copies the tag-stripped text.
        assertEquals("Pehla sher", clipboard());

        ImageView favourite = details.findViewById(R.id.img_favourite);
        favourite.performClick();
        assertTrue(new DatabaseHelper(app).isShayariFavourite(data));
        // In the details, the favourite toggles the database row and the icon in the same click.
        assertEquals(R.drawable.icon_favorite_filled, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertFalse(new DatabaseHelper(app).isShayariFavourite(data));

        details.findViewById(R.id.img_share).performClick();
        IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The details share builds the same caption as the list: stripped text, " From : " and
        // shareUrl.
        assertEquals("Pehla sher\n From : " + AppUtils.shareUrl, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aChosenTextTravelsBackThroughTheCategoryScreensToTheCaller() throws Exception {
        ShayariMainCategoryActivity main = categories(true);
        IntentForResult toSubs = tap(main, 2, R.id.lay_shayari_category);
        ShayariSubCategoryActivity subs = open(ShayariSubCategoryActivity.class, toSubs.intent);
        rows(subs, 2);
        IntentForResult toList = tap(subs, 0, R.id.lay_shayari_category);
        ShayariListActivity list = open(ShayariListActivity.class, toList.intent);
        rows(list, 20);
        // In select mode, tapping the first row finishes the list with that row's text.
        tap(list, 0, R.id.lay_my_shayari);
        assertTrue(list.isFinishing());

        // Each screen receives the result of the screen it started, finishes, and forwards the
        // same code and intent upward.
        shadowOf(subs).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(subs.isFinishing());
        shadowOf(main).receiveResult(toSubs.intent, shadowOf(subs).getResultCode(), shadowOf(subs).getResultIntent());
        assertTrue(main.isFinishing());
        // The main screen ends with RESULT_OK and FIRST_ROMANTIC in shayari_path, the text chosen
        // three screens down.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(FIRST_ROMANTIC, shadowOf(main).getResultIntent().getStringExtra("shayari_path"));
    }
}
