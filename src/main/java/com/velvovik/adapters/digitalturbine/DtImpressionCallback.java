/*
 * Contract that exposes FairBid impression data and reports either a loss reason or an error
 * message.
 */
package com.velvovik.adapters.digitalturbine;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.LossNotificationReason;

public interface DtImpressionCallback {

    ImpressionData getImpressionData();

    void reportLoss(LossNotificationReason reason);

    void reportError(String message);
}
