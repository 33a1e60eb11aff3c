/*
 * Runs a freehand drawing screen in which a PhotoEditor bound to the PhotoEditorView records brush
 * strokes. Toolbar buttons switch between pencil and eraser, open size and colour dialogs, and
 * drive undo, redo and a confirmed clear. The save, clear, undo and redo buttons are dimmed or
 * enabled to match PhotoEditor's static addedViews and redoViews lists after each undo, redo, add
 * or clear. Saving is chained through the interstitial ad helper: the save button asks
 * MainApplication to load an ad with this activity as callback, and iOnClosed snapshots the view
 * and hands it to the saveImage task, which writes a JPEG, records its path and finishes with a
 * result code. onPause and onResume together send the user to the PIN, pattern or fingerprint
 * screen when Share.globalPause is set and a lock is stored.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.photoeditor.OnPhotoEditorListener;
import com.valrebex.lock.book.password.secret.photoeditor.PhotoEditor;
import com.valrebex.lock.book.password.secret.photoeditor.PhotoEditorView;
import com.valrebex.lock.book.password.secret.photoeditor.SaveSettings;
import com.valrebex.lock.book.password.secret.photoeditor.ViewType;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.DisplayMetricsHandler;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class DrawingActivity extends AppCompatActivity implements OnPhotoEditorListener, View.OnClickListener, InterstialAdHelper {

    private static final String TAG = "DrawingActivity";
    /**
     * Alias for this activity, used wherever a Context or Activity is needed, including inside the
     * inner task and the lambdas.
     */
    public Context context = this;
    private ImageView iv_back;
    public ImageView iv_pensize_manual;
    private Toolbar toolbar;
    public ImageView iv_fontcolor;
    private LinearLayout lnr_bottom;
    /**
     * Starting colour of the colour picker, white at first. Only a non-white pick updates it, so
     * it holds the last non-white brush colour chosen.
     */
    public int currentBackgroundColor = Color.WHITE;
    RadioButton defaultPenSizeButton;
    RadioButton mediumPenSizeButton;
    RadioButton highPenSizeButton;
    /**
     * Snapshot made by saveImage() and read by the background task. When it is null nothing is
     * written and the task reports RESULT_CANCELED.
     */
    public Bitmap EDITED_IMAGE = null;
    int themeColor;
    public PhotoEditor mPhotoEditor;
    public PhotoEditorView mPhotoEditorView;
    private String imagePath;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These buttons are static, so they hold the views of whichever DrawingActivity last ran
     * initViews.
     */
    public static ImageView imgUndo, imgRedo, imgclear, iv_save;
    public ImageView imgEraser;
    /**
     * Set by the eraser button and cleared by the pencil button. It decides whether the size
     * button opens the eraser dialog or the pen dialog.
     */
    public boolean eraser = false;
    public ImageView imgPencil;
    /**
     * At most one of these is true after any pick in the pen dialog. They decide which radio
     * button starts checked when the dialog reopens.
     */
    boolean isDefaultPenSize = true, isMediumPenSize = false, isHighPenSize = false;
    /**
     * Same scheme for the eraser dialog, starting on the default size.
     */
    boolean isDefaultEraserSize = true, isMediumEraserSize = false, isHighEraserSize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        // initViews must run first because the builder below needs mPhotoEditorView, which
        // initViews looks up.
        initViews();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build();
        mPhotoEditor.setOnPhotoEditorListener(this);
        mPhotoEditor.setBrushDrawingMode(true);

        // The size of 7 matches the pen dialog's default option, which isDefaultPenSize already
        // marks as selected.
        mPhotoEditor.setBrushSize(7.0f);
    }

    private void initViews() {
        // The shared colour list is filled on first use so that the index lookup below has entries
        // to read.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        // The stored theme_number is used as an index into Share.colors, so it must lie inside the
        // list's range or get throws IndexOutOfBoundsException.
        themeColor = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));

        lnr_bottom = findViewById(R.id.lnr_bottom);
        toolbar = findViewById(R.id.toolbar);

        mPhotoEditorView = findViewById(R.id.photoEditorView);
        iv_save = findViewById(R.id.iv_save_manual);
        iv_back = findViewById(R.id.iv_back);
        iv_pensize_manual = findViewById(R.id.iv_pensize_manual);
        iv_fontcolor = findViewById(R.id.iv_fontcolor_manual);
        iv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_pensize_manual.setOnClickListener(this);
        iv_fontcolor.setOnClickListener(this);

        imgPencil = findViewById(R.id.imgPencil);
        imgPencil.setOnClickListener(this);

        imgEraser = findViewById(R.id.btnEraser);
        imgEraser.setOnClickListener(this);

        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);

        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);

        imgclear = findViewById(R.id.imgclear);
        imgclear.setOnClickListener(this);

        // Nothing is drawn yet, so undo, redo, clear and save start at half alpha. Only save and
        // clear are disabled; undo and redo stay clickable while dimmed.
        imgRedo.setAlpha((float) 0.5);
        imgUndo.setAlpha((float) 0.5);
        imgclear.setAlpha((float) 0.5);
        iv_save.setAlpha((float) 0.5);
        iv_save.setEnabled(false);
        imgclear.setEnabled(false);
        // The pencil starts highlighted because onCreate turns brush mode on.
        imgPencil.setBackgroundColor(getResources().getColor(R.color.btnselect));

        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // added before the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(themeColor);
        }
        toolbar.setBackgroundColor(themeColor);
        lnr_bottom.setBackgroundColor(themeColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save does not write anything here. It sets isInertialShow and requests an
            // interstitial, and the write starts from iOnClosed once that callback fires.
            case R.id.iv_save_manual:
                Share.isInertialShow = true;
                MainApplication.loadFBInterstitial((Activity) context, null, false, DrawingActivity.this);
                break;
            case R.id.iv_back:
                // Share.isDestroy is raised before finishing; the task's success path sets it as
                // well.
                Share.isDestroy = true;
                finish();
                break;
            case R.id.iv_pensize_manual:
                // Each tool button highlights itself with btnselect and resets the other three to
                // themeColor, so only one button looks selected at a time.
                iv_pensize_manual.setBackgroundColor(getResources().getColor(R.color.btnselect));
                imgPencil.setBackgroundColor(themeColor);
                imgEraser.setBackgroundColor(themeColor);
                iv_fontcolor.setBackgroundColor(themeColor);

                // The eraser flag chooses the dialog, and the matching mode is applied again right
                // after the dialog is shown.
                if (eraser) {
                    eraserdailog();
                    mPhotoEditor.brushEraser();
                } else {
                    pensizedailog();
                    mPhotoEditor.setBrushDrawingMode(true);

                }
                break;
            case R.id.iv_fontcolor_manual:
                iv_fontcolor.setBackgroundColor(getResources().getColor(R.color.btnselect));
                iv_pensize_manual.setBackgroundColor(themeColor);
                imgPencil.setBackgroundColor(themeColor);
                imgEraser.setBackgroundColor(themeColor);

                // The picker opens on currentBackgroundColor. Selections made while dragging are
                // ignored; only Ok changes the brush.
                ColorPickerDialogBuilder
                        .with(this,Share.themeChange(context))
                        .setTitle("Choose color")
                        .initialColor(currentBackgroundColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .showLightnessSlider(true)
                        .showAlphaSlider(false)
                        .setOnColorSelectedListener(selectedColor -> {
                        })
                        .setPositiveButton("Ok", (dialog, selectedColor, allColors) -> {
                            Log.e(TAG, "onClick: " + selectedColor);
                            // Picking white sets the brush to black and leaves
                            // currentBackgroundColor unchanged.
                            if (selectedColor == Color.WHITE) {
                                // Share.position is reset to -1 on both branches. For example,
                                // picking red sets the brush and the picker's next starting colour
                                // to red, while picking white afterwards turns the brush black but
                                // the picker still reopens on red.
                                Share.position = -1;
                                mPhotoEditor.setBrushColor(Color.parseColor("#000000"));
                            } else {
                                Share.position = -1;
                                currentBackgroundColor = selectedColor;
                                mPhotoEditor.setBrushColor(selectedColor);
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                        })
                        .build()
                        .show();
                break;
            case R.id.imgPencil:
                eraser = false;
                imgPencil.setBackgroundColor(getResources().getColor(R.color.btnselect));
                imgEraser.setBackgroundColor(themeColor);
                iv_pensize_manual.setBackgroundColor(themeColor);
                iv_fontcolor.setBackgroundColor(themeColor);
                mPhotoEditor.setBrushDrawingMode(true);
                // The size button's icon shows which dialog it will open: the pen icon here and
                // the eraser icon in the eraser case.
                iv_pensize_manual.setImageDrawable(getResources().getDrawable(R.drawable.ic_pen_size));
                break;
            case R.id.btnEraser:
                eraser = true;
                imgEraser.setBackgroundColor(getResources().getColor(R.color.btnselect));
                imgPencil.setBackgroundColor(themeColor);
                iv_pensize_manual.setBackgroundColor(themeColor);
                iv_fontcolor.setBackgroundColor(themeColor);
                mPhotoEditor.brushEraser();
                iv_pensize_manual.setImageDrawable(getResources().getDrawable(R.drawable.erase_size));
                break;
            case R.id.imgUndo:
                // After undo, save is enabled only while at least one view remains in addedViews.
                // For example, with one stroke drawn, an undo leaves addedViews empty, so save is
                // disabled and undo dimmed, and redo brightens if redoViews is no longer empty.
                mPhotoEditor.undo();
                if (PhotoEditor.addedViews.size() > 0) {
                    iv_save.setAlpha((float) 1.0);
                    iv_save.setEnabled(true);
                } else {
                    iv_save.setAlpha((float) 0.5);
                    iv_save.setEnabled(false);
                }
                if (PhotoEditor.addedViews.size() > 0) {
                    imgUndo.setAlpha(1.0f);
                } else {
                    imgUndo.setAlpha(0.5f);
                }
                if (PhotoEditor.redoViews.size() > 0) {
                    imgRedo.setAlpha(1.0f);
                } else {
                    imgRedo.setAlpha(0.5f);
                }
                break;
            case R.id.imgRedo:
                // Mirrors the undo case and recomputes the same three button states from the
                // static lists after the redo.
                mPhotoEditor.redo();
                if (PhotoEditor.addedViews.size() > 0) {
                    iv_save.setAlpha((float) 1.0);
                    iv_save.setEnabled(true);
                } else {
                    iv_save.setAlpha((float) 0.5);
                    iv_save.setEnabled(false);
                }
                if (PhotoEditor.redoViews.size() > 0) {
                    imgRedo.setAlpha(1.0f);
                } else {
                    imgRedo.setAlpha(0.5f);
                }
                if (PhotoEditor.addedViews.size() > 0) {
                    imgUndo.setAlpha(1.0f);
                } else {
                    imgUndo.setAlpha(0.5f);
                }
                break;
            case R.id.imgclear:
                // Clearing goes through a confirmation dialog rather than wiping the drawing at
                // once.
                openDialog();
                break;
        }
    }

    /**
     * Builds a yes/no reset dialog coloured with the current theme. Only Yes touches the editor.
     */
    private void openDialog() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        // This local shadows the field and is read fresh from preferences, so a theme change made
        // since initViews is picked up.
        int themeColor = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        final Dialog dialog = new Dialog(context,Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is screen width minus 50 pixels, so 1080 px gives 1030 px. The transparent
        // window background lets the layout's own shapes show.
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ConstraintLayout cl_first = dialog.findViewById(R.id.cl_first);
        cl_first.setBackgroundColor(themeColor);

        ConstraintLayout cl_bottom = dialog.findViewById(R.id.cl_bottom);
        cl_bottom.setBackgroundColor(themeColor);

        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        TextView btn_no = dialog.findViewById(R.id.btn_no);
        TextView btn_yes = dialog.findViewById(R.id.btn_yes);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        btn_yes.setText(getResources().getString(R.string.submit));
        btn_no.setText(R.string.cancel);

        tv_msg.setText(R.string.reset_drawing);
        btn_yes.setText(R.string.yes);
        btn_no.setText(R.string.no);
        iv_close.setVisibility(View.INVISIBLE);
        tv_title.setText(getResources().getString(R.string.reset) + " !");
        // After clearing all views, every button returns to the dimmed initial state that
        // initViews sets, with save and clear disabled again.
        btn_yes.setOnClickListener(v -> {
            mPhotoEditor.clearAllViews();
            imgRedo.setAlpha(0.5f);
            imgUndo.setAlpha(0.5f);
            imgclear.setAlpha(0.5f);
            iv_save.setAlpha((float) 0.5);
            iv_save.setEnabled(false);
            imgclear.setEnabled(false);
            dialog.dismiss();
        });

        btn_no.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    private void interWhenDone() {
    }

    /**
     * The file path is kept in imagePath. Once the file is written, onPostExecute adds that same
     * string to Share.selected_image_list.
     */
    private void saveImage() {
        // Each save gets a fresh random file name under MainApplication.imageSavedPath, so earlier
        // images are not overwritten.
        imagePath = MainApplication.imageSavedPath + UUID.randomUUID().toString() + ".jpg";
        // The drawing cache is switched on only long enough to take the bitmap, then switched off
        // again.
        mPhotoEditorView.setDrawingCacheEnabled(true);
        EDITED_IMAGE = Bitmap.createBitmap(mPhotoEditorView.getDrawingCache());
        mPhotoEditorView.setDrawingCacheEnabled(false);
        new saveImage().execute();
    }

    @Override
    public void iOnLoad() {

    }

    @Override
    public void iOnClosed() {
        // The saving flow resumes here once the interstitial is closed.
        saveImage();
    }

    @Override
    public void iOnFailed() {

    }

    /**
     * Eraser mode is applied before the dialog appears, so it stays active even if the dialog is
     * dismissed without a choice.
     */
    public void eraserdailog() {
        mPhotoEditor.brushEraser();
        final Dialog dialog = new Dialog(DrawingActivity.this,Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dailog_erasersize);

        final RadioButton defaultEraserButton = dialog.findViewById(R.id.defaultsize1);
        final RadioButton mediumEraserButton = dialog.findViewById(R.id.mediumsize1);
        final RadioButton highEraserButton = dialog.findViewById(R.id.highsize1);

        LinearLayout lnr_top = dialog.findViewById(R.id.lnr_top);
        RadioGroup radioSetNameSize = dialog.findViewById(R.id.myRadioGroup1);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.eraser_size);
        defaultEraserButton.setText(R.string.default_text);
        mediumEraserButton.setText(R.string.medium);
        highEraserButton.setText(R.string.high);

        // The header colour is looked up with the same theme index scheme as initViews.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int colorPosition = SharedPrefs.getInt(context, "theme_number");
        lnr_top.setBackgroundColor(Share.colors.get(colorPosition));
        // The stored choice is checked before the listener is attached, so restoring the selection
        // does not fire the listener and close the dialog.
        if (isDefaultEraserSize) {
            defaultEraserButton.setChecked(true);
        }
        if (isMediumEraserSize) {
            mediumEraserButton.setChecked(true);
        }
        if (isHighEraserSize) {
            highEraserButton.setChecked(true);
        }

        // Default, medium and high map to eraser sizes 10, 20 and 30. Tapping the button that is
        // already checked causes no change event, so the dialog stays open until another size is
        // picked or it is dismissed.
        radioSetNameSize.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            if (checkedId == R.id.defaultsize1) {
                isDefaultEraserSize = true;
                isHighEraserSize = false;
                isMediumEraserSize = false;
                defaultEraserButton.setChecked(true);
                // Eraser mode is applied again after the size change so that the new size is in
                // effect.
                mPhotoEditor.setBrushEraserSize(10);
                mPhotoEditor.brushEraser();
                dialog.dismiss();
            } else if (checkedId == R.id.mediumsize1) {
                isMediumEraserSize = true;
                isDefaultEraserSize = false;
                isHighEraserSize = false;
                mediumEraserButton.setChecked(true);
                mPhotoEditor.setBrushEraserSize(20);
                mPhotoEditor.brushEraser();
                dialog.dismiss();
            } else if (checkedId == R.id.highsize1) {
                isHighEraserSize = true;
                isMediumEraserSize = false;
                isDefaultEraserSize = false;
                highEraserButton.setChecked(true);
                mPhotoEditor.setBrushEraserSize(30);
                mPhotoEditor.brushEraser();
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        int screenWidth = DisplayMetricsHandler.getScreenWidth();
        // The dialog takes 90% of the screen width, so 1080 px gives 972 px, with its height
        // wrapping the content.
        window.setLayout((int) ((double) screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The task shows a spinner on the UI thread, writes the snapshot in the background, then sets
     * the result and finishes the activity. As a non-static inner class it reads the activity's
     * fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveImage extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = null;
        /**
         * Becomes true only after compress and close both complete without throwing.
         */
        boolean saved = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context,Share.themeChange(context));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Wait...");
            progressDialog.show();

            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(true)
                    .setTransparencyEnabled(true)
                    .build();
        }

        @Override
        protected Void doInBackground(Void... u) {

            // The folder is made here, before the write below opens the file in it.
            getDir("imageDir", MODE_PRIVATE);
            // mkdirs also creates any missing parent folders of this hidden directory.
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.DiaryWithLock/.images/");
            if (!myDir.exists())
                myDir.mkdirs();

            try {
                // When no snapshot exists the block is skipped and saved stays false.
                if (EDITED_IMAGE != null) {
                    File myPath = new File(imagePath);

                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(myPath);

                        // Encoding is JPEG at quality 100. JPEG has no alpha channel, so any
                        // transparent areas are not kept as transparency.
                        EDITED_IMAGE.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                        saved = true;
                        // The file is handed to the media scanner; both scanner callbacks do
                        // nothing.
                        MediaScannerConnection.scanFile(DrawingActivity.this,
                                new String[]{myPath.getAbsolutePath()}, null,
                                new MediaScannerConnection.MediaScannerConnectionClient() {
                                    public void onMediaScannerConnected() {
                                    }

                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });

                    } catch (Exception e) {
                        // Any failure during the write leaves saved false, which leads to
                        // RESULT_CANCELED.
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the stream on the failure path as well.
                        try {
                            if (outputStream != null) {
                                outputStream.flush();
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The snapshot is recycled after the write, and each later save takes a new
                    // one in saveImage().
                    EDITED_IMAGE.recycle();
                    if (!EDITED_IMAGE.isRecycled()) {
                        EDITED_IMAGE.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // If the activity was destroyed while the write ran, only the spinner is dismissed,
            // and no result is set or finish called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                progressDialog.dismiss();
            } else {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The path is recorded and RESULT_OK set only when the write above succeeded.
                if (saved)
                    Share.selected_image_list.add(imagePath);
                // The intent carries no extras. The saved path reaches other code only through
                // Share.selected_image_list.
                Intent data = new Intent();
                setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                Share.isDestroy = true;
                finish();
            }
        }
    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // Each added view enables save and clear and brightens undo; redo's appearance is left as
        // it was.
        iv_save.setAlpha((float) 1.0);
        iv_save.setEnabled(true);
        imgclear.setAlpha(1.0f);
        imgclear.setEnabled(true);
        imgUndo.setAlpha(1.0f);
    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause is flagged only when the whole app, not just this screen, goes to the
        // background.
        if (Share.isApplicationSentToBackground(context)) {
            Share.globalPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen is shown only when a pause was flagged and a pin, pattern or fingerprint
        // key is stored; both branches clear the flag, so it triggers once per return.
        if (Share.globalPause && (SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print"))) {
            Share.globalPause = false;
            // The stored lock type is compared case-insensitively: pin opens PinActivity, pattern
            // opens PatternActivity, and any other value falls through to the fingerprint screen.
            if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                // The static forWhat is set before launching, and any running fingerprint instance
                // is finished first so that a fresh one starts.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            Share.globalPause = false;
        }
    }

    /**
     * Pen sizes are 7, 10 and 13 for default, medium and high. This dialog only changes the size;
     * brush mode is set by the caller in onClick.
     */
    public void pensizedailog() {
        final Dialog dialog = new Dialog(DrawingActivity.this,Share.themeChange(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dailog_pensize);

        // The radio buttons are kept in fields and replaced each time the dialog is built.
        defaultPenSizeButton = dialog.findViewById(R.id.defaultsize);
        mediumPenSizeButton = dialog.findViewById(R.id.mediumsize);
        highPenSizeButton = dialog.findViewById(R.id.highsize);

        LinearLayout lnr_top = dialog.findViewById(R.id.lnr_top);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.pen_size);
        defaultPenSizeButton.setText(R.string.default_text);
        mediumPenSizeButton.setText(R.string.medium);
        highPenSizeButton.setText(R.string.high);

        RadioGroup radioSetNameSize = dialog.findViewById(R.id.myRadioGroup);
        // As in the eraser dialog, the stored choice is checked before the listener is attached so
        // that reopening does not dismiss the dialog at once.
        if (isDefaultPenSize) {
            defaultPenSizeButton.setChecked(true);
        }
        if (isMediumPenSize) {
            mediumPenSizeButton.setChecked(true);
        }
        if (isHighPenSize) {
            highPenSizeButton.setChecked(true);
        }
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int colorPosition = SharedPrefs.getInt(context, "theme_number");
        lnr_top.setBackgroundColor(Share.colors.get(colorPosition));
        radioSetNameSize.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.defaultsize) {
                isDefaultPenSize = true;
                isHighPenSize = false;
                isMediumPenSize = false;
                defaultPenSizeButton.setChecked(true);
                mPhotoEditor.setBrushSize(7);
                dialog.dismiss();
            } else if (checkedId == R.id.mediumsize) {
                isMediumPenSize = true;
                isDefaultPenSize = false;
                isHighPenSize = false;
                mediumPenSizeButton.setChecked(true);
                mPhotoEditor.setBrushSize(10);
                dialog.dismiss();
            } else if (checkedId == R.id.highsize) {
                isHighPenSize = true;
                isMediumPenSize = false;
                isDefaultPenSize = false;
                highPenSizeButton.setChecked(true);
                mPhotoEditor.setBrushSize(13);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        int screenWidth = DisplayMetricsHandler.getScreenWidth();
        // Sized and centred the same way as the eraser dialog, at 90% of the screen width.
        window.setLayout((int) ((double) screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
