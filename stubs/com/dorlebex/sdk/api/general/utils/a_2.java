// Stand-in for the Dorlebex SDK's settings: c turns its logging on.
package com.dorlebex.sdk.api.general.utils;

public class a_2 {
	public static boolean c = false;
}
