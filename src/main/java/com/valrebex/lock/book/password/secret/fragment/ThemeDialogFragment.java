/*
 * Shows sixteen color swatches, marks the swatch at index number with an arrow, and reports a
 * tapped swatch's index to a ChangeTheme callback before closing. The caller sets the selected
 * index and the callback through number(), and optionally isDiaryColor(), before the dialog is
 * shown. When the system recreates the dialog, onSaveInstanceState and onViewCreated carry number
 * and isDiaryColor over, and the hosting activity becomes the callback. Every dismissal sets
 * SettingActivity.theme to true.
 */
package com.valrebex.lock.book.password.secret.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.SettingActivity;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.Objects;

public class ThemeDialogFragment extends DialogFragment {
    private static final String TAG = "ThemeDialogFragment";
    /**
     * The swatches of this dialog.
     */
    public ImageView[] imageViews;
    /**
     * Index of the swatch marked as selected; a value outside 0 to 15 marks no swatch.
     */
    private int number;
    /**
     * When true, each swatch's background is tinted with the Share.colors entry at the same index;
     * when false, the swatches keep their layout backgrounds.
     */
    private boolean isDiaryColor = false;
    private ChangeTheme changeTheme;

    public void isDiaryColor(boolean isDiaryColor) {
        this.isDiaryColor = isDiaryColor;
    }

    /**
     * Must be called before the view is created, because onViewCreated reads number and the click
     * handlers call changeTheme.
     */
    public void number(int number, ChangeTheme changeTheme) {
        this.number = number;
        this.changeTheme = changeTheme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_theme, container, false);
        getDialog().setTitle("Colors");


        // The array index is the value sent to onChangeTheme: color11 sits at index 6 and color20
        // at index 15, so the id suffixes differ from the reported positions.
        imageViews = new ImageView[]{
                view.findViewById(R.id.color1),
                view.findViewById(R.id.color2),
                view.findViewById(R.id.color3),
                view.findViewById(R.id.color4),
                view.findViewById(R.id.color5),
                view.findViewById(R.id.color6),
                view.findViewById(R.id.color11),
                view.findViewById(R.id.color12),
                view.findViewById(R.id.color13),
                view.findViewById(R.id.color14),
                view.findViewById(R.id.color15),
                view.findViewById(R.id.color16),
                view.findViewById(R.id.color17),
                view.findViewById(R.id.color18),
                view.findViewById(R.id.color19),
                view.findViewById(R.id.color20),
        };


        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        SettingActivity.theme = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A dialog the system recreates gets back its values and reports to its activity, the
        // ChangeTheme that number() was given.
        if (savedInstanceState != null) {
            number = savedInstanceState.getInt("number");
            isDiaryColor = savedInstanceState.getBoolean("isDiaryColor");
            // On recreation the hosting activity must implement ChangeTheme, or this cast throws
            // ClassCastException.
            changeTheme = (ChangeTheme) getActivity();
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The bound of 16 equals the length of imageViews, so every swatch is visited.
        for (int i = 0; i < 16; i++) {
            if (isDiaryColor) {
                // Tinting needs each swatch background to be a GradientDrawable, or the cast
                // throws. Share.colors must also hold at least 16 entries, since i reaches 15.
                GradientDrawable background = (GradientDrawable) imageViews[i].getBackground();
                // SRC_IN keeps the drawable's shape and replaces its color with the filter color.
                background.setColorFilter(Share.colors.get(i), PorterDuff.Mode.SRC_IN);
            }
            if (number == i) {
                imageViews[i].setImageResource(R.drawable.ic_arrow);
            }
        }

        for (int i = 0; i < 16; i++) {
            int finalI = i;
            imageViews[i].setOnClickListener(view1 -> {
                // The callback gets the array index and runs before the dialog is dismissed.
                changeTheme.onChangeTheme(finalI);
                // Cleared so that any state saved after the tap records false.
                isDiaryColor = false;
                getDialog().dismiss();
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onViewCreated reads; the callback itself is not saved,
        // which is why the activity takes its place on restore.
        outState.putInt("number", number);
        outState.putBoolean("isDiaryColor", isDiaryColor);
    }

    public void setOnClickListner(ChangeTheme changeTheme) {

    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        return super.show(transaction, tag);
    }

    public interface ChangeTheme {
        void onChangeTheme(int position);
    }

}
