package com.norbelor.game.constant;

/**
 * sharepreference保存的数据项key
 */
public class PreferenceConstants {
}
