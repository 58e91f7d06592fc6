/*
 * Shows shayari categories in a RecyclerView, each with a name rendered from HTML in the app
 * typeface and an optional remote image with a progress spinner. setItems and clearItems replace
 * the adapter's own list and then trigger a full rebind. On bind, the category object is stored as
 * the tag of the title and container views. A tap on the container sends the row position and the
 * tapped view to the listener set with setItemClickListener.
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

import com.android.objects.ShayariCategoryData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;

import java.util.ArrayList;

public class ShayariCategoryAdapter extends RecyclerView.Adapter<ShayariCategoryAdapter.ShayariCategoryViewHolder> {

    /**
     * The adapter's own copy of the rows; it is empty until setItems, so zero rows are shown at
     * first.
     */
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();

    /**
     * Null until setItemClickListener is called, and the holder's null check skips taps while it
     * is null.
     */
    private ShayariCategoryClickListener itemClickListener;

    private ImageLoader imageLoader;
    /**
     * Kept only to obtain the typeface from AppUtils when a row is bound.
     */
    private Activity activity;

    public ShayariCategoryAdapter(Activity activity, ImageLoader imageLoader){
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ShayariCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari_category, parent, false);
        return new ShayariCategoryViewHolder(view);
    }

    public void clearItems() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies references out of the given list, so later edits to the caller's list are not shown
     * until setItems runs again.
     */
    public void setItems(ArrayList<ShayariCategoryData> categories){
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShayariCategoryViewHolder holder, int position) {
        try {
            // Attaching the category as a tag lets code with the title or container view read it
            // back with getTag.
            holder.titleView.setTag(categories.get(position));

            // The category's name field is the title. API 24 and above pass the legacy flag, and
            // older versions use the one-argument form, which parses the same way.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.titleView.setText(Html.fromHtml(categories.get(position).name,Html.FROM_HTML_MODE_LEGACY));
            }else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).name));
            }

            holder.titleView.setTypeface(AppUtils.getAppTypeface(activity));

            holder.layout.setTag(categories.get(position));

            // Recycled holders may still show the last row's image, so it is cleared before
            // deciding whether to load a new one.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setImageResource(0);

            // A null or empty category_image_url skips the load. For example, an empty string
            // hides the spinner and leaves the image blank; the image view's visibility is not
            // changed here.
            if (categories.get(position).category_image_url != null && categories.get(position).category_image_url.length() > 0) {

                holder.progressBar.setVisibility(View.VISIBLE);

                // The stored URL is passed through RequestBuilder.prefixBaseUrl. The spinner is
                // visible while loading and hidden on failure, completion or cancellation.
                imageLoader.displayImage(RequestBuilder.prefixBaseUrl(categories.get(position).category_image_url),
                        holder.imageView, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
                        }
                );
            }else {

                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setImageBitmap(null);
                holder.imageView.setImageResource(0);
            }

        }catch (Exception e){
            // Exceptions while binding are printed, and the row keeps whatever was set before the
            // throw.
            e.printStackTrace();
        }
    }

    /**
     * Finds the row's views once per holder and connects the container to the shared click
     * handler.
     */
    class ShayariCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout layout;
        private ImageView imageView;
        private ProgressBar progressBar;

        private ShayariCategoryViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.txt_shayari_category);
            layout = (LinearLayout) view.findViewById(R.id.lay_shayari_category);
            imageView = (ImageView) view.findViewById(R.id.img_shayari_category);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_shayari_category);

            // The click handler field is already initialized here, because field initializers run
            // right after super(view).
            layout.setOnClickListener(onClickListener);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when tapped, not when bound. RecyclerView.NO_POSITION (-1) is forwarded
                // unchanged if the row has no current adapter position.
                int pos = getAdapterPosition();
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(pos,v);
                }
            }
        };
    }

    public void setItemClickListener(ShayariCategoryClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it tracks position rather than the category.
        return position;
    }

    public interface ShayariCategoryClickListener{
        void onItemClick(int position, View view);
    }
}
