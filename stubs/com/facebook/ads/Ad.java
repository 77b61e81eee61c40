// Stands in for the Meta Audience Network SDK: a loaded ad.
package com.facebook.ads;

public interface Ad {
	String getPlacementId();
}
