/*
 * Robolectric test of a tag's video list. It posts 21 tagged videos, finds the tag through
 * SearchActivity's tag tab and builds TagActivity from the intent that the tapped row started. It
 * then checks the toolbar title, the 20-row first page, a failed second-page load and its retry,
 * and that tapping a row opens the player with that video. Finally it leaves a fresh TagActivity
 * while its load is still pending. HttpConstants.apiBaseUrl is swapped to make loads fail and
 * restored afterwards.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.adapter.VideoFragmentPagerAdapter;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.view.recyclerview.RecyclerViewExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * A tag's videos (TagActivity with TagListFragment) against the stand-in backend, opened from the
 * tag's search result.
 */
@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    @Test
    public void listsATagsVideosPageByPageAndOpensOne() throws Exception {
        Jobs.startBackend();
        // A unique user owns the posts and is deleted at the end.
        Jobs.signIn("t12-tagger-" + System.nanoTime(), "Tagger");
        for (int i = 0; i < 21; i++)
            Jobs.postVideo("t12 tagged " + i, "1", "Speedrun");

        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("speedrun");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pager = search.findViewById(R.id.view_pager);
        // The results are in once the pager has an adapter.
        Jobs.waitFor("the tag found", () -> pager.getAdapter() != null);
        // Tab 3 is the tag tab. Idling 100 ms lets its fragment build and lay out its list before
        // the first row is tapped.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView tags = ((VideoFragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.recyclerView);
        tags.getChildAt(0).performClick();
        Intent tagIntent = shadowOf(search).getNextStartedActivity();
        // Built from the intent the search row started, as the system would start it.
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, tagIntent).setup().get();
        assertEquals("Speedrun", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        // 20 a page; the end of the list loads the next, and again after that load failed
        RecyclerViewExt list = activity.findViewById(R.id.loadmore_recyclerview);
        Jobs.waitFor("the first page", () -> list.getPrimitiveAdapter().getItemCount() == 20);
        String api = HttpConstants.apiBaseUrl;
        // With the base URL pointing at a port where requests are expected to fail, scrolling to
        // the end asks for the second page and that request fails. settle lets the failure come
        // back before the URL is restored.
        HttpConstants.apiBaseUrl = "http://127.0.0.1:9/api/v1";
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Jobs.settle();
        HttpConstants.apiBaseUrl = api;
        // Moving two list heights away from the end and back makes the list reach its end again,
        // which triggers the retry against the restored backend.
        list.scrollBy(0, -2 * list.getHeight());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // More than 20 rather than exactly 21, since other videos with this tag may already be on
        // the backend.
        Jobs.waitFor("the second page", () -> list.getPrimitiveAdapter().getItemCount() > 20);

        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = list.getChildAt(0);
        // The row's description, user name and boom count must be readable before it is tapped.
        Jobs.assertReadable(row, R.id.tv_describe, R.id.tv_user_name, R.id.tv_boom_times);
        row.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The tapped video reaches the player through the facade's extras under key_video_model,
        // not through the intent. Its title must match the row's description.
        VideoModel video = GameVideoFacade.shareInstance().getExtra(activity.getString(R.string.key_video_model));
        assertEquals(((TextView) row.findViewById(R.id.tv_describe)).getText().toString(), video.getTitle());

        // left before the videos' load fails (a backend that takes the request and then goes
        // away): the failure finds the screen gone
        try (ServerSocket gone = new ServerSocket(0)) {
            // The socket listens but never accepts, so the connection can sit in its backlog while
            // the request waits. The activity is destroyed meanwhile, and closing the socket at
            // the end of the try makes the request fail afterwards.
            HttpConstants.apiBaseUrl = "http://127.0.0.1:" + gone.getLocalPort() + "/api/v1";
            Robolectric.buildActivity(TagActivity.class, tagIntent).setup().pause().stop().destroy();
        }
        HttpConstants.apiBaseUrl = api;
        // settle gives the failed request time to come back after the screen was destroyed, before
        // the account is deleted.
        Jobs.settle();
        Jobs.deleteAccount();
    }
}
