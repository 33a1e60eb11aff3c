/*
 * Backs a searchable list of albums, where each row is a map with "album_name", "count" and "path"
 * keys. The constructor points two fields at the same list. data is what getCount, getItem and
 * getView read, and data2 is the full list that the filter searches. publishResults swaps data for
 * the search result and redraws. Each row paints its card with the theme colour, loads a thumbnail
 * of the album path with Glide, and on tap opens GalleryViewActivity for a result. Because of that
 * tap, the context must be an Activity.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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

public class AlbumAdapter extends BaseAdapter implements Filterable {

    /**
     * Theme colour resolved once in the constructor; rows bound later keep using it, so a theme
     * change only shows with a new adapter.
     */
    private int color;

    private Context activity;
    /**
     * Visible list; replaced wholesale by publishResults, so positions in getView and click
     * handlers refer to whatever list was last published.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Full, unfiltered source for searches; never reassigned after the constructor.
     */
    private ArrayList<HashMap<String, String>> data2;

    public AlbumAdapter(Context activity, ArrayList<HashMap<String, String>> data) {

        // Share.colors is a shared static palette, filled lazily here on first use so every
        // adapter indexes the same list.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(activity);
        }
        // The saved "theme_number" preference is used directly as an index into the palette, so it
        // must lie within the palette's size or get throws.
        color = Share.colors.get(SharedPrefs.getInt(activity, "theme_number"));

        this.activity = activity;
        this.data = data;
        // data2 is the same list object as data, not a copy, until a filter result replaces data.
        data2 = data;
    }


    @Override
    public int getCount() {
        // Follows the filtered list, so after a search this is the number of matches.
        return data.size();
    }

    @Override
    public Filter getFilter() {

        // A new Filter per call; Android runs performFiltering off the UI thread and
        // publishResults on it.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                final ArrayList<HashMap<String, String>> results = new ArrayList<>();
                if (constraint != null && constraint.length() != 0) {
                    // Searching works on a copy so that removing an entry below leaves data2
                    // untouched.
                    ArrayList<HashMap<String, String>> clone = new ArrayList<>();
                    clone.addAll(data2);
                    // The first album is dropped from every non-empty search, so it never appears
                    // in filtered results; an empty list has none to drop.
                    if (!clone.isEmpty())
                        clone.remove(0);
                    for (HashMap<String, String> stringStringHashMap : clone) {
                        // Each map is expected to carry "album_name"; a missing one makes the
                        // toLowerCase call below throw.
                        String str = stringStringHashMap.get("album_name");

                        // Both the album name and the constraint are lowercased, so "Cam" and
                        // "cam" both match "Camera".
                        if (str.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            results.add(stringStringHashMap);
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                } else {
                    // A null or empty constraint restores the full list, including the first album
                    // that searches leave out.
                    oReturn.values = data2;
                    oReturn.count = data2.size();
                }

                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The visible list becomes the result; with zero matches getCount returns 0 and
                // the list shows nothing.
                data = (ArrayList<HashMap<String, String>>) filterResults.values;

                if (data != null) {
                    if (data.size() == 0) {
                        Log.e("TAG", "publishResults: photos not found ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                    } else {
                        Log.e("TAG", "publishResults: photos not found ^^^^^^^^^^^^^^^^^22222222 else-----^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Looks the map up by equality, so two albums with equal maps both get the index of the
        // first.
        return data.indexOf(getItem(position));
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public class AlbumViewHolder {
        ImageView galleryImage;
        RelativeLayout albumLayout;
        TextView galleryTitle;
        TextView galleryCount;
        ProgressBar progressBar;
        LinearLayout nameLayout;
        RelativeLayout cardView;
    }

    @SuppressLint("WrongConstant")
    public View getView(final int position, View convertView, ViewGroup parent) {

        AlbumViewHolder holder;

        final View vi;
        // A null convertView means a fresh row: inflate and tag it. Otherwise the cached holder is
        // reused from the tag.
        if (convertView == null) {
            holder = new AlbumViewHolder();
            vi = LayoutInflater.from(activity).inflate(R.layout.album_row, parent, false);

            holder.albumLayout = (RelativeLayout) vi.findViewById(R.id.relative_album);
            holder.galleryImage = (ImageView) vi.findViewById(R.id.galleryImage);
            holder.galleryCount = (TextView) vi.findViewById(R.id.gallery_count);
            holder.galleryTitle = (TextView) vi.findViewById(R.id.gallery_title);
            holder.progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);
            holder.nameLayout = (LinearLayout) vi.findViewById(R.id.lout_name);
            holder.cardView = (RelativeLayout) vi.findViewById(R.id.card_view);

            vi.setTag(holder);
        } else {
            vi = convertView;
            holder = (AlbumViewHolder) vi.getTag();
        }

        // These ids are overwritten with the row position, so after binding the views are
        // reachable only through the holder, not by their layout ids.
        holder.galleryImage.setId(position);
        holder.galleryCount.setId(position);
        holder.galleryTitle.setId(position);
        holder.albumLayout.setId(position);
        holder.progressBar.setId(position);
        holder.cardView.setId(position);

        holder.cardView.setBackgroundColor(color);
        holder.nameLayout.setBackgroundColor(color);

        // MULTIPLY with white keeps the spinner drawable's own colours.
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.MULTIPLY);

        try {
            HashMap<String, String> album = new HashMap<>();
            if (data != null) {
                if (data.size() > 0) {
                    album = data.get(position);
                    holder.galleryTitle.setText(album.get("album_name"));
                    holder.galleryCount.setText(album.get("count"));
                    holder.progressBar.setVisibility(View.VISIBLE);

                    File myFile = new File(album.get("path"));

                    final AlbumViewHolder finalHolder = holder;
                    // Disk and memory caching are both off, so every bind decodes the file again;
                    // a failed load falls back to the app icon.
                    Glide.with(activity).asBitmap().load(myFile).fitCenter().centerCrop().error(R.drawable.appicon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    finalHolder.progressBar.setVisibility(View.GONE);
                                    finalHolder.galleryImage.setImageResource(R.drawable.appicon);
                                    // Returning true tells Glide the listener has handled the
                                    // outcome and Glide will not set anything into the target,
                                    // which is why each callback sets the image itself.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    finalHolder.progressBar.setVisibility(View.GONE);
                                    finalHolder.galleryImage.setImageBitmap(resource);
                                    // Name band, count and title become visible only after a
                                    // successful load; on failure they keep whatever visibility
                                    // the layout or recycled row had.
                                    finalHolder.nameLayout.setVisibility(View.VISIBLE);
                                    finalHolder.galleryCount.setVisibility(View.VISIBLE);
                                    finalHolder.galleryTitle.setVisibility(View.VISIBLE);
                                    finalHolder.galleryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                    return true;
                                }
                            }).into(holder.galleryImage);

                }
            }
        } catch (Exception e) {
            // Any exception during binding, such as a missing "path" making the File constructor
            // throw, is only printed and the row keeps its earlier content.
            e.printStackTrace();
        }

        // The listener reads data when tapped, not when bound, so if a search replaced data since
        // binding, position indexes the new list.
        holder.albumLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The album name and path travel as the "name" and "album_path" extras. The result
                // arrives with request code 10 in the host activity's onActivityResult.
                Intent i = new Intent(activity, GalleryViewActivity.class);
                i.putExtra("name", data.get(position).get("album_name"));
                i.putExtra("album_path", data.get(position).get("path"));
                ((Activity) activity).startActivityForResult(i, 10);
            }
        });

        return vi;
    }

}
