/*
 * Lists one challenge's videos, either as hot (type 0) or as latest (any other type), in pages of
 * 10. onCreate reads the type from the arguments and the challenge from the facade's extras.
 * onCreateView builds the adapter, starts the first load, and wires both the retry action and the
 * end-of-list scroll listener. loadVideos moves pageIndex and sends the request to the hot or
 * latest loader. Each callback replaces page, hands the videos to the adapter, and reports refresh
 * outcomes to the optional listeners. During a load-more, loadingMore and the adapter footer are
 * set by the scroll listener and cleared again in each success and failure path.
 */
package com.norbelor.game.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.adapter.HotAndLatestVideoAdapter;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.entity.support.PageModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.view.widget.LoadingLayout;

public class VideoListFragment extends BaseFragment {


    private RecyclerView recyclerView;

    /**
     * Holds the most recently loaded page, and its reachEnd stops further scroll loads. It starts
     * as an empty model so the scroll listener can read reachEnd before the first reply arrives.
     */
    private PageModel<VideoModel> page = new PageModel<>();
    /**
     * When null, neither loader sends a request.
     */
    private ChallengeModel challenge;

    private View rootView;

    private LoadingLayout loadingLayout;

    private HotAndLatestVideoAdapter adapter;

    /**
     * The page number sent with the next request: 0 on a refresh, and one higher for each
     * load-more.
     */
    private int pageIndex = 0;

    /**
     * Set by the scroll listener and cleared by load-more callbacks, so scrolling cannot start a
     * second load-more while one is pending.
     */
    private boolean loadingMore = false;

    /**
     * Read from the fragment arguments: 0 loads hot videos, and anything else loads latest ones.
     */
    private int type;

    private OnHotReturnListener hotReturnListener;
    private OnNewReturnListener newReturnListener;


    /**
     * Only type 1 opens the player with NEW, and every other type, 0 included, opens it with HOT.
     */
    private void openVideo(VideoModel video) {
        //通过指定参数，判断播放器是播放新鲜还是最热
        DataFromEnum.VideoRelative relative = new DataFromEnum.VideoRelative(DataFromEnum.HOT);
        if (type == 1) {
            relative = new DataFromEnum.VideoRelative(DataFromEnum.NEW);
        }

        ActivityJumpHelper.startVideoPlayerFromRelative(activity, relative, video);

    }

