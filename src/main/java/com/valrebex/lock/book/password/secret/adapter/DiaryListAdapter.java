/*
 * Shows diary entries in a RecyclerView with date parts, title, content, a mood icon, a calendar
 * icon and a favourite mark tinted with the theme colour. Tapping a row or the popup's view item
 * records clickedPosition, sets Share.isInertialShow and asks MainApplication to load an
 * interstitial with this adapter as listener; iOnClosed then opens EditActivity for that entry.
 * The popup can also share the entry's text and photo files through a chooser, or delete it after
 * confirmation, either locally or after a server call in callDeleteDiaryAPI. The context is cast
 * to Activity and DiaryListActivity, so the adapter must be created by that activity.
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

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.DiaryListActivity;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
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

public class DiaryListAdapter extends RecyclerView.Adapter<DiaryListAdapter.ViewHolder> implements InterstialAdHelper {

    private static final String TAG = "DiaryListAdapter";
    private Context mContext;
    private ArrayList<Diary> diaryList;
    /**
     * Index of the entry to open once the interstitial closes; both open paths write it before the
     * ad load starts.
     */
    private int clickedPosition;
    /**
     * Drawable ids from R.array.calendars, indexed by a Diary's color field.
     */
    private int[] ids;
    /**
     * Theme colour value used to tint the share button and the favourite icon.
     */
    private int color;

    public DiaryListAdapter(Context context) {
        diaryList = new ArrayList<>();
        mContext = context;
        // theme_number is read as an index into Share.colors, and the stored index is then
        // replaced by the colour it selects; for example, an index of 2 gives Share.colors.get(2).
        color = SharedPrefs.getInt(mContext, "theme_number");
        color = Share.colors.get(color);

        // calendar icon resource ids
        TypedArray typeArray = mContext.getResources().obtainTypedArray(R.array.calendars);
        // Every resource id is copied out before recycle(), because a TypedArray must not be read
        // after it is recycled; an entry with no resource id becomes 0.
        ids = new int[typeArray.length()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = typeArray.getResourceId(i, 0);
        typeArray.recycle();
    }

    @Override
    public int getItemCount() {
        return diaryList.size();
    }

    /**
     * Load and failure callbacks take no action; only iOnClosed opens an entry.
     */
    @Override
    public void iOnLoad() {

    }

    @Override
    public void iOnFailed() {

    }

    /**
     * Runs after the interstitial closes and opens EditActivity in update mode for the entry at
     * clickedPosition. Both click paths set clickedPosition before loading the ad so the right
     * entry opens.
     */
    @Override
    public void iOnClosed() {
        Intent mIntent = new Intent(mContext, EditActivity.class);
        mIntent.putExtra("update", true);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("ARRAYLIST", diaryList.get(clickedPosition));
        mIntent.putExtra("BUNDLE", mBundle);
        mContext.startActivity(mIntent);
    }


    /**
     * Adopts the caller's list as the backing list without copying and redraws all rows.
     */
    public void updaterData(ArrayList<Diary> mDiaryListTemp) {
        diaryList.clear();
        diaryList = new ArrayList<>();
        diaryList = mDiaryListTemp;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Year, day number and month name all come from date_second, while the created-at time
        // below is derived from the entry's id.
        holder.year.setText(Share.getOnlyYear(diaryList.get(position).date_second));
        holder.day.setText(Share.getOnlyDate(diaryList.get(position).date_second));
        holder.month.setText(Share.getMonthName(diaryList.get(position).date_second));
        holder.title.setText(diaryList.get(position).title);
        holder.content.setText(diaryList.get(position).content);
        holder.createdTime.setText(mContext.getResources().getString(R.string.created_at) + " " + Share.getOnlyTimeWithAMPM(diaryList.get(position).id));

        // color must be a valid index into ids, and feeling a valid index into
        // CommonUtils.feeling_icon, or binding throws ArrayIndexOutOfBoundsException.
        holder.calendarIcon.setImageResource(ids[diaryList.get(position).color]);

        // The mood icon table is filled on first use, so rows can bind even if no other screen has
        // loaded it yet.
        if (CommonUtils.feeling_icon == null)
            CommonUtils.getFeeling(mContext);

        holder.feelingIcon.setImageResource(CommonUtils.feeling_icon[diaryList.get(position).feeling]);


        if (diaryList.get(position).is_favourite == 1) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
            // Favourites get the theme-tinted drawable; other rows hide the icon with GONE so it
            // takes no space in the layout.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_favorites_drawer);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.favoriteIcon.setImageDrawable(drawable);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }


        // The listener captures the bind-time position, and that value becomes clickedPosition for
        // iOnClosed.
        holder.rootLayout.setOnClickListener(v -> {
            clickedPosition = position;
            Share.isInertialShow = true;
            MainApplication.loadFBInterstitial((Activity) mContext, null, false,this);
        });


        holder.shareButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.shareButton.setOnClickListener(v -> {
            // The shared note menu is retitled view, delete and share for its three items.
            PopupMenu popup = new PopupMenu(mContext, holder.shareButton);
            popup.inflate(R.menu.menu_note);
            popup.getMenu().getItem(0).setTitle(R.string.view_diary);
            popup.getMenu().getItem(1).setTitle(R.string.delete_diary);
            popup.getMenu().getItem(2).setTitle(R.string.share_diary);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.nav_view:
                        clickedPosition = position;
                        Share.isInertialShow = true;
                        MainApplication.loadFBInterstitial((Activity) mContext, null, false,this);
                        return true;
                    case R.id.nav_share:
                        Share.isAppOpenAdShow = false;
                        // Builds a plain-text summary with date, time, mood name, title and
                        // description on separate lines, sent as EXTRA_TEXT; the mood name uses
                        // the same feeling index as the icon.
                        StringBuilder sb = new StringBuilder();
                        sb.append("Date:- ")
                                .append(Share.getDate(diaryList.get(position).date_second))
                                .append("\nTime:- ").append(Share.getOnlyTimeWithAMPM(diaryList.get(position).id))
                                .append("\nMood:- ").append(CommonUtils.feeling_name[diaryList.get(position).feeling])
                                .append("\nTitle:- ").append(diaryList.get(position).title)
                                .append("\nDescription:- ").append(diaryList.get(position).content);

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // The action is overwritten to SEND_MULTIPLE so several photo files can go
                        // out as EXTRA_STREAM. An entry with no photos sends an empty stream list.
                        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        // The MIME type is image/jpeg for the whole intent, including when the
                        // text goes out with an empty stream list.
                        sendIntent.setType("image/jpeg");
                        ArrayList<Uri> uris = new ArrayList<>();
                        // Each photo.url is a local file path, shared through the app's FileProvider.
                        for (Photo photo : diaryList.get(position).photos) {
                            File file = new File(photo.url);
                            // The authority is the package name plus .fileprovider, which must
                            // match the app's declared provider, and each file must lie in a path
                            // that provider exposes, or getUriForFile throws
                            // IllegalArgumentException.
                            uris.add(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
                        }
                        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        // Wrapping the intent in a chooser makes the user pick the receiving app
                        // each time.
                        mContext.startActivity(Intent.createChooser(sendIntent, "Share using"));
                        return true;
                    case R.id.nav_delete:

                        String str = mContext.getResources().getString(R.string.delete_diary_confirm);
                        Share.isAppOpenAdShow = false;

                        new AlertDialog.Builder(mContext, Share.themeChange(mContext)).setMessage(str)
                                .setCancelable(true)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    // The entry is trashed locally with no server call when either
                                    // connectivity check fails, no user_id is stored, or
                                    // is_ads_removed is false; only a connected user with an id
                                    // and is_ads_removed true goes through callDeleteDiaryAPI.
                                    if (!NetworkManager.isInternetConnected(mContext) || !NetworkManager.hasInternetConnected((Activity) mContext) || SharedPrefs.getString(mContext, "user_id", "").isEmpty() || !SharedPrefs.getBoolean(mContext, "is_ads_removed")) {
                                        Share.isAppOpenAdShow = false;
                                        // The removal is signalled to the view before
                                        // moveToTrashAndApp(id, 0) runs and before
                                        // DiaryListActivity.changeData is called.
                                        notifyItemRemoved(position);
                                        Database.getInstance(mContext).moveToTrashAndApp(diaryList.get(position).id, 0);
                                        ((DiaryListActivity) mContext).changeData();
                                    } else {
                                        Share.isAppOpenAdShow = false;
                                        callDeleteDiaryAPI(position);
                                    }
                                }).setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dairy, parent, false);
        return new ViewHolder(mView);
    }

    /**
     * Deletes the entry on the server for the stored user_id, then mirrors the local path: the
     * trash move and changeData run only when the reply is HTTP-successful, has a body, and its
     * response code equals "1" ignoring case.
     */
    private void callDeleteDiaryAPI(int position) {
        // The progress dialog is dismissed on every outcome, including a successful reply with an
        // empty body, which shows no message at all.
        ProgressDialog progressDialog = Share.showProgressDialog(mContext, "Loading...", false);
        ApiClient.getClient().deleteDiary(SharedPrefs.getString(mContext, "user_id"), diaryList.get(position).id).enqueue(new Callback<TrashDeleteDiaryModel>() {
            @Override
            public void onResponse(Call<TrashDeleteDiaryModel> call, Response<TrashDeleteDiaryModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            notifyItemRemoved(position);
                            Database.getInstance(mContext).moveToTrashAndApp(diaryList.get(position).id, 0);
                            ((DiaryListActivity) mContext).changeData();
                            progressDialog.dismiss();
                        } else {
                            // A response code other than 1 leaves the entry in place and shows a
                            // non-cancelable error dialog.
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                            builder.setMessage("Something went wrong.");
                            builder.setCancelable(false);

                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    // An HTTP error status gets the same error dialog as a rejected response code.
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                    builder.setMessage("Something went wrong.");
                    builder.setCancelable(false);

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<TrashDeleteDiaryModel> call, Throwable t) {
                // Network or parsing failures are logged with their message and reported with the
                // same dialog; the list stays unchanged.
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                builder.setMessage("Something went wrong.");
                builder.setCancelable(false);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, content, createdTime, day, year, month;
        ImageView shareButton, calendarIcon, feelingIcon, favoriteIcon;
        ConstraintLayout rootLayout;

        public ViewHolder(View view) {
            super(view);
            calendarIcon = view.findViewById(R.id.ic_calendar);
            year = view.findViewById(R.id.tv_note_year);
            day = view.findViewById(R.id.iv_note_date);
            month = view.findViewById(R.id.iv_note_month);
            title = view.findViewById(R.id.tv_note_title);
            content = view.findViewById(R.id.tv_note_content);
            createdTime = view.findViewById(R.id.tv_note_time);
            shareButton = view.findViewById(R.id.iv_note_share);
            feelingIcon = view.findViewById(R.id.iv_note_feeling);
            favoriteIcon = view.findViewById(R.id.iv_fav);
            rootLayout = view.findViewById(R.id.lnr_view);
        }
    }
}
