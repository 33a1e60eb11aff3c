/*
 * Feeds a slider from a SubCatModel list. Each page is an ImageView built in code that fills the
 * page, and Glide loads the model's banner image into it. A tap uses the model's getApp_link value
 * as the id of a store details page: first as a market: Uri, then as the web store page if no app
 * handles market:.
 */
package com.valrebex.lock.book.password.secret.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.valrebex.lock.book.password.secret.model.SubCatModel;

import java.util.List;

/**
 * Banner slider of the app center: one banner image per promoted app; a tap opens its store page.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private final Context context;
    private final List<SubCatModel> list;

    public SliderAdapter(Context context, List<SubCatModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Center crop fills the page without stretching and cuts off whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SliderAdapterVH(imageView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        // Final so the click lambda keeps the model bound at this position.
        final SubCatModel subCatModel = list.get(position);
        Glide.with(context).load(subCatModel.getBanner_image()).into(viewHolder.imageView);
        // Replaced on every bind, so a reused page opens its current item's app.
        viewHolder.imageView.setOnClickListener(v -> {
            try {
                // NEW_TASK lets a non-activity Context start the store; without a store app this
                // throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + subCatModel.getApp_link()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // The same id in a web URL opens the store page in a browser instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + subCatModel.getApp_link()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Keeps the page's ImageView so binding needs no lookups.
     */
    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        final ImageView imageView;

        SliderAdapterVH(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
