/*
 * Shows a user's profile. It takes the UserModel handed over through the facade, fetches the full
 * profile, binds the header and the follow button, then pages the user's videos into a two-column
 * grid, asking for the next page when the last item scrolls into view. Every load callback first
 * checks activityRef, which rememberActivity sets before each request and onDestroy clears, so
 * replies that come after the screen is gone touch no views. onClick picks one of four meanings
 * for the button. Follow and unfollow update the counts in place, and a sign-in reloads the
 * profile through onActivityResult.
 */
package com.norbelor.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.ToolbarActivity;
import com.norbelor.game.adapter.UserProfileVideoAdapter;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.view.widget.LevelTextView;
import com.norbelor.game.view.widget.LoadingLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * A user's profile, handed over through the facade under key_user_model: header, follow button and
 * the user's videos, pageSize per request. For the signed-in user the button opens the account
 * screen instead.
 */
public class UserProfileActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Request code for the login screen. onActivityResult acts on it only when the result code is
     * also 101.
     */
    private final int loginRequestCode = 100;

    private ImageView imgUserHeader;
    private TextView tvUserName;
    private LevelTextView tvUserLevel;
    private TextView tvFollowing;
    private TextView tvFollowers;
    private Button btnFollow;
    private LoadingLayout loadingLayout;

    private UserProfileVideoAdapter adapter;
    private UserModel userModel;
    /**
     * True once the profile reply has arrived. The retry button uses it to repeat the video load
     * instead of the profile load.
     */
    private boolean userLoaded;
    /**
     * Set when a further page is requested and cleared on its reply, so scrolling while that
     * request runs starts no second one.
     */
    private boolean loadingMore;
    /**
     * True when the last page came back full (pageSize items). It means another page may exist,
     * and the footer is then shown.
     */
    private boolean hasMore;
    /**
     * Zero-based index of the last requested page. loadFirstPage resets it to 0, and each
     * loadMoreVideos raises it before asking.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Refers to this activity while requests are pending. It is null after onDestroy, and the
     * callbacks take that to mean the screen is gone.
     */
    public SoftReference<UserProfileActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The handed-over model may carry no more than a third id. Without a model the screen
        // closes at once.
        userModel = GameVideoFacade.shareInstance().getExtra(getString(R.string.key_user_model));
        if (userModel == null) {
            finish();
            return;
        }
        setToolbarTitle(userModel.getName());
        initViews();
        // The video list needs the full profile, so only the profile is requested here. Its
        // success starts the first page.
        loadUser();
    }

    private void initViews() {
        imgUserHeader = (ImageView) findViewById(R.id.img_user_header);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserLevel = (LevelTextView) findViewById(R.id.tv_user_level);
        tvFollowing = (TextView) findViewById(R.id.tv_following);
        tvFollowers = (TextView) findViewById(R.id.tv_followers);
        btnFollow = (Button) findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // GridLayoutManager is a subclass of LinearLayoutManager, and the scroll listener's cast
        // depends on that.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new UserProfileVideoAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        // Retry repeats whichever load failed.
        loadingLayout.setOnClickRetry(new Runnable() {
            @Override
            public void run() {
                if (userLoaded)
                    loadFirstPage();
                else
                    loadUser();
            }
        });
    }

    private boolean isCurrentUser() {
        UserModel currentUser = GameVideoFacade.shareInstance().currentUser;
        // False when nobody is signed in. Otherwise the two users match by third id, not by
        // object.
        return currentUser != null && TextUtils.equals(currentUser.getThirdId(), userModel.getThirdId());
    }

    private void bindUser() {
        tvUserName.setText(userModel.getName() + "");
        tvUserLevel.setLevel(userModel.getUserLevel());
        tvUserLevel.setText("Lv." + userModel.getUserLevel());
        tvFollowing.setText(getString(R.string.following_label) + " " + userModel.getFollowingCount());
        tvFollowers.setText(getString(R.string.followers_label) + " " + userModel.getFansCount());
        // The avatar is circle-cropped, and the default avatar shows while the picture loads.
        Glide.with(this).load(userModel.getPictureUrl()).apply(new RequestOptions().placeholder(R.drawable.default_user_avatar).circleCrop()).into(imgUserHeader);
        btnFollow.setVisibility(View.VISIBLE);
        // The own-profile check comes first, so your own page never shows follow or unfollow text,
        // whatever the followed flag says.
        if (isCurrentUser()) {
            btnFollow.setText(R.string.profile_my_account);
        } else if (userModel.getFollowed()) {
            btnFollow.setText(getString(R.string.unfollow));
        } else {
            // Example: if the follow string is "Follow", the button reads "+", then a tab, then
            // "Follow".
            btnFollow.setText("+\t" + getString(R.string.follow));
        }
    }

    /**
     * Loads the profile by third id (a notification hands over only that), then the first page.
     */
    private void loadUser() {
        rememberActivity();
        // beginRequest shows the full loading layout. On success the reply replaces userModel, so
        // later follow calls and video loads use the full profile.
        GameVideoFacade.shareInstance().loadOtherUserDetail(userModel, new DataRequestListener.DataListener<UserModel>() {
            @Override
            public void beginRequest() {
                loadingLayout.showLoading();
            }

            @Override
            public void success(UserModel detail) {
                // The activity is gone, so the reply is dropped.
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                userModel = detail;
                userLoaded = true;
                bindUser();
                loadFirstPage();
            }

            @Override
            public void failed(GameVideoException e) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                loadingLayout.showErrorMessage(getString(R.string.network_error));
                Log.e("user", "loadOtherUserDetail-failed:" + e.getMessage());
            }
        });
    }

    private void loadFirstPage() {
        rememberActivity();
        // Reset so that a retry or a reload starts again from the first page.
        page = 0;
        // page is 0 here, so this asks for the first pageSize videos.
        GameVideoFacade.shareInstance().loadingUserVideos(userModel, 0, page, pageSize, new DataRequestListener.ListDataListener<VideoModel>() {
            @Override
            public void beginRequest() {
                loadingLayout.showLoading();
            }

            @Override
            public void success(ArrayList<VideoModel> videoModels) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                // An empty first page keeps the loading layout up, showing the empty message
                // instead of being hidden.
                if (videoModels.size() == 0) {
                    loadingLayout.showErrorMessage(getString(R.string.load_empty));
                } else {
                    loadingLayout.hide();
                }
                adapter.setVideos(videoModels);
                // Example: with pageSize 20, a reply of 20 videos sets hasMore and adds the
                // footer. A reply of 13 means this was the last page.
                hasMore = videoModels.size() >= pageSize;
                if (hasMore)
                    adapter.addFooter();
            }

            @Override
            public void failed(GameVideoException e) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                loadingLayout.showErrorMessage(getString(R.string.network_error));
                Log.e("user", "loadingUserVideos-failed:" + e.getMessage());
            }
        });
    }

    private void loadMoreVideos() {
        rememberActivity();
        // ++page runs before the call. After the first page the requests are therefore for page 1,
        // then page 2, and so on.
        GameVideoFacade.shareInstance().loadingUserVideos(userModel, 0, ++page, pageSize, new DataRequestListener.ListDataListener<VideoModel>() {
            @Override
            public void beginRequest() {
                loadingMore = true;
            }

            @Override
            public void success(ArrayList<VideoModel> videoModels) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                // The footer is taken out before appending so that it stays the last item. It is
                // added back if another page may follow.
                adapter.removeFooter();
                adapter.appendVideos(videoModels);
                hasMore = videoModels.size() >= pageSize;
                if (hasMore)
                    adapter.addFooter();
                loadingMore = false;
            }

            @Override
            public void failed(GameVideoException e) {
                if ((activityRef != null ? activityRef.get() : null) == null)
                    return;
                adapter.removeFooter();
                // After a failed page, scrolling starts no more loads until loadFirstPage sets
                // hasMore again.
                hasMore = false;
                loadingMore = false;
            }
        });
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The item count equals the last visible position plus one only when the final item is
            // on screen; that item is the footer while hasMore is set. Example: with 21 items,
            // position 20 becoming visible asks for the next page.
            if (!loadingMore && hasMore && layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                loadMoreVideos();
            }
        }
    };

    private void follow() {
        // This is reached only for a signed-in viewer who does not own the profile, as onClick
        // checks.
        GameVideoFacade.shareInstance().following(userModel, new DataRequestListener.DataListener<String>() {
            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(UserProfileActivity.this);
            }

            @Override
            public void success(String data) {
                DialogUtils.dismissLoadingDialog();
                userModel.setFollowed(true);
                // The reply text is not used here. The counts are raised in place: 41 fans become
                // 42, and the signed-in user's following count goes up by one.
                userModel.setFansCount(userModel.getFansCount() + 1);
                UserModel currentUser = GameVideoFacade.shareInstance().currentUser;
                currentUser.setFollowingCount(currentUser.getFollowingCount() + 1);
                bindUser();
            }

            @Override
            public void failed(GameVideoException e) {
                DialogUtils.dismissLoadingDialog();
                Snackbar.make(btnFollow, getString(R.string.follow_error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The unfollow reply is the user's new fan count.
     */
    private void unfollow() {
        GameVideoFacade.shareInstance().unfollow(userModel, new DataRequestListener.DataListener<String>() {
            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(UserProfileActivity.this);
            }

            @Override
            public void success(String data) {
                DialogUtils.dismissLoadingDialog();
                // Unlike follow, the fan count is taken from the reply text, which has to parse as
                // an integer. The following count is still lowered in place.
                userModel.setFansCount(Integer.parseInt(data));
                userModel.setFollowed(false);
                UserModel currentUser = GameVideoFacade.shareInstance().currentUser;
                currentUser.setFollowingCount(currentUser.getFollowingCount() - 1);
                bindUser();
            }

            @Override
            public void failed(GameVideoException e) {
                DialogUtils.dismissLoadingDialog();
                Snackbar.make(btnFollow, getString(R.string.unfollow_error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The order of the checks matters. Your own profile opens the account screen, a signed-out
        // viewer goes to login, and only after that does the followed flag choose unfollow or
        // follow.
        if (isCurrentUser()) {
            startActivity(new Intent(this, UserAccountActivity.class));
        } else if (GameVideoFacade.shareInstance().currentUser == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), loginRequestCode);
        } else if (userModel.getFollowed()) {
            unfollow();
        } else {
            follow();
        }
    }

    /**
     * After signing in the profile is loaded again, so the followed flag is the new user's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login that returned 101 reloads the profile. Any other result leaves the screen
        // as it was.
        if (requestCode == loginRequestCode && resultCode == 101) {
            loadUser();
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks of requests still pending find no activity and leave the destroyed screen alone.
        activityRef = null;
        super.onDestroy();
    }

    public UserProfileActivity rememberActivity() {
        // A new reference is made only when none exists or the old one has been cleared, so
        // repeated requests share one reference.
        if (activityRef == null || activityRef.get() == null)
            activityRef = new SoftReference<UserProfileActivity>(this);
        return activityRef.get();
    }
}
