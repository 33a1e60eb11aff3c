/*
 * Filters the diary list by title or year as the user types, and brings up the lock screen again
 * when the app returns from the background. Before each edit, beforeTextChanged reloads the
 * entries from Database. onTextChanged then queues a SearchTask on a single-thread executor and
 * cancels the previous task. SearchTask matches entries off the main thread and shows either the
 * results or the empty-state views. A layout listener infers whether the soft keyboard is open and
 * switches between two "no diary" labels. onPause and onResume share Share.globalPause with other
 * screens to choose the PIN, pattern or fingerprint unlock.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.SearchAdapter;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchActivity extends AppCompatActivity {
    private static final String TAG = "SearchActivity";
    private Context mContext = this;
    private RecyclerView mRvSearchNotes;
    private EditText mEtSearch;
    private ImageView mIvClose;
    private TextView mTvNoDiary;
    /**
     * Replaced as a whole before each edit and read by SearchTask on the executor thread.
     */
    private ArrayList<Diary> searchNotes = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private Toolbar mToolbar;
    private LinearLayout ll_main_view;
    private ConstraintLayout clText;
    private TextView tv_search_no_diary2;
    private ImageView iv_close;
    LinearLayout llView;
    /**
     * The pending search, or null once it has delivered results or been cancelled.
     */
    private AsyncTask asyncTask = null;
    /**
     * The last query sent to a SearchTask. A repeat callback with the same text starts no new
     * search.
     */
    private String tempQuery;
    /**
     * A single thread runs queued searches in submission order. It is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private boolean IsKeyBoardOpen = false;

    /**
     * Called from onCreate, after every text change and from onResume, so theme changes made on
     * other screens take effect here.
     */
    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(mContext);
        }
        int color = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        mToolbar.setTitle("");
        mEtSearch.setHint(R.string.search_diary);
        mEtSearch.setHintTextColor(color);
        mEtSearch.setTextColor(color);

        // setFilters replaces the whole filter array, so repeated calls do not stack filters.
        // Input is capped at 30 characters after the character filter runs.
        mEtSearch.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});

        mTvNoDiary.setTextColor(color);
        tv_search_no_diary2.setTextColor(color);
        iv_close.setColorFilter(color);
    }

    /**
     * mIvClose and iv_close both point to the R.id.iv_close view. clText starts hidden until the
     * layout listener detects the keyboard.
     */
    private void findIDs() {
        llView = (LinearLayout) findViewById(R.id.ll_view);
        mEtSearch = findViewById(R.id.et_search);
        mIvClose = findViewById(R.id.iv_close);
        mRvSearchNotes = findViewById(R.id.rv_search_notes);
        mTvNoDiary = findViewById(R.id.tv_search_no_diary);
        mToolbar = findViewById(R.id.toolbar);
        ll_main_view = findViewById(R.id.ll_main_view);
        clText = findViewById(R.id.clText);
        tv_search_no_diary2 = findViewById(R.id.tv_search_no_diary2);
        iv_close = findViewById(R.id.iv_close);
        clText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the shared isDestroy flag. This file's onResume clears it again.
        Share.isDestroy = true;
        finish();
        // Passing 0 and 0 removes the exit animation, matching the close button.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findIDs();
        applyColor();
        mTvNoDiary.setText("" + getResources().getString(R.string.search_diary));
        tv_search_no_diary2.setText("" + getResources().getString(R.string.search_diary));

        searchAdapter = new SearchAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRvSearchNotes.setLayoutManager(linearLayoutManager);
        mRvSearchNotes.setNestedScrollingEnabled(false);
        mRvSearchNotes.setAdapter(searchAdapter);

        mEtSearch.addTextChangedListener(new Search());
        mIvClose.setOnClickListener(v -> {
            Share.isDestroy = true;
            finish();
            overridePendingTransition(0, 0);
        });

        // The keyboard counts as open when the visible frame ends more than 15% above the root's
        // bottom. For example, with a 2000 px root, a frame bottom of 1200 gives 800 > 300, which
        // means open. A frame bottom of 1950 gives 50, which means closed.
        ll_main_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new android.graphics.Rect();
                ll_main_view.getWindowVisibleDisplayFrame(r);
                int screenHeight = ll_main_view.getRootView().getHeight();
                int heightDiff = screenHeight - (r.bottom);
                if (heightDiff > screenHeight * 0.15) { // if more than 15% of the screen

                    IsKeyBoardOpen = true;
                    clText.setVisibility(View.VISIBLE);
                    mTvNoDiary.setVisibility(View.GONE);
                } else {
                    IsKeyBoardOpen = false;
                    clText.setVisibility(View.GONE);
                    mTvNoDiary.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * An insertion is rejected only when its whole source text is a substring of
     * blockCharacterSet. Typing "@" is blocked, but pasting "a@" passes. A deletion has an empty
     * source, which contains() matches, and returning "" then keeps the deletion as an empty
     * replacement.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    /**
     * The filter reads this field when it runs, not when it is built, so declaring it after the
     * filter works.
     */
    private String blockCharacterSet = "~`|•√π÷×¶∆\\}{=°^¢$¥€%©®™✓[]><@#£_&-+()/?!;" +
            ":'\"*,.";

    /**
     * afterTextChanged shows the close icon and the "no result" text for non-empty input, and
     * restores the "search diary" text for empty input.
     */
    private class Search implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                mIvClose.setVisibility(View.VISIBLE);
                mTvNoDiary.setText("" + getResources().getString(R.string.no_result));
                applyColor();
                tv_search_no_diary2.setText("" + getResources().getString(R.string.no_result));
            } else {
                mIvClose.setVisibility(View.GONE);
                mTvNoDiary.setText("" + getResources().getString(R.string.search_diary));
                applyColor();
                tv_search_no_diary2.setText("" + getResources().getString(R.string.search_diary));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The list is reloaded from the database before each edit, so searches run against the
            // current entries; the argument 1 is passed to getAllDiarysForSearchTrash as it
            // stands. A new list replaces the old one, which a running search may still iterate.
            searchNotes = (Database.getInstance(mContext)).getAllDiarysForSearchTrash(1);
        }

        /**
         * AsyncTask.cancel(false) lets a running doInBackground finish but calls onCancelled
         * instead of onPostExecute, so only the newest query updates the list.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!charSequence.toString().equals(tempQuery)) {
                if (asyncTask != null) {
                    asyncTask.cancel(false);
                    asyncTask = null;
                }
                tempQuery = charSequence.toString();
                asyncTask = new SearchTask().executeOnExecutor(executor, charSequence.toString());
            }
        }
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<Diary>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Diary> doInBackground(String... string) {
            String searchString = string[0];
            ArrayList<Diary> ans = new ArrayList<>();
            // An empty query yields an empty list, which onPostExecute shows as the empty state.
            if (searchString.length() == 0) {
                ans.addAll(new ArrayList<>());
            } else {
                for (Diary diary : searchNotes) {
                    // The title match ignores case, so "Trip" finds "my trip". The year match
                    // compares the raw query with Share.getOnlyYear of date_second.
                    if (diary.title.toLowerCase().contains(searchString.toLowerCase()) || Share.getOnlyYear(diary.date_second).contains(searchString))
                        ans.add(diary);
                }
            }
            return ans;
        }

        @Override
        protected void onPostExecute(ArrayList<Diary> list) {
            super.onPostExecute(list);
            asyncTask = null;
            // With no diary entries loaded at all, the views are left as they are.
            if (searchNotes.size() != 0) {
                if (list.size() != 0) {
                    llView.setVisibility(View.GONE);
                    Log.e(TAG, "onPostExecute: searchNotes-->" + list.size());
                    mRvSearchNotes.setVisibility(View.VISIBLE);
                    mTvNoDiary.setVisibility(View.GONE);
                    tv_search_no_diary2.setVisibility(View.GONE);
                    searchAdapter.updateSearchResults(list);
                } else if (list.size() == 0) {
                    llView.setVisibility(View.VISIBLE);
                    mRvSearchNotes.setVisibility(View.GONE);
                    mTvNoDiary.setVisibility(View.VISIBLE);
                    tv_search_no_diary2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resets to the empty state. setText("") fires the TextWatcher again, which hides the close
     * icon and runs an empty search.
     */
    public void changeUI() {
        Share.hideKeyboard(this);
        llView.setVisibility(View.VISIBLE);
        mRvSearchNotes.setVisibility(View.GONE);
        mTvNoDiary.setVisibility(View.VISIBLE);
        tv_search_no_diary2.setVisibility(View.VISIBLE);
        mEtSearch.setText("");
        mEtSearch.clearFocus();
    }

    @Override
    protected void onDestroy() {
        // shutdown() lets an already queued search finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Share.globalPause is set only when the app as a whole goes to the background, not when
        // moving to another of its screens.
        if (Share.isApplicationSentToBackground(mContext)) {
            Share.globalPause = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app re-locks only if some credential key is stored. The "lock" value picks the
        // screen, and any value other than pin or pattern falls through to fingerprint.
        if (Share.globalPause && (SharedPrefs.contain(mContext, "pin") || SharedPrefs.contain(mContext, "pattern") || SharedPrefs.contain(mContext, "finger_print"))) {
            Share.globalPause = false;
            if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(mContext, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(mContext, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                // An existing fingerprint screen is closed first, so the new one starts with
                // forWhat set to "unLock".
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(mContext, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            Share.globalPause = false;
            applyColor();
        }
        if (Share.isDestroy) {
            Share.isDestroy = false;
        }
    }
}
