// Stand-in for the Dorlebex SDK's widget types.
package com.dorlebex.sdk.api.general.enums;

public enum WidgetType {
	WIDGET_TYPE_BANNER("banner"), WIDGET_TYPE_INTERSTITIAL("interstitial");

	private final String value;

	WidgetType(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
