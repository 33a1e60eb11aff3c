/*
 * Binds one album's image paths into a grid and keeps each cell's mark in step with the shared
 * selection list, toggling the mark on tap. Each bind reads the mark again from
 * Share.selected_image_list, so a recycled cell never keeps the mark of the image it showed
 * before.
 */
package com.valrebex.lock.book.password.secret.Gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.ArrayList;

/**
 * Image grid of one album in AlbumImagesChooseListActivity, in the single_album_row cell. A tap
 * adds the image to Share.selected_image_list or removes it, marks the cell, then tells the
 * listener. The selection is read from the shared list, not from the caller's copy of it, so
 * removals made in the selection strip are seen here.
 */
public class AlbumImagesAdapter extends RecyclerView.Adapter<AlbumImagesAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> albumImages;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The selectedImages argument is not stored. Only the album paths and the listener are kept.
     */
    public AlbumImagesAdapter(Context context, ArrayList<String> selectedImages, ArrayList<String> albumImages, OnItemClickListener mOnItemClickListener) {
        this.context = context;
        this.albumImages = albumImages;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_album_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = albumImages.get(position);
        holder.progressBar.setVisibility(View.GONE);
        // Checked with contains on every bind, which scans the shared list. A path picked or
        // unpicked elsewhere therefore shows its current state the next time the cell is bound.
        holder.selectedOverlay.setVisibility(Share.selected_image_list.contains(path) ? View.VISIBLE : View.GONE);
        Glide.with(context).load(new File(path)).centerCrop().error(R.drawable.appicon).into(holder.galleryImage);

        holder.itemView.setOnClickListener(v -> {
            // List.remove returns true only when the path was present, so one call both tests and
            // unpicks. A tap on a marked image removes it; a tap on an unmarked one appends it to
            // the end of the list.
            if (Share.selected_image_list.remove(path)) {
                holder.selectedOverlay.setVisibility(View.GONE);
            } else {
                Share.selected_image_list.add(path);
                holder.selectedOverlay.setVisibility(View.VISIBLE);
            }
            // getAdapterPosition gives the cell's current place in the adapter, which may differ
            // from the position it had when it was bound.
            mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return albumImages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage;
        View selectedOverlay;
        View progressBar;

        ViewHolder(View view) {
            super(view);
            galleryImage = view.findViewById(R.id.galleryImage);
            selectedOverlay = view.findViewById(R.id.relSelectes);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
