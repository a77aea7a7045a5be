/*
 * Base screen whose toolbar acts as the action bar, with an Up arrow that behaves like Back;
 * onCreate runs initViews right after the base setup.
 */
package com.norbelor.game.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norbelor.game.R;
import com.norbelor.game.util.StringUtils;

public class ToolbarActivity extends BaseActivity {
    public void setToolbarTitle(@Nullable String title){
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A null or empty title keeps whatever title the bar already has.
            if(!StringUtils.isEmpty(title)){
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }
}
