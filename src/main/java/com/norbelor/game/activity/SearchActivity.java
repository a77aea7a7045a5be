/*
 * Runs a keyword search over videos, challenges, users and tags and shows each result set in its
 * own tab of a ViewPager, with a TagsLayout strip kept in step with the pager. The first
 * successful search builds the fragments, adapters and pager; later searches only push new data
 * into the same adapters, as tracked by hasResults. currentTab is shared by the pager and tag
 * strip callbacks and decides which tab a later result set opens on. Tapping a result hands the
 * chosen model to the next screen through the facade's putExtra rather than through the Intent.
 */
package com.norbelor.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.adapter.SearchBaseAdapter;
import com.norbelor.game.adapter.SearchChallengeAdapter;
import com.norbelor.game.adapter.SearchTagAdapter;
import com.norbelor.game.adapter.SearchUserAdapter;
import com.norbelor.game.adapter.SearchVideoAdapter;
import com.norbelor.game.adapter.VideoFragmentPagerAdapter;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.view.fragment.SearchListFragment;
import com.norbelor.game.view.widget.LoadingLayout;
import com.norbelor.game.view.widget.TagsLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener,TagsLayout.OnTagClickListener {
    /**
     * The tab order here fixes the fragment indices used in showSearchResults: 0 videos, 1
     * challenges, 2 users, 3 tags.
     */
    static final String[] TAB_NAMES = {
        "VIDEOS", "ACTIVITIES", "USERS","TAGS"
    };
    private int currentTab = 0;
    /**
     * False until the first result set has been shown; it switches search from building the pager
     * to updating the existing adapters.
     */
    private boolean hasResults;
    private ViewPager viewPager;
    private LoadingLayout loadingLayout;
    private ViewGroup historyView;
    private TagsLayout tagsLayout;
    private List<SearchListFragment> fragments;
    private SearchVideoAdapter videoAdapter;
    private SearchChallengeAdapter challengeAdapter;
    private SearchUserAdapter userAdapter;
    private String keyword;
    private SearchTagAdapter tagAdapter;

    /**
     * Forces the soft keyboard up for the view and then hides it from the view's window at once.
     */
    private void flashSoftInput(View v) {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    	inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }

    private void showSearchResults(GameVideoFacade.SearchResultModel data){
    	// One fragment is made per tab name, so TAB_NAMES.length and the indices 0 to 3 below must
    	// stay matched.
    	fragments = new ArrayList<SearchListFragment>();
        for(int i = 0; i < TAB_NAMES.length; i++){
            fragments.add(new SearchListFragment());
        }
    	videoAdapter = new SearchVideoAdapter(this, data.getVideos());
    	videoAdapter.setItemClickListener(new SearchBaseAdapter.SearchItemClickListener() {
			@Override
			public void onItemClick(int position, Object item) {
				 ActivityJumpHelper.startVideoPlayerFromEnum(SearchActivity.this, DataFromEnum.RELATED, (VideoModel)item);
			}
		});
    	fragments.get(0).setSearchAdapter(videoAdapter);

    	challengeAdapter = new SearchChallengeAdapter(this, data.getChallenges());
    	fragments.get(1).setSearchAdapter(challengeAdapter);
    	challengeAdapter.setItemClickListener(new SearchBaseAdapter.SearchItemClickListener<ChallengeModel>() {
			@Override
			public void onItemClick(int position, ChallengeModel item) {
                Intent intent = new Intent(SearchActivity.this, ChallengeDetailActivity.class);
                // The challenge reaches ChallengeDetailActivity through the facade under the
                // key_challenge_model string, not as an Intent extra.
                GameVideoFacade.shareInstance().putExtra(SearchActivity.this.getString(R.string.key_challenge_model), item);
                SearchActivity.this.startActivity(intent);
			}
		});


    	userAdapter = new SearchUserAdapter(this, data.getUsers());
        fragments.get(2).setSearchAdapter(userAdapter);
        userAdapter.setItemClickListener(new SearchBaseAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                Intent intent = new Intent(SearchActivity.this, UserProfileActivity.class);
                GameVideoFacade.shareInstance().putExtra(SearchActivity.this.getString(R.string.key_user_model), item);
                SearchActivity.this.startActivity(intent);
            }
        });
        tagAdapter = new SearchTagAdapter(this, data.getTags());
        fragments.get(3).setSearchAdapter(tagAdapter);
        tagAdapter.setItemClickListener(new SearchBaseAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                Intent intent = new Intent(SearchActivity.this, TagActivity.class);
                // Unlike the other tabs, the key here is a literal string rather than a string
                // resource.
                GameVideoFacade.shareInstance().putExtra("action_to_tag", item);
                SearchActivity.this.startActivity(intent);
            }
        });
        VideoFragmentPagerAdapter pagerAdapter= new VideoFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Select the first tab from the tabs which have results
        if (data.getVideos().size() == 0) {
			if (data.getChallenges().size() != 0) {
				currentTab = 1;
			} else if (data.getUsers().size() != 0) {
				currentTab = 2;
			} else if (data.getTags().size() != 0) {
				currentTab = 3;
			}
		}
        // The pager already starts on item 0, so only the other tabs need selecting.
        if (currentTab != 0) {
			viewPager.setCurrentItem(currentTab);
		}
    }

    private void search(String keyword){
        // An empty or null keyword is ignored, leaving the current results and loading state
        // unchanged.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        loadingLayout.showLoading();
        // With results already on screen, each fragment is told to finish loading before the new
        // request goes out.
        if (hasResults) {
			refreshFragments();
		}
        GameVideoFacade.shareInstance().searchAll(keyword, new DataRequestListener.DataListener(){
            @Override
            public void beginRequest() {
            }

            // This helper belongs to this anonymous listener only and is reached from success
            // after casting the result.
            public void applyResult(GameVideoFacade.SearchResultModel data) {
				historyView.setVisibility(View.VISIBLE);
				tagsLayout.setVisibility(View.VISIBLE);
				loadingLayout.hide();
				if (!hasResults) {
					showSearchResults(data);
					hasResults = true;
				}else {
					// Later searches reopen the tab the user was on and replace the data of all
					// four adapters in place.
					viewPager.setCurrentItem(currentTab);
					videoAdapter.setData(data.getVideos());
					challengeAdapter.setData(data.getChallenges());
					userAdapter.setData(data.getUsers());
					tagAdapter.setData(data.getTags());
				}
            }

            @Override
            public void failed(GameVideoException e) {
            	// On failure the tag strip is set back to currentTab, the history view is hidden
            	// and the error view replaces the loading state.
            	tagsLayout.setTagIndex(currentTab);
            	historyView.setVisibility(View.GONE);
            	loadingLayout.showError();
            }

			@Override
			public void success(Object data) {
				applyResult((GameVideoFacade.SearchResultModel) data);
			}
        });
    }

    /**
     * Repeats only the users search for the last submitted keyword and swaps just the user list.
     * userAdapter is assigned only in showSearchResults, so this works on the adapter built by the
     * first successful search.
     */
    private void searchUsersByKeyword(){
        if (TextUtils.isEmpty(keyword)) {
			return;
		}

        GameVideoFacade.shareInstance().searchUsers(keyword, new DataRequestListener.DataListener(){
            @Override
            public void beginRequest() {
            }

            public void applyResult(GameVideoFacade.SearchResultModel data) {

                userAdapter.setData(data.getUsers());
            }

            @Override
            public void failed(GameVideoException e) {
                historyView.setVisibility(View.GONE);
                loadingLayout.showError();
            }

            @Override
            public void success(Object data) {
                applyResult((GameVideoFacade.SearchResultModel) data);
            }
        });
    }
    
    private void refreshFragments() {
        // Iterates the fragments made in showSearchResults; search calls this only once hasResults
        // is true, when that list exists.
        for(SearchListFragment f : fragments){
        	f.finishLoading();
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentTab and the tag strip in step when the user swipes the pager.
		currentTab = position;
		tagsLayout.setTagIndex(position);
	}

    @Override
    public void onTagClick(int index) {
        // The reverse of onPageSelected: a tapped tag moves the pager and records the tab.
        currentTab = index;
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 101 reruns the user search; any other pair is
        // ignored.
        switch (requestCode){
            case 100:
                switch (resultCode){
                    case 101:
                        searchUsersByKeyword();
                        break;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_search_layout);

    	ImageView back = (ImageView) this.findViewById(R.id.search_back);
        final EditText searchEdit = (EditText) this.findViewById(R.id.search_edit);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.hideRetry();
        historyView = (ViewGroup) findViewById(R.id.search_history_view);
        tagsLayout = (TagsLayout) findViewById(R.id.tags_layout);
        tagsLayout.setTags(TAB_NAMES);
        tagsLayout.setOnTagClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // keyword is stored before searching so searchUsersByKeyword can reuse it later.
                // Returning true consumes the search action, and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flashSoftInput(v);
                    String word = searchEdit.getText().toString();
                    keyword = word;
                    search(word);
                    return true;
                }
                return false;
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The activity is finished first, and the keyboard is then hidden for the search
            	// field.
            	SearchActivity.this.finish();
				flashSoftInput(searchEdit);
            }
        });
    }

}
