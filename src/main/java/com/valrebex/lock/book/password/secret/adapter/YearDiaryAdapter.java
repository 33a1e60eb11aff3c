/*
 * Lists diary entries for a chosen year or month in a RecyclerView whose data lives in the static
 * list Share.yearDiary, which newDataSet refills from the database and which getItemCount and
 * onBindViewHolder read by position. Each row shows the entry's date parts, title, content,
 * creation time, mood icon, calendar colour and favourite star, and opens EditActivity when
 * tapped. The share icon opens a menu to view, delete or share the entry. Deletion goes through
 * the server first when the device is online, a user id is stored and ads are removed; otherwise
 * it is done locally. Both delete paths end by trashing the row in the database and reloading the
 * list through newDataSet, which needs YearDiaryActivity's static year, month and what fields set
 * and a context that implements ChangeUI.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.activity.YearDiaryActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.interfaces.ChangeUI;
import com.valrebex.lock.book.password.secret.model.trashdelete.TrashDeleteDiaryModel;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no list of its own; every count, bind and click reads the shared Share.yearDiary, so any
 * other code that changes that list must also notify this adapter.
 */
public class YearDiaryAdapter extends RecyclerView.Adapter<YearDiaryAdapter.ViewHolder> {
    private static final String TAG = "YearDiaryAdapter";
    /**
     * Kept as an Activity rather than a plain Context because the delete flow calls setResult on
     * it and shows dialogs with it.
     */
    private Activity context;
    /**
     * Drawable resource ids from the calendars array, indexed by each entry's color field.
     */
    private int[] ids;
    /**
     * Theme tint applied to the share icon and the favourite star.
     */
    private int color;

    public YearDiaryAdapter(Activity context) {
        super();
        this.context = context;
        // The stored theme_number picks the tint from Share.colors; a stored value outside that
        // list's range would throw here.
        color = Share.colors.get(SharedPrefs.getInt(context,"theme_number"));

        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.calendars);
        ids = new int[typedArray.length()];
        for (int i = 0; i < ids.length; i++) {
            // getResourceId returns 0 for an array slot that is not a resource reference, and
            // setImageResource(0) shows no image.
            ids[i] = typedArray.getResourceId(i, 0);
        }

