/*
 * Lists apps as rows with an icon and a name taken from AppDetails objects, and reports the
 * AppDetails of a tapped row to an AppClickListener. setApps copies a list into the adapter and
 * redraws every row. RecyclerView creates rows through inflateHolder and fills them through
 * bindHolder.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;

import java.util.ArrayList;
import java.util.List;

public class AppShareAdapter extends RecyclerView.Adapter {

    private AppClickListener itemClickListener;

    /**
     * The adapter's own copy of the entries, read both when binding and when a click is resolved
     * to an app.
     */
    private ArrayList<AppDetails> apps = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppShareAdapter.AppHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @NonNull
    public AppShareAdapter.AppHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_share_apps, parent, false);
        return new AppHolder(view);
    }

    public void clear(){
        apps.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries instead of keeping the caller's list, then redraws all rows. An
     * empty list leaves zero rows.
     */
    public void setApps(List<AppDetails> apps){
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Uses the row index as the id, so an app's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the name and icon straight from the AppDetails fields, without resetting them first. If
     * an exception occurs, it is printed, and the row may keep values from its previous binding.
     */
    public void bindHolder(@NonNull AppHolder holder, final int position) {

        try {

            holder.appNameView.setText(apps.get(position).app_name);
            holder.appIcon.setImageDrawable(apps.get(position).drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setItemClickListener(AppShareAdapter.AppClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the AppDetails object itself rather than a position, so the handler needs no access
     * to this adapter's list.
     */
    public interface AppClickListener {
        void onItemClick(AppDetails app);
    }

    class AppHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appNameView;

        private LinearLayout appLayout;

        /**
         * Finds the icon, the name and the clickable container in item_default_share_apps.
         */
        AppHolder(View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.app_icon);
            appNameView = itemView.findViewById(R.id.app_name);
            appLayout = itemView.findViewById(R.id.app_item);

            // The app is looked up at click time by its current adapter position, so the click
            // reports the entry now at that row; a row without a position until the next layout
            // reports nothing.
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClick(apps.get(position));
                }
            });

        }
    }
}
