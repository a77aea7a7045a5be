/*
 * Home screen fragment that shows the signed-in user's name, level and avatar above a paged list
 * of challenges fetched from GameVideoFacade. loadChallenges drives all list loading: the first
 * load, pull-to-refresh and retry ask for page 0 and replace the list, while the list's load-more
 * callback asks for the next page and appends it. The challenges list is shared with
 * HomeChallengeAdapter, so every change ends with notifyDataSetChanged. The loadingRequest flag
 * allows only one request at a time, and hasMore stops load-more once a page comes back short.
 */
package com.norbelor.game.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.ChallengeDetailActivity;
import com.norbelor.game.activity.LoginActivity;
import com.norbelor.game.activity.MessageActivity;
import com.norbelor.game.activity.SearchActivity;
import com.norbelor.game.activity.UserProfileActivity;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.Utils;
import com.norbelor.game.view.recyclerview.RecyclerViewExt;
import com.norbelor.game.view.widget.LevelTextView;
import com.norbelor.game.view.widget.LoadingLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerViewExt recyclerView;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private ViewGroup userInfoLayout;
    private ImageView avatarView;
    private TextView userNameView;
    private LevelTextView levelView;
    private LevelTextView levelPrefixView;
    private LinearLayout levelTextLayout;
    /**
     * True while a challenge request is running; it is set before the request and cleared in both
     * callbacks.
     */
    private boolean loadingRequest;
    /**
     * Requested page size; a page with fewer items than this marks the end of the list.
     */
    private int pageSize = 10;
    /**
     * Index of the last page loaded successfully; it is 0 after the first load or a refresh.
     */
    private int currentPage = 0;
    /**
     * Backing list passed by reference to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<ChallengeModel> challenges = new ArrayList<>();
    private boolean hasMore = true;

    public HomeFragment() {
    }

    /**
     * Requests one page: loadMore false means page 0 replacing the list, and true means the page
     * after currentPage appended to it. A call made while another request is running does nothing.
     */
    private void loadChallenges(final boolean loadMore) {
        if (!loadingRequest) {
            loadingRequest = true;
            // The page is captured before the request so success records the page actually loaded,
            // e.g. currentPage 2 loads page 3; a failed load leaves currentPage as it was.
            final int pageToLoad = loadMore ? currentPage + 1 : 0;
            GameVideoFacade.shareInstance().loadingHomeGameChallengs(pageSize, pageToLoad, new DataRequestListener.ListDataListener<ChallengeModel>() {

                @Override
                public void beginRequest() {
                }

                @Override
                public void failed(GameVideoException e) {
                    e.printStackTrace();
                    loadingRequest = false;
                    // The loading layout stays visible only until the first success hides it, so
                    // the error screen appears just for the initial load or a retry; failed
                    // refreshes and load-more attempts leave the list as it is.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingLayout.showError();
                    }
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void success(ArrayList<ChallengeModel> result) {
                    // A short page ends paging: with pageSize 10, 7 results set hasMore false,
                    // while exactly 10 keep it true even if nothing follows, which costs one more
                    // request that returns an empty page.
                    if (result.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    loadingRequest = false;
                    currentPage = pageToLoad;
                    loadingLayout.hide();
                    // Pull-to-refresh is disabled at setup and is turned on only here, after a
                    // page arrives.
                    refreshLayout.setEnabled(true);
                    refreshLayout.setRefreshing(false);
                    // Refresh and retry replace the list; load-more appends to it.
                    if (!loadMore) {
                        challenges.clear();
                    }
                    challenges.addAll(result);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }

    }

    private UserModel getCurrentUser() {
        return GameVideoFacade.shareInstance().currentUser;
    }

    /**
     * Fills the header from the facade's current user, or shows the login prompt, a hidden level
     * row and the default avatar when nobody is signed in. It runs at setup and on each resume, so
     * the header follows logins and logouts made in other screens.
     */
    private void updateUserInfo() {
        if (getCurrentUser() != null) {
            UserModel user = getCurrentUser();
            userNameView.setText(user.getName());
            levelTextLayout.setVisibility(View.VISIBLE);
            levelView.setLevel(user.getUserLevel());
            levelPrefixView.setLevel(user.getUserLevel());
            // The level is shown as plain text, e.g. level 5 becomes "5".
            levelView.setText("" + user.getUserLevel());
            Glide.with(getActivity()).load(user.getPictureUrl()).apply(new RequestOptions().placeholder(R.drawable.default_user_avatar).circleCrop()).into(avatarView);
        } else {
            levelTextLayout.setVisibility(View.INVISIBLE);
            userNameView.setText(R.string.account_login);
            // Clearing first cancels any pending avatar load, so it cannot overwrite the default
            // image.
            Glide.with(getActivity()).clear(avatarView);
            avatarView.setImageResource(R.drawable.default_user_avatar);
        }
    }

    /**
     * Looks up the views, wires the list, refresh, retry and click handlers, then starts the first
     * load. updateUserInfo must run after the header views are found, and loadChallenges runs
     * last, after the adapter is set, because its callbacks use recyclerView and both layouts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        userInfoLayout = (ViewGroup) getView().findViewById(R.id.user_info_layout);
        ImageView searchView = (ImageView) getView().findViewById(R.id.iv_search);
        ImageView messageView = (ImageView) getView().findViewById(R.id.iv_message);
        avatarView = (ImageView) getView().findViewById(R.id.iv_avatar);
        userNameView = (TextView) getView().findViewById(R.id.tv_user_name);
        levelView = (LevelTextView) getView().findViewById(R.id.tv_user_level);
        levelPrefixView = (LevelTextView) getView().findViewById(R.id.tv_user_level_prefix);
        levelTextLayout = (LinearLayout) getView().findViewById(R.id.layout_level_text);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setEnabled(false);
        loadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
        updateUserInfo();
        recyclerView = (RecyclerViewExt) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLoadMoreView(getLayoutInflater().inflate(R.layout.item_loading_more, null), new RecyclerViewExt.OnLoadMoreListener() {
            // Returns true only when it actually started a page request, which needs no request
            // running and a full previous page.
            @Override
            public boolean canLoadMore() {
                boolean suc = false;
                if (!loadingRequest && hasMore) {
                    loadChallenges(true);
                    suc = true;
                }
                return suc;
            }
        });
        // The adapter receives the same challenges list, not a copy, so the clear and addAll in
        // loadChallenges show up after notifyDataSetChanged.
        recyclerView.setAdapter(new HomeChallengeAdapter(context, challenges));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChallenges(false);
            }
        });
        loadingLayout.setOnClickRetry(new Runnable() {
            @Override
            public void run() {
                // Retry shows the spinner again before reloading page 0.
                loadingLayout.showLoading();
                loadChallenges(false);
            }
        });

        searchView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);

        loadChallenges(false);

    }

    /**
     * The profile area opens the user's profile when someone is signed in and the login screen
     * otherwise; the search and message icons open their own screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_level:
            case R.id.user_info_layout:
            case R.id.iv_avatar:
                if (getCurrentUser() != null) {
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    // The user object is handed over through the facade's putExtra under "user",
                    // not through the Intent.
                    GameVideoFacade.shareInstance().putExtra("user", getCurrentUser());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.iv_message:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Refreshes the header and the list on every resume, e.g. after returning from login or the
     * profile screen; any exception from the adapter refresh is printed and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
        try {
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Adapter over the fragment's challenge list that alternates two item layouts and fills each
     * card with counts, remaining days, bonus and cover image.
     */
    private class HomeChallengeAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<ChallengeModel> challenges;
        private Context context;

        public HomeChallengeAdapter(Context context, List<ChallengeModel> challenges) {
            this.context = context;
            this.challenges = challenges;
        }

        @Override
        public int getItemCount() {
            return challenges.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 (odd positions) uses the right-padded layout, and type 1 (even positions)
            // uses the left-padded one.
            View itemView = viewType == 2 ? LayoutInflater.from(context).inflate(R.layout.item_rotate_view_rightpadding, parent, false) : LayoutInflater.from(context).inflate(R.layout.item_rotate_view_leftpadding, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //顶部边距问题
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Top margin per position: position 0 gets margin_1, other even positions get margin_2
            // and odd positions get margin_3; e.g. position 4 is type 1 and gets margin_2, while
            // position 3 is type 2 and gets margin_3.
            int topMainPadding = (position == 0) ? (int) getResources().getDimension(R.dimen.home_item_view_top_margin_1) : (int) getResources().getDimension(R.dimen.home_item_view_top_margin_2);
            layoutParams.setMargins(0, getItemViewType(position) == 2 ? (int) getResources().getDimension(R.dimen.home_item_view_top_margin_3) : topMainPadding, 0, 0);
            final ChallengeModel challenge = challenges.get(position);
            holder.bindChallenge(challenge);
            holder.videoCountView.setText(String.valueOf(challenge.getVideoCount()));
            holder.bombCountView.setText(String.valueOf(challenge.getBombCount()));
            // The remaining days and the active or inactive icon both come from Utils, using the
            // challenge's start and end dates.
            int expire = Utils.getRemainingDays(challenge.getStartDate(), challenge.getEndDate());
            holder.expiresView.setText(String.valueOf(expire));
            if (Utils.isActive(challenge.getStartDate(), challenge.getEndDate())) {
                holder.daysIcon.setImageResource(R.drawable.icon_list_date_true);
            } else {
                holder.daysIcon.setImageResource(R.drawable.icon_list_date_false);
            }

            double money = challenge.getTotalBonus();
            // Formats the bonus with a dollar sign, digit grouping and at most two decimals, so
            // 1234.5 becomes "$1,234.5" and 1000 becomes "$1,000".
            NumberFormat numberFormat = new DecimalFormat("$#,###.##");
            holder.moneyView.setText(numberFormat.format(money));
            //封面
            Glide.with(context).load(challenge.getCoverUrl()).apply(new RequestOptions().centerCrop().placeholder(HomeFragment.this.getResources().getDrawable(R.color.color_img_default))).into(holder.coverView);
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChallengeDetailActivity.class);
                    // The tapped challenge is passed through the facade under the
                    // key_challenge_model string, and the detail screen is started from the
                    // adapter's context.
                    GameVideoFacade.shareInstance().putExtra(getString(R.string.key_challenge_model), challenge);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions give type 1 and odd positions give type 2, so layouts alternate down
            // the list: 0 gives 1, 1 gives 2, 2 gives 1.
            return (position) % 2 == 0 ? 1 : 2;
        }
    }

    /**
     * Holds the card views. As an inner class it reads the fragment's context field to load the
     * money font, so that field must be set before any holder is created.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView, daysIcon;
        ViewGroup contentLayout, textLayout;
        TextView videoCountView, bombCountView, expiresView;
        TextView moneyView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.tilt_view);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.content_layout);
            textLayout = (ViewGroup) itemView.findViewById(R.id.text_layout);
            videoCountView = (TextView) itemView.findViewById(R.id.tv_video_count);
            bombCountView = (TextView) itemView.findViewById(R.id.tv_bomb_count);
            expiresView = (TextView) itemView.findViewById(R.id.tv_expires);
            daysIcon = (ImageView) itemView.findViewById(R.id.iv_days);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            // The typeface is created from assets each time a holder is built.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/BangBangBonus-Regular.ttf");
            moneyView.setTypeface(typeFace);
        }

        public void bindChallenge(ChallengeModel challengeModel) {
            itemView.setTag(challengeModel);
        }
    }

}
