/*
 * Shows the top-level categories in a list, loading them first from a JSON string kept in local
 * storage and going to the network only when that cache yields no usable categories.
 * CachedCategoryLoadTask reads and parses the cache, and falls back to fetchCategories. There,
 * CategoryResponseHandler stores the downloaded body in a field and then starts
 * CategoryResponseSaveTask to parse it, persist it and display it. The fields responseBody,
 * responseType, categoryDataList and categories are shared between those background tasks and the
 * UI thread. Tapping a row opens a child screen with request code 888, and a text path returned
 * from that screen is passed back to this activity's own caller.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.ShayariCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariMainCategoryActivity extends LocalBaseActivity {

    /**
     * Tag passed to every Logger call in this activity and its inner classes.
     */
    private String logTag = getClass().getSimpleName();

    private TextView emptyView;
    private RecyclerView categoryList;

    private ShayariCategoryAdapter categoryAdapter;
    /**
     * Taken from the "is_select" launch extra and forwarded unchanged to every child screen opened
     * from the list.
     */
    private boolean isSelect = false;

    private ImageLoader imageLoader;

    private Dialog progressDialog;

    /**
     * Rebuilt on a background thread by either task and read on the UI thread by showCategories;
     * each task clears it before refilling, so repeated loads don't duplicate rows.
     */
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();

    /**
     * Replaced on every fetch; the previous client's requests for this activity are cancelled
     * first.
     */
    private AsyncHttpClient httpClient;

    /**
     * Holds either the cached JSON or the last network body; whichever task runs next parses
     * whatever is here.
     */
    private String responseBody;
    private Type responseType;
    private ShayariCategoryDataList categoryDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_shayari_main_category);
        setActivity(ShayariMainCategoryActivity.this);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The extra is read only when it is present, so a launch without extras keeps isSelect
        // false.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("is_select")) {
            isSelect = getIntent().getExtras().getBoolean("is_select", false);
        }

        initImageLoader();

        emptyView = (TextView) findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);

        categoryList = (RecyclerView) findViewById(R.id.list_shayari_category);

        // Sets up the list: a vertical divider, the default animator, and an adapter that loads
        // images through imageLoader.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        categoryList.addItemDecoration(dividerItemDecoration);

        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new ShayariCategoryAdapter(getActivity(), imageLoader);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setHasFixedSize(true);
        // The tapped row's category is read from the view's tag, not from position. Rows with a
        // null tag or null id are ignored.
        categoryAdapter.setItemClickListener((position, v) -> {
            ShayariCategoryData shayariCategoryData = (ShayariCategoryData) v.getTag();
            if (shayariCategoryData != null && shayariCategoryData.id != null) {
                try {
                    Logger.logDebug(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);
                    // "-999" opens the list directly, "-888" opens the custom keyboard
                    switch (shayariCategoryData.id) {
                        case "-999":
                            processDirectAd(() -> openShayariList(shayariCategoryData));
                            break;
                        case "-888":
                            processDirectAd(() -> openKeyboardActivity());
                            break;

                        // For other ids, parent_id picks the target. For example, id "5" with
                        // parent_id "5" (compared ignoring case) opens the sub-category screen,
                        // while id "5" with parent_id "2" opens the category list. A null
                        // parent_id opens nothing. Each navigation runs as a callback handed to
                        // processDirectAd.
                        default:
                            if (shayariCategoryData.parent_id != null) {
                                if (shayariCategoryData.parent_id.equalsIgnoreCase
                                        (shayariCategoryData.id)) {
                                    processDirectAd(() -> openSubCategory(shayariCategoryData));
                                } else {
                                    processDirectAd(() -> openCategoryList(shayariCategoryData));
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        // Clears the list before the cache task starts; that task's result decides whether a
        // network fetch follows.
        try {
            categories.clear();
            new CachedCategoryLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        showNativeAd();
        checkInterstitialAd();
    }

    /**
     * Builds the same intent as openCategoryList: the category id as "category_id", plus the
     * selection flag.
     */
    private void openShayariList(ShayariCategoryData shayariCategoryData) {
        Intent activityIntent = new Intent(getActivity(), ShayariListActivity.class);
        activityIntent.putExtra("category_id", shayariCategoryData.id);
        activityIntent.putExtra("is_select", isSelect);
        startActivityForResult(activityIntent, 888);
    }

    private void openKeyboardActivity() {
        Intent activityIntent = new Intent(getActivity(), CustomKeyboardActivity.class);
        activityIntent.putExtra("is_select", isSelect);
        startActivityForResult(activityIntent, 888);
    }

    /**
     * Passes the tapped category's own id as "parent_id", so the next screen lists that category's
     * children.
     */
    private void openSubCategory(ShayariCategoryData shayariCategoryData) {
        Intent activityIntent = new Intent(getActivity(), ShayariSubCategoryActivity.class);
        activityIntent.putExtra("parent_id", shayariCategoryData.id);
        activityIntent.putExtra("is_select", isSelect);
        startActivityForResult(activityIntent, 888);
    }

    private void openCategoryList(ShayariCategoryData shayariCategoryData) {
        Intent activityIntent = new Intent(getActivity(), ShayariListActivity.class);
        activityIntent.putExtra("category_id", shayariCategoryData.id);
        activityIntent.putExtra("is_select", isSelect);
        startActivityForResult(activityIntent, 888);
    }

    private void initImageLoader() {
        try {
            // If getInstance throws, imageLoader stays null and the adapter is built with null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Makes exactly one of the empty view and the list visible, based on the row count, then gives
     * the list to the adapter even when it is empty. Each view is changed only from the opposite
     * state; for example, an INVISIBLE empty view is left as it is when there are no rows.
     */
    private void showCategories() {
        if (categories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);

            if (categoryList.getVisibility() == View.GONE)
                categoryList.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);

            if (categoryList.getVisibility() == View.VISIBLE)
                categoryList.setVisibility(View.GONE);
        }
        categoryAdapter.setItems(categories);
    }

    /**
     * One dialog is created lazily and reused for every show and hide. It is not cancelable, so
     * only this method's hide branch closes it.
     */
    private void showProgressDialog(boolean isShow) {
        if (isShow) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        // The message and spinner are looked up through the dialog's window after
                        // its content view has been set, which makes these ids resolvable.
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = (ProgressBar)
                                window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing())
                    progressDialog.show();
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
        } else {
            // Hiding keeps the dialog instance, so the next show reuses it instead of building a
            // new one.
            try {
                if (progressDialog != null) {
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
     * Without a network, only a settings dialog is shown. showCategories is not called on that
     * path, so the views stay as onCreate left them.
     */
    private void fetchCategories() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                // Targets HTTP port 80 and HTTPS port 443 and applies the shared configuration
                // before the GET. The response goes to CategoryResponseHandler.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.get(getActivity(),
                        RequestBuilder.getCategoryUrl(),
                        new CategoryResponseHandler());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only results from the 888 launches that come back OK with a "shayari_path"
        // extra; an empty or null path is ignored. For example, a child returning path "p" makes
        // this activity return RESULT_OK with "shayari_path" = "p" and close.
        if (requestCode == 888 &&
                resultCode == Activity.RESULT_OK &&
                data != null && data.getExtras() != null &&
                data.getExtras().containsKey("shayari_path")) {
            String shayariText = data.getStringExtra("shayari_path");
            if (shayariText == null || shayariText.length() == 0)
                return;

            try {
                Intent activityIntent = new Intent();
                activityIntent.putExtra("shayari_path", shayariText);
                setResult(Activity.RESULT_OK, activityIntent);
                finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests, closes the dialog and drops parsed data and list contents. The
        // whole cleanup is wrapped so that a failure in any step still reaches super.onDestroy.
        try {
            if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
            if (progressDialog != null) progressDialog.dismiss();
            responseBody = null;
            responseType = null;
            categoryDataList = null;

            categories.clear();
            categoryAdapter.clearItems();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Loads categories from local storage first; the dialog is shown before the read and hidden
     * afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private class CachedCategoryLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the stored string with an empty default, so a first launch with nothing
                // saved returns early and leaves categories empty.
                responseBody = AppUtils.readString(getActivity(),
                        "my_shayari_category_data", "");
                if (responseBody == null || responseBody.length() <= 0) {
                    return null;
                }
                Logger.logDebug(logTag, "response:" + responseBody);

                responseType = new TypeToken<ShayariCategoryDataList>() {
                }.getType();
                categoryDataList = new JsonParser().fromJson(responseBody, responseType);
                // Data counts as valid only when parsing succeeds, statuscode is 1 and the main
                // list is non-empty. Otherwise categories keeps what onCreate cleared it to.
                if (categoryDataList != null && categoryDataList.statuscode == 1 &&
                        categoryDataList.shayariMainCategoryData != null &&
                        !categoryDataList.shayariMainCategoryData.isEmpty()) {
                    Logger.logDebug(logTag, "shayariMainCategoryData:"
                            + categoryDataList.shayariMainCategoryData.size());
                    categories.clear();

                    // Copies only id, name, parent_id and category_image_url from each parsed
                    // entry into a new object.
                    for (int i = 0; i < categoryDataList.shayariMainCategoryData.size(); i++) {
                        ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
                        shayariCategoryData.id = categoryDataList.shayariMainCategoryData.get(i).id;
                        shayariCategoryData.name = categoryDataList.shayariMainCategoryData.get(i).name;
                        shayariCategoryData.parent_id = categoryDataList.shayariMainCategoryData.get(i).parent_id;
                        shayariCategoryData.category_image_url = categoryDataList.shayariMainCategoryData.get(i).category_image_url;
                        categories.add(shayariCategoryData);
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
            // For example, a cached response with statuscode 0 leaves categories empty, so the
            // network fetch runs. Its onStart then shows the dialog that was just hidden.
            if (categories.size() > 0) {
                showCategories();
            } else {
                fetchCategories();
            }
        }
    }

    /**
     * Parses the network body left in responseBody, persists it when valid and rebuilds the list.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryResponseSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (responseBody == null || responseBody.length() <= 0) {
                    return null;
                }
                Logger.logDebug(logTag, "response:" + responseBody);

                responseType = new TypeToken<ShayariCategoryDataList>() {
                }.getType();
                categoryDataList = new JsonParser().fromJson(responseBody, responseType);
                if (categoryDataList != null && categoryDataList.statuscode == 1 &&
                        categoryDataList.shayariMainCategoryData != null &&
                        !categoryDataList.shayariMainCategoryData.isEmpty()) {
                    // The raw body is saved only after it passes the same validity check, so the
                    // next launch's cache read finds a usable response.
                    AppUtils.saveString(getActivity(),
                            "my_shayari_category_data",
                            responseBody);
                    categories.clear();

                    for (int i = 0; i < categoryDataList.shayariMainCategoryData.size(); i++) {
                        ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
                        shayariCategoryData.id = categoryDataList.shayariMainCategoryData.get(i).id;
                        shayariCategoryData.name = categoryDataList.shayariMainCategoryData.get(i).name;
                        shayariCategoryData.parent_id = categoryDataList.shayariMainCategoryData.get(i).parent_id;
                        shayariCategoryData.category_image_url = categoryDataList.shayariMainCategoryData.get(i).category_image_url;
                        categories.add(shayariCategoryData);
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
            // Always shows the result. If parsing failed or the response was invalid, the list
            // shows whatever categories already held, or the empty view when there are none.
            showProgressDialog(false);

            showCategories();
        }
    }

    /**
     * Loopj callbacks for the category request: onStart, then onSuccess or onFailure, then
     * onFinish.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog(true);
        }

        @Override
        public void onFinish() {
            // onFinish runs after both success and failure, so the save task always follows. After
            // a failure it parses whatever value responseBody already had.
            super.onFinish();
            new CategoryResponseSaveTask().execute();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The parameter shadows the field, so the qualified name stores the decoded text
                // on the activity for the save task to read. The charset name comes from a string
                // resource.
                ShayariMainCategoryActivity.this.responseBody =
                        new String(responseBody, getString(R.string.lbl_utf8));
                if (ShayariMainCategoryActivity.this.responseBody.length() > 0)
                    Logger.logDebug(logTag, "ShayariResponceHandler response:" +
                            ShayariMainCategoryActivity.this.responseBody);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.logDebug(logTag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
