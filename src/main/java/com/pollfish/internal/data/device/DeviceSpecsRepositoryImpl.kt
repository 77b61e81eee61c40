/*
 * Reads device facts from Android: OS release, default locale, wall clock, and screen pixel size
 * from the held application context's display metrics.
 */
package com.pollfish.internal.data.device

import android.content.Context
import android.os.Build
import com.pollfish.internal.domain.device.DeviceSpecsRepository
import com.pollfish.internal.model.DeviceSpecs
import java.util.Locale

internal class DeviceSpecsRepositoryImpl(context: Context) : DeviceSpecsRepository {

    /**
     * Keeps the application context of whatever context is given, here and in update.
     */
    private var context: Context = context.applicationContext

    /**
     * Read again on every access, never cached.
     */
    override val operatingSystemVersion: String get() = Build.VERSION.RELEASE

    override val locale: String get() = Locale.getDefault().toString()

    override fun getCurrentTimestamp(): Long = System.currentTimeMillis()

    /**
     * Screen size is read at call time, so each call reflects the current display metrics.
     */
    override fun retrieveDeviceSpecs(): DeviceSpecs = context.resources.displayMetrics.let {
        DeviceSpecs(Build.MANUFACTURER, Build.MODEL, it.widthPixels, it.heightPixels)
    }

    fun update(context: Context) {
        this.context = context.applicationContext
    }
}
