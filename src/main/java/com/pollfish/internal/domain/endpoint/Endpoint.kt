package com.pollfish.internal.domain.endpoint

import com.pollfish.internal.core.Result
import com.pollfish.internal.model.EndpointParams

/**
 * Endpoint for sending requests to the server
 */
internal interface Endpoint {

    /**
     * Sending a blocking request to the server
     */
    fun sendToServer(params: EndpointParams): Result<Unit>
}
