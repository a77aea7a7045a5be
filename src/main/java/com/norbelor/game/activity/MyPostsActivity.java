/*
 * Shows the current user's videos in a paged RecyclerView. onCreate loads page 0. Scrolling to the
 * last item loads the next page while the adapter holds fewer items than the user's video count,
 * and loadingMore blocks overlapping requests. One shared layout shows the progress bar, the empty
 * or network-error text, and a retry button that reloads the first page. Callbacks reach the
 * activity through the SoftReference that rememberActivity sets.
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
import com.norbelor.game.adapter.MyPostsAdapter;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class MyPostsActivity extends ToolbarActivity {

    private MyPostsAdapter adapter;
    private UserModel userModel;
    /**
     * Set true when a next-page request begins and cleared when it succeeds or fails; the scroll
     * listener checks it.
     */
    private boolean loadingMore;
    /**
     * Zero-based page index sent to the server, with pageSize items per page.
     */
    private int page = 0;
    private int pageSize = 20;
    private LinearLayout emptyOrErrorLayout;
    private TextView errorText;
    private Button retryButton;
    private ProgressBar progressBar;
    public SoftReference<MyPostsActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);
        setToolbarTitle(null);
        // The user whose videos are listed; with no current user the activity finishes.
        userModel = GameVideoFacade.shareInstance().currentUser;
        if (userModel == null) {
            finish();
        }
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyPostsAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        emptyOrErrorLayout = (LinearLayout) findViewById(R.id.layout_empty_or_error);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.tv_error_tip);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
    }

    /**
     * Loads the first page of the current user's videos.
     */
    private void loadFirstPage() {
        rememberActivity();
        page = 0;
        // beginRequest shows the shared layout with only the progress bar, hiding any earlier
        // error text and retry button.
        GameVideoFacade.shareInstance().loadingUserVideos(userModel, 1, page, pageSize, new DataRequestListener.ListDataListener<VideoModel>() {
            @Override
            public void beginRequest() {
                emptyOrErrorLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void failed(GameVideoException e) {
                MyPostsActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null) {
                    emptyOrErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.network_error);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Log.e("user", "loadingUserVideos-failed:" + e.getMessage());
                }
            }

            @Override
            public void success(ArrayList<VideoModel> videoModels) {
                MyPostsActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null) {
                    // An empty first page shows the empty text with a retry button, which reloads
                    // from page 0.
                    if (videoModels.size() == 0) {
                        emptyOrErrorLayout.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.load_empty);
                        retryButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        emptyOrErrorLayout.setVisibility(View.GONE);
                    }

                    // setPosts replaces what is listed. The footer is added only when the user has
                    // more videos than one page holds: a count of 45 adds it, a count of 20 does
                    // not.
                    adapter.setPosts(videoModels);
                    if (userModel.getVideoCount() > pageSize)
                        adapter.addFooter();
                    Log.e("user", "loadingUserVideos-success:" + videoModels.size());
                }
            }
        });
    }

    /**
     * Loads the next page of the current user's videos.
     */
    private void loadMoreUserVideos() {
        rememberActivity();
        // page advances before the request and goes back on failure, so the next scroll asks for
        // the failed page again.
        GameVideoFacade.shareInstance().loadingUserVideos(userModel, 1, ++page, pageSize, new DataRequestListener.ListDataListener<VideoModel>() {
            @Override
            public void beginRequest() {
                loadingMore = true;
            }

            @Override
            public void failed(GameVideoException e) {
                MyPostsActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null) {
                    // The footer is removed on failure as well, and the next scroll to the end
                    // asks again.
                    adapter.removeFooter();
                    page--;
                    loadingMore = false;

                    Log.e("user", "loadingUserVideos-failed:" + e.getMessage());
                }
            }

            @Override
            public void success(ArrayList<VideoModel> videoModels) {
                MyPostsActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null) {
                    // The footer is removed before appending so that it stays after the new posts.
                    // It comes back only while getItemCount is still below the user's video count.
                    adapter.removeFooter();
                    adapter.appendPosts(videoModels);
                    if (adapter.getItemCount() < userModel.getVideoCount())
                        adapter.addFooter();
                    loadingMore = false;
                    Log.e("user", "loadingUserVideos-success:" + videoModels.size());
                }
            }
        });
    }

    /**
     * Loads the next page when the last visible position is the final item, no request is in
     * flight, and more videos remain. For example, with 20 items, a last visible position of 19
     * gives 19 + 1 == 20 and triggers the load.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (!loadingMore && adapter.getItemCount() < userModel.getVideoCount()) {
                if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                    loadMoreUserVideos();
                }
            }
        }
    };


    /**
     * Makes a new soft reference only when there is none or it has been cleared, then returns its
     * referent; both loaders call it before requesting.
     */
    public MyPostsActivity rememberActivity() {
        if (activityRef == null || activityRef.get() == null)
            activityRef = new SoftReference<MyPostsActivity>(this);
        return activityRef.get();
    }
}
