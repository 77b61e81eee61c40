// Stand-in for the Pangle SDK's start settings: the app id.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
	private final String appId;

	private PAGConfig(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public static class Builder {
		private String appId;

		public Builder appId(String appId) {
			this.appId = appId;
			return this;
		}

		public PAGConfig build() {
			return new PAGConfig(appId);
		}
	}
}
