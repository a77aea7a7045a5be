/*
 * Robolectric test of SearchActivity against the backend that Jobs starts. query types a text,
 * sends the search action and waits for the screen's progress view to hide. tab switches the
 * ViewPager and reads that tab's RecyclerView from the pager adapter's fragment. The test builds a
 * searchable user, follows and unfollows from the user tab, checks that the first row of each tab
 * opens its screen, and then checks the empty and network-error states. n, taken from
 * System.nanoTime, keeps names and queries unique to this run.
 */
package com.norbelor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.adapter.VideoFragmentPagerAdapter;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.domain.repository.network.http.HttpConstants;
import com.norbelor.game.support.Jobs;
import com.norbelor.game.support.Jobs.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Searching (SearchActivity) against the stand-in backend: the four result tabs, their states,
 * opening results and following from the user tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private final String n = Long.toString(System.nanoTime());
    /**
     * Set inside the test once the activity is built; the helpers below read them and must not run
     * before that.
     */
    private SearchActivity search;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Jobs.startBackend();
    }

    private void query(String text) throws InterruptedException {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(text);
        // The editor's search action starts the query, as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits on the progress view inside the screen's loading layout, not on the layout itself.
        // That layout stays shown when an error comes back.
        Jobs.waitFor("the results", () -> !screenLoading().findViewById(R.id.loading).isShown());
    }

    /** The screen's own loading layout (each tab has one too). */
    private View screenLoading() {
        // Found by position: the loading layout is the second child of the history view's parent.
        // Reordering those children breaks this lookup.
        return ((ViewGroup) search.findViewById(R.id.search_history_view).getParent()).getChildAt(1);
    }

    /** The tab's list, shown and laid out. */
    private RecyclerView tab(int index) {
        // Switches without animation and idles the main looper for 100 ms, so the fragment's view
        // exists and its list is laid out before it is read.
        pager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return ((VideoFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recyclerView);
    }

    private String opened(View row) {
        row.performClick();
        // getNextStartedActivity takes the intent off the queue, so each call reports only the
        // activity started by its own click.
        return shadowOf(search).getNextStartedActivity().getComponent().getClassName();
    }

    private String followLabel() {
        // The follow button on the first row of tab 2, the user tab.
        return ((TextView) tab(2).getChildAt(0).findViewById(R.id.btn_follow)).getText().toString();
    }

    private int fans(UserModel user) throws InterruptedException {
        Reply<UserModel> detail = new Reply<>();
        // The fan count comes from the server through the facade, not from what the list shows.
        GameVideoFacade.shareInstance().loadOtherUserDetail(user, detail);
        return detail.await().getFansCount();
    }

    @Test
    public void fillsTheTabsOpensResultsAndFollowsFromTheUserTab() throws Exception {
        // The found user is created and then signed out, so the search runs signed out and the
        // follow tap below has to ask for a sign-in.
        UserModel found = Jobs.signIn("t12-found-" + n, "Headshot Fan t12x" + n);
        Jobs.signOut();
        search = Robolectric.setupActivity(SearchActivity.class);
        pager = search.findViewById(R.id.view_pager);

        // only users match: their tab comes first
        query("t12x" + n);
        assertEquals(2, pager.getCurrentItem());

        // signed out, following signs in first; then the users are searched again for that
        // user, who had followed this one before
        tab(2).getChildAt(0).findViewById(R.id.btn_follow).performClick();
        Intent login = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in and the follow go through Jobs and the facade while LoginActivity never
        // runs. Handing its result back to the search is what tells the search that a sign-in
        // happened.
        Jobs.signIn("t12-fan-" + n, "Fan " + n);
        Reply<String> before = new Reply<>();
        GameVideoFacade.shareInstance().following(found, before);
        before.await();
        // This is the result code that LoginJobTest expects LoginActivity to set after a
        // successful sign-in.
        shadowOf(search).receiveResult(login, 101, null);
        Jobs.waitFor("the users searched again", () -> followLabel().equals("Unfollow"));
        tab(2).getChildAt(0).findViewById(R.id.btn_follow).performClick();
        // The unfollowed label is "+", a tab, then "Follow". The server's fan count for found goes
        // 1, 0, 1 across these taps.
        Jobs.waitFor("unfollowing", () -> followLabel().equals("+\tFollow"));
        assertEquals(0, fans(found));
        tab(2).getChildAt(0).findViewById(R.id.btn_follow).performClick();
        Jobs.waitFor("following", () -> followLabel().equals("Unfollow"));
        assertEquals(1, fans(found));

        // one query fills all four tabs, and each result opens its screen
        query("headshot");
        // every tab shows whole, none cut by the bar's edges
        ViewGroup tabs = search.findViewById(R.id.tags_layout);
        for (int i = 0; i < tabs.getChildCount(); i++)
            assertTrue(tabs.getChildAt(i).getTop() >= tabs.getPaddingTop()
                    && tabs.getChildAt(i).getBottom() <= tabs.getHeight() - tabs.getPaddingBottom());
        // Each tab needs at least one row here, since getChildAt(0) on an empty list gives null.
        assertEquals(VideoPlayerActivity.class.getName(), opened(tab(0).getChildAt(0)));
        assertEquals(ChallengeDetailActivity.class.getName(), opened(tab(1).getChildAt(0)));
        assertEquals(UserProfileActivity.class.getName(), opened(tab(2).getChildAt(0)));
        assertEquals(TagActivity.class.getName(), opened(tab(3).getChildAt(0)));

        // The run's unique suffix matches nothing. The tag tab's own error view, found through the
        // list's parent, shows the empty message.
        query("nothing" + n);
        assertEquals("Nothing found", ((TextView) ((View) tab(3).getParent()).findViewById(R.id.error_content)).getText().toString());
        assertEquals(0, tab(3).getAdapter().getItemCount());

        String api = HttpConstants.apiBaseUrl;
        // The base URL is swapped only for this query, where a failed request is expected. finally
        // restores it even if the wait fails, so later requests reach the backend again.
        HttpConstants.apiBaseUrl = "http://127.0.0.1:9/api/v1";
        try {
            query("headshot");
        } finally {
            HttpConstants.apiBaseUrl = api;
        }
        // After a failed query the screen's loading layout stays shown with the error text, and
        // the history view is hidden.
        View error = screenLoading();
        assertTrue(error.isShown());
        assertEquals("Network error", ((TextView) error.findViewById(R.id.error_content)).getText().toString());
        assertFalse(search.findViewById(R.id.search_history_view).isShown());

        // Cleanup: deletes the signed-in fan, then signs in as found by its third-party id and
        // name and deletes that account as well.
        Jobs.deleteAccount();
        Jobs.signIn(found.getThirdId(), found.getName());
        Jobs.deleteAccount();
    }
}
