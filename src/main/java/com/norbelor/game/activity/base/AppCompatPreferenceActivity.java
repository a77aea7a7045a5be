/*
 * Gives a PreferenceActivity AppCompat action bar and toolbar support by routing content-view,
 * menu, title and lifecycle calls to one AppCompatDelegate. That delegate is created lazily and
 * kept for the activity's life. Subclasses set their layout through the overridden setContentView
 * methods, then call setupToolbar so that a view with the id toolbar becomes the action bar with
 * an Up arrow, and pressing that arrow finishes the activity. onCreate must reach the delegate
 * before the superclass so that its view factory is in place before any view is inflated.
 */
package com.norbelor.game.activity.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norbelor.game.R;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Created on first use by getDelegate, and every forwarding method shares this one instance.
     */
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        // A null AppCompatCallback is passed, so no support action mode callbacks reach this
        // activity; creating the delegate only once keeps its state consistent across lifecycle
        // calls.
        if (delegate == null) delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    public ActionBar getSupportActionBar() { return getDelegate().getSupportActionBar(); }

    /**
     * On API 21 and above this lets the layout extend under the status bar and paints the bar
     * transparent; on older versions it does nothing.
     */
    public void setTransparentStatusBar(){
        if(Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setupToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // A layout without a view of id toolbar is left unchanged.
        if(toolbar != null){
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @NonNull
    @Override public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * installViewFactory has to run before super.onCreate, which may inflate views, so that
     * AppCompat widgets are substituted during inflation.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The Up arrow enabled by setupToolbar arrives here as android.R.id.home and simply closes
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    /**
     * Mirrors the window title onto the delegate's action bar.
     */
    @Override protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    /**
     * Content goes through the delegate so that the layout sits inside its decor together with the
     * support action bar.
     */
    @Override public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
