/*
 * Shows one cell per album from the caller's Vector, with its cover, name and photo count, and
 * turns a tap into a page of that album's images. On a tap it clears
 * Share.selected_folder_album_image and refills it with the album's photo paths before the next
 * screen starts, so that screen sees only the tapped album.
 */
package com.valrebex.lock.book.password.secret.Gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.Vector;

/**
 * Album grid of PhotoFragment, in the album_row cell. A tap hands the album's photo paths to
 * AlbumImagesChooseListActivity through Share.selected_folder_album_image and opens it.
 */
public class AlbumActivityAdapter extends RecyclerView.Adapter<AlbumActivityAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference, so getItemCount and binding read whatever the caller's Vector holds at
     * that moment; changes made there appear only after a notify call.
     */
    private Vector<Album> albumList;

    public AlbumActivityAdapter(Activity activity, Vector<Album> albumList) {
        this.activity = activity;
        this.albumList = albumList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Album album = albumList.get(position);
        holder.galleryTitle.setText(album.getName());
        // The count is the size of the album's photo list, so an album with no photos shows 0.
        holder.galleryCount.setText(String.valueOf(album.getAlbumPhotos().size()));
        // The spinner is hidden at once. Glide loads the cover without it, and a cover file that
        // cannot be read falls back to the app icon.
        holder.progressBar.setVisibility(View.GONE);
        Glide.with(activity).load(new File(album.getCoverUri())).centerCrop().error(R.drawable.appicon).into(holder.galleryImage);

        holder.itemView.setOnClickListener(v -> {
            // The list is static and shared, so it must be cleared first. Without this, paths from
            // an album opened earlier would stay in front of this album's paths.
            Share.selected_folder_album_image.clear();
            for (PhonePhoto photo : album.getAlbumPhotos()) {
                Share.selected_folder_album_image.add(photo.getPhotoUri());
            }
            // Paths are added in the album's list order, and the album name travels as the
            // "album_name" extra.
            activity.startActivity(new Intent(activity, AlbumImagesChooseListActivity.class).putExtra("album_name", album.getName()));
        });
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage;
        TextView galleryTitle;
        TextView galleryCount;
        View progressBar;

        ViewHolder(View view) {
            super(view);
            galleryImage = view.findViewById(R.id.galleryImage);
            galleryTitle = view.findViewById(R.id.gallery_title);
            galleryCount = view.findViewById(R.id.gallery_count);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
