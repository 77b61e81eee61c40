// Stand-in for EventBus as the Dorlebex SDK names it: c() is the default bus, r(..) unregisters.
package org.greenrobot.eventbus;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class c_2 {
	private static final c_2 DEFAULT = new c_2();

	private final Set<Object> subscribers = Collections.newSetFromMap(new WeakHashMap<>());

	public static c_2 c() {
		return DEFAULT;
	}

	public void r(Object subscriber) {
		subscribers.remove(subscriber);
	}
}
