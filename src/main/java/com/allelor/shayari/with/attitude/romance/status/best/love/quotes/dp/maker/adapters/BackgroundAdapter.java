/*
 * Shows background image paths as thumbnail rows, each with a progress spinner, and reports taps
 * to an ItemClickListener. setPaths copies a list in and refreshes the view. RecyclerView creates
 * rows through inflateHolder and fills them in bindHolder, which starts an asynchronous load
 * through the shared ImageLoader. Each path goes to the loader unchanged, so it must already be a
 * URI the loader accepts.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter {

    private String logTag = getClass().getSimpleName();

    private ItemClickListener itemClickListener;

    private ImageLoader imageLoader;

    /**
     * The adapter's own copy of the paths; row count, tags and loads all read from it.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public BackgroundAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BackgroundHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @NonNull
    public BackgroundHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new BackgroundHolder(view);
    }

    public void clear(){
        paths.clear();
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged sits outside the try, so it runs even when the copy fails. A null list
     * throws after clear, the exception is logged, and the view is still refreshed to show zero
     * rows.
     */
    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            this.paths.addAll(paths);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * The id is the row index, so it follows position rather than the path.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindHolder(@NonNull BackgroundHolder holder, final int position) {
        try {

            // The row layout carries the path as its tag, so the view passed to onItemClick
            // identifies the chosen background.
            holder.backgroundLayout.setTag(paths.get(position));

            // Empties the recycled ImageView and shows the spinner first, so a reused row does not
            // show the old background while the new one loads.
            holder.backgroundImage.setImageResource(0);
            holder.backgroundImage.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(logTag, "background_path:" + paths.get(position));

            // No scheme prefix is added here. The listener captures holder and hides this row's
            // spinner on failure, completion or cancellation alike.
            imageLoader.displayImage(paths.get(position), holder.backgroundImage, new ImageLoadingListener() {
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
            });

        } catch (Exception e) {
            // Errors while binding, such as a position past the end of paths, are logged, and the
            // row keeps the state it had reached.
            Logger.logException(e);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Called with the adapter position at click time and the tapped view, which is the row layout.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }

    class BackgroundHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundImage;
        private LinearLayout backgroundLayout;
        private ProgressBar progressBar;

        /**
         * Reads the position when the click happens, so it reflects changes to the list made after
         * binding.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position, v);
            }
        };

        /**
         * Finds the views in item_background and attaches clickListener to the row layout only.
         */
        BackgroundHolder(View itemView) {
            super(itemView);

            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.lay_background);
            backgroundImage = (ImageView) itemView.findViewById(R.id.img_background);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_background);
            backgroundLayout.setOnClickListener(clickListener);
        }
    }
}
