/*
 * Lets the user pick a border image, grouped by category, and returns the chosen path to the
 * caller as the "border_path" extra with RESULT_OK. Categories come from a JSON string stored
 * under "meta_data". For a selected category, LoadBordersTask reads cached paths from
 * DatabaseHelper on a background thread. When it finds none, fetchBorders posts a request whose
 * handler stores the body in metaJson, and ParseBordersTask then caches each path and fills
 * borderPaths. Both paths shuffle the list, put the bundled asset first for position 0, and
 * refresh the grid through updateBorderList.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.BorderAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.DirectoryCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class BorderActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();
    private Dialog progressDialog;
    /**
     * Per-category path cache keyed by category_id: read by LoadBordersTask, written by
     * ParseBordersTask.
     */
    private DatabaseHelper borderCache;
    private TextView noMediaText;
    /**
     * The single list the grid shows: cleared in loadBorders, filled in a task's doInBackground,
     * then shuffled and handed to borderAdapter in onPostExecute.
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    /**
     * Filled once by loadMetaData before the adapter receives it; index 0 is the category loaded
     * on start.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Replaced on each fetch and kept so that a pending request can be cancelled when the category
     * changes or the activity is destroyed.
     */
    private AsyncHttpClient httpClient;
    /**
     * First holds the stored meta JSON, then the body of the latest directory request; null means
     * there is nothing to parse.
     */
    private String metaJson;
    private Type metaType;
    private MetaDataCategory metaData;
    private RecyclerView borderGrid;
    private BorderAdapter borderAdapter;
    private RecyclerView categoryList;
    private DirectoryCategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_border);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run before the adapters are built below, since both receive this loader.
        initImageLoader();
        borderCache = new DatabaseHelper(getActivity());
        // Must run before setCategories and before the size check further down, which both read
        // the categories list filled here.
        loadMetaData();

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryList = (RecyclerView) findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity(), imageLoader);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener((position, v) -> onCategorySelected(position, v));

        borderGrid = (RecyclerView) findViewById(R.id.list_border);
        borderGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        borderAdapter = new BorderAdapter(imageLoader);
        borderGrid.setAdapter(borderAdapter);
        borderGrid.setHasFixedSize(true);
        borderAdapter.setItemClickListener((position, v) -> onBorderSelected(position, v));

        // With no categories the screen closes without setting a result, so the caller gets the
        // default RESULT_CANCELED. With exactly one category the strip is hidden because there is
        // nothing to switch to. With, for example, three categories the strip stays visible and
        // the first one loads at position 0.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }

            loadBorders(0, categories.get(0));
        } else {
            finish();
            // Returning here skips the ad calls for a screen that is already finishing.
            return;
        }
        showNativeBannerAd();
        checkInterstitialAd();
    }

    private void onCategorySelected(int position, View v) {
        // The category is taken from the clicked view's tag rather than from
        // categories.get(position); a null tag is ignored.
        DirectoryCategoryData category = (DirectoryCategoryData) v.getTag();
        if (category != null) {
            loadBorders(position, category);
        }
    }

    private void onBorderSelected(int position, View v) {
        String path = (String) v.getTag();
        if (path != null && path.length() != 0) {
            Logger.logDebug(logTag, "border_path::" + path);
            // The result is set from the callback given to processDirectAd, not directly from this
            // click.
            processDirectAd(() -> finishWithBorder(path));
        }
    }

    /**
     * The caller reads the chosen path from the "border_path" extra.
     */
    private void finishWithBorder(String path) {
        Intent intent = new Intent();
        intent.putExtra("border_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateBorderList() {
        // The no-media text is visible exactly when the list is null or empty; the adapter is
        // given the list either way.
        if (borderPaths != null && borderPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        borderAdapter.setPaths(borderPaths);
    }

    @Override
    public void onBackPressed() {
        // Sets an explicit cancel result so the caller can tell a back press from a chosen border.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            // If getInstance throws, imageLoader stays null and that null is what both adapters
            // receive.
            imageLoader = ImageLoader.getInstance();
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * One dialog is created lazily and reused. true shows it if it is not already showing, and
     * false cancels and hides it. Any exception is logged rather than thrown, so loading callbacks
     * are never interrupted by the dialog.
     */
    private void showProgressDialog(boolean start) {
        try {

            if (start) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot dismiss it while paths are loading.
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();

                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtLoading = (TextView) window.findViewById(R.id.txt_message);
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                        txtLoading.setText(getString(R.string.loading));
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An empty stored string, a null parse result or an empty border_categoryDatas all leave
     * categories empty, which makes onCreate finish the activity.
     */
    private void loadMetaData() {
        metaJson = AppUtils.readString(getActivity(), "meta_data", "");
        if (metaJson != null && metaJson.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaJson);
            metaType = new TypeToken<MetaDataCategory>() {
            }.getType();

            JsonParser jsonParser = new JsonParser();
            metaData = jsonParser.fromJson(metaJson, metaType);

            if (metaData != null) {
                if (metaData.border_categoryDatas != null && !metaData.border_categoryDatas.isEmpty()) {
                    Logger.logDebug(logTag, "border_categoryDatas:" + metaData.border_categoryDatas.size());
                    categories.addAll(metaData.border_categoryDatas);
                }
            }
        }
    }

    private void loadBorders(int position, final DirectoryCategoryData category) {
        try {
            // Paths are cleared here on the UI thread before the background task appends the
            // cached paths for the new category. A download still running for an earlier category
            // is cancelled, so it cannot replace the new list later.
            borderPaths.clear();
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            // position travels with the category so that only the first category gets the bundled
            // asset at the front.
            new LoadBordersTask(position, category).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after the cache returned no paths for the category. When offline, a settings
     * dialog is shown and no request is sent.
     */
    private void fetchBorders(int position, DirectoryCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                String categoryPath;
                // The request path is dir_path followed by category_id when dir_path is non-empty.
                // For example, "frames/" and "7" give "frames/7"; with an empty or null dir_path
                // it is just "7".
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    categoryPath = category.dir_path + category.category_id;
                } else {
                    categoryPath = category.category_id;
                }
                RequestParams params = RequestBuilder.buildSingleParams(categoryPath);

                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                // A new client is built for every request, on ports 80 and 443.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                // The post is tagged with this activity's context, so
                // cancelRequests(getActivity(), true) elsewhere can find and cancel it.
                httpClient.post(getActivity(), RequestBuilder.getDirectoryUrl(), params, new DirectoryResponseHandler(position, category));
            } catch (final Exception e) {
                Logger.logException(e);
            }
        } else {
            String title = getString(R.string.title_connection);
            String message = getString(R.string.msg_connection_not_available);
            permissionHelper.showSettingsDialog(getActivity(), title, message, false);
        }
    }

    @Override
    public void onDestroy() {
        // Clean-up runs inside try so that a failure here still lets super.onDestroy run. A
        // running request is cancelled and the loading dialog dismissed, so neither outlives the
        // activity.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            metaJson = null;
            metaType = null;
            metaData = null;
            borderPaths.clear();
            borderAdapter.clear();
            borderGrid.removeAllViewsInLayout();
            borderGrid.setAdapter(null);
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Carries the position and category of the request through to ParseBordersTask.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData category;
        int position;

        DirectoryResponseHandler(int position, DirectoryCategoryData category) {
            this.category = category;
            this.position = position;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Cleared so that the meta JSON from loadMetaData, or an earlier response, is never
            // parsed as this category's path list.
            metaJson = null;
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The downloaded list is kept in metaJson and parsed by ParseBordersTask. If
                // decoding throws, metaJson stays null, as onStart left it.
                metaJson = new String(responseBody, getString(R.string.lbl_utf8));

                if (metaJson.length() > 0) {
                    Logger.logDebug(logTag, "DirectoryResponceHandler response:" + metaJson);
                }

            } catch (final Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish follows both onSuccess and onFailure, so parsing starts once the request
            // ends whichever way it went; metaJson holds this request's body, or null.
            new ParseBordersTask(position, category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                metaJson = null;
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // The dialog is hidden, but ParseBordersTask still runs from onFinish and finds
                // metaJson null. The list then stays empty, except at position 0, where it holds
                // only the bundled asset.
                showProgressDialog(false);
            } catch (final Exception e) {
                Logger.logException(e);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadBordersTask extends AsyncTask<Void, Void, DirectoryCategoryData> {
        DirectoryCategoryData category;
        int position;

        LoadBordersTask(int position, DirectoryCategoryData category) {
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Appends to the list that loadBorders cleared on the UI thread just before this
                // task started.
                borderPaths.addAll(borderCache.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData data) {
            super.onPostExecute(data);
            showProgressDialog(false);
            // For example, four cached paths for category 0 are shuffled and the asset is inserted
            // at index 0, giving five items. An empty cache instead goes to the network.
            if (borderPaths.size() > 0) {
                Collections.shuffle(borderPaths);
                // The first category starts with the bundled border
                if (position == 0) {
                    borderPaths.add(0, "assets://border_00.png");
                }
                updateBorderList();
            } else {
                fetchBorders(position, data);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseBordersTask extends AsyncTask<Void, Void, Void> {
        DirectoryCategoryData category;
        int position;

        ParseBordersTask(int position, DirectoryCategoryData category) {
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (metaJson != null && metaJson.length() > 0) {
                    Logger.logDebug(logTag, "response:" + metaJson);
                    // metaType is overwritten with the list type; the meta object type set in
                    // loadMetaData is no longer needed after start.
                    metaType = new TypeToken<ArrayList<String>>() {
                    }.getType();

                    JsonParser jsonParser = new JsonParser();
                    ArrayList<String> directoryArrayList = jsonParser.fromJson(metaJson, metaType);

                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());
                        // Cleared again so that only the downloaded list remains. Entries are
                        // saved and shown in server order, including any duplicates.
                        borderPaths.clear();
                        for (int index = 0; index < directoryArrayList.size(); index++) {
                            borderCache.saveDirectory(category.category_id, directoryArrayList.get(index));
                            borderPaths.add(directoryArrayList.get(index));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // The shuffle runs even on an empty list. The asset is inserted after shuffling so
            // that it stays first.
            Collections.shuffle(borderPaths);
            if (position == 0) {
                borderPaths.add(0, "assets://border_00.png");
            }
            updateBorderList();
        }
    }
}
