/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.obdatia.city.yb;

public final class Manifest {
  public static final class permission {
    public final static String JPUSH_MESSAGE = "com.obdatia.city.yb.permission.JPUSH_MESSAGE";
  }
}
