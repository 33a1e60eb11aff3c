/*
 * Shows the photos attached to an entry in a list, loading each one from its path with Glide.
 * Tapping a photo tells the OnClickImageListener and opens ViewImageActivity with the full list
 * and the tapped position. A long press goes only to the listener. In edit mode a remove button
 * opens a confirmation dialog. Removing a photo records its path in deletedImages, rebuilds
 * Share.selected_image_list from the remaining photos and shows or hides EditActivity.cv_photos
 * depending on whether any are left.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.activity.ViewImageActivity;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.interfaces.OnClickImageListener;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;

public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {

    private static final String TAG = "AddImageAdapter";
    private Context context;
    private ArrayList<Photo> images = new ArrayList<>();
    public ArrayList<String> deletedImages = new ArrayList<>();
    private OnClickImageListener listenner;
    /**
     * themeNumber and the field beside it are declared but never assigned or read in this class.
     */
    private int defaltDialogThewmeChange, themeNumber;

    public AddImageAdapter(Context context, boolean isCleared, OnClickImageListener listenner) {
        this.context = context;
        this.listenner = listenner;
    }

    /**
     * Replaces the whole list, unlike an append, so calling it again with the same photos does not
     * duplicate rows.
     */
    public void addData(ArrayList<Photo> arrayList) {
        images.clear();
        images.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        images.clear();
        notifyDataSetChanged();
    }

    public Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public ArrayList<Photo> getImages() {
        return images;
    }

    public Photo getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_image, parent, false));
    }

    /**
     * Shows the remove button only in edit mode; outside it the button is hidden rather than
     * dimmed.
     */
    public void removeImage(ViewHolder holder) {
        if (Share.isEditMode) {
            holder.ivRemove.setVisibility(View.VISIBLE);
        } else {
            holder.ivRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        // Holders are not reused. Each bind attaches listeners that store the bind-time position,
        // and removeImage calls notifyDataSetChanged, so every row is rebound with fresh positions
        // after a removal.
        viewHolder.setIsRecyclable(false);
        removeImage(viewHolder);
        Log.e(TAG, "onBindViewHolder: getItem(position).url--->" + getItem(i).url);
        viewHolder.setData(images.get(i).url);
        viewHolder.imageView.setOnClickListener(new ImageClickListener(i));
        viewHolder.ivRemove.setOnClickListener(new RemoveClickListener(i));
        viewHolder.imageView.setOnLongClickListener(new ImageLongClickListener(i));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView ivRemove;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.iv_selected_image);
            ivRemove = (ImageView) v.findViewById(R.id.iv_remove);
        }

        @SuppressLint({"NewApi", "CheckResult"})
        public void setData(String url) {
            // getDir creates the private "imageDir" folder if it is missing; the returned folder
            // is not used here.
            context.getDir("imageDir", Context.MODE_PRIVATE);

            // Both caches are skipped, so each bind decodes the file again and shows current
            // content. The view's current drawable is the placeholder to avoid a blank flash. A
            // thumbnail at 30 percent size shows first, and a file that fails to load shows the
            // app icon.
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(this.imageView.getDrawable())
                    .thumbnail(0.3f)
                    .error(R.drawable.appicon)
                    .into(this.imageView);
        }
    }

    private void removeImage(int position) {
        // The path is saved before removal so the caller can later handle the deleted file.
        deletedImages.add(images.get(position).url);
        images.remove(position);
        notifyDataSetChanged();
        Log.e(TAG, "removeImage: size-->" + images.size());
        // cv_photos is a static view in EditActivity, so this adapter hides the photo card itself
        // once the last photo is gone.
        if (images.size() > 0) {
            EditActivity.cv_photos.setVisibility(View.VISIBLE);
        } else {
            EditActivity.cv_photos.setVisibility(View.GONE);
        }

        // The shared selection is rebuilt in display order from what remains, so it never keeps a
        // removed path. It is skipped when the shared list is null.
        if (Share.selected_image_list != null) {
            Share.selected_image_list.clear();
            for (int j = 0; j < images.size(); j++) {
                Share.selected_image_list.add(images.get(j).url);
            }
        }
    }

    class RemoveClickListener implements View.OnClickListener {

        final int position;

        RemoveClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps outside edit mode do nothing, although the button is hidden then anyway.
            if (Share.isEditMode) {
                new AlertDialog.Builder(context, Share.themeChange(context)).
                        setMessage(context.getResources().getString(R.string.confirm_remove_photo)).
                        setCancelable(true).setPositiveButton(context.getResources().getString(R.string.yes), (dialog, which) -> {
                    // Uses the position stored at bind time, which is still valid because every
                    // removal rebinds all rows.
                    removeImage(position);
                    dialog.dismiss();
                }).setNegativeButton(context.getResources().getString(R.string.no), (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
            }
        }
    }

    class ImageClickListener implements View.OnClickListener {

        final int position;

        ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Opening the viewer depends on a listener being set; with a null listener a tap does
            // nothing at all.
            if (listenner != null) {
                listenner.onClickImage(position);
                // The static fromWhere field must be set before the viewer starts, as it is read
                // from there rather than from the intent.
                ViewImageActivity.fromWhere = "image";
                context.startActivity(new Intent(context, ViewImageActivity.class).putExtra("pos", position).putExtra("photos", images));
            }
        }
    }

    class ImageLongClickListener implements View.OnLongClickListener {

        final int position;

        ImageLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (listenner != null) {
                listenner.onLongClickImage(position);
            }
            // Returning true consumes the long press, so no ordinary click and no viewer launch
            // follow it.
            return true;
        }
    }
}
