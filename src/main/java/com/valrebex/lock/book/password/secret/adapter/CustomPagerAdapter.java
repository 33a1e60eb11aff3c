/*
 * Supplies ViewPager pages for viewing a list of Photos full screen, each page being a zoomable
 * image and a spinner from row_view_images. instantiateItem inflates a page, adds it to the
 * container and returns the view itself as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view. If the photo's file exists, Glide loads it;
 * otherwise a not-found icon tinted with the theme colour is shown.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrebex.lock.book.password.secret.R;
import com.jsibbold.zoomage.ZoomageView;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {
    private static final String TAG = "CustomPagerAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; getCount follows its size, so changes need notifyDataSetChanged on this
     * adapter.
     */
    private ArrayList<Photo> al_image;

    public CustomPagerAdapter(Context context, ArrayList<Photo> al_image) {
        mContext = context;
        this.al_image = al_image;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes the page root in row_view_images is a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return al_image.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.row_view_images, container, false);

        final ZoomageView iv_my_photos = (ZoomageView) itemView.findViewById(R.id.iv_my_photos);
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);


        File file = new File(al_image.get(position).url);
        // Checking existence first sends missing files straight to the not-found icon without a
        // Glide request.
        if (file.exists()) {
            Log.e(TAG, "instantiateItem: ==>>> "+al_image.get(position).url );
            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap().load(al_image.get(position).url).placeholder(R.mipmap.ic_launcher).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.INVISIBLE);
                    iv_my_photos.setVisibility(View.VISIBLE);
                    iv_my_photos.setImageResource(R.mipmap.ic_launcher);
                    // Returning false lets Glide continue its own handling of the target after
                    // this listener has hidden the spinner and shown the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Log.e(TAG, "onResourceReady: ->> "+resource );
                    progressBar.setVisibility(View.INVISIBLE);
                    iv_my_photos.setVisibility(View.VISIBLE);
                    iv_my_photos.setImageBitmap(resource);
                    // As with failure, false means Glide also delivers the bitmap to the target
                    // itself.
                    return false;
                }
            }).skipMemoryCache(false);

            requestBuilder.into(iv_my_photos);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            iv_my_photos.setVisibility(View.VISIBLE);
            Drawable imageNotFound = mContext.getResources().getDrawable(R.drawable.ic_image_not_found);
            if (Share.colors.size() == 0) {
                Share.colors.clear();
                Share.initColor(mContext);
            }
            // SRC_IN keeps the icon's shape but fills it with the theme colour; "theme_number"
            // must be a valid palette index.
            imageNotFound.setColorFilter(Share.colors.get(SharedPrefs.getInt(mContext, "theme_number")), PorterDuff.Mode.SRC_IN);
            iv_my_photos.setImageDrawable(imageNotFound);
        }

        // ViewPager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
