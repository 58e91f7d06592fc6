/*
 * Shows each font path as a one-line row drawn in that font, using the typeface FontProvider
 * returns for the path. The list is copied once in the constructor and not changed afterwards.
 * Taps go through the holder, which keeps a reference to its adapter and forwards the adapter
 * position to the listener if one is set.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.FontProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for font list Text List
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    /**
     * This acts as model / data for the Adapter.
     */
    private List<String> fonts = new ArrayList<>();

    /**
     * Queried on every bind. Any caching of typefaces is up to the provider.
     */
    private final FontProvider fontProvider;

    private OnItemClickedListener listener;

    /**
     * The paths are copied, so later changes to the caller's list are not seen.
     */
    public FontAdapter(final List<String> fontPaths, final FontProvider fontProvider) {
        this.fonts.clear();
        this.fonts.addAll(fontPaths);
        this.fontProvider = fontProvider;
    }

    public void setOnItemClickedListener(final OnItemClickedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Reusing the inbuilt layout
        final View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new FontViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, final int position) {
        final String fontPath = fonts.get(position);
        // The typeface and the text both come from the same path, so each row's label is the path
        // itself.
        holder.textView.setTypeface(fontProvider.getTypeface(fontPath));
        holder.textView.setText(fontPath);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Simple ViewHolder pattern
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textView;
        /**
         * The holder is a static nested class, so it reaches the listener through this adapter
         * reference instead of through an enclosing instance.
         */
        final FontAdapter adapter;

        FontViewHolder(final View itemView, final FontAdapter adapter) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(android.R.id.text1);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The listener is read at tap time, so taps that come before setOnItemClickedListener
            // do nothing.
            if (this.adapter.listener == null) {
                return;
            }

            // The position is taken from the adapter at tap time and is an index into the fonts
            // list.
            this.adapter.listener.onItemClicked(getAdapterPosition());
        }
    }

    /**
     * Listener for adapter item click
     */
    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }
}
