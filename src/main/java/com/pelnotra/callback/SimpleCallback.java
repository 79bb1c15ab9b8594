/*
 * Single-method callback with no arguments, invoked when an operation completes.
 */
package com.pelnotra.callback;

public interface SimpleCallback {
    void onComplete();
}
