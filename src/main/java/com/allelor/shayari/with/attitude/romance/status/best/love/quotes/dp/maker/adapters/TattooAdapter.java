/*
 * Shows a list of images from path strings, each loaded by the ImageLoader given to the
 * constructor. setPaths fills the adapter's own list and refreshes the list. onBindViewHolder then
 * tags each inflated row with its path, blanks its picture and shows a spinner until the
 * asynchronous load ends. A tap on a row goes, with its current position, to the listener from
 * setOnItemClickListener.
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

public class TattooAdapter extends RecyclerView.Adapter {
    /**
     * Called on every row tap without a null check, so it has to be set before rows can be
     * clicked.
     */
    private TattooItemClickListener listener;
    private ImageLoader imageLoader;
    private String logTag = getClass().getSimpleName();
    /**
     * The adapter's own copy of the paths; a row's position is its index here, and the list size
     * is the item count.
     */
    private ArrayList<String> tattooPaths = new ArrayList<>();

    public interface TattooItemClickListener {
        void onItemClick(int i, View view);
    }

    class TattooViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener clickListener = new ClickHandler();
        private LinearLayout layout;
        private ImageView image;
        private ProgressBar progressBar;

        class ClickHandler implements View.OnClickListener {
            ClickHandler() {
            }

            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than stored at bind time, so it follows
                // the row if items have moved since binding.
                TattooAdapter.this.listener.onItemClick(TattooViewHolder.this.getAdapterPosition(), view);
            }
        }

        TattooViewHolder(View v) {
            super(v);
            this.layout = (LinearLayout) v.findViewById(R.id.lay_tattoos);
            this.image = (ImageView) v.findViewById(R.id.img_tattoos);
            this.progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_tattoos);
            this.layout.setOnClickListener(this.clickListener);
        }
    }

    public TattooAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders, and viewType
        // is ignored, so there is a single kind of row.
        bindItem((TattooViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public TattooViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TattooViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tattoos, parent, false));
    }

    public void clear() {
        this.tattooPaths.clear();
        notifyDataSetChanged();
    }

    public void setPaths(ArrayList<String> tattooPaths) {
        try {
            this.tattooPaths.clear();
            // Copies the elements, so later edits to the caller's list do not show until setPaths
            // runs again; a null argument throws after the clear and is only logged.
            this.tattooPaths.addAll(tattooPaths);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return this.tattooPaths.size();
    }

    public void bindItem(@NonNull final TattooViewHolder holder, int position) {
        try {
            // The layout is the view handed to the click listener, so the listener can read the
            // item's path from this tag.
            holder.layout.setTag(this.tattooPaths.get(position));
            // A recycled holder still shows the previous item's picture; clearing both the
            // resource and the bitmap leaves it blank until the new load finishes.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.logDebug(this.logTag, "tattoos_path:" + this.tattooPaths.get(position));
            // Each of the four callbacks changes only the spinner. Started shows it, while failed,
            // complete and cancelled hide it, so a failed load leaves an empty image with no
            // spinner.
            this.imageLoader.displayImage(this.tattooPaths.get(position), holder.image, new ImageLoadingListener() {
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
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(TattooItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int i) {
        // The ID is the position, so an item's ID shifts when earlier items are added or removed.
        return i;
    }
}
