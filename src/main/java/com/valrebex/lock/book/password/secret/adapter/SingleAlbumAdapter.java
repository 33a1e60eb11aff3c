/*
 * Shows a list of image files as a grid of thumbnails, where each item is a map whose "path" entry
 * is a file path. The filter narrows the shown list to files whose name contains the typed text.
 * Binding loads the image with Glide behind a progress spinner and shows an overlay when the path
 * is already in Share.selected_image_list. Tapping a row passes the list and position to
 * GalleryViewActivity.addData, so the adapter must be built with that activity.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.GalleryViewActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SingleAlbumAdapter extends RecyclerView.Adapter<SingleAlbumAdapter.ViewHolder> implements Filterable {
    /**
     * Replaced with a new list on each non-empty filter pass, and the same list is also put into
     * Share.imageData.
     */
    private ArrayList<HashMap<String, String>> filterResultsData = new ArrayList<>();
    /**
     * The list currently shown; it is swapped for the filter result in publishResults.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * The full list; it starts as the same reference as data. Filtering always reads this list, so
     * each new query searches every item rather than the last result.
     */
    private ArrayList<HashMap<String, String>> data2;
    private Activity context;
    private int lastPosition = -1;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, so every bind uses the theme colour
     * picked when the latest holder was created.
     */
    private int color;

    public static ArrayList<String> selectedImages = new ArrayList<>();

    public SingleAlbumAdapter(Activity context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
        this.data2 = data;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //Filters the images by file name
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query restores the full list. Example: "img" matches both
                // "IMG_01.jpg" and "my_img.png".
                if (constraint != null && (constraint.length() != 0)) {
                    filterResultsData = new ArrayList<>();
                    for (HashMap item : data2) {
                        File file = new File(item.get("path").toString());
                        String filename = file.getName();
                        // Both the file name and the constraint are lowercased, so matching
                        // ignores case.
                        if (filename.toLowerCase().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterResultsData.add(item);
                        }
                    }

                    // Only this branch assigns Share.imageData, so clearing the query leaves it
                    // holding the last filtered list.
                    Share.imageData = filterResultsData;

                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                } else {
                    results.values = data2;
                    results.count = data2.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //set adapter data to new filtered Data
                data = (ArrayList<HashMap<String, String>>) results.values;
                //refreshing list data(data) UI with filtered data
                notifyDataSetChanged();
            }
        };
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The colours are loaded on first use only. The saved "theme_number" is used as an index
        // into that list.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_album_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Each row view gets the adapter position as its id, so the ids change as holders are
        // recycled.
        holder.galleryImage.setId(position);
        holder.cardView.setId(position);
        holder.llTransparent.setId(position);
        holder.progressBar.setId(position);
        holder.selectedOverlay.setBackgroundColor(color);
        holder.llTransparent.setBackgroundColor(color);

        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // only load when the position is within the data size
        try {
            // Guards against a position past the end of the current list.
            if (data.size() > position) {
                final HashMap<String, String> album = data.get(position);

                // The overlay is set in both directions because recycled holders keep the
                // visibility from their previous item.
                if (Share.selected_image_list.contains(data.get(position).get("path"))) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }

                holder.progressBar.setVisibility(View.VISIBLE);
                // Both caches are skipped, so each bind decodes the file again. R.drawable.appicon
                // is the error image.
                Glide.with(context).load(new File(album.get("path"))).error(R.drawable.appicon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().centerCrop().listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning true keeps Glide from passing the failure to the target, so
                        // this only hides the spinner.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning true stops Glide from setting the image itself, so the
                        // drawable is applied here by hand.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.galleryImage.setImageDrawable(resource);
                        return true;
                    }
                }).into(holder.galleryImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the position captured at bind time. An already-selected path only shows a toast. An
        // IndexOutOfBoundsException, which happens if the list shrank after binding, is caught and
        // shown as an error toast.
        holder.cardView.setOnClickListener(view -> {
            try {
                if (data.size() > 0) {
                    if (!Share.selected_image_list.contains(data.get(position).get("path"))) {
                        ((GalleryViewActivity) context).addData(data, position);
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.already_added), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, not the full one.
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same item gets a different id after filtering.
        return position;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView, selectedOverlay;
        ImageView galleryImage;
        LinearLayout llTransparent;
        RelativeLayout selectedLayout;
        ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            galleryImage = view.findViewById(R.id.galleryImage);
            cardView = view.findViewById(R.id.card_view);
            selectedLayout = view.findViewById(R.id.ll_selected);
            llTransparent = view.findViewById(R.id.ll_transparent);
            selectedOverlay = view.findViewById(R.id.relSelectes);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
