/*
 * Shows stickers whose image locations are plain strings handed to the ImageLoader as given, with
 * a spinner on each sticker while it loads. setItems copies the strings into the adapter's own
 * list, logs instead of throwing if the copy fails, and then triggers a full rebind; clearItems
 * empties the list. Each row's container carries its path as a tag, and a tap passes the row
 * position and the tapped view to the listener set with setItemClickListener.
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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private StickerClickListener itemClickListener;
    /**
     * Log tag taken from the runtime class name, used by the debug line in onBindViewHolder.
     */
    private String tag = getClass().getSimpleName();
    /**
     * The adapter's own list of sticker locations; each string is passed straight to the image
     * loader.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private ImageLoader imageLoader;

    public StickerAdapter(ImageLoader imageLoader){
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    public void clearItems() {
        stickerPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * If stickerPaths is null, addAll throws after the old paths were cleared. The exception is
     * logged and notifyDataSetChanged still runs, so zero rows are shown.
     */
    public void setItems(ArrayList<String> stickerPaths){
        try{
            this.stickerPaths.clear();
            this.stickerPaths.addAll(stickerPaths);
        }catch (Exception e){
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder holder, int position) {

        try{
            // The path is attached to the container, so code that gets the clicked view can read
            // it with getTag.
            holder.layout.setTag(stickerPaths.get(position));

            // Clears the recycled row's image and shows the spinner before the new load starts.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Logs each path as it is bound, once per bind, including rebinds of the same row.
            Logger.logDebug(tag,"sticker_path:"+stickerPaths.get(position));

            // The path is used as given, with no base-URL prefix. The spinner is hidden on
            // failure, completion or cancellation.
            imageLoader.displayImage(stickerPaths.get(position), holder.imageView, new ImageLoadingListener() {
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

        }catch (Exception e){
            // Binding exceptions go to Logger rather than being printed.
            Logger.logException(e);
        }
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView imageView;
        private ProgressBar progressBar;

        private StickerViewHolder(View view) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.lay_sticker);
            imageView = (ImageView) view.findViewById(R.id.img_sticker);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_sticker);

            // onClickListener is already set here, because field initializers run after
            // super(view) and before the constructor body.
            layout.setOnClickListener(onClickListener);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and may be RecyclerView.NO_POSITION (-1). The
                // listener is called directly, so setItemClickListener must run before the first
                // tap.
                int pos = getAdapterPosition();
                itemClickListener.onItemClick(pos,v);
            }
        };
    }

    public void setItemClickListener(StickerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index.
        return position;
    }

    public interface StickerClickListener{
        void onItemClick(int position, View view);
    }
}
