/*
 * Shows the images picked in GalleryViewActivity as thumbnails with a remove button. Paths are
 * appended with addData or cleared with clearAdapter. Taps and long presses on an image go to the
 * OnClickImageListener; the remove button deletes the entry here and at the same index in
 * Share.selected_image_list, then tells the activity. The context must be a GalleryViewActivity
 * for removal to work.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.GalleryViewActivity;
import com.valrebex.lock.book.password.secret.interfaces.OnClickImageListener;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {

    private static final String TAG = "AddImageAdapter";
    private Context context;
    /**
     * Must stay index-aligned with Share.selected_image_list, because removeImage drops the same
     * position from both.
     */
    private ArrayList<String> images = new ArrayList<>();
    private OnClickImageListener listenner;

    public SelectedImageAdapter(Context context, OnClickImageListener imageClickListener) {
        this.context = context;
        this.listenner = imageClickListener;
    }

    /**
     * Appends to the existing images rather than replacing them, so calling it twice with the same
     * paths shows duplicates.
     */
    public void addData(ArrayList<String> images) {
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        this.images.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes through it skip the notify calls.
     */
    public ArrayList<String> getImages() {
        return this.images;
    }

    public String getItem(int position) {
        return this.images.get(position);
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    /**
     * After the removal, notifyDataSetChanged rebinds every row, so the position-bound listeners
     * are rebuilt with the shifted indexes. Example: removing index 1 of three moves the last
     * image to index 1, and its remove button then passes 1.
     */
    public void removeImage(int position) {
        this.images.remove(position);
        Share.selected_image_list.remove(position);
        ((GalleryViewActivity) this.context).changeCount();
        ((GalleryViewActivity) this.context).removeFromSelection();
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Each listener class stores the position from bind time; they stay correct only because each
     * list change is followed by a full rebind.
     */
    class ImageClickListener implements View.OnClickListener {
        final int position;

        ImageClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            if (listenner != null) {
                listenner.onClickImage(this.position);
            }
        }
    }

    class RemoveClickListener implements View.OnClickListener {
        final int position;

        RemoveClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            removeImage(this.position);
        }
    }

    class ImageLongClickListener implements View.OnLongClickListener {
        final int position;

        ImageLongClickListener(int i) {
            this.position = i;
        }

        @Override
        public boolean onLongClick(View view) {
            if (listenner != null) {
                listenner.onLongClickImage(this.position);
            }
            // Returning true consumes the long press, so the normal click listener does not also
            // fire.
            return true;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivRemove;
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_selected_image);
            ivRemove = view.findViewById(R.id.iv_remove);
        }

        @SuppressLint({"NewApi", "CheckResult"})
        public void setData(String url) {
            // The view's current drawable is the placeholder, so a reused holder keeps its old
            // picture until the new load arrives. A 0.3-scale thumbnail loads first, and the app
            // icon is shown if loading fails.
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .placeholder(imageView.getDrawable())
                    .thumbnail(0.3f)
                    .error(R.drawable.appicon)
                    .into(imageView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(getItem(position));
        // The remove button is made visible on every bind, so each selected image can be removed.
        holder.ivRemove.setVisibility(View.VISIBLE);
        holder.imageView.setOnClickListener(new ImageClickListener(position));
        holder.ivRemove.setOnClickListener(new RemoveClickListener(position));
        holder.imageView.setOnLongClickListener(new ImageLongClickListener(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_image, parent, false));
    }
}
