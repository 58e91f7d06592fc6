/*
 * Shows sticker images grouped into categories and returns the chosen one to the calling activity
 * in a "sticker_path" result extra. Categories come from a stored JSON string that is parsed at
 * creation. For each chosen category, image paths are first read from a local database on a
 * background task. Only when none are cached are they downloaded, parsed, saved to the database
 * and shown. The shared stickerPaths list is cleared before each load, refilled by whichever step
 * finds data, then shuffled and handed to the grid. A second path picks a gallery image, crops it,
 * erases it and returns the erased file, chained through request codes 292, 393 and 219 in
 * onActivityResult.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.DirectoryCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.StickerAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Relies on members inherited from LocalBaseActivity: setActivity/getActivity, permissionHelper,
 * the storage-permission helpers, processDirectAd and the ad hooks called in onCreate.
 */
public class StickerActivity extends LocalBaseActivity {

    private String logTag = this.getClass().getSimpleName();
    ImageLoader imageLoader;
    private DatabaseHelper stickerCache;
    /**
     * A single list shared by StickerIdsLoader, StickerListParser and the grid; it is appended to
     * on background threads and read on the UI thread after each task's onPostExecute.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Filled only by loadMetaData; onCreate finishes the activity when it stays empty and
     * otherwise loads its first entry.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private RecyclerView categoryList;
    private RecyclerView stickerGrid;
    private StickerAdapter stickerAdapter;
    private DirectoryCategoryAdapter categoryAdapter;
    private TextView noMediaText;
    private Dialog progressDialog;
    /**
     * Holds the stored category metadata in loadMetaData, and later the last downloaded response
     * body, which DirectoryResponseHandler sets and StickerListParser reads; null marks a missing
     * or failed response.
     */
    private String metaDataJson;
    /**
     * Reused for two different Gson type tokens: MetaDataCategory at startup, and a list of
     * strings when a download is parsed.
     */
    private Type metaDataType;
    private MetaDataCategory metaDataCategory;
    /**
     * Only one client is kept at a time; it is cancelled when a new category loads, before each
     * new download, and in onDestroy.
     */
    private com.loopj.android.http.AsyncHttpClient httpConnection;
    /**
     * Set from the picker result and read by handleSelectedImage to decide between cropping and a
     * toast.
     */
    private File selectedImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_sticker);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initImageLoader();
        stickerCache = new DatabaseHelper(getActivity());
        // Must run before the adapters are set up, so categories is already filled when handed to
        // categoryAdapter and checked at the end of this method.
        loadMetaData();
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);
        categoryList = (RecyclerView) findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity(), imageLoader);
        categoryList.setAdapter(categoryAdapter);
        // Set categories list
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        // Clicks are resolved from the clicked view's tag, not from the position; see
        // onCategoryClicked.
        categoryAdapter.setOnItemClickListener((position, view) -> onCategoryClicked(position, view));

        stickerGrid = (RecyclerView) findViewById(R.id.list_sticker);
        // Stickers are laid out in a two-column grid.
        stickerGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        stickerAdapter = new StickerAdapter(imageLoader);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setHasFixedSize(true);
        stickerAdapter.setItemClickListener((position, view) -> onStickerClicked(position, view));
        ((ImageView) findViewById(R.id.img_add_photo)).setOnClickListener(addPhotoListener);
        // With exactly one category the strip is hidden, since there is nothing to switch to, and
        // the first category is loaded either way. With none, the activity finishes without
        // setting a result, so the caller receives RESULT_CANCELED.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            loadStickers(categories.get(0));
            showNativeBannerAd();
            checkInterstitialAd();
        } else {
            finish();
        }
    }

    private void onCategoryClicked(int position, View view) {
        // The tag is set by the adapter; a view without a category tag is ignored, and position is
        // not used.
        DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
        if (directoryCategoryData != null) {
            loadStickers(directoryCategoryData);
        }
    }

    private void onStickerClicked(int position, View view) {
        String path = (String) view.getTag();
        // Empty or missing paths are ignored; otherwise the step that returns the path is handed
        // to processDirectAd.
        if (path != null && path.length() != 0) {
            processDirectAd(() -> returnStickerPath(path));
        }
    }

    private void returnStickerPath(String path) {
        Intent returnIntent = new Intent();
        // The caller reads the chosen sticker from "sticker_path"; the eraser branch of
        // onActivityResult returns its file under the same key.
        returnIntent.putExtra("sticker_path", path);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void refreshStickerList() {
        // Visibility is only changed when it differs: an empty or null list shows the no-media
        // text, and a non-empty one hides it.
        if (stickerPaths != null && stickerPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        stickerAdapter.setItems(stickerPaths);
    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result explicitly, so backing out never returns a sticker.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        // If this throws, imageLoader stays null and is passed to both adapters as it is.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                // The dialog is built once and reused; later calls only show it again if it is not
                // already showing.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot dismiss it while a load runs; only
                    // showProgress(false) or onDestroy closes it.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView messageText = (TextView) window.findViewById(R.id.txt_message);
                        messageText.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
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
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadMetaData() {
        // Cleared first, so a repeat call does not duplicate categories.
        categories.clear();
        metaDataJson = AppUtils.readString(getActivity(), "meta_data", "");
        // A missing or empty stored string leaves categories empty, which makes onCreate finish.
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaDataJson);
            metaDataType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
            }.getType();
            metaDataCategory = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser()
                    .fromJson(metaDataJson, metaDataType);
            // Only the sticker categories are kept; a null object, a null list or an empty list
            // adds nothing.
            if (metaDataCategory != null && metaDataCategory.stickers_categoryDatas != null && !metaDataCategory.stickers_categoryDatas.isEmpty()) {
                Logger.logDebug(logTag, "stickers_categoryDatas:" + metaDataCategory.stickers_categoryDatas.size());
                categories.addAll(metaDataCategory.stickers_categoryDatas);
            }
        }
    }

    private void loadStickers(DirectoryCategoryData categoryData) {
        try {
            // Cleared on the UI thread before the loader starts; the loader only appends, so
            // entries from the previous category never mix in. A download still running for that
            // category is cancelled, so it cannot replace the new list later.
            stickerPaths.clear();
            if (httpConnection != null) {
                httpConnection.cancelRequests(getActivity(), true);
            }
            // Each call starts a new task, which chooses between cached paths and
            // downloadStickers.
            new StickerIdsLoader(categoryData).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadStickers(DirectoryCategoryData categoryData) {
        // Without a network, a settings dialog is shown instead of a request, and no parser runs.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params;
                // A non-empty dir_path is joined to the id in a single parameter, so dir_path
                // "animals/" with category_id 7 sends "animals/7"; otherwise only the id is sent.
                if (categoryData.dir_path != null && categoryData.dir_path.length() != 0) {
                    params = RequestBuilder.buildSingleParams(categoryData.dir_path + categoryData.category_id);
                } else {
                    params = RequestBuilder.buildSingleParams(categoryData.category_id);
                }
                if (httpConnection != null) {
                    httpConnection.cancelRequests(getActivity(), true);
                }
                // A new client is built for each request; the previous one was cancelled just
                // above, so only one response handler is live.
                httpConnection = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpConnection, true);
                // The handler keeps the category, so the parsed paths are saved under the right
                // id.
                httpConnection.post(getActivity(), RequestBuilder.getDirectoryUrl(), params, new DirectoryResponseHandler(categoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private void onAddPhotoClick(View view) {
        checkPermissionAndPick();
    }

    private void checkPermissionAndPick() {
        // When permission is missing it is requested first; once it is granted,
        // onRequestPermissionsResult calls this method again and the picker opens.
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.REQUEST_STORAGE_PERMISSION);
        } else {
            openImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial does nothing and leaves the user on the sticker screen.
        if (requestCode == RequestCodes.REQUEST_STORAGE_PERMISSION && hasStoragePermission()) {
            checkPermissionAndPick();
        }
    }

    public void openImagePicker() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Request code 292 is matched in onActivityResult to resolve the returned content Uri
            // into a file path.
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Logger.logDebug(logTag, "tmp_fileUri : " + uri.getPath());
                    // Reset before resolving, so handleSelectedImage sees null and shows a toast
                    // when the Uri has no file path that can be resolved.
                    selectedImageFile = null;
                    String selectedImagePath = UriPathResolver.getPath(getActivity(), uri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedImageFile = new File(selectedImagePath);
                        Logger.logDebug(logTag, "fileUri : " + selectedImageFile.getAbsolutePath());
                    }
                }
                // Runs for every OK result, even without data, so the user always gets either the
                // crop screen or the missing-picture toast.
                handleSelectedImage();
            }
        } else if (requestCode == 393) {
            // A crop result needs both extras; only crop_path is used, and it becomes the input of
            // the eraser step.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                String cropPath = data.getStringExtra("crop_path");
                String imagePath = data.getStringExtra("image_path");
                if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
                    Logger.logDebug(logTag, "crop_path::" + cropPath);
                    Logger.logDebug(logTag, "image_path::" + imagePath);
                    try {
                        onImagePathSelected(cropPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 219) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path")) {
                String path = data.getStringExtra("erase_path");
                if (path != null && path.length() != 0) {
                    Logger.logDebug(logTag, "erase_path::" + path);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("sticker_path", "file:///" + path);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Field initialiser; it routes the add-photo button to the permission check before the picker
     * opens.
     */
    View.OnClickListener addPhotoListener = view -> onAddPhotoClick(view);

    public void handleSelectedImage() {
        // The file must still exist on disk; otherwise the flow ends in a toast instead of
        // cropping.
        if (selectedImageFile != null && selectedImageFile.exists()) {
            final String path = selectedImageFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + path);
            processDirectAd(() -> startCrop(path));
        } else {
            permissionHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void startCrop(String imagePath) {
        Intent cropIntent = new Intent(getActivity(), CropActivity.class);
        cropIntent.putExtra("image_uri", imagePath);
        // Request code 393 sends the crop result back to onActivityResult.
        startActivityForResult(cropIntent, 393);
    }

    public void onImagePathSelected(String file_path) {
        if (file_path != null && file_path.length() != 0) {
            Logger.logDebug(logTag, "file_path::" + file_path);
            // Like the other steps, the next screen is opened through processDirectAd.
            processDirectAd(() -> startEraser(file_path));
        } else {
            permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
        }
    }

    private void startEraser(String imagePath) {
        Intent eraserIntent = new Intent(getActivity(), EraserActivity.class);
        eraserIntent.putExtra("image_uri", imagePath);
        // Request code 219 sends the erased image back to onActivityResult, which returns it to
        // the caller.
        startActivityForResult(eraserIntent, 219);
    }

    @Override
    public void onDestroy() {
        // A running download is cancelled and the loading dialog dismissed, so neither outlives
        // the activity. Errors while releasing views and lists are swallowed so that
        // super.onDestroy always runs.
        try {
            if (httpConnection != null) {
                httpConnection.cancelRequests(getActivity(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // References are dropped and both adapters emptied and detached from their lists
            // before the base class tears down.
            metaDataJson = null;
            metaDataType = null;
            metaDataCategory = null;
            stickerPaths.clear();
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
            stickerAdapter.clearItems();
            stickerGrid.removeAllViewsInLayout();
            stickerGrid.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Receives the path list for one category; the library calls onStart, then onSuccess or
     * onFailure, then onFinish.
     */
    private class DirectoryResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Cleared so that a body left from an earlier response can never be parsed if this
            // request fails.
            metaDataJson = null;
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                byte[] responseBody) {
            try {
                // The charset name comes from a string resource; a decoding failure is only logged
                // and leaves metaDataJson null, as onStart set it.
                metaDataJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (metaDataJson.length() > 0) {
                    Logger.logDebug(logTag, "DirectoryResponceHandler response:" + metaDataJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            // onFinish follows both success and failure, so the parser always runs. After a
            // failure metaDataJson is null and nothing is parsed; the list stays as loadStickers
            // emptied it, so the grid shows the no-media text.
            super.onFinish();
            new StickerListParser(category).execute();
        }

        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                byte[] responseBody, Throwable error) {
            try {
                metaDataJson = null;
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // The dialog is hidden here, but the parser started from onFinish shows it again
                // and hides it when it is done.
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class StickerIdsLoader extends AsyncTask<Void, Void, DirectoryCategoryData> {

        DirectoryCategoryData category;

        StickerIdsLoader(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... voids) {
            try {
                // Appends to the list that loadStickers just cleared; a database error is logged
                // and treated as an empty cache.
                stickerPaths.addAll(stickerCache.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData category) {
            onCategoryLoaded(category);
        }

        /**
         * Called only from onPostExecute, so it runs on the UI thread.
         */
        protected void onCategoryLoaded(DirectoryCategoryData category) {
            super.onPostExecute(category);
            showProgress(false);
            if (stickerPaths.size() > 0) {
                // The order is shuffled on every load, so a cached category shows its stickers in
                // a different order each time.
                Collections.shuffle(stickerPaths);
                refreshStickerList();
            } else {
                // Nothing cached for this category yet, fetch it from the server
                downloadStickers(category);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class StickerListParser extends AsyncTask<Void, Void, Void> {

        DirectoryCategoryData category;

        StickerListParser(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null or empty body, after a failure or a decoding error, skips parsing and
                // leaves the list unchanged.
                if (metaDataJson != null && metaDataJson.length() > 0) {
                    Logger.logDebug(logTag, "response:" + metaDataJson);
                    metaDataType = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser()
                            .fromJson(metaDataJson, metaDataType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());
                        // Cleared only once a non-empty list has been parsed, so a bad or empty
                        // response keeps whatever the list already held.
                        stickerPaths.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // Each path goes to saveDirectory under category_id, the same id that
                            // StickerIdsLoader passes to getDirectoryImagePaths on later loads.
                            stickerCache.saveDirectory(category.category_id, directoryArrayList.get(i));
                            stickerPaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            onStickerListParsed(params);
        }

        protected void onStickerListParsed(Void params) {
            super.onPostExecute(params);
            showProgress(false);
            // Shuffled here too, so downloaded and cached lists are presented the same way.
            Collections.shuffle(stickerPaths);
            refreshStickerList();
        }
    }
}
