/*
 * Shows a list of texture images and works the same way as the tattoo list adapter. setPaths
 * copies path strings into the adapter's list and refreshes it, and RecyclerView inflates
 * item_texture rows and binds them. Binding starts an asynchronous ImageLoader request whose
 * callbacks hide a per-row spinner. Row taps are reported, with the row's current position, to the
 * listener from setOnItemClickListener.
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

public class TextureAdapter extends RecyclerView.Adapter {
    /**
     * Dereferenced on each tap, so it needs to be set before the list can be tapped.
     */
    private TextureItemClickListener listener;
    private ImageLoader imageLoader;
    private String logTag = getClass().getSimpleName();
    private ArrayList<String> texturePaths = new ArrayList<>();

    public interface TextureItemClickListener {
        void onItemClick(int i, View view);
    }

    class TextureViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created with the holder's fields, before the constructor body runs, so it already exists
         * when the constructor attaches it to the layout.
         */
        View.OnClickListener clickListener = new ClickHandler();
        private LinearLayout layout;
        private ImageView image;
        private ProgressBar progressBar;

        class ClickHandler implements View.OnClickListener {
            ClickHandler() {
            }

            @Override
            public void onClick(View view) {
                TextureAdapter.this.listener.onItemClick(TextureViewHolder.this.getAdapterPosition(), view);
            }
        }

        TextureViewHolder(View v) {
            super(v);
            this.layout = (LinearLayout) v.findViewById(R.id.lay_texture);
            this.image = (ImageView) v.findViewById(R.id.img_texture);
            this.progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_texture);
            // Taps are taken on the outer layout, which is also the view onClick receives and the
            // one that carries the path tag.
            this.layout.setOnClickListener(this.clickListener);
        }
    }

    public TextureAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, which makes only TextureViewHolder, so
        // this cast matches; viewType plays no part.
        bindItem((TextureViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public TextureViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching keeps the row's XML layout parameters while
        // leaving the adding to RecyclerView.
        return new TextureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture, parent, false));
    }

    public void clear() {
        this.texturePaths.clear();
        // After this, getItemCount reports zero and every row is dropped.
        notifyDataSetChanged();
    }

    public void setPaths(ArrayList<String> texturePaths) {
        try {
            this.texturePaths.clear();
            this.texturePaths.addAll(texturePaths);
            // notifyDataSetChanged rebinds all rows, since the new list may differ at any
            // position.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return this.texturePaths.size();
    }

    public void bindItem(@NonNull final TextureViewHolder holder, int position) {
        try {
            // Tagging the layout lets a click listener find the texture path from the clicked view
            // alone.
            holder.layout.setTag(this.texturePaths.get(position));
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.logDebug(this.logTag, "texture_path:" + this.texturePaths.get(position));
            // displayImage returns at once and the loader fills the ImageView itself; the listener
            // runs later and only switches the spinner.
            this.imageLoader.displayImage(this.texturePaths.get(position), holder.image, new ImageLoadingListener() {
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

    public void setOnItemClickListener(TextureItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself, which changes for an item whenever earlier items are
        // inserted or removed.
        return i;
    }
}
