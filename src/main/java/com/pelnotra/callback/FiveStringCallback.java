/*
 * Callback that delivers either five string results on success or a bare failure.
 */
package com.pelnotra.callback;

public interface FiveStringCallback {
    void onSuccess(String first, String second, String third, String fourth, String fifth);

    void onFailure();
}
