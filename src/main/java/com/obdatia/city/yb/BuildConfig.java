package com.obdatia.city.yb;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
