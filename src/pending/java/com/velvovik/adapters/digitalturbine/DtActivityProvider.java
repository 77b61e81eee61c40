package com.velvovik.adapters.digitalturbine;

import com.fyber.fairbid.internal.ActivityProvider;

/**
 * Implements ActivityProvider and adds no members of its own.
 */
final class DtActivityProvider implements ActivityProvider {

    public DtActivityProvider() {
    }
}
