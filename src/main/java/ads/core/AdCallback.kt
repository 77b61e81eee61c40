/*
 * Receives main-thread callbacks for one ad's lifecycle. Every method defaults to doing nothing
 * except onShown(), which must be implemented; onShown(ad) forwards to it.
 */
package ads.core

import androidx.annotation.MainThread

interface AdCallback {

    @MainThread
    fun onAdLoaded(ad: AdInfo2) {
    }

    @MainThread
    fun onError(message: String) {
    }

    @MainThread
    fun onShown()

    @MainThread
    fun onShown(ad: AdInfo2) {
        onShown()
    }

    @MainThread
    fun onClicked() {
    }

    @MainThread
    fun onComplete() {
    }

    @MainThread
    fun onClosed() {
    }

}
