/*
 * Shows directory categories in a RecyclerView. Each row is either a picture loaded by the
 * Universal Image Loader or, when the category has no image URL, its name parsed from HTML and
 * drawn in the app typeface. Callers fill the adapter with setCategories or empty it with clear,
 * and both refresh every row. A tap on a row's frame passes the current adapter position and the
 * tapped view to the listener set through setOnItemClickListener.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class DirectoryCategoryAdapter extends RecyclerView.Adapter<DirectoryCategoryAdapter.CategoryViewHolder> {

    /**
     * The adapter owns this list. setCategories copies the caller's elements into it, so later
     * edits to the caller's list do not show until it is set again.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    /**
     * May be null, in which case taps are dropped. It is read when the tap happens, so it can be
     * set before or after rows exist.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Used only to look up the app typeface while binding.
     */
    private Activity activity;
    /**
     * The loader is supplied by the caller, and this adapter only calls displayImage on it.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private String logTag = getClass().getSimpleName();

    public DirectoryCategoryAdapter(Activity activity, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    @NonNull
    public DirectoryCategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory_category, parent, false);
        return new CategoryViewHolder(v);
    }

    public void clear() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Clearing and then adding replaces the whole contents. notifyDataSetChanged then rebinds
     * every visible row, since no per-item changes are computed.
     */
    public void setCategories(ArrayList<DirectoryCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever state it had reached
        // instead of crashing the list.
        try {
            // The frame carries the category as its tag, so code that receives the clicked view
            // can read the category from it.
            holder.layout.setTag(categories.get(position));
            // API 24 and up use the two-argument fromHtml with legacy mode. Older releases only
            // offer the one-argument form, so both branches parse the same HTML name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.categoryName.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else
                holder.categoryName.setText(Html.fromHtml(categories.get(position).category_name));
            holder.categoryName.setTypeface(AppUtils.getAppTypeface(activity));
            // A recycled holder may still show the previous row's picture. Both the bitmap and the
            // resource are cleared before deciding what this row shows.
            holder.categoryImage.setImageBitmap(null);
            holder.categoryImage.setImageResource(0);
            // A non-null, non-empty URL switches the row to image mode: spinner and image shown,
            // name hidden. For example, a URL of "" has length 0, so it falls to the else branch
            // and only the name is shown.
            if (categories.get(position).category_image_url != null && categories.get(position).category_image_url.length() > 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.categoryImage.setVisibility(View.VISIBLE);
                holder.categoryName.setVisibility(View.GONE);
                Logger.logDebug(logTag, "category_image_url:" + categories.get(position).category_image_url);
                // The load runs asynchronously. The callbacks fire later and set this holder's
                // spinner, so it stays visible until the load completes, fails or is cancelled.
                imageLoader.displayImage(categories.get(position).category_image_url,
                        holder.categoryImage, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                // This is text mode: with no image URL, the name is the only thing shown.
                holder.progressBar.setVisibility(View.GONE);
                holder.categoryImage.setVisibility(View.GONE);
                holder.categoryName.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * It is an inner class so that its click handler can read the adapter's listener field.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private FrameLayout layout;
        private ImageView categoryImage;
        private ProgressBar progressBar;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.text_directory_category);
            layout = (FrameLayout) itemView.findViewById(R.id.lay_directory_category);
            categoryImage = (ImageView) itemView.findViewById(R.id.img_directory_category);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_directory_category);

            // Only the frame is clickable. The handler is attached once, when the holder is
            // created, and stays through recycling.
            layout.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run before the constructor body, so this handler already exists when
         * the constructor registers it.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is asked of the adapter at tap time rather than captured at bind
                // time, so it reflects any moves since binding.
                int position = getAdapterPosition();
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, v);
            }
        };
    }

    /**
     * Receives the adapter position and the tapped view, whose tag holds the category.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
