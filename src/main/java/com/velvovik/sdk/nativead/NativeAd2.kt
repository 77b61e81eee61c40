package com.velvovik.sdk.nativead

/**
 * A native ad's assets, as a network delivers them.
 */
abstract class NativeAd2
