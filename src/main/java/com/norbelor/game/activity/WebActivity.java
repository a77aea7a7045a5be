/*
 * Shows the page from the "url" extra in a WebView with JavaScript on. Load progress appears in a
 * bar and the page title in the toolbar, and back presses step through the page history first.
 * When the "menu" extra is "deleteAccount", a menu item starts account deletion after a login
 * check, a balance check and a confirm dialog. On success it broadcasts a logout and returns to
 * HomeActivity.
 */
package com.norbelor.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.ToolbarActivity;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.view.dialog.DeleteAccountDialog;

import java.lang.ref.SoftReference;

/**
 * 网页活动
 */
public class WebActivity extends ToolbarActivity {

    private WebView webView;
    private String pageUrl;
    private ProgressBar progressBar;
    private String menuType;

    /**
     * Must run after webView, progressBar and pageUrl are set, because the page load starts at the
     * end. A plain WebViewClient keeps link navigation inside this WebView.
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress change and hidden again when progress reaches
                // 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only the back key-down is consumed, and only while the page has history;
                // otherwise false lets the activity handle back normally.
                if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    webView.goBack();
                    consumed = true;
                }
                return consumed;
            }
        });
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Starts with no title so the page's own title, set in onReceivedTitle, fills the toolbar.
        setToolbarTitle(null);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_web);
        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra("url");
            initWebView();
            menuType = getIntent().getStringExtra("menu");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(menuType) && "deleteAccount".equals(menuType)) {
            getMenuInflater().inflate(R.menu.menu_account, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_delete_account && checkBalanceLow()) {
            new DeleteAccountDialog(this, new DeleteAccountDialog.OnDeleteAccountListener() {
                @Override
                public void onConfirm() {
                    deleteAccount();
                }
            }).show();
        }
        return true;
    }

    /**
     * True only for a logged-in user with a balance under 5.0. With no user it opens the login
     * screen, and with a higher balance it shows a dialog; both cases return false.
     */
    private boolean checkBalanceLow() {
        if (GameVideoFacade.shareInstance().currentUser == null) {
            ActivityJumpHelper.startLoginActivity(this);
            return false;
        } else if (GameVideoFacade.shareInstance().currentUser.getBalance() < 5.0) {
            return true;
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.account_delete_balance_not_less_title))
                    .setMessage(getString(R.string.account_delete_balance_not_less_message))
                    .setPositiveButton(getString(R.string.button_positive), null)
                    .show();
            return false;
        }
    }

    private void deleteAccount() {
        // Fills selfRef before the request so each callback can return early if the reference has
        // been cleared.
        getSelf();
        GameVideoFacade.shareInstance().deleteAccount(new DataRequestListener.DataListener<String>() {
            @Override
            public void success(String data) {
                WebActivity webActivity = selfRef != null ? selfRef.get() : null;
                if (webActivity == null) {
                    return;
                }
                DialogUtils.dismissLoadingDialog();
                logout();
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(WebActivity.this);
            }

            @Override
            public void failed(GameVideoException exception) {
                WebActivity webActivity = selfRef != null ? selfRef.get() : null;
                if (webActivity == null) {
                    return;
                }
                DialogUtils.dismissLoadingDialog();
                Snackbar.make(webView, getString(R.string.account_delete_account_error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Broadcasts the logout action to listening components, then starts HomeActivity with
     * CLEAR_TOP, which removes the screens above an existing HomeActivity in the task.
     */
    private void logout() {
        sendBroadcast(new Intent("com.norbelor.game.logout"));
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Soft reference to this activity; the delete callbacks skip their work when it is null or
     * cleared.
     */
    public SoftReference<WebActivity> selfRef;

    /**
     * Creates the reference on first use or after it was cleared, and returns the activity it
     * holds.
     */
    public WebActivity getSelf() {
        if (selfRef == null || selfRef.get() == null) {
            selfRef = new SoftReference<>(this);
        }
        return selfRef.get();
    }
}
