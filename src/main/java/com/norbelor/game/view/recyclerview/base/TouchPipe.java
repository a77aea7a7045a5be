/*
 * Empty marker interface; the pull-refresh wrapper implements it.
 */
package com.norbelor.game.view.recyclerview.base;

public interface TouchPipe
{
}
