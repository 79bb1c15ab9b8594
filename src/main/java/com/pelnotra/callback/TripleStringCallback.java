package com.pelnotra.callback;

public interface TripleStringCallback {
    void onSuccess(String first, String second, String third);

    void onFailure();
}
