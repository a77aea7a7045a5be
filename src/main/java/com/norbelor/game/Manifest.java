/*
 * Declares an empty nested permission class inside a final holder class.
 */
package com.norbelor.game;

public final class Manifest {
  public static final class permission {
  }
}
