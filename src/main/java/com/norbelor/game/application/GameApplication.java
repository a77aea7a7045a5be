/*
 * Exposes the Application as a static singleton, installs leak, crash, Realm and Stetho tooling at
 * startup, and tracks activities through lifecycle callbacks. Starting or stopping an activity
 * changes startedCount and re-checks whether a one-second Timer should count foreground time for
 * the logged-in user. The count persists through AppSettings, so it resumes across sessions within
 * a day. Crossing 10, 30 and 60 minutes posts rewards to the main thread. Destroying a
 * VideoPlayerActivity sends a local broadcast.
 */
package com.norbelor.game.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.facebook.stetho.Stetho;
import com.norbelor.game.activity.VideoPlayerActivity;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.util.IncreaseUserBombsOrExperienceUtils;
import com.norbelor.sdk.realm.RealmManager;
import com.squareup.leakcanary.LeakCanary;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import java.util.Timer;
import java.util.TimerTask;

public class GameApplication extends Application {

    private static GameApplication instance = null;
    /**
     * Number of activities started but not yet stopped; a value above zero means an activity is
     * visible.
     */
    private int startedCount;
    /**
     * Activities created minus activities destroyed, also returned by getActivityCount.
     */
    public int activityCount;
    /**
     * Bound to the main looper, so post runs work on the UI thread; the timer thread uses it to
     * grant rewards.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Written by the timer thread every second and read on the main thread when the timer stops,
     * hence volatile.
     */
    private volatile long foregroundSeconds;
    private Activity currentActivity;

    public static GameApplication getInstance() {
        return instance;
    }

    public static void post(Runnable r) {
        mainHandler.post(r);
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            checkForegroundTiming();
            // Set after the timing check. On stop it is cleared only if the stopping activity is
            // still current, since the next activity may have started first.
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            checkForegroundTiming();
            if (currentActivity == activity) currentActivity = null;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
            if (activity instanceof VideoPlayerActivity) {
                // Receivers registered with LocalBroadcastManager for this action learn that the
                // player activity was destroyed.
                LocalBroadcastManager.getInstance(GameApplication.this.getApplicationContext()).sendBroadcast(new
                        Intent("action.VideoPlayerActivity.Destroyed"));
            }
        }
    };

    private void checkForegroundTiming() {
        // Timing runs only while in the foreground with a logged-in user. Otherwise a running
        // timer stops and saves the count.
        if (startedCount > 0 && GameVideoFacade.shareInstance().currentUser != null) {
            // Both fields null means no timer has run since the last stopTimer. Once the task
            // cancels itself past an hour, both fields stay set, so no new timer starts until the
            // app leaves the foreground.
            if (timer == null && timerTask == null) {
                foregroundSeconds = AppSettings.getForegroundTimeToday(this);
                // A saved count of an hour or more starts no timer. A count of 1790 resumes, and
                // ten ticks later it reaches 1800, which grants the 30-minute reward.
                if (foregroundSeconds < 1 * 60 * 60) {
                    startTimer();
                }
            }
        } else if (timer != null) {
            stopTimer();
            // Saved after stopping, so the next getForegroundTimeToday resumes from this value.
            AppSettings.setForegroundTimeToday(this, foregroundSeconds);
        }
    }

    // Counts foreground seconds and grants rewards at 10, 30 and 60 minutes of use per day.
    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The count rises by exactly one per tick, so each equality test below fires its
                // reward once.
                foregroundSeconds++;
                if (foregroundSeconds == 10 * 60) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            IncreaseUserBombsOrExperienceUtils.increase(10);
                        }
                    });
                } else if (foregroundSeconds == 30 * 60) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            IncreaseUserBombsOrExperienceUtils.increase(30);
                        }
                    });
                } else if (foregroundSeconds == 1 * 60 * 60) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            IncreaseUserBombsOrExperienceUtils.increase(60);
                        }
                    });
                } else if (foregroundSeconds > 1 * 60 * 60){
                    // Past an hour the count is saved and only the task is cancelled; the Timer
                    // and both fields remain.
                    AppSettings.setForegroundTimeToday(GameApplication.this, foregroundSeconds);
                    cancel();
                }
            }
        };
        // The first tick runs at once, then one runs every 1000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public int getActivityCount() {
        return activityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for anything initialised below, such as
        // AppSettings.isNewDay.
        instance = this;

        LeakCanary.install(this);
        CustomActivityOnCrash.install(this);
        // No error activity is launched while the app is in the background, and error details are
        // shown when one is.
        CustomActivityOnCrash.setLaunchErrorActivityWhenInBackground(false);
        CustomActivityOnCrash.setShowErrorDetails(true);

        RealmManager.init(this);

        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(RealmInspectorModulesProvider.builder(this).build())
                        .build());

        Stetho.initializeWithDefaults(this);

        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
