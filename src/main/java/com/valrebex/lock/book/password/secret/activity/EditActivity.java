/*
 * Shows one diary entry and lets the user write a new one, view or edit a saved one, or restore or
 * purge one from the trash. onCreate runs init, which binds views, makes this class the single
 * click listener and calls initData; initData reads the "update" and "fromWhere" intent extras to
 * choose the mode and fills the form from the Diary passed in the intent bundle. Photos, drawings,
 * speech text and audio come back through onActivityResult and are pushed into imageAdapter and
 * audioAdapter, with audio stored encrypted by AudioEncryptDecrypt. save builds a Diary from the
 * form and both adapters and hands it to AddPresenter, then loadAd requests an interstitial whose
 * iOnClosed callback finishes the screen. Static fields on Share, such as selected_image_list,
 * colors, globalPause and cameraStart, carry state between this screen, the pickers and the lock
 * screens.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.valrebex.lock.book.password.secret.Gallery.GalleryActivity;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.AddAudioAdapter;
import com.valrebex.lock.book.password.secret.adapter.AddImageAdapter;
import com.valrebex.lock.book.password.secret.adapter.EmojiAdapter;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.custom.LinedEditText;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Audio;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.fragment.ThemeDialogFragment;
import com.valrebex.lock.book.password.secret.helper.AddPresenter;
import com.valrebex.lock.book.password.secret.imagepicker.ImagePicker;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.interfaces.OnClickImageListener;
import com.valrebex.lock.book.password.secret.interfaces.SecretViewAddDiary;
import com.valrebex.lock.book.password.secret.model.apimodels.RestoreDiaryModel;
import com.valrebex.lock.book.password.secret.model.trashdelete.TrashDeleteDiaryModel;
import com.valrebex.lock.book.password.secret.subscription.FinalSubActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.AudioEncryptDecrypt;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;
import com.valrebex.lock.book.password.secret.utils.DisplayMetricsHandler;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.hsalf.smilerating.SmileRating;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves as the presenter's view, the click listener for every control, the
 * image-adapter callback, the colour dialog callback and the interstitial callback, so all of them
 * act on the same fields.
 */
public class EditActivity extends AppCompatActivity implements SecretViewAddDiary, View.OnClickListener, OnClickImageListener, ThemeDialogFragment.ChangeTheme, InterstialAdHelper {

    /**
     * Request codes for startActivityForResult and requestPermissions. GALLERY_IMAGE_REQUEST_CODE
     * is also the permission code for the draw option, REQ_RECORD_FILE_GET is only ever a
     * permission code for picking an audio file, and the camera and gallery permission requests
     * use the literals 101 and 121.
     */
    private static final int GALLERY_IMAGE_REQUEST_CODE = 111;
    private static final int DRAW_ACTIVITY_REQUEST_CODE = 444;
    private static final int REQ_CODE_SPEECH_INPUT = 747;
    private static final int REQ_RECORD_AUDIO = 834;
    private static final int REQ_RECORD_FILE_GET = 222;
    private static final int REQ_CODE_PICK_AUDIO = 17;
    private static final String TAG = "EditActivity";
    /**
     * Static, so each new instance overwrites them in findID and they refer to the views of the
     * most recently created EditActivity; initData, onActivityResult and emptyAudio change their
     * visibility.
     */
    public static CardView cv_photos, cv_mood, cv_audio;
    /**
     * Asset names of the selectable typefaces. The order must match the TextViews built in
     * findFontID, because fontSelection and selectionFont use one index for both the row and the
     * asset.
     */
    public ArrayList<String> font_array = new ArrayList<>();
    private String title, content;
    /**
     * Asset file name of the content typeface. New entries start with "Sans.ttf", updates take
     * dataDiary.font, and save stores whatever value is current.
     */
    private String font = "Sans.ttf";
    private ImageView iv_back, iv_save, iv_edit, iv_mood, iv_trash_more, iv_play_pause;
    private PopupWindow popupWindow;
    private EditText et_title, et_mood;
    private LinedEditText et_content;
    private AddImageAdapter imageAdapter;
    private TextView[] textViewsFonts;
    /**
     * Index of the last tapped font row, set in selectionFont.
     */
    private int index;
    private RecyclerView rv_photos, rv_audio;
    private AddAudioAdapter audioAdapter;
    /**
     * Camera result intent kept for interFromCamera, which reads this field rather than its own
     * parameter.
     */
    private Intent cameraData;
    /**
     * Mood index at load time; onBackPressed compares it with pos to detect a changed mood.
     */
    private int curPos;
    /**
     * Trimmed title and content captured at the end of initData; onBackPressed compares the
     * current text against them to decide whether to ask about saving.
     */
    private String curTitle, curContent;
    /**
     * True when the intent extra "update" is set: an existing diary is shown and dataDiary must be
     * supplied in the intent bundle.
     */
    private boolean update;
    private ArrayList<Photo> images;
    private AddPresenter presenter;
    /**
     * Epoch millis of calendarDay, used to fill the date labels for a new entry.
     */
    private long time;
    private Date date;
    private CalendarDay calendarDay;
    /**
     * Name of the screen that opened this one; "trash" turns on the read-only trash mode with the
     * restore and delete menu. init replaces a missing extra with "", so it is never null
     * afterwards.
     */
    private String fromWhere = "";
    private ProgressDialog pDialog;
    private Activity context = this;
    /**
     * Current mood index into CommonUtils.feeling_name and feeling_icon. New entries start at 2,
     * updates load dataDiary.feeling, onClickCalled changes it and save writes it.
     */
    private int pos = 2;
    /**
     * 1 for a favourite, 0 otherwise; the heart button flips it and save stores it.
     */
    private int is_favourite = 0;
    /**
     * Index into Share.colors for the page background; set from dataDiary.color or by
     * onChangeTheme and saved with the diary.
     */
    private int diary_color = 0;
    /**
     * Holds only the audio playback dialog from playAudioDialog, so onPause and onDestroy can
     * dismiss it; the other dialogs are local variables.
     */
    private Dialog dialog;
    /**
     * Diary read from the intent bundle when update is true; its id keys every database and server
     * call for this entry.
     */
    private Diary dataDiary;
    private ConstraintLayout mClTop;
    private ScrollView mSvMain;
    private ImageView mIvBack;
    private ImageView mIvFav;
    private ImageView mIvAddAudio;
    private ImageView mIvReset;
    private ImageView mIvAddImage;
    private ImageView mIvAddTextStyle;
    private ImageView mIvAddVoice;
    private ImageView mIvColor;
    private TextView tv_date;
    private TextView tv_week_day;
    private TextView tv_month;
    private TextView tv_time;
    private ArrayList<TextView> textViews = new ArrayList<>();
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Permissions found missing by the last checkAndRequestPermissions call. Callers pass it to
     * requestPermissions and onRequestPermissionsResult reads it again for rationale checks, so it
     * must not change between the request and the result.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    private ArrayList<String> allImageURLForServer = new ArrayList<>();
    /**
     * Player for the playback dialog; set to null after release, so null means there is no player
     * to pause or resume.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Worker that moves the seek bar while audio plays; stopped on completion and when the
     * playback dialog is dismissed.
     */
    private MediaObserver observer = null;

    /**
     * Recorder for recordingDialog, writing to the shared ".temp.mp3" file in audioSavedPath;
     * releaseRecorder clears it.
     */
    private MediaRecorder mRecorder = null;
    /**
     * True while recordingDialog is in its recording stage; the first Done tap turns it false and
     * switches the dialog to naming the clip.
     */
    private boolean isRecording = false;
    /**
     * Copies of the camera result's request and result codes, read by interFromCamera; reqCode is
     * set to -1 once the image has been stored.
     */
    private int reqCode = 0;
    private int resCode = 0;

    /**
     * Binds every view field and builds the non-cancelable "Loading..." progress dialog. It must
     * run before any other method touches a view field, which is why init calls it first.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void findID() {

        pDialog = new ProgressDialog(this, Share.themeChange(context));
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");

        mIvBack = findViewById(R.id.iv_back);
        iv_save = findViewById(R.id.iv_save);
        tv_date = findViewById(R.id.tv_date);
        tv_week_day = findViewById(R.id.tv_week_day);
        tv_month = findViewById(R.id.tv_month);
        tv_time = findViewById(R.id.tv_time);
        et_title = findViewById(R.id.et_title);
        et_mood = findViewById(R.id.et_mood);
        iv_mood = findViewById(R.id.iv_mood);
        et_content = findViewById(R.id.et_content);
        cv_mood = findViewById(R.id.cv_mood);
        rv_photos = findViewById(R.id.rv_photos);
        rv_audio = findViewById(R.id.rv_audio);
        cv_photos = findViewById(R.id.cv_photos);
        cv_audio = findViewById(R.id.cv_audio);
        mClTop = findViewById(R.id.mToolbar);
        iv_edit = findViewById(R.id.iv_edit);
        iv_trash_more = findViewById(R.id.iv_trash_more);
        mSvMain = findViewById(R.id.sv_main);
        mIvFav = findViewById(R.id.iv_fav);
        mIvAddAudio = findViewById(R.id.iv_add_audio);
        mIvReset = findViewById(R.id.iv_reset);
        mIvAddImage = findViewById(R.id.iv_add_image);
        mIvAddTextStyle = findViewById(R.id.iv_add_text_style);
        mIvAddVoice = findViewById(R.id.iv_add_voice_text);
        mIvColor = findViewById(R.id.iv_add_color_diary);
        mHorizontalScrollView = findViewById(R.id.horizontalScrollView);
        // Turns off nested scrolling on the main scroll view; the method exists only from Lollipop
        // on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSvMain.setNestedScrollingEnabled(false);
        }

    }

    /**
     * Sets up the screen in a fixed order: views and listeners first, then button widths and the
     * font list, then the date, presenter and intent extras, and only then initData, which depends
     * on update and fromWhere being read already.
     */
    private void init() {
        findID();
        initListener();
        // Each of the six tool buttons gets one fifth of the screen width; on a 1080-pixel-wide
        // screen that is 216 pixels each, 1296 pixels together, more than the screen width.
        int width = DisplayMetricsHandler.getScreenWidth() / 5;
        mIvAddImage.getLayoutParams().width = width;
        mIvAddAudio.getLayoutParams().width = width;
        mIvAddVoice.getLayoutParams().width = width;
        mIvAddTextStyle.getLayoutParams().width = width;
        mIvColor.getLayoutParams().width = width;
        mIvReset.getLayoutParams().width = width;

        // Index 0 is Sans through index 6 Walkway; the same index picks the row in findFontID and
        // the asset here, so both lists must stay in step.
        font_array.add("Sans.ttf");
        font_array.add("Serif.ttf");
        font_array.add("Monospace.ttf");
        font_array.add("BlackJar.ttf");
        font_array.add("ComicNeue.ttf");

        font_array.add("Handlee.ttf");
        font_array.add("Walkway.ttf");

        // Uses the day left in Share.calendarDay; when none is set the entry is dated today. Both
        // time here and the saved date_second of a new entry come from this value.
        calendarDay = Share.calendarDay;

        if (calendarDay == null) {
            calendarDay = CalendarDay.today();
        }

        time = calendarDay.getDate().getTime();
        date = calendarDay.getDate();
        presenter = new AddPresenter(this, this);

        Intent intent = getIntent();
        // Mode switch for the whole screen: false creates a new diary, true shows dataDiary from
        // the intent bundle.
        update = intent.getBooleanExtra("update", false);

        // A missing extra becomes "" so the later equals("trash") calls never see null.
        fromWhere = getIntent().getStringExtra("fromWhere");
        if (fromWhere == null) {
            fromWhere = "";
        }

        initData();
        // Touching either text field shows the add-image button again; returning false lets the
        // field still handle the touch for cursor and keyboard.
        et_content.setOnTouchListener((v, event) -> {
            mIvAddImage.setVisibility(View.VISIBLE);
            return false;
        });

        et_title.setOnTouchListener((v, event) -> {
            mIvAddImage.setVisibility(View.VISIBLE);
            return false;
        });
        et_content.addTextChangedListener(new Watcher());

        // Without ad removal, each time this screen opens the first five diaries returned by the
        // database are marked free through setFreeDiaries.
        if (!SharedPrefs.getBoolean(context, "is_ads_removed")) {
            ArrayList<Diary> firstFiveDairy = Database.getInstance(context).getFirstFiveDiaries();
            for (int i = 0; i < firstFiveDairy.size(); i++) {
                Database.getInstance(context).setFreeDiaries(firstFiveDairy.get(i).id);
            }
        }
    }

