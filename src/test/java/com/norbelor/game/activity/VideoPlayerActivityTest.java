/*
 * Exercises the video player screen against a local backend. setUp starts the backend and reports
 * a connected wifi network, and open launches the player from a search screen and waits until
 * either the title or the screen's retry button shows. The first test plays the clip through
 * Robolectric's MediaPlayer, then checks bombs, comments, sharing, the links to the author,
 * challenge and tag, and the switch to a related video. The second test checks bomb error
 * messages, the tip shown on the first visit only, retry after a failed load, and comment paging.
 * Facade calls awaited through Reply confirm on the backend what the screen shows.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.CommentModel;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.entity.support.PageModel;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.support.Jobs.Reply;
import com.norbelor.game.view.recyclerview.RecyclerViewExt;
import com.norbelor.game.view.widget.AnomalyTextview;
import com.norbelor.sdk.videoplayer.HolaCustomPlayer;
import com.norbelor.sdk.videoplayer.JZVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZMediaManager;
import standin.backend.StandInBackend;

/**
 * Playing a video (VideoPlayerActivity) against the stand-in backend; the decoder is
 * Robolectric's MediaPlayer and the player's surface is handed over as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own suffix for unique ids
     * and names.
     */
    private final String n = Long.toString(System.nanoTime());

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
        // on wifi, where the player starts by itself
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is set before any activity is built, so the player finds the wifi connection when
        // it starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the player as the search results do, and waits for the video's detail. */
    private VideoPlayerActivity open(VideoModel video) throws InterruptedException {
        // The search screen only serves as the starting activity, and the intent it starts is
        // taken from the application's shadow.
        ActivityJumpHelper.startVideoPlayerFromEnum(Robolectric.setupActivity(SearchActivity.class), DataFromEnum.RELATED, video);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Either condition ends the wait, so a load that is expected to fail still returns, and
        // callers check which one happened.
        Jobs.waitFor("the video's detail", () -> text(player, R.id.videoplayer_title).length() > 0
                || retry(player).isShown());
        return player;
    }

    /** The screen's retry button (the player has one of the same id). */
    private static View retry(VideoPlayerActivity player) {
        return player.findViewById(R.id.loading_layout).findViewById(R.id.retry_btn);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view finds ids anywhere in the window.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Each call takes the next recorded start, so the asserts must come in the same order as the
     * taps that start activities.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Dialog openCommentBox(VideoPlayerActivity player) throws InterruptedException {
        player.findViewById(R.id.videoplayer_comments_text).performClick();
        // settle runs the click's work first, so the dialog returned is the one this click opened.
        Jobs.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsAVideoAndTakesBombsCommentsSharesAndOpenings() throws Exception {
        UserModel author = Jobs.signIn("t12-author-" + n, "Author " + n);
        VideoModel posted = Jobs.postVideo("t12 clip " + n, "1", "FPS", "Headshot");
        // Signing out makes the first half of the test run as a signed-out viewer.
        Jobs.signOut();

        VideoPlayerActivity player = open(posted);
        assertEquals("t12 clip " + n, text(player, R.id.videoplayer_title));
        assertEquals("Author " + n, text(player, R.id.videoplayer_author_name));
        assertEquals("Just now", text(player, R.id.videoplayer_upload_time));
        assertEquals("Challenge: Headshot Heroes", text(player, R.id.videoplayer_challange_title));
        ViewGroup tags = player.findViewById(R.id.videoplayer_tags_layout);
        // Tags are laid out in the order they were posted, so child 1 is "Headshot" and child 0,
        // tapped later, is "FPS".
        assertEquals("Headshot", ((AnomalyTextview) tags.getChildAt(1)).getText());

        // the device's decoder plays it once the surface is there
        HolaCustomPlayer videoPlayer = player.findViewById(R.id.videoplayer);
        // A 2000 ms clip with no preparation delay, with rendering start reported 1 ms into
        // playback.
        ShadowMediaPlayer.MediaInfo decoded = new ShadowMediaPlayer.MediaInfo(2000, 0);
        decoded.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Registered under the video's download URL, so the player's data source matches this
        // media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(posted.getDownloadUrl()), decoded);
        // The surface callback is fired by hand as a device would fire it, and playback starts
        // only after it.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        Jobs.waitFor("playback", () -> {
            // Idling inside the condition delivers the MediaPlayer's scheduled events between
            // polls.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
        });

        // signed out, bombing and sending open sign-in; the typed text stays
        player.findViewById(R.id.videoplayer_bangbang_num_click).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        Dialog box = openCommentBox(player);
        ((TextView) box.findViewById(R.id.comments_edit)).setText("gg " + n);
        box.findViewById(R.id.comments_send_icon).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // The comment field on the screen keeps the draft that could not be sent.
        assertEquals("gg " + n, text(player, R.id.videoplayer_comments_text));

        Jobs.signIn("t12-viewer-" + n, "Viewer " + n);
        player.findViewById(R.id.videoplayer_bangbang_num_click).performClick();
        Jobs.waitFor("the new bomb count", () -> text(player, R.id.videoplayer_bangbang_num_txt).equals("1"));
        player.findViewById(R.id.videoplayer_bangbang_num_click).performClick(); // a second tap sends nothing
        Jobs.settle();
        box = openCommentBox(player);
        // The draft comes back into the reopened box, so the signed-in send uses the same text.
        assertEquals("gg " + n, text(box.getWindow().getDecorView(), R.id.comments_edit));
        box.findViewById(R.id.comments_send_icon).performClick();
        Jobs.waitFor("the sent comment", () -> "Comment sent".equals(ShadowToast.getTextOfLatestToast()));
        Reply<VideoModel> detail = new Reply<>();
        GameVideoFacade.shareInstance().loadingVideoDetail(posted, detail);
        // A count of 1 after two taps confirms that the second tap was not counted.
        assertEquals(1, detail.await().getBombCount());
        Reply<ArrayList<CommentModel>> comments = new Reply<>();
        // detail.data is the detail loaded just above, so the comment query uses the backend's
        // copy of the video.
        GameVideoFacade.shareInstance().loadingVideoComments(detail.data, 0, 20, Jobs.list(comments));
        assertEquals("gg " + n, comments.await().get(0).getContent());

        videoPlayer.shareButton.performClick();
        // peek does not consume the start, so the following started() call still returns the
        // chooser.
        Jobs.waitFor("the share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The chooser carries the actual share intent under EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("t12 clip " + n + " https://"));

        player.findViewById(R.id.videoplayer_author_head).performClick();
        assertEquals(UserProfileActivity.class.getName(), started().getComponent().getClassName());
        // The author is handed to the profile screen through the facade's extras under this key.
        UserModel opened = GameVideoFacade.shareInstance().getExtra(player.getString(R.string.key_user_model));
        assertEquals(author.getThirdId(), opened.getThirdId());
        player.findViewById(R.id.videoplayer_challange_layout).performClick();
        assertEquals(ChallengeDetailActivity.class.getName(), started().getComponent().getClassName());
        Jobs.tap(tags.getChildAt(0));
        assertEquals(TagActivity.class.getName(), started().getComponent().getClassName());
        // The tag is handed over under the "action_to_tag" key.
        assertEquals("FPS", GameVideoFacade.shareInstance().<TagModel>getExtra("action_to_tag").realmGet$title());

        // at the end the first related video plays next
        Reply<ArrayList<VideoModel>> related = new Reply<>();
        GameVideoFacade.shareInstance().loadingVideoRelatives(posted, new DataFromEnum.VideoRelative(DataFromEnum.RELATED), 0, 20, Jobs.list(related));
        String next = related.await().get(0).getTitle();
        // Three seconds is longer than the 2000 ms clip, so completion fires and the player moves
        // on to the related video.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Jobs.waitFor("the next video", () -> text(player, R.id.videoplayer_title).equals(next));

        // Deletes the viewer first, then signs in as the author to delete that account.
        Jobs.deleteAccount();
        Jobs.signIn(author.getThirdId(), author.getName());
        Jobs.deleteAccount();
    }

    @Test
    public void showsBombErrorsRetriesAFailedLoadTipsOnceAndPagesComments() throws Exception {
        Jobs.signIn("t12-bomber-" + n, "Bomber " + n);
        VideoModel own = Jobs.postVideo("t12 own " + n, "1");
        // 21 comments is one more than the 20-row page, so the second page holds exactly one.
        for (int i = 0; i < 21; i++) {
            Reply<String> comment = new Reply<>();
            GameVideoFacade.shareInstance().videoAddComment(own, "comment " + i, comment);
            comment.await();
        }
        // These collect the first ten videos of challenges 2 and 3, which the test calls paying
        // and over.
        Reply<PageModel<VideoModel>> over = new Reply<>(), paying = new Reply<>();
        GameVideoFacade.shareInstance().loadingChallengeHots(3, 0, 10, over);
        GameVideoFacade.shareInstance().loadingChallengeHots(2, 0, 10, paying);

        // the bomb tip on the first visit only
        VideoPlayerActivity player = open(paying.await().data.get(0));
        // The first open of any player shows the tip, so the latest dialog is that tip.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.dismiss();

        // a challenge whose bonus is paid out, then a user out of bombs
        View bomb = player.findViewById(R.id.videoplayer_bangbang_num_click);
        // Reads the backend's private static paid map by reflection, sets entry 2 to 1e9 for one
        // tap, and restores the previous value in finally even if the wait fails.
        @SuppressWarnings("unchecked")
        Map<Integer, Double> paid = (Map<Integer, Double>) field("paid").get(null);
        Double before = paid.put(2, 1e9);
        try {
            bomb.performClick();
            Jobs.waitFor("the bonus message", () -> "This challenge has no bonus".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            paid.put(2, before);
        }
        // Spends ten bombs directly through the facade, so the screen's next tap gets the no-bombs
        // message.
        for (int i = 0; i < 10; i++) {
            Reply<Integer> spent = new Reply<>();
            GameVideoFacade.shareInstance().videoAddBomb(own, spent);
            spent.await();
        }
        bomb.performClick();
        Jobs.waitFor("the no-bombs message", () -> "You have no bombs left".equals(ShadowToast.getTextOfLatestToast()));

        player = open(over.await().data.get(0));
        // The same dialog still being the latest shows that no new tip opened on the second visit.
        assertSame(tip, ShadowDialog.getLatestDialog());
        player.findViewById(R.id.videoplayer_bangbang_num_click).performClick();
        Jobs.waitFor("the over message", () -> "This challenge is over".equals(ShadowToast.getTextOfLatestToast()));

        String api = HttpConstants.apiBaseUrl;
        // The failing address is in place only while the player opens and is restored before the
        // retry, so the retry reaches the backend.
        HttpConstants.apiBaseUrl = "http://127.0.0.1:9/api/v1";
        VideoPlayerActivity retried = open(own);
        HttpConstants.apiBaseUrl = api;
        assertEquals("Network error", text(retried, R.id.error_content));
        retry(retried).performClick();
        Jobs.waitFor("the detail after retry", () -> text(retried, R.id.videoplayer_title).equals("t12 own " + n));

        // comments come 20 a page; the end of the list loads the next
        Jobs.tap(retried.findViewById(R.id.videoplayer_comments));
        ViewGroup pages = retried.findViewById(R.id.videoplayer_viewpager);
        RecyclerViewExt list = pages.getChildAt(1).findViewById(R.id.loadmore_recyclerview);
        // 20 is the first page; getPrimitiveAdapter is the one whose count is checked against the
        // number of comments.
        Jobs.waitFor("the first page", () -> list.getPrimitiveAdapter().getItemCount() == 20);
        Jobs.assertReadable(list.getChildAt(0), R.id.videoplayer_comments_item_username,
                R.id.videoplayer_comments_item_time, R.id.videoplayer_comments_item_comments);
        // Scrolling to the last position of the adapter the list shows reaches the end of the list
        // and asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Jobs.waitFor("the second page", () -> list.getPrimitiveAdapter().getItemCount() == 21);
        // each sent comment reloads the list from its first page (the load-more row is bound again)
        for (String sent : new String[] {"comment 21", "comment 22"}) {
            Dialog box = openCommentBox(retried);
            ((TextView) box.findViewById(R.id.comments_edit)).setText(sent);
            // Resetting the toasts makes the wait below see only this send's message.
            ShadowToast.reset();
            box.findViewById(R.id.comments_send_icon).performClick();
            // The reload starts again from the first page, so the count is checked as at least 20
            // rather than 22.
            Jobs.waitFor("the reloaded list", () -> "Comment sent".equals(ShadowToast.getTextOfLatestToast())
                    && list.getPrimitiveAdapter().getItemCount() >= 20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Only the bomber account was created in this test.
        Jobs.deleteAccount();
    }

    private static Field field(String name) throws Exception {
        // setAccessible allows reading the backend's private static fields, and get(null) works
        // because they are static.
        Field f = StandInBackend.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
