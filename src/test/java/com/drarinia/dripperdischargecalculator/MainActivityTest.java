/*
 * Drives MainActivity under Robolectric by clicking its buttons and moving the main looper's clock
 * forward, then checks the stopwatch, the ml-per-hour list, the error line and the start-click
 * balance as text. Every test begins with launch, which builds the activity, runs tasks already
 * posted to the main looper and presses reset, so each test starts from an empty list. reading
 * chains the usual steps: enter a volume, start, let the given seconds pass, then stop. The
 * balance is kept in the "sharedPrefs" preferences between launches within a test. Because the
 * rewarded-ad load here only ever reports no fill, reflection puts a fake loaded ad in place.
 */
package com.drarinia.dripperdischargecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs whatever setup has already posted to the main looper before reset is pressed.
        idle(0);
        click(R.id.reset_button);
        return controller.get();
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due,
     * which is how the stopwatch sees time pass; 0 runs only tasks already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * getLatestToast is null when no toast was shown, so this throws in that case instead of
     * returning text.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private ListView list() {
        return controller.get().findViewById(R.id.q_listview);
    }

    private void setMl(String ml) {
        ((EditText) controller.get().findViewById(R.id.et_measured_ml)).setText(ml);
    }

    /**
     * With 50 ml over 30 s, the list gets 50 * 3600 / 30 = 6000 ml/hr.
     */
    private void reading(String ml, int seconds) {
        setMl(ml);
        click(R.id.start_button);
        idle(seconds);
        click(R.id.stop_button);
    }

    @Test
    public void launchTopsUpBalanceBelowTenOnly() {
        launch();
        assertEquals("Start Clicks Available : 10", text(R.id.tv_reward_bal));
        assertEquals("0:00:00.0", text(R.id.yv_Time));

        // A stored balance of 12 is above ten, so the next launch keeps it instead of setting it
        // to 10.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", 0)
                .edit().putString("rewardPoints", "12").commit();
        launch();
        assertEquals("Start Clicks Available : 12", text(R.id.tv_reward_bal));
    }

    @Test
    public void startSpendsOneClickAndIsRefusedAtZero() {
        MainActivity activity = launch();
        click(R.id.start_button);
        assertEquals("Start Clicks Available : 9", text(R.id.tv_reward_bal));
        assertEquals("9", activity.getSharedPreferences("sharedPrefs", 0).getString("rewardPoints", null));

        // The balance is 9, so nine clicks spend it and the tenth is refused with a toast, leaving
        // 0.
        for (int i = 0; i < 10; i++) {
            click(R.id.start_button);
        }
        assertEquals("Start Clicks Available : 0", text(R.id.tv_reward_bal));
        assertEquals("Start Clicks Available is 0\nclick \"Add Rewards\" to increase Balance", toast());
    }

    @Test
    public void stopListsMlPerHourAndShowsElapsedTime() {
        launch();
        reading("50", 30);
        assertEquals(1, list().getCount());
        assertEquals(6000, list().getItemAtPosition(0));
        assertEquals("0:00:30.0", text(R.id.yv_Time));

        // With 30.5 s the rate is 50 * 3600 / 30.5 ≈ 5901.6, expected as 5901 while the default
        // locale uses a comma as its decimal separator; finally restores the locale so later tests
        // see the usual one.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            click(R.id.start_button);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
            click(R.id.stop_button);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(5901, list().getItemAtPosition(1));
    }

    @Test
    public void stopListsNothingWithoutTimeOrVolume() {
        launch();
        // Stop without a prior start has no elapsed time, so nothing is listed.
        setMl("50");
        click(R.id.stop_button);
        assertEquals(0, list().getCount());

        // An empty volume after 30 s gives a toast and no row, but the elapsed time stays, so
        // entering 50 and stopping again still lists 6000.
        reading("", 30);
        assertEquals(0, list().getCount());
        assertEquals("Enter the measured ml\nas a whole number", toast());
        setMl("50");
        click(R.id.stop_button);
        assertEquals(6000, list().getItemAtPosition(0));
    }

    @Test
    public void errorShowsSpreadAndResetClearsIt() {
        launch();
        // A single reading has no spread, so the error line shows 0 in both parts.
        reading("0", 30);
        assertEquals("Error : 0 ml/hr - 0 %", text(R.id.tv_q_error));

        click(R.id.reset_button);
        // The readings are 6000 and 3000 ml/hr; they differ by 3000, which is 50 % of the larger
        // value.
        reading("50", 30);
        reading("50", 60);
        assertEquals("Error : 3000 ml/hr - 50 %", text(R.id.tv_q_error));

        click(R.id.reset_button);
        assertEquals(0, list().getCount());
        assertEquals("Error : 0 ml/hr - 0 %", text(R.id.tv_q_error));
    }

    @Test
    public void removingAReadingTakesTwoTapsOnTheSameRow() {
        launch();
        reading("50", 30);
        reading("50", 60);
        reading("50", 90);

        // The first tap on row 0 only arms removal. The second tap removes 6000, leaving 3000 and
        // 2000, whose spread of 1000 is 33 % of 3000.
        list().performItemClick(null, 0, 0);
        assertEquals(3, list().getCount());
        list().performItemClick(null, 0, 0);
        assertEquals(2, list().getCount());
        assertEquals(3000, list().getItemAtPosition(0));
        assertEquals("Error : 1000 ml/hr - 33 %", text(R.id.tv_q_error));
        // This tap lands on the new row 0, so it only arms removal again and the count stays at 2.
        list().performItemClick(null, 0, 0);
        assertEquals(2, list().getCount());
    }

    @Test
    public void addRewardsShowsALoadedAdAndAddsOneClick() throws Exception {
        MainActivity activity = launch();
        click(R.id.increase_c_button);
        assertEquals("Start Clicks Available : 10", text(R.id.tv_reward_bal));
        // No ad is loaded, so the click shows a toast and the balance stays at 10.
        assertTrue(toast().startsWith("The rewarded ad wasn't loaded yet."));

        // The fake ad's show grants its reward at once; a reward amount of 5 still adds only one
        // click, taking 10 to 11.
        Field field = MainActivity.class.getDeclaredField("mRewardedAd");
        field.setAccessible(true);
        field.set(activity, new RewardedAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(new RewardItem() {
                    public int getAmount() {
                        return 5;
                    }

                    public String getType() {
                        return "coins";
                    }
                });
            }
        });
        click(R.id.increase_c_button);
        assertEquals("Start Clicks Available : 11", text(R.id.tv_reward_bal));
        assertEquals("11", activity.getSharedPreferences("sharedPrefs", 0).getString("rewardPoints", null));
    }

    @Test
    public void helpOpensHelpActivity() {
        MainActivity activity = launch();
        click(R.id.help_button);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        // Builds HelpActivity from the started Intent and expects the first child of its content
        // view to be the TextView that holds help_text.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        TextView shown = (TextView) ((ViewGroup) shadowOf(help).getContentView()).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), shown.getText().toString());
    }

    @Test
    public void stopwatchSurvivesRecreationAndStopsWhilePaused() {
        launch();
        setMl("50");
        click(R.id.start_button);
        idle(5);
        // Keeps a reference to the first instance's time view, so the test can check that nothing
        // writes to it after recreate.
        TextView oldTime = controller.get().findViewById(R.id.yv_Time);
        controller.recreate();
        oldTime.setText("");
        idle(5);
        assertEquals("", oldTime.getText().toString());
        // Twenty seconds of clock pass in all, but stop shows 15.x, so the five seconds spent
        // paused are not counted.
        controller.pause();
        idle(5);
        controller.resume();
        idle(5);
        click(R.id.stop_button);
        assertTrue(text(R.id.yv_Time).startsWith("0:00:15."));
    }
}
