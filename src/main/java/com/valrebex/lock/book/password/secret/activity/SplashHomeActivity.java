/*
 * Runs the launch screen: it first opens whichever lock screen the saved settings name, then loads
 * a promoted-app catalog and shows it as a grid. With a network connection, GetAdData fetches the
 * JSON and hands it to LoadAdData, which fills the static lists in Share and caches the raw text
 * under "Ad_data". Without one, Offline_Data rebuilds the ad list from that cache. Full-size ad
 * images are then stored either as files under external storage
 * (DownLoadFullAdDataWithPermisssion) or as Base64 text in preferences
 * (DownLoadFullAdDataWithOutPermisssion), depending on the storage permission result. The start
 * button opens HomeActivity and, when any full ad image is known, FullScreenAdActivity on top of
 * it.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrebex.lock.book.password.secret.BaseActivity;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.SplashAdImageAdapter;
import com.valrebex.lock.book.password.secret.custom.NativeAdvanceHelper;
import com.valrebex.lock.book.password.secret.model.AdModel;
import com.valrebex.lock.book.password.secret.model.CategoryModel;
import com.valrebex.lock.book.password.secret.model.NotiModel;
import com.valrebex.lock.book.password.secret.model.SubCatModel;
import com.valrebex.lock.book.password.secret.receiver.AlarmReceiver;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.DisplayMetricsHandler;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.valrebex.lock.book.password.secret.webservices.Webservice;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.hsalf.smilerating.SmileRating;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener so that the retry text view, registered in initViewListner, is
 * handled by onClick.
 */