        // The TypedArray is only needed to copy the ids, so it is recycled as soon as the loop
        // ends.
        typedArray.recycle();
    }

    @Override
    public int getItemCount() {
        return Share.yearDiary.size();
    }


    /**
     * Reloads the shared list in place, so any object holding the same list sees the new rows.
     */
    public void newDataSet(Context context) {
        //refreshes adapter
        Share.yearDiary.clear();
        // When what is "year", the month argument is -1, which asks the database for the whole
        // year; otherwise month is parsed and passed. A non-numeric year or month throws
        // NumberFormatException after the list has already been cleared.
        if (YearDiaryActivity.what.equals("year"))
            Share.yearDiary.addAll(Database.getInstance(context).getYearDiarys(Integer.parseInt(YearDiaryActivity.year), -1));
        else
            Share.yearDiary.addAll(Database.getInstance(context).getYearDiarys(Integer.parseInt(YearDiaryActivity.year), Integer.parseInt(YearDiaryActivity.month)));
        // The whole list is replaced, so a full refresh is used instead of item notifications; the
        // cast on the next line throws ClassCastException if the caller's context does not
        // implement ChangeUI.
        notifyDataSetChanged();
        ((ChangeUI) context).change();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The three date labels all come from date_second, while the "created at" time is
        // formatted from the entry id.
        holder.yearText.setText(Share.getOnlyYear(Share.yearDiary.get(position).date_second));
        holder.dateText.setText(Share.getOnlyDate(Share.yearDiary.get(position).date_second));
        holder.monthText.setText(Share.getMonthName(Share.yearDiary.get(position).date_second));

        holder.titleText.setText(Share.yearDiary.get(position).title);
        holder.contentText.setText(Share.yearDiary.get(position).content);
        holder.timeText.setText(context.getResources().getString(R.string.created_at) + " " + Share.getOnlyTimeWithAMPM((Share.yearDiary.get(position).id)));
        // Mood icons are loaded lazily on the first bind; the share branch later reads
        // CommonUtils.feeling_name, which it expects to be ready once this has run.
        if (CommonUtils.feeling_icon == null) {
            CommonUtils.getFeeling(context);
        }
        // feeling and color are used directly as array indexes, so they must fall inside
        // feeling_icon and ids.
        holder.feelingIcon.setImageResource(CommonUtils.feeling_icon[Share.yearDiary.get(position).feeling]);
        holder.calendarIcon.setImageResource(ids[Share.yearDiary.get(position).color]);
        if (Share.yearDiary.get(position).is_favourite == 1) {
            Drawable dr = context.getResources().getDrawable(R.drawable.ic_favorites_drawer);
            dr.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.favouriteIcon.setImageDrawable(dr);
        } else {
            // Row views are recycled, so non-favourite rows must still set the star view, or a
            // star drawn for an earlier favourite would stay.
            Glide.with(context).load("empty").into(holder.favouriteIcon);
        }
        // The listeners capture the position given at bind time and look the entry up again when
        // clicked.
        holder.rowLayout.setOnClickListener(v -> {
            Intent intent = new Intent(context, EditActivity.class);
            intent.putExtra("update", true);
            Bundle bundle = new Bundle();
            // EditActivity gets the whole entry serialized under "ARRAYLIST" inside the "BUNDLE"
            // extra, with "update" set to true.
            bundle.putSerializable("ARRAYLIST", Share.yearDiary.get(position));
            intent.putExtra("BUNDLE", bundle);
            context.startActivity(intent);
        });

        holder.shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.shareIcon.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, holder.shareIcon);
            popup.inflate(R.menu.menu_note);
            // Titles are set by menu position, so menu_note must have at least three items in
            // view, delete, share order, or getItem throws.
            popup.getMenu().getItem(0).setTitle(R.string.view_diary);
            popup.getMenu().getItem(1).setTitle(R.string.delete_diary);
            popup.getMenu().getItem(2).setTitle(R.string.share_diary);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {

                    case R.id.nav_delete:
                        String str = context.getResources().getString(R.string.delete_diary_confirm);
                        // The flag is cleared before the confirm dialog and again in each delete
                        // branch.
                        Share.isAppOpenAdShow = false;
                        new androidx.appcompat.app.AlertDialog.Builder(context, Share.themeChange(context))
                                .setMessage(str)
                                .setCancelable(true)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    // The server is used only when all four hold: two connectivity
                                    // checks, a non-empty stored user id and ads removed. Failing
                                    // any one falls back to a purely local delete, with no server
                                    // call.
                                    if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected(context) && !SharedPrefs.getString(context,"user_id","").isEmpty() && SharedPrefs.getBoolean(context,"is_ads_removed")) {
                                        Log.e("clear", "onBindViewHolder: delete if");
                                        Share.isAppOpenAdShow = false;
                                        callDeleteDiaryAPI(position);
                                    } else {
                                        Log.e("clear", "onBindViewHolder: delete else");
                                        Share.isAppOpenAdShow = false;
                                        // newDataSet below also calls notifyDataSetChanged, so the
                                        // full refresh follows this removal notice.
                                        notifyItemRemoved(position);
                                        // The entry is read from the list before newDataSet clears
                                        // it; reversing these two lines would trash whatever row
                                        // then sits at this position.
                                        Database.getInstance(context).moveToTrashAndApp(Share.yearDiary.get(position).id, 0);
                                        newDataSet(context);
                                    }

                                    // RESULT_OK is set even while the
                                    // server delete is still pending or later fails.
                                    context.setResult(Activity.RESULT_OK);
                                })
                                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                .create().show();

                        return true;
                    case R.id.nav_share:
                        Share.isAppOpenAdShow = false;
                        // Builds a plain-text summary from the same formatters used for the row,
                        // with the mood name taken from feeling_name by the feeling index.
                        String shareMessage = "Date:- " + Share.getDate(Share.yearDiary.get(position).date_second) + "\n" +
                                "Time:- " + Share.getOnlyTimeWithAMPM(Share.yearDiary.get(position).id) + "\n" +
                                "Mood:- " + CommonUtils.feeling_name[Share.yearDiary.get(position).feeling] + "\n" +
                                "Title:- " + Share.yearDiary.get(position).title + "\n" +
                                "Description:- " + Share.yearDiary.get(position).content;
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The action set here replaces ACTION_SEND, so the intent is sent as
                        // ACTION_SEND_MULTIPLE with a list of streams.
                        share.setAction(Intent.ACTION_SEND_MULTIPLE);
                        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        share.setType("image/jpeg");
                        ArrayList<Uri> uriArrayList = new ArrayList<>();
                        for (Photo p : Share.yearDiary.get(position).photos) {

                            // Each photo path is turned into a content URI under the package's
                            // ".fileprovider" authority; FileProvider throws
                            // IllegalArgumentException for a file outside the provider's
                            // configured paths. With no photos the list is empty and only the text
                            // is shared.
                            uriArrayList.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(p.url)));
                        }
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                        context.startActivity(Intent.createChooser(share, "Share using"));
                        return true;

                    case R.id.nav_view:
                        Intent intent = new Intent(context, EditActivity.class);
                        intent.putExtra("update", true);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ARRAYLIST", Share.yearDiary.get(position));
                        intent.putExtra("BUNDLE", bundle);
                        context.startActivity(intent);
                        return true;


                }
                // Unhandled menu ids return false so the menu reports the click as not consumed.
                return false;
            });
            popup.show();
        });
    }

    /**
     * Deletes on the server first and only trashes the row locally once the response code is "1".
     * Retrofit's enqueue runs the request off the main thread and delivers these callbacks on it
     * on Android, so the adapter and dialogs can be touched from them.
     */
    private void callDeleteDiaryAPI(int position) {

        ProgressDialog progressDialog = Share.showProgressDialog(context, "Loading...", false);
        ApiClient.getClient().deleteDiary(SharedPrefs.getString(context,"user_id"), Share.yearDiary.get(position).id).enqueue(new Callback<TrashDeleteDiaryModel>() {
            @Override
            public void onResponse(Call<TrashDeleteDiaryModel> call, Response<TrashDeleteDiaryModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The code is compared ignoring case; any other value leaves the row in
                        // place and shows an error.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            notifyItemRemoved(position);
                            // Same local steps as the offline branch: trash by id, then reload the
                            // list.
                            Database.getInstance(YearDiaryAdapter.this.context).moveToTrashAndApp(Share.yearDiary.get(position).id, 0);
                            newDataSet(YearDiaryAdapter.this.context);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, Share.themeChange(context));
                            alertDialog.setMessage("Something went wrong.");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
                            alertDialog.show();
                        }
                    } else {
                        // A successful HTTP status with an empty body only closes the progress
                        // dialog; no error is shown and the row stays.
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, Share.themeChange(context));
                    alertDialog.setMessage("Something went wrong.");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                }
            }

            @Override
            public void onFailure(Call<TrashDeleteDiaryModel> call, Throwable t) {
                // Network errors or a failed conversion land here and leave both the server entry
                // and the local row untouched.
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, Share.themeChange(context));
                alertDialog.setMessage("Something went wrong.");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself; true would make
        // the inflater add the view to the parent too.
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.row_dairy, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Looks up each row's views once so binding does not search the layout again; the casts throw
     * ClassCastException if row_dairy uses other widget types for these ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView yearText, dateText, monthText, titleText, contentText, timeText;
        ImageView shareIcon, favouriteIcon, feelingIcon, calendarIcon;
        ConstraintLayout rowLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            calendarIcon = (ImageView) itemView.findViewById(R.id.ic_calendar);
            yearText = (TextView) itemView.findViewById(R.id.tv_note_year);
            dateText = (TextView) itemView.findViewById(R.id.iv_note_date);
            monthText = (TextView) itemView.findViewById(R.id.iv_note_month);
            titleText = (TextView) itemView.findViewById(R.id.tv_note_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_note_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_note_time);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_note_share);
            feelingIcon = (ImageView) itemView.findViewById(R.id.iv_note_feeling);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.iv_fav);
            rowLayout = (ConstraintLayout) itemView.findViewById(R.id.lnr_view);

        }
    }


}
