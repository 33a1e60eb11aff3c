/*
 * Shows trashed diary entries in a RecyclerView and lets the user open, restore or permanently
 * delete each one. The adapter keeps its own list, which is refilled only by updateSearchResults.
 * Each row's popup menu leads to one of two things. It either makes a Retrofit call through
 * ApiClient to restore or delete, or, for delete when the online conditions fail, it removes the
 * entry's photo and audio files and its tbl_Trash row locally. After a successful change,
 * newDataSet asks the ChangeUI owner to refresh, so fresh data comes back in through
 * updateSearchResults. Tapping a row records its position and requests an interstitial with this
 * adapter as listener; iOnClosed then hands that entry to TrashCanActivity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.TrashCanActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.interfaces.ChangeUI;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.model.apimodels.RestoreDiaryModel;
import com.valrebex.lock.book.password.secret.model.trashdelete.TrashDeleteDiaryModel;
import com.valrebex.lock.book.password.secret.subscription.FinalSubActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds trashed Diary rows and also acts as the InterstialAdHelper listener, so the ad flow
 * started by a row tap can call back into this adapter.
 */
public class TrashCanAdapter extends RecyclerView.Adapter<TrashCanAdapter.ViewHolder>implements InterstialAdHelper {

    private static final String TAG = "TrashCanAdapter";
    /**
     * Must be an Activity. Dialogs are built on it, setResult is called on it after a restore, and
     * iOnClosed casts it to TrashCanActivity.
     */
    private Activity context;

    /**
     * Drawable ids copied from R.array.calendars. A Diary's color field indexes this array, so it
     * must lie in 0..length-1.
     */
    private int[] ids;
    /**
     * Position of the last tapped row. It is written by the row click listener and read later in
     * iOnClosed, because the ad callback carries no position.
     */
    private int clickedPosition;

    /**
     * Always the same list instance; it is cleared and refilled in place, never reassigned.
     */
    private ArrayList<Diary> diaryArrayList = new ArrayList<>();

    /**
     * Holds the row_dairy child views, looked up once per inflated row so fillData can set them
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

               ImageView calendarIcon;
                        TextView yearText;
                        TextView dateText;
                        TextView monthText;
                        TextView titleText;
                        TextView contentText;
                        TextView timeText;
                          ImageView shareIcon;
                          ImageView feelingIcon;
                          ImageView favIcon;
           private  ConstraintLayout rootLayout;

        public ViewHolder(View v) {
            super(v);
            calendarIcon = v.findViewById(R.id.ic_calendar);
            yearText = v.findViewById(R.id.tv_note_year);
            dateText = v.findViewById(R.id.iv_note_date);
            monthText = v.findViewById(R.id.iv_note_month);
            titleText = v.findViewById(R.id.tv_note_title);
            contentText = v.findViewById(R.id.tv_note_content);
            timeText = v.findViewById(R.id.tv_note_time);
            shareIcon = v.findViewById(R.id.iv_note_share);
            feelingIcon = v.findViewById(R.id.iv_note_feeling);
            favIcon = v.findViewById(R.id.iv_fav);
            rootLayout = v.findViewById(R.id.lnr_view);

        }

    }

    /**
     * Owner callback that newDataSet invokes after a restore or a permanent delete.
     */
    private ChangeUI changeUI;
    /**
     * Theme tint for the favourite and share icons, taken from Share.colors at the saved
     * theme_number index.
     */
    int color;

    /**
     * Resolves the theme colour, then copies each resource id of the calendars typed array into
     * ids. getResourceId returns 0 for an entry that is not a resource, and recycle releases the
     * TypedArray once it has been read.
     */
    public TrashCanAdapter(Activity context, ChangeUI changeUI) {
        this.context = context;
        this.changeUI = changeUI;
        color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        TypedArray arr = context.getResources().obtainTypedArray(R.array.calendars);
        ids = new int[arr.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = arr.getResourceId(i, 0);
        }
        arr.recycle();
    }

