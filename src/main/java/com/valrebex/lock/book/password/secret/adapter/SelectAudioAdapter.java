/*
 * Lists audio folders or audio files for AddAudioActivity and handles a tap on either. The host
 * activity's forWhat field sets the mode. In "folders" mode a tap filters
 * AddAudioActivity.allAudioFiles down to that folder's files, switches the activity to "music"
 * mode and reloads this adapter with them. In "music" mode a tap returns the chosen path to the
 * caller and closes the activity. The context must be an AddAudioActivity, because every path
 * casts to it.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.AddAudioActivity;

import java.io.File;
import java.util.ArrayList;

public class SelectAudioAdapter extends RecyclerView.Adapter<SelectAudioAdapter.ViewHolder> {

    /**
     * Full file system paths; rows show only the last name segment.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private Context mContext;
    private int color;

    public SelectAudioAdapter(Context context, int color) {
        mContext = context;
        this.color = color;
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    /**
     * Replaces the list contents and then asks the host AddAudioActivity to run its layout
     * animation; no notify call is made in this method.
     */
    public void updateResult(ArrayList<String> nameList) {
        this.nameList.clear();
        this.nameList.addAll(nameList);
        ((AddAudioActivity) mContext).runLayoutAnimation();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameText.setText(new File(nameList.get(holder.getAdapterPosition())).getName());
        // forWhat is read at bind time, so rows bound after a mode change pick up the new icon and
        // arrow visibility.
        if (((AddAudioActivity) mContext).forWhat.equals("folders")) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setImageResource(R.drawable.ic_folder);
            holder.imageIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
            holder.imageIcon.setImageResource(R.drawable.ic_pick_audio);
            holder.imageIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        holder.mainLayout.setOnClickListener(view -> {
            // Tapping a folder keeps every audio file whose parent is that folder, switches to
            // "music" mode, and reuses this adapter for the result.
            if (((AddAudioActivity) mContext).forWhat.equals("folders")) {
                ArrayList<String> newList = new ArrayList<>();
                newList.clear();
                for (int i = 0; i < AddAudioActivity.allAudioFiles.size(); i++) {
                    // A file belongs to the tapped folder only when its direct parent path equals
                    // the folder path exactly, so files in subfolders are not included.
                    if (new File(AddAudioActivity.allAudioFiles.get(i)).getParent().equals(nameList.get(holder.getAdapterPosition()))) {
                        newList.add(AddAudioActivity.allAudioFiles.get(i));
                    }
                }
                ((AddAudioActivity) mContext).changeForWhat("music");
                ((AddAudioActivity) mContext).mTvTitle.setText(new File(nameList.get(holder.getAdapterPosition())).getName());
                updateResult(newList);
            } else {
                // The chosen path goes back under the "data" extra with RESULT_OK, to the activity
                // that started AddAudioActivity.
                Intent intent = new Intent();
                intent.putExtra("data", nameList.get(holder.getAdapterPosition()));
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_audio, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIcon, arrowIcon;
        TextView nameText;
        ConstraintLayout mainLayout;

        public ViewHolder(View view) {
            super(view);
            imageIcon = view.findViewById(R.id.iv_image);
            arrowIcon = view.findViewById(R.id.iv_arrow);
            nameText = view.findViewById(R.id.tv_name);
            mainLayout = view.findViewById(R.id.cl_main);
        }
    }

}
