// Stand-in for the Dorlebex SDK's banner positions.
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

public enum BANNER_POSITION { TOP, TOP_CENTER, TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM, BOTTOM_CENTER, BOTTOM_LEFT, BOTTOM_RIGHT }
