package com.pollfish;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
