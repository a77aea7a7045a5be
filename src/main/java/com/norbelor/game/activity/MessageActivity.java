/*
 * An empty activity that only inherits BaseActivity's behavior.
 */
package com.norbelor.game.activity;

import com.norbelor.game.activity.base.BaseActivity;

public class MessageActivity extends BaseActivity {
}
