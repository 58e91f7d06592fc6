/*
 * Shows saved image file paths as RecyclerView rows, each with a thumbnail, a progress spinner and
 * five action icons. setPaths or replacePaths copies a list into the adapter and redraws every
 * row. RecyclerView builds rows through inflateHolder and fills them through bindHolder, which
 * starts an asynchronous load through the shared ImageLoader. Every clickable view in a row shares
 * one listener per holder. That listener reports the current adapter position and the tapped view
 * to the registered ItemClickListener, so the listener must be set before rows are tapped.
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

public class AlbumAdapter extends RecyclerView.Adapter {

  /**
   * Tag used for debug logging, taken from the runtime class name.
   */
  private String logTag = getClass().getSimpleName();

  private ImageLoader imageLoader;

  private ItemClickListener itemClickListener;

  /**
   * The adapter owns this list, and callers' lists are copied into it. Later edits to a caller's
   * list do not reach the rows until setPaths or replacePaths runs again.
   */
  private ArrayList<String> paths = new ArrayList<>();

  public AlbumAdapter(ImageLoader imageLoader) {
    this.imageLoader = imageLoader;
    paths.clear();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindHolder((AlbumHolder) holder, position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return inflateHolder(parent, viewType);
  }

  @NonNull
  public AlbumHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
    return new AlbumHolder(view);
  }

  public void clear() {
    paths.clear();
    notifyDataSetChanged();
  }

  /**
   * Replaces the contents rather than the reference. If paths is null, addAll throws after clear
   * has already run. The exception is logged and notifyDataSetChanged is skipped, so the list is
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

  /**
   * Takes the same steps as setPaths, with the same behaviour on a null argument.
   */
  public void replacePaths(ArrayList<String> paths) {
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
   * The id is the row index itself, so it follows position rather than path and changes whenever
   * the list shifts.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  public void bindHolder(@NonNull AlbumHolder holder, final int position) {
    try {

      // All six clickable views carry the row's path as their tag, so the view handed to
      // onItemClick identifies the image on its own.
      holder.albumLayout.setTag(paths.get(position));
      holder.setImageAsButton.setTag(paths.get(position));
      holder.downloadButton.setTag(paths.get(position));
      holder.shareButton.setTag(paths.get(position));
      holder.shareWhatsAppButton.setTag(paths.get(position));
      holder.shareInstagramButton.setTag(paths.get(position));

      // Clears the recycled ImageView and shows the spinner before the load begins, so a reused
      // row does not display the previous row's image in the meantime.
      holder.albumImage.setImageResource(0);
      holder.albumImage.setImageBitmap(null);
      holder.progressBar.setVisibility(View.VISIBLE);

      Logger.logDebug(logTag, "my_album_path:" + paths.get(position));

      // Album entries are local file paths, loaded through a file URI
      imageLoader.displayImage("file:///" + paths.get(position), holder.albumImage, new ImageLoadingListener() {
        // The listener captures holder, so each callback toggles the spinner of the row it was
        // bound to. Failure, completion and cancellation all hide it.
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
      // Any exception while binding, such as a position outside paths, is logged, and the row
      // keeps whatever state it had reached.
      Logger.logException(e);
    }
  }

  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Receives the adapter position at the moment of the click and the view that was tapped. All six
   * views share one listener, so v tells which of them was chosen.
   */
  public interface ItemClickListener {
    void onItemClick(int position, View v);
  }

  class AlbumHolder extends RecyclerView.ViewHolder {
    private ImageView albumImage,
        setImageAsButton,
        downloadButton,
        shareButton,
        shareWhatsAppButton,
        shareInstagramButton;
    private LinearLayout albumLayout;
    private ProgressBar progressBar;

    /**
     * Reads getAdapterPosition when the click happens, not when the row was bound, so the position
     * reflects inserts or removals made since binding.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int position = getAdapterPosition();
        itemClickListener.onItemClick(position, v);
      }
    };

    /**
     * Finds the views in item_album and attaches the one shared clickListener to the row layout
     * and to all five icons.
     */
    private AlbumHolder(View itemView) {
      super(itemView);

      albumImage = (ImageView) itemView.findViewById(R.id.img_my_ideas);
      progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_my_ideas);

      albumLayout = (LinearLayout) itemView.findViewById(R.id.lay_my_ideas);
      albumLayout.setOnClickListener(clickListener);

      shareWhatsAppButton = (ImageView) itemView.findViewById(R.id.img_share_whatup);
      shareWhatsAppButton.setOnClickListener(clickListener);

      shareInstagramButton = (ImageView) itemView.findViewById(R.id.img_share_instagram);
      shareInstagramButton.setOnClickListener(clickListener);

      shareButton = (ImageView) itemView.findViewById(R.id.img_share);
      shareButton.setOnClickListener(clickListener);

      downloadButton = (ImageView) itemView.findViewById(R.id.img_download);
      downloadButton.setOnClickListener(clickListener);

      setImageAsButton = (ImageView) itemView.findViewById(R.id.img_setimageas);
      setImageAsButton.setOnClickListener(clickListener);

    }
  }
}
