/*
 * View helpers that read orientation, run work on the UI thread, show cached image assets, open
 * URLs in a browser and convert dp to pixels.
 */
package com.pollfish.internal.ext

import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.pollfish.internal.model.Asset
import com.pollfish.internal.model.AssetType
import java.io.File
import kotlin.math.roundToInt

internal val View.orientation get() = context.resources.configuration.orientation

internal fun View.runOnUiThread(
  action: () -> Unit
) = context.runOnUiThread {
  action()
}

@Suppress("TooGenericExceptionCaught")
internal fun ImageView.setAsset(asset: Asset?, onFail: (() -> Unit)? = null) {
  if (asset != null && asset.fileType == AssetType.IMAGE && asset.cachePath != "") {
    runOnUiThread {
      try {
        // The path is cacheDir + "/pollfish" + cachePath with no separator added, so "/a.png"
        // gives "<cacheDir>/pollfish/a.png"; a missing file or any exception goes to onFail.
        val uri = Uri.parse("${this.context.cacheDir}/pollfish${asset.cachePath}")
        if (File(uri.toString()).exists()) {
          setImageURI(uri)
        } else {
          onFail?.invoke()
        }
      } catch (exception: Exception) {
        onFail?.invoke()
      }
    }
  } else {
    onFail?.invoke()
  }
}

internal fun View.startBrowserIntent(url: String) {
  val defaultProtocol = "http://".takeUnless { url.startsWith("http://") || url.startsWith("https://") }.orEmpty()
  context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$defaultProtocol$url")))
}

internal fun View.toDp(value: Int): Int {
  // Returns pixels, e.g. 10 at density 2.75 gives 27.5, which rounds to 28.
  return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).roundToInt()
}
