/*
 * Shows a dialog of five text-size choices, highlights the one equal to the saved "text_size"
 * preference in the current theme color, and on a tap passes that point size to
 * SettingActivity.changeFontSize and closes. onCreateView builds the TextView array and the code
 * list, and onViewCreated, which runs after it, styles the views, labels them and wires their
 * clicks. Every step relies on textViews, sizeCodes and textSizes sharing one index order. Every
 * dismissal sets SettingActivity.fontsize to true.
 */
package com.valrebex.lock.book.password.secret.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.SettingActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lets the user pick one of five text sizes; it must be shown from a
 * SettingActivity, since the click handler casts context to it.
 */
public class FontSizeFragment extends DialogFragment {

    private static final String TAG = "FontSizeFragment";
    private Context context;
    private TextView[] textViews;
    /**
     * Filled in onCreateView with one short code per size, in the same order as textViews.
     */
    private List<String> sizeCodes = new ArrayList<>();
    /**
     * Sizes in the same order as textViews and sizeCodes: index 0 is very small (14) through index 4
     * very large (26).
     */
    private int[] textSizes = new int[]{14,16,18,22,26};
    private CardView cardView;
    private TextView tv_title;

    /**
     * onCreateView overwrites this with the hosting activity, so the context set here is used only
     * until the view is created.
     */
    public void init(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity, also when the system recreates the dialog without init().
        context = getActivity();
        View view = inflater.inflate(R.layout.dailog_font_size, container, false);
        getDialog().setTitle("DialogFragment Tutorial");
        cardView = view.findViewById(R.id.cv);
        tv_title = view.findViewById(R.id.tv_title);

        tv_title.setText(context.getResources().getString(R.string.font_size));

        // This order fixes the mapping to textSizes: tv_vs gets 14, tv_s 16, tv_m 18, tv_l 22 and
        // tv_vl 26.
        textViews = new TextView[]{view.findViewById(R.id.tv_vs), view.findViewById(R.id.tv_s),
                view.findViewById(R.id.tv_m), view.findViewById(R.id.tv_l), view.findViewById(R.id.tv_vl)};

        sizeCodes.add("vs");
        sizeCodes.add("s");
        sizeCodes.add("m");
        sizeCodes.add("l");
        sizeCodes.add("vl");
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, whether by a size tap or by closing the dialog another way, so
        // the flag is set even when no size was picked.
        SettingActivity.fontsize = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The shared color list is built from the context only when it is empty, so the
        // theme_number lookup below has entries to index.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }

        for (int i = 0; i < 5; i++) {
            // A view is highlighted only when its size equals the saved preference: a saved 18
            // highlights index 2 (medium), and a saved value outside the five sizes highlights
            // none.
            if (SharedPrefs.getInt(getActivity(), "text_size") == textSizes[i]) {
                // The saved theme_number serves as an index into Share.colors to pick the
                // highlight background.
                textViews[i].setBackgroundColor(Share.colors.get(SharedPrefs.getInt(getActivity(), "theme_number")));
                textViews[i].setTextColor(Color.WHITE);
            }
        }

        for (int i = 0; i < 5; i++) {
            // Copy of the loop index, because the lambda can capture only effectively final
            // variables.
            int finalI = i;
            textViews[i].setOnClickListener(view1 -> {
                ((SettingActivity) context).changeFontSize(textSizes[finalI]);
                SettingActivity.fontsize = true;
                // Dismissing here also runs onDismiss, which sets the same flag again.
                getDialog().dismiss();
            });
        }

        // Labels follow the textSizes order, so both arrays must be kept aligned.
        textViews[0].setText(context.getResources().getString(R.string.very_small));
        textViews[1].setText(context.getResources().getString(R.string.small));
        textViews[2].setText(context.getResources().getString(R.string.medium));
        textViews[3].setText(context.getResources().getString(R.string.large));
        textViews[4].setText(context.getResources().getString(R.string.very_large));
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        return super.show(transaction, tag);
    }
}
