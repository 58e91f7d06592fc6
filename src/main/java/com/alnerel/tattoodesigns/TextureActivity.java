/*
 * Lets the user pick a texture image from categories listed in the stored metadata JSON, and
 * returns the chosen path to the caller as an activity result. onCreate fills the category strip
 * and loads the first category, or finishes when there are no categories. For each category,
 * TextureNamesLoader first reads cached paths from the database. When there are none,
 * downloadTextures fetches the list over HTTP, TextureDownloadHandler keeps the body in
 * metaDataJson, and TextureListLoader parses it, caches each path and fills the grid. textureNames
 * and metaDataJson are shared by these steps, and each step shows or hides the one loading dialog.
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
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.DirectoryCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.TextureAdapter;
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

public class TextureActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    /**
     * Paths shown in the grid. Background loaders fill it, and the main thread shuffles it and
     * hands it to the adapter. For the first category, index 0 holds the bundled border asset.
     */
    private ArrayList<String> textureNames = new ArrayList<>();
    /**
     * Filled only by loadMetaData, which runs before this list is handed to directoryAdapter in
     * onCreate.
     */
    private ArrayList<DirectoryCategoryData> directoryCategories = new ArrayList<>();

    private RecyclerView textureGrid;
    private TextView noMediaText;

    private TextureAdapter textureAdapter;

    private RecyclerView directoryList;
    private DirectoryCategoryAdapter directoryAdapter;

    private DatabaseHelper textureCache;

    private ImageLoader imageLoader;
    /**
     * Holds the startup metadata JSON at first, then is reused for each download's response body,
     * which TextureListLoader parses.
     */
    private String metaDataJson;
    /**
     * Reassigned before each parse, first to the metadata type and later to a list of strings.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    /**
     * The most recent download client, kept so that loadTextures, downloadTextures and onDestroy
     * can cancel its requests.
     */
    private AsyncHttpClient httpClient;

    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_texture);

        setActivity(this);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        initImageLoader();

        // The cache must exist before loadMetaData and the loaders run, because TextureNamesLoader
        // reads from it.
        textureCache = new DatabaseHelper(getActivity());
        loadMetaData();

        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);


        directoryList = findViewById(R.id.list_directory_category);
        directoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        directoryAdapter = new DirectoryCategoryAdapter(getActivity(), imageLoader);
        directoryList.setAdapter(directoryAdapter);
        // The categories are already loaded at this point, because loadMetaData ran before the
        // adapter was set up.
        directoryAdapter.setCategories(directoryCategories);
        directoryList.setHasFixedSize(true);
        directoryAdapter.setOnItemClickListener((position, view) -> onDirectoryClicked(position, view));

        textureGrid = (RecyclerView) findViewById(R.id.list_texture);
        textureGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2)); //2 column
        textureAdapter = new TextureAdapter(imageLoader);
        textureGrid.setAdapter(textureAdapter);
        textureGrid.setHasFixedSize(true);
        textureAdapter.setOnItemClickListener((position, view) -> onTextureClicked(position, view));

        // With one category the strip is hidden, since there is nothing to switch to. With none,
        // the activity finishes because there is nothing to show.
        if (directoryCategories.size() != 0) {
            if (directoryCategories.size() == 1) {
                directoryList.setVisibility(View.GONE);
            } else {
                directoryList.setVisibility(View.VISIBLE);
            }
            // Position 0 makes both loaders put the border asset at the top of the first category.
            loadTextures(0, directoryCategories.get(0));

            showNativeBannerAd();

            checkInterstitialAd();
        } else {
            finish();
        }
    }

    /**
     * The category is taken from the tapped view's tag, not looked up by position, and a null tag
     * is ignored. Position only decides whether the border entry is added.
     */
    private void onDirectoryClicked(int position, View view) {
        DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
        if (directoryCategoryData != null) {
            loadTextures(position, directoryCategoryData);
        }
    }

    /**
     * The view's tag carries the texture path. A null or empty tag is ignored, and a valid path is
     * finished with through processDirectAd.
     */
    private void onTextureClicked(int position, View view) {
        String texture_path = (String) view.getTag();
        if (texture_path != null && texture_path.length() != 0) {
            Logger.logDebug(tag, "texture_path::" + texture_path);
            processDirectAd(() -> finishWithTexture(texture_path));
        }
    }

    /**
     * The caller reads the chosen path from the "texture_path" extra of a RESULT_OK result.
     */
    private void finishWithTexture(String texture_path) {
        Intent intent = new Intent();
        intent.putExtra("texture_path", texture_path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back reports RESULT_CANCELED with no data, so the caller can tell that no
        // texture was chosen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * If getInstance throws, the failure is only logged and imageLoader stays null when it is
     * passed to both adapters.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The empty-state text is shown only when textureNames has no entries. For example, after a
     * failed download for the first category, the list still holds the border entry, so the text
     * stays hidden.
     */
    private void showTextureList() {
        if (textureNames != null && textureNames.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        textureAdapter.setPaths(textureNames);
    }

    /**
     * Shows (true) or dismisses (false) the shared progress dialog. The
     * dialog is built once and reused; it is not cancelable, so the hide path must run after every
     * load.
     */
    private void showProgressDialog(boolean showProgress) {
        if (showProgress) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textView = window.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
        } else {
            try {
                if (progressDialog != null) {
                    // The dialog is cancelled and hidden but kept, so the next show reuses the
                    // same instance.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
        }
    }

    /**
     * Reads the "meta_data" string, which defaults to "". Its texture categories are copied into
     * directoryCategories only when it parses to a non-empty list. Otherwise the list stays empty
     * and onCreate finishes the activity.
     */
    private void loadMetaData() {
        metaDataJson = AppUtils.readString(getActivity(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.logDebug(tag, "response:" + metaDataJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new JsonParser().fromJson(metaDataJson, responseType);
            if (metaData != null) {
                if (metaData.texture_categoryDatas != null && !metaData.texture_categoryDatas.isEmpty()) {
                    Logger.logDebug(tag, "texture_categoryDatas:" + metaData.texture_categoryDatas.size());
                    directoryCategories.addAll(metaData.texture_categoryDatas);
                }
            }
        }
    }

    private void loadTextures(int position, DirectoryCategoryData directoryCategoryData) {
        try {
            // Clears before the loader starts, because TextureNamesLoader appends cached paths to
            // this same list rather than replacing it. A download still running for an earlier
            // category is cancelled, so it cannot replace the new list later.
            textureNames.clear();
            if (httpClient != null)
                httpClient.cancelRequests(getActivity(), true);
            new TextureNamesLoader(position, directoryCategoryData).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network, only the settings prompt is shown and no list loader runs, so the grid
     * keeps its previous contents.
     */
    private void downloadTextures(int position, DirectoryCategoryData directoryCategoryData) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                String cateId;
                // A non-empty dir_path is prefixed to the category id. For example, dir_path "a/"
                // and category_id "7" send "a/7".
                if (directoryCategoryData.dir_path != null && directoryCategoryData.dir_path.length() != 0) {
                    cateId = directoryCategoryData.dir_path + directoryCategoryData.category_id;
                } else {
                    cateId = directoryCategoryData.category_id;
                }
                RequestParams params = RequestBuilder.buildSingleParams(cateId);
                if (httpClient != null)
                    httpClient.cancelRequests(getActivity(), true);
                // A fresh client is built for each download after the old one's requests are
                // cancelled, and it is stored so later calls can cancel it too.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.get(getActivity(), RequestBuilder.getDirectoryUrl(), params,
                        new TextureDownloadHandler(position, directoryCategoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Carries the position and category through the request, so the list loader that starts in
     * onFinish knows where to cache the paths and whether to add the border.
     */
    private class TextureDownloadHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData directoryCategoryData;
        int position;

        TextureDownloadHandler(int position, DirectoryCategoryData directoryCategoryData) {
            this.directoryCategoryData = directoryCategoryData;
            this.position = position;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Clearing the field here keeps leftover JSON, such as the startup metadata, from
            // being parsed as this category's list if the request fails.
            metaDataJson = null;
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Reuses metaDataJson to hold the response, which replaces the metadata JSON read
                // at startup. If decoding throws, it stays null, as onStart left it.
                metaDataJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (metaDataJson.length() > 0) {
                    Logger.logDebug(tag, "DirectoryResponceHandler response:" + metaDataJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure, so the list loader always runs. It
            // parses this request's body, or nothing when the request failed or its body could
            // not be decoded.
            new TextureListLoader(position, directoryCategoryData).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                metaDataJson = null;
                Logger.logDebug(tag, "error:" + error.getMessage());
                // The dialog is hidden here, but the TextureListLoader started from onFinish shows
                // it again and then hides it.
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Parses metaDataJson as a list of path strings, saves each path to the cache under the
     * category's id and replaces textureNames with the parsed paths.
     */
    @SuppressLint("StaticFieldLeak")
    private class TextureListLoader extends AsyncTask<Void, Void, Void> {

        DirectoryCategoryData directoryCategoryData;
        int position;

        TextureListLoader(int position, DirectoryCategoryData directoryCategoryData) {
            this.directoryCategoryData = directoryCategoryData;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (metaDataJson != null && metaDataJson.length() > 0) {
                    Logger.logDebug(tag, "response:" + metaDataJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new JsonParser().fromJson(metaDataJson, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(tag, "directoryArrayList:" + directoryArrayList.size());
                        // Replaces any existing entries, so the list holds only this response's
                        // paths. Saving them under category_id lets the next visit to this
                        // category load from the cache without a download.
                        textureNames.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            textureCache.saveDirectory(directoryCategoryData.category_id, directoryArrayList.get(i));
                            textureNames.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgressDialog(false);
            // Shuffling happens before the border is inserted, so for the first category the
            // border stays at index 0. For example, [x, y] might become [border, y, x].
            Collections.shuffle(textureNames);
            if (position == 0) textureNames.add(0, "assets://border_00.png");
            showTextureList();
        }
    }

    /**
     * Reads the cached paths for a category. A hit shows them at once, and a miss starts a
     * download instead.
     */
    @SuppressLint("StaticFieldLeak")
    private class TextureNamesLoader extends AsyncTask<Void, Void, DirectoryCategoryData> {

        DirectoryCategoryData directoryCategoryData;
        int position;

        TextureNamesLoader(int position, DirectoryCategoryData directoryCategoryData) {
            this.directoryCategoryData = directoryCategoryData;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... voids) {
            try {
                // addAll appends to textureNames, which relies on loadTextures having cleared it
                // beforehand.
                textureNames.addAll(textureCache.getDirectoryImagePaths(directoryCategoryData.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return directoryCategoryData;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData directoryCategoryData) {
            super.onPostExecute(directoryCategoryData);
            showProgressDialog(false);
            // The border entry is added only after the cache check, so an empty cache still leads
            // to a download even for the first category.
            if (textureNames.size() > 0) {
                Collections.shuffle(textureNames);
                if (position == 0)
                    textureNames.add(0, "assets://border_00.png");
                showTextureList();
            } else {
                downloadTextures(position, directoryCategoryData);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a running download, dismisses the loading dialog, releases the data and
        // detaches the adapters before super.onDestroy(). Any exception is only printed, so the
        // super call is always reached.
        try {
            if (httpClient != null)
                httpClient.cancelRequests(getActivity(), true);
            if (progressDialog != null)
                progressDialog.dismiss();
            metaDataJson = null;
            responseType = null;
            metaData = null;
            textureNames.clear();
            textureAdapter.clear();
            textureGrid.removeAllViewsInLayout();
            textureGrid.setAdapter(null);
            directoryCategories.clear();
            directoryAdapter.clear();
            directoryList.removeAllViewsInLayout();
            directoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
