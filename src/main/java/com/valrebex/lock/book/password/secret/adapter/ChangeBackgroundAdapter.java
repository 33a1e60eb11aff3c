/*
 * Lists the bitmaps in Share.backGrounds as selectable cards filled with the theme colour and
 * shows a check on the card whose index is saved under "bg". Tapping a card saves its index at
 * once, then requests an interstitial through MainApplication with the helper given to the
 * constructor. iOnClosed finishes the host activity, which the context must be, since both the tap
 * and iOnClosed cast it.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

public class ChangeBackgroundAdapter extends RecyclerView.Adapter<ChangeBackgroundAdapter.ViewHolder> implements InterstialAdHelper {
    private static final String TAG = "ChangeBackgroundAdapter";
    InterstialAdHelper interstialAdHelper;

    private Context context;

    /**
     * Index of the last tapped card; only used to save it to preferences.
     */
    int pos;

    public ChangeBackgroundAdapter(Context context, InterstialAdHelper adHelper) {
        this.context = context;
        interstialAdHelper = adHelper;
    }

    @Override
    public int getItemCount() {
        return Share.backGrounds.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is never reused at another position;
        // binding only ever shows the check, never hides it, and this keeps a check from carrying
        // over.
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.imageView.setImageBitmap(Share.backGrounds.get(position));

        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        // The card's background must be a GradientDrawable shape or this cast throws; its fill is
        // recoloured in place with the theme colour.
        GradientDrawable bgShape = (GradientDrawable) viewHolder.cardLayout.getBackground();
        bgShape.setColor(Share.colors.get(SharedPrefs.getInt(context, "theme_number")));

        if (SharedPrefs.getInt(context, "bg") == position) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            // Only the first background gets a black check; other positions keep the check
            // drawable's own colour.
            if (position == 0) {
                viewHolder.checkView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }
        }

        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pos = position;

                // The choice is saved before the ad request, so it persists whatever the ad does
                // afterwards.
                SharedPrefs.save(context, "bg", pos);
                Share.isInertialShow = true;
                // The constructor's helper, not this adapter, receives the ad callbacks here.
                MainApplication.loadFBInterstitial((Activity) context, null, true, interstialAdHelper);

            }
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_change_bg, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void iOnClosed() {
        Log.e(TAG, "iOnClosed: =====>>>> on Closed ad");
        ((Activity) context).finish();

    }

    @Override
    public void iOnFailed() {

    }

    @Override
    public void iOnLoad() {

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;
        RelativeLayout cardLayout;

        public ViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.cv_bg);
            imageView = view.findViewById(R.id.iv_image);
            checkView = view.findViewById(R.id.iv_check);

        }

    }

    /**
     * Callback a host can implement to receive a chosen background position.
     */
    public interface ChangeTheme {
        public void onChangeTheme(int position);
    }

}
