/*
 * Fixed framework facts: the flavour is the literal "android", and one constant supplies both
 * getSdkVersion and retrieveFrameworkInfo, so the two can never disagree.
 */
package com.pollfish.internal.data.framework

import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import com.pollfish.internal.model.FrameworkInfo

internal class FrameworkInfoRepositoryImpl : FrameworkInfoRepository {

    override fun getFlavour(): String = "android"

    override fun getSdkVersion(): String = SDK_VERSION

    override fun retrieveFrameworkInfo() = FrameworkInfo(sdkVersion = SDK_VERSION)

    private companion object {
        const val SDK_VERSION = "1.0"
    }
}
