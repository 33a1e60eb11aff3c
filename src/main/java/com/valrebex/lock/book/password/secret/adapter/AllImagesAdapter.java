/*
 * Shows a mixed list of Photo rows in which each photo's type picks the row kind: 0 is a header
 * and 1 is a thumbnail. updateResult refills the list and redraws. Tapping a header opens
 * EditActivity with entries loaded from Database by that header's id. Tapping a thumbnail stores
 * its position and asks MainApplication for an interstitial with this adapter as listener. When
 * the ad closes, iOnClosed gathers the images that share the tapped one's id_photo into
 * Share.images and opens ViewImageActivity at that image. The context must be an Activity, since
 * the holders and the ad call cast it.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.activity.ViewImageActivity;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;

public class AllImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InterstialAdHelper {
    private Context context;

    private static final String TAG = "AllImagesAdapter";

    /**
     * Created once and only mutated by updateResult, so the reference never changes.
     */
    private ArrayList<Photo> allImages;
    /**
     * Written on a thumbnail tap and read later in iOnClosed, after the ad is dismissed.
     */
    private int clickedPosition;

    public AllImagesAdapter(Context context) {
        allImages = new ArrayList<>();
        this.context = context;

    }

    @Override
    public int getItemCount() {
        if (allImages == null) {
            return 0;
        }
        return allImages.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (allImages != null) {
            Photo photo = allImages.get(position);
            if (photo != null) {
                // The photo's type is the view type, so onCreateViewHolder must handle every
                // stored type; it returns null for anything but 0 or 1.
                return photo.getmType();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Photo mPhoto = allImages.get(position);
        if (mPhoto != null) {
            switch (mPhoto.getmType()) {
                // header row
                case 0:

                    ((HeaderViewHolder) holder).item_type.setText(Share.getAllImagesFormat(mPhoto.id_photo));
                    ((HeaderViewHolder) holder).cl_header.setOnClickListener(view -> {
                        Log.e(TAG, "onBindViewHolder: =>>> id === >>>>  > >> > " + allImages.get(holder.getAdapterPosition()).id_photo);
                        Intent intent = new Intent(context, EditActivity.class);
                        intent.putExtra("update", true);
                        ViewImageActivity.fromWhere = "image";
                        Bundle args = new Bundle();
                        // getAdapterPosition is read at tap time so the header's current row is
                        // used even if items shifted after binding; its entries go serialized
                        // under "ARRAYLIST" inside the "BUNDLE" extra.
                        args.putSerializable("ARRAYLIST", Database.getInstance(context).getAllDiarysByIdAllImages(allImages.get(holder.getAdapterPosition()).id));
                        intent.putExtra("BUNDLE", args);
                        context.startActivity(intent);
                    });

                    break;

                // image row
                case 1:


                    // Memory cache allowed and image centre-cropped into the square cell sized by
                    // ItemViewHolder.
                    RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap().load(mPhoto.url).skipMemoryCache(false).centerCrop();
                    bitmapRequestBuilder.into(((ItemViewHolder) holder).imageView);

                    ((ItemViewHolder) holder).imageView.setOnClickListener(view -> {

                        clickedPosition = holder.getAdapterPosition();
                        Share.isInertialShow = true;
                        // This adapter is passed as the ad listener, so the image viewer is opened
                        // from iOnClosed rather than here.
                        MainApplication.loadFBInterstitial((Activity) context, null, false, this);

                    });

                    break;

            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                View view;
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_all_image_header, viewGroup, false);
                return new HeaderViewHolder(view);


            case 1:

                View view1;
                view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_all_image_view, viewGroup, false);
                return new ItemViewHolder(view1);

        }
        return null;
    }

    @Override
    public void iOnClosed() {
        // Example: for [header A, img1, img2, header B, img3] where img1 and img2 share A's
        // id_photo and img2 was tapped (clickedPosition 2), headers fail the type check, the loop
        // collects [img1, img2], and position ends at 1.
        int position = 0;
        ArrayList<Photo> allImage = new ArrayList<>();
        allImage.clear();
        for (int i = 0; i < allImages.size(); i++) {

            if (allImages.get(i).id_photo == allImages.get(clickedPosition).id_photo && allImages.get(i).getmType() == 1) {
                allImage.add(allImages.get(i));
                // If several images in the group share the tapped url, the last one's index wins.
                if (allImages.get(i).url.equals(allImages.get(clickedPosition).url)) {
                    position = allImage.size() - 1;
                }
            }
        }
        // Share.images is a static hand-off read by ViewImageActivity, with fromWhere set to
        // "allimage" to tell it the source.
        Share.images.clear();
        Share.images = allImage;
        ViewImageActivity.fromWhere = "allimage";
        context.startActivity(new Intent(context, ViewImageActivity.class).putExtra("pos", position));
    }

    @Override
    public void iOnFailed() {

    }

    @Override
    public void iOnLoad() {

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.all_image_iv_view);
            // Each thumbnail is a square a third of the screen width, e.g. 1080 px wide gives 360
            // × 360.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            imageView.requestLayout();
            imageView.getLayoutParams().height = width / 3;
            imageView.getLayoutParams().width = width / 3;
        }
    }
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView item_type;
        private ConstraintLayout cl_header;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            item_type = itemView.findViewById(R.id.all_image_tv_header);
            cl_header = itemView.findViewById(R.id.cl_header);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            // The header text spans the full screen width.
            item_type.getLayoutParams().width = width;
        }

    }

    /**
     * Copies the elements rather than keeping results, so later changes to the caller's list do
     * not reach this adapter without another call.
     */
    public void updateResult(ArrayList<Photo> results) {
        allImages.clear();
        allImages.addAll(results);
        notifyDataSetChanged();
    }
}
