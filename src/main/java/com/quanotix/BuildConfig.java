package com.quanotix;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
