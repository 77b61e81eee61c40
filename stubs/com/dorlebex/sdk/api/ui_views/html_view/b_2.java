// Stand-in for the Dorlebex SDK's html view registry: a(owner, view) hands a view to an owner (null
// releases it).
package com.dorlebex.sdk.api.ui_views.html_view;

import java.util.Map;
import java.util.WeakHashMap;

public final class b_2 {
	private static final Map<Object, Object> owners = new WeakHashMap<>();

	private b_2() {
	}

	public static void a(Object owner, Object view) {
		if (view == null) return;
		if (owner == null) owners.remove(view);
		else owners.put(view, owner);
	}
}
