/*
 * Contract for a listener that reports an enabled flag, binds and clears a DTExchangeAdapter,
 * receives mediation events, and takes test-mode and mute settings.
 */
package com.velvovik.adapters.digitalturbine;

import com.velvovik.adapters.DTExchangeAdapter;
import com.velvovik.mediation.MediationListener;

public interface DtAdapterListener {

    boolean isEnabled();

    void setAdapter(DTExchangeAdapter adapter);

    void setTestMode(boolean testModeEnabled);

    void onAdEvent(MediationListener event);

    void setMuted(boolean muted);

    void clearAdapter(DTExchangeAdapter adapter);
}
