/*
 * Joins FairBid's ContextReference base to the ActivityProvider interface and adds no behaviour.
 */
package com.velvovik.adapters.digitalturbine;

import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.ContextReference;

final class DtActivityProvider extends ContextReference implements ActivityProvider {

    public DtActivityProvider() {
    }
}
