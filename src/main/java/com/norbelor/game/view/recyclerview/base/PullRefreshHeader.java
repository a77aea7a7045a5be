/*
 * Callbacks a pull-refresh header receives while the list is dragged and when it is released.
 */
package com.norbelor.game.view.recyclerview.base;

public interface PullRefreshHeader
{
	public interface Callback {
		
	}

	public void onPull(int offset);

	public void onRelease();
}