    /**
     * Called from onResume, so both hints are reloaded from resources every time the screen comes
     * back.
     */
    private void changeStrings() {
        et_title.setHint(R.string.write_title);
        et_content.setHint(R.string.write_story);
    }

    /**
     * Fills the form for the chosen mode. Text colour and size come from SharedPrefs; the mode
     * branch sets buttons, labels, mood, font and adapters; the enable block makes the form
     * read-only or editable; the attachment block loads photos and audio for a saved diary; the
     * last lines set the background, the heart icon and the curTitle and curContent baseline.
     */
    private void initData() {
        int color = SharedPrefs.getInt(context, "text_color");
        et_title.setTextColor(color);
        et_content.setTextColor(color);
        et_mood.setTextColor(color);
        tv_date.setTextColor(color);
        tv_week_day.setTextColor(color);
        tv_month.setTextColor(color);
        tv_time.setTextColor(color);
        et_title.setTextSize(SharedPrefs.getInt(context, "text_size"));
        et_content.setTextSize(SharedPrefs.getInt(context, "text_size"));
        et_mood.setTextSize(SharedPrefs.getInt(context, "text_size"));
        // With "is_line" on, LinedEditText gets the line colour and the "number" pref, both static
        // on LinedEditText; otherwise the lines are drawn in the transparent colour.
        if (SharedPrefs.getBoolean(context, "is_line")) {
            LinedEditText.setLineColor(getResources().getColor(R.color.textEditLineColor));
            LinedEditText.number = SharedPrefs.getInt(context, "number");
            et_content.onDrawChanged();
        } else {
            LinedEditText.setLineColor(getResources().getColor(R.color.transparent));
        }
        // Redraws the content field so the new line settings show at once.
        et_content.invalidate();

        // Loads CommonUtils.feeling_name and feeling_icon, which are indexed by pos a few lines
        // below.
        CommonUtils.getFeeling(context);

        if (update) {
            // Trash mode leaves only the restore and delete menu; a normal update shows the edit
            // button and hides save, so the entry opens for reading until edit is tapped.
            if (fromWhere.equals("trash")) {
                iv_trash_more.setVisibility(View.VISIBLE);
                iv_edit.setVisibility(View.GONE);
                iv_save.setVisibility(View.GONE);
                mIvFav.setVisibility(View.GONE);
            } else {
                iv_trash_more.setVisibility(View.GONE);
                iv_edit.setVisibility(View.VISIBLE);
                iv_save.setVisibility(View.GONE);
            }
            // Requires a bundle "BUNDLE" holding a Serializable Diary under "ARRAYLIST" whenever
            // update is true; this is the only source of dataDiary.
            dataDiary = (Diary) getIntent().getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");

            Log.e("diaryIdGet", "initData: dataDiary--->" + dataDiary.id);

            et_title.setText(dataDiary.title);
            // The placeholder text "No content" is shown as an empty field, with the reset button
            // dimmed because there is nothing to clear.
            if (dataDiary.content.equals("No content")) {
                et_content.setText("");
                mIvReset.setAlpha(0.5F);
            } else {
                et_content.setText(dataDiary.content);
                mIvReset.setAlpha(1.0F);
            }
            if (fromWhere.equals("trash")) {
                mIvReset.setAlpha(1.0F);
            }
            tv_date.setText(Share.getOnlyDate(dataDiary.date_second));
            tv_week_day.setText(Share.getDayOfWeek(context, dataDiary.date_second));
            tv_month.setText(MessageFormat.format("{0} {1}", Share.getMonthName(dataDiary.date_second), Share.getOnlyYear(dataDiary.date_second)));
            // The time label uses the diary id because save sets a new diary's id to
            // System.currentTimeMillis(), so the id is its creation time in millis.
            tv_time.setText(Share.getOnlyTimeWithAMPM(dataDiary.id));
            pos = dataDiary.feeling;
            // pos must be a valid index into both feeling arrays, or these lookups throw.
            et_mood.setText(CommonUtils.feeling_name[pos]);
            iv_mood.setImageResource(CommonUtils.feeling_icon[pos]);
            curPos = pos;
            font = dataDiary.font;
            Log.e(TAG, "initData: FONT CHECK: ---------> " + font);
            // createFromAsset needs font to name a file in the assets; the same name later selects
            // the highlighted row in fontSelection.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
            et_content.setTypeface(tf);
            is_favourite = dataDiary.is_favourite;
            diary_color = dataDiary.color;

            // The second AddImageAdapter argument is true only in trash mode; both modes build the
            // audio adapter the same way.
            if (fromWhere.equals("trash")) {
                imageAdapter = new AddImageAdapter(this, true, this);
                audioAdapter = new AddAudioAdapter(context, false);
            } else {
                imageAdapter = new AddImageAdapter(this, false, this);
                audioAdapter = new AddAudioAdapter(context, false);
            }

        } else {
            iv_edit.setVisibility(View.GONE);
            iv_save.setVisibility(View.VISIBLE);
            // For a new entry the date labels come from calendarDay and the time label shows the
            // current clock time.
            tv_date.setText(Share.getOnlyDate(time));
            tv_week_day.setText(Share.getDayOfWeek(context, time));
            tv_month.setText(MessageFormat.format("{0} {1}", Share.getMonthName(date.getTime()), Share.getOnlyYear(time)));
            tv_time.setText(Share.getOnlyTimeWithAMPM(Calendar.getInstance().getTimeInMillis()));
            et_title.setText("");
            et_content.setText("");
            mIvReset.setAlpha(0.5F);
            curPos = pos;
            et_mood.setText(CommonUtils.feeling_name[pos]);
            iv_mood.setImageResource(CommonUtils.feeling_icon[pos]);
            imageAdapter = new AddImageAdapter(this, false, this);
            audioAdapter = new AddAudioAdapter(context, false);
        }

        // Runs after font is known so Monospace and BlackJar get their adjusted line count.
        changeLine();

        rv_photos.setAdapter(imageAdapter);
        // Only the audio list gets a LinearLayoutManager here; rv_photos is given its adapter
        // alone.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_audio.setLayoutManager(linearLayoutManager);
        rv_audio.setAdapter(audioAdapter);

        // Read-only whenever the edit button is visible, that is while viewing a saved diary, or
        // in trash mode: inputs and tools are disabled and dimmed to half alpha. Otherwise every
        // tool is enabled at full alpha. Share.isEditMode records which case applied.
        if (iv_edit.getVisibility() == View.VISIBLE || fromWhere.equals("trash")) {
            Share.isEditMode = false;
            et_title.setCursorVisible(false);
            et_content.setCursorVisible(false);
            et_title.setEnabled(false);
            et_content.setEnabled(false);
            et_mood.setEnabled(false);
            cv_mood.setEnabled(false);
            mIvAddTextStyle.setEnabled(false);
            mIvAddAudio.setEnabled(false);
            mIvAddImage.setEnabled(false);
            mIvAddVoice.setEnabled(false);
            mIvReset.setEnabled(false);
            mIvColor.setEnabled(false);
            mIvFav.setEnabled(false);
            rv_photos.setEnabled(false);
            rv_audio.setEnabled(false);
            mIvAddTextStyle.setAlpha(0.5F);
            mIvAddAudio.setAlpha(0.5F);
            mIvAddImage.setAlpha(0.5F);
            mIvAddVoice.setAlpha(0.5F);
            mIvColor.setAlpha(0.5F);
            mIvReset.setAlpha(0.5F);
            mIvFav.setAlpha(0.5F);
        } else {
            Share.isEditMode = true;
            et_title.setCursorVisible(true);
            et_content.setCursorVisible(true);
            et_title.setEnabled(true);
            et_content.setEnabled(true);
            et_mood.setEnabled(true);
            cv_mood.setEnabled(true);
            mIvAddTextStyle.setEnabled(true);
            mIvAddAudio.setEnabled(true);
            mIvAddImage.setEnabled(true);
            mIvAddVoice.setEnabled(true);
            mIvColor.setEnabled(true);
            mIvReset.setEnabled(true);
            mIvFav.setEnabled(true);
            rv_photos.setEnabled(true);
            rv_audio.setEnabled(true);
            mIvAddTextStyle.setAlpha(1.0F);
            mIvAddAudio.setAlpha(1.0F);
            mIvAddImage.setAlpha(1.0F);
            mIvAddVoice.setAlpha(1.0F);
            mIvColor.setAlpha(1.0F);
            mIvReset.setAlpha(1.0F);
            mIvFav.setAlpha(1.0F);
        }

        if (update) {

            // Photos and audio are loaded from the database by diary id, not taken from the bundle
            // copy, so they reflect the stored rows.
            Diary diaries = Database.getInstance(this).getImagesAndAudioById(dataDiary.id);
            Log.e("photo", "initData: diaries.photos.---->" + diaries.photos.size());

            // Each attachment card is shown only when its list has at least one item.
            if (diaries.photos.size() > 0)
                cv_photos.setVisibility(View.VISIBLE);
            else
                cv_photos.setVisibility(View.GONE);

            imageAdapter.addData(diaries.photos);

            // Share.selected_image_list is reset to the stored photo paths, so later gallery
            // results, which rebuild the image list from it, start from this diary's images.
            Share.selected_image_list.clear();

            for (int i = 0; i < diaries.photos.size(); i++) {
                Share.selected_image_list.add(diaries.photos.get(i).url);
            }

            if (diaries.audios.size() > 0)
                cv_audio.setVisibility(View.VISIBLE);
            else
                cv_audio.setVisibility(View.GONE);

            audioAdapter.updateData(diaries.audios);

        } else {
            cv_photos.setVisibility(View.GONE);
            cv_audio.setVisibility(View.GONE);
            mIvReset.setAlpha(0.5F);
        }

        // Share.colors must hold at least diary_color + 1 entries; a new entry uses index 0.
        mSvMain.setBackgroundColor(Share.colors.get(diary_color));
        Drawable mDrawableFav = getResources().getDrawable(R.drawable.ic_favorites_drawer);
        mDrawableFav.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // A favourite shows the drawer heart tinted white, any other entry the empty heart;
        // onClick makes the same choice when the heart is tapped.
        mIvFav.setImageDrawable(is_favourite == 1 ? mDrawableFav : getResources().getDrawable(R.drawable.ic_un_fav_heart));

        // Taken after the fields are filled, so an untouched form compares equal in onBackPressed.
        curTitle = et_title.getText().toString().trim();
        curContent = et_content.getText().toString().trim();

    }

