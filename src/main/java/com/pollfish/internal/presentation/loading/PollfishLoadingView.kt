/*
 * Shows or hides the cover laid over the survey page while it loads.
 */
package com.pollfish.internal.presentation.loading

internal interface PollfishLoadingView {
    fun hideLoading()
    fun showLoading()
}
