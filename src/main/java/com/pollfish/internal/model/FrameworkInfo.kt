/*
 * Framework facts; holds only the SDK version string.
 */
package com.pollfish.internal.model

internal data class FrameworkInfo(val sdkVersion: String)
