/*
 * A stopwatch screen for measuring how fast a dripper discharges. The user starts the timer,
 * catches the drips, stops the timer and types the measured millilitres; the activity turns that
 * into ml per hour, adds it to a list and shows the spread between the highest and lowest rates. A
 * Handler loop in runTimer advances elapsedSeconds only while q_running is set; the Start and Stop
 * handlers flip that flag, and onPause and onResume suspend and restore it. Each Start spends one
 * point from a balance stored in SharedPreferences under "rewardPoints", and each earned
 * rewarded-ad reward adds one point back.
 */
package com.drarinia.dripperdischargecalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "dbgss";
    /**
     * Grows in 0.1 steps from the timer loop, so it gathers floating-point drift that onClickStop
     * rounds away before using it.
     */
    private double elapsedSeconds = 0;
    private ListView q_listview;
    private EditText et_measured_ml;
    private ArrayAdapter<Integer> adapter;
    private TextView timeView;
    private TextView tv_q_error;
    private TextView tv_reward_bal;
    private Button increase_c_button;
    private boolean q_running;
    /**
     * Holds q_running across onPause so onResume can restart counting only if the timer was
     * counting before.
     */
    private boolean q_wasRunning;
    /**
     * Index of the last tapped list row, or -1 for none; the row click handler uses it to need two
     * taps before removing a row.
     */
    private int old_select = -1;
    private AdView mAdView_Banner;
    private RewardedAd mRewardedAd;
    private Handler handler;
    /**
     * Static, so the measured rates outlive a recreated activity; the adapter built in
     * set_listView wraps this same list, so every change must be followed by notifyDataSetChanged.
     */
    private static ArrayList<Integer> q_arraylist = new ArrayList<>();
    /**
     * The point balance is kept as a decimal string: it is parsed with Integer.parseInt on each
     * change, then written back as text to the preferences and the label.
     */
    private static String str_rewardPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv_reward_bal = findViewById(R.id.tv_reward_bal);
        tv_q_error = findViewById(R.id.tv_q_error);
        et_measured_ml = findViewById(R.id.et_measured_ml);

        q_listview = findViewById(R.id.q_listview);

        increase_c_button = findViewById(R.id.increase_c_button);

        timeView = findViewById(R.id.yv_Time);
        // Ads are requested only from this callback, after the ads SDK finishes initialising, so
        // both loads happen once per onCreate.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadBannerAd();
                loadRewardedAd();
            }
        });

        // Restored before runTimer starts, so the first tick already draws the saved time and
        // resumes counting if the timer was running.
        if (savedInstanceState != null) {
            elapsedSeconds = savedInstanceState.getDouble("seconds_m");
            q_running = savedInstanceState.getBoolean("running");
            q_wasRunning = savedInstanceState.getBoolean("wasRunning");
        }
        runTimer();

        set_listView();
        // readSPData falls back to "0" when the key is absent, so a first launch has no Start
        // clicks until a reward is earned.
        str_rewardPoints = readSPData("rewardPoints");
        tv_reward_bal.setText("Start Clicks Available : "+str_rewardPoints);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putDouble("seconds_m", elapsedSeconds);
        savedInstanceState.putBoolean("running", q_running);
        savedInstanceState.putBoolean("wasRunning", q_wasRunning);
    }

    public void showToast(String in_string)
    {
        // A Toast with a custom centred TextView, so the message uses the app's own background
        // drawable and padding.
        Toast t =  new Toast(getApplicationContext());
        t.setGravity(Gravity.CENTER,0,0);
        TextView tv = new TextView(this);
        tv.setTextSize(16);
        tv.setTypeface(Typeface.create("sarif", Typeface.BOLD));
        tv.setText(in_string);
        tv.setBackground(getResources().getDrawable(R.drawable.toaststyle));

        tv.setPadding(42,24,42,24);
        t.setView(tv);
        t.show();
    }

    public void saveSPData(String in_key, String in_val)
    {
        // Mode 0 is the private mode; apply() writes the value in the background without blocking
        // the UI thread.
        SharedPreferences sharedPrefs = getSharedPreferences("sharedPrefs", 0);
        sharedPrefs.edit().putString(in_key,in_val).apply();
    }

    public String readSPData(String in_key)
    {
        SharedPreferences sharedPrefs = getSharedPreferences("sharedPrefs", 0);
        return(sharedPrefs.getString(in_key, "0"));
    }

    public void hideKeyboard()
    {
        try
        {
            // getCurrentFocus can return null when no view has focus; the resulting exception is
            // swallowed by the catch below, and the focus reset still runs.
            InputMethodManager inManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inManager != null)
            {
                inManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception ignored) {}
        // Clears the field's focus while it cannot regain focus by touch, then makes it
        // touch-focusable again so a later tap still opens the keyboard.
        et_measured_ml.setFocusableInTouchMode(false);
        et_measured_ml.clearFocus();
        et_measured_ml.setFocusableInTouchMode(true);
    }

    private void loadBannerAd()
    {
        mAdView_Banner = findViewById(R.id.adView_Banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView_Banner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to lifecycle events.
        mAdView_Banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

        });
    }

    private void loadRewardedAd()
    {
        // White button text marks that no rewarded ad is ready; onAdLoaded turns it green once one
        // is.
        increase_c_button.setTextColor(Color.parseColor("#FFFFFF"));
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getResources().getString(R.string.AdMob_V_unit_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        showToast("Error code : "+loadAdError.getCode() +"\n"+loadAdError.getMessage());
                        // On load error code 3 with a balance below 10, the balance is raised to
                        // 10 and saved. For example, "2" becomes "10", while "12" is left alone.
                        if((loadAdError.getCode() == 3) && (Integer.parseInt(str_rewardPoints) < 10))
                        {
                            str_rewardPoints = "10";
                            saveSPData("rewardPoints",str_rewardPoints);
                            tv_reward_bal.setText("Start Clicks Available : "+str_rewardPoints);
                        }
                        // With no ad held, show_Rewarded_Ad falls through to its "not loaded"
                        // toast.
                        mRewardedAd = null;
                        increase_c_button.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        increase_c_button.setTextColor(Color.parseColor("#00FF00"));
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            // A shown ad cannot be shown again, so the reference is dropped here;
                            // the next ad is requested only after the user dismisses this one.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                loadRewardedAd();
                            }
                        });
                    }
                });
    }

    /**
     * Tied to a button in the layout; the balance changes only inside the earned-reward callback,
     * not when the ad opens.
     */
    public void show_Rewarded_Ad(View view)
    {
        if (mRewardedAd != null)
        {
            mRewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    // Adds exactly one point per earned reward whatever rewardAmount holds; for
                    // example, "4" becomes "5" and is saved at once.
                    str_rewardPoints = ""+(Integer.parseInt(str_rewardPoints)+1);
                    saveSPData("rewardPoints",str_rewardPoints);
                    tv_reward_bal.setText("Start Clicks Available : "+str_rewardPoints);
                 }
            });
        }
        else
        {
            showToast("The rewarded ad wasn't loaded yet. or\nThe daily limit of 10 rewards may has reached.\nTry after few seconds or \nTry tomorrow.");
        }
    }

    /**
     * Hides the keyboard first so it does not stay over the full-screen ad.
     */
    public void onClickAddReward(View view)
    {
        hideKeyboard();
        show_Rewarded_Ad(view);

    }

    public void set_listView()
    {
        adapter = new ArrayAdapter<>(this, R.layout.q_list_layout, q_arraylist);
        q_listview.setAdapter(adapter);
        q_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // An item is removed only when the same position is tapped twice in a row.
                // old_select starts at no row and is cleared after a removal.
                if(old_select == i)
                {
                    old_select = -1;
                    q_arraylist.remove(i);
                    adapter.notifyDataSetChanged();
                    calc_error(view);
                }
                else
                {
                    old_select = i;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
        // The timer loop keeps ticking while paused, but with q_running false elapsedSeconds stops
        // growing until onResume.
        q_wasRunning = q_running;
        q_running = false;
    }

    @Override
    protected void onResume() {
        hideKeyboard();
        super.onResume();
        if (q_wasRunning) {
            q_running = true;
        }
    }

    public void onClickStart(View view)
    {
        hideKeyboard();
        // Start resets the time to zero and spends one point, for example "3" becomes "2". Tapping
        // Start while already running restarts from zero and spends another point.
        if(str_rewardPoints.equals("0"))
        {
            showToast("Start Clicks Available is 0\n" +
                      "click \"Add Rewards\" to increase Balance");
            return;
        }
        q_running = true;
        elapsedSeconds = 0.0;
        str_rewardPoints = (""+(Integer.parseInt(str_rewardPoints)-1));
        saveSPData("rewardPoints",str_rewardPoints);
        tv_reward_bal.setText("Start Clicks Available : "+str_rewardPoints);
    }

    public void onClickStop(View view)
    {
        hideKeyboard();
        q_running = false;
        // Rounds away the drift from repeated 0.1 additions, so a run of about 30 ticks yields 3.0
        // rather than a long fraction.
        elapsedSeconds = roundTwoDecimals(elapsedSeconds);
        // No time has run, e.g. Stop before any Start, so there is no rate to list.
        if(elapsedSeconds == 0)
        {
            showToast("Elapsed time is 0\nclick \"Start\" first");
            return;
        }
        double periodsPerHour = 3600 / elapsedSeconds;
        // Converts the measured volume into ml per hour; the field must hold a whole number.
        // Example: 50 ml caught in 30 s gives 3600 / 30 = 120, and 120 * 50 = 6000 ml/hr,
        // truncated to int. Without one the timer stays stopped, so Stop can be tapped again
        // once the volume is entered.
        int q_value;
        try
        {
            // An empty or non-numeric field makes parseInt throw NumberFormatException, which the
            // catch below turns into a prompt.
            q_value = (int)(periodsPerHour * (Integer.parseInt(String.valueOf(et_measured_ml.getText()))));
        }
        catch (NumberFormatException e)
        {
            showToast("Enter the measured ml\nas a whole number");
            return;
        }

        // The new rate is listed first, and calc_error then recomputes the spread over the whole
        // list including it.
        q_arraylist.add(q_value);
        adapter.notifyDataSetChanged();
        calc_error(view);
        // The same split as the timer loop. For example, 75.5 s gives hours 0, minutes 1, seconds
        // 15 and tenths 755 - 750 = 5, shown as "0:01:15.5".
        int hours = (int)elapsedSeconds / 3600;
        int totalMinutes = (int)elapsedSeconds / 60;
        int minutes = totalMinutes % 60;
        int seconds = (int)elapsedSeconds % 60;
        int tenths = (int)(elapsedSeconds * 10) - (int)elapsedSeconds * 10;

        String time = String.format(Locale.getDefault(),
                "%d:%02d:%02d.%d", hours, minutes, seconds, tenths);
        timeView.setText(time);

    }
    /**
     * DecimalFormat rounds half-even by default, so exact ties go to the even last digit.
     */
    public double roundTwoDecimals(double d)
    {
        // Example: 7.456 becomes 7.46; trailing zeros are dropped, so 7.10 becomes 7.1. The
        // point is fixed, as parseDouble reads no locale's decimal comma.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return (Double.parseDouble(twoDForm.format(d)));
    }

    /**
     * Clears only the measurements and the selection; the timer and the point balance keep their
     * values.
     */
    public void onClickReset(View view) {
        hideKeyboard();
        old_select = -1;
        q_arraylist.clear();
        adapter.notifyDataSetChanged();
        calc_error(view);
    }

     /**
      * Ticks every 100 ms and adds 0.1 to elapsedSeconds while counting. It
      * redraws the time on every tick, even when stopped.
      */
     private void runTimer() {
        // A Handler built on the main thread posts to the main looper, so run executes on the UI
        // thread and may update timeView directly.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int hours = (int)elapsedSeconds / 3600;
                int totalMinutes = (int)elapsedSeconds / 60;
                int minutes = totalMinutes % 60;
                int seconds = (int)elapsedSeconds % 60;
                int tenths = (int)(elapsedSeconds * 10) - (int)elapsedSeconds * 10;

                String time = String.format(Locale.getDefault(),
                        "%d:%02d:%02d.%d", hours, minutes, seconds, tenths);

                timeView.setText(time);

                if (q_running) {
                    elapsedSeconds += 0.1;
                }
                // Reschedules itself each time, so the loop runs until onDestroy removes its
                // callbacks.
                handler.postDelayed(this, 100);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The ticking runnable would otherwise keep this activity alive after recreation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Finds the minimum and maximum rate in two passes, then shows their difference and that
     * difference as an integer percentage of the maximum.
     */
    private void calc_error(View view)
    {
        // For example, rates 6000 and 5400 give 600 ml/hr and 100 * 600 / 6000 = 10 %. An empty
        // list shows zeros.
        if(q_arraylist.size() > 0)
        {
            int q_min = q_arraylist.get(0);
            int q_max = q_arraylist.get(0);

            for (int i = 0; i < q_arraylist.size(); i++)
            {
                if(q_arraylist.get(i) < q_min)
                {
                    q_min = q_arraylist.get(i);
                }
            }
            for (int i = 0; i < q_arraylist.size(); i++)
            {
                if(q_arraylist.get(i) > q_max)
                {
                    q_max = q_arraylist.get(i);
                }
            }
            try
            {
                // If every rate is 0, q_max is 0 and the integer division throws
                // ArithmeticException, so the catch shows zeros instead.
                tv_q_error.setText("Error : "+(q_max-q_min)+" ml/hr - "+((100 * (q_max-q_min)) / q_max)+" %");
            }
            catch (Exception e)
            {
                tv_q_error.setText("Error : 0 ml/hr - 0 %");
            }
        }
        else
        {
            tv_q_error.setText("Error : 0 ml/hr - 0 %");
        }
    }

    public void onClickHelp(View view)
    {
        // Opens the help screen on top of this one; the timer state stays in this activity.
        Intent intent = new Intent(this,HelpActivity.class);
        startActivity(intent);
    }
}
