/*
 * Shows diary search results as rows and lets each row be opened, deleted or shared. The host
 * SearchActivity passes results to updateSearchResults, which copies them into the adapter's own
 * list. onBindViewHolder fills a row from that list. It wires a tap on the row to open
 * EditActivity, and the share icon to a popup with view, delete and share actions. Deletion either
 * goes through callDeleteDiaryAPI, which changes the list only after the server reports success,
 * or works locally at once. Both paths move the diary to trash in the Database, drop it from the
 * list and call the activity's changeUI.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.activity.SearchActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.model.trashdelete.TrashDeleteDiaryModel;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The context given to the constructor must be a SearchActivity, because the click handlers cast
 * it to finish the screen and refresh its UI; any other Context throws ClassCastException on those
 * taps.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * The adapter owns this list; callers only replace its contents through updateSearchResults,
     * so later changes to the caller's list do not reach the adapter.
     */
    private ArrayList<Diary> diaryArrayList = new ArrayList<>();
    /**
     * Drawable resource ids read from R.array.calendars, indexed by a diary's color field in
     * onBindViewHolder.
     */
    private int[] ids;
    private static final String TAG = "SearchAdapter";
    private Context context;
    /**
     * Theme tint used for the favourite star and the share icon, fixed when the adapter is built.
     */
    private int color;

    public SearchAdapter(Context context) {
        this.context = context;

        // The stored theme_number preference is used as an index into Share.colors, so it must be
        // a valid position in that list.
        color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        // A TypedArray is needed to turn an array of drawable references into real resource ids; 0
        // is stored for any entry that is not a resource.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.calendars);
        this.ids = new int[typedArray.length()];
        for (int i = 0; i < this.ids.length; i++) {
            this.ids[i] = typedArray.getResourceId(i, 0);
        }
        // Hands the TypedArray back to the framework once the ids are copied; it must not be read
        // after this.
        typedArray.recycle();
    }

    @Override
    public int getItemCount() {
        return diaryArrayList.size();
    }

    /**
     * Replaces the whole result set and redraws every row. An empty list empties the view.
     */
    public void updateSearchResults(ArrayList<Diary> diaryArrayList) {
        this.diaryArrayList.clear();
        this.diaryArrayList.addAll(diaryArrayList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.yearText.setText(Share.getOnlyYear(diaryArrayList.get(position).date_second));
        holder.dateText.setText(Share.getOnlyDate(diaryArrayList.get(position).date_second));
        holder.monthText.setText(Share.getMonthName(diaryArrayList.get(position).date_second));

        holder.titleText.setText(diaryArrayList.get(position).title);
        holder.contentText.setText(diaryArrayList.get(position).content);
        // The diary id is passed to the same time formatter that the share text's Time line uses.
        holder.timeText.setText(context.getResources().getString(R.string.created_at) + " " + Share.getOnlyTimeWithAMPM(diaryArrayList.get(position).id));
        // feeling and color are array indexes; a value outside CommonUtils.feeling_icon or ids
        // throws ArrayIndexOutOfBoundsException during binding.
        holder.feelingIcon.setImageResource(CommonUtils.feeling_icon[diaryArrayList.get(position).feeling]);
        holder.icCalendar.setImageResource(ids[diaryArrayList.get(position).color]);
        // Only is_favourite == 1 shows the tinted star. The drawable is tinted with SRC_IN, so its
        // shape keeps the theme color.
        if (diaryArrayList.get(position).is_favourite == 1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_favorites_drawer);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.favIcon.setImageDrawable(drawable);
        } else {
            // The else branch is needed because holders are reused: without it, a non-favourite
            // row could keep the star set for an earlier row.
            Glide.with(context).load("empty").into(holder.favIcon);
        }
        // The listener captures the position at bind time. The diary is passed serialized under
        // "ARRAYLIST" in a bundle, with update=true, and the search screen is then finished.
        holder.mainLayout.setOnClickListener(view -> {
            Intent myIntent = new Intent(context, EditActivity.class);
            myIntent.putExtra("update", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARRAYLIST", diaryArrayList.get(position));
            myIntent.putExtra("BUNDLE", bundle);
            context.startActivity(myIntent);
            ((SearchActivity) context).finish();


        });

        holder.shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Builds the row's popup on each tap. The menu_note resource must hold at least three
        // items, because items 0, 1 and 2 get their titles replaced.
        holder.shareIcon.setOnClickListener(view -> {
            //creating a popup menu
            PopupMenu popup = new PopupMenu(context, holder.shareIcon);
            //inflating menu from xml resource
            popup.inflate(R.menu.menu_note);

            popup.getMenu().getItem(0).setTitle(R.string.view_diary);
            popup.getMenu().getItem(1).setTitle(R.string.delete_diary);
            popup.getMenu().getItem(2).setTitle(R.string.share_diary);

            //adding click listener
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.nav_view:
                        Intent myIntent = new Intent(context, EditActivity.class);
                        myIntent.putExtra("update", true);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ARRAYLIST", diaryArrayList.get(position));
                        myIntent.putExtra("BUNDLE", bundle);
                        context.startActivity(myIntent);
                        ((SearchActivity) context).finish();
                        return true;
                    case R.id.nav_delete:

                        String alert = context.getResources().getString(R.string.delete_diary_confirm);
                        Share.isAppOpenAdShow = false;
                        new AlertDialog.Builder(context, Share.themeChange(context))
                                .setMessage(alert)
                                .setCancelable(true)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    // Server deletion is used only when both network checks pass,
                                    // a non-empty user_id is stored and is_ads_removed is true.
                                    // Otherwise the diary is removed only on the device.
                                    if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected((Activity) context) && !SharedPrefs.getString(context, "user_id", "").isEmpty() && SharedPrefs.getBoolean(context, "is_ads_removed")) {
                                        Share.isAppOpenAdShow = false;
                                        callDeleteDiaryAPI(position);
                                    } else {
                                        Share.isAppOpenAdShow = false;
                                        notifyItemRemoved(position);
                                        // The id is read before the list entry is removed, so the
                                        // Database call targets the diary that was tapped.
                                        Database.getInstance(context).moveToTrashAndApp(diaryArrayList.get(position).id, 0);
                                        diaryArrayList.remove(position);
                                        ((SearchActivity) context).changeUI();
                                        notifyDataSetChanged();

                                    }
                                })
                                .setNegativeButton(R.string.no, (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .create()
                                .show();
                        return true;
                    case R.id.nav_share:

                        Share.isAppOpenAdShow = false;
                        // Plain-text summary with date, time, mood name, title and content;
                        // feeling indexes CommonUtils.feeling_name, as it does for the icon.
                        StringBuilder msg = new StringBuilder()
                                .append("Date:- ").append(Share.getDate(diaryArrayList.get(position).date_second))
                                .append("\n").append("Time:- ").append(Share.getOnlyTimeWithAMPM(diaryArrayList.get(position).id))
                                .append("\n").append("Mood:- ").append(CommonUtils.feeling_name[diaryArrayList.get(position).feeling])
                                .append("\n").append("Title:- ").append(diaryArrayList.get(position).title)
                                .append("\n").append("Description:- ").append(diaryArrayList.get(position).content);


                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The action ends up as ACTION_SEND_MULTIPLE, which is what lets
                        // EXTRA_STREAM carry a list of Uris below.
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, msg.toString());
                        shareIntent.setType("image/jpeg");


                        ArrayList<Uri> files = new ArrayList<Uri>();

                        // Each photo path becomes a content Uri. The authority must match a
                        // FileProvider declared for the package, or getUriForFile throws
                        // IllegalArgumentException. A diary with no photos shares only the text.
                        for (Photo f : diaryArrayList.get(position).photos) {
                            files.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(f.url)));
                        }

                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                        context.startActivity(Intent.createChooser(shareIntent, "Share using"));


                        return true;

                    default:
                        return false;
                }
            });
            //displaying the popup
            popup.show();
        });
    }

    /**
     * Sends the delete request for row i and shows a non-cancelable progress dialog. Every
     * response and failure branch dismisses it.
     */
    private void callDeleteDiaryAPI(int i) {
        ProgressDialog progressDialog = Share.showProgressDialog(context, "Loading...", false);
        // The request sends the stored user_id and the diary id, both read before the call starts.
        Call<TrashDeleteDiaryModel> call = ApiClient.getClient().deleteDiary(SharedPrefs.getString(context, "user_id"), diaryArrayList.get(i).id);
        call.enqueue(new Callback<TrashDeleteDiaryModel>() {
            @Override
            public void onResponse(Call<TrashDeleteDiaryModel> call, Response<TrashDeleteDiaryModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only a response code of "1", compared without case, counts as success
                        // and changes the local list and Database; any other code leaves the row
                        // in place and shows an alert.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            notifyItemRemoved(i);
                            Database.getInstance(context).moveToTrashAndApp(diaryArrayList.get(i).id, 0);
                            diaryArrayList.remove(i);
                            notifyDataSetChanged();
                            ((SearchActivity) context).changeUI();
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context));
                            builder.setMessage("Something went wrong.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // A successful HTTP response with no body closes the progress dialog and
                        // does nothing more.
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context));
                    builder.setMessage("Something went wrong.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<TrashDeleteDiaryModel> call, Throwable t) {
                // Network or parsing errors reach this method; the message is logged and the user
                // sees the same alert as for a rejected delete.
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context));
                builder.setMessage("Something went wrong.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but attachToRoot false, since RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dairy, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up every row view once per holder, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, yearText, dateText, monthText, titleText, contentText;
        ImageView shareIcon, feelingIcon, favIcon, icCalendar;
        ConstraintLayout mainLayout;

        public ViewHolder(View view) {
            super(view);
            icCalendar = view.findViewById(R.id.ic_calendar);
            yearText = view.findViewById(R.id.tv_note_year);
            dateText = view.findViewById(R.id.iv_note_date);
            monthText = view.findViewById(R.id.iv_note_month);
            titleText = view.findViewById(R.id.tv_note_title);
            contentText = view.findViewById(R.id.tv_note_content);
            timeText = view.findViewById(R.id.tv_note_time);
            shareIcon = view.findViewById(R.id.iv_note_share);
            feelingIcon = view.findViewById(R.id.iv_note_feeling);
            favIcon = view.findViewById(R.id.iv_fav);
            mainLayout = view.findViewById(R.id.lnr_view);
        }
    }
}
