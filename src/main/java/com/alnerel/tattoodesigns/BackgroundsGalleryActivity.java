/*
 * Lets the user pick a background image from server-provided categories and returns the choice to
 * the calling screen. onCreate reads the category list from stored meta-data JSON and finishes
 * when there is none; otherwise it loads the first category. loadCategoryImages clears the shared
 * imagePaths list and starts CategoryCacheTask, which fills the list from the DatabaseHelper
 * cache. An empty cache leads to fetchCategoryFromServer: CategoryResponseHandler stores the body
 * in responseJson, and ParseResponseTask parses it, caches each path and fills the list. A tapped
 * path is returned under "default_shayari_gallery"; the picker entry instead runs the system image
 * picker and then CropActivity, whose paths are passed back as "image_path" and "crop_path".
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.BackgroundsGalleryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters.DirectoryCategoryAdapter;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.database.DatabaseHelper;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable.ProgressDrawable;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * setActivity, getActivity, permissionHelper, hasStoragePermission, requestStoragePermission,
 * processDirectAd and the ad methods are not declared here, so they come through
 * LocalBaseActivity.
 */
public class BackgroundsGalleryActivity extends LocalBaseActivity
{

	private String logTag = this.getClass().getSimpleName();
	/**
	 * Paths shown by shayariAdapter. It is cleared and refilled for each category, written inside
	 * the tasks' background steps and read on the UI thread.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * Filled once by loadMetaData. Index 0 is the category loaded at start and the only one that
	 * gets the picker entry and the incoming image.
	 */
	private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

	/**
	 * A new client is created for each download and kept, so a running request can be cancelled on
	 * a category switch or in onDestroy.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * Per-category store of image paths, read by CategoryCacheTask and written by
	 * ParseResponseTask.
	 */
	private DatabaseHelper categoryCache;
	private MetaDataCategory metaData;
	/**
	 * This is the shared ImageLoader handed to both adapters. It stays null if getInstance throws
	 * in initImageLoader.
	 */
	private ImageLoader imageLoader;
	/**
	 * Reassigned before each parse: first to the meta-data type, later to a list of strings.
	 */
	private Type responseType;
	/**
	 * Holds the stored meta-data JSON after onCreate, then the body of the latest download.
	 */
	private String responseJson;
	/**
	 * Set from the picker result and checked for existence before cropping.
	 */
	private File selectedFile;
	/**
	 * The incoming "image_path" extra, listed second in the first category.
	 */
	private String imagePath;
	private Dialog progressDialog;
	private BackgroundsGalleryAdapter shayariAdapter;
	private DirectoryCategoryAdapter categoryAdapter;

	private TextView noMediaText;
	private RecyclerView shayariList, categoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppInitializer.initialize(this);
		setContentView(R.layout.activity_backgrounds_gallery);
		setActivity(this);

