package com.norbelor.game.activity.base;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's screens: the shared window and status-bar set-up.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Lays the window out under a transparent status bar. Only API 21 and above can colour the
     * status bar; on older versions this does nothing.
     */
    public void setupWindow() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // Content is laid out under the status bar, so layouts must leave room for it
            // themselves; DensityUtil.getStatusBarHeight gives the height.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Without this flag, setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Package-private on purpose: subclasses in other packages keep their own private initViews.
     */
    void initViews() {
    }
}
