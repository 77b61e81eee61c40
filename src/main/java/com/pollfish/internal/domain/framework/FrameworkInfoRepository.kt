/*
 * SDK facts: a flavour string, the SDK version, and a FrameworkInfo carrying that version.
 */
package com.pollfish.internal.domain.framework

import com.pollfish.internal.model.FrameworkInfo

internal interface FrameworkInfoRepository {
    fun getFlavour(): String
    fun getSdkVersion(): String
    fun retrieveFrameworkInfo(): FrameworkInfo
}
