// Stands in for InMobi's request status: a code and its message.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, INTERNAL_ERROR, NETWORK_UNREACHABLE, REQUEST_TIMED_OUT }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return "InMobi request status " + statusCode;
    }
}
