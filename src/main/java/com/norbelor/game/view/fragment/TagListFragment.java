/*
 * Loads the videos for one tag, 20 per page, from GameVideoFacade and feeds them to the list. An
 * error screen appears only when the first page fails or comes back empty.
 */
package com.norbelor.game.view.fragment;

import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.util.ArrayList;

public class TagListFragment extends VideoRelatedFragment {
    private TagModel tag;

    /**
     * Must be called before the first load, since loadPage passes this tag to the request.
     */
    public void setTagModel(TagModel model) {
        tag = model;
    }

    /**
     * Always returns true, so a load-more attempt is never reported as refused; loading stays true
     * until a callback ends it.
     */
    @Override
    boolean loadPage(final int page) {
        loading = true;
        GameVideoFacade.shareInstance().loadingTagVideos(tag, page, 20, new DataRequestListener.ListDataListener<VideoModel>() {

            @Override
            public void beginRequest() {
            }

            @Override
            public void failed(GameVideoException e) {
                // Results that arrive after the activity has finished or the fragment has detached
                // are dropped, and loading is left as it was.
                if (ActivityJumpHelper.isActivityFinished(getContext()) || isDetached())
                    return;
                // Only a failed first page shows an error, either the network message or the empty
                // message; a failed later page only calls pageFailed.
                if (page == 0) {
                    if (e.code == GameVideoException.NETWORK_ERROR) {
                        showError(getString(R.string.network_error));
                    } else {
                        showError(getString(R.string.load_empty));
                    }
                }
                pageFailed(page);
                loading = false;
            }

            @Override
            public void success(ArrayList<VideoModel> result) {
                if (ActivityJumpHelper.isActivityFinished(getContext()) || isDetached())
                    return;
                if (page == 0) {
                    showContent();
                }
                // An empty or null first page shows the empty message instead of content.
                if (page == 0 && (result == null || result.size() <= 0)) {
                    showError(getString(R.string.load_empty));
                } else {
                    appendItems(result);
                }
                loading = false;
            }

        });
        return true;
    }

}