    /**
     * Hides the list and shows the message in the loading layout, while showList does the reverse.
     */
    private void showError(String info) {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.showErrorMessage(info);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The end-of-list test below is built from these three reads of the layout manager.
                int itemCount = linearLayoutManager.getItemCount();
                int childCount = linearLayoutManager.getChildCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Load the next page once the list is scrolled to its end
                if (!loadingMore && childCount > 0 && lastVisibleItem == itemCount - 1 && !page.reachEnd) {
                    // Set before the footer and the request so that scroll events arriving in
                    // between do not trigger another load.
                    loadingMore = true;
                    adapter.addFooter();
                    loadVideos(false);
                }
            }
        });
    }

    private void loadHotVideos(final boolean refresh) {
        if (challenge != null) {
            // The challenge id is parsed as an int, so a non-numeric id throws
            // NumberFormatException before any request is sent.
            GameVideoFacade.shareInstance().loadingChallengeHots(Integer.parseInt(challenge.getId()), pageIndex, 10, new DataRequestListener.DataListener() {
                // Called from success with the raw response cast to PageModel.
                public void onLoaded(PageModel<VideoModel> result) {
                    // Nothing is touched once the hosting activity is finishing.
                    if (activity.isFinishing())
                        return;
                    Log.i("VideoListFragment", "challenge videos " + " success " + result.data.size() + " hot page: " + pageIndex + " request size:" + 10 + " return size:" + result.size);
                    page = result;
                    // Only a load-more has a footer to remove, because the scroll listener adds
                    // it. The refresh flag is passed straight on to the adapter.
                    if (!refresh) adapter.removeFooter();
                    adapter.setVideos(page.data, refresh);

                    if (refresh) {
                        if (hotReturnListener != null) {
                            // Reports success together with the adapter's video count after the
                            // update.
                            hotReturnListener.onHotResult(true, adapter.getVideos().size());
                        }
                    } else {
                        loadingMore = false;
                    }

                    showList();
                }

                @Override
                public void beginRequest() {
                    Log.i("VideoListFragment", "start");
                }

                @Override
                public void failed(GameVideoException exception) {
                    if (activity.isFinishing())
                        return;

                    // A refresh failure replaces the list with an error message, while a load-more
                    // failure keeps the list and shows a toast instead.
                    if (refresh) {
                        if (hotReturnListener != null) {
                            // Reports failure with a count of 0.
                            hotReturnListener.onHotResult(false, 0);
                        }
                        if (exception.code == GameVideoException.NETWORK_ERROR) {
                            showError(getString(R.string.error_net));
                        } else {
                            showError(getString(R.string.error_server));
                        }
                    } else {
                        loadingMore = false;
                        adapter.removeFooter();
                        // pageIndex has already been advanced in loadVideos; it goes back, so the
                        // next scroll asks for the failed page again.
                        pageIndex--;
                        // A network error shows error_net, and any other code shows error_server.
                        String info = exception.code == GameVideoException.NETWORK_ERROR ? getString(R.string.error_net) : getString(R.string.error_server);
                        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void success(Object response) {
                    onLoaded((PageModel) response);
                }
            });
        }
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void loadLatestVideos(final boolean refresh) {
        if (challenge != null) {
            // Follows the same flow as the hot loader, except that its listener only receives a
            // success flag and the footer is removed inside the load-more branch.
            GameVideoFacade.shareInstance().loadingChallengeLatest(Integer.parseInt(challenge.getId()), pageIndex, 10, new DataRequestListener.DataListener() {
                public void onLoaded(final PageModel<VideoModel> result) {
                    if (activity.isFinishing())
                        return;
                    Log.i("VideoListFragment", "challenge videos" + " success " + result.data.size() + " latest page: " + pageIndex + " request size:" + 10 + " return size:" + result.size);
                    page = result;
                    if (refresh) {
                        if (newReturnListener != null) {
                            newReturnListener.onNewResult(true);
                        }
                    } else {
                        loadingMore = false;
                        adapter.removeFooter();
                    }

                    adapter.setVideos(page.data, refresh);
                    showList();
                }

                @Override
                public void beginRequest() {
                    Log.i("VideoListFragment", "start");
                }

                @Override
                public void failed(GameVideoException exception) {
                    if (activity.isFinishing())
                        return;
                    Log.i("VideoListFragment", "failed");
                    if (refresh) {
                        if (newReturnListener != null) {
                            newReturnListener.onNewResult(false);
                        }
                        if (exception.code == GameVideoException.NETWORK_ERROR) {
                            showError(getString(R.string.error_net));
                        } else {
                            showError(getString(R.string.error_server));
                        }
                    } else {
                        loadingMore = false;
                        adapter.removeFooter();
                        // Same rollback as in the hot loader, so the failed page is requested
                        // again on the next scroll.
                        pageIndex--;
                        String info = exception.code == GameVideoException.NETWORK_ERROR ? getString(R.string.error_net) : getString(R.string.error_server);
                        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void success(Object response) {
                    onLoaded((PageModel) response);
                }
            });
        }

    }

    public void setOnHotReturnListener(OnHotReturnListener listener) {
        this.hotReturnListener = listener;
    }

    public void setOnNewReturnListener(OnNewReturnListener listener) {
        this.newReturnListener = listener;

    }

    /**
     * Called only for refreshes of the hot list, with the success flag and the number of videos
     * the adapter holds afterwards (0 on failure).
     */
    public interface OnHotReturnListener {
        public void onHotResult(Boolean success, int num);
    }

    /**
     * Called only for refreshes of the latest list, with the success flag.
     */
    public interface OnNewReturnListener {
        public void onNewResult(Boolean success);
    }

    /**
     * For example, the first load asks for page 0, two scroll loads then ask for 1 and 2, and a
     * refresh returns to 0.
     */
    public void loadVideos(boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        if (type == 0) {
            loadHotVideos(refresh);
        } else {
            loadLatestVideos(refresh);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set; the key is itself a string resource, and a missing entry
        // yields 0, the hot list.
        type = getArguments().getInt(getString(R.string.key_videolist_type));
        // The challenge is taken from the facade's shared extras and cast, not passed in the
        // arguments.
        challenge = (ChallengeModel) GameVideoFacade.shareInstance().getExtra(getString(R.string.key_challenge_model));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored for the loaders and their callbacks, which use it for their finishing checks and
        // toasts.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = rootView.findViewById(R.id.lv_video);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        adapter = new HotAndLatestVideoAdapter(activity);
        adapter.setOnItemClickListener(new HotAndLatestVideoAdapter.onVideoListItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's current video list.
                openVideo(adapter.getVideos().get(position));
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);


        // The first page is requested before the scroll listener is attached.
        loadVideos(true);
        loadingLayout.setOnClickRetry(new Runnable() {
            @Override
            public void run() {
                // Retry shows the loading state again and repeats the refresh from page 0.
                loadingLayout.showLoading();
                loadVideos(true);
            }
        });
        initScrollListener();

        return rootView;
    }
}
