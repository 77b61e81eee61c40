/*
 * Keeps an injected ApiService and wraps it in a new EndpointImpl on every provideEndpoint call,
 * so inject must run first.
 */
package com.pollfish.internal.data

import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.endpoint.EndpointImpl
import com.pollfish.internal.domain.endpoint.Endpoint

internal object EndpointFactory {

  private lateinit var apiService: ApiService

  fun inject(
    apiService: ApiService
  ) {
    this.apiService = apiService
  }

  fun provideEndpoint(): Endpoint = EndpointImpl(apiService)
}
