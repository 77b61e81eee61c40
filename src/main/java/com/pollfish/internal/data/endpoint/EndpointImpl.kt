/*
 * Posts one event to the server: the base params become a JSON object, the optional extra params
 * are flattened into that same object, and only failure is passed back.
 */
package com.pollfish.internal.data.endpoint

import com.pollfish.internal.core.Result
import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.api.schema.toJsonObject
import com.pollfish.internal.domain.endpoint.Endpoint
import com.pollfish.internal.ext.putFlatObject
import com.pollfish.internal.model.EndpointParams

internal class EndpointImpl(private val apiService: ApiService) : Endpoint {

    override fun sendToServer(params: EndpointParams): Result<Unit> {
        val body = params.baseParams.toJsonObject().apply { putFlatObject(params.params) }
        val reply = apiService.post(params.endpoint, body)
        // The reply's data is dropped, and any error Result is returned as is.
        return if (reply is Result.Error) reply else Result.Success(Unit)
    }
}
