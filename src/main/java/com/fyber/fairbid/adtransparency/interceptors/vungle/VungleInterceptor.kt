package com.fyber.fairbid.adtransparency.interceptors.vungle

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants

/**
 * Vungle's ad metadata: none is intercepted from its SDK, so each lookup reports it missing.
 */
class VungleInterceptor : MetadataProvider {
    /**
     * adType and instanceId are not looked at; the shared AD_NOT_INTERCEPTED error goes out at
     * once, on the caller's thread.
     */
    override fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataStore.MetadataCallback) {
        callback.onError(MissingMetadataException.adNotInterceptedException)
    }
}
