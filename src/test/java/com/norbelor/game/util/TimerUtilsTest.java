package com.norbelor.game.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerUtilsTest {

    @Test
    public void stopsAfterRepeatLimitRuns() throws Exception {
        List<Integer> whats = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        TimerUtils timer = new TimerUtils(handler);
        timer.setMessageWhat(7);
        timer.setSchedule(0, 5);
        timer.setRepeatLimit(3);
        timer.start();
        for (int i = 0; i < 100 && whats.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7, 7, 7), whats);
    }
}
