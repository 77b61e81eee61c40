/*
 * Exposes the given linked list of networks under the List type, without copying it.
 */
package ad.mediation

import java.util.LinkedList

class RelevantNetworks(relevantNetworks: LinkedList<MediationNetwork>) {
    val networks: List<MediationNetwork> = relevantNetworks
}
