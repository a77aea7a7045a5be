/*
 * Adds custom user-action codes 101 to 103 alongside JZUserAction's.
 */
package com.norbelor.sdk.videoplayer;

public interface HolaUserActionStandard extends JZUserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
    int ON_CLICK_START_WIFIDIALOG = 103;
}
