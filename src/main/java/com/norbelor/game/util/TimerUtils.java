/*
 * Posts an empty Handler message with a chosen what code after a delay and then every period,
 * driven by a java.util.Timer, and stops itself after a set number of runs. Each start schedules a
 * fresh Timer with the values held at that moment, so setMessageWhat, setSchedule and
 * setRepeatLimit go before start. Start also cancels any previous timer and resets the count.
 * Timer.schedule rejects a negative delay or a non-positive period, and that exception is
 * swallowed, so a positive period is needed for anything to run.
 */
package com.norbelor.game.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {

    private Timer timer;
    private TimerTask timerTask;

    private Handler handler;
    private int messageWhat;
    private long delay;
    private long period;

    /**
     * Counts the runs before the timer cancels itself. A negative value means it runs until stop,
     * and 0 stops after the first run just like 1.
     */
    private int repeatLimit = 1;
    private int runCount = 0;

    public TimerUtils() {

    }

    /**
     * Without a handler, runs still count toward the repeat limit but post nothing.
     */
    public TimerUtils(Handler handler) {
        this.handler = handler;
    }

    /**
     * true cancels any running timer and schedules a new one, resetting the run count; false only
     * cancels. Synchronized with the timer's runs, which may be under way on the timer thread.
     */
    private synchronized void updateTimer(boolean create) {
        if (create) {
            runCount = 0;
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if(timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            } catch (Exception e) {

            }

            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (TimerUtils.this) {
                        // A run of a timer that was replaced or cancelled meanwhile does nothing.
                        if (timerTask != this) {
                            return;
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(messageWhat);
                        }
                        ++runCount;
                        // With a limit of 3, the third run brings runCount to 3 and cancels. The
                        // nested updateTimer call re-enters the monitor this thread already holds.
                        if (runCount >= repeatLimit && repeatLimit >= 0) {
                            updateTimer(false);
                        }
                    }
                }
            };

            try {
                timer.schedule(timerTask, delay, period);

            } catch (Exception e) {

            }
        } else {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if(timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            } catch (Exception e) {

            }
        }
    }

    public void start() {
        updateTimer(true);
    }

    public void setMessageWhat(int messageWhat) {
        this.messageWhat = messageWhat;
    }

    public void setSchedule(long delay, long period) {
        this.delay = delay;
        this.period = period;
    }

    public void stop() {
        updateTimer(false);
    }

    public void setRepeatLimit(int repeat) {
        this.repeatLimit = repeat;
    }
}
