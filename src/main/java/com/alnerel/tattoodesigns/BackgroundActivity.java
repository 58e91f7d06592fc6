/*
 * Lets the user choose a background image and returns it to the calling screen. Categories are
 * read from stored metadata into a horizontal strip. The selected category's image paths fill a
 * two-column grid, loaded from the local database first and downloaded from the server only when
 * none are stored. The add-photo button instead checks storage permission, opens a picker and
 * sends the chosen file to CropActivity. Both routes return the path under "background_path". The
 * shared list backgroundPaths and the shared string responseText carry data between
 * CategoryLoadTask, BackgroundResponseHandler and ParseResponseTask.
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
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.BackgroundAdapter;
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
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick a background image from the stored or downloaded
 * categories, or crop one picked from the gallery.
 */

public class BackgroundActivity extends LocalBaseActivity {

    /**
     * Request code for CropActivity. onActivityResult uses it to tell a crop result from a gallery
     * result.
     */
    private final int CROP_ACTIVITY = 393;

    /**
     * Request code for the gallery picker started by openGallery and handled in onActivityResult.
     */
    private final int CHOOSE_FILE_CODE = 292;

    /**
     * Empty-state label. updateBackgroundList shows it only when backgroundPaths has no entries.
     */
    private TextView noMediaText;

    /**
     * Member variables
     */
    private String tag;
    private RecyclerView directoryList;
    private DirectoryCategoryAdapter directoryAdapter;
    private RecyclerView backgroundList;
    private BackgroundAdapter backgroundAdapter;
    /**
     * Shared list behind the grid. loadCategory clears it, CategoryLoadTask fills it from the
     * database and ParseResponseTask fills it from a download. The adapter receives this same list
     * object.
     */
    private ArrayList<String> backgroundPaths;
    /**
     * Categories from stored metadata. They are filled once by loadMetaData during onCreate,
     * before their count decides whether the activity stays open.
     */
    private ArrayList<DirectoryCategoryData> directories;
    private ImageLoader imageLoader;
    /**
     * Holds the stored metadata text in loadMetaData. Later it holds the downloaded response body,
     * which BackgroundResponseHandler writes and ParseResponseTask reads.
     */
    private String responseText;
    /**
     * Gson target type, reassigned before each parse: MetaDataCategory for metadata, a list of
     * strings for a category response.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    private DatabaseHelper categoryDb;
    /**
     * Image passed in by the caller under "image_path". It is put first in the grid, but only for
     * the category at index 0.
     */
    private String imagePath;
    /**
     * Replaced on each download and kept in this field so that loadCategory, a later download or
     * onDestroy can cancel its requests.
     */
    private AsyncHttpClient httpClient;

    /**
     * File resolved from the gallery result. startCrop reads it, and only an existing file is sent
     * on to cropping.
     */
    private File imageFile;

    /**
     * Loading dialog, created lazily by showProgressDialog and reused for every later load.
     */
    private Dialog progressDialog;

