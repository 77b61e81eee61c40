/*
 * Describes one asset by its local cache path, remote URL path and file type.
 */
package com.pollfish.internal.model

internal data class Asset(
  val cachePath: String,
  val urlPath: String,
  val fileType: AssetType
)
