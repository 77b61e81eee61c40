/*
 * Builds domain repositories from the data stores, advertising ID provider and context passed to
 * inject, which must run before any provide call reads the lateinit fields. Most provide methods
 * return a new instance on each call. The device specs repository is created once and cached, and
 * only that repository is refreshed by update. The context is held weakly, so the device specs
 * repository can only be created while that context is still reachable.
 */
package com.pollfish.internal.data

import android.content.Context
import com.pollfish.internal.data.advertising.AdvertisingIdProvider
import com.pollfish.internal.data.advertising.AdvertisingRepositoryImpl
import com.pollfish.internal.data.asset.AssetDataStore
import com.pollfish.internal.data.asset.AssetRepositoryImpl
import com.pollfish.internal.data.configuration.PollfishConfigurationDataStore
import com.pollfish.internal.data.configuration.PollfishConfigurationRepositoryImpl
import com.pollfish.internal.data.device.DeviceSpecsRepositoryImpl
import com.pollfish.internal.data.framework.FrameworkInfoRepositoryImpl
import com.pollfish.internal.domain.advertising.AdvertisingRepository
import com.pollfish.internal.domain.assets.AssetRepository
import com.pollfish.internal.domain.configuration.PollfishConfigurationRepository
import com.pollfish.internal.domain.device.DeviceSpecsRepository
import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import java.lang.ref.WeakReference

internal object RepositoryFactory {

  private lateinit var advertisingIdProvider: AdvertisingIdProvider
  private lateinit var assetLocalDataSource: AssetDataStore
  private lateinit var assetApiDataSource: AssetDataStore
  /**
   * Weak so this singleton does not by itself keep the Context from being collected.
   */
  private lateinit var contextWeakReference: WeakReference<Context>
  private lateinit var pollfishConfigurationApiDataSource: PollfishConfigurationDataStore
  /**
   * Set on the first successful provideDeviceSpecsRepository call and never cleared, even if
   * inject runs again.
   */
  private var deviceSpecsRepositoryImpl: DeviceSpecsRepositoryImpl? = null

  fun inject(
    pollfishConfigurationApiDataSource: PollfishConfigurationDataStore,
    assetApiDataSource: AssetDataStore,
    assetLocalDataSource: AssetDataStore,
    advertisingIdProvider: AdvertisingIdProvider,
    context: Context
  ) {
    this.pollfishConfigurationApiDataSource = pollfishConfigurationApiDataSource
    this.assetApiDataSource = assetApiDataSource
    this.assetLocalDataSource = assetLocalDataSource
    this.advertisingIdProvider = advertisingIdProvider
    this.contextWeakReference = WeakReference(context)
  }

  fun provideAdvertisingRepository(): AdvertisingRepository =
    AdvertisingRepositoryImpl(advertisingIdProvider = advertisingIdProvider)

  fun provideAssetRepository(): AssetRepository {
    return AssetRepositoryImpl(
      localDataStore = assetLocalDataSource,
      apiDataStore = assetApiDataSource
    )
  }

  /**
   * Returns the cached instance when there is one. Otherwise it builds a repository from the
   * weakly held context and caches it, or returns null without caching if that context has been
   * collected.
   */
  fun provideDeviceSpecsRepository(): DeviceSpecsRepository? {
    return deviceSpecsRepositoryImpl
    ?: contextWeakReference.get()?.let {
      DeviceSpecsRepositoryImpl(context = it).apply {
        deviceSpecsRepositoryImpl = this
      }
    }
  }

  fun provideFrameworkInfoRepository(): FrameworkInfoRepository {
    return FrameworkInfoRepositoryImpl()
  }

  fun providePollfishConfigurationRepository(): PollfishConfigurationRepository {
    return PollfishConfigurationRepositoryImpl(
      dataStore = pollfishConfigurationApiDataSource,
    )
  }

  /**
   * Only passes the context to an existing device specs repository. It does not replace
   * contextWeakReference, so a repository created later still uses the context from inject.
   */
  fun update(context: Context) {
    deviceSpecsRepositoryImpl?.update(context)
  }
}
