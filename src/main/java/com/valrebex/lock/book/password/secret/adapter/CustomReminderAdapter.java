/*
 * Binds a list of Reminder rows into a RecyclerView, showing each topic, its formatted time and a
 * done state, and offers edit and delete from a popup menu. Edit hands the Reminder to
 * CustomReminderActivity.updateNotification. Delete asks for confirmation, removes the row from
 * Database, cancels its alarm broadcast to CustomReminderReceiver and then shrinks the list. The
 * context is cast to CustomReminderActivity for these callbacks and for nativeVisibility, so the
 * adapter must be built with that activity.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.CustomReminderActivity;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Reminder;
import com.valrebex.lock.book.password.secret.receiver.CustomReminderReceiver;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;
import java.util.Objects;

public class CustomReminderAdapter extends RecyclerView.Adapter<CustomReminderAdapter.ViewHolder> {
    private Context mContext;

    /**
     * Backing list read by every bind and shortened in place on delete; updateResult swaps in a
     * different list.
     */
    private ArrayList<Reminder> reminderArrayList;

    /**
     * Keeps the caller's list reference without copying, so adapter and caller share one list
     * object.
     */
    public CustomReminderAdapter(Context mContext, ArrayList<Reminder> reminderArrayList) {
        this.mContext = mContext;
        this.reminderArrayList = reminderArrayList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_reminder, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each lookup uses the holder's current adapter position rather than the position argument
        // passed to this bind.
        holder.topic.setText(reminderArrayList.get(holder.getAdapterPosition()).getmTopic());
        // Both text fields format the same getmTime value: one with a day/month/year pattern, the
        // next with a 12-hour clock pattern and an AM/PM marker.
        holder.time.setText(DateFormat.format("dd/MM/yyyy", reminderArrayList.get(holder.getAdapterPosition()).getmTime()).toString());
        holder.date.setText(DateFormat.format("hh:mm a", reminderArrayList.get(holder.getAdapterPosition()).getmTime()).toString());
        // A getmDone value of 1 marks the row with the divider colour; any other value gives
        // white.
        if (reminderArrayList.get(holder.getAdapterPosition()).getmDone() == 1)
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.menu_divider));
        else
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // The popup reuses the shared note menu: item 0 is retitled Edit, item 1 Delete, and item
        // 2 is hidden, so only two actions show.
        holder.moreButton.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(mContext, holder.moreButton);
            popup.inflate(R.menu.menu_note);
            popup.getMenu().getItem(0).setTitle(R.string.edit);//view is edit
            popup.getMenu().getItem(1).setTitle(R.string.delete);
            popup.getMenu().getItem(2).setVisible(false);
            // Done reminders keep the Edit entry but disabled, leaving Delete as the only active
            // choice.
            if (reminderArrayList.get(holder.getAdapterPosition()).getmDone() == 1)
                popup.getMenu().getItem(0).setEnabled(false);

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    // nav_view is the id behind item 0, the entry retitled Edit.
                    case R.id.nav_view:
                        ((CustomReminderActivity) mContext).updateNotification(reminderArrayList.get(holder.getAdapterPosition()));
                        return true;
                    case R.id.nav_delete:
                        new AlertDialog.Builder(mContext, Share.themeChange(mContext)).setMessage(R.string.are_you_sure_you_want_to_remove)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {

                                    dialog.dismiss();

                                    // The alarm is cancelled and the row removed only when the
                                    // database reports at least one deleted row; otherwise a retry
                                    // message shows and the list is left untouched.
                                    if (Database.getInstance(mContext).removeCustomReminder(reminderArrayList.get(holder.getAdapterPosition()).getId()) > 0) {
                                        Intent mIntent = new Intent(mContext, CustomReminderReceiver.class);
                                        // The PendingIntent is rebuilt with the reminder id cast
                                        // to int as request code and an intent for
                                        // CustomReminderReceiver; AlarmManager.cancel matches on
                                        // these and ignores extras, so they must equal the values
                                        // used when the alarm was scheduled.
                                        PendingIntent mAlarmSender = PendingIntent.getBroadcast(mContext, (int) reminderArrayList.get(holder.getAdapterPosition()).getId(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        AlarmManager mAlarmManager = (AlarmManager) Objects.requireNonNull(mContext.getSystemService(Context.ALARM_SERVICE));
                                        mAlarmManager.cancel(mAlarmSender);
                                        Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
                                        reminderArrayList.remove(position);
                                        notifyItemRemoved(position);
                                        // Rebinds rows from the removed index onward so later rows
                                        // get fresh click handlers for their new positions.
                                        notifyItemRangeChanged(position, getItemCount());
                                        // An empty list lets the activity switch to its
                                        // no-reminder state; nativeVisibility receives the new
                                        // count in every case.
                                        if (reminderArrayList.size() == 0)
                                            ((CustomReminderActivity) mContext).updateNoReminder();
                                        ((CustomReminderActivity) mContext).nativeVisibility(getItemCount());
                                    } else {
                                        Toast.makeText(mContext.getApplicationContext(), "Try again later", Toast.LENGTH_SHORT).show();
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
    public int getItemCount() {
        return reminderArrayList.size();
    }


    /**
     * Replaces the backing list with the given one, redraws every row, then reports the new count
     * to the activity.
     */
    public void updateResult(ArrayList<Reminder> data) {
        reminderArrayList.clear();
        reminderArrayList = data;

        notifyDataSetChanged();
        ((CustomReminderActivity) mContext).nativeVisibility(getItemCount());
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView topic, date, time;
        ConstraintLayout mainLayout;
        ImageView moreButton;


        public ViewHolder(View view) {
            super(view);
            topic = view.findViewById(R.id.tv_topic);
            date = view.findViewById(R.id.tv_date);
            time = view.findViewById(R.id.tv_time);
            mainLayout = view.findViewById(R.id.cv_main);
            moreButton = view.findViewById(R.id.iv_more);

        }
    }
}
