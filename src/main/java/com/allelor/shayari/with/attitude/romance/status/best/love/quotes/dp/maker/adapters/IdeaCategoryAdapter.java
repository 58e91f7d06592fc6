/*
 * Lists idea categories. Each row shows the category name parsed from HTML in the app typeface,
 * plus an optional picture whose stored URL is turned into a full one by
 * RequestBuilder.prefixBaseUrl. setCategories replaces the contents and clear empties them, and
 * each refreshes every row. A tap on a row's layout reports the adapter position and the tapped
 * view, whose tag holds the category, to the listener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.IdeasMainCategoryData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;

import java.util.ArrayList;

public class IdeaCategoryAdapter extends RecyclerView.Adapter<IdeaCategoryAdapter.IdeaCategoryViewHolder> {

    /**
     * The adapter owns this list. setCategories copies the caller's elements into it instead of
     * keeping the caller's list.
     */
    private ArrayList<IdeasMainCategoryData> categories = new ArrayList<>();
    /**
     * May be null, in which case taps are dropped. It is read at tap time.
     */
    private OnItemClickListener listener;

    private Activity activity;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    public IdeaCategoryAdapter(Activity activity, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    @NonNull
    public IdeaCategoryAdapter.IdeaCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas_category, parent, false);
        return new IdeaCategoryViewHolder(v);
    }

    public void clear() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Clearing and then adding replaces the whole contents, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setCategories(ArrayList<IdeasMainCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull IdeaCategoryViewHolder holder, int position) {
        try {
            // Both the name view and the row layout carry the category as their tag, but only the
            // layout is clickable.
            holder.categoryName.setTag(categories.get(position));
            // API 24 and up use the two-argument fromHtml with legacy mode. Older releases only
            // have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.categoryName.setText(Html.fromHtml(
                        categories.get(position).category_name,
                        Html.FROM_HTML_MODE_LEGACY));
            } else
                holder.categoryName.setText(Html.fromHtml(
                        categories.get(position).category_name));

            // The name is shown whether or not the category has a picture. Only the image and the
            // spinner depend on the URL.
            holder.categoryName.setTypeface(AppUtils.getAppTypeface(activity));
            holder.layout.setTag(categories.get(position));
            // A recycled holder may still show the previous row's picture, so it is cleared before
            // the URL check.
            holder.categoryImage.setImageBitmap(null);
            holder.categoryImage.setImageResource(0);
            // A picture is loaded only when the URL is non-null and non-empty. For example, "" has
            // length 0 and takes the else branch.
            if (categories.get(position).category_image_url != null
                    && categories.get(position).category_image_url.length() > 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.categoryImage.setVisibility(View.VISIBLE);
                // The stored URL gets the base prefix before loading. The spinner stays up until a
                // callback reports that the load completed, failed or was cancelled.
                imageLoader.displayImage(RequestBuilder.prefixBaseUrl(categories.get(position).category_image_url), holder.categoryImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
                // With no URL, the spinner is hidden and the picture emptied. The image view's
                // visibility is left as it was.
                holder.progressBar.setVisibility(View.GONE);
                holder.categoryImage.setImageBitmap(null);
                holder.categoryImage.setImageResource(0);
            }
        } catch (Exception e) {
            // A bind error is printed, and the row keeps whatever state it had reached.
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * It is an inner class so that its click handler can read the adapter's listener field.
     */
    class IdeaCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private LinearLayout layout;
        private ImageView categoryImage;
        private ProgressBar progressBar;

        private IdeaCategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.txt_ideas_category);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_ideas_category);
            categoryImage = (ImageView) itemView.findViewById(R.id.img_ideas_category);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_ideas_category);

            // Only the layout is clickable. The handler is attached once per holder and stays
            // through recycling.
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
                // time.
                int position = getAdapterPosition();
                if (listener != null)
                    listener.onItemClick(position, v);
            }
        };
    }

    /**
     * Receives the adapter position and the tapped layout, whose tag holds the category.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
