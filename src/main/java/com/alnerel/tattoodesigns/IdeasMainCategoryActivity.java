/*
 * Shows the top-level idea categories, loading them from a locally saved JSON copy first and going
 * to the network only when that copy yields no categories. On create, LoadCacheTask parses the
 * saved text on a background thread. If it yields no categories, fetchCategories sends a GET whose
 * IdeasResponseHandler only stores the raw body; its onFinish then starts FetchIdeasTask to parse
 * and save it. The fields responseBody and categories are written on background threads and read
 * back on the UI thread in each task's onPostExecute, which calls updateView. A tapped category
 * opens either the sub-category screen or the ideas list, and an image result coming back from
 * either screen is passed up to this activity's own caller.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.IdeasCategoryDataList;
import com.android.objects.IdeasMainCategoryData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.IdeaCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import cz.msebera.android.httpclient.Header;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IdeasMainCategoryActivity extends LocalBaseActivity {

    /**
     * Tag passed to Logger so debug lines show the concrete class name.
     */
    private String logTag = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private TextView noMediaView;

    private IdeaCategoryAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * Filled only by the two background tasks, which clear it and then refill it, and shown by
     * updateView on the UI thread.
     */
    private ArrayList<IdeasMainCategoryData> categories = new ArrayList<>();

    private AsyncHttpClient client;
    private Dialog progressDialog;

    /**
     * Raw JSON text shared across threads: set by LoadCacheTask from storage or by onSuccess from
     * the network, then read by FetchIdeasTask.
     */
    private String responseBody;
    private Type responseType;
    private IdeasCategoryDataList response;

    /**
     * Decodes and stores the body only; parsing happens later in FetchIdeasTask, which onFinish
     * starts.
     */
    private class IdeasResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // Shows the loading dialog for the request; FetchIdeasTask asks for it again, which
            // does nothing while it is still showing.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers,
                              final byte[] responseBody) {
            try {
                // The charset name comes from a string resource; if decoding throws, the catch
                // logs it and responseBody keeps its earlier value.
                IdeasMainCategoryActivity.this.responseBody = new String(responseBody, getString(R.string.lbl_utf8));
                if (IdeasMainCategoryActivity.this.responseBody.length() > 0) {
                    Logger.logDebug(logTag,
                            "IdeasResponceHandler response:" + IdeasMainCategoryActivity.this.responseBody);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both onSuccess and onFailure, so parsing always follows the
            // request; after a failure FetchIdeasTask sees whatever responseBody held before the
            // request.
            new FetchIdeasTask().execute();
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers,
                              final byte[] responseBody, final Throwable error) {
            try {
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // Hides the dialog, but FetchIdeasTask, started from onFinish, shows it again
                // until parsing ends.
                showProgressDialog(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Parses the network body, saves it when valid and refreshes the list.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchIdeasTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(logTag, "response:" + responseBody);
                    // An anonymous TypeToken subclass captures the full type so the parser knows
                    // what to build.
                    responseType = new TypeToken<IdeasCategoryDataList>() {
                    }.getType();
                    response = new JsonParser()
                            .fromJson(responseBody, responseType);
                    // Accepted only when statuscode is 1 and the list is non-empty; otherwise
                    // categories and the saved copy stay as they were, and updateView shows the
                    // empty view if the list is still empty.
                    if (response != null && response.statuscode == 1 && response.ideasMainCategoryData != null
                            && !response.ideasMainCategoryData.isEmpty()) {
                        // Saves the raw text under the key LoadCacheTask and the sub-category
                        // screen read, so later launches skip the network.
                        AppUtils.saveString(getActivity(), "my_ideas_category_data", responseBody);
                        categories.clear();
                        categories.addAll(response.ideasMainCategoryData);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            updateView();
        }
    }

    /**
     * Cache-first loader: fills categories from the saved JSON and decides in onPostExecute
     * whether a network fetch is needed.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // The "" default means nothing saved fails the length check, leaving categories
                // empty so onPostExecute calls fetchCategories.
                responseBody = AppUtils.readString(getActivity(), "my_ideas_category_data", "");
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(logTag, "response:" + responseBody);
                    responseType = new TypeToken<IdeasCategoryDataList>() {
                    }.getType();
                    response = new JsonParser()
                            .fromJson(responseBody, responseType);
                    if (response != null && response.statuscode == 1 && response.ideasMainCategoryData != null
                            && !response.ideasMainCategoryData.isEmpty()) {
                        categories.clear();
                        categories.addAll(response.ideasMainCategoryData);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // For example, a saved copy with 5 categories is shown at once and no request is sent;
            // a missing or rejected copy leaves size 0 and triggers the fetch.
            if (categories.size() > 0) {
                updateView();
            } else {
                fetchCategories();
            }
        }
    }

    /**
     * Builds the list before starting LoadCacheTask, because that task's onPostExecute uses
     * adapter, recyclerView and noMediaView.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_ideas_main_category);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initImageLoader();
        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.list_ideas_category);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new IdeaCategoryAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Clicks are handled by onItemClicked, which reads the category from the clicked view's
        // tag.
        adapter.setOnItemClickListener((position, view) -> onItemClicked(position,view));
        try {
            categories.clear();
            // execute is called on the UI thread, so onPreExecute shows the dialog before the
            // background read starts.
            new LoadCacheTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        showNativeAd();
        checkInterstitialAd();
    }

    private void onItemClicked(int position, View view) {
        // Uses the IdeasMainCategoryData stored in the view's tag rather than indexing categories
        // by position; a view with no tag is ignored.
        IdeasMainCategoryData category = (IdeasMainCategoryData)view.getTag();
        if (category != null) {
            // Categories with sub-categories go to IdeasSubCategoryActivity, which finds this
            // parent_id again in the saved JSON.
            if(category.ideasCategoryDataArrayList != null && !category.ideasCategoryDataArrayList.isEmpty()) {
                Intent intent = new Intent(getActivity(), IdeasSubCategoryActivity.class);
                intent.putExtra("parent_id", category.category_id);
                startActivityForResult(intent, RequestCodes.REQUEST_CODE);
            } else {
                // With no sub-categories, the ideas list is opened through processDirectAd, with
                // openIdeasList passed in as the callback.
                processDirectAd(()-> openIdeasList(category));
            }
        }
    }

    /**
     * Opens the ideas list for one category; any result comes back through onActivityResult under
     * RequestCodes.REQUEST_CODE.
     */
    private void openIdeasList(IdeasMainCategoryData category) {
        Intent intent = new Intent(getActivity(), IdeasListActivity.class);
        intent.putExtra("category_id", category.category_id);
        startActivityForResult(intent, RequestCodes.REQUEST_CODE);
    }

    private void initImageLoader() {
        try {
            // If getInstance throws, imageLoader stays null and the adapter is built with null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows either the list or the empty view, depending on whether categories holds any entries.
     */
    private void updateView() {
        if (categories.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }

        } else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        }

        // Runs in both branches, so the adapter is also given the list when it is empty.
        adapter.setCategories(categories);
    }

    /**
     * Shows or hides the loading progress dialog.
     *
     * @param show true to show the dialog, false to dismiss it
     */
    private void showProgressDialog(final boolean show) {
        // This only shows or hides the loading dialog. The dialog is built once
        // and reused, and it is not cancelable, so only a call with false dismisses it.
        try {
            if (show) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        final Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                            final TextView txtMessage = (TextView) window
                                    .findViewById(R.id.txt_message);
                            txtMessage.setText(getString(R.string.loading));
                            final ProgressBar matProgress = (ProgressBar) window
                                    .findViewById(R.id.custom_progress);
                            matProgress
                                    .setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Requests the category JSON when the network is up; otherwise it shows the connection
     * settings dialog and sends nothing.
     */
    private void fetchCategories() {
        // Check for network connectivity
        final boolean netStatus = AppUtils
                .isNetworkAvailable(getActivity());
        if (netStatus) {
            try {
                if (client != null) {
                    // Cancels any earlier request, so an older handler cannot run onFinish and
                    // start another FetchIdeasTask.
                    client.cancelRequests(getActivity(), true);
                }
                // The two ports are the plain HTTP and HTTPS ports the client uses.
                client = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), client, true);
                // The handler's onStart shows the dialog again, since LoadCacheTask hid it just
                // before this call.
                client.get(getActivity(), RequestBuilder.getShareUrl(), new IdeasResponseHandler());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            // Network is not accessible, Display error message
            permissionHelper.showSettingsDialog(getActivity(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Passes an image choice made in a child screen up to this activity's caller and finishes, so
     * the result travels up the chain of screens.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null
                    && data.getExtras().containsKey("crop_path") &&
                    data.getExtras().containsKey("image_path")) {
                final String crop_path = data.getStringExtra("crop_path");
                final String imagepath = data.getStringExtra("image_path");
                // Both paths must be present and non-empty; otherwise the activity stays open and
                // sets no result.
                if (crop_path != null && crop_path.length() != 0 && imagepath != null && imagepath.length() != 0) {
                    Logger.logDebug(logTag, "crop_path::" + crop_path);
                    Logger.logDebug(logTag, "image_path::" + imagepath);
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("image_path", imagepath);
                        intent.putExtra("crop_path", crop_path);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Cancels the request, dismisses the dialog, drops the parsed data and detaches the
            // adapter before the base class tears the activity down.
            if (client != null) client.cancelRequests(getActivity(), true);
            if (progressDialog != null) progressDialog.dismiss();
            responseBody = null;
            responseType = null;
            response = null;
            categories.clear();
            // The adapter is cleared after categories, so it keeps no entries once the activity is
            // gone.
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called outside the try, so the base class teardown runs even if a cleanup step throws.
        super.onDestroy();
    }
}