		if (getSupportActionBar() != null)
		{
			// Hide Action bar
			getSupportActionBar().hide();
		}

		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().containsKey("image_path"))
			{
				imagePath = getIntent().getExtras().getString("image_path");
				if (imagePath != null && !imagePath.startsWith("https://") && !imagePath.startsWith("http://"))
				{
					imagePath = "file:///" + imagePath;
				}
			}
		}

		initImageLoader();
		categoryCache = new DatabaseHelper(getActivity());
		// Must run before the category count check below, which depends on the list it fills.
		loadMetaData();

		noMediaText = (TextView) findViewById(R.id.imgNoMedia);
		noMediaText.setVisibility(View.GONE);

		categoryList = (RecyclerView) findViewById(R.id.list_directory_category);
		categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		// Both adapters receive the same imageLoader, which may be null.
		categoryAdapter = new DirectoryCategoryAdapter(getActivity(), imageLoader);
		categoryList.setAdapter(categoryAdapter);
		categoryAdapter.setCategories(categories);
		categoryList.setHasFixedSize(true);
		categoryAdapter.setOnItemClickListener(this::onCategoryClick);

		shayariList = (RecyclerView) findViewById(R.id.list_shayari_gallery);
		shayariList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		shayariAdapter = new BackgroundsGalleryAdapter(imageLoader);
		shayariList.setAdapter(shayariAdapter);
		shayariList.setHasFixedSize(true);
		shayariAdapter.setItemClickListener(this::onShayariClick);

		// With no categories the screen closes at once. With one, the horizontal strip is hidden
		// since there is nothing to switch to. Either way with at least one, category 0 loads as
		// position 0.
		if (categories.size() != 0)
		{
			if (categories.size() == 1)
			{
				categoryList.setVisibility(View.GONE);
			}
			else
			{
				categoryList.setVisibility(View.VISIBLE);
			}
			loadCategoryImages(0, categories.get(0));
			showNativeBannerAd();
			checkInterstitialAd();
		}
		else
		{
			finish();
		}
	}

	private void onCategoryClick(int pos, View view)
	{
		// The clicked item's tag carries its category; a view with no tag is ignored.
		DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
		if (directoryCategoryData != null)
		{
			Logger.logDebug(logTag, "directoryCategoryData category_id:" + directoryCategoryData.category_id);
			Logger.logDebug(logTag, "directoryCategoryData category_name:" + directoryCategoryData.category_name);
			loadCategoryImages(pos, directoryCategoryData);
		}
	}

	private void onShayariClick(int pos, View view)
	{
		try
		{
			String selectedPath = (String) view.getTag();
			if (selectedPath != null && selectedPath.length() != 0)
			{
				if (selectedPath.startsWith("drawable://"))
				{
					onPickImageClick();
				}
				else
				{
					String path = selectedPath.startsWith("file:///")
							? selectedPath.replaceFirst("file:///", "")
							: selectedPath;
					// The result is returned under "default_shayari_gallery" after
					// processDirectAd runs the callback.
					processDirectAd(() -> returnSelectedPath(path));
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Hands the chosen path back with RESULT_OK and closes the screen.
	 */
	private void returnSelectedPath(String selectedPath) {
		Intent intent = new Intent();
		intent.putExtra("default_shayari_gallery", selectedPath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Set before super.onBackPressed, which finishes the activity, so the caller sees a
		// cancel.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	private void initImageLoader()
	{
		try
		{
			imageLoader = ImageLoader.getInstance();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * An empty or null list shows the no-media text, any entries hide it; the adapter receives the
	 * list either way.
	 */
	private void refreshShayariList()
	{
		if (imagePaths != null && imagePaths.size() > 0)
		{
			if (noMediaText.getVisibility() == View.VISIBLE)
			{
				noMediaText.setVisibility(View.GONE);
			}
		}
		else
		{
			if (noMediaText.getVisibility() == View.GONE)
			{
				noMediaText.setVisibility(View.VISIBLE);
			}
		}
		shayariAdapter.setPaths(imagePaths);
	}

	/**
	 * Shows (true) or hides (false) a non-cancelable loading dialog.
	 * Every task and handler that starts work calls it with true and calls it with false when
	 * done.
	 */
	private void showProgressDialog(boolean show)
	{
		if (show)
		{
			try
			{
				// The dialog is built once and reused, so later calls only show it if it is
				// hidden.
				if (progressDialog == null)
				{
					progressDialog = new Dialog(getActivity());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);

					Window window = progressDialog.getWindow();
					if (window != null)
					{
						// A transparent window background leaves only the custom layout visible.
						window.setBackgroundDrawable(new ColorDrawable(0));
						TextView message = (TextView) window.findViewById(R.id.txt_message);
						message.setText(getString(R.string.loading));
						ProgressBar progress = (ProgressBar) window.findViewById(R.id.custom_progress);
						progress.setIndeterminateDrawable(new ProgressDrawable());
					}
				}

				if (!progressDialog.isShowing())
				{
					progressDialog.show();
				}

			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		else
		{
			try
			{
				if (progressDialog != null)
				{
					// The dialog object is kept, so the next show(true) reuses it without
					// rebuilding.
					progressDialog.cancel();
					progressDialog.hide();
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
	}

	/**
	 * An empty stored string, a parse failure giving null, or a missing or empty category list
	 * leaves categories empty, and onCreate then finishes.
	 */
	private void loadMetaData()
	{
		responseJson = AppUtils.readString(getActivity(), "meta_data", "");
		if (responseJson != null && responseJson.length() > 0)
		{
			Logger.logDebug(logTag, "response:" + responseJson);

			responseType = new TypeToken<MetaDataCategory>()
			{
			}.getType();
			metaData = new JsonParser().fromJson(responseJson, responseType);

			if (metaData != null && metaData.shayari_gallery_categoryDatas != null
					&& !metaData.shayari_gallery_categoryDatas.isEmpty())
			{
				Logger.logDebug(logTag, "shayari_gallery_categoryDatas:" + metaData.shayari_gallery_categoryDatas.size());
				categories.addAll(metaData.shayari_gallery_categoryDatas);
			}
		}
	}

	/**
	 * position travels through both tasks so that only position 0 gets the extra top entries.
	 */
	private void loadCategoryImages(int position, DirectoryCategoryData category)
	{
		try
		{
			// Cleared here on the UI thread. The task then appends the cached paths for the new
			// category in the background. A download still running for an earlier category is
			// cancelled, so it cannot replace the new list later.
			imagePaths.clear();
			if (httpClient != null)
			{
				httpClient.cancelRequests(getActivity(), true);
			}
			new CategoryCacheTask(position, category).execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class CategoryCacheTask extends AsyncTask<Void, Void, DirectoryCategoryData>
	{
		DirectoryCategoryData category;
		int position;

		CategoryCacheTask(int position, DirectoryCategoryData category)
		{
			this.category = category;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected DirectoryCategoryData doInBackground(Void... arg0)
		{
			try
			{
				// A failing query is logged and leaves the list empty, which sends onPostExecute
				// to the server fetch.
				imagePaths.addAll(categoryCache.getDirectoryImagePaths(category.category_id));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return category;
		}

		@Override
		protected void onPostExecute(DirectoryCategoryData category)
		{
			super.onPostExecute(category);
			showProgressDialog(false);

			if (imagePaths.size() > 0)
			{
				// Example: cached ["a","b","c"] shuffled to ["c","a","b"] becomes, for position 0,
				// [picker, imagePath, "c","a","b"], or [picker, "c","a","b"] with no incoming
				// image. Index 1 is valid because the picker was inserted at 0 first.
				Collections.shuffle(imagePaths);

				if (position == 0)
				{
					imagePaths.add(0, "drawable://2131230894");
					if (imagePath != null && imagePath.length() != 0)
					{
						imagePaths.add(1, imagePath);
					}
				}

				refreshShayariList();
			}
			else
			{
				// Nothing cached for this category yet, download it
				fetchCategoryFromServer(position, category);
			}
		}
	}

	/**
	 * Builds the request path from dir_path and category_id; e.g. dir_path "bg/" and id "12" give
	 * "bg/12", and an empty dir_path gives "12". Without a network only the settings dialog
	 * appears and no request is made.
	 */
	private void fetchCategoryFromServer(final int position, final DirectoryCategoryData category)
	{
		if (AppUtils.isNetworkAvailable(getActivity()))
		{
			try
			{
				String categoryPath;
				if (category.dir_path != null && category.dir_path.length() != 0)
				{
					categoryPath = category.dir_path + category.category_id;
				}
				else
				{
					categoryPath = category.category_id;
				}
				RequestParams params = RequestBuilder.buildSingleParams(categoryPath);

				if (httpClient != null)
				{
					// Cancelling the previous request keeps an earlier category's handler from
					// writing responseJson for this one.
					httpClient.cancelRequests(getActivity(), true);
				}
				// The constructor sets 80 as the HTTP port and 443 as the HTTPS port.
				httpClient = new AsyncHttpClient(true, 80, 443);
				AppUtils.configureHttpClient(getActivity(), httpClient, true);
				httpClient.post(getActivity(), RequestBuilder.getDirectoryUrl(), params,
						new CategoryResponseHandler(position, category));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		else
		{
			permissionHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
		}
	}

	/**
	 * Carries position and category from the request to ParseResponseTask, which onFinish starts.
	 */
	private class CategoryResponseHandler extends AsyncHttpResponseHandler
	{
		DirectoryCategoryData category;
		int position;

		CategoryResponseHandler(int position, DirectoryCategoryData category)
		{
			this.category = category;
			this.position = position;
		}

		@Override
		public void onStart()
		{
			super.onStart();
			responseJson = null;
			showProgressDialog(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] data)
		{
			try
			{
				// Only stores the body in the shared responseJson field, which onStart cleared.
				// Parsing happens in ParseResponseTask, which onFinish starts.
				responseJson = new String(data, getString(R.string.lbl_utf8));
				if (responseJson.length() > 0)
				{
					Logger.logDebug(logTag, "DirectoryResponceHandler response:" + responseJson);
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// ParseResponseTask reads responseJson, which holds this request's body, or null when
			// the request failed or its body could not be decoded.
			new ParseResponseTask(position, category).execute();
		}

		/**
		 * Clears responseJson and hides the dialog. The library still calls onFinish afterwards,
		 * so ParseResponseTask runs, finds no body and adds only the top entries.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error)
		{
			try
			{
				responseJson = null;
				Logger.logDebug(logTag, "error:" + error.getMessage());
				showProgressDialog(false);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class ParseResponseTask extends AsyncTask<Void, Void, Void>
	{
		DirectoryCategoryData category;
		int position;

		ParseResponseTask(int position, DirectoryCategoryData category)
		{
			this.category = category;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				if (responseJson != null && responseJson.length() > 0)
				{
					Logger.logDebug(logTag, "response:" + responseJson);

					responseType = new TypeToken<ArrayList<String>>()
					{
					}.getType();
					ArrayList<String> directoryArrayList = new JsonParser().fromJson(responseJson, responseType);

					if (directoryArrayList != null && !directoryArrayList.isEmpty())
					{
						Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());

						// Cleared again so the list holds only the downloaded set. Each path is
						// saved under category_id, so the next visit to this category is served by
						// CategoryCacheTask.
						imagePaths.clear();
						for (int i = 0; i < directoryArrayList.size(); i++)
						{
							categoryCache.saveDirectory(category.category_id, directoryArrayList.get(i));
							imagePaths.add(directoryArrayList.get(i));
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);
			showProgressDialog(false);

			// Runs even when nothing was parsed. For position 0 the list then holds only the top
			// entries; for other positions it is empty and refreshShayariList shows the no-media
			// text.
			Collections.shuffle(imagePaths);
			if (position == 0)
			{
				imagePaths.add(0, "drawable://2131230894");
				if (imagePath != null && imagePath.length() != 0)
				{
					imagePaths.add(1, imagePath);
				}
			}
			refreshShayariList();
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// Cancels a running download, dismisses the loading dialog, drops the parsed data and
			// detaches the adapters before super.onDestroy. The try keeps a failure here from
			// skipping super.onDestroy.
			if (httpClient != null)
			{
				httpClient.cancelRequests(getActivity(), true);
			}
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			responseJson = null;
			responseType = null;
			metaData = null;
			selectedFile = null;

			imagePaths.clear();
			shayariAdapter.clear();
			shayariList.removeAllViewsInLayout();
			shayariList.setAdapter(null);

			categories.clear();
			categoryAdapter.clear();
			categoryList.removeAllViewsInLayout();
			categoryList.setAdapter(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void onPickImageClick()
	{
		// With storage access the picker opens at once; otherwise permission is requested with the
		// STORAGE_PERMISSION code.
		if (hasStoragePermission())
		{
			openImagePicker();
		}
		else
		{
			requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
		}
	}

	/**
	 * Asks any app that serves image content for one image, kept out of the recents list; the
	 * result comes back to onActivityResult under code 292.
	 */
	public void openImagePicker()
	{
		try
		{
			Intent intent = new Intent();
			// Show only images, no videos or anything else
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, 292);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 292 is the image picker result and 393 the crop result, matching the values used in
		// openImagePicker and startCropActivity.
		if (requestCode == 292)
		{
			if (resultCode == RESULT_OK)
			{
				if (data != null && data.getData() != null)
				{
					// Get the Uri of the selected file
					Uri uri = data.getData();
					Logger.logDebug(logTag, "tmp_fileUri : " + uri.getPath());

					// Cleared first, so a Uri that cannot be resolved to a path leads to the
					// not-found message instead of an earlier pick.
					selectedFile = null;
					String selectedImagePath = UriPathResolver.getPath(getActivity(), uri);
					if (selectedImagePath != null && selectedImagePath.length() != 0)
					{
						Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
						selectedFile = new File(selectedImagePath);
						Logger.logDebug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
					}
				}
				// Called for every successful pick; startCropOfPickedFile shows the not-found
				// message when no existing file was resolved.
				startCropOfPickedFile();
			}
		}
		else if (requestCode == 393)
		{
			if (resultCode == RESULT_OK)
			{
				if (data != null && data.getExtras() != null)
				{
					// Both extras must be present and non-empty; otherwise the screen stays open
					// without setting a result.
					if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
					{
						String crop_path = data.getStringExtra("crop_path");
						String image_path = data.getStringExtra("image_path");

						if (crop_path != null && crop_path.length() != 0 && image_path != null
								&& image_path.length() != 0)
						{
							Logger.logDebug(logTag, "crop_path::" + crop_path);
							Logger.logDebug(logTag, "image_path::" + image_path);

							try
							{
								Intent intent = new Intent();
								intent.putExtra("image_path", image_path);
								intent.putExtra("crop_path", crop_path);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A missing or deleted file shows a toast instead of opening the crop screen.
	 */
	public void startCropOfPickedFile()
	{
		if (selectedFile != null && selectedFile.exists())
		{
			String file_path = selectedFile.getAbsolutePath();

			Logger.logDebug(logTag, "file_path::" + file_path);

			// The crop screen opens only after processDirectAd runs the callback.
			processDirectAd(() -> startCropActivity(file_path));
		}
		else
		{
			permissionHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}

	/**
	 * The file path goes under "image_uri"; CropActivity answers with code 393, handled in
	 * onActivityResult.
	 */
	private void startCropActivity(String file_path) {
		Intent intent = new Intent(getActivity(), CropActivity.class);
		intent.putExtra("image_uri", file_path);
		startActivityForResult(intent, 393);
	}
}
