/*
 * Shows one category's shayari in a RecyclerView. It first reads rows from the local database,
 * then pages more rows from a server as the user nears the end of the list. ShayariLoadTask fills
 * shayariDatas from the database and, if a normal category has nothing stored, calls loadNextPage.
 * The HTTP handler stores the body in responseJson and starts ShayariFetchTask, which parses it,
 * saves each row and appends it. The loadingMore flag ties the steps together: a task sets it when
 * another page may exist, the scroll listener requests a page only while it is set, and
 * loadNextPage clears it before each request. The category id "-999" switches loading to the
 * favourites list and turns paging off.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.ShayariAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.ScrollHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Each edit, open, return and share action is passed to processDirectAd as a callback rather than
 * run directly, while copy and favourite run at once.
 */
public class ShayariListActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();
    /**
     * Required intent extra; "-999" selects favourites, and any other value is both sent as the
     * paging request's category and used as the category under which fetched rows are saved.
     */
    private String categoryId;
    /**
     * When true, tapping a row's main area returns its text to the caller through setResult
     * instead of opening the details screen.
     */
    private boolean selectMode = false;
    private ImageLoader imageLoader;

    /**
     * Last parsed server page, written on the ShayariFetchTask background thread and cleared in
     * onDestroy.
     */
    private ShayariDataList shayariResponse;
    private DatabaseHelper favouriteDb;
    private TextView emptyView;
    private RecyclerView shayariList;
    /**
     * Built once on first use and then reused by the load task, the fetch task and the HTTP
     * handler.
     */
    private Dialog progressDialog;
    private ShayariAdapter adapter;
    /**
     * Replaced on each page request after its pending requests are cancelled, and cancelled again
     * in onDestroy.
     */
    private AsyncHttpClient httpConnection;
    /**
     * Gson type for ShayariDataList, rebuilt on every parse.
     */
    private Type listType;
    /**
     * Hand-off from ShayariResponseHandler to ShayariFetchTask: set to null when a request starts
     * or fails, set to the decoded body on success, then read by parseResponse.
     */
    private String responseJson;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ScrollHelper helper = ScrollHelper.create(recyclerView);
            int visibleCount = recyclerView.getChildCount();
            int totalCount = helper.getItemCount();
            int firstVisible = helper.getFirstVisiblePosition();
            // The 5-item margin asks for the next page before the last row shows; with 20 items, 6
            // children on screen and the first visible at position 9, 9 + 6 = 15 >= 20 - 5, so the
            // end counts as reached.
            boolean isReachedEndline = (firstVisible + visibleCount) >= (totalCount - 5);
            // A set flag means another page may exist; loadNextPage clears it at once, so later
            // scroll events do nothing until a fetch result sets it again.
            if (isReachedEndline && isLoadingMore()) {
                loadNextPage();
            }
        }
    };
    /**
     * Rows shown in the list, in display order; its size is the offset for the next page request,
     * and adapter positions index into it in updateItem.
     */
    private ArrayList<ShayariData> shayariDatas = new ArrayList<>();
    /**
     * True while another page may be requested; false after favourites load, after a short, empty
     * or failed page, and while a request is under way.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_shayari_list);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without a category_id there is nothing to load, so the screen closes before any view is
        // set up, and the return stops the rest of onCreate.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            finish();
            return;
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
            selectMode = getIntent().getExtras().getBoolean("is_select", false);
        }

        Logger.logDebug(logTag, "category_id:" + categoryId);
        initImageLoader();

        // One DatabaseHelper serves both the rows stored per category and the favourite set.
        favouriteDb = new DatabaseHelper(getActivity());

        emptyView = (TextView) findViewById(R.id.imgNoMedia);
        // Hidden until refreshView decides from the loaded list whether the empty state applies.
        emptyView.setVisibility(View.GONE);

        shayariList = (RecyclerView) findViewById(R.id.list_shayari);
        shayariList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        shayariList.addItemDecoration(dividerItemDecoration);
        shayariList.addOnScrollListener(scrollListener);

        adapter = new ShayariAdapter(getActivity(), imageLoader);
        shayariList.setAdapter(adapter);
        shayariList.setHasFixedSize(true);

        adapter.setItemClickListener(this::handleItemClick);

        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyView.setText(getString(R.string.no_favourite_data));
        } else {
            emptyView.setText(getString(R.string.no_data_found));
        }

        // Loading starts only after the adapter is attached, because the load result calls
        // refreshView, which passes shayariDatas to the adapter.
        loadShayaris();

        showBannerAd();

        checkInterstitialAd();
    }

    /**
     * Takes the shared ImageLoader for the adapter; a failure is only logged and leaves
     * imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clearing first makes a reload from onActivityResult start from an empty list instead of
     * appending to the old rows.
     */
    private void loadShayaris() {
        try {
            shayariDatas.clear();
            new ShayariLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the id of the tapped child view and takes the row's ShayariData from that
     * view's tag, ignoring untagged views. The position is used only by the favourite toggle and
     * the details screen.
     */
    public void handleItemClick(int position, View v) {
        ShayariData status = (ShayariData) v.getTag();
        if (status == null) return;
        if (v.getId() == R.id.img_share) {

            // The HTML title is rendered into emptyView and read back as plain text, which
            // overwrites the empty-state message until refreshView sets it again. Android N and
            // later take the legacy-mode flag; older versions use the one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(status.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(status.title));
            }

            String txt = emptyView.getText().toString();
            // An empty package name makes shareToApp copy the caption and show the system chooser.
            shareShayari(getActivity(), txt, "");
        } else if (v.getId() == R.id.img_share_whatup) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(status.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(status.title));
            }

            // The direct share needs WhatsApp installed; otherwise only a toast appears.
            if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                String txt = emptyView.getText().toString();
                shareShayari(getActivity(), txt, "com.whatsapp");
            } else {
                permissionHelper.showToast(getActivity(), getString(R.string.msg_install_application_first));
            }
        } else if (v.getId() == R.id.img_edit_shayari) {
            try {
                processDirectAd(() -> openEditResult(status));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (v.getId() == R.id.img_favourite) {
            // The current state is read from the database, not from status.is_favourite, and the
            // new state is then written to both the database and the object.
            if (favouriteDb.isShayariFavourite(status)) {
                status.is_favourite = false;
                favouriteDb.removeShayariFavourite(status);
            } else {
                status.is_favourite = true;
                favouriteDb.saveShayariFavourite(status);
            }
            // The same object is written back so the list and the adapter show the new star state.
            updateItem(position, status);
        } else if (v.getId() == R.id.img_copy_to_clipboard) {
            try {
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the rendered plain text of the title only, without the "From" line that
                // shareShayari adds.
                ClipData myClip = ClipData.newPlainText("text", Html.fromHtml(status.title).toString());
                assert myClipboard != null;
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (v.getId() == R.id.lay_my_shayari) {
            try {
                // Select mode returns the row to the caller; otherwise the details screen opens at
                // this position.
                if (selectMode) {
                    processDirectAd(() -> returnShayari(status));
                } else {
                    processDirectAd(() -> openDetails(position));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Sends the plain-text title back under the shayari_path extra and closes the screen;
     * returnShayari builds the same result.
     */
    private void openEditResult(ShayariData status) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emptyView.setText(Html.fromHtml(status.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            emptyView.setText(Html.fromHtml(status.title));
        }

        Intent intent = new Intent();
        intent.putExtra("shayari_path", emptyView.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void returnShayari(ShayariData status) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emptyView.setText(Html.fromHtml(status.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            emptyView.setText(Html.fromHtml(status.title));
        }

        Intent intent = new Intent();
        intent.putExtra("shayari_path", emptyView.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The details screen gets the category and row position, not the row itself; 888 is the
     * request code that onActivityResult checks.
     */
    private void openDetails(int position) {
        Intent intent = new Intent(getActivity(), ShayariDetailsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("status_position", position);
        startActivityForResult(intent, 888);
    }

    /**
     * Keeps shayariDatas and the adapter in step for one row; position must be a valid index,
     * since ArrayList.set throws otherwise and this path catches nothing.
     */
    private void updateItem(int position, ShayariData data) {
        if (adapter != null) {
            shayariDatas.set(position, data);
            adapter.replaceItem(position, data);
        }
    }

    /**
     * Stores the list on the application object, which must be a MyApplication; otherwise the cast
     * fails and the error is only logged.
     */
    public void saveToCache(Context context, ArrayList<ShayariData> datas) {
        try {
            MyApplication applicationController = (MyApplication) context.getApplicationContext();
            applicationController.setShayariData(datas);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces shayariDatas with what the application object holds; both load paths call it right
     * after saveToCache, so the shown list is the cached one.
     */
    public void loadFromCache(Context context) {
        try {
            MyApplication applicationController = (MyApplication) context.getApplicationContext();
            shayariDatas.clear();
            shayariDatas.addAll(applicationController.getShayariData());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Restores the empty-state text first because the click handlers reuse emptyView to render
     * HTML. It then shows that view only when the list is null or empty and passes the list to the
     * adapter.
     */
    private void refreshView() {
        try {
            if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                emptyView.setText(getString(R.string.no_favourite_data));
            } else {
                emptyView.setText(getString(R.string.no_data_found));
            }

            if (shayariDatas == null || shayariDatas.size() <= 0) {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }

            adapter.setItems(shayariDatas);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /*
     *
     *  Share Shayari
     *
     */
    public void shareShayari(Activity mContext, String shayari, String apppackagName) {
        // Without a connection a settings dialog appears and nothing is shared. Otherwise the
        // caption is the text plus a line naming AppUtils.shareUrl, and the share runs as the
        // processDirectAd callback.
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
                return;
            }

            String captionStr = shayari + "\n From : " + AppUtils.shareUrl;

            processDirectAd(() -> shareToApp(apppackagName, captionStr, mContext));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * For any package but WhatsApp, including the empty string of the generic share, the caption
     * is also copied with a toast. A non-empty package targets that app, and an empty or null one
     * opens the chooser. So "" copies and opens the chooser, while "com.whatsapp" skips the copy.
     */
    private void shareToApp(String apppackagName, String captionStr, Activity mContext) {
        try {
            if (apppackagName != null && !apppackagName.equalsIgnoreCase("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", captionStr);
                assert clipboard != null;
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Results return under RequestCodes.SHARE_REQUEST_CODE, which onActivityResult here leaves
        // alone.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, captionStr);
        if (apppackagName != null && apppackagName.length() != 0) {

            shareIntent.setPackage(apppackagName);
            mContext.startActivityForResult(shareIntent, RequestCodes.SHARE_REQUEST_CODE);
        } else {
            mContext.startActivityForResult(Intent.createChooser(shareIntent, "Share On..."),
                    RequestCodes.SHARE_REQUEST_CODE);
        }
    }

    // Shows or hides the loading progress dialog
    private void showProgressDialog(boolean isLoading) {
        // The dialog is built lazily with a transparent window, a loading message and a custom
        // indeterminate drawable, and the user cannot cancel it; later calls show or hide the same
        // instance.
        try {
            if (isLoading) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window windowProgress = progressDialog.getWindow();
                    if (windowProgress != null) {
                        windowProgress.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) windowProgress.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar customProgress = (ProgressBar) windowProgress.findViewById(R.id.custom_progress);
                        customProgress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Several callers may ask to show it in a row, and this check makes the repeat
                // calls do nothing.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                // Hiding keeps the instance for reuse; only onDestroy dismisses it.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the stored rows on a background thread; the result is false for favourites, so paging
     * stays off, and true otherwise, even after an exception.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShayariLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            return loadFromDatabase(unused);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        protected Boolean loadFromDatabase(Void... unused) {
            try {

                // Favourite rows are taken as they are, while rows of a normal category get
                // is_favourite looked up one by one.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    shayariDatas.addAll(favouriteDb.getShayariFavourites());
                } else {

                    shayariDatas.addAll(favouriteDb.getShayarisByCategory(categoryId));
                    Logger.logDebug(logTag, "shayariDatas:" + shayariDatas.size());
                    if (shayariDatas.size() > 0) {
                        for (int i = 0; i < shayariDatas.size(); i++) {
                            shayariDatas.get(i).is_favourite = favouriteDb.isShayariFavourite(shayariDatas.get(i));
                        }
                    }
                }

                // The list passes through the application cache so that it and shayariDatas hold
                // the same rows.
                saveToCache(getActivity(), shayariDatas);
                loadFromCache(getActivity());

                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return true;
        }

        /**
         * Hides the dialog and takes one of three paths. Favourites show at once with paging off,
         * and a non-empty category list shows and then sets the flag from the result. An empty
         * category list requests its first page from the server, at offset 0.
         */
        protected void handleResult(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            showProgressDialog(false);
            Logger.logDebug(logTag, "onPostExecute:Call result:" + aBoolean);
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    refreshView();
                    clearLoadingMore();
                } else if (shayariDatas.size() > 0) {
                    refreshView();
                    // Posting to the list sets the flag only after the queued layout work, so
                    // onScrolled calls made during the refresh still see it cleared.
                    shayariList.post(() -> updateLoadingState(aBoolean));
                } else {
                    loadNextPage();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        private void updateLoadingState(Boolean aBoolean) {
            if (!aBoolean) {
                clearLoadingMore();
            } else {
                markLoadingMore();
            }
        }
    }

    /**
     * Parses the body left in responseJson on a background thread, saves each new row under
     * categoryId, looks up its favourite state and appends it to shayariDatas.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShayariFetchTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.logDebug(logTag, "onPreExecute:Call");
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            return parseResponse(unused);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        /**
         * Returns true only for statuscode 1 with a full page. Statuscode 0, an empty or
         * unparsable body, or an empty list returns false and stops paging. So 20 rows return
         * true, and the next request sends the new list size as offset, while 12 rows return
         * false.
         */
        protected Boolean parseResponse(Void... unused) {
            try {
                if (responseJson != null && responseJson.length() > 0) {

                    listType = new TypeToken<ShayariDataList>() {
                    }.getType();
                    shayariResponse = new JsonParser().fromJson(responseJson, listType);
                    if (shayariResponse != null && shayariResponse.statuscode == 0) {
                        return false;
                    }

                    if (shayariResponse != null && shayariResponse.statuscode == 1
                            && shayariResponse.shayariDatas != null
                            && !shayariResponse.shayariDatas.isEmpty()) {

                        for (int i = 0; i < shayariResponse.shayariDatas.size(); i++) {
                            favouriteDb.saveShayari(shayariResponse.shayariDatas.get(i), categoryId);

                            shayariResponse.shayariDatas.get(i).is_favourite = favouriteDb.isShayariFavourite(shayariResponse.shayariDatas.get(i));

                            shayariDatas.add(shayariResponse.shayariDatas.get(i));
                        }
                        saveToCache(getActivity(), shayariDatas);
                        loadFromCache(getActivity());

                        // A full page of 20 means more pages may follow
                        if (shayariResponse.shayariDatas.size() < 20) {
                            return false;
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        /**
         * Unlike the load task it always refreshes, even when nothing was added, so the empty view
         * appears after a failed or empty first page.
         */
        protected void handleResult(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Logger.logDebug(logTag, "onPostExecute:Call result:" + aBoolean);

            showProgressDialog(false);
            refreshView();
            shayariList.post(() -> updateLoadingState(aBoolean));
        }

        private void updateLoadingState(Boolean aBoolean) {
            if (!aBoolean) {
                clearLoadingMore();
            } else {
                markLoadingMore();
            }
        }
    }

    public void markLoadingMore() {
        loadingMore = true;
    }

    public void clearLoadingMore() {
        loadingMore = false;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Requests the page that starts at the current list size, so with 40 rows loaded the offset
     * sent is "40". Clearing the flag first stops the scroll listener from sending the same page
     * again. Without a connection only the settings dialog appears and the flag stays as it was.
     */
    private void loadNextPage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams requestParams;
                requestParams = RequestBuilder.buildShayariListParams(getActivity(), categoryId,
                        String.valueOf(shayariDatas.size()));

                clearLoadingMore();
                if (httpConnection != null) {
                    httpConnection.cancelRequests(getActivity(), true);
                }
                httpConnection = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpConnection, true);

                httpConnection.post(getActivity(),
                        RequestBuilder.getTagUrl(),
                        requestParams,
                        new ShayariResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            permissionHelper.showSettingsDialog(getActivity(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * onSuccess or onFailure sets responseJson, and onFinish then decides whether to parse it.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            responseJson = null;
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decodes with the charset name held in the lbl_utf8 string resource; an
                // unsupported name throws and is logged, leaving responseJson null so the fetch
                // task adds nothing.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.logDebug(logTag, "ShayariResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * loadNextPage cleared the flag, so normally the fetch task starts here; if the flag was
         * set again in the meantime, the response is dropped and only the dialog is hidden.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            Logger.logDebug(logTag, "onFinish:Call");
            if (!isLoadingMore()) {
                new ShayariFetchTask().execute();
            } else {
                showProgressDialog(false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                responseJson = null;
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // The body is dropped, so the fetch task that onFinish starts adds nothing; the
                // dialog is hidden here already.
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen answers RESULT_OK after a favourite toggle: the list is read again.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            loadShayaris();
        }
    }

    /**
     * Cancels the pending page request and dismisses the dialog before it releases the list state
     * and detaches the adapter; super.onDestroy runs last, after the try block, even if a step
     * throws.
     */
    @Override
    public void onDestroy() {
        try {
            if (httpConnection != null) httpConnection.cancelRequests(getActivity(), true);
            if (progressDialog != null) progressDialog.dismiss();
            responseJson = null;
            listType = null;
            shayariResponse = null;
            shayariDatas.clear();
            if (adapter != null) {
                adapter.clearItems();
            }
            shayariList.removeAllViewsInLayout();
            shayariList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
