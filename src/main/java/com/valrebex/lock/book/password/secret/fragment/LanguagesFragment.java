/*
 * Shows a language list in a dialog, highlights the entry whose view tag equals the saved
 * "language" preference, and on a tap saves that tag and asks SettingActivity to switch locale.
 * onCreateView collects the five TextViews, and onViewCreated, which runs after it, colors them
 * and wires their clicks. Each view's tag serves as the highlight key, the stored preference value
 * and the argument to changeLocale.
 */
package com.valrebex.lock.book.password.secret.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.SettingActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

/**
 * Language picker; it must be shown from a SettingActivity, because the click handler casts
 * context to it.
 */
public class LanguagesFragment extends DialogFragment {
    private Context context;

    private TextView tv_hindi, tv_hausa, tv_english, tv_brazil, tv_russia;
    private TextView[] textView;

    public void init(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity, also when the system recreates the dialog without init().
        context = getActivity();
        View view = inflater.inflate(R.layout.dialog_languages, container, false);
        getDialog().setTitle("Languages");
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.lang);
        tv_hindi = view.findViewById(R.id.tv_hindi);
        tv_english = view.findViewById(R.id.tv_english);
        tv_brazil = view.findViewById(R.id.tv_portuguese);
        tv_russia = view.findViewById(R.id.tv_russia);
        tv_hausa = view.findViewById(R.id.tv_hausa);

        // Array order sets only the loop order; matching and saving go by each view's tag, not by
        // its position.
        textView = new TextView[]{tv_hindi, tv_english, tv_brazil, tv_russia, tv_hausa};
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The shared color list is built only when empty, so the theme_number lookup below has
        // entries to index.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        // The theme color is looked up once, indexed by the saved theme_number, and reused for
        // whichever entry matches.
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        for (TextView view1 : textView) {
            // Compares the tag text with the saved string, case-sensitively; if no tag equals it,
            // no entry is highlighted.
            if (view1.getTag().toString().equals(SharedPrefs.getString(context, "language"))) {
                view1.setTextColor(Color.WHITE);
                view1.setBackgroundColor(color);
            }
        }

        for (int i = 0; i < textView.length; i++) {
            int finalI = i;
            textView[i].setOnClickListener(v -> {
                // The dialog is dismissed first, but context is still held in the field, so the
                // save and the locale change below still reach the activity.
                getDialog().dismiss();
                // The tag is saved before changeLocale is called, so the preference already holds
                // the new language when changeLocale runs.
                SharedPrefs.save(context, "language", textView[finalI].getTag().toString());
                ((SettingActivity) context).changeLocale( textView[finalI].getTag().toString());
            });
        }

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
