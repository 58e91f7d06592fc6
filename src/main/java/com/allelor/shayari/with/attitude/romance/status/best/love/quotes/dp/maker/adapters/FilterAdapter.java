/*
 * Lists photo filters as a thumbnail and a name, highlights the row at selectedPosition, and
 * reports a tap to a listener with that item's filter object. Thumbnails are loaded through the
 * Universal Image Loader. A tap records the new selection itself and refreshes every row, so the
 * old highlight disappears and the new one appears. setSelectedPosition changes the index without
 * a refresh, so the caller must trigger one.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.FilterEffectItem;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private ArrayList<FilterEffectItem> filters = new ArrayList<>();
    private OnFilterSelectedListener filterListener;

    /**
     * Index of the highlighted row, starting at the first item. It is not bounds-checked, so an
     * index past the end highlights no row.
     */
    private int selectedPosition = 0;
    private Context context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private String logTag = getClass().getSimpleName();

    public FilterAdapter(Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    @NonNull
    public FilterAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false);
        return new FilterViewHolder(v);
    }

    public void clear() {
        this.filters.clear();
        notifyDataSetChanged();
    }

    /**
     * Exceptions from the copy are logged, and the refresh still runs, so the list shows whatever
     * the adapter holds afterwards.
     */
    public void setFilters(ArrayList<FilterEffectItem> filters) {
        try {
            this.filters.clear();
            this.filters.addAll(filters);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        try {
            holder.label.setText(filters.get(position).filterName);
            // Only the selected index gets the selected colour. Every other row is set back to the
            // normal colour explicitly, because a reused holder may still carry the highlight.
            if (selectedPosition == position) {
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.filter_label_selected));
            } else {
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.filter_label_normal));
            }
            // Clears any picture left from an earlier binding before the new thumbnail arrives.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            Logger.logDebug(logTag, "filters_path:" + filters.get(position));
            // The item's image field is handed to the loader as its URI, and the load runs
            // asynchronously with no listener.
            imageLoader.displayImage(filters.get(position).image, holder.image);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends no notification, so rows pick up the new highlight only on their next bind or refresh.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.filterListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView image;
        private TextView label;

        FilterViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_filters);
            image = (ImageView) itemView.findViewById(R.id.img_filters);
            label = (TextView) itemView.findViewById(R.id.txt_filter_name);

            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap before the refresh below is laid out has no position and is ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                // The listener receives the filter before selectedPosition changes, so during the
                // callback the adapter still reports the old selection.
                if (filterListener != null)
                    filterListener.onFilterSelected(filters.get(position).filter);
                selectedPosition = position;
                // A full refresh is used because both the previously selected row and the new one
                // need recolouring.
                notifyDataSetChanged();
            }
        };
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(com.zomato.photofilters.imageprocessors.Filter photofilter);
    }
}