public class SplashHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, so the casts to Activity in showProgressDialog calls always
     * succeed.
     */
    private Context mContext = this;
    private Button start;
    private RecyclerView rcv_ad_images;
    private LinearLayout ll_ad_data,ll_adview,ll_no_connection;
    /**
     * Holds the ads parsed from the live response and feeds only the grid adapter; it is cleared
     * in LoadAdData.onPreExecute before each parse.
     */
    private ArrayList<AdModel> list = new ArrayList<>();
    /**
     * Holds the ads that the full-image download with permission walks; it is filled by LoadAdData
     * and by Offline_Data, so it exists even without a network connection.
     */
    private ArrayList<AdModel> offline_list = new ArrayList<>();
    /**
     * Filled by checkAndRequestPermissions with the storage permissions not yet granted, then
     * turned into the array passed to ActivityCompat.requestPermissions.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Request code for the permission prompt shown after the ads load; its result chooses between
     * the file download and the Base64 fallback.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    /**
     * Request code for the prompt raised by the start button; its result decides whether openHome
     * runs.
     */
    private int STORAGE_CODE = 100;
    /**
     * Set after the first denial toast, so later denials in the same activity instance do not
     * toast again.
     */
    private boolean toast = false;
    /**
     * Last listing of image files from getData, sorted oldest first by modification time.
     */
    private File[] allFiles;
    private FirebaseAnalytics firebaseAnalytics;
    private Handler handler;
    private Runnable runnable;
    private ImageView iv_half_logo,iv_full_image;
    private TextView tv_retry_start;
    /**
     * Keeps the rating dialog to one showing per activity instance, so a second back press falls
     * through to the exit dialog.
     */
    private boolean isRateDialogShown=false;

    /**
     * Rebuilds the ad list from the response cached by LoadAdData. It fills offline_list and
     * Share.al_ad_data but not list, so no grid adapter is set and the screen keeps the
     * no-connection layout. A malformed cache is caught as JSONException and nothing further
     * happens.
     */
    private void Offline_Data() {
        String response = SharedPrefs.getString(mContext,"Ad_data");
        offline_list.clear();
        Share.al_ad_data.clear();
        try {
            // The cached text must be a JSON object with a "data" array; a missing key throws and
            // aborts the whole rebuild.
            JSONObject jsonObject = new JSONObject(response.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // Skips the entry for this app itself, so it never advertises itself.
                if (!getApplicationContext().getPackageName().equals(jsonObject1.getString("package_name"))) {
                    AdModel adModel = new AdModel();
                    adModel.setApp_link(jsonObject1.getString("app_link"));
                    adModel.setThumb_image(jsonObject1.getString("thumb_image"));
                    adModel.setFull_thumb_image(jsonObject1.getString("full_thumb_image"));
                    adModel.setPackage_name(jsonObject1.getString("package_name"));
                    adModel.setName(jsonObject1.getString("name"));
                    offline_list.add(adModel);
                    Share.al_ad_data.add(adModel);
                }
            }
            // Starts the file download at once when both storage permissions are held; otherwise
            // the prompt's answer arrives in onRequestPermissionsResult under
            // STORAGE_PERMISSION_CODE.
            if (checkAndRequestPermissions()) {
                new DownLoadFullAdDataWithPermisssion().execute("");
            } else {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), STORAGE_PERMISSION_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only checks the permissions and does not prompt. It refills listPermissionsNeeded, which
     * callers then pass to requestPermissions. For example, with write granted and read denied the
     * list becomes [READ_EXTERNAL_STORAGE] and the method returns false.
     */
    private boolean checkAndRequestPermissions() {
        listPermissionsNeeded.clear();
        int write = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Returns true only when neither permission had to be added.
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    private void findView() {
        rcv_ad_images = findViewById(R.id.rv_load_ads);
        ll_ad_data = findViewById(R.id.ll_ad_data);
        ll_adview = findViewById(R.id.ll_adview);
        ll_no_connection=findViewById(R.id.ll_no_connection);
        iv_half_logo=findViewById(R.id.iv_half_logo);
        iv_full_image=findViewById(R.id.iv_full_image);
        tv_retry_start = findViewById(R.id.tv_retry_start);
        start = findViewById(R.id.start);
    }

    /**
     * Applies the saved language, puts any configured lock screen above this one, builds the views
     * and then starts either the online load or the cached offline path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is changed before setContentView, so the layout inflates with strings in the
        // saved language.
        Share.changeLocale(SharedPrefs.getString(mContext, "language"), mContext);
        // A lock screen is opened when any lock credential key exists, and the "lock" value picks
        // which one. This activity still goes on to build its own views underneath, so the lock
        // screen covers it until the user unlocks.
        if (SharedPrefs.contain(mContext, "pin") || SharedPrefs.contain(mContext, "pattern") || SharedPrefs.contain(mContext, "finger_print")) {
            if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(mContext, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(mContext, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("finger")) {
                // Sets the static mode before launching, and finishes any fingerprint screen
                // already alive, so only one instance takes the unlock request.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null)
                    FingerPrintActivity.activity.finish();
                startActivity(new Intent(mContext, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }

        // Full-screen flags must be set before the content view is created to hide the status bar
        // for this layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_home);
        firebaseAnalytics=FirebaseAnalytics.getInstance(this);
        Log.e("SplashHomeActivity","onCreate");
        findView();
        initView();
        initViewListner();
        getDisplaySize();
        // Online, the progress dialog stays up until a later task hides it; offline, the cache is
        // used only when "Ad_data" holds something.
        if (NetworkManager.isInternetConnected(mContext)) {
            showProgressDialog((Activity) mContext, getString(R.string.please_wait));
            new GetAdData().execute();
        } else {
            showNoInternet();
            if(!SharedPrefs.getString(mContext, "Ad_data").equals("")){
                Offline_Data();
            }
        }
        
    }

    /**
     * First step of the online load: it fetches the catalog text off the main thread, then passes
     * it to LoadAdData on the main thread.
     */
    private class GetAdData extends AsyncTask<String, Void, Void> {
        /**
         * Stays empty when the request throws, and onPostExecute treats that as no connection.
         */
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String url = "https://apps.example/artwork_apps/api/AdvertiseNewApplications/17/" + getPackageName();
                // Replaces spaces with %20, because the package name is appended raw and URL
                // parsing would otherwise receive a literal space.
                url = url.replaceAll(" ", "%20");
                URL location = new URL(url);
                response = Webservice.GET(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty body means failure, so the dialog is hidden and the retry layout is shown;
            // a non-empty body is parsed in a second task.
            if (!response.equals("")) {
                try {
                    new LoadAdData(response).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            } else {
                hideProgressDialog();
                showNoInternet();
            }
        }
    }

    /**
     * Parses the catalog in the background into Share's static lists, then on the main thread
     * checks the status again to decide between showing the grid and hiding the ad area.
     */
    private class LoadAdData extends AsyncTask<String, Void, Void> {
        String response = "";

        public LoadAdData(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears on the main thread before parsing starts, so the background loop adds to
            // empty lists and a retry does not duplicate entries.
            list.clear();
            offline_list.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("status");
                // Only status "1" counts as success. Any other status hides the ad area through
                // hideAllView, which posts to the main thread because this runs on a worker.
                if (result.equals("1")) {
                    Share.is_button_click = true;
                    Share.al_ad_data.clear();
                    Share.al_app_center_home_data.clear();
                    Share.al_app_center_data.clear();
                    Share.al_ad_package_name.clear();
                    // Caches the raw response only after a successful status, so Offline_Data
                    // never sees a failed reply.
                    SharedPrefs.save(mContext,"Ad_data",response);
                    JSONArray jsonAd = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonAd.length(); i++) {
                        JSONObject jsonObject1 = jsonAd.getJSONObject(i);

                        // The own package is filtered out of all three ad lists. A package name
                        // goes into al_ad_package_name only when it has a non-empty full image.
                        if (!getApplicationContext().getPackageName().equals(jsonObject1.getString("package_name"))) {
                            AdModel adModel = new AdModel();
                            adModel.setApp_link(jsonObject1.getString("app_link"));
                            adModel.setThumb_image(jsonObject1.getString("thumb_image"));
                            adModel.setFull_thumb_image(jsonObject1.getString("full_thumb_image"));
                            adModel.setPackage_name(jsonObject1.getString("package_name"));
                            adModel.setName(jsonObject1.getString("name"));
                            list.add(adModel);
                            offline_list.add(adModel);
                            Share.al_ad_data.add(adModel);

                            if (jsonObject1.getString("full_thumb_image") != null && !jsonObject1.getString("full_thumb_image").equalsIgnoreCase("")) {
                                Share.al_ad_package_name.add(jsonObject1.getString("package_name"));
                            }
                        }
                    }
                    // "app_center" and "home" use the same category and sub-category shape and
                    // fill two separate static lists. Each key is read with getString, so a
                    // missing field throws and sends control to the catch below.
                    JSONArray jsonAppCenter = jsonObject.getJSONArray("app_center");

                    for (int i = 0; i < jsonAppCenter.length(); i++) {

                        JSONObject jsonObject1 = jsonAppCenter.getJSONObject(i);
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setId(jsonObject1.getString("id"));
                        categoryModel.setName(jsonObject1.getString("name"));
                        categoryModel.setIs_active(jsonObject1.getString("is_active"));

                        ArrayList<SubCatModel> list1=new ArrayList<>();
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("sub_category");

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                            SubCatModel subCatModel = new SubCatModel();
                            subCatModel.setId(jsonObject2.getString("id"));
                            subCatModel.setApp_id(jsonObject2.getString("app_id"));
                            subCatModel.setPosition(jsonObject2.getString("position"));
                            subCatModel.setName(jsonObject2.getString("name"));
                            subCatModel.setIcon(jsonObject2.getString("icon"));
                            subCatModel.setStar(jsonObject2.getString("star"));
                            subCatModel.setInstalled_range(jsonObject2.getString("installed_range"));
                            subCatModel.setApp_link(jsonObject2.getString("app_link"));
                            subCatModel.setBanner_image(jsonObject2.getString("banner_image"));
                            list1.add(subCatModel);
                        }
                        categoryModel.setSub_category(list1);
                        Share.al_app_center_data.add(categoryModel);
                    }

                    JSONArray jsonArray1 = jsonObject.getJSONArray("home");

                    for (int i = 0; i < jsonArray1.length(); i++) {

                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setId(jsonObject1.getString("id"));
                        categoryModel.setName(jsonObject1.getString("name"));
                        categoryModel.setIs_active(jsonObject1.getString("is_active"));

                        ArrayList<SubCatModel> list1=new ArrayList<>();
                        JSONArray jsonArray2 = jsonObject1.getJSONArray("sub_category");

                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                            SubCatModel subCatModel = new SubCatModel();
                            subCatModel.setId(jsonObject2.getString("id"));
                            subCatModel.setApp_id(jsonObject2.getString("app_id"));
                            subCatModel.setPosition(jsonObject2.getString("position"));
                            subCatModel.setName(jsonObject2.getString("name"));
                            subCatModel.setIcon(jsonObject2.getString("icon"));
                            subCatModel.setStar(jsonObject2.getString("star"));
                            subCatModel.setInstalled_range(jsonObject2.getString("installed_range"));
                            subCatModel.setApp_link(jsonObject2.getString("app_link"));
                            subCatModel.setBanner_image(jsonObject2.getString("banner_image"));
                            list1.add(subCatModel);
                        }
                        categoryModel.setSub_category(list1);
                        Share.al_app_center_home_data.add(categoryModel);
                    }


                    // Only the first "more_apps" element is read. The shared list is replaced only
                    // when that array has at least one element, so an empty array leaves the
                    // previous data in place.
                    JSONArray jsonArray2 = jsonObject.getJSONArray("more_apps");

                    if (jsonArray2.length() > 0) {
                        JSONObject jsonObject1 = jsonArray2.getJSONObject(0);

                        ArrayList<SubCatModel> list1=new ArrayList<>();
                        JSONArray jsonArray3 = jsonObject1.getJSONArray("sub_category");
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            JSONObject jsonObject2 = jsonArray3.getJSONObject(i);
                            SubCatModel subCatModel = new SubCatModel();
                            subCatModel.setId(jsonObject2.getString("id"));
                            subCatModel.setApp_id(jsonObject2.getString("app_id"));
                            subCatModel.setPosition(jsonObject2.getString("position"));
                            subCatModel.setName(jsonObject2.getString("name"));
                            subCatModel.setIcon(jsonObject2.getString("icon"));
                            subCatModel.setStar(jsonObject2.getString("star"));
                            subCatModel.setInstalled_range(jsonObject2.getString("installed_range"));
                            subCatModel.setApp_link(jsonObject2.getString("app_link"));
                            // This array names the banner field "banner", whereas the category
                            // arrays use "banner_image".
                            subCatModel.setBanner_image(jsonObject2.getString("banner"));
                            list1.add(subCatModel);
                        }

                        Share.more_apps_data.clear();
                        Share.more_apps_data.addAll(list1);
                    }

                    // Stores the native ad image and store link in Share. A missing "native_add"
                    // object throws after all the lists above are already filled.
                    JSONObject jsonObject3 = jsonObject.getJSONObject("native_add");
                    Share.ntv_img=jsonObject3.getString("image");
                    Share.ntv_inglink=jsonObject3.getString("playstore_link");

                } else {
                    hideAllView();
                }

            } catch (Exception e) {
                // Any parse failure shows the no-connection layout. Lists filled before the
                // failing key stay as they were.
                showNoInternet();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{

                // The status is parsed again here because doInBackground keeps no result;
                // onPostExecute decides what the screen shows from the response and list.
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("status");
                if (result.equals("1")) {
                // A success with no ads for other apps hides the ad area rather than showing an
                // empty grid.
                if (list.size() > 0) {
                    Share.is_button_click = true;
                    // The notification list is built once, from the ads just loaded.
                    String is_open = SharedPrefs.getString(getApplicationContext(), "is_open", "0");
                    Log.e("TaG--->>", "onCreate: " + is_open);
                    if (is_open != null && is_open.equalsIgnoreCase("0")) {
                        setAlarmforNotification();
                    }

                    // In this branch the progress dialog is not hidden; the download task started
                    // below, or after the permission prompt, takes it over and hides it when it
                    // finishes.
                    SplashAdImageAdapter splashAdImageAdapter = new SplashAdImageAdapter(mContext, list);
                    rcv_ad_images.setAdapter(splashAdImageAdapter);
                    iv_half_logo.setVisibility(View.VISIBLE);
                    iv_full_image.setVisibility(View.GONE);
                    ll_adview.setVisibility(View.VISIBLE);
                    ll_ad_data.setVisibility(View.VISIBLE);
                    ll_no_connection.setVisibility(View.GONE);
                    if(checkAndRequestPermissions()) {
                        new DownLoadFullAdDataWithPermisssion().execute("");
                    }else {
                        ActivityCompat.requestPermissions(SplashHomeActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), STORAGE_PERMISSION_CODE);
                    }
                } else {
                    hideProgressDialog();
                    hideAllView();
                }
                } else {
                    // A non-"1" status hides only the dialog here, since doInBackground already
                    // posted hideAllView.
                    hideProgressDialog();
                }

            }catch (Exception e){
                hideProgressDialog();
                showNoInternet();
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the .jpg, .jpeg and .png files in the given folder, oldest first. For "SplashAdFull"
     * it keeps each file not named after this app in al_ad_full_image_from_storage and records its
     * name without ".jpg" in al_ad_full_image_name. Both lists are cleared first, so each call
     * gives a fresh snapshot.
     */
    private void getData(String folderName){
        Share.al_ad_full_image_from_storage.clear();
        Share.al_ad_full_image_name.clear();
        File myDir = new File(Environment.getExternalStorageDirectory() + "/.AppsImages/"+folderName);
        if (myDir.exists()) {
            FileFilter fileFilter = (file) -> {
                String name = file.getName();
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            };
            allFiles = myDir.listFiles(fileFilter);
            Arrays.sort(allFiles, (object1, object2) ->
                    Long.compare(object1.lastModified(), object2.lastModified()));
            if (allFiles.length > 0) {
                if(folderName.equalsIgnoreCase("SplashAdFull")){
                    for (File file : allFiles) {
                        // Turns the stored file name back into a package id. For example,
                        // "com_a_b.jpg" becomes "com.a.b.jpg" and then "com.a.b", which is
                        // compared with this app's package.
                        String image_name = file.getName().replace("_",".");
                        image_name = image_name.replace(".jpg","");
                        if(!image_name.equals(getPackageName())){
                            Share.al_ad_full_image_from_storage.add(file);
                        }
                    }
                }
            }
            // The recorded names keep their underscores: "com_a_b.jpg" is stored as "com_a_b", the
            // form the download task checks against.
            for (int i = 0; i < Share.al_ad_full_image_from_storage.size(); i++) {
                Share.al_ad_full_image_name.add(Share.al_ad_full_image_from_storage.get(i).getName().replace(".jpg", ""));
            }
        }
    }

    /**
     * Stores each ad's full image as a file in external storage. Ads whose image file is already
     * present are skipped, and the file is deleted for ads that no longer carry an image.
     */
    private class DownLoadFullAdDataWithPermisssion extends AsyncTask<String, Void, Void> {

        ArrayList<Bitmap> al_ad_bitmap = new ArrayList<>();
        ArrayList<String> al_ad_image_name = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows its own progress dialog, which covers the case where LoadAdData left one up;
            // onPostExecute hides it.
            showProgressDialog((Activity) mContext, getString(R.string.please_wait));
            Share.al_ad_full_image_from_api.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Scans before downloading so that al_ad_full_image_name reflects what is already
                // saved.
                getData("SplashAdFull");
                al_ad_bitmap.clear();
                for (int i = 0; i < offline_list.size(); i++) {
                    if (offline_list.get(i).getFull_thumb_image() != null && !offline_list.get(i).getFull_thumb_image().equalsIgnoreCase("")) {
                        // Matches on the package name with dots turned into underscores, the same
                        // form saveImage uses for the file name, so an image saved earlier is not
                        // fetched again.
                        if (!Share.al_ad_full_image_name.contains(offline_list.get(i).getPackage_name().replace(".", "_"))) {
                            // Glide's blocking get() waits for the bitmap, which is why this runs
                            // in doInBackground; a failed load throws and ends the whole loop
                            // through the catch.
                            Bitmap bitmap = Glide.with(mContext).asBitmap().load(offline_list.get(i).getFull_thumb_image()).into(300, 300).get();
                            al_ad_bitmap.add(bitmap);
                            al_ad_image_name.add(offline_list.get(i).getPackage_name());
                        }
                    } else {
                        // An ad with no full image loses any file saved for it earlier, so stale
                        // images do not go on showing.
                        String fileName = offline_list.get(i).getPackage_name().replace(".", "_");
                        fileName = fileName + ".jpg";
                        File myDir = new File(Environment.getExternalStorageDirectory() + "/.AppsImages/SplashAdFull");
                        if (myDir.exists()) {
                            File file = new File(myDir, fileName);
                            file.delete();
                        }
                    }
                }
                // Bitmap i and name i were added together, so saveImage can look up the file name
                // by the same index.
                if (al_ad_bitmap.size() > 0) {
                    for (int i = 0; i < al_ad_bitmap.size(); i++) {
                        saveImage(al_ad_bitmap.get(i), i, "Full_thumb", al_ad_image_name);
                    }
                }
                // Rescans after saving so that the storage list used by openHome includes the new
                // files.
                getData("SplashAdFull");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
        }
    }

    /**
     * Fallback used when storage permission is denied. It downloads every ad's full image, stores
     * it in the AdModel as JPEG bytes in Base64, and saves the resulting list as JSON under
     * "full_ad_img".
     */
    private class DownLoadFullAdDataWithOutPermisssion extends AsyncTask<String, Void, Void> {

        ArrayList<Bitmap> al_ad_bitmap = new ArrayList<>();
        ArrayList<Integer> al_ad_index = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog((Activity) mContext, getString(R.string.please_wait));
            Share.al_ad_full_image_from_api.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Walks Share.al_ad_data rather than offline_list, and it does not check what was
                // downloaded before, so every run fetches each image again.
                for (int i = 0; i < Share.al_ad_data.size(); i++) {
                    if (Share.al_ad_data.get(i).getFull_thumb_image() != null && !Share.al_ad_data.get(i).getFull_thumb_image().equalsIgnoreCase("")) {
                        Bitmap bitmap = Glide.with(mContext).asBitmap().load(Share.al_ad_data.get(i).getFull_thumb_image()).into(300, 300).get();
                        al_ad_bitmap.add(bitmap);
                        // Records the index of each downloaded ad in Share.al_ad_data. Bitmap j
                        // then belongs to entry al_ad_index.get(j), because ads without an image
                        // are skipped.
                        al_ad_index.add(i);
                    }
                }
                for (int j = 0; j < al_ad_index.size(); j++) {
                    AdModel adModel = Share.al_ad_data.get(al_ad_index.get(j));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 gives the largest JPEG, and Base64 enlarges it by about a third,
                    // so the saved preference string grows with each ad image.
                    al_ad_bitmap.get(j).compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    String encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    adModel.setFull_img(encoded);
                    Share.al_ad_full_image_from_api.add(adModel);
                }
                // Gson serializes the whole list, including each full_img string, so the
                // preference holds all images as a single JSON value.
                Gson gson = new Gson();
                String list = gson.toJson(Share.al_ad_full_image_from_api);
                SharedPrefs.save(getApplicationContext(), "full_ad_img", list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
        }
    }

    /**
     * Writes one bitmap to "SplashAdFull" under a name built from the package at the same index in
     * list. For example, "com.a.b" gives "com_a_b.jpg". The folder is created on first use, and
     * getData runs again after each write.
     */
    private String saveImage(Bitmap finalBitmap, int index, String mainFolderName, ArrayList<String> list) {
        String fileName = list.get(index).replace(".", "_");
        fileName = fileName + ".jpg";
        File myDir = new File(Environment.getExternalStorageDirectory() + "/.AppsImages/SplashAdFull");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, fileName);
        String path = file.getAbsolutePath();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The bytes are PNG even though the name ends in ".jpg"; getData and the name checks
            // look only at the name, so they treat it as a .jpg file.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getData("SplashAdFull");
        return path;
    }

    /**
     * Stores the display size in pixels in Share so other screens can size views without asking
     * the window again.
     */
    private void getDisplaySize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Share.screenWidth = size.x;
        Share.screenHeight = size.y;
    }

    /**
     * Hides the ad grid and the retry layout after a failed or empty result. It posts to the main
     * thread because LoadAdData calls it from a worker thread.
     */
    private void hideAllView()
    {
        runOnUiThread(() -> {
            Share.is_button_click = false;
            iv_half_logo.setVisibility(View.GONE);
            iv_half_logo.setVisibility(View.VISIBLE);
            ll_adview.setVisibility(View.INVISIBLE);
            ll_ad_data.setVisibility(View.GONE);
            ll_no_connection.setVisibility(View.GONE);
        });
    }

    /**
     * Sets a three-column grid for the ad thumbnails. The start button checks storage permission
     * first and, when it is missing, prompts with STORAGE_CODE so that onRequestPermissionsResult
     * can continue to openHome.
     */
    private void initView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rcv_ad_images.setLayoutManager(gridLayoutManager);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndRequestPermissions()) {
                    openHome();
                } else {
                    ActivityCompat.requestPermissions(SplashHomeActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), STORAGE_CODE);
                }
            }
        });
    }
    private void initViewListner(){
        tv_retry_start.setOnClickListener(this);
    }

    /**
     * Builds a non-cancelable smiley rating dialog. Any selection, including NONE, dismisses it
     * and stores "prf_key_is_ratted", so onKeyDown does not offer it again.
     */
    private void openRateDialog() {
        Dialog dialog = new Dialog(SplashHomeActivity.this, Share.themeChange(SplashHomeActivity.this));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_finish_alert);
        SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        Button btnyes = dialog.findViewById(R.id.btn_yes);
        Button btnno = dialog.findViewById(R.id.btn_no);
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Sends the user to the launcher with a cleared task and then ends the process.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startMain);
                System.exit(0);
                finish();
            }
        });
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int level, boolean reselected) {
                switch (level) {
                    case SmileRating.TERRIBLE:
                        // You chose the first smiley
                        Toast.makeText(getApplicationContext(), "Thanks for review", Toast.LENGTH_SHORT).show();
                        break;
                    case SmileRating.BAD:
                        Toast.makeText(getApplicationContext(), "Thanks for review", Toast.LENGTH_SHORT).show();
                        // You chose the second smiley
                        break;
                    case SmileRating.OKAY:
                        Toast.makeText(getApplicationContext(), "Thanks for review", Toast.LENGTH_SHORT).show();
                        // You chose the third smiley
                        break;
                    // Only the top two ratings open the store page; lower ratings just show a
                    // thank-you toast.
                    case SmileRating.GOOD:
                        rate_app();
                        // You chose the forth smiley
                        break;
                    case SmileRating.GREAT:
                        rate_app();
                        // You chose the fifth smiley
                        break;
                    case SmileRating.NONE:
                        // You did not select a smiley
                        break;
                }
                dialog.dismiss();
                SharedPrefs.save(SplashHomeActivity.this,"prf_key_is_ratted",true);
            }
        });
        dialog.show();
    }

    /**
     * Opens the store app's page for this package, and uses the web page when no app handles the
     * market scheme. isAppOpenAdShow is cleared before leaving.
     */
    private void rate_app() {
        Share.isAppOpenAdShow=false;
        try {
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rate);
        } catch (ActivityNotFoundException exception) {
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rate);
        }
    }

    /**
     * Picks which full-screen ad comes next by rotating a stored index, then opens HomeActivity
     * and, if any full ad image exists, FullScreenAdActivity on top of it.
     */
    private void openHome() {
        // Stays 0 when the stored value cannot be read, since the exception is ignored.
        int index = 0;
        try {
            index = SharedPrefs.getInt(getApplicationContext(),"ad_index");
        } catch (Exception ignored) {
        }
        // Wraps the index only when it is past the end of both lists. For example, a stored 3 with
        // three stored files and no Base64 images becomes 0, while a stored 2 is kept.
        if (index >= Share.al_ad_full_image_from_storage.size() && index >= Share.al_ad_full_image_from_api.size())
        {
            index = 0;
            SharedPrefs.save(getApplicationContext(),"ad_index",index);
        }
        Log.e("index","index"+index);
        Share.AD_index = index;
        // Saves the next index before the activities start, so the following launch moves to the
        // next ad; a stored 2 is used now and 3 is saved.
        SharedPrefs.save(getApplicationContext(),"ad_index",(index + 1));
        System.gc();
        Runtime.getRuntime().gc();
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("loadChange",true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
        // HomeActivity starts first and the ad activity second, so the ad sits on top and closing
        // it returns to home.
        if (Share.al_ad_full_image_from_storage.size() > 0) {
            startActivity(new Intent(mContext, FullScreenAdActivity.class));
        } else if (Share.al_ad_full_image_from_api.size() > 0) {
            startActivity(new Intent(mContext, FullScreenAdActivity.class));
        }
    }

    /**
     * Shows a non-cancelable exit confirmation at 90% of the screen width, with a native ad inside
     * when Share.isNeedToAdShow allows one. "Yes" finishes every activity in the task.
     */
    private void openExitDialog() {
        final Dialog dialog = new Dialog(this, Share.themeChange(SplashHomeActivity.this));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_no = dialog.findViewById(R.id.btn_no);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        if (Share.isNeedToAdShow(this))
        {
            FrameLayout fl_nativeAd = dialog.findViewById(R.id.fl_nativeAd);
            NativeAdvanceHelper.loadAd(this,fl_nativeAd);
        }
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAffinity();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        double width = DisplayMetricsHandler.getScreenWidth();
        // The width comes from DisplayMetricsHandler; on a 1080-pixel-wide screen, 0.9 * 1080
        // gives 972 pixels.
        dialogWindow.setLayout((int) (0.9 * width), WindowManager.LayoutParams.WRAP_CONTENT);
        if(!dialog.isShowing())
            dialog.show();
    }

    /**
     * Handles the two storage prompts. Code 23 follows the ad load and chooses where images go.
     * Code 100 follows the start button and gates openHome. isAppOpenAdShow is set false on every
     * path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            Share.isAppOpenAdShow=false;
            Log.e("ATG-> ", "onRequestPermissionsResult: => " + Arrays.toString(grantResults));
            // Only the first result is checked, which is whichever permission
            // listPermissionsNeeded listed first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Share.isAppOpenAdShow=false;
                new DownLoadFullAdDataWithPermisssion().execute("");
            } else {
                Share.isAppOpenAdShow=false;
                // On denial, images go to preferences as Base64 instead of files, so the
                // full-screen ad can still be shown.
                new DownLoadFullAdDataWithOutPermisssion().execute("");
                if (!toast) {
                    toast = true;
                    // The toast appears only on API 23 and above; both rationale branches show the
                    // same text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(), R.string.deny_permission, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.deny_permission, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        if (requestCode == STORAGE_CODE) {
            Share.isAppOpenAdShow=false;
            // All results must be granted. With an empty result array no entry is false, so
            // openHome runs too.
            ArrayList<Boolean> granted = new ArrayList<>();
            for (int grantResult : grantResults) {
                granted.add(grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (!granted.contains(false)) {
                Share.isAppOpenAdShow=false;
                openHome();
            } else {
                Share.isAppOpenAdShow=false;
                // On API levels below 23 this list stays empty, so Share.dontAskAgain is called.
                ArrayList<Boolean> list = new ArrayList<>();
                for (int i = 0; i < listPermissionsNeeded.size(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        list.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                }

                // A true rationale means the user can still be asked, so a toast is shown; when
                // every entry is false, which Android returns after "don't ask again",
                // Share.dontAskAgain is called.
                if (list.contains(true)) {
                    Toast.makeText(getApplicationContext(), R.string.deny_permission, Toast.LENGTH_LONG).show();
                } else {
                        Share.dontAskAgain(this);
                }
            }
        }
    }

    /**
     * Replaces the default back action with a dialog. The rating dialog appears only when the app
     * is not yet rated, has been opened at least five times, and the dialog has not been shown in
     * this instance; otherwise the exit dialog appears.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if(!SharedPrefs.getBoolean(this,"prf_key_is_ratted")) {
                        if (SharedPrefs.getInt(this, "prf_key_count_app_opened") >= 5 && !isRateDialogShown) {
                            openRateDialog();
                            isRateDialogShown=true;
                        } else {
                            openExitDialog();
                        }
                    }else{
                        openExitDialog();
                    }
                    // The dialog decides whether to leave, so back does not also finish the activity.
                    return true;
                }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Retry repeats the online load when connected; otherwise it just shows the no-connection
     * layout again.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.tv_retry_start)
        {
            if (NetworkManager.isInternetConnected(mContext)) {
                showProgressDialog((Activity) mContext, getString(R.string.please_wait));
                new GetAdData().execute();
            }
            else
            {
                showNoInternet();
            }
        }
    }

    /**
     * Shows the logo and retry layout and sets is_button_click to false. It posts to the main
     * thread because LoadAdData calls it from a worker thread.
     */
    private void showNoInternet()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share.is_button_click = false;
                iv_half_logo.setVisibility(View.VISIBLE);
                iv_full_image.setVisibility(View.GONE);
                ll_adview.setVisibility(View.VISIBLE);
                ll_ad_data.setVisibility(View.GONE);
                ll_no_connection.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops any callback still queued on handler, so runnable cannot run after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(handler != null)
            {
                handler.removeCallbacks(runnable);
                runnable = null;
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current ad list as JSON for notifications, resets the notification counters and
     * schedules a repeating broadcast to AlarmReceiver. Setting "is_open" to "1" means LoadAdData
     * calls this only while that preference is still "0".
     */
    private void setAlarmforNotification(){
        Log.e("SplashHomeActivity","setAlarmforNotification");
        NotiModel notiModel = new NotiModel();
        notiModel.setList(Share.al_ad_data);
        Gson gson = new Gson();
        String json = gson.toJson(notiModel);
        Log.e("json","json"+json);
        SharedPrefs.save(getApplicationContext(),"noti_list",json);
        SharedPrefs.save(getApplicationContext(),"is_open","1");
        // Resets the counters kept in preferences to zero with each new notification list.
        SharedPrefs.save(getApplicationContext(),"noti_count",0);
        SharedPrefs.save(getApplicationContext(),"m",0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 30);
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // receiver before the new one is made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0,
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first alarm fires one interval after now, in wall-clock time, and wakes the device.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // repeats every three days
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 259200000L,259200000L,pendingIntent);
    }
}
