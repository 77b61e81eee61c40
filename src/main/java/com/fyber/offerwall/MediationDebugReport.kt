/*
 * Builds plain-text debug reports as trees of labelled TreeNode lines covering network results,
 * mediation requests and timings. TreeNode.render draws a tree with box-drawing branch characters.
 * renderBox frames header and body text in a bordered box whose width fits the longest line. The
 * object holds no state, so every builder and renderer depends only on its arguments.
 */
package com.fyber.offerwall

import android.view.Gravity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object MediationDebugReport {

    fun buildNetworkResultNode(
        result: NetworkResult,
    ): TreeNode {
        val children = mutableListOf<TreeNode>()
        children.add(TreeNode("instance id: ${result.networkModel.instanceId}"))
        children.add(TreeNode("pricing value: ${result.pricingValue}"))
        // Failures of type NOT_YET_REQUESTED are left out. A non-success result whose fetchFailure
        // is null still passes this check and prints "null".
        if (result.fetchResult.isSuccess
            || result.fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED
        ) {
            val resultString =
                if (result.fetchResult.isSuccess) "Fill" else result.fetchResult.fetchFailure.toString()
            children.add(TreeNode("fetch result: $resultString"))
        }

        return TreeNode("Network name: ${result.networkModel.name}", children)
    }

    fun buildMediationRequestNode(
        mediationRequest: MediationRequest?,
    ): TreeNode {
        val children = mutableListOf<TreeNode>()

        if (mediationRequest != null) {
            children.add(TreeNode("Mediation session id: ${mediationRequest.mediationSessionId}"))
            children.add(TreeNode("Is auto-request: ${mediationRequest.isAutoRequest}"))
            children.add(TreeNode("Is testsuite request: ${mediationRequest.isTestSuiteRequest}"))
            // Only banner requests get an extra section. Other ad types show just the three lines
            // above.
            when (mediationRequest.adType) {
                Constants.AdType.BANNER -> {
                    val bannerSections = mutableListOf<TreeNode>()
                    bannerSections.add(TreeNode("Is refresh: ${mediationRequest.isRefresh}"))

                    val optionsSection = mediationRequest.internalBannerOptions?.let { options ->
                        val optionSections = mutableListOf<TreeNode>()
                        optionSections.add(
                            TreeNode(
                                when {
                                    options.container != null -> "User managed view"
                                    options.position == Gravity.TOP -> "Shown at the top"
                                    options.position == Gravity.BOTTOM -> "Shown at the bottom"
                                    else -> "No idea"
                                }
                            )
                        )
                        optionSections.add(
                            TreeNode(
                                if (options.bannerSize == BannerSize.SMART) "SMART" else "MREC"
                            )
                        )
                        optionSections.add(
                            TreeNode(if (options.isAdaptive) "Adaptive" else "Non adaptive")
                        )
                        optionSections.add(TreeNode("Refresh mode - ${options.refreshMode}"))
                        TreeNode("Options:", optionSections)
                    } ?: TreeNode("Options: No banner options")

                    bannerSections.add(optionsSection)
                    // Reports true only when the framework name is exactly "unity3d".
                    bannerSections.add(TreeNode("Is this using a popup window: " + (Framework.framework == "unity3d")))

                    children.add(
                        TreeNode(
                            "Banner",
                            bannerSections
                        )
                    )
                }
                else -> {}
            }
        } else {
            children.add(TreeNode("No mediation request"))
        }
        return TreeNode(
            "Request",
            children
        )
    }

    fun buildTimingNode(
        description: String,
        startTimestamp: Long,
        endTimestamp: Long,
    ): TreeNode {
        return TreeNode(
            description,
            listOf(
                TreeNode("Start time: - ${formatDuration(startTimestamp)}"),
                TreeNode("End time: - ${formatDuration(endTimestamp)}"),
                TreeNode("Duration - ${(endTimestamp - startTimestamp).toDuration(DurationUnit.MILLISECONDS)}")
            )
        )
    }

    /**
     * Each line becomes "┃ " plus the line padded to innerWidth - 1 plus "┃", so every row spans
     * innerWidth characters between the borders. Because renderBox passes the longest length plus
     * 2, each line keeps at least one trailing space and is never cut.
     */
    private fun prefixLinesWithBorder(innerWidth: Int, content: String): String {
        return buildString {
            content.lines().forEachIndexed { index, line ->
                if (index > 0) {
                    append("\n")
                }
                append("┃ ")
                append(line.padEnd(innerWidth - 1))
                append("┃")
            }
        }
    }

    /**
     * The long is formatted as a date-time instant, so minutes, seconds and milliseconds come from
     * that calendar value. Below one hour the hour field is written as a literal "00" rather than
     * read from the calendar.
     */
    private fun formatDuration(timestampMillis: Long): String {
        return if (timestampMillis >= TimeUnit.HOURS.toMillis(1)) {
            String.format(
                Locale.ENGLISH,
                "%1\$tH:%1\$tM:%1\$tS.%1\$tL",
                timestampMillis
            )
        } else {
            String.format(
                Locale.ENGLISH,
                "00:%1\$tM:%1\$tS.%1\$tL",
                timestampMillis
            )
        }
    }

    fun renderBox(headerContent: String?, bodyContent: String?): String = buildString {
        val header = headerContent?.replace("\t", "  ") ?: ""
        val body = bodyContent?.replace("\t", "  ") ?: ""
        // Tabs become two spaces first, so widths count them as two. For example, a header "abc"
        // and body lines "hello" and "hi" give 5 + 2 = 7. A null or empty header and body still
        // give 2.
        val maxInnerWidth = maxOf(header.lines().maxOfOrNull { it.length } ?: 0, body.lines().maxOfOrNull { it.length } ?: 0) + 2  // 2 spaces for padding

        append("┏")
        append("━".repeat(maxInnerWidth))
        append("┓\n")

        // A blank or null header drops both its lines and the divider, so the body sits directly
        // under the top border.
        header.ifBlank { null }?.also { headerValue ->
            append(prefixLinesWithBorder(maxInnerWidth, headerValue))
            append("\n┠")
            append("─".repeat(maxInnerWidth))
            append("┨\n")
        }

        // A blank body adds no rows, so with a blank header as well only the top and bottom
        // borders are drawn.
        body.ifBlank { null }?.also { bodyValue ->
            append(prefixLinesWithBorder(maxInnerWidth, bodyValue))
            append("\n")
        }

        append("┗")
        append("━".repeat(maxInnerWidth))
        append("┛")
    }

    data class TreeNode(
        val node: String,
        val children: List<TreeNode> = emptyList(),
    ) {
        /**
         * Renders each child recursively and drops blank lines. The child's first line gets a
         * branch prefix, and its later lines get a continuation that keeps the parent's vertical
         * bar. The last child uses "└── " and plain spaces so no bar trails below it. For example,
         * A with children B and C renders as "A", "├── B", "└── C".
         */
        fun render(): String {
            val sb = StringBuilder(node)
            children.forEachIndexed { index, child ->
                val isLast = index == children.lastIndex
                val prefix = if (isLast) "└── " else "├── "
                val continuation = if (isLast) "    " else "│   "

                val childStr = child.render().lines().filterNot { it.isBlank() }

                childStr.forEachIndexed { lineIndex, line ->
                    sb.append("\n")
                    sb.append(
                        if (lineIndex == 0) line.prependIndent(prefix)
                        else line.prependIndent(continuation)
                    )
                }
            }
            return sb.toString()
        }
    }
}
