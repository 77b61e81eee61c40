package sa

/**
 * Thrown for an ad format a network does not serve.
 */
class AdTypeException : Exception()
