/*
 * Callback that pairs a start hook with an end hook receiving three strings: status, success and
 * message.
 */
package com.pelnotra.callback;

public interface TripleStringCallback {
    void onEnd(String status, String success, String message);

    void onStart();
}
