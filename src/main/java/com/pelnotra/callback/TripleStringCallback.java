package com.pelnotra.callback;

public interface TripleStringCallback {
    void onEnd(String first, String second, String third);

    void onStart();
}
