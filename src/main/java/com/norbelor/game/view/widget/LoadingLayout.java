/*
 * Overlay that switches between a loading child, an error child with a retry button, and nothing.
 * The children are found by id in onFinishInflate, so this layout must be inflated from XML that
 * contains them, and it starts in the loading state. Each show method makes the overlay itself
 * visible and then picks which child shows; hide makes the whole overlay invisible while keeping
 * its space.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.game.R;

public class LoadingLayout extends RelativeLayout {
    ViewGroup loadingView;
    ViewGroup errorView;
    private Button retryButton;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        errorView.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Same as showError, but it also writes msg into the error_content text view inside the error
     * child.
     */
    public void showErrorMessage(String msg) {
        setVisibility(VISIBLE);
        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(INVISIBLE);
        ((TextView) errorView.findViewById(R.id.error_content)).setText(msg);
    }

    /**
     * Unlike hide, the overlay itself stays visible; only both children are hidden.
     */
    public void showNothing() {

        setVisibility(VISIBLE);
        errorView.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(INVISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Hides only the retry button; no show method makes it visible again.
     */
    public void hideRetry() {
        retryButton.setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = (ViewGroup) findViewById(R.id.loading);
        errorView = (ViewGroup) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry_btn);
        showLoading();
    }

    /**
     * Replaces any earlier listener; retryAction runs on each click.
     */
    public void setOnClickRetry(final Runnable retryAction) {
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAction.run();
            }
        });
    }
}
