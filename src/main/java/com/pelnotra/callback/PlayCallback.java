/*
 * Single-method callback that receives a list position and an action string.
 */
package com.pelnotra.callback;

public interface PlayCallback {
    void onPlay(int position, String action);
}
