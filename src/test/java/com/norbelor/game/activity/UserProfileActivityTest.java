/*
 * Drives another user's profile screen from start to finish. It signs in a poster, who posts 21
 * videos, and then a visitor, and opens the poster's profile from a search screen holding only the
 * third id. It then follows and unfollows, pages the video list, opens a video, and checks that
 * the visitor's own profile leads to the account screen. The open helper takes the intent the jump
 * helper recorded on `from`, so `from` must be set before the first call. The fans helper reads
 * the follower count back through the facade to confirm the figures shown on screen.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.support.Jobs.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Another user's profile (UserProfileActivity) against the stand-in backend, opened as a push
 * opens it, with only the user's third id.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private SearchActivity from;

    /**
     * Only the third id is set, so the screen has to load the name and counts itself.
     */
    private UserProfileActivity open(String thirdId) {
        UserModel pushed = new UserModel();
        pushed.setThirdId(thirdId);
        ActivityJumpHelper.startUserProfile(from, pushed);
        return Robolectric.buildActivity(UserProfileActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(UserProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Blocks on the facade's reply, so the count comes from the backend rather than from the
     * screen's text.
     */
    private static int fans(UserModel user) throws InterruptedException {
        Reply<UserModel> detail = new Reply<>();
        GameVideoFacade.shareInstance().loadOtherUserDetail(user, detail);
        return detail.await().getFansCount();
    }

    @Test
    public void showsAUserFollowsAndUnfollowsAndPagesTheirVideos() throws Exception {
        Jobs.startBackend();
        // The nanoTime suffix keeps ids and names unique across runs against the same backend.
        String n = Long.toString(System.nanoTime());
        UserModel poster = Jobs.signIn("t12-poster-" + n, "Poster " + n);
        // 21 videos is one more than the 20-row first page, so the second page holds exactly one.
        for (int i = 0; i < 21; i++)
            Jobs.postVideo("t12 posted " + i, "1");
        // The visitor signs in last, so the visitor is the current user for the follow taps and
        // for the own-profile check.
        UserModel visitor = Jobs.signIn("t12-visitor-" + n, "Visitor " + n);
        from = Robolectric.setupActivity(SearchActivity.class);

        UserProfileActivity profile = open(poster.getThirdId());
        Jobs.waitFor("the user", () -> text(profile, R.id.tv_user_name).equals("Poster " + n));
        assertEquals("Followers 0", text(profile, R.id.tv_followers));
        profile.findViewById(R.id.btn_follow).performClick();
        Jobs.waitFor("following", () -> text(profile, R.id.btn_follow).equals("Unfollow"));
        assertEquals("Followers 1", text(profile, R.id.tv_followers));
        assertEquals(1, fans(poster));
        profile.findViewById(R.id.btn_follow).performClick();
        Jobs.waitFor("unfollowing", () -> text(profile, R.id.tv_followers).equals("Followers 0"));
        assertEquals(0, fans(poster));

        // 20 videos and a footer; the end of the list loads the rest
        RecyclerView list = profile.findViewById(R.id.recycler_view);
        // 20 + 1 is the first page of 20 videos plus the footer row.
        Jobs.waitFor("the first page", () -> list.getAdapter().getItemCount() == 20 + 1);
        list.scrollToPosition(20);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The count is 21 both before and after the second page arrives, so the view type at
        // position 20 is what tells the loaded video apart from the footer.
        Jobs.waitFor("the second page", () -> list.getAdapter().getItemCount() == 21 && list.getAdapter().getItemViewType(20) == 1);

        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Scrolling back and idling lays out the top row, so child 0 is the first video.
        list.getChildAt(0).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The player reads its video from the facade's extras under this string resource key, so
        // the test reads the same key.
        VideoModel video = GameVideoFacade.shareInstance().getExtra(profile.getString(R.string.key_video_model));
        assertEquals(poster.getThirdId(), video.getUser().getThirdId());

        // the signed-in user's own profile leads to the account screen
        UserProfileActivity own = open(visitor.getThirdId());
        Jobs.waitFor("the own profile", () -> text(own, R.id.btn_follow).equals("My account"));
        own.findViewById(R.id.btn_follow).performClick();
        assertEquals(UserAccountActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        // deleteAccount acts on the signed-in user, so the visitor is deleted first, then the
        // poster is signed in again and deleted.
        Jobs.deleteAccount();
        Jobs.signIn(poster.getThirdId(), poster.getName());
        Jobs.deleteAccount();
    }
}
