package ads.core

enum class AdType {
    Banner,

    Interstitial,

    Rewarded,

    Native,

    None;

    /** Single-bit mask of this type; [None] has no bit. */
    fun toBitFlag(): Int {
        // Built from ordinal, so reordering the constants changes the masks: Rewarded is 4.
        return if (this == None) 0 else 1 shl ordinal
    }
}
