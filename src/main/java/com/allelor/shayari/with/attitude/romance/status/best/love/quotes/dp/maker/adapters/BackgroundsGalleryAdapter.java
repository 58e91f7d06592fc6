/*
 * Displays a grid or list of gallery background images from paths passed straight to the shared
 * ImageLoader, with a spinner over each thumbnail until its load ends. The path list is replaced
 * wholesale through setPaths or emptied through clear, and both redraw every row. RecyclerView
 * obtains rows from inflateHolder and fills them in bindHolder. Each holder's single click
 * listener forwards the position at click time and the tapped view to the registered
 * ItemClickListener.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class BackgroundsGalleryAdapter extends RecyclerView.Adapter {

    private String logTag = getClass().getSimpleName();

    private ImageLoader imageLoader;

    private ItemClickListener itemClickListener;

    /**
     * The adapter's own copy of the paths; row count, tags and image loads all read from it.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public BackgroundsGalleryAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BackgroundsGalleryAdapter.BackgroundsGalleryHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @NonNull
    public BackgroundsGalleryAdapter.BackgroundsGalleryHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backgrounds_gallery, parent, false);
        return new BackgroundsGalleryAdapter.BackgroundsGalleryHolder(view);
    }

    /**
     * Empties the list and redraws every row. An exception here is printed to the stack trace
     * rather than passed to Logger, unlike the failures in bindHolder.
     */
    public void clear() {
        try {
            paths.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the given paths into the adapter's own list before refreshing. A null argument throws
     * after clear has run, so the list is left empty, the stack trace is printed and
     * notifyDataSetChanged is never reached.
     */
    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            this.paths.addAll(paths);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * The id is simply the row index, so it changes for a path whenever entries before it are
     * added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindHolder(@NonNull BackgroundsGalleryAdapter.BackgroundsGalleryHolder holder, final int position) {
        try {

            // The FrameLayout carries the path as its tag, so the view passed to onItemClick
            // identifies the chosen image.
            holder.backgroundsGalleryLayout.setTag(paths.get(position));

            // Clears the recycled ImageView and shows the spinner first, so a reused row does not
            // flash the previous image while the new one loads.
            holder.backgroundsGalleryImage.setImageResource(0);
            holder.backgroundsGalleryImage.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(logTag, "backgrounds_gallery_path:" + paths.get(position));

            // The path is used as the image URI as is. The listener captures holder, and every end
            // state of the load, whether failed, complete or cancelled, hides that row's spinner.
            imageLoader.displayImage(paths.get(position), holder.backgroundsGalleryImage, new ImageLoadingListener() {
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

    public void setItemClickListener(BackgroundsGalleryAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the adapter position at click time and the tapped view, which here is always the
     * FrameLayout container.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }

    class BackgroundsGalleryHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundsGalleryImage;
        private FrameLayout backgroundsGalleryLayout;
        private ProgressBar progressBar;

        /**
         * Reads getAdapterPosition when the tap happens, so inserts or removals since binding are
         * taken into account.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position, v);
            }
        };

        /**
         * Finds the views in item_backgrounds_gallery; the FrameLayout container is the only view
         * given clickListener.
         */
        BackgroundsGalleryHolder(View itemView) {
            super(itemView);

            backgroundsGalleryLayout = (FrameLayout) itemView.findViewById(R.id.lay_backgrounds_gallery);
            backgroundsGalleryImage = (ImageView) itemView.findViewById(R.id.img_backgrounds_gallery);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_backgrounds_gallery);
            backgroundsGalleryLayout.setOnClickListener(clickListener);

        }
    }
}
