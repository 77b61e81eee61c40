/*
 * Checks that CleanInvalidAssetsUseCase keeps the saved page at /index.html and every asset in the
 * list it is given, while deleting other cached assets.
 */
package com.pollfish.internal.data.asset

import com.pollfish.internal.core.Result
import com.pollfish.internal.data.cache.PollfishCacheImpl
import com.pollfish.internal.domain.assets.CleanInvalidAssetsUseCase
import com.pollfish.internal.model.Asset
import com.pollfish.internal.model.AssetType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetCacheTest {

    @Test
    fun cleaningKeepsTheSavedPageAndTheListedAssetsAndDropsTheRest() {
        val cache = PollfishCacheImpl(RuntimeEnvironment.getApplication())
        val store = AssetLocalDataStore(cache)
        val listed = Asset("/css/survey.css", "/assets/css/survey.css", AssetType.WEB_ASSET)
        val stale = Asset("/css/old.css", "/assets/css/old.css", AssetType.WEB_ASSET)
        // Saving a string writes the page file later checked at /index.html.
        store.save("<html></html>")
        store.save(listed, byteArrayOf(1))
        store.save(stale, byteArrayOf(2))

        // The same store fills both constructor arguments of AssetRepositoryImpl.
        val result = CleanInvalidAssetsUseCase(AssetRepositoryImpl(store, store)).invoke(listOf(listed))

        assertEquals(Result.Success(Unit), result)
        assertTrue(cache.fileExists("/index.html"))
        assertTrue(cache.fileExists(listed.cachePath))
        assertFalse(cache.fileExists(stale.cachePath))
    }
}
