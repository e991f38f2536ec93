package com.google.android.gms.ads;

/** Stand-in for Play services' AdSize. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
