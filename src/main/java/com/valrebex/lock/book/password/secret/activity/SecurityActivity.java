/*
 * Shows a single dialog that either sets up a security question and answer or checks the answer to
 * a stored question, chosen by the "what" intent extra read in onCreate. In setup mode a spinner
 * picks one of five questions; the answer is checked and then returned to the caller in the result
 * intent, while the question index is saved to preferences as "backup item". In "forgot" mode that
 * index picks the question text shown, and the typed answer is compared with stored preferences. A
 * success sets the shared submit flag to false before the dialog is dismissed; any other dismissal
 * sees submit still true, returns RESULT_CANCELED and finishes the activity.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SecurityActivity extends AppCompatActivity {

    /**
     * Index of the last spinner choice (0 is the prompt, 1 to 5 the questions); in "newPIN" mode
     * it is stored as "backup item", which "forgot" mode later maps back to a question.
     */
    private int mQPosition;
    /**
     * Mode from the launching intent; onCreate passes it to selectSecurityStep, and the submit
     * handler compares it with "newPIN" and "forgot".
     */
    private String what;
    private Context context = this;
    /**
     * Stays true until an accepted submit; the dismiss listener reads it to tell a cancel from a
     * success.
     */
    private boolean submit = true;


    /**
     * Builds, wires and shows the dialog; type "forgot" gives verify mode and any other value
     * gives question setup mode.
     */
    private void selectSecurityStep(final Context context, final String type) {
        // Fills the shared color list once if it is empty, so the get below can index it by the
        // saved theme number.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int dynamic_color = Share.colors.get(SharedPrefs.getInt(context,  "theme_number")).intValue();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_security_ques);
        // Makes the dialog 95% of the screen width, for example 1026 px on a 1080 px wide display;
        // the cast needs the passed context to be an Activity.
        dialog.getWindow().setLayout((int) (((double) ((Activity) context).getResources().getDisplayMetrics().widthPixels) * 0.95d), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        // The back key can still cancel the dialog, which also ends in the dismiss listener, but a
        // touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        final EditText etAns = (EditText) dialog.findViewById(R.id.et_enteranswer);
        final LinearLayout imRemove = (LinearLayout) dialog.findViewById(R.id.im_remove);
        final LinearLayout layoutSubmit = (LinearLayout) dialog.findViewById(R.id.ln_submit);
        final LinearLayout layoutCancel = (LinearLayout) dialog.findViewById(R.id.ln_cancle);
        final TextView txtSubmit = (TextView) dialog.findViewById(R.id.txt_submit);
        final TextView txtCancel = (TextView) dialog.findViewById(R.id.txt_cancle);
        final TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        final TextView tv_question = (TextView) dialog.findViewById(R.id.tv_question);
        final LinearLayout lnr_que = (LinearLayout) dialog.findViewById(R.id.lnr_que);
        final LinearLayout lnr_ans = (LinearLayout) dialog.findViewById(R.id.lnr_ans);
        final Spinner spinnerDialog = (Spinner) dialog.findViewById(R.id.spinner_d);
        final TextView tv_q = (TextView) dialog.findViewById(R.id.tv_q);
        final TextView tv_a = (TextView) dialog.findViewById(R.id.tv_a);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                etAns.setHint(R.string.answer_your_question);
                tv_q.setText(R.string.questions);
                tv_a.setText(R.string.answer);
                // Visibility and text are set when the dialog shows, so one layout serves both
                // modes.
                if (type.equals("forgot")) {
                    layoutCancel.setVisibility(View.VISIBLE);
                    tv_question.setVisibility(View.VISIBLE);
                    spinnerDialog.setVisibility(View.GONE);
                    tv_msg.setText(R.string.provide_answer);
                    etAns.setEnabled(true);
                    txtCancel.setText(R.string.cancel);


                    layoutCancel.setBackgroundColor(dynamic_color);
                    txtSubmit.setText(R.string.verify);
                    // Maps the saved index to the question text in the same order as the spinner
                    // list below, so choosing "fav_food" (index 2) at setup shows fav_food here; 0
                    // falls back to fav_food, and values above 5 leave the layout's own text.
                    if (SharedPrefs.getInt(context,  "backup item") != 0) {
                        if (SharedPrefs.getInt(context,  "backup item") == 1) {
                            tv_question.setText(R.string.fav_movie);
                        }
                        if (SharedPrefs.getInt(context,  "backup item") == 2) {
                            tv_question.setText(R.string.fav_food);
                        }
                        if (SharedPrefs.getInt(context,  "backup item") == 3) {
                            tv_question.setText(R.string.fav_actress);
                        }
                        if (SharedPrefs.getInt(context,  "backup item") == 4) {
                            tv_question.setText(R.string.lucky_number);
                        }
                        if (SharedPrefs.getInt(context,  "backup item") == 5) {
                            tv_question.setText(R.string.born_city);
                        }

                    } else {
                        tv_question.setText(R.string.fav_food);
                    }


                } else {

                    // Setup mode hides the cancel button and the fixed question so only the
                    // spinner and submit are offered.
                    layoutCancel.setVisibility(View.GONE);
                    tv_question.setVisibility(View.GONE);
                    spinnerDialog.setVisibility(View.VISIBLE);
                    tv_msg.setText(R.string.security_q);
                    txtSubmit.setText(R.string.submit);
                }


                // Uses the current state of each box's background as a GradientDrawable and gives
                // it a 5 px border in the theme color.
                GradientDrawable questionBorder = (GradientDrawable) lnr_que.getBackground().getCurrent();
                questionBorder.setStroke(5, dynamic_color);
                GradientDrawable answerBorder = (GradientDrawable) lnr_ans.getBackground().getCurrent();
                answerBorder.setStroke(5, dynamic_color);
                layoutSubmit.setBackgroundColor(dynamic_color);

                // Tint the text cursor with the theme color through the hidden editor fields
                try {
                    Field f;
                    int mCursorDrawableRes;
                    // The field names are read by reflection; if any lookup or cast fails, the
                    // catch below swallows it and the cursor keeps its default look.
                    f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    mCursorDrawableRes = f.getInt(etAns);

                    Object editor;
                    f = TextView.class.getDeclaredField("mEditor");
                    f.setAccessible(true);
                    editor = f.get(etAns);

                    f = editor.getClass().getDeclaredField("mCursorDrawable");
                    f.setAccessible(true);
                    // Two copies of the cursor drawable, each tinted with SRC_IN so only the theme
                    // color shows through the cursor's shape.
                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = etAns.getContext().getResources().getDrawable(mCursorDrawableRes);
                    drawables[1] = etAns.getContext().getResources().getDrawable(mCursorDrawableRes);
                    drawables[0].setColorFilter(dynamic_color, PorterDuff.Mode.SRC_IN);
                    drawables[1].setColorFilter(dynamic_color, PorterDuff.Mode.SRC_IN);
                    f.set(editor, drawables);
                    etAns.setCursorVisible(true);

                } catch (Throwable ignored) {
                }
            }
        });
        etAns.requestFocus();


        // Index 0 is the prompt, and indexes 1 to 5 match the numbers checked in "forgot" mode, so
        // this order must stay in step with that mapping.
        final List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(context.getString(R.string.select_your_questions));
        spinnerArray.add(context.getString(R.string.fav_movie));
        spinnerArray.add(context.getString(R.string.fav_food));
        spinnerArray.add(context.getString(R.string.fav_actress));
        spinnerArray.add(context.getString(R.string.lucky_number));
        spinnerArray.add(context.getString(R.string.born_city));

        // A one-element array so the final local can be changed from inside the anonymous
        // listeners.
        final String[] selectedQuestion = {""};

        etAns.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (etAns.getText().toString().length() == 0) {
                    txtSubmit.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    txtSubmit.setTextColor(context.getResources().getColor(R.color.white));
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        imRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etAns.getText().clear();
            }
        });
        // Item views use spinner_layout while the backing list above supplies the strings.
        final ArrayAdapter<String> adapterQ = new ArrayAdapter<String>(context, R.layout.spinner_layout, spinnerArray);
        spinnerDialog.setAdapter(adapterQ);
        spinnerDialog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only acts in setup mode, where the spinner is visible.
                if (spinnerDialog.getVisibility() == View.VISIBLE) {
                    etAns.getText().clear();
                    selectedQuestion[0] = (String) parent.getItemAtPosition(pos);
                    mQPosition = pos;
                    // Choosing the prompt marks the question as "none" and disables the answer
                    // field, so submit refuses until a real question is picked.
                    if (pos == 0) {
                        etAns.setEnabled(false);
                        selectedQuestion[0] = "none";
                        return;
                    }
                    etAns.setEnabled(true);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // The spinner's visibility tells the two modes apart
                                                // here too, matching the choice made when the dialog
                                                // was shown.
                                                if (spinnerDialog.getVisibility() == View.VISIBLE) {
                                                    if (selectedQuestion[0].equals("none")) {
                                                        Toast.makeText(getApplicationContext(), SecurityActivity.this.getResources().getString(R.string.please_select_questions), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    } else if (etAns.getText().toString().equals("")) {
                                                        Toast.makeText(getApplicationContext(), SecurityActivity.this.getResources().getString(R.string.please_enter_answer), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    } else if (etAns.getText().toString().length() < 5) {
                                                        Toast.makeText(getApplicationContext(), SecurityActivity.this.getResources().getString(R.string.password_more_than_five), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    } else {
                                                        // Cleared before dismiss so the dismiss listener
                                                        // does not overwrite the RESULT_OK set below with
                                                        // RESULT_CANCELED.
                                                        SecurityActivity.this.submit = false;
                                                        if (what.equals("newPIN")) {
                                                            // Saves only the question index, which "forgot" mode
                                                            // reads back; the question text and the trimmed
                                                            // answer go back to the caller in the result intent.
                                                            SharedPrefs.save(context,  "backup item", mQPosition);
                                                            Intent i = new Intent();
                                                            i.putExtra("situation", "set");
                                                            i.putExtra("question", selectedQuestion[0]);
                                                            i.putExtra("answer", etAns.getText().toString().trim());
                                                            SecurityActivity.this.setResult(Activity.RESULT_OK, i);
                                                            dialog.dismiss();
                                                            finish();
                                                        }
                                                    }
                                                } else if (etAns.getText().toString().equals("")) {
                                                    Toast.makeText(getApplicationContext(), SecurityActivity.this.getResources().getString(R.string.please_enter_answer), Toast.LENGTH_SHORT).show();
                                                    return;
                                                } else if (etAns.getText().toString().length() < 5) {
                                                    Toast.makeText(getApplicationContext(), SecurityActivity.this.getResources().getString(R.string.password_more_than_five), Toast.LENGTH_SHORT).show();
                                                    return;
                                                } else if (what.equals("forgot")) {


                                                    Log.e("ans", "qus onTextChanged: backup-->" + SharedPrefs.getString(context,  "backup_question"));
                                                    Log.e("ans", "qus onTextChanged: text-->" + tv_question.getText().toString());

                                                    // Both the shown question text and the trimmed
                                                    // answer must equal the stored "backup_question" and
                                                    // "backup_answer", ignoring case.
                                                    if (tv_question.getText().toString().equalsIgnoreCase(SharedPrefs.getString(context,  "backup_question")) && SharedPrefs.getString(context,  "backup_answer").equalsIgnoreCase(etAns.getText().toString().trim())) {
                                                        submit = false;
                                                        Intent i = new Intent();
                                                        i.putExtra("situation", "set");
                                                        SecurityActivity.this.setResult(Activity.RESULT_OK, i);
                                                        dialog.dismiss();
                                                        finish();
                                                    } else if (SharedPrefs.getString(context,  "backup_answer").equalsIgnoreCase(etAns.getText().toString().trim())) {
                                                        Toast.makeText(getApplicationContext(), "Please change the language question not match..", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // A wrong answer flags the field and empties it; the
                                                        // dialog stays open for another try.
                                                        etAns.setError("Doesn't match");
                                                        etAns.setText("");
                                                    }
                                                }
                                            }
                                        }
        );
        // A failure to show is only logged, and the activity then stays open with no dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("TAG--->>>", "selectSecurityStep: -->>> ERROE-->>");
        }
        // Registered after show; a cancel by the back key, the cancel button or a successful
        // submit all end here, and only the first two still have submit true.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                Log.e("TAG->", "onDismiss: " + submit);
                // Any close without an accepted answer returns RESULT_CANCELED with an empty
                // intent and ends the activity.
                if (submit) {
                    Intent i = new Intent();
                    setResult(Activity.RESULT_CANCELED, i);
                    dia.dismiss();
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Raised after the default handling so other code can tell that the user left this screen
        // with the back key.
        Share.securityBack = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Expected to be "newPIN" or "forgot"; other values get the setup dialog, but its submit
        // only closes after the "newPIN" check.
        what = getIntent().getStringExtra("what");
        selectSecurityStep(context, what);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shows a short toast for the back key, then still passes the event on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), "Event->", Toast.LENGTH_SHORT).show();
        }
        return super.onKeyDown(keyCode, event);
    }
}
