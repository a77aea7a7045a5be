/*
 * Subclass of BaseFragment that adds no behavior of its own.
 */
package com.norbelor.game.view.fragment;

public class MessageFragment extends BaseFragment {

}
