/*
 * Holds one public default code, 10002, which is static and not final, so any code can reassign
 * it.
 */
package com.norbelor.game.constant;

public class Constant {
    public static int defaultCode = 10002;
}
