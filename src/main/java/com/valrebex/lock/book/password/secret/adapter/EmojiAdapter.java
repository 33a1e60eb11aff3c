/*
 * Lists every mood from CommonUtils as an icon with its name and reports a tap by passing the
 * mood's index to EditActivity.onClickCalled. The row count comes from feeling_icon, and
 * feeling_name is read at the same index, so feeling_name must be at least as long. The context is
 * cast to EditActivity on each tap.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
    private static final String TAG = "EmojiAdapter";
    Context context;

    public EmojiAdapter(Context fragmentActivity) {
        context = fragmentActivity;
    }

    @Override
    public int getItemCount() {
        // Unlike DiaryListAdapter, this adapter never calls CommonUtils.getFeeling, so
        // feeling_icon must already be filled or this throws NullPointerException.
        return CommonUtils.feeling_icon.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.emojiIcon.setImageResource(CommonUtils.feeling_icon[position]);
        holder.moodName.setText(CommonUtils.feeling_name[position]);
        // The index passed on tap is the bound position, which is also the mood's index into both
        // tables.
        holder.emojiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditActivity) context).onClickCalled(position);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mood, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emojiIcon;
        LinearLayout emojiLayout;
        TextView moodName;

        public ViewHolder(View itemView) {
            super(itemView);
            emojiIcon = itemView.findViewById(R.id.iv_emoji_icon);
            moodName = itemView.findViewById(R.id.tv_mood_name);
            emojiLayout = itemView.findViewById(R.id.lnr_emoji);
        }
    }
}
