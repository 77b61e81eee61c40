/*
 * Maps integer codes to asset types, and byValue falls back to UNKNOWN for codes with no match,
 * e.g. 5.
 */
package com.pollfish.internal.model

internal enum class AssetType(val value: Int) {
  IMAGE(1),
  WEB_ASSET(0),
  UNKNOWN(2);

  companion object {

    fun byValue(value: Int): AssetType {
      return entries.find { it.value == value } ?: UNKNOWN
    }
  }
}
