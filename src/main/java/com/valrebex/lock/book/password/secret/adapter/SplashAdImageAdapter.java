/*
 * Fills a RecyclerView from an AdModel list held by reference, so getItemCount follows that list's
 * current size. Each cell is built in code as a vertical LinearLayout with a square icon over a
 * one-line name, with no layout file. Glide loads the icon from the model's thumb image. A tap
 * first tries a market: details Uri for the package name, and falls back to the model's app link.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.model.AdModel;

import java.util.ArrayList;

/**
 * Grid cell of the splash ad wall: the promoted app's icon and name; a tap opens its store page.
 */
public class SplashAdImageAdapter extends RecyclerView.Adapter<SplashAdImageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<AdModel> list;

    public SplashAdImageAdapter(Context context, ArrayList<AdModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 72 dp in pixels, e.g. 144 px at density 2.0; the icon is drawn at that square size.
        int size = (int) (72 * parent.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        layout.addView(imageView);
        layout.addView(textView);
        return new ViewHolder(layout, imageView, textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click lambda keeps the model bound at this position.
        final AdModel adModel = list.get(position);
        Glide.with(context).load(adModel.getThumb_image()).into(holder.iv_icon);
        holder.tv_name.setText(adModel.getName());
        // The listener is replaced on every bind, so a recycled cell opens the app of its current
        // item.
        holder.itemView.setOnClickListener(v -> {
            try {
                // A market: Uri is handled only if a store app is installed; NEW_TASK lets a
                // non-activity Context start the activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adModel.getPackage_name()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // Without a store app, the model's own link is opened instead, for example in a
                // browser.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adModel.getApp_link()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the two child views so binding needs no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_icon;
        final TextView tv_name;

        ViewHolder(LinearLayout itemView, ImageView iv_icon, TextView tv_name) {
            super(itemView);
            this.iv_icon = iv_icon;
            this.tv_name = tv_name;
        }
    }
}
