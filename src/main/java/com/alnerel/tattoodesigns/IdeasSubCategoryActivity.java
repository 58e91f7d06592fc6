/*
 * Shows the sub-categories of one parent category, found by the "parent_id" extra in the JSON that
 * the main category screen saved, with no network request. onCreate finishes at once if the extra
 * is missing; otherwise it builds the list and starts LoadCategoriesTask. The task parses the
 * saved text on a background thread, collects the sub-categories of every top-level entry whose id
 * matches, and refreshes the view on the UI thread. Tapping a sub-category opens the ideas list
 * through processDirectAd, and an image result coming back from it is passed up to this activity's
 * caller.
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

import com.android.objects.IdeasCategoryData;
import com.android.objects.IdeasCategoryDataList;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.IdeasCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IdeasSubCategoryActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private TextView noMediaView;
    /**
     * category_id of the parent, compared case-insensitively with each saved top-level
     * category_id.
     */
    private String parentId;

    private IdeasCategoryAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * Written by LoadCategoriesTask on a background thread and shown by updateView on the UI
     * thread.
     */
    private ArrayList<IdeasCategoryData> subCategories = new ArrayList<>();

    private Dialog progressDialog;

    private String responseBody;
    private Type responseType;
    private IdeasCategoryDataList response;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_ideas_sub_category);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Without a "parent_id" extra nothing can be matched, so the activity finishes, and the
        // return skips all view and task setup.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
            parentId = getIntent().getExtras().getString("parent_id");
        } else {
            finish();
            return;
        }
        initImageLoader();
        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.list_ideas_category);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created before the task starts, because the task's onPostExecute calls
        // updateView, which hands items to it.
        adapter = new IdeasCategoryAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        adapter.setItemClickListener((position, view) -> onItemClicked(position,view));

        try {
            subCategories.clear();
            // Any earlier contents are cleared before the saved JSON is parsed again.
            new LoadCategoriesTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        showNativeAd();
        checkInterstitialAd();
    }


    private void onItemClicked(int position, View view) {
        // The clicked item comes from the view's tag rather than from position; a view with no tag
        // does nothing.
        IdeasCategoryData category = (IdeasCategoryData)view.getTag();
        if (category != null) {
            // A sub-category always leads straight to the ideas list, with openIdeasList passed to
            // processDirectAd as the callback.
            processDirectAd(()-> openIdeasList(category));
        }
    }

    /**
     * Any result from the list comes back through onActivityResult under
     * RequestCodes.REQUEST_CODE.
     */
    private void openIdeasList(IdeasCategoryData category) {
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
     * Shows either the list or the empty view, depending on whether any sub-categories were found.
     */
    private void updateView() {
        if (subCategories.size() > 0) {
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
        adapter.setItems(subCategories);
    }

    /**
     * Shows or hides the loading progress dialog.
     *
     * @param show true to show the dialog, false to dismiss it
     */
    private void showProgressDialog(final boolean show) {
        try {
            if (show) {
                try {
                    // setCancelable(false) below keeps a back press from closing it; only a call
                    // with false from onPostExecute hides it.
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
                        // The Dialog instance stays non-null after hiding, so the next call with
                        // true skips construction and only calls show.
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
     * Reads the saved top-level JSON and picks out the children of parentId.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // Same key the main category screen writes; with nothing saved the "" default
                // fails the length check, and the empty view appears.
                responseBody = AppUtils.readString(getActivity(), "my_ideas_category_data", "");
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(logTag, "response:" + responseBody);
                    responseType = new TypeToken<IdeasCategoryDataList>() {
                    }.getType();
                    response = new JsonParser()
                            .fromJson(responseBody, responseType);
                    // Applies the same check as the main screen (statuscode 1 and a non-empty
                    // top-level list) before any filtering.
                    if (response != null && response.statuscode == 1 && response.ideasMainCategoryData != null
                            && !response.ideasMainCategoryData.isEmpty()) {
                        subCategories.clear();
                        // Every top-level entry is scanned, so if two entries share the parent id,
                        // both child lists are added in list order; for example, parent_id "abc"
                        // also matches "ABC".
                        for (int i = 0; i < response.ideasMainCategoryData.size(); i++) {
                            // A null category_id throws here; the catch logs it and keeps the
                            // children added so far.
                            if (response.ideasMainCategoryData.get(i).category_id.equalsIgnoreCase(parentId)) {
                                // A matching parent with a null or empty child list adds nothing,
                                // which ends in the empty view.
                                if (response.ideasMainCategoryData.get(i).ideasCategoryDataArrayList != null && !response.ideasMainCategoryData.get(i).ideasCategoryDataArrayList.isEmpty()) {
                                    subCategories.addAll(response.ideasMainCategoryData.get(i).ideasCategoryDataArrayList);
                                }
                            }
                        }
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
            // The dialog is hidden before updateView so the result is visible on the same UI pass.
            showProgressDialog(false);
            updateView();
        }
    }

    /**
     * Passes an image choice made in the ideas list up to this activity's caller and finishes, so
     * it reaches the main category screen in turn.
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
            // There is no HTTP client here, so cleanup only dismisses the dialog and drops the
            // parsed data and list state.
            if (progressDialog != null) progressDialog.dismiss();
            responseBody = null;
            responseType = null;
            response = null;
            subCategories.clear();
            adapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called outside the try, so the base class teardown runs even if a cleanup step throws.
        super.onDestroy();
    }
}
