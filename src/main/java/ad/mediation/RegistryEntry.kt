package ad.mediation

/** An ad kept in a [RegistryMaps], of the network's ad type [T]. */
interface RegistryEntry<T>
