package com.ra29.android.blesdk;

public final class R {
  private R() {}
}
