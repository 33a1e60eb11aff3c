/*
 * Lists either years or month names and opens YearDiaryActivity for the tapped item with request
 * code 7878. The what flag makes the choice: "y" means years, and anything else means months. That
 * one flag drives the backing list, the item count, the row layout and the tap behaviour, so they
 * always agree.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.activity.YearDiaryActivity;

import java.util.ArrayList;

public class YearAdapter extends RecyclerView.Adapter<YearAdapter.ViewHolder>  {
    String what;
    ArrayList<String> years=new ArrayList<>();
    ArrayList<String> months=new ArrayList<>();
    Activity context;
    String year;


    /**
     * temp is stored by reference in whichever list what selects, and the other list stays empty.
     * year is only used when a month is tapped.
     */
    public YearAdapter(Activity context,ArrayList<String> temp,String what,String year) {
        this.context = context;
        if (what.equals("y")) {
            this.years=temp;
        }
        else{
            this.months = temp;
        }
        this.what=what;
        this.year=year;
    }


    /**
     * get the size of array list
     */
    @Override
    public int getItemCount() {
        if (what.equals("y"))
       return years.size();
        else
            return months.size();
    }

    /**
     * @param viewHolder to initialize the view (here is views for row)
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        if (what.equals("y")){
            viewHolder.yearText.setText(years.get(i));
        }
        else{
            viewHolder.yearText.setText(months.get(i));

        }

        viewHolder.yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (what.equals("y")) {
                    HomeActivity.popupWindowSize.dismiss();
                    // A year tap first dismisses HomeActivity's static popupWindowSize, then sends
                    // that year with month "-1".
                    context.startActivityForResult(new Intent(context, YearDiaryActivity.class).putExtra("year",years.get(i)).putExtra("what","year").putExtra("month",String.valueOf(-1)),7878);
                }
            else {
                    // The month number is the 1-based position of the name in
                    // YearDiaryActivity.monthsList, so the third name gives "3"; a name not found
                    // gives "0". The current Activity then finishes.
                    context.startActivityForResult(new Intent(context, YearDiaryActivity.class).putExtra("what","month").putExtra("month",String.valueOf(YearDiaryActivity.monthsList.indexOf(months.get(i))+1)).putExtra("year",year),7878);

                 context.finish();
                }
            }
        });
    }

    /**
     * when row create
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if (what.equals("y")) {
             // The layout matches the mode, and both layouts must contain tv_year for the
             // ViewHolder.
             v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_years, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_months, parent, false);
        }

        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView yearText;

        public ViewHolder(View v) {
            super(v);
            yearText = v.findViewById(R.id.tv_year);
        }
    }

}
