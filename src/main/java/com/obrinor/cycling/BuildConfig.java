package com.obrinor.cycling;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
