// Stands in for the Ogury SDK: a banner's callbacks.
package com.ogury.ed;

public interface OguryBannerAdListener extends OguryAdListener {
}
