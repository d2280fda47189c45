/*
 * Receives the outcome of background work: a keyed result or an error.
 */
package com.solrinix.genesis_core.control;

import android.util.SparseArray;

public interface ActionListenerCallback {
    void onActionComplete(SparseArray<String> args);

    void onActionError(Throwable args);
}