    /**
     * Every control routes to onClick, which dispatches on the view id.
     */
    private void initListener() {
        iv_save.setOnClickListener(this);
        cv_mood.setOnClickListener(this);
        et_mood.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_trash_more.setOnClickListener(this);
        mIvFav.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvAddAudio.setOnClickListener(this);
        mIvReset.setOnClickListener(this);
        mIvAddImage.setOnClickListener(this);
        mIvAddTextStyle.setOnClickListener(this);
        mIvColor.setOnClickListener(this);
        mIvAddVoice.setOnClickListener(this);
    }

    /**
     * Decides whether leaving needs a prompt. In view mode it exits at once. For an update, any
     * change to title, content, mood, colour or favourite opens the save prompt; for a new entry
     * only title, content and mood are compared. Example: a new entry where only "Trip" was typed
     * as title differs from the empty baseline, so alertDialog appears.
     */
    @Override
    public void onBackPressed() {

        title = et_title.getText().toString().trim();
        content = et_content.getText().toString().trim();

        if (iv_edit.getVisibility() == View.VISIBLE) {
            interWhenExit();
        } else {
            if (update) {
                if (title.equals(curTitle) && content.equals(curContent) && pos == curPos && diary_color == dataDiary.color && is_favourite == dataDiary.is_favourite) {
                    interWhenExit();
                } else {
                    alertDialog();
                }
            } else {
                if (title.equals(curTitle) && content.equals(curContent) && pos == curPos) {
                    interWhenExit();
                } else {
                    alertDialog();
                }
            }
        }

    }

