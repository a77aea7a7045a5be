/*
 * Drives a challenge's detail screen the way a user reaches it: tapChallenge opens the launcher's
 * home screen, waits for the feed, taps a challenge and hands the started intent to openChallenge,
 * which builds the detail activity from it. The tests read the header and the hot and new lists,
 * open videos into the player, check the rules dialog for each award type, recover from a failed
 * load, page the new list, and share a challenge and a video with a short link and with a long
 * one. The helpers share no state beyond the app's own singletons, the started-activity queue and
 * the backend that every test starts first.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.norbelor.game.R;
import com.norbelor.game.adapter.HotAndLatestVideoAdapter;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.util.ShareUtils;
import com.norbelor.game.view.dialog.Rules2Dialog;
import com.norbelor.game.view.dialog.RulesDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * A challenge's detail screen as a user reaches it from the launcher's feed, and sharing a
 * challenge and a video from there, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailJobTest {

    /**
     * Base URL of the started backend, kept so the long-link test can match the image address
     * built on it.
     */
    private String backend;

    /**
     * Runs before every test, so each one starts signed out against a running backend whatever an
     * earlier test did.
     */
    @Before
    public void startBackend() throws Exception {
        backend = Jobs.startBackend();
        Jobs.signOut();
    }

    /** Taps the feed's challenge at index on the launcher's screen; returns the intent the tap starts. */
    static Intent tapChallenge(int index) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ViewGroup feed = home.findViewById(R.id.recyclerView);
        // The feed fills after setup returns, so the row at index and its tilt_view may not exist
        // yet; waiting for both avoids a null tap.
        Jobs.waitFor("the challenge feed", () -> feed.getChildCount() > index
                && feed.getChildAt(index).findViewById(R.id.tilt_view) != null);
        feed.getChildAt(index).findViewById(R.id.tilt_view).performClick();
        // getNextStartedActivity consumes the queued intent, so the caller gets it exactly once
        // and later reads see only newer starts.
        return shadowOf(home).getNextStartedActivity();
    }

    static ChallengeDetailActivity openChallenge(int index) throws Exception {
        return Robolectric.buildActivity(ChallengeDetailActivity.class, tapChallenge(index)).setup().get();
    }

    /** The hot (page 0) or new (page 1) list. */
    static RecyclerView list(Activity detail, int page) {
        // Takes the pager's child at page as that page's view, so it relies on both pages being
        // created and kept in page order.
        return ((ViewGroup) detail.findViewById(R.id.vp_challenge_detail)).getChildAt(page).findViewById(R.id.lv_video);
    }

    static String text(View root, int id) {
        // Casts without checking: an id that is missing throws NullPointerException, and one that
        // is not a TextView throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void waitForLists(Activity detail) throws InterruptedException {
        // Both lists must have at least one row on screen before any test reads or taps them.
        Jobs.waitFor("the hot and new lists", () -> list(detail, 0).getChildCount() > 0 && list(detail, 1).getChildCount() > 0);
    }

    /** Opens the video a view opens; returns the player intent. */
    static Intent open(Activity detail, View view) {
        view.performClick();
        // Consumes the started intent; a tap that starts nothing leaves it null and fails on
        // getComponent, and any other screen fails the assertion.
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return player;
    }

    static VideoModel openedVideo() {
        // Reads the video from the facade's extras under key_video_model, not from the intent, so
        // it is whatever the last tap stored there.
        return GameVideoFacade.shareInstance().getExtra(RuntimeEnvironment.getApplication().getString(R.string.key_video_model));
    }

    @Test
    public void showsAChallengeAndOpensItsVideos() throws Exception {
        // Challenge 0 has award type 0, a $500 pool and three ranked videos shown in the header.
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        assertEquals("$500", text(detail, R.id.tv_total_bonus));
        assertTrue(detail.findViewById(R.id.img_add).isClickable());
        assertEquals("Triple headshot at long range", text(detail, R.id.tv_first_describe));
        assertEquals("Flick shot through smoke", text(detail, R.id.tv_second_describe));
        assertEquals("Headshot from the helicopter", text(detail, R.id.tv_third_describe));
        assertEquals("Mia Blaze", text(detail, R.id.tv_third_user_name));

        open(detail, detail.findViewById(R.id.img_third));
        assertEquals("Headshot from the helicopter", openedVideo().getTitle());
        // The second laid-out row of the hot list, page 0; its texts must be readable before the
        // test taps it.
        View hotRow = list(detail, 0).getChildAt(1);
        Jobs.assertReadable(hotRow, R.id.tv_describe, R.id.tv_user_name, R.id.tv_boom_times);
        Intent player = open(detail, hotRow);
        assertEquals(text(hotRow, R.id.tv_describe), openedVideo().getTitle());
        // The extra carries a DataFromEnum.VideoRelative whose source names the list the video was
        // opened from, HOT here and NEW below.
        assertEquals(DataFromEnum.HOT, ((DataFromEnum.VideoRelative) player.getSerializableExtra("action.videoplayer.from")).source);

        // the tab takes a tap inside its slanted shape, as a user gives it, and not one in the
        // corner its slant cuts off
        View newTab = detail.findViewById(R.id.v_new);
        Jobs.tap(newTab, 1, 1);
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.vp_challenge_detail)).getCurrentItem());
        // The plain tap lands inside the slanted shape and moves the pager to the new list, page
        // 1.
        Jobs.tap(newTab);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_challenge_detail)).getCurrentItem());
        View newRow = list(detail, 1).getChildAt(0);
        player = open(detail, newRow);
        assertEquals(text(newRow, R.id.tv_describe), openedVideo().getTitle());
        assertEquals(DataFromEnum.NEW, ((DataFromEnum.VideoRelative) player.getSerializableExtra("action.videoplayer.from")).source);

        detail.findViewById(R.id.img_search).performClick();
        // The search icon starts SearchActivity; the intent is consumed here.
        assertEquals(SearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerFollowsAwardTypeAndDates() throws Exception {
        // award type 0: the pool split among the top three and the rest
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        // Tapping the bonus opens the dialog that matches the award type: RulesDialog for type 0
        // and Rules2Dialog for type 1.
        detail.findViewById(R.id.container_total_bonus).performClick();
        Jobs.waitFor("the rules", () -> ShadowDialog.getLatestDialog() instanceof RulesDialog);
        Dialog rules = ShadowDialog.getLatestDialog();
        // The split traced on the $500 pool: 50% gives $250, and the second and third sums, $150
        // and $75, are 30% and 15% of the same pool.
        assertEquals("50%", text(rules.getWindow().getDecorView(), R.id.tv_first_percent));
        assertEquals("$250", text(rules.getWindow().getDecorView(), R.id.tv_first_bonus));
        assertEquals("$150", text(rules.getWindow().getDecorView(), R.id.tv_second_bonus));
        assertEquals("$75", text(rules.getWindow().getDecorView(), R.id.tv_third_bonus));
        // Dismissed so that the next waitFor sees the new dialog and not this one.
        rules.dismiss();

        // award type 1: a sum per bomb
        detail = openChallenge(1);
        waitForLists(detail);
        detail.findViewById(R.id.container_total_bonus).performClick();
        Jobs.waitFor("the rules", () -> ShadowDialog.getLatestDialog() instanceof Rules2Dialog);
        // Award type 1 shows a sum per bomb, $0.1, next to the challenge's own $200 pool.
        assertEquals("$0.1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_rule2_bonus));
        assertEquals("$200", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_total_bonus));

        // an ended challenge takes no new videos
        detail = openChallenge(2);
        waitForLists(detail);
        // Challenge 2 has ended, so its add button must not take taps.
        assertFalse(detail.findViewById(R.id.img_add).isClickable());
    }

    @Test
    public void retriesAfterANetworkFailure() throws Exception {
        // The tap is made first, while the base URL still works, so the home feed loads and only
        // the detail screen's request meets the bad URL.
        Intent tap = tapChallenge(0);
        String api = HttpConstants.apiBaseUrl;
        ChallengeDetailActivity detail;
        try {
            // Loopback port 1 is expected to refuse the connection, so the detail screen's load
            // fails and shows its error.
            HttpConstants.apiBaseUrl = "http://127.0.0.1:1/api/v1";
            detail = Robolectric.buildActivity(ChallengeDetailActivity.class, tap).setup().get();
            View error = detail.findViewById(R.id.contaner_error);
            Jobs.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
            assertEquals(detail.getString(R.string.error_net), text(detail, R.id.tv_error));
        } finally {
            // Restored in finally, so a failed wait cannot leave later tests pointed at the closed
            // port.
            HttpConstants.apiBaseUrl = api;
        }
        ((ViewGroup) detail.findViewById(R.id.contaner_error)).getChildAt(1).performClick();
        waitForLists(detail);
        assertEquals(View.GONE, detail.findViewById(R.id.contaner_error).getVisibility());
        // After the retry the header matches the first test's, so the failed load left nothing
        // behind.
        assertEquals("$500", text(detail, R.id.tv_total_bonus));
    }

    @Test
    public void newListLoadsTheNextPageAtItsEnd() throws Exception {
        // The nanoTime suffix gives each run a new account, so videos posted by earlier runs are
        // never this user's.
        Jobs.signIn("detail-pages-" + System.nanoTime(), "Page Turner");
        // Posted in order, so "Page clip 6" is the newest and must head the new list.
        for (int i = 0; i < 7; i++)
            Jobs.postVideo("Page clip " + i, "1", "Paging");
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        RecyclerView list = list(detail, 1);
        HotAndLatestVideoAdapter adapter = (HotAndLatestVideoAdapter) list.getAdapter();
        // 10 is one page; the seven new clips push older videos past the first page.
        assertEquals(10, adapter.getItemCount());
        assertEquals("Page clip 6", adapter.getVideos().get(0).getTitle());

        // the next page fails (backend down) and comes at the next end of the list
        String api = HttpConstants.apiBaseUrl;
        // Loopback port 9 makes the next page's request fail, which the screen reports with a
        // toast.
        HttpConstants.apiBaseUrl = "http://127.0.0.1:9/api/v1";
        // Position 9 is the last of the 10 rows; reaching it starts the next page's load.
        list.scrollToPosition(9);
        Jobs.waitFor("the failure's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        HttpConstants.apiBaseUrl = api;
        // Scrolling away and back is needed because the load starts on reaching the end, not on
        // staying there.
        list.scrollToPosition(0);
        Jobs.settle();
        list.scrollToPosition(9);
        // The wait ends only when the list has grown past 10 and no null item remains in the
        // adapter's videos.
        Jobs.waitFor("the second page", () -> adapter.getItemCount() > 10 && !adapter.getVideos().contains(null));
        // to the end: the oldest video comes last, once, and the list then stops growing
        for (int count = 0; count < adapter.getItemCount(); Jobs.settle()) {
            count = adapter.getItemCount();
            list.scrollToPosition(count - 1);
        }
        assertFalse(adapter.getVideos().contains(null));
        // Challenge 0's top video is the oldest, so it must come last, after every page has
        // loaded.
        assertEquals("Triple headshot at long range", adapter.getVideos().get(adapter.getItemCount() - 1).getTitle());
        // The set is as large as the list, so no video appears twice by VideoModel's equals and
        // hashCode.
        assertEquals(adapter.getItemCount(), new java.util.HashSet<>(adapter.getVideos()).size());
    }

    /** The text the chooser the share started was given, with the chooser consumed. */
    static String sharedText(Activity activity) throws InterruptedException {
        // peek leaves the intent queued until the chooser is there; getNextStartedActivity then
        // consumes it.
        Jobs.waitFor("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through ACTION_CHOOSER, which wraps the send intent; the text sits in
        // that inner intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The deep link a shared link opens the app with. */
    static String deepLink(String link) {
        // getResult throws IllegalStateException unless the task has already completed, so this
        // resolves the link without waiting.
        return FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .getResult().getLink().toString();
    }

    @Test
    public void sharesAChallengeAndAVideo() throws Exception {
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        detail.findViewById(R.id.img_share).performClick();
        String text = sharedText(detail);
        // Challenge text is the title, one space and the link; the prefix's length cuts the link
        // out for deepLink.
        assertTrue(text, text.startsWith("Headshot Heroes https://your-app-id.app.goo.gl/"));
        assertEquals("https://www.share-site.example/activity/1", deepLink(text.substring("Headshot Heroes ".length())));

        // The player is built from the intent of tapping the first video, so openedVideo is the
        // video being shared.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                open(detail, detail.findViewById(R.id.img_first_gradient))).setup().get();
        ShareUtils.shareVideo(player, openedVideo());
        text = sharedText(player);
        assertTrue(text, text.startsWith("Triple headshot at long range https://"));
        // A video's deep link ends in its id, unlike the challenge's fixed path.
        assertEquals("https://www.share-site.example/video/" + openedVideo().getId(),
                deepLink(text.substring("Triple headshot at long range ".length())));
    }

    /** Dynamic Links without a short link: the shortening fails. */
    @Implements(DynamicLink.Builder.class)
    public static class ShadowNoShortLink {
        @Implementation
        protected Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.forException(new IOException("no network"));
        }
    }

    @Test
    @Config(shadows = ShadowNoShortLink.class)
    public void sharesTheLongLinkWithoutAShortOne() throws Exception {
        ChallengeDetailActivity detail = openChallenge(0);
        waitForLists(detail);
        detail.findViewById(R.id.img_share).performClick();
        String text = sharedText(detail);
        assertTrue(text, text.startsWith("Headshot Heroes https://your-app-id.app.goo.gl/?"));
        Uri longLink = Uri.parse(text.substring("Headshot Heroes ".length()));
        assertEquals("https://www.share-site.example/activity/1", longLink.getQueryParameter("link"));
        // The long link carries the deep link in its link parameter and, in si, an image address
        // on the started backend.
        assertEquals(backend + "/img/673ab7.png", longLink.getQueryParameter("si"));
    }
}
