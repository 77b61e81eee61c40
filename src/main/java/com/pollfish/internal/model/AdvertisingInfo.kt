/*
 * Holds an advertising identifier together with an opt-out flag.
 */
package com.pollfish.internal.model

internal data class AdvertisingInfo(
  val id: String,
  val optOut: Boolean
)