    /**
     * View callback that shows the title message as a short toast.
     */
    @Override
    public void showTitleEmptyMsg(String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Content errors show nothing here; the save button and save show their own toasts for empty
     * content.
     */
    @Override
    public void showContentEmptyMsg(String errorMsg) {
    }

    @Override
    public void showFeelingEmptyMsg(String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The add and edit result callbacks do nothing; the screen closes after a save through loadAd
     * and the interstitial callbacks instead.
     */
    @Override
    public void handleUIAddDiarySuccess() {

    }

    @Override
    public void handleUIAddDiaryFail() {

    }

    @Override
    public void handleUIEditDiarySuccess() {
    }

    @Override
    public void handleUIEditDiaryFail() {

    }

    /**
     * The guards make show and dismiss safe to repeat, so a second call does nothing on a dialog
     * already in that state.
     */
    @Override
    public void showProgressDialog() {
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Callback from ThemeDialogFragment opened by the colour button; only the background changes
     * now, and save stores the index.
     */
    @Override
    public void onChangeTheme(int number) {
        diary_color = number;
        mSvMain.setBackgroundColor(Share.colors.get(number));
    }

    /**
     * The image click, long-click and remove callbacks do nothing in this screen.
     */
    @Override
    public void onClickImage(int position) {

    }

    @Override
    public void onLongClickImage(int position) {

    }

    @Override
    public void onClickRemove(int position) {

    }

    /**
     * Save prompt, shown on back with changes and from the save button. Yes saves; No deletes the
     * attachment files added in this session and then leaves through the interstitial. Its dialog
     * is local and not kept in the dialog field.
     */
    private void alertDialog() {

        Share.hideKeyboard(context);
        // Share.colors is filled lazily; the theme colour comes from the index stored under the
        // "theme_number" pref.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        Dialog dialog = new Dialog(context, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is the screen width minus 50 pixels wide; on a 1080-pixel screen that is
        // 1030.
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConstraintLayout cl_first = dialog.findViewById(R.id.cl_first);
        cl_first.setBackgroundColor(color);
        ConstraintLayout cl_bottom = dialog.findViewById(R.id.cl_bottom);
        cl_bottom.setBackgroundColor(color);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        TextView btn_no = dialog.findViewById(R.id.btn_no);
        TextView btn_yes = dialog.findViewById(R.id.btn_yes);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(R.string.save_diary);
        btn_yes.setText(R.string.yes);
        btn_no.setText(R.string.no);

        // An empty title is shown as "No title" in the prompt header.
        if (et_title.getText().toString().trim().length() == 0) {
            tv_title.setText("No title");
        } else tv_title.setText(et_title.getText().toString().trim());
        iv_close.setVisibility(View.GONE);

        // The prompt closes first; save then validates and writes.
        btn_yes.setOnClickListener(v -> {
            dialog.dismiss();
            save();
        });
        // Discard path: collects the paths now in both adapters and, for an update, the paths in
        // dataDiary. A file is deleted only when the stored diary did not list it. Example: stored
        // photo a.jpg plus newly added b.jpg, so only b.jpg is deleted. For a new entry every
        // listed file that exists is deleted.
        btn_no.setOnClickListener(v -> {
            dialog.dismiss();


            ArrayList<String> currentImageUrls = new ArrayList<>();

            ArrayList<String> currentAudioUrls = new ArrayList<>();

            ArrayList<String> existedUrls = new ArrayList<>();

            ArrayList<String> existedAudioUrls = new ArrayList<>();


            for (int i = 0; i < imageAdapter.getItemCount(); i++) {
                currentImageUrls.add(imageAdapter.getItem(i).url);
            }

            for (int a = 0; a < audioAdapter.getItemCount(); a++) {
                currentAudioUrls.add(audioAdapter.getItem(a));
            }

            if (update) {
                // dataDiary.photos and audios come from the bundle copy and may be null or empty,
                // in which case no current path counts as existing.
                if (dataDiary.photos != null && dataDiary.photos.size() != 0) {
                    for (int k = 0; k < dataDiary.photos.size(); k++) {
                        existedUrls.add(dataDiary.photos.get(k).url);
                    }
                }
                if (dataDiary.audios != null && dataDiary.audios.size() != 0) {
                    for (int b = 0; b < dataDiary.audios.size(); b++) {
                        existedAudioUrls.add(dataDiary.audios.get(b).url);
                    }
                }
            }

            for (int i = 0; i < currentImageUrls.size(); i++) {
                if (update) {
                    if (!existedUrls.contains(currentImageUrls.get(i))) {
                        File file = new File(currentImageUrls.get(i));
                        file.delete();
                    }
                } else {
                    File file = new File(currentImageUrls.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            for (int i = 0; i < currentAudioUrls.size(); i++) {
                if (update) {
                    if (!existedAudioUrls.contains(currentAudioUrls.get(i))) {
                        File file = new File(currentAudioUrls.get(i));
                        file.delete();
                    }
                } else {
                    File file = new File(currentAudioUrls.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // Leaves through the interstitial; iOnClosed then finishes the activity.
            interWhenExitOnSaveChangesDialog();
        });
        dialog.show();
    }

    /**
     * Exit dialog with a smiley rating. No sends the user to the home screen and ends the process;
     * Yes finishes this screen. Smileys 0 to 2 store a low-rating flag, 3 and 4 open the store
     * listing through rate_app first, and each of 0 to 4 sets "prf_key_is_ratted" and finishes; 5
     * and any other value do nothing.
     */
    private void openExitDialog() {
        Dialog dialog = new Dialog(this, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_finish_alert);
        SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        Button no_ = dialog.findViewById(R.id.btn_no);
        Button yes_ = dialog.findViewById(R.id.btn_yes);
        no_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                System.exit(0);
                finish();
            }
        });
        yes_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                EditActivity.this.finish();
                System.gc();
                Runtime.getRuntime().gc();
            }
        });
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            public void onSmileySelected(int smiley, boolean reselected) {
                switch (smiley) {
                    case 0:
                        SharedPrefs.save(EditActivity.this, "prf_key_is__good_grated_ratted", false);
                        Toast.makeText(EditActivity.this.getApplicationContext(), "Thanks for review", Toast.LENGTH_SHORT).show();
                        SharedPrefs.save(EditActivity.this, "prf_key_is_ratted", true);
                        EditActivity.this.finish();
                        dialog.dismiss();
                        return;
                    case 1:
                        Toast.makeText(EditActivity.this.getApplicationContext(), "Thanks for review", Toast.LENGTH_SHORT).show();
                        SharedPrefs.save(EditActivity.this, "prf_key_is__good_grated_ratted", false);
                        SharedPrefs.save(EditActivity.this, "prf_key_is_ratted", true);
                        EditActivity.this.finish();
                        dialog.dismiss();
                        return;
                    case 2:
                        SharedPrefs.save(EditActivity.this, "prf_key_is__good_grated_ratted", false);
                        Toast.makeText(EditActivity.this.getApplicationContext(), "Thanks for review", Toast.LENGTH_SHORT).show();
                        SharedPrefs.save(EditActivity.this, "prf_key_is_ratted", true);
                        EditActivity.this.finish();
                        dialog.dismiss();
                        return;
                    case 3:
                        EditActivity.this.rate_app();
                        SharedPrefs.save(EditActivity.this, "prf_key_is__good_grated_ratted", true);
                        SharedPrefs.save(EditActivity.this, "prf_key_is_ratted", true);
                        EditActivity.this.finish();
                        dialog.dismiss();
                        return;
                    case 4:
                        EditActivity.this.rate_app();
                        SharedPrefs.save(EditActivity.this, "prf_key_is__good_grated_ratted", true);
                        SharedPrefs.save(EditActivity.this, "prf_key_is_ratted", true);
                        EditActivity.this.finish();
                        dialog.dismiss();
                        return;
                    default:
                    case 5:
                        return;
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens FinalSubActivity; FLAG_ACTIVITY_SINGLE_TOP reuses it when it is already on top.
     */
    private void goToSubscribe() {
        Intent intent = new Intent(context, FinalSubActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Each request code is checked in its own if, so only the matching block runs for a result,
     * and super is called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {

            // The gallery result ignores resultCode and the intent; the selection is read from
            // Share.selected_image_list. Every path in it becomes a Photo passed to
            // imageAdapter.addData, and an empty list hides the photos card.
            if (Share.selected_image_list.size() != 0) {
                Log.e(TAG, "onActivityResult: csPhorto visibal" + Share.selected_image_list.size());
                Log.e(TAG, "onActivityResult: csPhorto visibal ssssss-->" + Share.selected_image_list.size());
                cv_photos.setVisibility(View.VISIBLE);
                ArrayList<Photo> photos = new ArrayList<>();
                if (Share.selected_image_list.size() != 0) {
                    for (int i = 0; i < Share.selected_image_list.size(); i++) {
                        Photo photo = new Photo();
                        photo.url = Share.selected_image_list.get(i);
                        photos.add(photo);
                    }
                }
                Log.e(TAG, "onActivityResult: csPhoto photos--> " + photos.size());
                imageAdapter.addData(photos);
                photos.clear();
            } else {
                cv_photos.setVisibility(View.GONE);
            }
        }

        // PICK_IMAGE_ID is the camera request code. Its result is stashed in fields because
        // interFromCamera reads reqCode, resCode and cameraData rather than its own parameters. The
        // flags keep onResume/onPause from treating the camera round trip as leaving the app.
        if (requestCode == ImagePicker.PICK_IMAGE_ID && resultCode == RESULT_OK) {
            Share.loadAdWhenCameraImage = true;
            Share.cameraStart = true;
            this.reqCode = requestCode;
            this.resCode = resultCode;
            this.cameraData = data;
            interFromCamera(requestCode, resultCode, data);
        }

        // Drawings are read the same way from Share.selected_image_list; here an empty list leaves
        // the card as it is.
        if (requestCode == DRAW_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Share.selected_image_list.size() != 0) {
                cv_photos.setVisibility(View.VISIBLE);
                ArrayList<Photo> photos = new ArrayList<>();
                if (Share.selected_image_list.size() != 0) {
                    if (Share.selected_image_list.size() != 0) {
                        photos.clear();
                        for (int i = 0; i < Share.selected_image_list.size(); i++) {
                            Photo photo = new Photo();
                            photo.url = Share.selected_image_list.get(i);
                            photos.add(photo);
                        }
                    }
                }
                Log.e(TAG, "onActivityResult: photos-->" + photos.size());
                imageAdapter.addData(photos);
                photos.clear();
            }
        }

        // Inserts the first recognised phrase, with a leading space, at the cursor of whichever
        // text field has focus; saying "hello" with the cursor after "Dear" gives "Dear hello".
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (et_title.hasFocus()) {
                et_title.getText().insert(et_title.getSelectionStart(), " " + result.get(0));
            }
            if (et_content.hasFocus()) {
                et_content.getText().insert(et_content.getSelectionStart(), " " + result.get(0));
            }
        }

        // The picked file path arrives in the "data" extra. The encrypted copy goes to
        // audioSavedPath, created when missing, named from a random 36-character UUID, the source
        // name up to its first dot, and ".mp3"; "song.m4a" becomes "<uuid>song.mp3". A name
        // without a dot makes indexOf return -1, substring throws, and the outer catch shows the
        // extension toast.
        if (REQ_CODE_PICK_AUDIO == requestCode && Activity.RESULT_OK == resultCode) {
            String path = data.getStringExtra("data");
            File file = null;
            if (path != null) {
                file = new File(path);
            }
            try {
                String encPath = null;
                if (file != null) {
                    if (!new File(MainApplication.audioSavedPath).exists()) {
                        new File(MainApplication.audioSavedPath).mkdirs();
                    }
                    encPath = MainApplication.audioSavedPath + "/" + UUID.randomUUID().toString() + file.getName().substring(0, file.getName().indexOf(".")) + ".mp3";
                }
                try {
                    // Exceptions from encrypt are only logged by the inner catch; a false result
                    // shows "Error".
                    if (AudioEncryptDecrypt.encrypt(context, path, encPath)) {

                        ArrayList<Audio> audios = new ArrayList<>();
                        audios.clear();
                        for (int i = 0; i < 1; i++) {
                            Audio audio = new Audio();
                            audio.url = encPath;
                            audios.add(audio);
                        }
                        // updateData receives a one-element list with the encrypted path, and the
                        // audio card is shown.
                        audioAdapter.updateData(audios);
                        audios.clear();
                        cv_audio.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (IndexOutOfBoundsException ex) {
                Toast.makeText(getApplicationContext(), "File does't support or file must have end with some extension", Toast.LENGTH_LONG).show();
            } catch (RuntimeException ex) {
                Toast.makeText(getApplicationContext(), "File does't support or file must have end with some extension", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the captured image, rotates it upright from its EXIF orientation, writes it to a new
     * file in the app-private "imageDir", deletes the source file, and adds the saved path to the
     * image list.
     */
    private void interFromCamera(int requestCode, int resultCode, Intent data) {
        cv_photos.setVisibility(View.VISIBLE);
        // ImagePicker resolves the image URI from the saved fields; ExifInterface then reads the
        // orientation through uri.getPath(), so the URI must point at a readable file.
        Uri uri = ImagePicker.getImageFromResult(this, reqCode, resCode, cameraData);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        try {
            ExifInterface exifInterface = new ExifInterface(uri.getPath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Rotations of 90, 180 and 270 degrees are undone with
            // TransformationUtils.rotateImage; normal, undefined and any other value, including
            // the mirrored ones, leave the bitmap as it is.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = TransformationUtils.rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = TransformationUtils.rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = TransformationUtils.rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            bitmap = null;
        }
        // An image that could not be read is not written, so no empty file becomes a photo.
        if (bitmap == null) {
            return;
        }
        // The copy goes to the app-private directory "imageDir" under a random UUID name,
        // compressed as PNG at quality 100.
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());
        File file = wrapper.getDir("imageDir", MODE_PRIVATE);
        file = new File(file, UUID.randomUUID().toString() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is taken before the bitmap is recycled, and the recycled bitmap is not touched
        // afterwards.
        String directoryPath = file.getAbsolutePath();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The camera's own file is deleted once the private copy exists, so only the copy remains.
        File photo = new File(Objects.requireNonNull(uri.getPath()));
        if (photo.exists()) {
            photo.delete();
        }
        // The adapter receives its current images plus the new one, and the new path is also added
        // to Share.selected_image_list so later gallery results, which rebuild from that list,
        // keep it.
        ArrayList<Photo> images = new ArrayList<>();
        images.addAll(imageAdapter.getImages());
        Photo photo1 = new Photo();
        photo1.url = String.valueOf(file);
        Share.selected_image_list.add(photo1.url);
        images.add(photo1);
        imageAdapter.addData(images);
        images.clear();
        // Marks the camera result as consumed.
        reqCode = -1;
        Log.e(TAG, "interFromCamera: image adapter ");
    }

    /**
     * Paints the status bar, toolbar and tool row with the theme colour from "theme_number";
     * called on each normal onResume.
     */
    @SuppressLint("NewApi")
    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        mClTop.setBackgroundColor(color);
        mHorizontalScrollView.setBackgroundColor(color);

    }

    /**
     * Handles the return to this screen. If onPause set globalPause and any lock ("pin", "pattern"
     * or "finger_print") is stored, the lock screen named by the "lock" pref opens, with any value
     * other than pin or pattern going to the fingerprint screen. Otherwise the camera flags are
     * stepped and the colours and hints are reapplied.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: edit activity " + Share.globalPause);
        if (Share.globalPause && (SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print"))) {
            Share.globalPause = false;
            if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                // A fingerprint screen that is still open is finished, and forWhat is set to
                // "unLock", before a fresh one starts.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            // The camera flag outlives one resume: onActivityResult sets loadAdWhenCameraImage and
            // cameraStart, the first resume afterwards clears only loadAdWhenCameraImage, and the
            // next resume clears cameraStart.
            if (!Share.loadAdWhenCameraImage) {
                Share.cameraStart = false;
            } else
                Share.loadAdWhenCameraImage = false;
            Share.globalPause = false;
            applyColor();
            changeStrings();
        }
        if (Share.isDestroy) {
            Share.isDestroy = false;
        }

        super.onResume();
    }

    /**
     * The seven rows are listed in the same order as font_array, so one index addresses both.
     */
    private void findFontID(View v) {

        textViewsFonts = new TextView[]{
                (TextView) v.findViewById(R.id.sans),
                (TextView) v.findViewById(R.id.serif),
                (TextView) v.findViewById(R.id.monospace),
                (TextView) v.findViewById(R.id.blackjar),
                (TextView) v.findViewById(R.id.comicneue),
                (TextView) v.findViewById(R.id.handlee),
                (TextView) v.findViewById(R.id.walkway)};
    }

    /**
     * Shows the font list as a focusable popup centred on the screen. The current font's row gets
     * the theme colour and white text, every row is drawn in its own typeface, and selectionFont
     * wires the taps. font must be one of the font_array names, because indexOf returns -1
     * otherwise and the array access throws.
     */
    private void fontSelection() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.row_fonts, null);
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(30.0f);
        }
        popupWindow.setAnimationStyle(R.style.bottomUpDown);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(() -> {
        });
        popupWindow.showAtLocation(mIvAddTextStyle, Gravity.CENTER, 0, 0);

        findFontID(customView);
        textViews.clear();
        textViews.addAll(Arrays.asList(textViewsFonts));
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        textViewsFonts[font_array.indexOf(font)].setBackgroundColor(Share.colors.get(SharedPrefs.getInt(context, "theme_number")));// currently choosen textView background color changes
        textViewsFonts[font_array.indexOf(font)].setTextColor(Color.WHITE);
        for (int i = 0; i < font_array.size(); i++) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), font_array.get(i));
            textViews.get(i).setTypeface(typeface);
        }
        selectionFont(popupWindow);

    }

    /**
     * Adjusts LinedEditText.number for two fonts: the "number" pref minus 3 for Monospace and
     * minus 7 for BlackJar, so a pref of 20 gives 17 or 13. Other fonts leave the value unchanged
     * here.
     */
    private void changeLine() {
        if (font.equals("Monospace.ttf")) {
            LinedEditText.number = SharedPrefs.getInt(context, "number") - 3;
            et_content.onDrawChanged();
        }
        if (font.equals("BlackJar.ttf")) {
            LinedEditText.number = SharedPrefs.getInt(context, "number") - 7;
            et_content.onDrawChanged();
        }

    }

    /**
     * Tapping a row applies that typeface only when it differs from the current one, updates font
     * and the line count, and closes the popup in both cases.
     */
    private void selectionFont(final PopupWindow popupWindow) {
        for (int i = 0; i < textViewsFonts.length; i++) {
            final int finalI = i;
            textViewsFonts[i].setOnClickListener(v -> {
                index = finalI;
                if (!font.equals(font_array.get(index))) {
                    Typeface tf1 = Typeface.createFromAsset(context.getAssets(), font_array.get(index));
                    et_content.setTypeface(tf1);
                    font = font_array.get(index);
                    changeLine();
                }
                popupWindow.dismiss();
            });

        }
    }

    /**
     * Mood popup, centred and half the screen height; EmojiAdapter lists the moods, and a choice
     * reaches onClickCalled, which dismisses popupWindow.
     */
    private void moodSelection() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.row_mood, null);
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayMetricsHandler.getScreenHeight() / 2);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(30.0f);
        }
        popupWindow.setAnimationStyle(R.style.bottomUpDown);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(() -> {
        });
        popupWindow.showAtLocation(et_mood, Gravity.CENTER, 0, 0);
        // Loads the feeling arrays when they have not been filled yet.
        if (CommonUtils.feeling_icon == null) CommonUtils.getFeeling(context);
        RecyclerView recyclerView = customView.findViewById(R.id.rv_mood);
        recyclerView.smoothScrollToPosition(curPos);
        EmojiAdapter adapter = new EmojiAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the server to restore dataDiary for the stored "user_id" behind a non-cancelable
     * progress dialog. Response code "1" moves the local row out of the trash through
     * moveToTrashAndApp(id, 1) and closes the screen; any other code shows a non-cancelable
     * "Something went wrong." alert; an HTTP error or network failure is only logged after the
     * dialog closes.
     */
    private void callRestoreDiaryAPI() {
        final ProgressDialog dialog;

        dialog = ProgressDialog.show(context, "", "Loading...", true, false); // show dialog

        Call<RestoreDiaryModel> call = ApiClient.getClient().restoreTrashedDiary(SharedPrefs.getString(context, "user_id"),
                dataDiary.id);

        call.enqueue(new Callback<RestoreDiaryModel>() {
            @Override
            public void onResponse(final Call<RestoreDiaryModel> call, final Response<RestoreDiaryModel> response) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss(); // dismiss dialog
                }

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        // The response code is compared as the string "1", ignoring case.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            Database.getInstance(context).moveToTrashAndApp(dataDiary.id, 1);
                            finish();
                            System.gc();
                            Runtime.getRuntime().gc();
                        } else {
                            Log.e(TAG, "onResponse: " + response.body().getResponseMessage());
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context));
                            builder.setMessage("Something went wrong.");
                            builder.setCancelable(false);
                            builder.show();
                        }

                    }

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(final Call<RestoreDiaryModel> call, final Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss(); // dismiss dialog
                }
            }
        });
    }

    /**
     * Asks the server to delete dataDiary for good. On response code "1" the server's message is
     * shown, every image and audio file listed for the diary is deleted, and the row is removed
     * from "tbl_Trash" before the screen closes; the file lists are read before the row is
     * removed. A null body or another code only closes the progress dialog.
     */
    final void callTrashDeleteDiaryAPI() {
        final ProgressDialog dialog;

        dialog = ProgressDialog.show(context, "", "Loading...", true, false); // show dialog

        Call<TrashDeleteDiaryModel> call = ApiClient.getClient().deleteTrashedDiary(SharedPrefs.getString(context, "user_id"),
                dataDiary.id, 1);

        call.enqueue(new Callback<TrashDeleteDiaryModel>() {
            @Override
            public void onResponse(final Call<TrashDeleteDiaryModel> call, final Response<TrashDeleteDiaryModel> response) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss(); // dismiss dialog
                }

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getResponseCode().equalsIgnoreCase("1")) {
                        Toast.makeText(context.getApplicationContext(), "" + response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();

                        ArrayList<String> trashImageList = Database.getInstance(context).getDeleteDiaryImageUrl(dataDiary.id);
                        for (int i = 0; i < trashImageList.size(); i++) {
                            File file = new File(trashImageList.get(i));
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        ArrayList<String> trashAudioList = Database.getInstance(context).getDeleteDiaryAudioUrl(dataDiary.id);
                        for (int i = 0; i < trashAudioList.size(); i++) {
                            File file = new File(trashAudioList.get(i));
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        Database.getInstance(context).deleteDiaryForever(dataDiary.id, "tbl_Trash");
                        finish();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(final Call<TrashDeleteDiaryModel> call, final Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss(); // dismiss dialog
                }
            }
        });
    }

    /**
     * Mood choice entry point: dismisses the open popup, which must be the mood popup, stores the
     * index in pos and updates the label and icon. The index must be valid for both feeling
     * arrays.
     */
    public void onClickCalled(int pos) {
        popupWindow.dismiss();
        this.pos = pos;
        et_mood.setText(CommonUtils.feeling_name[pos]);
        iv_mood.setImageResource(CommonUtils.feeling_icon[pos]);
    }

    /**
     * Dispatches every toolbar and form click by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_add_audio:
                Share.hideKeyboard(context);
                // At most two audio clips per diary: the choice dialog opens only while fewer than
                // two are listed.
                if (audioAdapter.getItemCount() < 2) {
                    chooseAudioDialog();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.you_can_only_add_two_audio), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_fav:
                // Flips between 0 and 1; the stored value changes only when save runs.
                is_favourite = is_favourite == 0 ? 1 : 0;

                Drawable mDrawableFav = getResources().getDrawable(R.drawable.ic_favorites_drawer);
                mDrawableFav.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                mIvFav.setImageDrawable(is_favourite == 1 ? mDrawableFav : getResources().getDrawable(R.drawable.ic_un_fav_heart));
                break;
            case R.id.iv_reset:
                // Clears only the content, and only after confirmation; an empty content field
                // makes the button do nothing.
                if (et_content.getText().toString().trim().length() != 0) {
                    new AlertDialog.Builder(context, Share.themeChange(context))
                            .setMessage(getResources().getString(R.string.clear_memory))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> et_content.setText(""))
                            .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss())
                            .create()
                            .show();
                }
                break;
            case R.id.iv_add_image:
                // The current selection is copied into Share.selected_temp_images before the
                // picker dialog opens.
                Share.selected_temp_images.clear();
                Share.selected_temp_images.addAll(Share.selected_image_list);
                addImageDialog();
                break;

            case R.id.iv_add_text_style:
                Share.hideKeyboard(context);
                fontSelection();
                break;

            case R.id.iv_add_color_diary:
                ThemeDialogFragment themeDialogFragment = new ThemeDialogFragment();
                // Passes the current colour index and this activity, which receives the choice in
                // onChangeTheme.
                themeDialogFragment.number(diary_color, EditActivity.this);
                themeDialogFragment.isDiaryColor(true);
                themeDialogFragment.show(getFragmentManager(), "Diary color");
                break;

            case R.id.iv_trash_more:
                // Reuses menu_note: item 0 becomes restore, item 1 delete, and item 2 is hidden.
                PopupMenu menu = new PopupMenu(context, iv_trash_more);
                menu.inflate(R.menu.menu_note);
                menu.getMenu().getItem(0).setTitle(R.string.restore);
                menu.getMenu().getItem(1).setTitle(R.string.delete);
                menu.getMenu().getItem(2).setVisible(false);
                menu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.nav_view:
                            String msg = getResources().getString(R.string.are_you_sure_to_restore);
                            new AlertDialog.Builder(context, Share.themeChange(context))
                                    .setMessage(msg)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        dialog.dismiss();
                                        // Restoring needs a connection (both NetworkManager
                                        // checks), a stored "user_id" and "is_ads_removed";
                                        // otherwise the connect message is shown and nothing
                                        // changes.
                                        if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected(context)
                                                && !SharedPrefs.getString(context, "user_id", "").isEmpty()
                                                && SharedPrefs.getBoolean(context, "is_ads_removed")) {
                                            // When a diary with the same id is already in
                                            // "tbl_Diary", the user is told and, after Ok, the
                                            // trashed copy is deleted on the server and locally
                                            // instead of restored. With no matching id, or an
                                            // empty table, the restore call runs.
                                            boolean diaryAlreadyInApp = false;
                                            List<Diary> listAppDiaries = new ArrayList<>();
                                            listAppDiaries.addAll(Database.getInstance(context).getAllDiarys("tbl_Diary"));
                                            Log.e("EditActivity", "fillData: listAppDiaries size---> " + listAppDiaries.size());
                                            if (listAppDiaries.size() > 0) {
                                                for (int i = 0; i < listAppDiaries.size(); i++) {
                                                    Log.e("EditActivity", "fillData: listAppDiaries.size()---> " + listAppDiaries.size());
                                                    if (dataDiary.id == listAppDiaries.get(i).id) {
                                                        diaryAlreadyInApp = true;
                                                        Log.e("flagSameDiaryNotRepeat", "fillData: flagSameDiaryNotRepeat111 if--->" + diaryAlreadyInApp);
                                                        break;
                                                    } else {
                                                        Log.e("flagSameDiaryNotRepeat", "fillData: flagSameDiaryNotRepeat111 else--->" + diaryAlreadyInApp);
                                                        diaryAlreadyInApp = false;
                                                    }
                                                }
                                                if (diaryAlreadyInApp) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context));
                                                    builder.setMessage("Already availble so delete this diary.");
                                                    builder.setCancelable(false);
                                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            callTrashDeleteDiaryAPI();

                                                        }
                                                    });
                                                    builder.show();
                                                } else {
                                                    callRestoreDiaryAPI();
                                                }
                                            } else {
                                                callRestoreDiaryAPI();
                                            }
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context, Share.themeChange(context));
                                            builder.setMessage("Please connect to internet to restore diary.");
                                            builder.setCancelable(false);
                                            builder.show();
                                        }

                                    })
                                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                    .create()
                                    .show();

                            return true;
                        case R.id.nav_delete:
                            String mes = context.getResources().getString(R.string.delete_diary_confirm);
                            new AlertDialog.Builder(context, Share.themeChange(context))
                                    .setMessage(mes)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        dialog.dismiss();
                                        // With a connection, "user_id" and "is_ads_removed" the
                                        // delete goes through the server; otherwise the files and
                                        // the trash row are removed locally only, with no server
                                        // call.
                                        if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected(context)
                                                && !SharedPrefs.getString(context, "user_id", "").isEmpty()
                                                && SharedPrefs.getBoolean(context, "is_ads_removed")) {
                                            callTrashDeleteDiaryAPI();
                                        } else {
                                            ArrayList<String> trashImageList = Database.getInstance(context).getDeleteDiaryImageUrl(dataDiary.id);
                                            for (int i = 0; i < trashImageList.size(); i++) {
                                                File file = new File(trashImageList.get(i));
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }

                                            ArrayList<String> trashAudioList = Database.getInstance(context).getDeleteDiaryAudioUrl(dataDiary.id);
                                            for (int i = 0; i < trashAudioList.size(); i++) {
                                                File file = new File(trashAudioList.get(i));
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                            Database.getInstance(context).deleteDiaryForever(dataDiary.id, "tbl_Trash");
                                            finish();
                                        }
                                        System.gc();
                                        Runtime.getRuntime().gc();
                                    })
                                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                    .create()
                                    .show();
                            return true;
                    }
                    return false;
                });
                menu.show();
                break;

            case R.id.et_mood:
                // Both mood triggers clear focus and hide the keyboard before the popup opens.
                et_content.clearFocus();
                Share.hideKeyboard(context);
                moodSelection();
                break;

            case R.id.cv_mood:
                et_content.clearFocus();
                Share.hideKeyboard(context);
                moodSelection();
                break;

            case R.id.iv_save:
                // This check uses the untrimmed length while save trims, so a title of only spaces
                // passes here, reaches save through the prompt, and is rejected there with the
                // no_title toast.
                if (et_title.getText().length() != 0 && et_content.getText().length() != 0) {
                    title = et_title.getText().toString().trim();
                    content = et_content.getText().toString().trim();
                    alertDialog();
                } else if (et_title.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_title), Toast.LENGTH_SHORT).show();
                } else if (et_content.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.blank_diary_can_not_save), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_edit:
                // Switches a saved diary to edit mode in place, with the same enabled state and
                // alphas initData uses for editing, sets Share.isFromGallery and Share.isEditMode
                // to true, and redraws both lists.
                Share.isFromGallery = true;
                iv_edit.setVisibility(View.GONE);
                iv_save.setVisibility(View.VISIBLE);
                Share.isEditMode = true;
                et_title.setCursorVisible(true);
                et_content.setCursorVisible(true);
                et_title.setEnabled(true);
                et_content.setEnabled(true);
                et_mood.setEnabled(true);
                cv_mood.setEnabled(true);
                mIvAddTextStyle.setEnabled(true);
                mIvAddAudio.setEnabled(true);
                mIvAddImage.setEnabled(true);
                mIvAddVoice.setEnabled(true);
                mIvColor.setEnabled(true);
                mIvReset.setEnabled(true);
                mIvFav.setEnabled(true);
                rv_photos.setEnabled(true);
                rv_audio.setEnabled(true);
                mIvAddTextStyle.setAlpha(1.0F);
                mIvAddAudio.setAlpha(1.0F);
                mIvAddImage.setAlpha(1.0F);
                mIvAddVoice.setAlpha(1.0F);
                mIvColor.setAlpha(1.0F);
                mIvReset.setAlpha(1.0F);
                mIvFav.setAlpha(1.0F);
                if (et_content.getText().toString().length() != 0) {
                    mIvReset.setAlpha(1.0F);
                }
                imageAdapter.notifyDataSetChanged();
                audioAdapter.notifyDataSetChanged();

                break;

            case R.id.iv_add_voice_text:
                // Speech input needs a focused text field, because onActivityResult inserts the
                // result at that field's cursor.
                if (et_title != null && et_content != null) {
                    if (et_title.hasFocus() || et_content.hasFocus()) {
                        promptSpeechInput();
                    } else {
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.select_notes_story), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * init runs right after setContentView because it looks up views. The touch listener then
     * stops the parent from intercepting touches that start in the content field until the finger
     * lifts, so the field can scroll its own text; returning false leaves normal handling to the
     * field.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        init();

        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });


    }

    /**
     * Dismisses the playback dialog. When the whole app went to the background and no camera
     * capture is under way, globalPause is set so the next onResume asks for the lock.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (Share.isApplicationSentToBackground(context)) {
            if (!Share.cameraStart) {
                Share.globalPause = true;
            }
        }

    }

    /**
     * Dismisses the playback dialog only when the activity is finishing.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Leaves without saving. For a new entry each image file in the adapter that exists is
     * deleted; an update keeps all files. The garbage collector is then requested.
     */
    private void interWhenExit() {
        if (update) {
            //do nothing
        } else {
            ArrayList<Photo> deleteImages = imageAdapter.getImages();
            for (int i = 0; i < deleteImages.size(); i++) {
                File file = new File(deleteImages.get(i).url);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Validates the trimmed title and content, then writes. An update keeps date_second and
     * replaces title, content, mood, font, favourite, colour, photos and audio under dataDiary.id,
     * then deletes the files the adapters marked as removed. A new entry gets the current millis
     * as id, date_second from calendarDay, and bumps the saved-count pref. Both paths set
     * RESULT_OK and go to loadAd.
     */
    public void save() {
        allImageURLForServer.clear();

        title = et_title.getText().toString().trim();
        content = et_content.getText().toString().trim();

        // An empty trimmed field stops the save with a toast; the title is checked first, so with
        // both empty only the no_title toast shows.
        if (title.length() == 0 || content.length() == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (title.length() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_title), Toast.LENGTH_SHORT).show();
            } else if (content.length() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.blank_diary_can_not_save), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (update) {
                Diary diary = new Diary();


                Log.e(TAG, "save: dataDiary.date_second-->" + dataDiary.date_second);
                Log.e(TAG, "save: title-->" + title);

                diary.date_second = dataDiary.date_second;
                diary.title = title;
                if (content.length() == 0)
                    diary.content = "No content";
                else
                    diary.content = content;
                diary.feeling = pos;
                diary.time = Calendar.getInstance().getTimeInMillis();
                diary.font = font;
                diary.is_favourite = is_favourite;
                // is_delete is written as 1 for both updates and new entries.
                diary.is_delete = 1;
                diary.color = diary_color;

                ArrayList<Photo> photos = new ArrayList<>();
                photos.clear();
                // Each adapter image yields both a path in photosURL and a Photo in photos.
                for (int i = 0; i < imageAdapter.getItemCount(); i++) {
                    diary.photosURL.add(imageAdapter.getItem(i).url);
                    Photo photo = new Photo();
                    photo.url = imageAdapter.getItem(i).url;
                    photos.add(photo);
                }
                diary.photos = photos;

                Log.e("photo", "initData: diaries.photos save---->" + diary.photos.size());

                ArrayList<Audio> audios = new ArrayList<>();
                audios.clear();
                for (int i = 0; i < audioAdapter.getItemCount(); i++) {
                    Audio audio = new Audio();
                    audio.url = audioAdapter.getItem(i);
                    audios.add(audio);
                }
                diary.audios = audios;

                Log.e("diaryIdGet", "save: dataDiary.id==>>" + dataDiary.id);

                // Files removed in the adapters are deleted only after updateDiary, so a removed
                // photo stays on disk until the save is written.
                presenter.updateDiary(dataDiary.id, diary);

                for (int i = 0; i < imageAdapter.deletedImages.size(); i++) {
                    File file = new File(imageAdapter.deletedImages.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }

                for (int j = 0; j < audioAdapter.deletedAudio.size(); j++) {
                    File file = new File(audioAdapter.deletedAudio.get(j));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } else {
                Diary diary = new Diary();
                // The id is the creation time in millis, which initData later shows as the entry's
                // time.
                diary.id = System.currentTimeMillis();
                diary.date_second = calendarDay.getDate().getTime();
                diary.title = title;
                if (content.length() == 0)
                    diary.content = "No content";
                else
                    diary.content = content;
                diary.feeling = pos;
                diary.time = Calendar.getInstance().getTimeInMillis();
                diary.font = font;
                diary.is_favourite = is_favourite;
                diary.is_delete = 1;
                diary.color = diary_color;

                ArrayList<Photo> photos = new ArrayList<>();
                photos.clear();
                for (int i = 0; i < imageAdapter.getItemCount(); i++) {
                    diary.photosURL.add(imageAdapter.getItem(i).url);
                    Photo photo = new Photo();
                    photo.url = imageAdapter.getItem(i).url;
                    photos.add(photo);
                }
                diary.photos = photos;

                Log.e("photo", "initData: diaries.photos save 2---->" + diary.photos.size());

                ArrayList<Audio> audios = new ArrayList<>();
                audios.clear();
                for (int i = 0; i < audioAdapter.getItemCount(); i++) {
                    Audio audio = new Audio();
                    audio.url = audioAdapter.getItem(i);
                    audios.add(audio);
                }
                diary.audios = audios;
                presenter.addDiary(diary);

                // Counts saved new diaries up to 2: a stored 0 becomes 1, 1 becomes 2, and from 2
                // on the value stays. "prf_key_save_diary_dialog_show" is set to true on every new
                // save.
                int count = SharedPrefs.getInt(this, "prf_key_count_diary_saved");
                SharedPrefs.save(this, "prf_key_save_diary_dialog_show", true);
                if(count < 2) {
                    count = count + 1;
                    SharedPrefs.save(this, "prf_key_count_diary_saved", count);
                }
            }
            setResult(Activity.RESULT_OK);

            // The screen closes when the interstitial reports iOnClosed.
            loadAd();

        }
    }

    /**
     * Re-reads both fields; when both are empty it exits through interWhenExit without the ad,
     * otherwise it shows the save_success toast and requests the interstitial with true as the
     * third argument.
     */
    private void loadAd() {
        title = et_title.getText().toString().trim();
        content = et_content.getText().toString().trim();
        if (title.length() == 0 && content.length() == 0) {
            interWhenExit();
        } else {
            String msg = getResources().getString(R.string.save_success);
            Toast.makeText(context.getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();

            Share.isInertialShow = true;
            MainApplication.loadFBInterstitial(context, null, true, this);
        }

    }

    /**
     * Exit after discarding: requests the interstitial with false as the third argument; iOnClosed
     * then finishes.
     */
    private void interWhenExitOnSaveChangesDialog() {

        Share.isInertialShow = true;
        MainApplication.loadFBInterstitial(context, null, false, this);

    }

    /**
     * Returns true when nothing is missing for the action type, including any type not listed.
     * "camera" is matched ignoring case, the other types exactly. "gallary" and "draw" need read
     * and write storage, and "record" also needs the microphone. Each missing permission is added
     * to listPermissionsNeeded and false is returned for the caller to request them.
     */
    private boolean checkAndRequestPermissions(String type) {

        listPermissionsNeeded.clear();

        if (type.equalsIgnoreCase("camera")) {

            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }

        } else if (type.equals("gallary")) {

            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (type.equals("draw")) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (type.equals("record")) {
            int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

            if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }

            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * One block per request code: 121 opens the gallery, GALLERY_IMAGE_REQUEST_CODE the drawing
     * screen, 101 the camera, REQ_RECORD_AUDIO the recorder and REQ_RECORD_FILE_GET the audio
     * picker. An empty grantResults array holds no false entry and so counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 121) {

            // Share.isAppOpenAdShow is cleared in every branch after a permission prompt.
            Share.isAppOpenAdShow = false;

            ArrayList<Boolean> list = new ArrayList<>();

            for (int grant : grantResults) {
                list.add(grant == PackageManager.PERMISSION_GRANTED);
            }

            // When something was refused, a true rationale for any permission in
            // listPermissionsNeeded gives the deny toast; when none has one, the user gets the
            // don't-ask-again prompt from Share.
            if (!list.contains(false)) {
                Share.isAppOpenAdShow = false;
                pickPhoto();

            } else {
                Share.isAppOpenAdShow = false;
                ArrayList<Boolean> listP = new ArrayList<>();
                int i;
                for (i = 0; i < listPermissionsNeeded.size(); i++) {
                    // Before Android M no rationale is collected, listP stays empty, and the
                    // don't-ask-again prompt is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        listP.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                    }
                }
                if (listP.contains(true)) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                } else {
                    Share.dontAskAgain(context);
                }
            }
        }

        if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {

            Share.isAppOpenAdShow = false;

            ArrayList<Boolean> list = new ArrayList<>();

            for (int grant : grantResults) {
                list.add(grant == PackageManager.PERMISSION_GRANTED);
            }

            if (!list.contains(false)) {
                startActivityForResult(new Intent(context, DrawingActivity.class), DRAW_ACTIVITY_REQUEST_CODE);
            } else {
                Share.isAppOpenAdShow = false;
                ArrayList<Boolean> listP = new ArrayList<>();
                int i;
                for (i = 0; i < listPermissionsNeeded.size(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        listP.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                    }
                }
                if (listP.contains(true)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                } else {
                    Share.dontAskAgain(context);
                }
            }
        }

        if (requestCode == 101) {

            Share.isAppOpenAdShow = false;

            ArrayList<Boolean> list = new ArrayList<>();

            for (int grant : grantResults) {
                list.add(grant == PackageManager.PERMISSION_GRANTED);
            }

            if (!list.contains(false)) {
                Share.isAppOpenAdShow = false;
                startCamera();

            } else {
                Share.isAppOpenAdShow = false;
                ArrayList<Boolean> listP = new ArrayList<>();
                int i;
                for (i = 0; i < listPermissionsNeeded.size(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        listP.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                    }
                }
                if (listP.contains(true)) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                } else {
                    Share.dontAskAgainCamera(context, "Please allow permission for camera");
                }
            }
        }

        if (requestCode == REQ_RECORD_AUDIO) {
            Share.isAppOpenAdShow = false;
            ArrayList<Boolean> list = new ArrayList<>();

            for (int grant : grantResults) {
                list.add(grant == PackageManager.PERMISSION_GRANTED);
            }

            if (!list.contains(false)) {
                Share.isAppOpenAdShow = false;
                recordingDialog();
            } else {
                Share.isAppOpenAdShow = false;
                ArrayList<Boolean> listP = new ArrayList<>();
                int i;
                for (i = 0; i < listPermissionsNeeded.size(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        listP.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                    }
                }
                if (listP.contains(true)) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                } else {
                    Share.dontAskAgainCamera(context, "Please allow permission for record audio");
                }
            }
        }

        if (requestCode == REQ_RECORD_FILE_GET) {
            Share.isAppOpenAdShow = false;
            ArrayList<Boolean> list = new ArrayList<>();

            for (int grant : grantResults) {
                list.add(grant == PackageManager.PERMISSION_GRANTED);
            }

            if (!list.contains(false)) {
                Share.isAppOpenAdShow = false;
                startActivityForResult(new Intent(context, AddAudioActivity.class), REQ_CODE_PICK_AUDIO);
            } else {
                Share.isAppOpenAdShow = false;
                ArrayList<Boolean> listP = new ArrayList<>();
                int i;
                for (i = 0; i < listPermissionsNeeded.size(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        listP.add(shouldShowRequestPermissionRationale(listPermissionsNeeded.get(i)));
                    }
                }
                if (listP.contains(true)) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                } else {
                    Share.dontAskAgainCamera(context, "Please allow permission for record audio");
                }
            }
        }
    }

    /**
     * cameraStart is set before leaving so onPause does not treat the camera as the app going to
     * the background.
     */
    private void startCamera() {
        Share.cameraStart = true;
        ImagePicker.pickImage(this, this.getString(R.string.select_your_image));
    }

    /**
     * Reuses dialog_choose_lock as a picker. The first option row, labelled camera, is hidden,
     * leaving gallery and draw visible. Each option dismisses the dialog and either starts its
     * action or requests the missing permissions with the code whose onRequestPermissionsResult
     * block resumes that action.
     */
    private void addImageDialog() {

        Share.hideKeyboard(context);
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        Dialog dialog = new Dialog(context, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_lock);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConstraintLayout cl_first = dialog.findViewById(R.id.cl_first);
        cl_first.setBackgroundColor(color);
        ConstraintLayout cl_first_option = dialog.findViewById(R.id.cl_first_option);
        cl_first_option.setVisibility(View.GONE);

        dialog.findViewById(R.id.view1).setVisibility(View.GONE);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.choose_action));
        TextView tv_first_option = dialog.findViewById(R.id.tv_first_option);
        tv_first_option.setText(getResources().getString(R.string.camera));
        TextView tv_second_option = dialog.findViewById(R.id.tv_second_option);
        tv_second_option.setText(getResources().getString(R.string.gallery));
        TextView tv_third_option = dialog.findViewById(R.id.tv_third_option);
        tv_third_option.setText(getResources().getString(R.string.draw));

        dialog.findViewById(R.id.iv_first_option).setBackground(context.getResources().getDrawable(R.drawable.ic_camera));
        dialog.findViewById(R.id.iv_second_option).setBackground(context.getResources().getDrawable(R.drawable.ic_gallery));
        dialog.findViewById(R.id.iv_third_option).setBackground(context.getResources().getDrawable(R.drawable.ic_draw));

        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.cl_first_option).setOnClickListener(v -> {
            dialog.dismiss();
            if (checkAndRequestPermissions("camera")) {
                startCamera();
            } else {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 101);
            }
        });
        dialog.findViewById(R.id.cl_second_option).setOnClickListener(v -> {
            dialog.dismiss();
            if (checkAndRequestPermissions("gallary")) {
                pickPhoto();
            } else {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 121);
            }
        });
        dialog.findViewById(R.id.cl_third_option).setOnClickListener(v -> {
            dialog.dismiss();
            if (checkAndRequestPermissions("draw")) {
                Intent intent = new Intent(context, DrawingActivity.class);
                startActivityForResult(intent, DRAW_ACTIVITY_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), GALLERY_IMAGE_REQUEST_CODE);
            }
        });
        dialog.show();
    }

    /**
     * Opens GalleryActivity through GalleryOpen behind a progress dialog.
     */
    private void pickPhoto() {
        Share.hideKeyboard(context);
        new GalleryOpen().execute();
    }

    /**
     * Two-choice dialog from dialog_choose_lock with the third row hidden: record opens
     * recordingDialog, pick opens AddAudioActivity for REQ_CODE_PICK_AUDIO. Both need the "record"
     * permission set; a refusal requests it with REQ_RECORD_AUDIO or REQ_RECORD_FILE_GET so the
     * matching action resumes once granted.
     */
    private void chooseAudioDialog() {

        Share.hideKeyboard(context);
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        Dialog dialog = new Dialog(context, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_lock);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        dialog.findViewById(R.id.view2).setVisibility(View.GONE);
        dialog.findViewById(R.id.cl_third_option).setVisibility(View.GONE);

        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConstraintLayout cl_first = dialog.findViewById(R.id.cl_first);
        cl_first.setBackgroundColor(color);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.choose_action));
        TextView tv_first_option = dialog.findViewById(R.id.tv_first_option);
        tv_first_option.setText(R.string.record_audio);
        TextView tv_second_option = dialog.findViewById(R.id.tv_second_option);
        tv_second_option.setText(R.string.pick_audio);

        ImageView iv_first_option = dialog.findViewById(R.id.iv_first_option);
        ImageView iv_second_option = dialog.findViewById(R.id.iv_second_option);

        iv_first_option.setBackground(context.getResources().getDrawable(R.drawable.ic_record));
        iv_second_option.setBackground(context.getResources().getDrawable(R.drawable.ic_pick_audio));

        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.cl_first_option).setOnClickListener(v -> {
            dialog.dismiss();
            if (checkAndRequestPermissions("record")) {
                recordingDialog();
            } else {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQ_RECORD_AUDIO);
            }
        });

        dialog.findViewById(R.id.cl_second_option).setOnClickListener(v -> {

            dialog.dismiss();
            if (checkAndRequestPermissions("record")) {
                Intent intent = new Intent(context, AddAudioActivity.class);
                startActivityForResult(intent, REQ_CODE_PICK_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQ_RECORD_FILE_GET);
            }
        });

        dialog.show();
    }

    /**
     * Two-stage recording dialog. Recording starts as soon as it opens, into
     * audioSavedPath/.temp.mp3 as 3GPP with AMR-NB. The first Done stops the recorder and asks for
     * a name; the second Done checks the name, renames the temp file, writes an encrypted copy and
     * lists it. Cancel stops the recorder and deletes the temp file. Back and outside taps cannot
     * cancel the dialog.
     */
    private void recordingDialog() {
        isRecording = true;
        Share.hideKeyboard(context);
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        Dialog dialog = new Dialog(context, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        dialog.setCancelable(false);
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.cl_first).setBackgroundColor(color);
        dialog.findViewById(R.id.cl_bottom).setBackgroundColor(color);
        dialog.findViewById(R.id.cl_audio).setVisibility(View.VISIBLE);
        ImageView iv_headphone = dialog.findViewById(R.id.iv_headphone);
        iv_headphone.setColorFilter(color);
        TextView btn_no = dialog.findViewById(R.id.btn_no);
        TextView btn_yes = dialog.findViewById(R.id.btn_yes);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        tv_msg.setVisibility(View.GONE);
        tv_title.setText(R.string.record_audio);
        btn_no.setText(getResources().getString(R.string.cancel));
        btn_yes.setText(R.string.done);

        EditText et_topic = dialog.findViewById(R.id.et_topic);

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(MainApplication.audioSavedPath + "/" + ".temp.mp3");

        // A failed prepare or start is only logged; the dialog still opens.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        iv_close.setVisibility(View.GONE);

        btn_yes.setOnClickListener(v -> {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Done hides the keyboard before handling either stage.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (isRecording) {

                isRecording = false;
                dialog.findViewById(R.id.cl_audio).setVisibility(View.GONE);
                et_topic.setVisibility(View.VISIBLE);
                et_topic.setHint(R.string.recording_name);

                tv_title.setText(R.string.recording_name);
                releaseRecorder();

            } else {

                // An empty trimmed name shows enter_name and keeps the dialog open.
                if (et_topic.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
                } else {
                    boolean nameTaken = false;
                    for (int i = 0; i < audioAdapter.getItemCount(); i++) {
                        final File file = new File(audioAdapter.getItem(i));
                        String s = file.getName();
                        // Recorded file names are a 36-character UUID followed by the user's name
                        // and ".mp3". Characters 36 up to the first dot give back the user's name.
                        // For example, "<uuid>Walk.mp3" gives "Walk". A name equal to an existing
                        // one sets nameTaken and blocks the save.
                        if (et_topic.getText().toString().equals(s.substring(36, s.indexOf(".")))) {
                            nameTaken = true;
                        }
                    }

                    if (!nameTaken) {
                        // The plain and encrypted paths get different random UUIDs but the same
                        // name; the plain file exists only until the encrypted copy is written and
                        // is deleted after a successful encrypt.
                        String recordingPath = MainApplication.audioSavedPath + "/" + UUID.randomUUID().toString() + et_topic.getText().toString() + ".mp3";
                        String encryptedPath = MainApplication.audioSavedPath + "/" + UUID.randomUUID().toString() + et_topic.getText().toString() + ".mp3";

                        File file = new File(recordingPath);
                        File temp = new File(MainApplication.audioSavedPath + "/" + ".temp.mp3");
                        // The temp recording is renamed to the plain path that encrypt reads.
                        temp.renameTo(file);

                        try {
                            if (AudioEncryptDecrypt.encrypt(context, recordingPath, encryptedPath)) {
                                ArrayList<Audio> audios = new ArrayList<>();
                                audios.clear();

                                for (int i = 0; i < 1; i++) {
                                    Audio audio = new Audio();
                                    audio.url = encryptedPath;
                                    audios.add(audio);
                                }

                                audioAdapter.updateData(audios);
                                audios.clear();
                                file.delete();

                                Log.e("dialog", "recordingDialog: visibal list ");
                                if (cv_audio.getVisibility() == View.GONE) {
                                    cv_audio.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The dialog closes after any attempt with a free name, whether encryption
                        // succeeded or not.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.name_already_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btn_no.setOnClickListener(v -> {
            Share.hideKeyboard(context);
            dialog.dismiss();
            releaseRecorder();
            File temp = new File(MainApplication.audioSavedPath + "/" + ".temp.mp3");
            temp.delete();
        });
        dialog.show();


    }

    /**
     * Stops, resets and releases the recorder and clears the field; an IllegalStateException from
     * stop is logged, and then mRecorder keeps its value.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            } catch (IllegalStateException ee) {
                Log.e(TAG, "releaseRecorder: FAIL");
            }
        }
    }

    /**
     * Plays an encrypted clip in a dialog kept in the dialog field. The title drops the
     * 36-character UUID prefix, so "<uuid>Walk.mp3" shows as "Walk.mp3". Playback starts right
     * away; the button tag "pause" means playing and "play" means paused or finished. Tapping play
     * after completion builds a new player, because completion sets mediaPlayer to null.
     */
    public void playAudioDialog(String encryptfile, int color) {
        Share.hideKeyboard(context);
        dialog = new Dialog(context, Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_play_audio);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_file_name = dialog.findViewById(R.id.tv_file_name);
        AppCompatSeekBar sb_seekbar = dialog.findViewById(R.id.sb_seekbar);
        iv_play_pause = dialog.findViewById(R.id.iv_play_pause);
        iv_play_pause.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        tv_file_name.setText(new File(encryptfile).getName().substring(36));
        iv_play_pause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        iv_play_pause.setTag("pause");
        iv_play_pause.setOnClickListener(v -> {
            if (iv_play_pause.getTag().toString().equals("pause")) {

                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                iv_play_pause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                iv_play_pause.setTag("play");
            } else {
                if (mediaPlayer == null) {
                    initMediaPlayer(encryptfile, sb_seekbar, iv_play_pause);
                } else {
                    mediaPlayer.start();
                }
                iv_play_pause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                iv_play_pause.setTag("pause");
            }
        });

        // Only releasing the thumb seeks; progress changes while dragging are ignored.
        sb_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    int value = seekBar.getProgress();
                    mediaPlayer.seekTo(value);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        initMediaPlayer(encryptfile, sb_seekbar, iv_play_pause);


        // On dismiss the observer thread is stopped, the player is stopped and released when it is
        // playing, and any ".temp.mp3" in audioSavedPath is deleted.
        dialog.setOnDismissListener(dialog -> {
            if (mediaPlayer != null) {
                if (observer != null)
                    observer.stop();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            File f = new File(MainApplication.audioSavedPath + "/" + ".temp.mp3");
            if (f.exists())
                f.delete();
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Hides the audio card.
     */
    public void emptyAudio() {
        cv_audio.setVisibility(View.GONE);
    }

    /**
     * Decrypts the clip with AudioEncryptDecrypt.decrypt, which returns a path to read, and gives
     * the player that file's descriptor. Any exception in this sequence is only logged.
     */
    private void initMediaPlayer(final String encryptfile, final AppCompatSeekBar seekBar, final ImageView iv_play_pause) {
        mediaPlayer = new MediaPlayer();
        String decPath = null;

        try {

            decPath = AudioEncryptDecrypt.decrypt(context, encryptfile);
            FileInputStream fis = new FileInputStream(decPath);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();

            // When prepared, the seek bar range becomes the duration in milliseconds, a new
            // MediaObserver thread starts tracking the position, playback starts and the button
            // shows pause.
            mediaPlayer.setOnPreparedListener(mp -> {
                seekBar.setMax(mp.getDuration());
                try {
                    observer = new MediaObserver(seekBar);
                } catch (NullPointerException ex) {
                    Toast.makeText(getApplicationContext(), "Failed to initialize", Toast.LENGTH_SHORT).show();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                new Thread(observer).start();
                iv_play_pause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause));
                iv_play_pause.setTag("pause");
                seekBar.setEnabled(true);
            });

            // On completion the observer stops, the player is released and cleared, the button
            // shows play, and the seek bar stays disabled until playback starts again.
            mediaPlayer.setOnCompletionListener(mp -> {
                observer.stop();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                iv_play_pause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
                iv_play_pause.setTag("play");
                seekBar.setEnabled(false);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens free-form speech recognition in the default locale; without a recognizer on the device
     * the "Not supported" toast shows. The result arrives in onActivityResult under
     * REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Share.isAppOpenAdShow = false;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    "Not supported",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's store page through the market scheme and falls back to the web page when
     * nothing handles that scheme.
     */
    private void rate_app() {
        Share.isAppOpenAdShow = false;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    /**
     * Interstitial callbacks: load only logs, failure does nothing, and closing finishes the
     * activity, which is how both the save path and the discard path end.
     */
    @Override
    public void iOnLoad() {
        Log.e("jdoe", "iOnLoad: ");
    }

    @Override
    public void iOnFailed() {

    }

    @Override
    public void iOnClosed() {
        Log.e("jdoe", "iOnClosed: ");
        finish();
    }

    /**
     * Shows a progress dialog, starts GalleryActivity for GALLERY_IMAGE_REQUEST_CODE with the
     * "frommenu" extra and SINGLE_TOP, and dismisses the dialog afterwards; the selection comes
     * back in onActivityResult.
     */
    private class GalleryOpen extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = Share.showProgressDialog(context, "Loading...", false);
                if (pDialog != null)
                    pDialog.show();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Intent intent = new Intent(context, GalleryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("frommenu", "value");
            startActivityForResult(intent, GALLERY_IMAGE_REQUEST_CODE);
            System.gc();
            Runtime.getRuntime().gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                if (pDialog != null)
                    pDialog.dismiss();
            }
        }
    }

    /**
     * Keeps the reset button at full alpha while the content has text and at half alpha when it is
     * empty.
     */
    private class Watcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                mIvReset.setAlpha(1.0F);
            } else {
                mIvReset.setAlpha(0.5F);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Runnable that copies the player's position into the seek bar until stop() is called. The
     * flag is an AtomicBoolean so a stop() from the main thread is seen by the worker thread. The
     * mediaPlayer field is read on each pass, so once release sets it to null the loop skips
     * updates until it is stopped.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);
        AppCompatSeekBar seekBar;

        MediaObserver(AppCompatSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                if (mediaPlayer != null && seekBar != null)
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }
        }
    }
}
