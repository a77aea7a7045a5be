/*
 * Checks the launcher's home screen against a running backend, with openHome building HomeActivity
 * from the launcher intent. The signed-out test pages the challenge feed to its end, refreshes it
 * by a pull, and checks which screen each tap starts. The signed-in test shows the user in the
 * header, points the API at a closed port to bring up the retry screen, retries into a loaded
 * feed, and signs out to check that the header resets on resume. Each test starts the backend
 * itself, and base-URL changes are undone in finally blocks.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.support.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/** Job 1: the home screen (HomeActivity + HomeFragment) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * setup runs create, start and resume; the controller is returned so that a test can pause and
     * resume the screen later.
     */
    static ActivityController<HomeActivity> openHome() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps and consumes the started intent; a tap that starts nothing gives null and fails on
     * getComponent.
     */
    private static String opened(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** Signed out: the feed pages 10 at a time until a short page, pull-to-refresh reloads page 0, taps open screens. */
    @Test
    public void signedOutFeedPagesRefreshesAndOpensScreens() throws Exception {
        Jobs.startBackend();
        Jobs.signOut();
        HomeActivity home = openHome().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // 12 seeded challenges: a first page of 10 and the load-more row
        Jobs.waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("Log in", text(home.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_level_text).getVisibility());

        // reaching the load-more row loads page 1; its 2 challenges end the paging and empty the row
        list.scrollToPosition(10);
        // 13 is all 12 challenges plus the load-more row, now at position 12.
        Jobs.waitFor("the second page", () -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        Jobs.settle();
        // The load-more row stays in the list but holds no child views once paging has ended.
        assertEquals(0, ((ViewGroup) list.getLayoutManager().findViewByPosition(12)).getChildCount());

        // a pull on the list starts the refresh (enabled after the first load), which reloads page 0 alone
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
        list.scrollToPosition(0);
        // The list must be scrolled to its top, since SwipeRefreshLayout only starts a pull when
        // its child cannot scroll up.
        Jobs.settle();
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 400: a down event, 20 moves 20 pixels and 20 ms apart, then the up
        // event.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());
        // the spinner's end-of-animation call, which needs frames drawn on a device
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reads the private mListener field by reflection, so a support library that renames it
        // makes this throw NoSuchFieldException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh reloads page 0 alone, back to 11 rows, and stops the spinner.
        Jobs.waitFor("page 0 again", () -> list.getAdapter().getItemCount() == 11 && !refresh.isRefreshing());

        Jobs.settle();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tilt_view).performClick();
        assertEquals(ChallengeDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The tap stores the challenge in the facade's extras under key_challenge_model, and the
        // detail screen reads it from there.
        ChallengeModel tapped = GameVideoFacade.shareInstance().getExtra(home.getString(R.string.key_challenge_model));
        assertEquals("Headshot Heroes", tapped.getTitle());
        assertEquals(SearchActivity.class.getName(), opened(home, R.id.iv_search));
        assertEquals(MessageActivity.class.getName(), opened(home, R.id.iv_message));
        // Signed out, the user header opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), opened(home, R.id.user_info_layout));
    }

    /** Signed in: the header shows the user; with the backend down the retry screen comes up, and retry loads the feed. */
    @Test
    public void signedInHeaderAndRetryWhenTheBackendIsDown() throws Exception {
        Jobs.startBackend();
        UserModel user = Jobs.signIn("home-" + System.nanoTime(), "Hana Home");
        String api = HttpConstants.apiBaseUrl;
        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so connections to it should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpConstants.apiBaseUrl = "http://127.0.0.1:" + closedPort + "/api/v1";
        ActivityController<HomeActivity> controller;
        try {
            controller = openHome();
            View retry = controller.get().findViewById(R.id.retry_btn);
            // isShown is true only when the button and all its ancestors are visible.
            Jobs.waitFor("the retry screen", retry::isShown);
        } finally {
            // Restored before the retry tap, so the retry reaches the working backend.
            HttpConstants.apiBaseUrl = api;
        }
        HomeActivity home = controller.get();
        View screen = home.getWindow().getDecorView();
        assertEquals("Hana Home", text(screen, R.id.tv_user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_level_text).getVisibility());
        // The level shown is the signed-in user's level as a string.
        assertEquals(String.valueOf(user.getUserLevel()), text(screen, R.id.tv_user_level));

        home.findViewById(R.id.retry_btn).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Needs both 11 rows and the loading layout hidden, so the assertions below run on a
        // settled screen.
        Jobs.waitFor("the feed", () -> list.getAdapter().getItemCount() == 11 && !home.findViewById(R.id.loading_layout).isShown());

        // signed out on another screen: back on home, the header drops the user's picture too
        ImageView avatar = home.findViewById(R.id.iv_avatar);
        // Waits for the user's picture to load first, so the check after sign-out shows a real
        // change back to the default.
        Jobs.waitFor("the user's picture", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Jobs.signOut();
        // Pause then resume makes the screen read the signed-in user again, as when returning from
        // another screen.
        controller.pause().resume();
        Jobs.settle();
        assertEquals("Log in", text(screen, R.id.tv_user_name));
        // getCreatedFromResId confirms the avatar now comes from the default_user_avatar resource.
        assertEquals(R.drawable.default_user_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
