// Stand-in for the AppLovin SDK's internal setting key; the SDK keeps its keys by name in field b.
package com.applovin.impl.sdk.c;

import java.util.HashMap;
import java.util.Map;

public class b_2<T> {
	private static final Map<String, b_2<?>> b = new HashMap<>();

	private T value;

	public void set(T value) {
		this.value = value;
	}
}
