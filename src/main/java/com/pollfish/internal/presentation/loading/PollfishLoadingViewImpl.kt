/*
 * Shows a plain full-screen view as a loading cover, tinted once at construction with the
 * configured colour or white. Its loading state is only its visibility, switched between VISIBLE
 * and GONE.
 */
package com.pollfish.internal.presentation.loading

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.pollfish.BuildConfig
import com.pollfish.internal.presentation.viewmodel.PollfishViewModel

@SuppressLint("ViewConstructor")
internal class PollfishLoadingViewImpl(
    context: Context,
    private val viewModel: PollfishViewModel
) : View(context), PollfishLoadingView {

    init {
        // The fixed view id is set only in debug builds, so release builds keep the default id.
        if (BuildConfig.DEBUG) {
            id = LOADING_VIEW_ID
        }

        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        setColor()
    }

    private fun setColor() {
        // A missing configuration, or a colour string that Color.parseColor rejects with
        // IllegalArgumentException, both fall back to white.
        viewModel.getPollfishConfiguration()?.apply {
            try {
                setBackgroundColor(Color.parseColor(videoColor))
            } catch (illegalArgumentException: IllegalArgumentException) {
                setBackgroundColor(Color.WHITE)
            }
        } ?: setBackgroundColor(Color.WHITE)
    }

    override fun hideLoading() {
        visibility = GONE
    }

    override fun showLoading() {
        visibility = VISIBLE
    }

    companion object {
        private const val LOADING_VIEW_ID = 20000420
    }
}
