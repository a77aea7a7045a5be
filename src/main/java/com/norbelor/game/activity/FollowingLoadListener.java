/*
 * Handles the first page of the current user's followings for a NotificationSettings screen. On
 * success it fills the adapter and adds a footer row when more followings exist; on failure it
 * only logs. The activity field must be set before the request returns.
 */
package com.norbelor.game.activity;

import android.util.Log;

import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;

import java.util.ArrayList;

class FollowingLoadListener implements DataRequestListener.ListDataListener<UserModel> {
    NotificationSettings activity;

    @Override
    public void beginRequest() {

    }

    @Override
    public void failed(GameVideoException e) {
        Log.e("user", "load user notifications -failed:" + e.getMessage());
    }

    @Override
    public void success(ArrayList<UserModel> data) {
        NotificationSettings settings = activity.selfRef != null ? activity.selfRef.get() : null;
        if(settings == null) return;
        activity.adapter.setUsers(data);
        // For example, 45 followings with a page size of 20 adds a footer, while 15 followings
        // adds none.
        if(activity.currentUser.getFollowingCount() > activity.pageSize){
            activity.adapter.addFooter();
        }
        Log.e("user", "load User notifications -success:" + data.size());
    }
}
