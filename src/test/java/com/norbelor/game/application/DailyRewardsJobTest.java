package com.norbelor.game.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.norbelor.game.activity.HomeActivity;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.support.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/**
 * Job 4: bombs and XP for the first open of a day (HomeActivity) and for 10, 30 and 60 minutes in
 * the foreground (GameApplication's timer, which counts seconds in AppSettings; the test sets that
 * count just short of each mark instead of waiting).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardsJobTest {

    private static int bombsOnTheBackend() throws InterruptedException {
        Jobs.Reply<UserModel> detail = new Jobs.Reply<>();
        GameVideoFacade.shareInstance().loadUserDetail(detail);
        return detail.await().getBombValue();
    }

    private static void awaitToast(String text) throws InterruptedException {
        Jobs.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstOpenOfTheDayAndForegroundMarksEarnUpToAnHourADay() throws Exception {
        Jobs.startBackend();
        // signed up where it is already tomorrow, then moved to where it is still today: the
        // backend owes today's first-open reward (seed: 2 bombs, 10 XP)
        TimeZone zone = TimeZone.getDefault();
        UserModel user;
        try {
            // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12 (the signs are reversed), 26 h apart,
            // so the two local dates differ.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            user = Jobs.signIn("rewards-" + System.nanoTime(), "Rae Rewards");
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            Jobs.Reply<UserModel> moved = new Jobs.Reply<>();
            GameVideoFacade.shareInstance().updateUserInfo(user, moved);
            moved.await();
        } finally {
            // The default zone is JVM-wide, so it is put back even if sign-in fails.
            TimeZone.setDefault(zone);
        }
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The toast's two parts are split by a tab.
        awaitToast("+2 bombs\t+10 XP");
        // Rewards add to the backend balance: 12 here, and 12 + 1 + 2 + 3 = 18 after the three
        // marks.
        assertEquals(10 + 2, bombsOnTheBackend());

        // seed: 1, 2 and 3 bombs at 10, 30 and 60 minutes
        String[] gains = {"+1 bombs", "+2 bombs", "+3 bombs"};
        int[] marks = {10, 30, 60};
        for (int i = 0; i < marks.length; i++) {
            // Stopped first so the count set below is what the timer resumes from.
            home.pause().stop();
            // One second short of each mark, e.g. 599 s for 10 min, so the timer passes it right
            // after resuming.
            AppSettings.setForegroundTimeToday(app, marks[i] * 60 - 1L);
            home.restart().resume();
            awaitToast(gains[i]);
        }
        assertEquals(10 + 2 + 1 + 2 + 3, bombsOnTheBackend());

        // at the hour the count stops, and does not start again that day
        home.pause().stop();
        // Read while stopped, so no tick changes it between the two reads.
        long afterAnHour = AppSettings.getForegroundTimeToday(app);
        assertTrue(afterAnHour >= 3600);
        home.restart().resume();
        Jobs.settle();
        home.pause().stop();
        assertEquals(afterAnHour, AppSettings.getForegroundTimeToday(app));

        // the next day (the last open was yesterday) the count starts again from 0
        app.getSharedPreferences("preference_app_settings", Context.MODE_PRIVATE).edit()
                .putLong("preference_start_app_date", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        ActivityController<HomeActivity> nextDay = Robolectric.buildActivity(HomeActivity.class).setup();
        Jobs.settle();
        nextDay.pause().stop();
        // Under a minute means the count started again from 0 rather than carrying on past 3600.
        assertTrue(AppSettings.getForegroundTimeToday(app) < 60);
    }
}
