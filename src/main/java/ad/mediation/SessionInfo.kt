/*
 * Holds one session's number, start time, depth, ids and connection type for CustomParamsProvider
 * subclasses.
 */
package ad.mediation

abstract class SessionInfo(
    val sessionNumber: Int,
    val sessionStartMillis: Long,
    val sessionDepth: Int,
    val sdkSessionId: String,
    val connectionType: String,
    val userSessionId: String
) : CustomParamsProvider
