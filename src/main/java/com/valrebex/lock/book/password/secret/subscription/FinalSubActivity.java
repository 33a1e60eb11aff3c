/*
 * Shows a subscription screen with a monthly and a yearly plan, fills the plan labels and a yearly
 * savings badge from prices stored in SharedPrefs, and starts subscriptions through the
 * BillingProcessor library. onCreate sets up the views first, then the billing processor, the
 * price labels and the click listeners. selectdPlan, changed by the two plan cards, decides which
 * product the subscribe button buys; a user who is not logged in is sent to LoginActivity instead.
 * When the library reports a purchase, onProductPurchased maps the product id to a plan number,
 * sets local flags and posts the purchase to the server through callSubscriptionAPI, which closes
 * the screen once the server answers with response code "1".
 */
package com.valrebex.lock.book.password.secret.subscription;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.model.subscription.SubsciptionModel;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinalSubActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private final String TAG = FinalSubActivity.class.getSimpleName();

    /**
     * Product ids are read from string resources in initBillingProcessor; onProductPurchased
     * compares the purchased id against each one to choose plan number 1, 2 or 3.
     */
    private String productKeyMonth = "", productKeyMonthDiscount = "";
    private String productKeyYear = "";
    private String licenseKey = "";
    private BillingProcessor billingProcessor;
    /**
     * The handler and runnable reveal the close button 3000 ms after initView runs.
     */
    private Handler handler;
    private Runnable mRunnable;
    private TextView tvChoose, tvYour, tvPlan, tvMonth, tvYear, tvYearDesc, tv_month_title, tv_year_title, tvTrial, tvMonthDisc,
            tvStandard;
    private ImageView mIvClose, ivMonth, mRadioMonth, mRadioYear, ivYearCrown;
    private Activity mContext;
    private ConstraintLayout constraintLayout, cl_value, cl_trial, cl_standard;
    private TextView mTvPrivacy, tvValuePlan, tv_offer_standard, tv_offer_value, tv_standard_plan,
            tv_free_trial, tv_value_plan, tv_off_desc;
    private TextView mTvTerms;
    private RelativeLayout relTrial;
    private String[] plan = new String[]{"3 days trial", "monthly", "yearly"};
    private boolean hasMonthTrail = false, hasYearTrail = false;
    /**
     * 0 selects the monthly product and any other value the yearly one; it starts at 1 to match
     * the setRadio(1) call in initView.
     */
    private int selectdPlan = 1;
    /**
     * Dismissed in onProductPurchased, but only if it exists and is showing.
     */
    private ProgressDialog upgradeDialog;

    /**
     * Reports a completed purchase to the server for the user id stored under "user_id", while a
     * non-cancelable spinner blocks the screen until Retrofit calls back.
     */
    private void callSubscriptionAPI(int plan_id, String subs_details, boolean subs_active_status, String free_trail_days) {
        final ProgressDialog dialog = new ProgressDialog(mContext, Share.themeChange(mContext));
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        Call<SubsciptionModel> loginCall = ApiClient.getClient().subscriptionAllow(SharedPrefs.getString(mContext, "user_id"), plan_id, subs_active_status, subs_details, free_trail_days);
        loginCall.enqueue(new Callback<SubsciptionModel>() {
            @Override
            public void onResponse(Call<SubsciptionModel> call, Response<SubsciptionModel> response) {
                // Every response path dismisses the spinner first; when the body is null nothing
                // else happens and the screen stays open with no message.
                dialog.dismiss();
                if (response.body() != null) {
                    // Response code "1" means the server accepted the call. The nested status_code
                    // only picks the log text, because both branches show the same status_message
                    // toast.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        Log.e(TAG, "onResponse: " + response.body().getResponseMessage());
                        if (response.body().getData().status_code.equalsIgnoreCase("1")) {
                            Log.e(TAG, "onResponse: successfully" + response.body().getData().status_code);
                            // The toast uses the application context, so it can stay on screen
                            // after finish() below closes the activity.
                            Toast.makeText(FinalSubActivity.this.mContext.getApplicationContext(), "" + response.body().getData().status_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e(TAG, "onResponse: already runing" + response.body().getData().status_code);
                            Toast.makeText(FinalSubActivity.this.mContext.getApplicationContext(), "" + response.body().getData().status_message, Toast.LENGTH_SHORT).show();

                        }
                        // Runs for both nested status codes, so any accepted response ends the
                        // subscription screen.
                        finish();
                    } else {
                        Log.e(TAG, "onResponse: " + response.body().getResponseMessage());
                        // Any other response code leaves the screen open and shows a
                        // non-cancelable alert whose only button dismisses it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                        alertDialog.setMessage("Something went wrong.");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubsciptionModel> call, Throwable t) {

                Log.e(TAG, "onFailure: " + t.getMessage());

                // Transport failures get the same handling as a rejected response: spinner
                // dismissed, generic alert shown, activity kept open.
                dialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, Share.themeChange(mContext));
                alertDialog.setMessage("Something went wrong.");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

    }

    /**
     * Must run before setListener's subscribe click can be used, because that click calls
     * billingProcessor directly. The activity itself is passed as the IBillingHandler, so
     * purchase, error and init results come back to the callbacks below.
     */
    private void initBillingProcessor() {
        productKeyMonthDiscount = getResources().getString(R.string.ads_product_key_monthlydiscount);
        productKeyMonth = getResources().getString(R.string.ads_product_key_month);
        productKeyYear = getResources().getString(R.string.ads_product_key_year);
        licenseKey = getResources().getString(R.string.licenseKey);

        billingProcessor = new BillingProcessor(FinalSubActivity.this, licenseKey, this);
        billingProcessor.initialize();
    }


    /**
     * Binds every view field and schedules the close button. It then fills the savings badge and
     * marks the yearly plan, so it needs mContext set and must run before setPlanPrice writes to
     * these views.
     */
    private void initView() {
        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);
        tvChoose = (TextView) findViewById(R.id.tv_choose);
        tvYour = (TextView) findViewById(R.id.tv_your);
        tvPlan = (TextView) findViewById(R.id.tv_plan);
        tvStandard = (TextView) findViewById(R.id.tv_standard);
        tvMonth = (TextView) findViewById(R.id.tv_month);
        ivMonth = (ImageView) findViewById(R.id.iv_month);
        tvMonthDisc = (TextView) findViewById(R.id.tv_month_disc);
        tvValuePlan = (TextView) findViewById(R.id.iv_value_plan);
        tvYear = (TextView) findViewById(R.id.tv_year);
        ivYearCrown = (ImageView) findViewById(R.id.iv_year_crown);
        tvYearDesc = (TextView) findViewById(R.id.tv_year_desc);

        mIvClose = (ImageView) findViewById(R.id.ic_close);
        tv_month_title = (TextView) findViewById(R.id.tv_standard_trial);
        tv_year_title = (TextView) findViewById(R.id.tv_value_trial);
        tvTrial = (TextView) findViewById(R.id.tv_free_trial);
        mRadioMonth = (ImageView) findViewById(R.id.upgrade_radio_month);
        mRadioYear = (ImageView) findViewById(R.id.upgrade_radio_year);
        tv_standard_plan = (TextView) findViewById(R.id.tv_standard_plan);

        tv_offer_standard = (TextView) findViewById(R.id.tv_offer_standard);
        tv_free_trial = (TextView) findViewById(R.id.tv_trial_desc);
        tv_value_plan = (TextView) findViewById(R.id.tv_bill);
        tv_offer_standard = (TextView) findViewById(R.id.tv_offer_standard);
        tv_offer_value = (TextView) findViewById(R.id.tv_value_offer);
        mTvPrivacy = (TextView) findViewById(R.id.upgrade_tv_privacy);
        cl_trial = (ConstraintLayout) findViewById(R.id.cl_free_trial);
        cl_standard = (ConstraintLayout) findViewById(R.id.cl_standard);
        cl_value = (ConstraintLayout) findViewById(R.id.cl_value);
        mTvTerms = (TextView) findViewById(R.id.upgrade_tv_terms);

        ArrayList<Integer> mImage = new ArrayList<>();
        mImage.add(R.drawable.ic_sub_1);
        mImage.add(R.drawable.ic_sub_2);
        mImage.add(R.drawable.ic_sub_3);


        // show the close button after a short delay
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mIvClose.setVisibility(View.VISIBLE);
            }
        };
        handler = new Handler();
        // The runnable is posted once; the close button becomes visible 3000 ms after this call,
        // and until then its layout visibility applies.
        handler.postDelayed(mRunnable, 3000);


        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setPriceDetails only fills the savings badge; the plan price labels are written later by
        // setPlanPrice from onCreate.
        setPriceDetails();
        setRadio(1);

    }

    /**
     * Wires the subscribe button, the two plan cards and the two policy links.
     */
    private void setListener() {

        cl_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app-open ad flag is cleared on every tap, whether or not the user is logged
                // in.
                Share.isAppOpenAdShow = false;
                if (SharedPrefs.getBoolean(mContext, "is_login")) {
                    Share.isAppOpenAdShow = false;
                // With plan 0 the monthly product is consumed and then subscribed; with plan 1 the
                // yearly product gets the same two calls. Any other value does nothing.
                if (selectdPlan == 0) {
                    //onsubscription monthly purchase
                    billingProcessor.consumePurchase(productKeyMonth);
                    billingProcessor.subscribe(mContext, productKeyMonth, "");

                } else if (selectdPlan == 1) {
                    //onsubscription annual purchase
                    billingProcessor.consumePurchase(productKeyYear);
                    billingProcessor.subscribe(mContext, productKeyYear, "");

                }

                }else  {
                    // Without a stored "is_login" flag no billing call is made; LoginActivity
                    // opens instead, with fromWhere "home".
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("fromWhere", "home");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    FinalSubActivity.this.startActivity(intent);
                }

            }
        });
        // Each card sets selectdPlan and the radio images together, because setRadio only changes
        // the images and does not touch the field.
        cl_standard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdPlan = 0;
                setRadio(0);
            }
        });
        cl_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdPlan = 1;
                setRadio(1);
            }
        });
        mTvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://app.example/terms_of_service";
                // The view intent is first pinned to one browser package; if no activity matches,
                // the same intent is retried with a second browser package.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    i.setPackage("com.amazon.cloud9");
                    startActivity(i);
                }
            }
        });
        mTvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://app.example/privacy_policy";
                // Same two-package browser fallback as the terms link, pointed at the privacy
                // policy page.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    i.setPackage("com.amazon.cloud9");
                    startActivity(i);
                }
            }
        });
    }


    /**
     * Writes the yearly and monthly price labels from the stored price strings, choosing a branch
     * by whether the trimmed yearly price contains a comma or a space. It then sets the monthly
     * title when a free-trial period is stored.
     */
    private void setPlanPrice() {
        // These defaults are used when no price has been stored yet.
        String year_price = SharedPrefs.getString(mContext, "price_year", "₹ 2100.00");
        String month_price = SharedPrefs.getString(mContext, "price_month", "₹ 233.35");
        SharedPrefs.getString(mContext, "price_week", "₹ 99.00");
        // Drops the first character and the last three, so the default "₹ 2100.00" gives " 2100".
        // This needs a yearly price of at least four characters.
        String substring = year_price.substring(1, year_price.length() - 3);
        System.out.print("currentString--> " + year_price);
        Log.e(TAG, "setPlanPrice: currentString-->" + year_price);


        int year_int = 0;
        float year_amnt = 0;
// Comma branch. For example "$2,100.00" gives "2,100", and once the comma is removed the result
// "2100" has no space, so the parseInt path below handles it.
if (substring.contains(",")) {
        String replace = substring.replace(",", "");
        if (replace.contains(" ")) {
        //contains SPACE
        String input = null, symbol = null;
        // Splits the full price on spaces, taking the first piece as the symbol and the second as
        // the number.
        String[] strings = year_price.split(" ");
        symbol = strings[0];
        if (strings[1] != null) {
        input = strings[1];

        System.out.print("symbol-->" + symbol);
        System.out.print("input--> " + input);
        Log.e(TAG, "setPlanPrice: symbol-->" + symbol);
        Log.e(TAG, "setPlanPrice: input--> " + input);

        } else {
        input = strings[0];
        System.out.print("symbol else-->" + symbol);
        System.out.print("input else--> " + input);
        Log.e(TAG, "setPlanPrice: symbol else-->" + symbol);
        Log.e(TAG, "setPlanPrice: input else--> " + input);
        }

        if (input != null) {
        // The amount divided by 12 is only logged and printed; the labels show the stored strings
        // with their last three characters cut off.
        year_amnt = Float.valueOf(input);
        float v = year_amnt / 12;
        Log.e(TAG, "setPlanPrice: " + year_price + ":" + year_amnt + ":" + v);
        tv_value_plan.setText(year_price.substring(0, year_price.length() - 3) + "/Year, auto-renewable");
        tv_standard_plan.setText(month_price.substring(0, month_price.length() - 3) + "/month, auto-renewable");
        System.out.print("plan_month--> " + month_price);
        System.out.print("plan_month.substring--> " + month_price.substring(0, month_price.length() - 3));
        System.out.print("plan_year.substring--> " + new DecimalFormat(".##").format(v));
        }


        } else if (replace != null) {
        try {
        year_int = Integer.parseInt(replace);
        int v = year_int / 12;
        Log.e(TAG, "setPlanPrice: " + year_price + ":" + year_int + ":" + v);
        //using substring
        tv_value_plan.setText(year_price.substring(0, year_price.length() - 3) + "/Year, auto-renewable");
        tv_standard_plan.setText(month_price.substring(0, month_price.length() - 3) + "/month, auto-renewable");

        System.out.print("plan_month--> " + month_price);
        System.out.print("plan_month.substring--> " + month_price.substring(0, month_price.length() - 3));
        System.out.print("plan_year.substring--> " + year_price.substring(0, 1) + v);
        } catch (Exception number) {
        String v = number.getMessage();
        }
        }

} else if (substring.contains(" ")) {


        //contains SPACE
        System.out.print("currentString else--> " + year_price);
        Log.e(TAG, "setPlanPrice: currentString else-->" + year_price);
        String input = null, symbol = null;
        String[] strings = year_price.split(" ");
        symbol = strings[0];
        if (strings[1] != null) {
        input = strings[1];

        System.out.print("symbol-->" + symbol);
        System.out.print("input--> " + input);
        Log.e(TAG, "setPlanPrice: symbol-->" + symbol);
        Log.e(TAG, "setPlanPrice: input--> " + input);

        } else {
        input = strings[0];
        System.out.print("symbol else-->" + symbol);
        System.out.print("input else--> " + input);
        Log.e(TAG, "setPlanPrice: symbol else-->" + symbol);
        Log.e(TAG, "setPlanPrice: input else--> " + input);
        }

        if (input != null) {
        year_amnt = Float.valueOf(input);
        float v = year_amnt / 12;
        Log.e(TAG, "setPlanPrice: " + year_price + ":" + year_amnt + ":" + v);
        tv_value_plan.setText(year_price.substring(0, year_price.length() - 3) + "/Year, auto-renewable");
        tv_standard_plan.setText(month_price.substring(0, month_price.length() - 3) + "/month, auto-renewable");
        System.out.print("plan_month--> " + month_price);
        System.out.print("plan_month.substring--> " + month_price.substring(0, month_price.length() - 3));
        System.out.print("plan_year.substring--> " + new DecimalFormat(".##").format(v));
        }


} else if (substring != null) {
        try {
        year_int = Integer.parseInt(substring);
        int v = year_int / 12;
        Log.e(TAG, "setPlanPrice: " + year_price + ":" + year_int + ":" + v);
        //using substring
        tv_value_plan.setText(year_price.substring(0, year_price.length() - 3) + "/Year, auto-renewable");
        tv_standard_plan.setText(month_price.substring(0, month_price.length() - 3) + "/month, auto-renewable");

        System.out.print("space else plan_month--> " + month_price);
        System.out.print("space else plan_month.substring--> " + month_price.substring(0, month_price.length() - 3));
        System.out.print("space else plan_year.substring--> " + year_price.substring(0, 1) + v);
        } catch (Exception number) {
        String v = number.getMessage();
        }

        }


        // If the stored trial string contains "D", or else "M", the monthly title is set to "1
        // Month "; otherwise the title is left unchanged.
        if (SharedPrefs.getString(mContext, "free_trial_days").indexOf("D") != -1) {
            //Days String...
            Log.e(TAG, "setPlanPrice: if");
            String days = SharedPrefs.getString(mContext, "free_trial_days").replace("D", " Days");
            tv_month_title.setText("1 Month ");

        } else if (SharedPrefs.getString(mContext, "free_trial_days").indexOf("M") != -1) {
            //Month String...
            Log.e(TAG, "setPlanPrice: else");
            String month = SharedPrefs.getString(mContext, "free_trial_days").replace("M", " Month");
            tv_month_title.setText("1 Month ");

        }


    }

    /**
     * Removes spaces and commas, sorts the remaining characters into a number part and currency
     * text before or after it, and returns the number divided by 12 wrapped in that currency text.
     */
    private String getBestPrice(String newPrice) {
        newPrice = newPrice.trim();
        newPrice = newPrice.replaceAll(" ", "");
        String removeSpace = newPrice.replaceAll(",", "");
        removeSpace = removeSpace.trim();
        // Splitting on the empty pattern yields one string per character.
        String[] split1 = removeSpace.split("");
        boolean currency = true;
        String numString = "", pre_currency = "", post_currency = "";
        float v1 = 0;
        for (int i = 0; i < split1.length; i++) {
            Log.e("newPrice", split1[i]);
            // Characters for which " ".contains holds go to numString and end the prefix; every
            // other non-empty character goes to pre_currency before that point and to
            // post_currency after it.
            if (" ".contains(split1[i]) && !split1[i].matches("")) {
                if (currency)
                    currency = false;
                numString = numString + split1[i];
            } else if (!split1[i].matches("")) {
                if (currency)
                    pre_currency = pre_currency + split1[i];
                else
                    post_currency = post_currency + split1[i];
            }


        }
        // The parsed number is divided by 12 and formatted with at most two fraction digits, so
        // 2100 becomes "175".
        v1 = Float.parseFloat(numString);
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        String v = df.format((v1 / 12));

        String concat = pre_currency + v + post_currency;
        Log.e("newPrice", concat);
        Log.e("newPrice", pre_currency + "=====");
        Log.e("newPrice", post_currency + "//////");
        return concat;
    }

    /**
     * Any exception from the savings calculation is logged and the badge shows "SAVE" with no
     * percentage.
     */
    private void setPriceDetails() {
        try {
            setPriceInt();
        } catch (Exception e) {
            Log.e(TAG, "setPriceDetails: e msg--->" + e.getMessage());
            tv_offer_value.setText("SAVE\n");
        }

    }

    /**
     * Computes how much cheaper the yearly price is than twelve monthly payments, as a whole
     * percentage. With the defaults, month 233 times 12 gives 2796, and (2796 - 2100) * 100 / 2796
     * gives 24 by integer division, so the badge reads "SAVE\n24%".
     */
    private void setPriceInt() {
        String year_price = SharedPrefs.getString(mContext, "price_year", "₹ 2100.00");
        String month_price = SharedPrefs.getString(mContext, "price_month", "₹ 233.35");

        // Keeps only digits and dots, so "₹ 2100.00" becomes "2100.00".
        String replacemt = "[^0-9.]";
        String year_number = year_price.replaceAll(replacemt, "");
        String month_number = month_price.replaceAll(replacemt, "");
        Log.e(TAG, "setPriceInt: year_number-->" + year_number);
        Log.e(TAG, "setPriceInt: month_number-->" + month_number);
        String replace = year_number.replace(",", "");
        String replace1 = month_number.replace(",", "");
        // Takes the integer part before the first dot. With no dot, indexOf gives -1 and substring
        // throws, and setPriceDetails then shows the plain "SAVE" badge.
        String month_str = replace1.substring(0, replace1.indexOf(".")).trim();
        String year_str = replace.substring(0, replace.indexOf(".")).trim();
        int month = Integer.parseInt(month_str);
        int year = Integer.parseInt(year_str);


        // A monthly price of 0 makes this 0, and the division below then throws
        // ArithmeticException, which setPriceDetails catches.
        int totally = month * 12;

        int mathh = Math.round((totally - year) * 100 / totally);
        Log.e(TAG, "setPriceInt: mathhh-->" + Math.abs(mathh));
        // Math.abs drops the sign, so a yearly price above twelve months is also shown as a
        // positive percentage.
        tv_offer_value.setText("SAVE\n" + Math.abs(mathh) + "%");
    }

    /**
     * The billing library gets the first chance at each result; the result goes on to super only
     * when handleActivityResult returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: test " + billingProcessor.isInitialized());
        Log.e(TAG, "onActivityResult: test requestCode" + requestCode);
        if (billingProcessor != null) {
            Log.e("AccessActivity", "onActivityResult billingProcessor != null  ");
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                System.out.print("AccessActivityonActivityResult handleActivityResult else   ");
                super.onActivityResult(requestCode, resultCode, data);

            }

        }
    }

    @Override
    public void onBackPressed() {
        // Reads the top task from up to 10 running tasks to decide whether this screen is the only
        // activity left in it.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(10);
        boolean isLastActivity = taskInfos.get(0).numActivities == 1;
        boolean isBaseActivity = taskInfos.get(0).topActivity.getClassName().equals(FinalSubActivity.class.getName());
        // When it is alone at the top, back starts LoginActivity in a cleared new task and
        // finishes this screen instead of leaving the task empty.
        if (isLastActivity && isBaseActivity) {
            Log.i(TAG, "This is last activity in the stack");
            Intent mainIntent = new Intent(mContext, LoginActivity.class);
            mainIntent.putExtra("fromWhere", "home");
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Billing errors are only logged; no dialog is shown and the screen stays as it is.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e(TAG, "onBillingError: " + errorCode);
    }

    /**
     * Only logs; subscribe clicks do not wait for this callback.
     */
    @Override
    public void onBillingInitialized() {
        Log.e(TAG, "onBillingInitialized: :::::");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_activity);
        // mContext must be set before initView, because setPriceInt reads SharedPrefs through it.
        mContext = this;
        initView();
        // Keeps the yearly plan selected to match the setRadio(1) call made inside initView.
        selectdPlan = 1;

        initBillingProcessor();
        setPlanPrice();
        initActions();
        setListener();

    }

    private void initActions() {

    }

    /**
     * The app-open ad flag is cleared on every pause as well as on each subscribe tap.
     */
    @Override
    protected void onPause() {
        Share.isAppOpenAdShow = false;
        super.onPause();
    }

    /**
     * Called by the billing library after a successful purchase. Only product ids that match one
     * of the three resource keys lead to the local flags and the server call.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }


        System.out.print(TAG + "onProductPurchased:  developerPayload :: -> " + details.purchaseInfo.purchaseData.developerPayload);
        System.out.print(TAG + "onProductPurchased:  orderId :: -> " + details.purchaseInfo.purchaseData.orderId);
        System.out.print(TAG + "onProductPurchased:  packageName :: -> " + details.purchaseInfo.purchaseData.packageName);
        System.out.print(TAG + "onProductPurchased:  purchaseToken :: -> " + details.purchaseInfo.purchaseData.purchaseToken);
        System.out.print(TAG + "onProductPurchased:  autoRenewing :: -> " + details.purchaseInfo.purchaseData.autoRenewing);
        System.out.print(TAG + "onProductPurchased:  purchaseTime :: -> " + details.purchaseInfo.purchaseData.purchaseTime);
        System.out.print(TAG + "onProductPurchased:  purchaseState :: -> " + details.purchaseInfo.purchaseData.purchaseState);
        System.out.print(TAG + "onProductPurchased:  freeTrialPeriod :: -> " + details.purchaseInfo.purchaseData.purchaseState);

        // Saved for every purchase, before the product id is checked.
        SharedPrefs.save(mContext, "login_one_sub", false);
        // The discounted monthly product maps to plan 1, the monthly product to 2 and the yearly
        // product to 3. Each sets the trial_one_time and is_ads_removed flags before the server
        // call.
        if (productId.equals(productKeyMonthDiscount)) {

            SharedPrefs.save(mContext, "trial_one_time", true);
            SharedPrefs.save(mContext, "is_ads_removed", true);
            // The purchase time is sent as a decimal string, together with the auto-renew flag and
            // the stored free-trial period.
            callSubscriptionAPI(1, String.valueOf(details.purchaseInfo.purchaseData.purchaseTime), details.purchaseInfo.purchaseData.autoRenewing, SharedPrefs.getString(mContext, "free_trial_days"));
        } else if (productId.equals(productKeyMonth)) {
            SharedPrefs.save(mContext, "trial_one_time", true);
            SharedPrefs.save(mContext, "is_ads_removed", true);
            callSubscriptionAPI(2, String.valueOf(details.purchaseInfo.purchaseData.purchaseTime), details.purchaseInfo.purchaseData.autoRenewing, SharedPrefs.getString(mContext, "free_trial_days"));
        } else if (productId.equals(productKeyYear)) {
            SharedPrefs.save(mContext, "trial_one_time", true);
            SharedPrefs.save(mContext, "is_ads_removed", true);
            callSubscriptionAPI(3, String.valueOf(details.purchaseInfo.purchaseData.purchaseTime), details.purchaseInfo.purchaseData.autoRenewing, SharedPrefs.getString(mContext, "free_trial_days"));
        }


    }

    /**
     * Restored purchase history is only logged; no flags are set and the server is not called.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        Log.e(TAG, "onPurchaseHistoryRestored: :: ");
    }

    /**
     * Resets both radio backgrounds, then fills the monthly radio for id 0 and the yearly radio
     * for any other id, clearing the other image. The caller has to keep selectdPlan in step.
     */
    public void setRadio(int id) {
        mRadioMonth.setBackgroundResource(R.drawable.bg_radio_white);
        mRadioYear.setBackgroundResource(R.drawable.bg_radio_select);
        switch (id) {
            case 0:
                mRadioMonth.setImageResource((R.drawable.bg_radio_filled_white));
                mRadioYear.setImageDrawable(null);
                break;

            default:
                mRadioYear.setImageResource((R.drawable.bg_radio_filled));
                mRadioMonth.setImageDrawable(null);
                break;


        }

        tvTrial.setText("Subscribe Now");
    }

}
