/*
 * Abstract base for a vertical list that loads its data page by page. A subclass supplies the item
 * layout, item binding, an optional decoration and loadPage, which starts a request and returns
 * whether it did. The subclass then reports back through appendItems, showError, showContent or
 * pageFailed. onCreateView builds the list and requests page 0 behind the loading layout, and the
 * list's load-more callback asks for the next page once at least 20 items are shown and no load is
 * running. The page counter and the loading flag are the state this class shares with the
 * subclass.
 */
package com.norbelor.game.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelor.game.R;
import com.norbelor.game.util.DimenUtils;
import com.norbelor.game.view.recyclerview.RecyclerViewExt;
import com.norbelor.game.view.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreFragment<E> extends Fragment {
    protected RecyclerViewExt recyclerView;
    protected LoadingLayout loadingLayout;
    protected List<E> items;
    private LoadMoreAdapter adapter;
    /**
     * Last page requested; reload resets it to 0, and pageFailed or a refused load moves it back.
     */
    private int page = 0;
    protected LoadDataListener dataListener;
    /**
     * True while a load runs; it blocks load-more, and appendItems clears it on success.
     */
    protected boolean loading = false;

    public LoadMoreFragment() {
        super();
    }

    // Centers the loading layout in the space between the list top and the comment bar.
    private void updateLoadingLayoutPosition() {
        int[] loadingLocation = new int[2];
        recyclerView.getLocationOnScreen(loadingLocation);
        int yPos = loadingLocation[1];

        int screenHeight = DimenUtils.getScreenHeight(getContext());
        int loadingHeight = loadingLayout.getHeight();
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.videoplayer_commentstext_h);
        // Worked example: a screen of 1920, a footer of 120, a list top at 200 and a layout height
        // of 100 give (1920-120-200)/2 - 100/2 = 750.
        int topMargin = (screenHeight - footerHeight - yPos) / 2 - loadingHeight / 2;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
        lp.topMargin = topMargin;
        loadingLayout.setLayoutParams(lp);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.showLoading();
    }

    protected void showContent() {
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    class LoadMoreAdapter extends RecyclerView.Adapter<LoadMoreVH> {
        private List<E> items;

        public LoadMoreAdapter(List<E> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public LoadMoreVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LoadMoreVH(LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false));
        }

        @Override
        public void onBindViewHolder(LoadMoreVH holder, int position) {
            bindItem(holder, position);
        }
    }

    public void setDataListener(LoadDataListener listener) {
        dataListener = listener;
    }
    //abstract methods
    abstract boolean loadPage(int page);

    /**
     * May return null, in which case no decoration is added.
     */
    abstract RecyclerView.ItemDecoration createItemDecoration();

    abstract int getItemLayoutId();

    abstract void bindItem(LoadMoreVH holder, int position);

    public interface LoadDataListener<E> {
        void onDataLoaded(List<E> datas, int page);
    }

    protected void showError(String message) {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showErrorMessage(message);
    }

    /**
     * Appends a loaded page and notifies only the new range: with 20 items and 20 results it
     * inserts positions 20 to 39 and scrolls to 20, the first new item. result must not be null.
     */
    protected void appendItems(List<E> result) {
        int startPos = items.size();
        int size = result.size();
        items.addAll(result);
        recyclerView.getAdapter().notifyItemRangeInserted(startPos, size);
        loading = false;
        recyclerView.scrollToPosition(startPos);
    }

    /**
     * Called by a subclass when a page load fails, so load-more asks for that page again.
     */
    protected void pageFailed(int failedPage) {
        // Only the page most recently requested is moved back, and page 0 never is; e.g. a failed
        // page 2 leaves page at 1, so the next load-more asks for page 2 again.
        if (failedPage > 0 && failedPage == page)
            page--;
    }

    protected View findItemView(LoadMoreVH holder, int id) {
        return holder != null && holder.itemView != null ? holder.itemView.findViewById(id) : null;
    }

    /**
     * Starts over from page 0. The item count is read before clearing, so the removal notice
     * covers every old row.
     */
    public void reload() {
        page = 0;
        showLoading();
        int size = items.size();
        items.clear();
        recyclerView.getAdapter().notifyItemRangeRemoved(0, size);
        loadPage(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentRoot = inflater.inflate(R.layout.fragment_loadmore_layout, container, false);
        recyclerView = (RecyclerViewExt) fragmentRoot.findViewById(R.id.loadmore_recyclerview);
        loadingLayout = (LoadingLayout) fragmentRoot.findViewById(R.id.loading_layout);
        items = new ArrayList();
        adapter = new LoadMoreAdapter(items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null)
            recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLoadMoreView(View.inflate(getContext(), R.layout.loadmore_layout, null), new RecyclerViewExt.OnLoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                boolean loadpage = false;
                // Load-more runs only after at least 20 items, so a short first page never
                // triggers it.
                if (!loading && items.size() >= 20) {
                    // page advances before the call and goes back when the load is refused or
                    // fails (pageFailed), so the next attempt asks for that page again.
                    page++;
                    loadpage = loadPage(page);
                    if (!loadpage)
                        page--;
                }
                return loadpage;
            }

        });
        recyclerView.setAdapter(adapter);
        loadingLayout.setOnClickRetry(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
        // loading is set before the first request, so load-more cannot fire while page 0 is
        // pending.
        loading = true;
        showLoading();
        loadPage(0);
        // Positioning is posted so it runs after layout, when the list's screen position and the
        // loading layout's height are known.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                updateLoadingLayoutPosition();
            }
        });
        return fragmentRoot;
    }

    class LoadMoreVH extends RecyclerView.ViewHolder {

        public LoadMoreVH(View view) {
            super(view);
        }
    }
}
