/*
 * Callback that receives a status, a message and a last page number on success, or nothing on
 * failure.
 */
package com.pelnotra.callback;

public interface StringIntCallback {
    void onSuccess(String status, String message, int lastPage);

    void onFailure();
}
