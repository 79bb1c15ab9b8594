// Stands in for com.google.android.exoplayer2.C (ExoPlayer 2): the constant the app's DataSource uses.
package com.google.android.exoplayer2;

public final class C {
    public static final int LENGTH_UNSET = -1;

    private C() {
    }
}
