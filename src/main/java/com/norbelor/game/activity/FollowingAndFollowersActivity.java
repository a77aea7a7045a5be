/*
 * Shows a paged list of the signed-in user's followings or followers, chosen by the integer "type"
 * extra (1 or 2). onCreate fetches the first page through GameVideoFacade, and the scroll listener
 * fetches later pages when the last row is visible, no request is in flight, and the adapter holds
 * fewer rows than the user's following or fans count. offset, loading and the adapter's footer row
 * are shared by the four load methods: first-page loads reset offset and replace the list, while
 * later loads advance offset, append rows, and step offset back on failure.
 */
package com.norbelor.game.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.ToolbarActivity;
import com.norbelor.game.adapter.FollowingAndFollowersAdapter;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class FollowingAndFollowersActivity extends ToolbarActivity {
    /**
     * Set by getActivityReference at the start of every load; each success or failure callback
     * returns early when it is null or its referent is cleared.
     */
    public SoftReference<FollowingAndFollowersActivity> activityRef;
    /**
     * Page index: first-page loads reset it to 0, next-page loads advance it.
     */
    private int offset = 0;
    /**
     * Number of rows asked for per request; also the threshold that decides whether a footer
     * follows the first page.
     */
    private int pageSize = 20;
    /**
     * True from a next-page request's beginRequest until its success or failure, and keeps the
     * scroll listener from starting another page in the meantime.
     */
    private boolean loading;
    /**
     * Captured once in onCreate; its following and fans counts decide when paging stops.
     */
    private UserModel currentUser;
    /**
     * Read from the "type" extra; it stays 0 when there is no intent or no such extra, and 0
     * closes the activity.
     */
    private int listType;
    private final int typeFollowing = 1;
    private final int typeFollowers = 2;
    private FollowingAndFollowersAdapter adapter;
    private LinearLayout emptyOrErrorLayout;
    private ProgressBar progressBar;
    private TextView errorText;
    private Button retryButton;

    private void initViews() {
        RecyclerView followingAndFollowersRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        followingAndFollowersRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FollowingAndFollowersAdapter(this);
        followingAndFollowersRecycler.setAdapter(adapter);
        followingAndFollowersRecycler.addOnScrollListener(scrollListener);
        emptyOrErrorLayout = (LinearLayout) findViewById(R.id.layout_empty_or_error);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.tv_error_tip);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the first-page load for the current list, which resets offset to 0
                // and replaces whatever the adapter held.
                if (listType == typeFollowing)
                    loadFollowings();
                else if (listType == typeFollowers)
                    loadFollowers();
            }
        });
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // load the next page once the last item becomes visible
            if (listType == typeFollowing) {
                // Example: with 20 rows loaded and a following count of 45, 20 < 45 lets paging
                // continue; once the adapter reaches 45 rows, no more pages are requested.
                if (!loading && adapter.getItemCount() < currentUser.getFollowingCount()) {
                    // True when the last visible position is the final one, e.g. 21 items with
                    // position 20 visible.
                    if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                        loadMoreFollowings();
                    }
                }
            } else if (listType == typeFollowers) {
                if (!loading && adapter.getItemCount() < currentUser.getFansCount()) {
                    if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                        loadMoreFollowers();
                    }
                }
            }
        }
    };

    /**
     * Fetches the first page of followings. beginRequest shows the spinner inside the empty/error
     * panel; success either shows the empty message with retry or hides the panel; failure shows
     * the network error with retry. offset is reset before the request, so paging restarts from
     * page 0.
     */
    private void loadFollowings() {
        getActivityReference();
        offset = 0;
        GameVideoFacade.shareInstance().loadingUserFollowings(offset, pageSize, new DataRequestListener.ListDataListener<UserModel>() {
            @Override
            public void beginRequest() {
                emptyOrErrorLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(ArrayList<UserModel> users) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                if (users.size() == 0) {
                    emptyOrErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.load_empty);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    emptyOrErrorLayout.setVisibility(View.GONE);
                }
                adapter.setUsers(users, true);
                // A footer is added only when the total exceeds one page, e.g. 45 followings
                // against a page size of 20.
                if (currentUser.getFollowingCount() > pageSize)
                    adapter.addFooter();
                Log.e("user", "loadUserFollowing-success:" + users.size());
            }

            @Override
            public void failed(GameVideoException exception) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                emptyOrErrorLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.network_error);
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Log.e("user", "loadUserFollowing-failed:" + exception.getMessage());
            }
        });
    }

    /**
     * Same flow as loadFollowings but for fans, using getFansCount for the footer check and
     * passing false to setUsers.
     */
    private void loadFollowers() {
        getActivityReference();
        offset = 0;
        GameVideoFacade.shareInstance().loadingUserFans(offset, pageSize, new DataRequestListener.ListDataListener<UserModel>() {
            @Override
            public void beginRequest() {
                emptyOrErrorLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(ArrayList<UserModel> users) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                if (users.size() == 0) {
                    emptyOrErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.load_empty);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    emptyOrErrorLayout.setVisibility(View.GONE);
                }
                adapter.setUsers(users, false);
                if (currentUser.getFansCount() > pageSize)
                    adapter.addFooter();
                Log.e("user", "loadUserFollowers-success:" + users.size());
            }

            @Override
            public void failed(GameVideoException exception) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                emptyOrErrorLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.network_error);
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Log.e("user", "loadUserFollowers-failed:" + exception.getMessage());
            }
        });
    }

    /**
     * Fetches the next page of followings; because of the pre-increment, the first call after a
     * reset requests page 1.
     */
    private void loadMoreFollowings() {
        getActivityReference();
        GameVideoFacade.shareInstance().loadingUserFollowings(++offset, pageSize, new DataRequestListener.ListDataListener<UserModel>() {
            @Override
            public void beginRequest() {
                loading = true;
            }

            @Override
            public void success(ArrayList<UserModel> users) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                // The footer is removed before appending so new rows land after the last user, and
                // it is re-added only while the row count still falls short of the following
                // count.
                adapter.removeFooter();
                adapter.appendUsers(users);
                if (adapter.getItemCount() < currentUser.getFollowingCount()) {
                    adapter.addFooter();
                }
                loading = false;
                Log.e("user", "loadingFollowing-success:" + users.size());
            }

            @Override
            public void failed(GameVideoException exception) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                adapter.removeFooter();
                // On failure the page and the flag go back so a later scroll can try that page
                // again.
                offset--;
                loading = false;
                Log.e("user", "loadingFollowing-failed:" + exception.getMessage());
            }
        });
    }

    /**
     * Mirror of loadMoreFollowings for fans, bounded by getFansCount instead of the following
     * count.
     */
    private void loadMoreFollowers() {
        getActivityReference();
        GameVideoFacade.shareInstance().loadingUserFans(++offset, pageSize, new DataRequestListener.ListDataListener<UserModel>() {
            @Override
            public void beginRequest() {
                loading = true;
            }

            @Override
            public void success(ArrayList<UserModel> users) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                adapter.removeFooter();
                adapter.appendUsers(users);
                if (adapter.getItemCount() < currentUser.getFansCount()) {
                    adapter.addFooter();
                }
                loading = false;
                Log.e("user", "loadingFollowing-success:" + users.size());
            }

            @Override
            public void failed(GameVideoException exception) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                adapter.removeFooter();
                // Undoes the pre-increment, so the next scroll requests the same page again; e.g.
                // a failed page 2 leaves offset at 1.
                offset--;
                loading = false;
                Log.e("user", "loadingFollowing-failed:" + exception.getMessage());
            }
        });
    }

    /**
     * Reuses the existing soft reference while its referent lives; otherwise makes a new one to
     * this activity.
     */
    public FollowingAndFollowersActivity getActivityReference() {
        if (activityRef == null || activityRef.get() == null)
            activityRef = new SoftReference<>(this);
        return activityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_and_followers);
        currentUser = GameVideoFacade.shareInstance().currentUser;
        if (getIntent() != null)
            listType = getIntent().getIntExtra("type", 0);
        // Without a signed-in user or a list type, the activity closes before any views are set up
        // or any request is sent.
        if (currentUser == null || listType == 0) {
            finish();
            return;
        }
        initViews();
        // A type other than 1 or 2 passes the check above but sets no title and loads nothing.
        if (listType == typeFollowing) {
            setToolbarTitle(getString(R.string.following_label));
            loadFollowings();
        } else if (listType == typeFollowers) {
            setToolbarTitle(getString(R.string.followers_label));
            loadFollowers();
        }
    }
}
