/*
 * Lists the audio recordings attached to an entry being edited, each row showing its file name
 * with play and remove buttons tinted in the theme colour. The Context must be an EditActivity:
 * play hands the file path to its playAudioDialog, and removing the last row calls its emptyAudio.
 * Removal is possible only while Share.isEditMode holds, and each removed path is added to
 * deletedAudio so the caller can handle those files later. Rows come from updateData, which
 * appends to what is already shown.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.database.model.Audio;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.ArrayList;

public class AddAudioAdapter extends RecyclerView.Adapter<AddAudioAdapter.ViewHolder> {

    private static final String TAG = "AddAudioAdapter";
    private ArrayList<Audio> audioArrayListModel = new ArrayList<>();
    private ArrayList<String> audioArrayList = new ArrayList<>();
    private Context mContext;
    private int color;

    public AddAudioAdapter(Context context, boolean isCleared) {
        mContext = context;
        // Field initialisers run before the constructor body, so the list exists here; each new
        // adapter starts with no pending deletions.
        deletedAudio.clear();
        // The theme colour is read once, so rows keep this tint until a new adapter is built.
        color = Share.colors.get(SharedPrefs.getInt(context, "theme_number", 0));
    }

    /**
     * Adds to a separate path list that getItemCount and binding never read, so the displayed rows
     * do not change.
     */
    public void addAudioFile(String filePath) {
        audioArrayList.add(filePath);
        notifyDataSetChanged();
    }

    public ArrayList<Audio> getAudios() {
        return audioArrayListModel;
    }

    public String getItem(int position) {
        return audioArrayListModel.get(position).url;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio_file, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPlay, ivRemove;
        TextView tvFileName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
            ivRemove = (ImageView) itemView.findViewById(R.id.iv_remove);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
        }
    }

    @Override
    public int getItemCount() {
        return audioArrayListModel.size();
    }

    /**
     * Appends rather than replaces, so calling this twice with the same list shows each recording
     * twice.
     */
    public void updateData(ArrayList<Audio> audioArrayList) {
        audioArrayListModel.addAll(audioArrayList);
        notifyDataSetChanged();
    }

    private MediaPlayer mediaPlayer = null;
    private int playingPosition = -1;
    public ArrayList<String> deletedAudio = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull final AddAudioAdapter.ViewHolder viewHolder, int i) {
        // Outside edit mode the remove button stays visible but dimmed to half opacity and ignores
        // taps.
        if (Share.isEditMode) {
            viewHolder.ivRemove.setEnabled(true);
            viewHolder.ivRemove.setAlpha(1f);
        } else {
            viewHolder.ivRemove.setEnabled(false);
            viewHolder.ivRemove.setAlpha(0.5f);
        }
        viewHolder.ivPlay.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        viewHolder.ivRemove.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The path is read through the holder's current adapter position rather than the bound
        // index.
        File file = new File(audioArrayListModel.get(viewHolder.getAdapterPosition()).url);
        String name = file.getName();
        // show the file name without its fixed-length stored prefix
        viewHolder.tvFileName.setText(name.substring(36));
        viewHolder.ivPlay.setOnClickListener(view -> {
            ((EditActivity) mContext).playAudioDialog(audioArrayListModel.get(viewHolder.getAdapterPosition()).url, color);
        });

        viewHolder.ivRemove.setOnClickListener(v -> {
            // The path is recorded before the model is removed, because getItem reads it from the
            // list by position.
            deletedAudio.add(getItem(viewHolder.getAdapterPosition()));
            audioArrayListModel.remove(viewHolder.getAdapterPosition());
            if (audioArrayListModel.isEmpty()) {
                ((EditActivity) mContext).emptyAudio();
            } else {
                notifyItemRemoved(viewHolder.getAdapterPosition());
                notifyItemRangeChanged(viewHolder.getAdapterPosition(), getItemCount());
            }
        });
    }
}
