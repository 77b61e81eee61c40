package com.velvovik.internal.integration

import android.app.Activity
import com.velvovik.internal.impl.AdsManagerImpl
import com.velvovik.internal.lastpagead.LastPageAgent
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationRequest2
import ads.core.LastPageAd as LastPageContent

/**
 * The test ad shown in test mode when no network has one: the manager's last page, or a plain test
 * page.
 */
internal class ActivityAgent(
    activity: Activity,
    controller: MediationRequest2,
    manager: AdsManagerImpl
) : LastPageAgent(
    manager.getLastPage() ?: LastPageContent("Test Ad", activity.packageName, "", "", ""),
    controller.waterfallManager,
    MediationNetworkInfo("TestAd", controller.typeName)
)
