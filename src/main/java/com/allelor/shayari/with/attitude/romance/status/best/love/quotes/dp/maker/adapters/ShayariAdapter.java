/*
 * Lists shayari entries. Each row shows an HTML-formatted title in the app typeface, an optional
 * remote image with a spinner, and WhatsApp, edit, share, favourite and copy buttons. setItems and
 * clearItems replace the adapter's own list with a full rebind, while replaceItem swaps one entry
 * and rebinds only that row. Every row container and button carries the entry as its tag and
 * shares one click handler, which passes the row position and the tapped view to the listener so
 * the listener can tell the buttons apart. The favourite icon is chosen from is_favourite on each
 * bind.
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

import com.android.objects.ShayariData;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api.RequestBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;

import java.util.ArrayList;

public class ShayariAdapter extends RecyclerView.Adapter<ShayariAdapter.ShayariViewHolder> {

    /**
     * The adapter's own list. setItems copies references into it, and replaceItem overwrites a
     * single slot.
     */
    private ArrayList<ShayariData> shayaris = new ArrayList<>();
    /**
     * Null until setItemClickListener is called; taps before then are dropped by the null check in
     * the holder.
     */
    private ShayariClickListener itemClickListener;

    private ImageLoader imageLoader;
    /**
     * Used only to fetch the typeface from AppUtils on each bind.
     */
    private Activity activity;

    public ShayariAdapter(Activity activity, ImageLoader imageLoader){
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ShayariViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari, parent, false);
        return new ShayariViewHolder(view);
    }

    public void clearItems() {
        shayaris.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ShayariData> shayaris){
        this.shayaris.clear();
        this.shayaris.addAll(shayaris);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shayaris.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShayariViewHolder holder, int position) {
        try {
            // All six clickable views get the same entry as their tag, so whichever one is tapped,
            // the listener can read the entry from the view it receives.
            holder.layout.setTag(shayaris.get(position));
            holder.copyButton.setTag(shayaris.get(position));
            holder.favouriteButton.setTag(shayaris.get(position));
            holder.shareButton.setTag(shayaris.get(position));
            holder.whatsAppButton.setTag(shayaris.get(position));
            holder.editButton.setTag(shayaris.get(position));

            // API 24 and above use the explicit legacy flag; earlier versions fall back to the
            // one-argument form with the same parsing.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(shayaris.get(position).title, Html.FROM_HTML_MODE_LEGACY));
            }else {
                holder.titleView.setText(Html.fromHtml(shayaris.get(position).title));
            }

            holder.titleView.setTypeface(AppUtils.getAppTypeface(activity));

            // The icon is set on both branches because a recycled holder may still show the
            // previous row's state. For example, a row with is_favourite true gets the filled
            // icon, and a following row with false gets the outline icon back.
            if (shayaris.get(position).is_favourite) {
                holder.favouriteButton.setImageResource(R.drawable.icon_favorite_filled);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.icon_favorite);
            }

            // Clears any image left by the recycled row, so nothing stale shows while loading or
            // when this entry has no image.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setImageResource(0);

            // With a null or empty image value, the spinner is hidden and the image stays empty.
            // Otherwise the value goes through RequestBuilder.prefixBaseUrl and the spinner
            // follows the load.
            if (shayaris.get(position).image != null && shayaris.get(position).image.length() > 0) {

                holder.progressBar.setVisibility(View.VISIBLE);

                // The spinner stays up from the start of the load and is hidden on failure,
                // completion or cancellation.
                imageLoader.displayImage(RequestBuilder.prefixBaseUrl(shayaris.get(position).image),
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
            // Any binding exception is printed, and the row keeps whatever was set before it was
            // thrown.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entry at position and rebinds only that row, so its favourite icon, title and
     * image reflect the new data. The position must be from 0 to getItemCount() - 1, or
     * ArrayList.set throws IndexOutOfBoundsException.
     */
    public void replaceItem(int position , ShayariData shayariData){
        shayaris.set(position,shayariData);
        notifyItemChanged(position);
    }

    class ShayariViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout layout;
        /**
         * imageView shows the entry's picture; the other five are the action buttons that share
         * the click handler.
         */
        private ImageView imageView,whatsAppButton,editButton,shareButton,favouriteButton,copyButton;

        private ProgressBar progressBar;

        private ShayariViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.img_my_shayari);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_my_shayari);
            titleView = (TextView) view.findViewById(R.id.txt_my_shayari);
            layout = (LinearLayout) view.findViewById(R.id.lay_my_shayari);

            // onClickListener is non-null here because field initializers run after super(view)
            // and before this constructor body.
            layout.setOnClickListener(onClickListener);

            whatsAppButton = (ImageView)view.findViewById(R.id.img_share_whatup);
            whatsAppButton.setOnClickListener(onClickListener);

            editButton = (ImageView) view.findViewById(R.id.img_edit_shayari);
            editButton.setOnClickListener(onClickListener);

            shareButton = (ImageView) view.findViewById(R.id.img_share);
            shareButton.setOnClickListener(onClickListener);

            favouriteButton = (ImageView) view.findViewById(R.id.img_favourite);
            favouriteButton.setOnClickListener(onClickListener);

            copyButton = (ImageView) view.findViewById(R.id.img_copy_to_clipboard);
            copyButton.setOnClickListener(onClickListener);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time. It can be RecyclerView.NO_POSITION (-1) for a row without a
                // current adapter position, and it is passed on as is together with the tapped
                // view.
                int pos = getAdapterPosition();
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(pos,v);
                }
            }
        };
    }

    public void setItemClickListener(ShayariClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so after replaceItem the row keeps the same id even though its
        // entry changed.
        return position;
    }

    public interface ShayariClickListener{
        void onItemClick(int position, View view);
    }
}
