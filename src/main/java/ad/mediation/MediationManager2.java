/*
 * Exposes a readiness future, state publishing, network lookup by name and network analysis.
 */
package ad.mediation;

import com.fyber.fairbid.common.concurrency.SettableFuture;

public interface MediationManager2 {
    SettableFuture<Void> getReady();

    void publishCurrentState();
    
    MediationNetwork forName(String networkName);

    RelevantNetworks getMediationAnalysis();
}
