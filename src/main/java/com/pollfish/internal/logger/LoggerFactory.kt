/*
 * Holds the dependencies a logger needs and builds a PollfishLoggerImpl that pairs a console
 * reporter with a Sentry-backed remote reporter. inject must run before provideLogger, because
 * provideRemoteReporter reads every lateinit field and throws UninitializedPropertyAccessException
 * if any is unset. Each provideLogger call creates new reporter instances.
 */
package com.pollfish.internal.logger

import com.pollfish.internal.core.logger.ConsoleReporter
import com.pollfish.internal.core.logger.Environment
import com.pollfish.internal.core.logger.PollfishLogger
import com.pollfish.internal.core.logger.Reporter
import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.logger.SentryReporter
import com.pollfish.internal.domain.advertising.AdvertisingRepository
import com.pollfish.internal.domain.device.DeviceSpecsRepository
import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import com.pollfish.internal.model.SdkConfiguration

internal object LoggerFactory {

  private lateinit var sdkConfiguration: SdkConfiguration

  private lateinit var frameworkInfoRepository: FrameworkInfoRepository

  private lateinit var deviceSpecsRepository: DeviceSpecsRepository

  private lateinit var advertisingRepository: AdvertisingRepository

  private lateinit var apiService: ApiService

  /**
   * Stores all five dependencies in the singleton. Loggers built earlier keep the objects their
   * reporters received, so a later inject affects only loggers built after it.
   */
  fun inject(
    sdkConfiguration: SdkConfiguration,
    frameworkInfoRepository: FrameworkInfoRepository,
    deviceSpecsRepository: DeviceSpecsRepository,
    advertisingRepository: AdvertisingRepository,
    apiService: ApiService
  ) {
    LoggerFactory.sdkConfiguration = sdkConfiguration
    LoggerFactory.frameworkInfoRepository = frameworkInfoRepository
    LoggerFactory.deviceSpecsRepository = deviceSpecsRepository
    LoggerFactory.advertisingRepository = advertisingRepository
    LoggerFactory.apiService = apiService
  }

  private fun provideLocalReporter(): Reporter = ConsoleReporter()

  private fun provideRemoteReporter(): Reporter {
    return SentryReporter(
      sdkConfiguration = sdkConfiguration,
      environment = Environment.current(),
      deviceSpecsRepository = deviceSpecsRepository,
      frameworkInfoRepository = frameworkInfoRepository,
      advertisingRepository = advertisingRepository,
      apiService = apiService
    )
  }

  fun provideLogger(): PollfishLogger = PollfishLoggerImpl(
    localReporter = provideLocalReporter(),
    remoteReporter = provideRemoteReporter()
  )
}
