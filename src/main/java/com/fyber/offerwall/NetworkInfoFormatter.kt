/*
 * Renders a titled tree of networks for a debug report, one child per network listing its instance
 * id and, for most instance types, its pricing value.
 */
@file:JvmName("NetworkInfoFormatter")

package com.fyber.offerwall

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.offerwall.MediationDebugReport.TreeNode

fun formatNetworks(title: String, networks: List<NetworkModel>?, required: Boolean): String {
    // Null and empty lists both fall through to the run branch. Example: one network named A,
    // instance id 7, type 1, pricing 2.5 becomes "Network name: A" with children "instance id: 7"
    // and "pricing value: 2.5", rendered under the title after a leading newline.
    return networks?.takeIf { it.isNotEmpty() }?.map {
        val advancedBiddingValues = ArrayList<TreeNode>(2).apply {
            add(TreeNode("instance id: ${it.instanceId}", emptyList()))
            // Instance type 4 (non-traditional) omits the pricing value line; the instance id line is always present.
            if (it.instanceType != 4) {
                add(TreeNode("pricing value: ${it.pricingValue}", emptyList()))
            }
        }
        TreeNode("Network name: ${it.name}", advancedBiddingValues)
    }
        ?.let {
            "\n" + TreeNode(title, it).render()
        } ?: run {
        // With no networks, a required section still shows the title with a single None child; an
        // optional one is left out as an empty string.
        if (required) {
            // required but not present
            "\n" + TreeNode(title, listOf(TreeNode("None", emptyList()))).render()
        } else {
            ""
        }
    }
}
