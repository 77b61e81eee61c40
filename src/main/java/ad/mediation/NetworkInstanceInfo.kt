/*
 * Supplies a network name and instance id as a parameter map under the keys instance_id and
 * network_name.
 */
package ad.mediation

internal class NetworkInstanceInfo(private val networkName: String, private val instanceId: String) :
    ParamsSource {

    override fun toMap(): Map<String, *> = mapOf(
        "instance_id" to instanceId,
        "network_name" to networkName
    )
}
