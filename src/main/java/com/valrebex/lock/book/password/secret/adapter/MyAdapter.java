/*
 * Fills a RecyclerView of promoted apps from the static lists in Share, in one of two modes chosen
 * by cat_id. With "Home" (any case), row 0 is a banner slider built from every sub-category that
 * has a banner image. Each later row shows one category of al_app_center_home_data with up to
 * three app cells. With any other value, only the category whose name matches cat_id is used: row
 * 0 is its banner slider, row 1 its first three apps, and each later row one further app in a
 * horizontal card. getItemCount and onBindViewHolder must agree on this row mapping, and both read
 * Share each time they run. Tapping an app cell opens its Play Store page.
 */
package com.valrebex.lock.book.password.secret.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.custom.SliderAdapter;
import com.valrebex.lock.book.password.secret.model.CategoryModel;
import com.valrebex.lock.book.password.secret.model.SubCatModel;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row is inflated from the same layout, which holds a header, a home grid body and a
 * category body; binding chooses one of them by toggling visibility.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {


    /**
     * Used for theme colors, drawables, Glide loads and starting the store activity.
     */
    public Context con;
    /**
     * "Home", compared ignoring case, selects home mode; any other value is matched, ignoring
     * case, against the category names in Share.al_app_center_data.
     */
    String cat_id;
    private AdapterView.OnItemClickListener mCallback;

    public MyAdapter( Context con,String cat_id) {

        this.con = con;
        this.cat_id=cat_id;

        System.out.println("=--->>> +"+cat_id);

    }

    /**
     * Scales by the system display density and truncates toward zero, so on a density of 2.0, 16
     * dp gives 32 px and 1.3 dp gives 2 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Binds one app into the horizontal card used for category rows after the first: tinted
     * backgrounds, icon, name, star image, install range and a click that opens the store page.
     */
    public void SetSingleHoriItem(View customview, SubCatModel subCatModel){

        ImageView iv_icon = (ImageView) customview.findViewById(R.id.iv_icon);
        TextView tv_download = (TextView) customview.findViewById(R.id.tv_download);
        FrameLayout hori_show= (FrameLayout)customview.findViewById(R.id.hori_show);
        TextView tv_appname = (TextView) customview.findViewById(R.id.tv_appname);
        ImageView iv_star = (ImageView) customview.findViewById(R.id.iv_star);
        TextView tv_installs = (TextView) customview.findViewById(R.id.tv_installs);
        ImageView iv_ad_small = (ImageView) customview.findViewById(R.id.iv_ad_small);
        // Tinting happens on every bind, so a recycled card picks up the current theme color.
        iv_ad_small.setColorFilter(Share.themeBackgroundColor(con));
        Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(con, R.drawable.circular_button));
        DrawableCompat.setTint(wrappedDrawable,Share.themeBackgroundColor(con));
        tv_download.setBackground(wrappedDrawable);


        // params1 and params2 are the same object, so the icon ends up square, and the download
        // button gets the same width.
        ViewGroup.LayoutParams params1 = iv_icon.getLayoutParams();
        ViewGroup.LayoutParams params2 = iv_icon.getLayoutParams();
        ViewGroup.LayoutParams params3 = tv_download.getLayoutParams();

        // Sizes are fractions of Share.screenWidth; on a 1080 px screen, 0.23 gives 248 px.
        params3.width=(int)(Share.screenWidth*0.23);
        params2.width=(int)(Share.screenWidth*0.23);
        params1.height=(int)(Share.screenWidth*0.23);

        Log.e("nameeee","name"+subCatModel.getIcon()+"//"+subCatModel.getName());
        Glide.with(con).load(subCatModel.getIcon()).into(iv_icon);

        tv_appname.setText(subCatModel.getName());

        Drawable wrappedDrawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(con, R.drawable.hori_shadow));
        DrawableCompat.setTint(wrappedDrawable1,Share.themeBackgroundColor(con));
        hori_show.setBackground(wrappedDrawable1);

        // The rating string picks one of five images by upper bound, so 3.0 gives ic_tran, 3.8
        // gives ic_char and 4.6 gives ic_panch. A value above 5 matches no branch and leaves the
        // image the view already had.
        if((Float.valueOf(subCatModel.getStar())<=3)){

            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_tran));
        }
        else if((Float.valueOf(subCatModel.getStar())<=3.5)){

            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_sada_tran));
        }
        else if((Float.valueOf(subCatModel.getStar())<=4)){

            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_char));

        }
        else if((Float.valueOf(subCatModel.getStar())<=4.5)){

            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_sada_char));
        }
        else if((Float.valueOf(subCatModel.getStar())<=5)){

            iv_star.setImageDrawable(con.getResources().getDrawable(R.mipmap.ic_panch));
        }

        tv_installs.setText(subCatModel.getInstalled_range());
        // The listener captures this sub-category, so rebinding a recycled view replaces it with
        // the new item's listener.
        customview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared before leaving the app for the store.
                Share.isAppOpenAdShow=false;
                Log.e("link","link"+subCatModel.getApp_link());

                // The market scheme is tried first; if no installed app handles it, the same
                // package id is opened as a Play Store web page. FLAG_ACTIVITY_NEW_TASK lets the
                // start work even when con is not an activity.
                try {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + subCatModel.getApp_link()));
                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(browseIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + subCatModel.getApp_link()));
                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(browseIntent);
                }
            }
        });

    }

    /**
     * Binds one app into a grid cell with a tinted shadow and download button, icon and name; it
     * sets no rating or install count. It is shared by the home rows and the first category row.
     */
    public void SetSingleItem(View customview, SubCatModel subCatModel){

        ImageView iv_icon = (ImageView) customview.findViewById(R.id.iv_icon);
        TextView tv_download = (TextView) customview.findViewById(R.id.tv_download);
        TextView tv_appname = (TextView) customview.findViewById(R.id.tv_appname);
        ImageView iv_small_ad = (ImageView) customview.findViewById(R.id.iv_small_ad);
        FrameLayout fl_shadow1 = (FrameLayout)customview.findViewById(R.id.fl_shadow1);
        iv_small_ad.setColorFilter(Share.themeBackgroundColor(con));

        Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(con, R.drawable.shdw));
        DrawableCompat.setTint(wrappedDrawable,Share.themeBackgroundColor(con));
        fl_shadow1.setBackground(wrappedDrawable);

        Drawable wrappedDrawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(con, R.drawable.circular_button));
        DrawableCompat.setTint(wrappedDrawable1,Share.themeBackgroundColor(con));
        tv_download.setBackground(wrappedDrawable1);


        // params1 and params2 are both the icon's params, so the icon is square; the name and
        // button get the same width, e.g. 248 px on a 1080 px screen.
        ViewGroup.LayoutParams params1 = iv_icon.getLayoutParams();
        ViewGroup.LayoutParams params2 = iv_icon.getLayoutParams();
        ViewGroup.LayoutParams params3 = tv_download.getLayoutParams();
        ViewGroup.LayoutParams params4 = tv_appname.getLayoutParams();

        params4.width=(int)(Share.screenWidth*0.23);
        params3.width=(int)(Share.screenWidth*0.23);
        params2.width=(int)(Share.screenWidth*0.23);
        params1.height=(int)(Share.screenWidth*0.23);

        Glide.with(con).load(subCatModel.getIcon()).into(iv_icon);

        tv_appname.setText(subCatModel.getName());

        customview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Share.isAppOpenAdShow=false;
                Log.e("link","link"+subCatModel.getApp_link());

                try {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + subCatModel.getApp_link()));
                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(browseIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + subCatModel.getApp_link()));
                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(browseIntent);
                }

            }
        });

    }

    /**
     * Home mode has one header row plus one row per home category. In category mode, size stays 1
     * when no category name matches, giving 2 rows. A matched category with 0 sub-categories gives
     * 1 row; 1 to 3 give 2 rows (header and first row); more give size - 1 rows, e.g. 6
     * sub-categories give 5 rows: header, first row and three horizontal cards.
     */
    @Override
    public int getItemCount() {
        if(cat_id.equalsIgnoreCase("Home")){
            return Share.al_app_center_home_data.size()+1;
        }
        else{
            int size=1;
            for(int i = 0; i< Share.al_app_center_data.size(); i++) {
                if(Share.al_app_center_data.get(i).getName().equalsIgnoreCase(cat_id)) {
                    size = Share.al_app_center_data.get(i).getSub_category().size();
                }
            }
            // If several categories match cat_id, the last match sets the size.
            if(size==0)
                return 1;
            else if(size<=3){
                return 2;
            }
            else
                return size-3+2;
        }


    }

    /**
     * Looks every child up once when the row is created, so binding does not search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout fl_shadow;
        public ImageView iv_ad,iv_small_ad;
        public LinearLayout ll_ribbin,ll_download;
        public TextView tv_download,tv_header_text;
        public LinearLayout ll_header,ll_body,ll_body1;
        public SliderView bannerSlider;
        public View homeAppView1,homeAppView2,homeAppView3;
        public View categoryAppView1,categoryAppView2,categoryAppView3;
        public LinearLayout ll_firstrow;
        public FrameLayout hori_show;
        public View viewHorizontal;


        /**
         * findViewById returns the first view with that id in this row, so ids reused inside the
         * cells resolve to the first occurrence.
         */
        public MyViewHolder(View view) {
            super(view);

            fl_shadow =(FrameLayout) view.findViewById(R.id.fl_shadow1);
            iv_ad = (ImageView) view.findViewById(R.id.iv_ad);
            iv_small_ad = (ImageView) view.findViewById(R.id.iv_small_ad);
            ll_ribbin = (LinearLayout)view.findViewById(R.id.ll_ribbin) ;
            ll_download = (LinearLayout) view.findViewById(R.id.ll_download);
            tv_download = (TextView) view.findViewById(R.id.tv_download);
            ll_header = (LinearLayout)view.findViewById(R.id.ll_header);
            ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
            ll_body1 = (LinearLayout) view.findViewById(R.id.ll_body1);
            bannerSlider = (SliderView) view.findViewById(R.id.banner_slider);
            tv_header_text=(TextView)view.findViewById(R.id.tv_header_text);
            homeAppView1 = view.findViewById(R.id.view1);
            homeAppView2 = view.findViewById(R.id.view2);
            homeAppView3 = view.findViewById(R.id.view3);
            categoryAppView1 = view.findViewById(R.id.view11);
            categoryAppView2 = view.findViewById(R.id.view22);
            categoryAppView3 = view.findViewById(R.id.view33);
            ll_firstrow = (LinearLayout)view.findViewById(R.id.ll_first_row);
            viewHorizontal = view.findViewById(R.id.hori_view);


        }
    }


    /**
     * Row 0 is always the banner header. Other rows depend on the mode: in home mode row p shows
     * home category p - 1, and in category mode row 1 is the three-app row while row p from 2 on
     * is the horizontal card for sub-category p + 1.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Theme colors are applied on each bind, before the branch, so every row type gets them.
        holder.ll_download.setBackgroundColor(Share.themeBackgroundColor(con));
        holder.iv_ad.setColorFilter(Share.themeBackgroundColor(con));

        Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(con, R.drawable.ic_lable_copy));
        DrawableCompat.setTint(wrappedDrawable,Share.themeBackgroundColor(con));
        holder.ll_ribbin.setBackground(wrappedDrawable);



        // Both bodies are hidden so a recycled content row does not show under the header.
        if(position==0){
            holder.ll_header.setVisibility(View.VISIBLE);
            holder.ll_body.setVisibility(View.GONE);
            holder.ll_body1.setVisibility(View.GONE);

            if(cat_id.equalsIgnoreCase("Home")){

                // A new list is built on every bind of the header, so banners reflect the current
                // home data.
                List<SubCatModel> bannerList = new ArrayList<SubCatModel>();

                for(int i=0;i<Share.al_app_center_home_data.size();i++){

                    CategoryModel categoryModel= Share.al_app_center_home_data.get(i);
                    for(int j=0;j<categoryModel.getSub_category().size();j++){
                        SubCatModel subCatModel = categoryModel.getSub_category().get(j);
                        Log.e("banner link","banner"+subCatModel.getBanner_image());

                        try {
                            if(subCatModel.getBanner_image()!=null){
                                if(!subCatModel.getBanner_image().equalsIgnoreCase("")){
                                    bannerList.add(subCatModel);
                                    // The slider adapter is replaced after each added banner; it
                                    // receives the same list instance each time. If no
                                    // sub-category has a banner, no adapter is set on this bind.
                                    holder.bannerSlider.setSliderAdapter(new SliderAdapter(con,bannerList));
                                }
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException in this block shows a short toast, and the
                            // loop goes on with the next sub-category.
                            Toast.makeText(con.getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            else{
                // Only sub-categories of the category whose name matches cat_id contribute banners
                // here.
                List<SubCatModel> bannerList = new ArrayList<SubCatModel>();

                for(int i = 0; i< Share.al_app_center_data.size(); i++) {

                    CategoryModel categoryModel= Share.al_app_center_data.get(i);
                    if(categoryModel.getName().equalsIgnoreCase(cat_id)){

                        for(int k=0;k<categoryModel.getSub_category().size();k++){

                            SubCatModel subCatModel = categoryModel.getSub_category().get(k);

                            if(subCatModel.getBanner_image()!=null){
                                if(!subCatModel.getBanner_image().equalsIgnoreCase("")){
                                    bannerList.add(subCatModel);
                                    holder.bannerSlider.setSliderAdapter(new SliderAdapter(con,bannerList));
                                }

                            }

                        }

                    }


                }
            }


        }
        else{
            // The header is hidden so a recycled header row does not keep its slider visible.
            holder.ll_header.setVisibility(View.GONE);

            if(cat_id.equalsIgnoreCase("Home")){
                holder.ll_body.setVisibility(View.VISIBLE);
                holder.ll_body1.setVisibility(View.GONE);
                // Row 1 maps to category 0 because row 0 is the header.
                int pos=position-1;
                holder.tv_header_text.setText(Share.al_app_center_home_data.get(pos).getName());


                for(int j=0;j<Share.al_app_center_home_data.get(pos).getSub_category().size();j++){
                    SubCatModel subCatModel = Share.al_app_center_home_data.get(pos).getSub_category().get(j);


                    // Only the first three sub-categories are shown; the rest are ignored. Index 0
                    // hides the second and third cells first so a recycled row never keeps a cell from a
                    // longer category.
                    if(j==0) {
                        SetSingleItem(holder.homeAppView1, subCatModel);
                        holder.homeAppView2.setVisibility(View.GONE);
                        holder.homeAppView3.setVisibility(View.GONE);
                    }
                    else if(j==1) {
                        SetSingleItem(holder.homeAppView2, subCatModel);
                        holder.homeAppView2.setVisibility(View.VISIBLE);
                    }
                    else if(j==2) {
                        SetSingleItem(holder.homeAppView3, subCatModel);
                        holder.homeAppView3.setVisibility(View.VISIBLE);
                    }

                    // With one or two apps, each cell takes a fixed 0.32 of the screen width
                    // instead of a third, e.g. 345 px on a 1080 px screen. This runs on every loop
                    // pass, not only once per row.
                    if(Share.al_app_center_home_data.get(pos).getSub_category().size()<3){
                        Log.e("sdsdsd","sdfasda");
                        holder.homeAppView1.setLayoutParams(new LinearLayout.LayoutParams((int)(Share.screenWidth*0.32), ViewGroup.LayoutParams.WRAP_CONTENT));
                        holder.homeAppView2.setLayoutParams(new LinearLayout.LayoutParams((int)(Share.screenWidth*0.32), ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        // A recycled row gets back the layout's equal thirds.
                        holder.homeAppView1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        holder.homeAppView2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }

                }
            } else {
                // Category rows use the second body; the home grid body is hidden.
                holder.ll_body1.setVisibility(View.VISIBLE);
                holder.ll_body.setVisibility(View.GONE);
                // Row 1 is the category's grid of up to three apps; the horizontal card is hidden
                // so a recycled card row does not show it.
                if(position==1){
                    holder.viewHorizontal.setVisibility(View.GONE);

                    holder.ll_firstrow.setVisibility(View.VISIBLE);
                    for(int i = 0; i< Share.al_app_center_data.size(); i++) {

                        CategoryModel categoryModel= Share.al_app_center_data.get(i);
                        if(categoryModel.getName().equalsIgnoreCase(cat_id)){
                            for(int j=0;j<categoryModel.getSub_category().size();j++){
                                SubCatModel subCatModel = categoryModel.getSub_category().get(j);


                                // As in the home branch, index 0 hides the second and third cells
                                // before the later indices show them again, and indices past 2 are
                                // not shown.
                                if(j==0) {
                                    SetSingleItem(holder.categoryAppView1, subCatModel);
                                    holder.categoryAppView2.setVisibility(View.GONE);
                                    holder.categoryAppView3.setVisibility(View.GONE);
                                }
                                else if(j==1) {
                                    SetSingleItem(holder.categoryAppView2, subCatModel);
                                    holder.categoryAppView2.setVisibility(View.VISIBLE);
                                }
                                else if(j==2) {
                                    SetSingleItem(holder.categoryAppView3, subCatModel);
                                    holder.categoryAppView3.setVisibility(View.VISIBLE);
                                }

                                // For a category with one or two apps, the cells get a fixed 0.32
                                // of the screen width.
                                if(categoryModel.getSub_category().size()<3){
                                    holder.categoryAppView1.setLayoutParams(new LinearLayout.LayoutParams((int)(Share.screenWidth*0.32), ViewGroup.LayoutParams.WRAP_CONTENT));
                                    holder.categoryAppView2.setLayoutParams(new LinearLayout.LayoutParams((int)(Share.screenWidth*0.32), ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        }

                    }

                }
                else {


                        // Rows from 2 on show only the horizontal card.
                        holder.viewHorizontal.setVisibility(View.VISIBLE);
                        holder.ll_firstrow.setVisibility(View.GONE);
                    for(int i = 0; i< Share.al_app_center_data.size(); i++) {

                        CategoryModel categoryModel= Share.al_app_center_data.get(i);
                        if(categoryModel.getName().equalsIgnoreCase(cat_id)){

                            // rows after the first show one app each, starting at the fourth sub-category
                            if(categoryModel.getSub_category().size()>(position+1)){
                                for(int j=3;j<categoryModel.getSub_category().size();j++){
                                    // Row p shows sub-category p + 1: with 6 sub-categories, rows
                                    // 2, 3 and 4 show indices 3, 4 and 5. The size check above
                                    // keeps index p + 1 within range.
                                    SubCatModel subCatModel = categoryModel.getSub_category().get(position+1);
                                    SetSingleHoriItem(holder.viewHorizontal, subCatModel);



                                }
                            }
                        }

                    }
                }



            }
        }

    }

    /**
     * viewType is not used: every row inflates rcv_layout, attached later by the RecyclerView, not
     * here.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_layout, parent, false);




        return new MyViewHolder(itemView);
    }



}
