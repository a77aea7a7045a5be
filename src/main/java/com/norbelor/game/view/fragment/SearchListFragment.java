/*
 * Shows a search result list whose adapter is handed in from outside. The loading layout switches
 * between a spinner, a nothing-found message and hidden as the adapter's data changes.
 */
package com.norbelor.game.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.game.R;
import com.norbelor.game.adapter.SearchBaseAdapter;
import com.norbelor.game.view.widget.LoadingLayout;

public class SearchListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SearchBaseAdapter adapter;
    private LoadingLayout loadingLayout;

    /**
     * Shows the nothing-found message when the adapter's data is null or empty; otherwise it hides
     * the loading layout.
     */
    private void refreshEmptyState() {
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            loadingLayout.showErrorMessage(getString(R.string.error_nothing));
        } else {
            loadingLayout.hide();
        }
    }

    /**
     * The adapter must be set before onActivityCreated runs, because that is the only place it is
     * attached to the list.
     */
    public void setSearchAdapter(SearchBaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void finishLoading() {
        // The null check covers calls made before the views exist.
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
        loadingLayout.showLoading();

        // Without an adapter the spinner stays visible. With one, the data-change listener keeps
        // the empty state current, and a first check runs at once for data already present.
        if(adapter != null) {
            adapter.setDataChangeListener(new SearchBaseAdapter.SearchDataChangeListener() {
                @Override
                public void onDataChanged() {
                    refreshEmptyState();
                }
            });
            recyclerView.setAdapter(adapter);
            refreshEmptyState();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serach_list, container, false);
    }
}
