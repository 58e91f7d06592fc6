/*
 * Shows the sub categories of one parent category, taken from category JSON stored under the key
 * "my_shayari_category_data". onCreate needs a "parent_id" extra and otherwise closes at once; it
 * builds the list and adapter, then starts LoadCategoriesTask. That task shows a loading dialog,
 * parses the JSON on a background thread into the shared categories list, then hides the dialog
 * and gives the list to the adapter, switching to the empty view when nothing matched. Tapping an
 * item opens ShayariListActivity with request code 888; a non-empty "shayari_path" that comes back
 * is passed on to this activity's caller, and the activity finishes.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.ShayariCategoryAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariSubCategoryActivity extends LocalBaseActivity {

    private String logTag = this.getClass().getSimpleName();
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ShayariCategoryAdapter adapter;
    private Dialog progressDialog;
    private ImageLoader imageLoader;
    /**
     * Written by the background task during parsing and set to null in onDestroy; they are not
     * read anywhere else.
     */
    private String responseJson;
    private Type responseType;
    private ShayariCategoryDataList categoryDataList;
    private String parentId;

    /**
     * Read from the "is_select" extra and passed unchanged to ShayariListActivity; when the extra
     * is absent it stays false.
     */
    private boolean isSelectMode = false;

    /**
     * Filled on the background thread in doInBackground, then handed to the adapter in
     * onPostExecute on the main thread.
     */
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_shayari_sub_category);

        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The parent id decides which sub categories are shown, so without it the activity
        // finishes; the return stops the rest of onCreate from running with a null parentId.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
            parentId = getIntent().getExtras().getString("parent_id");
        } else {
            finish();
            return;
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
            isSelectMode = getIntent().getExtras().getBoolean("is_select", false);
        }

        initImageLoader();

        emptyView = (TextView) findViewById(R.id.imgNoMedia);
        // Hidden until loading ends, when refreshListVisibility picks between this view and the
        // list.
        emptyView.setVisibility(View.GONE);


        recyclerView = (RecyclerView) findViewById(R.id.list_shayari_category);
        RecyclerView.ItemDecoration itemDecoration = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration.DividerItemDecoration(getActivity(), 1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShayariCategoryAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The position is not used; onCategoryClicked takes the category from the tag on the
        // clicked view.
        adapter.setItemClickListener((position, view) -> onCategoryClicked(position, view));

        try {
            categories.clear();
            new LoadCategoriesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        showNativeAd();
        checkInterstitialAd();
    }


    private void onCategoryClicked(int position, View v) {
        ShayariCategoryData category = (ShayariCategoryData) v.getTag();
        // Items without a tagged category or id are ignored. The list opens only once
        // processDirectAd invokes the callback.
        if (category != null && category.id != null) {
            processDirectAd(() -> openShayariList(category));
        }
    }

    private void openShayariList(ShayariCategoryData category) {
        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
        intent.putExtra("category_id", category.id);
        intent.putExtra("is_select", isSelectMode);
        // Request code 888 is the one onActivityResult checks before passing a selected path back.
        startActivityForResult(intent, 888);
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Shows (true) or dismisses (false) the loading dialog.
    private void showProgressDialog(boolean loading) {
        try {
            if (loading) {
                // The dialog is built once, on the first call, and the same instance is reused for
                // later shows and dismissals.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // The isShowing check stops a second show call from acting on a dialog that is
                // already visible.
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

    /**
     * Zero categories shows the empty view and hides the list, and any other count does the
     * reverse. The adapter gets the list in both cases, so an empty result also clears old rows.
     */
    private void refreshListVisibility() {
        if (categories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        }
        adapter.setItems(categories);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 888 with a "shayari_path" extra counts. An empty
        // path, or a cancelled result, leaves this activity open.
        if (requestCode == 888 && resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
            String shayariPath = data.getStringExtra("shayari_path");
            if (shayariPath != null && shayariPath.length() != 0) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("shayari_path", shayariPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // References and list contents are released before super.onDestroy. The try keeps any
            // failure here from skipping the super call.
            responseJson = null;
            responseType = null;
            categoryDataList = null;
            categories.clear();
            adapter.clearItems();

            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    // Reads the cached category JSON and collects the sub categories of the parent category.
    @SuppressLint("StaticFieldLeak")
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                responseJson = AppUtils.readString(getActivity(), "my_shayari_category_data", "");
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.logDebug(logTag, "response:" + responseJson);
                    // The anonymous TypeToken subclass captures the full ShayariCategoryDataList
                    // type for the parser.
                    responseType = new com.google.gson.reflect.TypeToken<ShayariCategoryDataList>() {
                    }.getType();
                    categoryDataList = new com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser().fromJson(responseJson, responseType);

                    // Only a parsed object with statuscode 1 fills the list. Any other code, or no
                    // stored JSON, leaves categories empty, because onCreate cleared it.
                    if (categoryDataList != null && categoryDataList.statuscode == 1) {
                        if (categoryDataList.shayariMainCategoryData != null && !categoryDataList.shayariMainCategoryData.isEmpty()) {

                            categories.clear();

                            for (int i = 0; i < categoryDataList.shayariMainCategoryData.size(); i++) {
                                // Ids are compared without regard to case, so a parentId of "ab"
                                // matches "AB". Every matching main category adds its sub list, so
                                // two matches are joined in order. An entry with a null id throws
                                // here; the catch logs it and keeps whatever was already added.
                                if (categoryDataList.shayariMainCategoryData.get(i).id.equalsIgnoreCase(parentId)) {
                                    if (categoryDataList.shayariMainCategoryData.get(i).shayariCategoryDataArrayList != null && !categoryDataList.shayariMainCategoryData.get(i).shayariCategoryDataArrayList.isEmpty()) {
                                        categories.addAll(categoryDataList.shayariMainCategoryData.get(i).shayariCategoryDataArrayList);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            // The task returns no data, so this is always null.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the dialog and view changes in onLoadCompleted are made
            // there.
            onLoadCompleted(result);
        }

        protected void onLoadCompleted(Void result) {
            super.onPostExecute(result);

            showProgressDialog(false);

            refreshListVisibility();
        }
    }
}
