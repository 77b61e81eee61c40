/*
 * Holds a network name and its manager; getter and add2Setter are never stored.
 */
package ads.core

class AdConfigurator(
    val networkName: String?,
    val manager: AdManager,
    getter: String?,
    add2Setter: Boolean
)
