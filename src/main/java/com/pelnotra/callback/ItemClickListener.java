/*
 * Listener for a clicked item position and for changes to the underlying data.
 */
package com.pelnotra.callback;

public interface ItemClickListener {
    void onItemClick(int position);

    void onDataChanged();
}
