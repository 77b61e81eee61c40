/*
 * Builds an instance config from an empty JSON object and fills its defaults from the given
 * provider config. If that throws CyclicDefaultException, the error is only logged at debug level
 * and construction still succeeds.
 */
package com.fyber.offerwall;

import androidx.annotation.NonNull;

import com.fyber.fairbid.internal.Logger;

import mediation.ProviderConfig;

import org.json.JSONObject;

public final class DefaultNetworkConfig extends ValueStore {

	public final InstanceConfig config = InstanceConfig.Factory.create(new JSONObject());

	public DefaultNetworkConfig(@NonNull final ProviderConfig config) {
		try {
			this.config.setDefaults(config);
		} catch(CyclicDefaultException e) {
			Logger.debug("There's not gonna be a default fallback value for the non configured Network Instance");
		}
	}
}
