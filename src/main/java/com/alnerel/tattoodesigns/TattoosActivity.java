/*
 * Lets the user pick a tattoo image and returns its path to the calling activity under the
 * "tattoos_path" extra. The image comes either from categories listed in stored meta data or from
 * the user's own gallery photo. Each category load first reads cached paths from the local
 * database on a background task, and posts a request to the directory URL only when none are
 * cached. The response handler keeps the body in directoryResponse, and its onFinish starts a
 * second task that parses it as a list of strings, stores each path in the database and shows the
 * shuffled list in a two-column grid. The gallery route chains three activity results (pick, crop
 * and erase), each step passed as a callback to processDirectAd, and returns the erased file's
 * path. The inner tasks and the handler share the progress dialog, tattooPaths and
 * directoryResponse.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.TattooAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen state lives in fields that the inner tasks and the HTTP handler read and write directly,
 * rather than passing results through return values.
 */
public class TattoosActivity extends LocalBaseActivity {
    private ImageLoader imageLoader;
    /**
     * Log tag taken from the runtime class name.
     */
    private String tag = getClass().getSimpleName();
    private RecyclerView tattoosRecycler;
    private TattooAdapter tattooAdapter;
    private RecyclerView categoryRecycler;
    private DirectoryCategoryAdapter categoryAdapter;

    /**
     * Replaced on each download and kept so that a new category load or onDestroy can cancel
     * requests tied to this activity's context.
     */
    private AsyncHttpClient downloader;
    /**
     * Reused for two target types: MetaDataCategory in loadMetaData and ArrayList<String> in
     * TattoosLoadTask.
     */
    private Type listType;
    private Dialog progressDialog;
    private MetaDataCategory metaData;
    /**
     * File behind the last gallery pick. It is null when the picked Uri could not be resolved to a
     * path, which makes cropSelectedImage show a toast instead of cropping.
     */
    private File selectedImageFile;

    private TextView noMediaText;
    /**
     * First holds the stored meta data JSON, then each directory response body. It is null while a
     * request is starting or after one failed.
     */
    private String directoryResponse;
    /**
     * The single list the grid shows. It is cleared on every category load, filled by whichever
     * task runs, then shuffled and handed to tattooAdapter.
     */
    private ArrayList<String> tattooPaths = new ArrayList<>();
    /**
     * Filled only by loadMetaData; the first entry is loaded on start.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    /**
     * Cache of image paths per category_id, written by TattoosLoadTask and read by
     * DirectoryLoadTask.
     */
    private DatabaseHelper directoryStore;

    /**
     * Held in a field so the add-photo button routes to onAddPhotoClick.
     */
    View.OnClickListener addPhotoClickListener = v -> onAddPhotoClick(v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);

        setContentView(R.layout.activity_tattoos);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run before the adapters are built, since both receive the loader; if getInstance
        // throws, they get null.
        initImageLoader();
        directoryStore = new DatabaseHelper(getActivity());
        // Fills categories before the category adapter receives the list and before the size check
        // below decides whether the activity stays open.
        loadMetaData();

        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryRecycler = findViewById(R.id.list_directory_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new DirectoryCategoryAdapter(getActivity(), imageLoader);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryRecycler.setHasFixedSize(true);
        // Both click handlers read the item from the clicked view's tag, not from the position
        // argument.
        categoryAdapter.setOnItemClickListener((i, v) -> onCategoryClick(i, v));

        tattoosRecycler = findViewById(R.id.list_tattoos);
        tattoosRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        tattooAdapter = new TattooAdapter(imageLoader);
        tattoosRecycler.setAdapter(tattooAdapter);
        tattoosRecycler.setHasFixedSize(true);
        tattooAdapter.setOnItemClickListener((i, v) -> onTattooClick(i, v));

        ImageView imgAddPhoto = findViewById(R.id.img_add_photo);
        imgAddPhoto.setOnClickListener(addPhotoClickListener);

        // With no categories there is nothing to show, so the activity closes at once. With
        // exactly one, the horizontal category strip is hidden because there is nothing to switch
        // to. For example, three categories show the strip and load categories.get(0).
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryRecycler.setVisibility(View.GONE);
            } else {
                categoryRecycler.setVisibility(View.VISIBLE);
            }

