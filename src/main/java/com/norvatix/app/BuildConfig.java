package com.norvatix.app;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
