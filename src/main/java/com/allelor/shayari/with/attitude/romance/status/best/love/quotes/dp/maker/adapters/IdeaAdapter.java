/*
 * Lists images. Each row shows a resized picture and five action icons: set as, download or
 * delete, share, a second share icon, and edit. The image URL is built by RequestBuilder from the
 * item and a width bucket that AppUtils supplies once, at construction. Every clickable view
 * carries the item as its tag and sends the same callback, so the listener tells actions apart by
 * the view it receives. setIdeas replaces the whole list, while setIdea swaps a single item and
 * refreshes just that row.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.objects.ImageData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class IdeaAdapter extends RecyclerView.Adapter<IdeaAdapter.IdeaViewHolder> {

    /**
     * The adapter owns this list. setIdeas copies into it, and setIdea replaces entries in place.
     */
    private ArrayList<ImageData> ideas = new ArrayList<>();
    private OnItemClickListener listener;

    private Activity activity;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * The width bucket is computed once from the activity and used for every image request, so the
     * size chosen at construction applies to all rows.
     */
    private int screenWidth;

    public IdeaAdapter(Activity activity, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        screenWidth = AppUtils.getImageWidthBucket(activity);
    }

    @Override
    @NonNull
    public IdeaAdapter.IdeaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas, parent, false);
        return new IdeaViewHolder(v);
    }

    public void clear() {
        this.ideas.clear();
        notifyDataSetChanged();
    }

    /**
     * Failures during the copy are logged, and the refresh still runs.
     */
    public void setIdeas(ArrayList<ImageData> ideas) {
        try {
            this.ideas.clear();
            this.ideas.addAll(ideas);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces one item and rebinds only that row. The index must be within the list, or set
     * throws before any notification.
     */
    public void setIdea(int index, ImageData data) {
        this.ideas.set(index, data);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return ideas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull IdeaViewHolder holder, int position) {
        try {
            // All six views get the same item as their tag, so the listener can read which image
            // the tapped action belongs to.
            holder.layout.setTag(ideas.get(position));
            holder.setAsView.setTag(ideas.get(position));
            holder.downloadView.setTag(ideas.get(position));
            holder.shareView.setTag(ideas.get(position));
            holder.shareWhatsAppView.setTag(ideas.get(position));
            holder.editView.setTag(ideas.get(position));
            // The download icon doubles as delete: it shows the delete icon when AppUtils finds
            // the photo already stored, and the download icon otherwise. The check is repeated on
            // every bind, so setIdea or a refresh after saving updates the icon.
            if (!AppUtils.isPhotoExistInSdCard(activity, ideas.get(position))) {
                holder.downloadView.setImageResource(R.drawable.icon_download);
            } else {
                holder.downloadView.setImageResource(R.drawable.icon_delete);
            }
            // Clears the recycled picture and shows the spinner until the load callbacks hide it.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Requests the image at the width bucket. The listener hides the spinner when the load
            // completes, fails or is cancelled.
            imageLoader.displayImage(RequestBuilder.buildResizedImageUrl(ideas.get(position),
                    screenWidth), holder.image,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
        } catch (Exception e) {
            // Errors while binding are logged rather than thrown.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class IdeaViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ProgressBar progressBar;
        private LinearLayout layout;
        private ImageView shareWhatsAppView;
        private ImageView editView;
        private ImageView shareView;
        private ImageView downloadView;
        private ImageView setAsView;

        /**
         * All six clickable views share the single handler below.
         */
        private IdeaViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_my_ideas);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_my_ideas);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_my_ideas);

            layout.setOnClickListener(clickListener);

            shareWhatsAppView = (ImageView) itemView.findViewById(R.id.img_share_whatup);
            shareWhatsAppView.setOnClickListener(clickListener);
            editView = (ImageView) itemView.findViewById(R.id.img_edit_image);
            editView.setOnClickListener(clickListener);
            shareView = (ImageView) itemView.findViewById(R.id.img_share);
            shareView.setOnClickListener(clickListener);
            downloadView = (ImageView) itemView.findViewById(R.id.img_download);
            downloadView.setOnClickListener(clickListener);
            setAsView = (ImageView) itemView.findViewById(R.id.img_setimageas);
            setAsView.setOnClickListener(clickListener);

        }

        /**
         * Field initializers run before the constructor body, so this handler already exists when
         * the constructor registers it.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is asked of the adapter at tap time, so it matches the list after
                // any moves.
                int position = getAdapterPosition();
                if (listener != null)
                    listener.onItemClick(position, v);
            }
        };
    }

    /**
     * Receives the adapter position and which of the six views was tapped; that view's tag holds
     * the item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
