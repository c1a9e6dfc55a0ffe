package com.quabetro;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
