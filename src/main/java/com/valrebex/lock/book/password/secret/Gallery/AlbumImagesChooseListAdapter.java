/*
 * RecyclerView adapter for the horizontal strip of chosen image paths. It keeps the list it is
 * given rather than copying it, so when the owner removes an entry and calls notifyDataSetChanged,
 * the strip shows the change. Each row loads its image with Glide, is sized from
 * Share.screenHeight and Share.screenWidth, and reports presses on its minus button to the
 * listener with the bound position.
 */
package com.valrebex.lock.book.password.secret.Gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class AlbumImagesChooseListAdapter extends RecyclerView.Adapter<AlbumImagesChooseListAdapter.MyViewHolder> {
    /**
     * The empty list assigned here is replaced by the constructor argument.
     */
    private ArrayList<String> imagesList = new ArrayList<>();
    private Activity activity;
    private DisplayImageOptions options;
    private Context context;
    private OnItemClickListener mOnItemClickListener;


    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder is kept out of reuse, so a Glide result that arrives late can only land in
        // the row that requested it.
        holder.setIsRecyclable(false);

        // Loads the path as a bitmap and sets it on the row when it is ready; until then the row
        // shows whatever the layout provides.
        Glide.with(context)
                .asBitmap()
                .load(imagesList.get(position))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        holder.selectedImageView.setImageBitmap(bitmap);
                    }
                });

        // Uses integer fractions of the screen; for example, a 1920×1080 screen gives thumbnails
        // 384 pixels tall and 270 wide. Both values are 0 until GalleryActivity has recorded the
        // screen size.
        holder.selectedImageView.getLayoutParams().height = Share.screenHeight / 5;
        holder.selectedImageView.getLayoutParams().width = Share.screenWidth / 4;


        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown by the listener, such as one from an out-of-range
                    // position, is swallowed.
                    mOnItemClickListener.onItemClick(v, position);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_item, parent, false);
        return new MyViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public AlbumImagesChooseListAdapter(Context context, ArrayList<String> imagesList, OnItemClickListener mOnItemClickListener) {
        this.context = context;
        this.imagesList = imagesList;
        this.mOnItemClickListener = mOnItemClickListener;

        Drawable mDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.progress_animation));
        DrawableCompat.setTint(mDrawable, Share.themeBackgroundColor(context));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(mDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedImageView;
        ImageView minusButton;
        RelativeLayout itemImageLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            selectedImageView = (ImageView) itemView.findViewById(R.id.selected_image);
            itemImageLayout = (RelativeLayout) itemView.findViewById(R.id.item_image);
            minusButton = (ImageView) itemView.findViewById(R.id.iv_minus);
        }
    }
}
