/*
 * Shows notification preferences with a paged list of the current user's followings below them.
 * onCreate fetches the first page through FollowingLoadListener, and the scroll listener fetches
 * later pages through loadFollowings as the list bottom is reached. The isLoading flag and
 * followingOffset are shared between the scroll listener and the request callbacks. A footer row
 * stays at the list's end while the adapter holds fewer items than the user's following count. The
 * list is visible only while the following-notifications switch is on.
 */
package com.norbelor.game.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.AppCompatPreferenceActivity;
import com.norbelor.game.adapter.NotificationSettingsAdapter;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class NotificationSettings extends AppCompatPreferenceActivity {
    private RecyclerView recyclerView;
    NotificationSettingsAdapter adapter;
    private boolean isLoading;
    /**
     * Page value passed to the facade. The first load uses 0 and each scroll load pre-increments
     * it, so successive loads ask for 0, 1, 2 and so on.
     */
    private int followingOffset = 0;
    UserModel currentUser;
    int pageSize = 20;
    /**
     * The callbacks read this and return early once it is unset or cleared; getActivityReference
     * fills it before each request.
     */
    public SoftReference<NotificationSettings> selfRef;


    public NotificationSettings(){}

    private void initPreferences(){
        addPreferencesFromResource(R.xml.preferences_notification_settings);
        getListView().setDivider(getResources().getDrawable(R.drawable.line_divider));
        getListView().setBackgroundColor(getResources().getColor(R.color.color_primary));
    }

    private void initRecyclerView(){
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new NotificationSettingsAdapter(this);
        recyclerView.setAdapter(adapter);
        // The scroll listener reads currentUser, so it is attached only when a user exists;
        // without one the list stays empty.
        if(currentUser == null){
            return;
        }
        recyclerView.addOnScrollListener(onScrollListener);
    }

    private void initFollowingSwitch(){
        SwitchPreference followingSwitchPreference = (SwitchPreference)findPreference("preference_following_notifications");
        if(followingSwitchPreference.isChecked()){
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
        }
        followingSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((boolean)newValue){
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                }
                // Returning true lets the preference store the new switch value.
                return true;
            }
        });
    }

    private void loadFollowings(){
        // Ensures selfRef holds this activity so the callbacks below do not return early.
        getActivityReference();
        GameVideoFacade.shareInstance().loadingUserFollowings(++followingOffset, pageSize, new DataRequestListener.ListDataListener<UserModel>() {
            @Override
            public void beginRequest() {
                isLoading = true;
            }

            @Override
            public void failed(GameVideoException e) {
                NotificationSettings settings = selfRef != null ? selfRef.get() : null;
                if(settings == null) return;
                adapter.removeFooter();
                // The page and the flag go back on failure too, so a later scroll can retry that
                // page.
                followingOffset--;
                isLoading = false;
                Log.e("user", "load User notifications -failed:" + e.getMessage());
            }

            @Override
            public void success(ArrayList<UserModel> data) {
                NotificationSettings settings = selfRef != null ? selfRef.get() : null;
                if(settings == null) return;
                // The footer is removed before appending so new rows land before it, and it is
                // re-added at the end only while followings remain.
                adapter.removeFooter();
                adapter.appendUsers(data);
                if(adapter.getItemCount() < currentUser.getFollowingCount()){
                    adapter.addFooter();
                }
                isLoading = false;
                Log.e("user", "load User notifications -success:" + data.size());
            }
        });
    }

    public NotificationSettings getActivityReference() {
      // Rebuilt when absent or when the soft reference has been cleared.
      if (selfRef == null || selfRef.get() == null) {
         selfRef = new SoftReference(this);
      }
      return selfRef.get();
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
            super.onScrolled(mRecyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Loads the next page only when no request is running, some followings are not yet
            // loaded and the last row is visible. For example, 20 rows with the last visible row
            // at position 19 gives 20 == 19 + 1.
            if (!isLoading && adapter.getItemCount() < currentUser.getFollowingCount() && totalItemCount == lastVisibleItem + 1) {
                loadFollowings();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        setTransparentStatusBar();
        setupToolbar();
        initPreferences();
        // currentUser must be set before initRecyclerView, which uses it to decide whether to
        // attach the scroll listener. initRecyclerView in turn must run before
        // initFollowingSwitch, which sets the list's visibility.
        currentUser = GameVideoFacade.shareInstance().currentUser;
        initRecyclerView();
        if(currentUser != null){
            FollowingLoadListener listener = new FollowingLoadListener();
            listener.activity = this;
            getActivityReference();
            GameVideoFacade.shareInstance().loadingUserFollowings(followingOffset, pageSize, listener);
        }
        initFollowingSwitch();
    }
}
