/*
 * Shows icons for other apps, each loaded from a URL with a spinner while its image loads.
 * setItems and clearItems replace the adapter's own list and trigger a full rebind. A tap on an
 * icon hands the MoreAppData at that position to the listener set with setItemClickListener; the
 * click handler looks up the data object itself and skips taps that have no valid position.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.objects.MoreAppData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppViewHolder> {

    /**
     * Null until setItemClickListener is called; until then the click handler ignores taps.
     */
    private MoreAppClickListener itemClickListener;
    /**
     * The adapter's own copy of the rows. setItems copies references into it, so the caller's list
     * can change without affecting what is shown.
     */
    private ArrayList<MoreAppData> moreApps = new ArrayList<>();
    private ImageLoader imageLoader;

    public MoreAppsAdapter(ImageLoader imageLoader){
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public MoreAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppViewHolder(view);
    }

    public void clearItems() {
        moreApps.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<MoreAppData> moreApps){
        this.moreApps.clear();
        this.moreApps.addAll(moreApps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MoreAppViewHolder holder, int position) {

        // Clears the image left by the recycled row and shows the spinner before the new load
        // starts.
        holder.imageView.setImageResource(0);
        holder.imageView.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);

        // The icon URL is passed exactly as stored, with no base-URL prefix. The spinner is hidden
        // on failure, completion or cancellation.
        imageLoader.displayImage(moreApps.get(position).app_icon_url,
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

    }

    /**
     * Holds the icon and spinner of one row. The adapter's list is reached through the enclosing
     * instance at click time.
     */
    class MoreAppViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ProgressBar progressBar;


        private MoreAppViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.img_more_apps);
            // The icon itself receives taps, because this row has no container view wired for
            // clicks.
            imageView.setOnClickListener(onClickListener);

            // The spinner is looked up after the click wiring, but it is in place before any bind,
            // because binding only happens after the holder is constructed.
            progressBar = (ProgressBar) view.findViewById(R.id.pg_bar_more_apps);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up at click time, so after setItems a click yields the
                // current data at that position, once the rows are laid out again.
                int pos = getAdapterPosition();
                if(itemClickListener!=null && pos != RecyclerView.NO_POSITION){
                    itemClickListener.onItemClick(moreApps.get(pos));
                }
            }
        };
    }

    public void setItemClickListener(MoreAppClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row index, so it does not stay with an app if the list is replaced in
        // a different order.
        return position;
    }

    public interface MoreAppClickListener{
        void onItemClick(MoreAppData data);
    }
}