    /**
     * Replaces the shown rows with the elements of tmp and redraws every row. Because the elements
     * are copied, later adds or removes on tmp do not reach the adapter, and an empty tmp simply
     * clears it.
     */
    public void updateSearchResults(ArrayList<Diary> tmp) {
        diaryArrayList.clear();
        diaryArrayList.addAll(tmp);
        Log.e(TAG, "updateSearchResults: " + new Gson().toJson(tmp));
        notifyDataSetChanged();
    }

    /**
     * Only rows whose is_delete is 0 get their views filled and listeners attached. Other rows
     * keep whatever the holder already showed.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        if (diaryArrayList.get(i).is_delete == 0) {
            fillData(viewHolder, i);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_dairy, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Writes the entry at position into the holder and wires its row tap and its share-icon popup.
     * Every listener captures this position, so actions taken later use the index that was bound
     * at this time.
     */
    @SuppressLint("SetTextI18n")
    private void fillData(ViewHolder holder, final int position) {
        // Year, date and month come from the diary's date_second.
        holder.yearText.setText(Share.getOnlyYear(diaryArrayList.get(position).date_second));
        holder.dateText.setText(Share.getOnlyDate(diaryArrayList.get(position).date_second));
        holder.monthText.setText(Share.getMonthName(diaryArrayList.get(position).date_second));
        Log.e("month", "fillData: monthhhhh: --->" + Share.getMonthName(Share.calendarDay.getDate().getTime()));
        holder.titleText.setText(diaryArrayList.get(position).title);
        holder.contentText.setText(diaryArrayList.get(position).content);
        // The time label is always hidden in the trash list.
        holder.timeText.setVisibility(View.GONE);
        // The entry's color picks the calendar icon; for example, color 2 shows the drawable at
        // ids[2].
        holder.calendarIcon.setImageResource(ids[diaryArrayList.get(position).color]);
        // The feeling value indexes CommonUtils.feeling_icon the same way, so it must be within
        // that array's bounds.
        holder.feelingIcon.setImageResource(CommonUtils.feeling_icon[diaryArrayList.get(position).feeling]);
        if (diaryArrayList.get(position).is_favourite == 1) {
            Drawable dw = context.getResources().getDrawable(R.drawable.ic_favorites_drawer);
            // SRC_IN keeps the icon's shape but paints it entirely in the theme colour.
            dw.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.favIcon.setImageDrawable(dw);
        } else {
            Glide.with(context).load("empty").into(holder.favIcon);
        }

        // The tap only stores the position, sets Share.isInertialShow and asks MainApplication for
        // an interstitial. Opening the entry waits for iOnClosed.
        holder.rootLayout.setOnClickListener(v -> {
            clickedPosition = position;
            Share.isInertialShow = true;
            MainApplication.loadFBInterstitial(context, null, false, TrashCanAdapter.this);
        });

        holder.shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.shareIcon.setOnClickListener(view -> {

            // The popup reuses menu_note. Item 0 is retitled Restore, item 1 Delete, and item 2 is
            // hidden; the switch below still matches by the ids nav_view and nav_delete.
            PopupMenu popup = new PopupMenu(context, holder.shareIcon);
            popup.inflate(R.menu.menu_note);

            final MenuItem nav_view = popup.getMenu().getItem(0);
            nav_view.setTitle(R.string.restore);
            final MenuItem nav_delete = popup.getMenu().getItem(1);
            nav_delete.setTitle(R.string.delete);
            final MenuItem nav_share = popup.getMenu().getItem(2);
            nav_share.setVisible(false);
            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {

                    // Restore goes online only when both network checks pass, a user_id is stored
                    // and is_ads_removed is true. Otherwise the user gets the connect-to-internet
                    // dialog, so restore has no local-only path.
                    case R.id.nav_view:
                        String message = context.getString(R.string.are_you_sure_to_restore);

                        new AlertDialog.Builder(context, Share.themeChange(context)).setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton(R.string.yes,
                                        (dialog, which) -> {

                                            dialog.dismiss();

                                            if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected(context) && !SharedPrefs.getString(context, "user_id", "").isEmpty() && SharedPrefs.getBoolean(context, "is_ads_removed")) {
                                                // All live diaries from tbl_Diary are loaded to
                                                // check whether this trashed entry's id already
                                                // exists there.
                                                ArrayList<Diary> listAppDiaries = new ArrayList<>();
                                                listAppDiaries.addAll(Database.getInstance(context).getAllDiarys("tbl_Diary"));

                                                Log.e(TAG, "fillData: listAppDiaries size---> " + listAppDiaries.size());

                                                if (listAppDiaries.size() > 0) {

                                                    // check whether the diary already exists in the app
                                                    boolean diaryAlreadyInApp = false;
                                                    // The loop stops at the first matching id. The else
                                                    // branch resets the flag on each non-match, so the
                                                    // flag is true only when a break happened. For
                                                    // example, trashed id 7 against live ids 3 and 7
                                                    // sets it true at the second element.
                                                    for (int i = 0; i < listAppDiaries.size(); i++) {
                                                        Log.e(TAG, "fillData: listAppDiaries.size()---> " + listAppDiaries.size());
                                                        Log.e(TAG, "fillData: diaryArrayList.size()---> " + diaryArrayList.size());

                                                        Log.e(TAG, "fillData: diary sec ---> " + diaryArrayList.get(position).id);
                                                        Log.e(TAG, "fillData: listDiary sec ---> " + listAppDiaries.get(i).id);
                                                        if (diaryArrayList.get(position).id == listAppDiaries.get(i).id) {
                                                            diaryAlreadyInApp = true;
                                                            Log.e("flagSameDiaryNotRepeat", "fillData: flagSameDiaryNotRepeat111 if--->" + diaryAlreadyInApp);
                                                            break;
                                                        } else {
                                                            diaryAlreadyInApp = false;
                                                            Log.e("flagSameDiaryNotRepeat", "fillData: flagSameDiaryNotRepeat111 else--->" + diaryAlreadyInApp);
                                                        }
                                                    }


                                                    // The dialog cannot be cancelled, so its only exit
                                                    // is Ok, which runs the server-side permanent delete
                                                    // instead of a restore.
                                                    if (diaryAlreadyInApp) {
                                                        // diary already available, so delete the trashed copy
                                                        AlertDialog duplicateDialog = new AlertDialog.Builder(context, Share.themeChange(context))
                                                                .create();
                                                        duplicateDialog.setMessage("Already availble so delete this diary.");
                                                        duplicateDialog.setCancelable(false);
                                                        duplicateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                callTrashDeleteDiaryAPI(position);
                                                            }
                                                        });
                                                        duplicateDialog.show();
                                                    } else {
                                                        callRestoreDiaryAPI(position);
                                                    }


                                                } else {
                                                    // With no live diaries there is nothing to clash
                                                    // with, so the restore request goes straight out.
                                                    callRestoreDiaryAPI(position);
                                                }


                                            } else {
                                                // This dialog is not cancellable. Ok only closes it,
                                                // and the entry stays in the trash.
                                                AlertDialog offlineDialog = new AlertDialog.Builder(context, Share.themeChange(context))
                                                        .create();
                                                offlineDialog.setMessage("Please connect to internet to restore diary.");
                                                offlineDialog.setCancelable(false);
                                                offlineDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                offlineDialog.show();
                                            }


                                        })
                                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                .create()
                                .show();
                        return true;
                    // Delete uses the same online conditions as restore to choose
                    // callTrashDeleteDiaryAPI. Otherwise it removes the entry locally: first its
                    // photo and audio files, then its tbl_Trash row, and then it asks the owner to
                    // refresh.
                    case R.id.nav_delete:
                        String deleteMessage = context.getResources().getString(R.string.delete_diary_confirm);
                        new AlertDialog.Builder(context, Share.themeChange(context)).setMessage(deleteMessage)
                                .setCancelable(true)
                                .setPositiveButton(R.string.yes,
                                        (dialog, which) -> {
                                            if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected(context) && !SharedPrefs.getString(context, "user_id", "").isEmpty() && SharedPrefs.getBoolean(context, "is_ads_removed")) {
                                                callTrashDeleteDiaryAPI(position);
                                            } else {
                                                // diaryArrayList is not edited here, and the code
                                                // below still reads diaryArrayList.get(position) for
                                                // the id. The entry at position must therefore stay
                                                // in place until the owner reloads the list.
                                                notifyItemRemoved(position);
                                                ArrayList<String> photoList = Database.getInstance(context).getDeleteDiaryImageUrl(diaryArrayList.get(position).id);
                                                for (int i = 0; i < photoList.size(); i++) {
                                                    File fdelete = new File(photoList.get(i));
                                                    // The exists() guard skips paths whose files are
                                                    // already gone; delete's boolean result is ignored.
                                                    if (fdelete.exists()) {
                                                        fdelete.delete();
                                                    }
                                                }

                                                ArrayList<String> audioList = Database.getInstance(context).getDeleteDiaryAudioUrl(diaryArrayList.get(position).id);

                                                for (int i = 0; i < audioList.size(); i++) {
                                                    File fdelete = new File(audioList.get(i));
                                                    if (fdelete.exists()) {
                                                        fdelete.delete();
                                                    }
                                                }
                                                Database.getInstance(context).deleteDiaryForever(diaryArrayList.get(position).id, "tbl_Trash");
                                                newDataSet(context);
                                            }

                                            // Reached after either branch. In the server branch
                                            // the work continues asynchronously after this
                                            // dismiss.
                                            dialog.dismiss();
                                        })
                                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                .create()
                                .show();
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();
        });
    }

   /**
    * Shows a spinner that cannot be cancelled, then asks the server to restore the entry, sending
    * the stored user_id and the entry's id. On a response code of "1" (compared ignoring case),
    * the row's removal is animated, moveToTrashAndApp updates local storage, the owner is told to
    * refresh and the Activity's result becomes RESULT_OK. Any other code, an HTTP error or a
    * transport failure closes the spinner and shows a generic error dialog.
    */
   private void callRestoreDiaryAPI(int position) {

       ProgressDialog progressDialog = new ProgressDialog(context, Share.themeChange(context));
       progressDialog.setCancelable(false);
       progressDialog.setMessage("Loading...");
       progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       progressDialog.show();

       // enqueue runs the request in the background; on Android, Retrofit delivers these callbacks
       // on the main thread, which is why they can touch views and dialogs directly.
       ApiClient.getClient().restoreTrashedDiary(SharedPrefs.getString(context, "user_id"), diaryArrayList.get(position).id).enqueue(new Callback<RestoreDiaryModel>() {
           @Override
           public void onResponse(Call<RestoreDiaryModel> call, Response<RestoreDiaryModel> response) {
               if (response.isSuccessful()) {
                   if (response.body() != null) {
                       if (response.body().getResponseCode().equalsIgnoreCase("1")) {


                           // The animated removal happens before storage changes. The list still
                           // holds the entry, so the get(position) on the next line reads the same
                           // diary.
                           notifyItemRemoved(position);
                           Database.getInstance(context).moveToTrashAndApp(diaryArrayList.get(position).id, 1);
                           newDataSet(context);
                           // Lets whoever started this Activity for a result see that something
                           // was restored.
                           context.setResult(Activity.RESULT_OK);
                           progressDialog.dismiss();

                       } else {
                           //error occured....
                           progressDialog.dismiss();
                           new android.app.AlertDialog.Builder(context, Share.themeChange(context))
                                   .setMessage("Something went wrong.")
                                   .setCancelable(false)
                                   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   })
                                   .show();
                       }

                   } else {
                       // A successful HTTP response with no body only closes the spinner, without
                       // any message.
                       progressDialog.dismiss();
                   }
               } else {
                   //error occured....
                   progressDialog.dismiss();
                   new android.app.AlertDialog.Builder(context, Share.themeChange(context))
                           .setMessage("Something went wrong.")
                           .setCancelable(false)
                           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                               }
                           })
                           .show();
               }
           }

           @Override
           public void onFailure(Call<RestoreDiaryModel> call, Throwable t) {
               // The error message is logged, and the user sees the same generic dialog as for a
               // failed response code.
               Log.e(TAG, "onFailure: " + t.getMessage());
               progressDialog.dismiss();
               new android.app.AlertDialog.Builder(context, Share.themeChange(context))
                       .setMessage("Something went wrong.")
                       .setCancelable(false)
                       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                           }
                       })
                       .show();
           }
       });
    }

     /**
      * Permanently deletes the trashed entry on the server, sending the user_id, the entry id and
      * 1. It is called from the delete menu and from the duplicate-on-restore dialog. Local
      * cleanup only happens on a response code of "1". That cleanup shows the server's message,
      * removes the entry's photo and audio files and its tbl_Trash row like the offline path does,
      * and then refreshes the owner. Other outcomes are handled as in callRestoreDiaryAPI.
      */
     final void callTrashDeleteDiaryAPI(int position) {

        ProgressDialog progressDialog = Share.showProgressDialog(context, "Loading...", false);

        ApiClient.getClient().deleteTrashedDiary(SharedPrefs.getString(context, "user_id"), diaryArrayList.get(position).id, 1).enqueue(new Callback<TrashDeleteDiaryModel>() {
            @Override
            public void onResponse(Call<TrashDeleteDiaryModel> call, Response<TrashDeleteDiaryModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {

                            // The application context keeps the toast independent of the Activity.
                            // The "" concatenation turns a null message into the text null rather
                            // than throwing.
                            Toast.makeText(context.getApplicationContext(), "" + response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();

                            notifyItemRemoved(position);


                            // File paths are read by the entry's id while the row still exists,
                            // before deleteDiaryForever runs below.
                            ArrayList<String> photoList = Database.getInstance(context).getDeleteDiaryImageUrl(diaryArrayList.get(position).id);
                            for (int i = 0; i < photoList.size(); i++) {
                                File fdelete = new File(photoList.get(i));
                                if (fdelete.exists()) {
                                    fdelete.delete();
                                }
                            }

                            ArrayList<String> audioList = Database.getInstance(context).getDeleteDiaryAudioUrl(diaryArrayList.get(position).id);

                            for (int i = 0; i < audioList.size(); i++) {
                                File fdelete = new File(audioList.get(i));
                                if (fdelete.exists()) {
                                    fdelete.delete();
                                }
                            }
                            // The local trash row is removed only after the server confirmed the
                            // delete and the files were handled.
                            Database.getInstance(context).deleteDiaryForever(diaryArrayList.get(position).id, "tbl_Trash");
                            newDataSet(context);
                            progressDialog.dismiss();

                        } else {
                            //error occured....
                            progressDialog.dismiss();
                            new android.app.AlertDialog.Builder(context, Share.themeChange(context))
                                    .setMessage("Something went wrong.")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        // A null body closes the spinner silently, and local data is left
                        // untouched.
                        progressDialog.dismiss();
                    }
                } else {
                    //error occured....
                    progressDialog.dismiss();
                    new android.app.AlertDialog.Builder(context, Share.themeChange(context))
                            .setMessage("Something went wrong.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(Call<TrashDeleteDiaryModel> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A transport failure leaves both the server and local trash unchanged; only the
                // spinner is closed and the error shown.
                progressDialog.dismiss();
                new android.app.AlertDialog.Builder(context, Share.themeChange(context))
                        .setMessage("Something went wrong.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * Refreshing is delegated entirely to the owner through changeUI. Within this class
     * diaryArrayList changes only in updateSearchResults, so new rows arrive that way.
     */
    private void newDataSet(Context context) {
        changeUI.change();

    }

    /**
     * Counts every entry, including those with is_delete not 0, which onBindViewHolder leaves
     * unfilled.
     */
    @Override
    public int getItemCount() {
        return diaryArrayList.size();
    }

    /**
     * Nothing happens when the ad loads or fails; only iOnClosed drives navigation.
     */
    @Override
    public void iOnLoad() {

    }

    @Override
    public void iOnFailed() {

    }

    /**
     * Opens the entry at clickedPosition through TrashCanActivity.clickToNote. This requires
     * context to be a TrashCanActivity and clickedPosition to still be valid for the current list.
     */
    @Override
    public void iOnClosed() {
        //move to next activity...
        ((TrashCanActivity) context).clickToNote(diaryArrayList.get(clickedPosition));
    }

    /**
     * Opens FinalSubActivity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top of the
     * task is reused instead of stacked.
     */
    private void goToSubscribe() {
        Intent intent = new Intent(context, FinalSubActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
