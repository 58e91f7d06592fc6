/*
 * Shows border image paths as thumbnail rows with a progress spinner and forwards taps to an
 * ItemClickListener. setPaths copies a list in and redraws, and clear empties it. RecyclerView
 * builds rows through inflateHolder and fills them in bindHolder, which hands each path unchanged
 * to the shared ImageLoader. One click listener per holder reports the position at click time and
 * the tapped view.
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

public class BorderAdapter extends RecyclerView.Adapter {

    private String logTag = getClass().getSimpleName();

    private ItemClickListener itemClickListener;

    private ImageLoader imageLoader;

    /**
     * The adapter's own copy of the paths, read for the row count, the tags and the loads.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public BorderAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BorderHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @NonNull
    public BorderHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
        return new BorderHolder(view);
    }

    public void clear(){
        paths.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries rather than keeping the caller's list. If paths is null, addAll throws
     * after clear, the exception is logged and notifyDataSetChanged is skipped, so the list is
     * left empty without a refresh call.
     */
    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            this.paths.addAll(paths);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Uses the row index as the id, so a border's id follows its position, not its path.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindHolder(@NonNull BorderHolder holder, final int position) {
        try {

            // The row layout carries the path as its tag, so the view given to onItemClick
            // identifies the chosen border.
            holder.borderLayout.setTag(paths.get(position));

            // Resets the recycled ImageView and shows the spinner before loading, so a reused row
            // does not show the previous border meanwhile.
            holder.borderImage.setImageResource(0);
            holder.borderImage.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(logTag, "border_path:" + paths.get(position));

            // The listener captures holder and hides this row's spinner on failure, completion or
            // cancellation.
            imageLoader.displayImage(paths.get(position), holder.borderImage, new ImageLoadingListener() {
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
            // Errors while binding, such as a position outside paths, are logged, and the row
            // keeps whatever state it had reached.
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

    class BorderHolder extends RecyclerView.ViewHolder {
        private LinearLayout borderLayout;
        private ImageView borderImage;
        private ProgressBar progressBar;

        /**
         * Reads the position when the tap happens rather than at bind time, so it matches the
         * current list.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position, v);
            }
        };

        /**
         * Finds the views in item_border and attaches clickListener to the row layout only.
         */
        BorderHolder(View itemView) {
            super(itemView);

            borderLayout = (LinearLayout) itemView.findViewById(R.id.lay_border);
            borderImage = (ImageView) itemView.findViewById(R.id.img_border);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_border);
            borderLayout.setOnClickListener(clickListener);

        }
    }
}
