package ad.mediation

/** Folds a value's hash into an accumulated hash code. */
object HashCodes {
    /**
     * A null value counts as 0: a hash of 5, accumulated 2 and factor 31 give (5 + 2) * 31 = 217.
     */
    fun combine(value: Any?, accumulated: Int, factor: Int): Int = ((value?.hashCode() ?: 0) + accumulated) * factor
}
