/*
 * Callback that receives a status and a path string on success, or nothing on failure.
 */
package com.pelnotra.callback;

public interface PairCallback {
    void onSuccess(String status, String path);

    void onFailure();
}
