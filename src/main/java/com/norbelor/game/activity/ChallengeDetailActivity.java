/*
 * Shows one challenge: a collapsing header with cover, bonus total and detail view above a
 * ViewPager holding a hot list (type 0) and a new list (type 1), switched by a tag bar. The
 * challenge arrives through GameVideoFacade's shared serializable extra and is handed on the same
 * way to the fragments and to the clip screen. Pull to refresh reloads the detail and both lists,
 * and the spinner stops only once all three loaded flags are set. The app bar offset fades in a
 * top image and enables refresh only at full expansion. The add button checks storage permission,
 * shows a detail dialog, lets the user pick a video, checks its duration and opens
 * VideoClipActivity.
 */
package com.norbelor.game.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.adapter.VideoFragmentPagerAdapter;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.support.ChallengeAwardConfig;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.DensityUtil;
import com.norbelor.game.util.ShareUtils;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.view.dialog.ChallengeDetailDialog;
import com.norbelor.game.view.dialog.LoadingDialog;
import com.norbelor.game.view.dialog.Rules2Dialog;
import com.norbelor.game.view.dialog.RulesDialog;
import com.norbelor.game.view.fragment.VideoListFragment;
import com.norbelor.game.view.widget.ChallengeTopDetailView;
import com.norbelor.game.view.widget.TagBarView;
import com.norbelor.game.view.widget.VpSwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChallengeDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, VideoListFragment.OnHotReturnListener, VideoListFragment.OnNewReturnListener, TagBarView.onTagClickListener {
    private ImageView coverImage, coverBgImage;
    private ImageView topImage, topBgImage;
    private TextView totalBonusText, errorText;
    private View errorContainer, behaviorContainer, totalBonusContainer;
    private CoordinatorLayout coordinator;
    private ViewPager viewPager;
    private ChallengeModel challenge;
    private TagBarView tagBar;
    private VideoListFragment hotFragment, newFragment;
    /**
     * These three flags are set as the detail, new list and hot list report back, and cleared
     * together by tryFinishRefresh once all are true.
     */
    private boolean detailLoaded = false;
    private boolean newListLoaded = false;
    private boolean hotListLoaded = false;
    /**
     * Request code matched in onActivityResult to recognise the result of the video picker.
     */
    private final int pickRequestCode = 10;
    /**
     * 15 * 1000 = 15,000 ms (15 s) and 60 * 60 * 1000 = 3,600,000 ms (one hour); both bounds are
     * inclusive, since only durations strictly below or above them are rejected.
     */
    public final int minVideoDurationMs = 15 * 1000;
    public final int maxVideoDurationMs = 60 * 60 * 1000;

    private ChallengeTopDetailView topDetailView;
    private VpSwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private ImageView addImage, addBgImage;
    /**
     * Shared by both permission requests and checked in onRequestPermissionsResult, so a repeated
     * request lands in the same branch.
     */
    private final int permissionRequestCode = 1000;
    /**
     * Peak alpha of topImage out of 255 at full collapse; topBgImage rises to the full 255.
     */
    private final int topImageAlpha = 200;

    /**
     * With scroll, the collapsing toolbar scrolls away until collapsed; without
     * SCROLL_FLAG_SCROLL, the exit flag has no effect and the header stays fixed. The params are
     * set back on the view so the change is applied.
     */
    private void setToolbarScrollFlags(boolean withScroll) {
        AppBarLayout.LayoutParams toolbarLp = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        if (withScroll) {
            toolbarLp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            toolbarLp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        }
        collapsingToolbar.setLayoutParams(toolbarLp);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.LayoutParams toolbarLp = toolbar.getLayoutParams();
        // Toolbar height is three quarters of the screen width, e.g. a 1080 px wide screen gives
        // 810 px.
        toolbarLp.height = (int) (DensityUtil.getScreenWidth(ChallengeDetailActivity.this) * 3.0f / 4);
        toolbar.setLayoutParams(toolbarLp);
        adjustViewPagerMargin();
    }

    private void initViews() {
        // The challenge stored in the facade by the previous screen; loadCover and updateDateState
        // return early if it is null.
        challenge = GameVideoFacade.shareInstance().getSerializableExtra(getString(R.string.key_challenge_model));
        topDetailView = (ChallengeTopDetailView) findViewById(R.id.challenge_top_detail);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        coverBgImage = (ImageView) findViewById(R.id.img_cover_bg);
        errorContainer = findViewById(R.id.contaner_error);
        totalBonusContainer = findViewById(R.id.container_total_bonus);
        behaviorContainer = findViewById(R.id.container_behavior);
        topImage = (ImageView) findViewById(R.id.img_top);
        topBgImage = (ImageView) findViewById(R.id.img_top_bg);
        addImage = (ImageView) findViewById(R.id.img_add);
        addBgImage = (ImageView) findViewById(R.id.img_add_bg);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctoorbar);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        totalBonusText = (TextView) findViewById(R.id.tv_total_bonus);
        errorText = (TextView) findViewById(R.id.tv_error);
        viewPager = (ViewPager) findViewById(R.id.vp_challenge_detail);
        coordinator = (CoordinatorLayout) findViewById(R.id.corrd);
        // The list order fixes the page positions: hot is page 0 and new is page 1, matching
        // onPageSelected and the tag click handlers.
        List entries = new ArrayList<>();
        hotFragment = new VideoListFragment();
        hotFragment.setOnHotReturnListener(this);
        Bundle firstBundle = new Bundle();
        // Stores the challenge back into the facade under the same key; the fragment's Bundle
        // itself carries only the list type, 0 for hot.
        GameVideoFacade.shareInstance().putSerializable(getString(R.string.key_challenge_model), challenge);
        firstBundle.putInt(getString(R.string.key_videolist_type), 0);
        hotFragment.setArguments(firstBundle);
        newFragment = new VideoListFragment();
        newFragment.setOnNewReturnListener(this);
        Bundle secondBundle = new Bundle();
        GameVideoFacade.shareInstance().putSerializable(getString(R.string.key_challenge_model), challenge);
        // Type 1 selects the new list; the challenge was stored again just before, under the same
        // key.
        secondBundle.putInt(getString(R.string.key_videolist_type), 1);
        newFragment.setArguments(secondBundle);
        entries.add(hotFragment);
        entries.add(newFragment);
        VideoFragmentPagerAdapter pagerAdapter = new VideoFragmentPagerAdapter(getSupportFragmentManager(), entries);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tagBar = (TagBarView) findViewById(R.id.tag_below);
        tagBar.setOnTagClickListener(this);
        swipeRefresh = (VpSwipeRefreshLayout) findViewById(R.id.swipe_home);
        swipeRefresh.setOnRefreshListener(this);
        // The date state is first computed from the challenge passed in, before the detail request
        // answers, and computed again in bindChallenge.
        updateDateState();
        loadDetail();
        // Fetches and caches the award config with no loading dialog, so a later bonusRules tap
        // can open the rules dialog at once.
        loadAwardConfig(false);
    }

    /**
     * Pulls the pager container up with a negative top margin of tan(14°) × screenWidth / 4, e.g.
     * 0.2493 × 1080 / 4 ≈ 67 px. From Lollipop on, the status bar height is added to that amount.
     */
    private void adjustViewPagerMargin() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.re_viewpager);
        CoordinatorLayout.LayoutParams relativeLayoutLp = (CoordinatorLayout.LayoutParams) relativeLayout.getLayoutParams();
        float topMargin = (float) (Math.tan(Math.toRadians(14)) * DensityUtil.getScreenWidth(this) / 4.0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topMargin += DensityUtil.getStatusBarHeight(this);
        }
        relativeLayoutLp.setMargins(0, -(int) topMargin, 0, 0);
    }

    /**
     * Glide target that draws into the given view and, once a non-null drawable arrives, also
     * shows coverBgImage, whichever view the target was made for.
     */
    private DrawableImageViewTarget createImageTarget(ImageView imageView) {
        return new DrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                if (resource != null) {
                    coverBgImage.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Starts the cover load in onCreate from the challenge passed in, so the header fills before
     * the detail request returns; bindChallenge loads it again from the fresh model.
     */
    private void loadCover() {
        if (challenge == null || challenge.getCoverUrl() == null) {
            return;
        }
        Glide.with(this)
                .load(challenge.getCoverUrl())
                .apply(new RequestOptions().placeholder(R.color.color_img_default))
                .into(createImageTarget(coverImage));
    }

    private void bindChallenge() {
        // The font is read from assets on each bind, which runs after every successful detail
        // load.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BangBangBonus-Regular.ttf");
        totalBonusText.setTypeface(font);
        totalBonusText.setText(StringUtils.formatMoney(challenge.getTotalBonus()));
        topDetailView.bindChallenge(challenge);

        // This target is never attached to a request.
        new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                toolbar.setBackground(resource);
            }
        };

        // The header cover and the collapsed top image both show the same cover URL, each through
        // its own target.
        Glide.with(this)
                .load(challenge.getCoverUrl())
                .apply(new RequestOptions().placeholder(R.color.color_img_default))
                .into(createImageTarget(coverImage));
        Glide.with(this)
                .load(challenge.getCoverUrl())
                .apply(new RequestOptions().placeholder(R.color.color_img_default))
                .into(createImageTarget(topImage));

        // Evaluated again because the fresh model may carry different start and end dates.
        updateDateState();
        // A missing or empty video list swaps the header content for the nothing-found error, even
        // though showContent ran just before.
        if (challenge.getVideos() == null || challenge.getVideos().size() == 0) {
            showError(getString(R.string.error_nothing));
        }
    }

    /**
     * Only when the date state text equals the expired string does the add button turn gray and
     * the add image stop taking clicks; any other state restores both.
     */
    private void updateDateState() {
        if (challenge == null) {
            return;
        }
        String dateState = DataUtil.getDateState(null, this, challenge.getStartDate(), challenge.getEndDate());
        if (dateState.equals(getString(R.string.date_expired))) {
            addBgImage.setBackgroundResource(R.drawable.bg_gray_corners);
            addImage.setClickable(false);
        } else {
            addBgImage.setBackgroundResource(R.drawable.bg_my_account_or_follow);
            addImage.setClickable(true);
        }
    }

    /**
     * The award type picks the dialog: 0 gives RulesDialog, 1 gives Rules2Dialog, and any other
     * value shows nothing. The bonus text's measured size is passed in, so it is only meaningful
     * once layout has run.
     */
    private void showRulesDialog() {
        ChallengeAwardConfig config = GameVideoFacade.shareInstance().getChallengeAwardConfig();
        int height = totalBonusText.getMeasuredHeight();
        int width = totalBonusText.getMeasuredWidth();
        if (challenge.getAwardType() == 0) {
            new RulesDialog(this, config, challenge, height, width).show();
        } else if (challenge.getAwardType() == 1) {
            new Rules2Dialog(this, config, challenge, height, width).show();
        }
    }

    /**
     * With needShow false it only caches the config, as in initViews. With true it shows a loading
     * dialog, opens the rules dialog on success, and dismisses the loader on success or failure.
     */
    private void loadAwardConfig(final boolean needShow) {
        final LoadingDialog pd = new LoadingDialog(this);
        GameVideoFacade.shareInstance().loadingChallengeAwardConfig(new DataRequestListener.DataListener<ChallengeAwardConfig>() {
            @Override
            public void beginRequest() {
                if (needShow) {
                    pd.show();
                }
            }

            @Override
            public void success(ChallengeAwardConfig awardConfig) {
                handleAwardConfig(awardConfig);
            }

            @Override
            public void failed(GameVideoException e) {
                if (needShow) {
                    pd.dismissIfAttached();
                }
            }

            private void handleAwardConfig(ChallengeAwardConfig awardConfig) {
                // Cached in the facade, where bonusRules checks it to skip the request on later
                // taps.
                GameVideoFacade.shareInstance().setChallengeAwardConfig(awardConfig);
                if (needShow) {
                    showRulesDialog();
                    pd.dismissIfAttached();
                }
            }
        });
    }

    /**
     * True selects the hot tab and false the new tab, keeping the tag bar in step with the pager.
     */
    private void setTagBarEnabled(boolean isHot) {
        tagBar.selectTab(isHot);
    }

    /**
     * Hides the detail and bonus views and shows the message; showContent reverses this.
     */
    private void showError(String errorMessage) {
        topDetailView.setVisibility(View.GONE);
        totalBonusContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
    }

    private void onDetailLoaded() {
        detailLoaded = true;
        tryFinishRefresh();
    }

    /**
     * Ends a refresh round only once the detail and both lists have reported. For example, if the
     * detail, the new list and the hot list answer in that order, only the third call stops the
     * spinner. The reset makes the next round wait for all three again.
     */
    private void tryFinishRefresh() {
        if (hotListLoaded && newListLoaded && detailLoaded) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            hotListLoaded = false;
            detailLoaded = false;
            newListLoaded = false;
        }
    }

    /**
     * Reached from the add button once storage permission is held; choosing continue in the dialog
     * moves on to the video picker.
     */
    private void showChallengeDialog() {
        ChallengeDetailDialog dialog = new ChallengeDetailDialog(this, challenge);
        dialog.setContinueListener(new ChallengeDetailDialog.OnContinueListener() {
            @Override
            public void onContinue() {
                pickVideo();
            }
        });
        dialog.show();
    }

    /**
     * Without a logged-in user it opens the login screen instead. Otherwise the picked video comes
     * back through onActivityResult under pickRequestCode.
     */
    private void pickVideo() {
        if (GameVideoFacade.shareInstance().currentUser == null) {
            ActivityJumpHelper.startLoginActivity(this);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickRequestCode);
    }

    private void showContent() {
        errorContainer.setVisibility(View.GONE);
        topDetailView.setVisibility(View.VISIBLE);
        totalBonusContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tag bar in step when the user swipes between pages rather than tapping a tag.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            setTagBarEnabled(true);
        } else {
            setTagBarEnabled(false);
        }
    }

    /**
     * verticalOffset is 0 at full expansion and -totalScrollRange at full collapse. Between the
     * two, both alphas grow in proportion to the offset: with a range of 600 and an offset of
     * -300, topImage gets 200 × 0.5 = 100 and topBgImage gets (int) 127.5 = 127.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            topImage.setVisibility(View.GONE);
            topBgImage.setVisibility(View.GONE);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            topImage.setVisibility(View.VISIBLE);
            topBgImage.setVisibility(View.VISIBLE);
            topImage.setImageAlpha(topImageAlpha);
            topBgImage.setImageAlpha(255);
        } else {
            if (topImage.getVisibility() == View.GONE) {
                topImage.setVisibility(View.VISIBLE);
                topBgImage.setVisibility(View.VISIBLE);
            }
            topImage.setImageAlpha((int) (topImageAlpha * ((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange())));
            topBgImage.setImageAlpha((int) (255 * ((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange())));
        }
        // Pull to refresh is enabled only at full expansion, so dragging inside a partly collapsed
        // header does not start a refresh.
        if (verticalOffset >= 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The new list counts as loaded whether or not its request succeeded.
     */
    @Override
    public void onNewResult(Boolean success) {
        newListLoaded = true;
        tryFinishRefresh();
    }

    /**
     * Any answer counts toward finishing the refresh. Only a successful but empty hot list shows
     * the behavior container and pins the header; a failure or a non-empty list hides it and lets
     * the header scroll again.
     */
    @Override
    public void onHotResult(Boolean success, int videoSize) {
        hotListLoaded = true;
        tryFinishRefresh();
        if (success) {
            if (videoSize > 0) {
                behaviorContainer.setVisibility(View.GONE);
                setToolbarScrollFlags(true);
            } else {
                behaviorContainer.setVisibility(View.VISIBLE);
                setToolbarScrollFlags(false);
            }
        } else {
            behaviorContainer.setVisibility(View.GONE);
            setToolbarScrollFlags(true);
        }
    }

    /**
     * Starts all three loads whose results tryFinishRefresh waits for.
     */
    @Override
    public void onRefresh() {
        loadDetail();
        newFragment.loadVideos(true);
        hotFragment.loadVideos(true);
    }

    /**
     * Click handler for the bonus rules view: with no cached config it fetches one behind a
     * loading dialog, otherwise it opens the rules dialog directly.
     */
    public void bonusRules(View view) {
        if (GameVideoFacade.shareInstance().getChallengeAwardConfig() == null) {
            loadAwardConfig(true);
        } else {
            showRulesDialog();
        }
    }

    /**
     * Requests fresh detail for the current challenge; beginRequest shows the spinner on every
     * call, including from initViews and retry.
     */
    public void loadDetail() {
        GameVideoFacade.shareInstance().loadingChallengeDetail(challenge, new DataRequestListener.DataListener<ChallengeModel>() {
            @Override
            public void beginRequest() {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void success(ChallengeModel challengeModel) {
                onChallengeLoaded(challengeModel);
            }

            @Override
            public void failed(GameVideoException e) {
                // Network errors get their own message, and every other failure code shares the
                // server error text.
                if (e.code == GameVideoException.NETWORK_ERROR) {
                    showError(getString(R.string.error_net));
                } else {
                    showError(getString(R.string.error_server));
                }
                // On failure detailLoaded is never set, so the spinner is stopped here directly
                // rather than through tryFinishRefresh.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            private void onChallengeLoaded(ChallengeModel model) {
                // A null model keeps the challenge already held, which is then bound again.
                if (model != null) {
                    challenge = model;
                }
                showContent();
                bindChallenge();
                onDetailLoaded();
            }
        });
    }

    /**
     * For a picked video, reads the file path from the DATA column and measures the duration with
     * MediaMetadataRetriever. Only a duration within the limits opens the clip screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            Uri selectedVideoUri = data.getData();
            if (selectedVideoUri != null) {
                String[] filePathColumn = {android.provider.MediaStore.Video.Media.TITLE, android.provider.MediaStore.Video.Media.DURATION, android.provider.MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                String videoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[3]));
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(videoPath);
                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    // The retriever is released as soon as the duration string has been read; an
                    // IOException from release is ignored.
                    media.release();
                } catch (IOException ignored) {
                }
                // The duration is parsed as an int in milliseconds and checked against both limits
                // before clipping; a video without one counts as too short.
                if (duration == null)
                    duration = "0";
                // For example "9000" is below 15,000 and shows the too-short toast, while "120000"
                // passes both checks and opens VideoClipActivity.
                if (Integer.valueOf(duration).intValue() < minVideoDurationMs) {
                    Toast.makeText(this, getString(R.string.error_video_time_too_short), Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(duration).intValue() > maxVideoDurationMs) {
                    Toast.makeText(this, getString(R.string.error_video_time_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ChallengeDetailActivity.this, VideoClipActivity.class);
                    // The file path travels in the intent extra, while the challenge is handed
                    // over through the facade under the key "challenge".
                    intent.putExtra("videoUrl", videoPath);
                    GameVideoFacade.shareInstance().putExtra("challenge", challenge);
                    startActivity(intent);
                }
                cursor.close();
            }
        }
    }

    /**
     * initToolbar and initViews must follow setContentView, and loadCover needs the challenge that
     * initViews reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_detail);
        initToolbar();
        initViews();
        loadCover();
    }

    @Override
    protected void onDestroy() {
        // Stops the detail view before the activity is torn down.
        topDetailView.stop();
        super.onDestroy();
    }

    @Override
    public void onHotClick(View view) {
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onNewClick(View view) {
        viewPager.setCurrentItem(1, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // topDetailView is paused here and resumed in onResume, following the activity lifecycle.
        topDetailView.pause();
    }

    /**
     * Only the first result, read storage, decides the outcome. On denial a dialog offers to ask
     * again with the same request code, so the new answer returns here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request answers with no results and counts as cancelled.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showChallengeDialog();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.request_permission_title))
                        .setMessage(getString(R.string.request_permission_storage_denied))
                        .setPositiveButton(getString(R.string.request_permission_button_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ChallengeDetailActivity.this, new String[]{
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, permissionRequestCode);
                            }
                        })
                        .setNegativeButton(getString(R.string.request_permission_button_negative), null)
                        .show();
            }
        }

        // The superclass is called for every request code, including codes this activity does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        topDetailView.resume();
    }

    /**
     * Shared click handler for the toolbar buttons, chosen by view id.
     */
    public void onToolbarButtonClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_add:
                // Only read storage is checked, but read and write are requested together; if read
                // is already granted it goes straight to the challenge dialog.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, permissionRequestCode);
                } else {
                    showChallengeDialog();
                }
                break;
            case R.id.img_share:
                ShareUtils.shareChallenge(this, challenge);
                break;
            case R.id.img_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Click handler for the error view; it starts the same three loads as onRefresh, so
     * tryFinishRefresh applies to it too.
     */
    public void retry(View view) {
        loadDetail();
        newFragment.loadVideos(true);
        hotFragment.loadVideos(true);
    }
}
