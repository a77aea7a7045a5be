package com.norbelor.game.activity;

import android.os.Bundle;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.ToolbarActivity;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.view.fragment.TagListFragment;

/**
 * Videos of one tag, handed over through the facade under "action_to_tag"; the tag is the title.
 */
public class TagActivity extends ToolbarActivity {

    /**
     * Comments for onCreate follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // With no tag handed over there is nothing to list, so the screen closes before any
        // fragment is added.
        TagModel tag = GameVideoFacade.shareInstance().getExtra("action_to_tag");
        if (tag == null) {
            finish();
            return;
        }
        setToolbarTitle(tag.realmGet$title());
        // A new fragment every time, since the tag is set on it before its view is created.
        TagListFragment fragment = new TagListFragment();
        fragment.setTagModel(tag);
        // replace keeps only this one fragment in the content layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
    }
}
