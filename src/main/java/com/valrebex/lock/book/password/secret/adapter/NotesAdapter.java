/*
 * Shows diary entries in a RecyclerView list and handles each row's view, delete and share
 * actions. The host screen passes a list in through updateSearchResults, and onBindViewHolder
 * fills a row through fillData only when the entry's is_delete flag is 1. A row's popup menu opens
 * EditActivity, shares the entry's text and attachments, or deletes it. Deletion either goes
 * through a server call (callDeleteDiaryAPI) or straight to the local Database, and both paths
 * then ask the host through ChangeUI to reload. The theme colour in the color field tints the
 * favourite and share icons.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Audio;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.interfaces.ChangeUI;
import com.valrebex.lock.book.password.secret.model.trashdelete.TrashDeleteDiaryModel;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {
    private static final String TAG = "NotesAdapter";
    /**
     * Host activity, used for resources, dialogs and starting activities. Row clicks cast it to
     * HomeActivity, so the adapter must be created by that activity.
     */
    private Activity context;
    /**
     * Backing list; updateSearchResults replaces it, and every position used in this class indexes
     * into it.
     */
    private ArrayList<Diary> diaryArrayList = new ArrayList<>();
    /**
     * Drawable resource ids read from R.array.calendars, indexed by a diary's color value to pick
     * its calendar icon.
     */
    private int[] ids;
    /**
     * Theme tint colour. It stays -1 (opaque white, 0xFFFFFFFF, as an ARGB int) until
     * updateSearchResults or updateThemeColor runs.
     */
    private int color = -1;
    /**
     * Callback the host implements; newDataSet calls it so the host can reload the list after a
     * delete.
     */
    private ChangeUI changeUI;

    /**
     * Copies the resource ids from the calendars typed array into ids once, so binding a row never
     * touches the TypedArray.
     */
    public NotesAdapter(Activity context, ChangeUI changeUI) {
        this.context = context;
        this.changeUI = changeUI;
        // An entry the array cannot resolve gets the default 0. For example, a five-item array
        // gives ids of length 5, and a diary with color 2 uses ids[2].
        TypedArray arrayIcons = context.getResources().obtainTypedArray(R.array.calendars);
        ids = new int[arrayIcons.length()];
        Log.e(TAG, "NotesAdapter: ids--->" + ids.length);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = arrayIcons.getResourceId(i, 0);
        }
        // The TypedArray must be recycled after its ids are copied out; it cannot be read after
        // this call.
        arrayIcons.recycle();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dairy, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rows whose is_delete is not 1 are left as the recycled or freshly inflated view holds them,
     * with no listeners set here.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (diaryArrayList.get(position).is_delete == 1) {
            Log.e(TAG, "onBindViewHolder: " + position + " :" + new Gson().toJson(diaryArrayList.get(position)));
            fillData(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return diaryArrayList.size();
    }

    /**
     * Replaces the whole list with a copy of searchList and re-reads the theme colour, so a new
     * list and a theme change are drawn in one full refresh.
     */
    public void updateSearchResults(ArrayList<Diary> searchList) {
        color = Share.colors.get(SharedPrefs.getInt(context, "theme_number")).intValue();
        // Builds a new list rather than clearing the old one, so the adapter does not share or
        // empty the caller's list.
        this.diaryArrayList = new ArrayList<>();
        this.diaryArrayList.addAll(searchList);
        Log.e(TAG, "updateSearchResults: " + new Gson().toJson(searchList));
        notifyDataSetChanged();
    }

    /**
     * Reloads the tint from the saved theme_number index into Share.colors and redraws every row
     * so the favourite and share icons take the new colour.
     */
    public void updateThemeColor() {
        color = Share.colors.get(SharedPrefs.getInt(context, "theme_number")).intValue();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflated row_dairy layout so fillData does not look them up
     * on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView calendarIcon, shareIcon, feelingIcon, favIcon;
        TextView yearText, dateText, monthText, titleText, contentText, timeText;
        ConstraintLayout noteLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            calendarIcon = itemView.findViewById(R.id.ic_calendar);
            yearText = itemView.findViewById(R.id.tv_note_year);
            dateText = itemView.findViewById(R.id.iv_note_date);
            monthText = itemView.findViewById(R.id.iv_note_month);
            titleText = itemView.findViewById(R.id.tv_note_title);
            contentText = itemView.findViewById(R.id.tv_note_content);
            timeText = itemView.findViewById(R.id.tv_note_time);
            shareIcon = itemView.findViewById(R.id.iv_note_share);
            feelingIcon = itemView.findViewById(R.id.iv_note_feeling);
            favIcon = itemView.findViewById(R.id.iv_fav);
            noteLayout = itemView.findViewById(R.id.lnr_view);
        }
    }

    /**
     * Binds one diary row and attaches its click and popup-menu listeners. Every lambda captures
     * the position passed in at bind time and reads diaryArrayList at that index when it fires.
     */
    @SuppressLint("SetTextI18n")
    private void fillData(final ViewHolder holder, final int position) {
        Log.e(TAG, "fillData: fav flag:----- pos -->" + position + "--->" + diaryArrayList.get(position).is_favourite);
        // The year, date and month labels come from the shared Share.calendarDay, not from the
        // diary entry, so all bound rows show the same day.
        holder.yearText.setText(Share.getOnlyYear(Share.calendarDay.getDate().getTime()));
        holder.dateText.setText(Share.getOnlyDate(Share.calendarDay.getDate().getTime()));
        holder.monthText.setText(Share.getMonthName(Share.calendarDay.getDate().getTime()));
        holder.titleText.setText(diaryArrayList.get(position).title);
        holder.contentText.setText(diaryArrayList.get(position).content);
        // The entry's id is passed to the time formatter to produce the "created at" time text.
        holder.timeText.setText(context.getResources().getString(R.string.created_at) + " " + Share.getOnlyTimeWithAMPM(diaryArrayList.get(position).id));
        // feeling indexes CommonUtils.feeling_icon directly. A value outside that array's range
        // throws ArrayIndexOutOfBoundsException, and the same holds for color against ids below.
        holder.feelingIcon.setImageResource(CommonUtils.feeling_icon[diaryArrayList.get(position).feeling]);
        holder.calendarIcon.setImageResource(ids[diaryArrayList.get(position).color]);
        // Favourites get the drawer heart tinted with the theme colour using SRC_IN, which keeps
        // the icon's shape but replaces its pixels with that colour.
        if (diaryArrayList.get(position).is_favourite == 1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_favorites_drawer);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.favIcon.setImageDrawable(drawable);
        } else {
            // Non-favourites get a Glide load of the string "empty" into the icon, which also
            // replaces whatever image a recycled row was showing.
            Glide.with(context).load("empty").into(holder.favIcon);
        }
        // A tap on the row hands the position, the "home" tag and the entry to
        // HomeActivity.clickToNote.
        holder.noteLayout.setOnClickListener(view -> {
            ((HomeActivity) context).clickToNote(position, "home", diaryArrayList.get(position));
        });

        holder.shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.shareIcon.setOnClickListener(view -> {
            // The popup is built anew on each tap. Its first three menu items are retitled from
            // string resources, so menu_note must define at least three items.
            PopupMenu popup = new PopupMenu(context, holder.shareIcon);
            popup.inflate(R.menu.menu_note);
            popup.getMenu().getItem(0).setTitle(R.string.view_diary);
            popup.getMenu().getItem(1).setTitle(R.string.delete_diary);
            popup.getMenu().getItem(2).setTitle(R.string.share_diary);
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.nav_view:
                        Log.e(TAG, "openNote: -->> adpter->" + diaryArrayList.get(position).id);
                        // Opens the entry in EditActivity in update mode, with the Diary passed as
                        // a Serializable in a nested bundle. The result returns to the host
                        // activity's onActivityResult with request code 7878.
                        Intent go = new Intent(context, EditActivity.class);
                        go.putExtra("update", true);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ARRAYLIST", diaryArrayList.get(position));
                        go.putExtra("BUNDLE", bundle);
                        context.startActivityForResult(go, 7878);
                        return true;


                    case R.id.nav_delete:
                        // Share.isAppOpenAdShow is cleared before each dialog or chooser opens in
                        // this menu, and again inside the branches.
                        Share.isAppOpenAdShow = false;
                        String message = context.getResources().getString(R.string.delete_diary_confirm);
                        new AlertDialog.Builder(context, Share.themeChange(context))
                                .setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    // The server delete runs only when all four checks pass: the
                                    // network is up and reachable, a user_id is stored, and
                                    // is_ads_removed is true. Failing any one of them takes the
                                    // local-only path below.
                                    if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected(context) && !SharedPrefs.getString(context, "user_id", "").isEmpty() && SharedPrefs.getBoolean(context, "is_ads_removed")) {
                                        Share.isAppOpenAdShow = false;
                                        callDeleteDiaryAPI(position);
                                    } else {
                                        Share.isAppOpenAdShow = false;
                                        Toast.makeText(context.getApplicationContext(), "" + context.getResources().getString(R.string.delete_diary_successfully), Toast.LENGTH_SHORT).show();
                                        // Local delete: the row removal is announced first, then
                                        // the entry is moved to trash with flag 0, and then the
                                        // host reloads through ChangeUI.
                                        notifyItemRemoved(position);
                                        Database.getInstance(context).moveToTrashAndApp(diaryArrayList.get(position).id, 0);
                                        newDataSet(context);
                                    }
                                })
                                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                .create()
                                .show();
                        return true;

                    case R.id.nav_share:
                        Share.isAppOpenAdShow = false;
                        // An entry with photos is sent as ACTION_SEND_MULTIPLE carrying file URIs.
                        // An entry with no photos sends only text, so its audio files are not
                        // attached.
                        if (diaryArrayList.get(position).photos.size() != 0) {
                            // Builds the shared text as labelled lines (Date, Time, Mood, Title,
                            // Description). Mood is looked up in CommonUtils.feeling_name by the
                            // same feeling index used for the icon.
                            StringBuilder shareText = new StringBuilder().append("Date:- ").append(Share.getDate(diaryArrayList.get(position).date_second)).append("\nTime:- ").append(Share.getOnlyTimeWithAMPM(diaryArrayList.get(position).id)).append("\nMood:- ").append(CommonUtils.feeling_name[diaryArrayList.get(position).feeling]).append("\nTitle:- ").append(diaryArrayList.get(position).title).append("\nDescription:- ").append(diaryArrayList.get(position).content);
                            Share.isAppOpenAdShow = false;
                            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                            // This second setType overwrites the earlier "text/plain", so the
                            // intent goes out typed as image/jpeg, with the text still in
                            // EXTRA_TEXT.
                            share.setType("image/jpeg");
                            ArrayList<Uri> files = new ArrayList<Uri>();

                            // Each photo and audio path is turned into a content URI through the
                            // app's "<package>.fileprovider" authority. A path outside that
                            // provider's configured roots makes getUriForFile throw
                            // IllegalArgumentException.
                            for (Photo photo : diaryArrayList.get(position).photos) {
                                files.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(photo.url)));
                            }

                            ArrayList<String> audioList = new ArrayList<>();
                            // audios is null-checked before the loop, while photos is read without
                            // a check.
                            if (diaryArrayList.get(position).audios != null) {
                                for (Audio audio : diaryArrayList.get(position).audios) {
                                    files.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(audio.url)));
                                }
                            }
                            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                            context.startActivity(Intent.createChooser(share, "Share using"));
                        } else {
                            StringBuilder shareText = new StringBuilder().append("Date:- ").append(Share.getDate(diaryArrayList.get(position).date_second)).append("\nTime:- ").append(Share.getOnlyTimeWithAMPM(diaryArrayList.get(position).id)).append("\nMood:- ").append(CommonUtils.feeling_name[diaryArrayList.get(position).feeling]).append("\nTitle:- ").append(diaryArrayList.get(position).title).append("\nDescription:- ").append(diaryArrayList.get(position).content);
                            Share.isAppOpenAdShow = false;
                            // The text-only share also puts the title in EXTRA_SUBJECT for apps
                            // such as mail clients.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");

                            share.putExtra(Intent.EXTRA_SUBJECT, diaryArrayList.get(position).title);
                            share.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                            context.startActivity(Intent.createChooser(share, "Share using"));

                        }
                        return true;

                    default:
                        return false;
                }
            });
            popup.show();
        });
    }

    /**
     * Ignores its context argument and only triggers the host's ChangeUI.change() reload.
     */
    private void newDataSet(Context context) {
        changeUI.change();
    }

    /**
     * Asks the server to delete the entry at position, showing a non-cancelable progress dialog
     * until the callback runs. Retrofit's enqueue returns at once, and on Android the callback
     * comes back on the main thread, so the UI calls inside it are allowed.
     */
    private void callDeleteDiaryAPI(final int position) {
        final ProgressDialog dialogs = Share.showProgressDialog(context, "Loading...", false);
        // The stored user_id and the diary id identify the entry on the server.
        Call<TrashDeleteDiaryModel> deleteCall = ApiClient.getClient().deleteDiary(SharedPrefs.getString(context, "user_id"), diaryArrayList.get(position).id);
        deleteCall.enqueue(new Callback<TrashDeleteDiaryModel>() {
            @Override
            public void onResponse(Call<TrashDeleteDiaryModel> call, Response<TrashDeleteDiaryModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A response code of "1", compared ignoring case, counts as success. Only
                        // then is the local copy trashed and the row removed.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            // On success the local order is database update, host reload, then
                            // removal notification, which differs from the offline path's order.
                            Database.getInstance(context).moveToTrashAndApp(diaryArrayList.get(position).id, 0);
                            newDataSet(context);
                            notifyItemRemoved(position);
                            dialogs.dismiss();
                        } else {
                            dialogs.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, Share.themeChange(context));
                            alertDialogBuilder.setMessage("Something went wrong.");
                            alertDialogBuilder.setCancelable(false);

                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    } else {
                        // A successful HTTP response with no body only dismisses the progress
                        // dialog, with no message and no local change.
                        dialogs.dismiss();
                    }
                } else {
                    // Non-2xx responses show the same "Something went wrong." dialog as a server
                    // code other than "1".
                    dialogs.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, Share.themeChange(context));
                    alertDialogBuilder.setMessage("Something went wrong.");
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            // Network or conversion failures log the message, dismiss the progress dialog and show
            // the same error dialog, leaving the local entry unchanged.
            @Override
            public void onFailure(Call<TrashDeleteDiaryModel> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                dialogs.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, Share.themeChange(context));
                alertDialogBuilder.setMessage("Something went wrong.");
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                alertDialogBuilder.show();
            }
        });
    }
}