            loadTattoos(categories.get(0));
            showNativeBannerAd();
            checkInterstitialAd();
        } else {
            finish();
        }
    }

    private void onCategoryClick(int position, View clickedView) {
        // A view without a DirectoryCategoryData tag is ignored.
        DirectoryCategoryData category = (DirectoryCategoryData) clickedView.getTag();
        if (category != null) {
            loadTattoos(category);
        }
    }

    private void onTattooClick(int position, View clickedView) {
        String imagePath = (String) clickedView.getTag();
        // Missing or empty tags are ignored, so an empty path is never returned to the caller.
        if (imagePath != null && imagePath.length() != 0) {
            // The result is set only when processDirectAd invokes this callback.
            processDirectAd(() -> returnResult(imagePath));
        }
    }

    private void returnResult(String imagePath) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tattoos_path", imagePath);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void updateTattooList() {
        // An empty list shows the no-media text; the visibility checks only avoid redundant
        // setVisibility calls.
        if (tattooPaths != null && tattooPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        // The adapter gets the list even when it is empty, so the previous grid contents are
        // replaced.
        tattooAdapter.setPaths(tattooPaths);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives RESULT_CANCELED when the user backs out.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows (true) or dismisses (false) a loading dialog. The dialog
     * is built once, is not cancelable, and is reused on later calls. Showing is skipped if it is
     * already visible.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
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
            } else {
                if (progressDialog != null) {
                    // Cancel then hide keeps the dialog object in progressDialog, so the next show
                    // reuses it; only onDestroy dismisses it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadMetaData() {
        // Cleared first so a repeat call does not duplicate categories.
        categories.clear();

        // Reads the meta data saved under the meta_data key. The empty default means a missing
        // entry leaves categories empty, and onCreate then finishes.
        directoryResponse = AppUtils.readString(getActivity(), "meta_data", "");
        if (directoryResponse != null && directoryResponse.length() > 0) {
            Logger.logDebug(tag, "response:" + directoryResponse);

            listType = new TypeToken<MetaDataCategory>() {
            }.getType();
            // Only tattoos_categoryDatas is used; a null result or an empty list also leaves
            // categories empty.
            metaData = new JsonParser().fromJson(directoryResponse, listType);

            if (metaData != null && metaData.tattoos_categoryDatas != null && !metaData.tattoos_categoryDatas.isEmpty()) {
                Logger.logDebug(tag, "tattoos_categoryDatas:" + metaData.tattoos_categoryDatas.size());
                categories.addAll(metaData.tattoos_categoryDatas);
            }
        }
    }

    private void loadTattoos(DirectoryCategoryData category) {
        try {
            // Cleared before the task starts so paths from the previous category never mix with
            // the new ones.
            tattooPaths.clear();
            // A download still running for an earlier category would replace this one's list.
            if (downloader != null) {
                downloader.cancelRequests(getActivity(), true);
            }
            // A new task is created on each call because an AsyncTask instance can only be
            // executed once.
            new DirectoryLoadTask(category).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadDirectory(DirectoryCategoryData category) {
        // Without a network, the settings dialog is shown, no request is made and nothing fills
        // the grid for this category.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                String directory;
                // The request path is dir_path followed directly by category_id, with no separator
                // added. For example, dir_path "art/" and id "rose" give "art/rose"; without
                // dir_path the path is just the id.
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    directory = category.dir_path + category.category_id;
                } else {
                    directory = category.category_id;
                }

                RequestParams params = RequestBuilder.buildSingleParams(directory);

                // A second cancel here covers any request started between loadTattoos and this
                // point.
                if (downloader != null) {
                    downloader.cancelRequests(getActivity(), true);
                }

                downloader = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), downloader, true);
                // The handler carries the category so the parsed paths are saved under its id.
                downloader.post(getActivity(), RequestBuilder.getDirectoryUrl(), params, new DirectoryResponseHandler(category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            permissionHelper.showSettingsDialog(getActivity(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),
                    false);
        }
    }

    /**
     * Starts the permission check and gallery pick for the add-photo button.
     */
    private void onAddPhotoClick(View v) {
        checkPermissionAndPick();
    }

    private void checkPermissionAndPick() {
        // If permission is granted, the gallery opens directly. Otherwise it is requested, and
        // onRequestPermissionsResult resumes the flow.
        if (hasStoragePermission()) {
            openGallery();
        } else {
            requestStoragePermission(RequestCodes.PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RequestCodes.PERMISSION_REQUEST) {
            // Re-checks the permission instead of reading grantResults; a denial ends the flow
            // silently.
            if (hasStoragePermission()) {
                checkPermissionAndPick();
            }
        }
    }

    public void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // 292 is matched in onActivityResult, which then starts cropping.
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
                    Logger.logDebug(tag, "tmp_fileUri : " + uri.getPath());

                    // Reset first so a file from an earlier pick cannot be cropped when this Uri
                    // does not resolve to a path.
                    selectedImageFile = null;
                    String selectedImagePath = UriPathResolver.getPath(getActivity(), uri);

                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logDebug(tag, "selectedImagePath : " + selectedImagePath);

                        selectedImageFile = new File(selectedImagePath);

                        Logger.logDebug(tag, "fileUri : " + selectedImageFile.getAbsolutePath());
                    }
                }
                // Called even when no path was resolved; cropSelectedImage then shows the
                // not-in-memory toast.
                cropSelectedImage();
            }
        } else if (requestCode == 393) {
            // Both extras must be present, but only crop_path is passed on to the eraser.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                String cropPath = data.getStringExtra("crop_path");
                String imagePath = data.getStringExtra("image_path");

                if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
                    Logger.logDebug(tag, "crop_path::" + cropPath);
                    Logger.logDebug(tag, "image_path::" + imagePath);
                    try {
                        onImagePathSelected(cropPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 219) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path")) {
                String erase_path = data.getStringExtra("erase_path");
                if (erase_path != null && erase_path.length() != 0) {
                    Logger.logDebug(tag, "erase_path::" + erase_path);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("tattoos_path", "file:///" + erase_path);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    }

    public void cropSelectedImage() {
        // The file must still exist on disk; a resolved path to a missing file also gives the
        // toast.
        if (selectedImageFile != null && selectedImageFile.exists()) {
            String file_path = selectedImageFile.getAbsolutePath();
            Logger.logDebug(tag, "file_path::" + file_path);

            processDirectAd(() -> openCrop(file_path));
        } else {
            permissionHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void openCrop(String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_uri", file_path);
        // onActivityResult reads crop_path and image_path from the result delivered under 393.
        startActivityForResult(intent, 393);
    }

    public void onImagePathSelected(String file_path) {
        if (file_path != null && file_path.length() != 0) {
            Logger.logDebug(tag, "file_path::" + file_path);

            processDirectAd(() -> openEraser(file_path));
        } else {
            permissionHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
        }
    }

    private void openEraser(String file_path) {
        Intent intent = new Intent(getActivity(), EraserActivity.class);
        intent.putExtra("image_uri", file_path);
        // 219 is matched in onActivityResult, which expects an erase_path extra and then finishes
        // with it.
        startActivityForResult(intent, 219);
    }

    /**
     * Cancels a running download, dismisses the loading dialog, clears data and detaches both
     * adapters first. Any exception there is swallowed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (downloader != null) {
                downloader.cancelRequests(getActivity(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            directoryResponse = null;
            listType = null;
            metaData = null;
            tattooPaths.clear();
            categories.clear();

            // If an earlier step here throws, the remaining detach steps are skipped.
            categoryAdapter.clear();
            categoryRecycler.removeAllViewsInLayout();
            categoryRecycler.setAdapter(null);

            tattooAdapter.clear();
            tattoosRecycler.removeAllViewsInLayout();
            tattoosRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class DirectoryLoadTask extends AsyncTask<Void, Void, DirectoryCategoryData> {
        /**
         * Returned unchanged from doInBackground, so onPostExecute knows which category to
         * download when the cache is empty.
         */
        DirectoryCategoryData category;

        DirectoryLoadTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the database read starts.
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... voids) {
            try {
                // Appends cached paths for this category_id to the shared list that loadTattoos
                // just cleared. A failing read leaves the list empty, which leads to a download.
                tattooPaths.addAll(directoryStore.getDirectoryImagePaths(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }

            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData category) {
            onDirectoryLoaded(category);
        }

        protected void onDirectoryLoaded(DirectoryCategoryData category) {
            super.onPostExecute(category);
            showProgressDialog(false);
            // Cached paths are shown without any network call. Only an empty cache triggers
            // downloadDirectory, whose handler shows the dialog again in onStart.
            if (tattooPaths.size() > 0) {
                Collections.shuffle(tattooPaths);
                updateTattooList();
            } else {
                downloadDirectory(category);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TattoosLoadTask extends AsyncTask<Void, Void, Void> {
        DirectoryCategoryData category;

        TattoosLoadTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null or empty body, as after onFailure, skips parsing. The grid then ends up
                // empty and the no-media text shows.
                if (directoryResponse != null && directoryResponse.length() > 0) {
                    Logger.logDebug(tag, "response:" + directoryResponse);

                    listType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // Expects a JSON array of strings. For example, ["a.png","b.png"] saves two
                    // rows under category_id and puts both paths into tattooPaths.
                    ArrayList<String> directoryArrayList = new JsonParser().fromJson(directoryResponse, listType);

                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.logDebug(tag, "directoryArrayList:" + directoryArrayList.size());
                        // Cleared again so only this response's paths remain; a parsed but empty
                        // list leaves tattooPaths untouched.
                        tattooPaths.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            directoryStore.saveDirectory(category.category_id, directoryArrayList.get(i));
                            tattooPaths.add(directoryArrayList.get(i));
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
            onTattoosLoaded(aVoid);
        }

        protected void onTattoosLoaded(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgressDialog(false);
            // Runs even when nothing was parsed. Shuffling an empty list changes nothing, and
            // updateTattooList then shows the no-media text.
            Collections.shuffle(tattooPaths);
            updateTattooList();
        }
    }

    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {
        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Cleared at the start so a failed or undecodable request leaves null for
            // TattoosLoadTask instead of an older body.
            directoryResponse = null;
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decoded with the charset named by the lbl_utf8 string resource; an exception
                // leaves directoryResponse null.
                directoryResponse = new String(responseBody, getString(R.string.lbl_utf8));
                if (directoryResponse.length() > 0) {
                    Logger.logDebug(tag, "DirectoryResponceHandler response:" + directoryResponse);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish, not onSuccess, starts the parse step, so TattoosLoadTask runs after every
            // finished request. directoryResponse holds this request's body, or null when it
            // failed or could not be decoded, since onStart cleared it.
            new TattoosLoadTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // The dialog is hidden here, but onFinish still follows, and TattoosLoadTask shows
                // and hides it again.
                directoryResponse = null;
                Logger.logDebug(tag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