    /**
     * Constructor
     */
    public BackgroundActivity() {
        // Both lists are created here so that loadMetaData can append to directories in onCreate
        // before any adapter receives the list.
        this.tag = this.getClass().getSimpleName();
        this.backgroundPaths = new ArrayList<String>();
        this.directories = new ArrayList<DirectoryCategoryData>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_background);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().containsKey("image_path")) {
                this.imagePath = this.getIntent().getExtras()
                        .getString("image_path");
                if (imagePath != null && !imagePath.startsWith("https://") && !imagePath.startsWith("http://")) {
                    imagePath = "file:///" + imagePath;
                }
            }
        }
        // Order matters here. The image loader must exist before both adapters are built with it,
        // and loadMetaData must fill directories before the size check further down.
        this.initImageLoader();
        this.categoryDb = new DatabaseHelper(this.getActivity());
        this.loadMetaData();

        this.noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        this.noMediaText.setVisibility(View.GONE);

        this.directoryList = (RecyclerView) this.findViewById(R.id.list_directory_category);
        this.directoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.directoryAdapter = new DirectoryCategoryAdapter(this.getActivity(), this.imageLoader);

        this.directoryList.setAdapter(directoryAdapter);

        // The adapter gets the directories list itself, which now holds whatever loadMetaData
        // appended.
        this.directoryAdapter.setCategories(this.directories);

        this.directoryList.setHasFixedSize(true);

        this.directoryAdapter.setOnItemClickListener(this::onDirectorySelected);

        this.backgroundList = (RecyclerView) this.findViewById(R.id.list_background);
        this.backgroundList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        this.backgroundAdapter = new BackgroundAdapter(this.imageLoader);
        this.backgroundList.setAdapter(this.backgroundAdapter);
        this.backgroundList.setHasFixedSize(true);

        this.backgroundAdapter.setItemClickListener(this::onBackgroundSelected);

        ImageView addPhotoView = (ImageView) this.findViewById(R.id.img_add_photo);
        addPhotoView.setOnClickListener(this.addPhotoClickListener);

        // With no categories the activity closes at once. With exactly one, the strip is hidden
        // because there is nothing to switch to. In both remaining cases the first category is
        // loaded and the ads are set up.
        if (this.directories.size() != 0) {
            if (this.directories.size() == 1) {
                this.directoryList.setVisibility(View.GONE);
            } else {
                this.directoryList.setVisibility(View.VISIBLE);
            }
            this.loadCategory(0, this.directories.get(0));
            this.showNativeBannerAd();
            this.checkInterstitialAd();
        } else {
            this.finish();
        }
    }

    /**
     * The tapped category is read from the item view's tag. A view without a tag is ignored.
     */
    private void onDirectorySelected(int index, View v) {
        DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) v.getTag();
        if (directoryCategoryData != null) {
            this.loadCategory(index, directoryCategoryData);
        }
    }

    private void onBackgroundSelected(int position, View v) {
        String backgroundPath = (String) v.getTag();
        if (backgroundPath != null && backgroundPath.length() != 0) {
            if (backgroundPath.startsWith("file:///")) {
                backgroundPath = backgroundPath.replaceFirst("file:///", "");
            }
            Logger.logDebug(this.tag, "background_path::" + backgroundPath);
            final String selected = backgroundPath;
            // The result is set and the activity finished only inside the callback passed to
            // processDirectAd.
            this.processDirectAd(() -> this.finishWithBackground(selected));
        }
    }

    private void finishWithBackground(String backgroundPath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("background_path", backgroundPath.startsWith("http") ? backgroundPath : "file:///" + backgroundPath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Shows the empty-state label when the list is empty and hides it otherwise, then hands the
     * same list to the adapter.
     */
    private void updateBackgroundList() {

        if (this.backgroundPaths != null && this.backgroundPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }

        this.backgroundAdapter.setPaths(this.backgroundPaths);
    }

    @Override
    public void onBackPressed() {
        // The canceled result is set before super.onBackPressed() finishes the activity, so the
        // caller sees the cancel.
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Takes the shared ImageLoader instance. A failure is only logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Passing true creates the dialog once, with no title, a transparent background, the loading
     * text and a custom spinner, and shows it if it is not already showing. Passing false cancels
     * and hides it if it exists. Every error is logged and never thrown, so a dialog problem
     * cannot stop a load or parse step.
     */
    private void showProgressDialog(boolean isLoading) {
        try {
            if (isLoading) {

                try {
                    if (this.progressDialog == null) {
                        this.progressDialog = new Dialog(this.getActivity());
                        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.progressDialog.setContentView(R.layout.custom_dialog_progress);
                        this.progressDialog.setCancelable(false);
                        Window window = this.progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView messageView = (TextView) window.findViewById(R.id.txt_message);
                            messageView.setText(this.getString(R.string.loading));
                            ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                            progressBar.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    if (!this.progressDialog.isShowing()) {
                        this.progressDialog.show();
                    }
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
            } else {
                try {
                    if (this.progressDialog != null) {
                        this.progressDialog.cancel();
                        this.progressDialog.hide();
                    }
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Reads the "meta_data" string, with "" as the default, and parses it into MetaDataCategory.
     * Its background categories are appended to directories. A missing, empty or unparseable value
     * leaves directories empty, which makes onCreate finish the activity.
     */
    private void loadMetaData() {
        this.responseText = AppUtils.readString(this.getActivity(),
                "meta_data", "");
        if (this.responseText != null && this.responseText.length() > 0) {
            Logger.logDebug(this.tag, "response:" + this.responseText);
            this.responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            this.metaData = new JsonParser().fromJson(this.responseText,
                    this.responseType);
            if (this.metaData != null
                    && this.metaData.background_categoryDatas != null && !this.metaData.background_categoryDatas.isEmpty()) {
                Logger.logDebug(this.tag, "background_categoryDatas:"
                        + this.metaData.background_categoryDatas.size());
                this.directories.addAll(this.metaData.background_categoryDatas);
            }
        }
    }

    /**
     * Starts loading a category: it clears the shared list, cancels any running download and
     * starts CategoryLoadTask. The task asks downloadCategory to fetch data only when the database
     * has nothing for this category.
     */
    private void loadCategory(int index, DirectoryCategoryData categoryData) {
        try {
            // CategoryLoadTask and ParseResponseTask append to this shared list. Clearing it here
            // keeps paths from the previously selected category out of the new one, and a download
            // still running for that category is cancelled so it cannot replace the new list later.
            this.backgroundPaths.clear();
            if (this.httpClient != null) {
                this.httpClient.cancelRequests(this.getActivity(), true);
            }
            new CategoryLoadTask(index, categoryData)
                    .execute();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Without a network, a settings dialog is shown and nothing is requested. Otherwise the
     * request id joins dir_path and category_id, so dir_path "bg/" with id "12" gives "bg/12", and
     * an empty dir_path gives just "12". Any earlier client is cancelled before a new one replaces
     * it.
     */
    private void downloadCategory(int index, DirectoryCategoryData categoryData) {
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            try {
                String packageId;
                if (categoryData.dir_path != null && categoryData.dir_path.length() != 0) {
                    packageId = categoryData.dir_path + categoryData.category_id;
                } else {
                    packageId = categoryData.category_id;
                }
                RequestParams params = RequestBuilder.buildSingleParams(packageId);
                if (this.httpClient != null) {
                    this.httpClient.cancelRequests(this.getActivity(), true);
                }
                this.httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                // The handler carries the index and category through to ParseResponseTask. The
                // index decides whether imagePath is put first, and the category id is the key for
                // saving paths.
                this.httpClient.post(this.getActivity(), RequestBuilder.getDirectoryUrl(), params, new BackgroundResponseHandler(index, categoryData));
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        } else {
            this.permissionHelper
                    .showSettingsDialog(
                            this.getActivity(),
                            this.getString(R.string.title_connection),
                            this.getString(R.string.msg_connection_not_available),
                            false);
        }
    }

    /**
     * Click handler for the add-photo image, bound to onAddPhotoClicked.
     */
    View.OnClickListener addPhotoClickListener = this::onAddPhotoClicked;

    private void onAddPhotoClicked(View v) {
        this.checkPermissionAndPick();
    }

    /**
     * Opens the gallery right away when storage permission is held. Otherwise it requests the
     * permission, and the flow continues in onRequestPermissionsResult.
     */
    private void checkPermissionAndPick() {

        if (hasStoragePermission()) {
            this.openGallery();
        } else {
            requestStoragePermission(RequestCodes.PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the permission again instead of reading grantResults. If it is now granted, the
        // pick flow restarts and opens the gallery. If it is denied, nothing happens.
        if (requestCode == RequestCodes.PERMISSION_STORAGE) {
            if (hasStoragePermission()) {
                this.checkPermissionAndPick();
            }
        }
    }

    public void openGallery() {
        try {
            // Open normal file browser.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            this.startActivityForResult(intent, this.CHOOSE_FILE_CODE);
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CHOOSE_FILE_CODE:
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        if (data.getData() != null) {
                            Uri uri = data.getData();
                            Logger.logDebug(this.tag, "tmp_fileUri : "
                                    + uri.getPath());
                            // imageFile is cleared before resolving. If the URI does not resolve
                            // to a path, startCrop finds no file and shows a toast.
                            imageFile = null;
                            String filePath = UriPathResolver.getPath(
                                    this.getActivity(), uri);
                            if (filePath != null && filePath.length() != 0) {
                                Logger.logDebug(this.tag, "selectedImagePath : " + filePath);
                                imageFile = new File(filePath);
                                Logger.logDebug(this.tag, "fileUri : " + imageFile.getAbsolutePath());
                            }
                        }
                    }

                    // Runs for every successful gallery result. startCrop itself decides between
                    // cropping and the "picture does not exist" toast.
                    this.startCrop();
                }
                break;

            case CROP_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null
                            && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {


                        String croped_path = data.getStringExtra("crop_path");
                        String image_path = data.getStringExtra("image_path");

                        if (croped_path != null && croped_path.length() != 0
                                && image_path != null && image_path.length() != 0) {
                            Logger.logDebug(this.tag, "crop_path::" + croped_path);
                            Logger.logDebug(this.tag, "image_path::" + image_path);
                            try {

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("background_path", "file:///" + croped_path);

                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only a file that still exists is cropped, and its absolute path is sent on to CropActivity
     * through the processDirectAd callback. A missing file gives a toast instead.
     */
    public void startCrop() {
        if (imageFile != null && imageFile.exists()) {
            final String file_path = imageFile.getAbsolutePath();
            Logger.logDebug(this.tag, "file_path::" + file_path);
            this.processDirectAd(()-> this.openCrop(file_path));
        } else {
            this.permissionHelper.showToast(this.getActivity(), this.getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * CropActivity receives the absolute path under "image_uri" and answers with CROP_ACTIVITY.
     */
    private void openCrop(String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_uri", file_path);
        startActivityForResult(intent, this.CROP_ACTIVITY);
    }

    @Override
    public void onDestroy() {
        // The lists are emptied and both lists lose their adapters before super.onDestroy().
        // Errors are printed so teardown still reaches super.
        try {
            // A running download is cancelled and the loading dialog dismissed, so neither outlives
            // the activity.
            if (this.httpClient != null) {
                this.httpClient.cancelRequests(this.getActivity(), true);
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.responseText = null;
            this.responseType = null;
            this.metaData = null;
            this.backgroundPaths.clear();
            this.backgroundAdapter.clear();
            this.backgroundList.removeAllViewsInLayout();
            this.backgroundList.setAdapter(null);
            this.directories.clear();
            this.directoryAdapter.clear();
            this.directoryList.removeAllViewsInLayout();
            this.directoryList.setAdapter(null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Receives one category download. It stores the raw body in responseText and always hands off
     * to ParseResponseTask, which gets the same index and category.
     */
    private class BackgroundResponseHandler extends AsyncHttpResponseHandler {

        int index;
        DirectoryCategoryData category;

        BackgroundResponseHandler(int index, DirectoryCategoryData category) {
            super();
            this.category = category;
            this.index = index;
        }

        @Override
        public void onStart() {
            super.onStart();
            // responseText is cleared at the start, so a body left from an earlier request is
            // never parsed for this category.
            responseText = null;
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // On success the response is kept in the shared responseText field, which
                // ParseResponseTask reads. If decoding throws, responseText stays null, as onStart
                // left it.
                responseText = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseText.length() > 0) {
                    Logger.logDebug(tag, "DirectoryResponceHandler response:" + responseText);
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }

        @Override
        public void onFinish() {
            // onFinish runs after both success and failure, so ParseResponseTask always starts.
            // After a failure responseText is null, so the task only hides the dialog and
            // refreshes the grid. For index 0 that grid holds just imagePath; otherwise it is
            // empty and the label shows.
            super.onFinish();
            new ParseResponseTask(this.index, this.category)
                    .execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                responseText = null;
                Logger.logDebug(tag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseResponseTask extends AsyncTask<Void, Void, Void> {

        int index;
        DirectoryCategoryData category;

        ParseResponseTask(int index, DirectoryCategoryData category) {
            super();
            this.category = category;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Each path is saved under the category id before it is added to the list. The
                // next load of this category then finds it in the database and needs no download.
                // The list is cleared first so it holds only this response.
                if (responseText != null && responseText.length() > 0) {
                    Logger.logDebug(tag, "response:" + responseText);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new JsonParser().fromJson(responseText, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(tag, "directoryArrayList:" + directoryArrayList.size());
                        backgroundPaths.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {

                            categoryDb.saveDirectory(category.category_id, directoryArrayList.get(i));

                            backgroundPaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            showProgressDialog(false);

            // The shuffle runs before imagePath is added, so the caller's image always stays
            // first. For example, [a, b, c] may become [c, a, b], and with imagePath p the list
            // becomes [p, c, a, b].
            Collections.shuffle(backgroundPaths);

            if (this.index == 0 && imagePath != null
                    && imagePath.length() != 0) {
                backgroundPaths.add(0, imagePath);
            }

            updateBackgroundList();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask<Void, Void, DirectoryCategoryData> {

        int index;
        DirectoryCategoryData category;

        CategoryLoadTask(int index, DirectoryCategoryData category) {
            super();
            this.category = category;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... args) {
            try {
                // Appends rather than replaces; loadCategory has already emptied the list. A
                // database error is logged and leaves the list empty, which leads to a download.
                backgroundPaths.addAll(categoryDb.getDirectoryImagePaths(category.category_id));
            } catch (Exception exception) {
                Logger.logException(exception);
            }
            // The category is returned even after an error, so onDirectoryLoaded always has one to
            // download.
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData result) {
            onDirectoryLoaded(result);
        }

        // Shows the stored paths, or downloads the category when none are stored
        protected void onDirectoryLoaded(DirectoryCategoryData category) {
            super.onPostExecute(category);
            showProgressDialog(false);
            // A non-empty list is shuffled, gets imagePath first for index 0, and is shown. An
            // empty list goes to downloadCategory, which fills it through
            // BackgroundResponseHandler and ParseResponseTask.
            if (backgroundPaths.size() > 0) {

                Collections.shuffle(backgroundPaths);

                if (this.index == 0 && imagePath != null
                        && imagePath.length() != 0) {
                    backgroundPaths.add(0, imagePath);
                }

                updateBackgroundList();
            } else {
                downloadCategory(this.index, category);
            }
        }
    }
}
