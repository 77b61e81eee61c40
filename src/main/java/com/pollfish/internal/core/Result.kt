/*
 * Wraps each step's outcome as either Success, which carries data, or one Error subtype. Every
 * error has a description and an exception, and the exception defaults to a new Exception with
 * that description when no cause is given. Callers branch on the type, or use succeeded and
 * failed.
 */
package com.pollfish.internal.core

/**
 * Outcome of a step: its data, or the error that stopped it.
 */
sealed class Result<out T> {

    data class Success<out T>(val data: T) : Result<T>()

    sealed class Error(
        val description: String,
        val exception: Throwable = Exception(description)
    ) : Result<Nothing>() {
        object Interrupted : Error("Interrupted")
        object NullContextWeakReference : Error("The context is gone")
        object GooglePlayServicesNotIncluded : Error("Google Play services are not included")
        object NullAdInfo : Error("No advertising id")
        object WrongOrNullParameters : Error("Wrong or null parameters")
        object AssetNotFoundInCache : Error("Asset not found in cache")
        object NoSurveyAvailable : Error("No survey available")
        data class AdvertisingIdRetrieval(val e: Exception) : Error("Advertising id retrieval failed", e)
        data class GoogleServicesError(val reason: String) : Error(reason)
        /**
         * Joins the descriptions with the default ", " separator, so two errors give, for example,
         * "Interrupted, No advertising id".
         */
        data class GroupError(val errors: List<Error>) : Error(errors.joinToString { it.description })
        data class ExecuteMultipleException(val e: Exception) : Error("Running the steps failed", e)
        data class ApiError(val code: Int) : Error("The server answered $code")
        data class IOError(val e: Exception) : Error("Input or output failed", e)
    }
}

val Result<*>.succeeded: Boolean get() = this is Result.Success

val Result<*>.failed: Boolean get() = this is Result.Error
