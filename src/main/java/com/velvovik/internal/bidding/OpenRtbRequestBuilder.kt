/*
 * Writes an OpenRTB-style JSON bid request with a JSONStringer, filling the device, regulation,
 * app, impression and user sections from CoreServices.platform, CoreServices.privacy and the
 * targeting options. requestBid stores the floor, starts the timeout timer and attaches this
 * builder to the unit, which then drives the add methods. JSONStringer is a sequential writer, so
 * these methods only append keys to whatever object is currently open. createBidRequest leaves the
 * root object open, and addApp and addImpression leave their own objects open, for the caller to
 * close in the right nesting order.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.os.Build
import ads.core.AdSize2
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.mediation.RequestTimeoutTimer
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.bidding.BidRequestBuilder
import com.velvovik.mediation.bidding.BiddingUnit
import org.json.JSONStringer
import mediation.AdManagerBuilder

import kotlin.math.roundToInt
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.math.floor

internal class OpenRtbRequestBuilder(
    override val context: Context,
    adSize: AdSize2?
) : RequestTimeoutTimer(), BidRequestBuilder {

    /**
     * The USD floor written by addBidFloor. It stays 0.0 until requestBid sets it, so requestBid
     * must run before addImpression.
     */
    private var bidFloor = 0.0

    /**
     * One id per builder instance, used as both the request id and the impression id.
     */
    private val requestId = UUID.randomUUID().toString()

    override fun addScreenSize(source: JSONStringer): JSONStringer {
        val metrics = context.resources.displayMetrics
        // Writes raw pixel sizes into whichever object the caller has open; no object is opened
        // here.
        source.key("w").value(metrics.widthPixels)
        source.key("h").value(metrics.heightPixels)
        return source
    }

    override fun addBannerSize(adSize: AdSize2?, content: JSONStringer): JSONStringer {
        if (adSize != null) {
            // Only the height picks the size. A height of 250 or more gives 300x250, 90 to 249
            // gives 728x90, and anything smaller gives 320x50. A null size writes nothing.
            val maxSize = adSize.height
            if (maxSize > 249) {
                content.key("w").value(300L)
                content.key("h").value(250L)
            } else if (maxSize > 89) {
                content.key("w").value(728L)
                content.key("h").value(90L)
            } else {
                content.key("w").value(320L)
                content.key("h").value(50L)
            }
        }
        return content
    }

    // Screen size in density-independent pixels
    override fun addScreenSizeInDp(source: JSONStringer): JSONStringer {
        val metrics = context.resources.displayMetrics
        // Pixels divided by density, rounded to the nearest whole number: 1080 px at density 2.625
        // is 411.43, which gives 411.
        source.key("w").value((metrics.widthPixels / metrics.density).roundToInt())
        source.key("h").value((metrics.heightPixels / metrics.density).roundToInt())
        return source
    }

    override fun addApp(
        id: String,
        publisherId: String,
        source: JSONStringer
    ): JSONStringer {
        // The app object is opened but not closed here, so the caller must end it. The publisher
        // object is only written when an id is given.
        source.key("app").`object`()
        source.key("id").value(id)
        if (publisherId.isNotEmpty()) {
            source.key("publisher").`object`().key("id").value(publisherId).endObject()
        }
        addAppBundle(source)
        return source
    }

    fun addAppBundle(source: JSONStringer): JSONStringer {
        val packageName = context.applicationContext.packageName
        source.key("bundle").value(packageName)
        // A store URL is added only when the installer package matches the Play Store.
        if (CoreServices.platform.installerPackage == "com.android.vending") {
            source.key("storeurl").value("https://play.google.com/store/apps/details?id=$packageName")
        }
        source.key("privacypolicy").value(1L)

        CoreServices.platform.appName?.let { title ->
            source.key("name").value(title)
        }
        CoreServices.platform.appVersion?.let { version ->
            source.key("ver").value(version)
        }
        return source
    }

    override fun addImpression(
        placementId: String,
        displayManager: String?,
        displayManagerVersion: String?,
        source: JSONStringer
    ): JSONStringer {
        // The imp array and its first object stay open so the caller can add format fields;
        // closeImp ends both.
        source.key("imp").array().`object`()
        source.key("id").value(requestId)
        source.key("tagid").value(placementId)
        displayManager?.let { source.key("displaymanager").value(it) }
        displayManagerVersion?.let { source.key("displaymanagerver").value(it) }
        addBidFloor(source)
        return source
    }

    fun addBidFloor(source: JSONStringer): JSONStringer {
        // The floor is rounded down to whole cents, so 1.239 becomes floor(123.9) / 100 = 1.23.
        source.key("bidfloor").value(floor(bidFloor * 100.0) / 100.0)
            .key("bidfloorcur").value("USD")
            .key("secure").value(CoreServices.platform.secureRequest)
        return source
    }

    override fun closeImp(source: JSONStringer): JSONStringer {
        return source.endObject().endArray()
    }

    override fun createBidRequest(auctionType: Int): JSONStringer {
        val stringer = JSONStringer().`object`()
        stringer.key("id").value(requestId)
        // A zero or negative auction type leaves out the "at" key.
        if (auctionType > 0) {
            stringer.key("at").value(auctionType)
        }
        stringer.key("device").`object`()
        addDeviceInfo(stringer)
        stringer.endObject()
        stringer.key("regs").`object`()
        addRegulations(stringer)
        stringer.endObject()
        // These settings go straight into the root object after device and regs, and the root is
        // returned still open.
        addAuctionSettings(stringer)
        return stringer
    }

    fun addAuctionSettings(source: JSONStringer): JSONStringer {
        source.key("cur").array().value("USD").endArray()
        source.key("tmax").value(2000L)
        if (CoreServices.isTestMode()) source.key("test").value(1L)
        return source
    }

    fun addDeviceInfo(source: JSONStringer): JSONStringer {
        val deviceInfo = CoreServices.platform

        source.key("geo").`object`().run {
            // Type stays 0, and is not written, when neither country nor location is known. The
            // country sets it to 2, and a location, checked afterwards, overrides it to 1.
            var type = 0
            deviceInfo.countryCode?.let {
                key("country").value(it)
                type = 2
            }
            AdManagerBuilder.targetingOptions.location?.let { location ->
                key("lat").value(location.latitude)
                key("lon").value(location.longitude)
                key("accuracy").value(location.accuracy)
                type = 1
            }
            if (type > 0) {
                key("type").value(type)
            }
            endObject()
        }
        source.key("ua").value(deviceInfo.userAgent)
        source.key("dnt").value(0L)
        source.key("lmt").value(deviceInfo.limitAdTracking)
        deviceInfo.ipv4?.let {
            source.key("ip").value(it)
        }
        deviceInfo.ipv6?.let {
            source.key("ipv6").value(it)
        }
        deviceInfo.advertisingId?.let {
            source.key("ifa").value(it)
        }
        source.key("devicetype").value(deviceInfo.deviceType)
        source.key("make").value(Build.MANUFACTURER)
        source.key("model").value(Build.MODEL)
        source.key("os").value("Android")
        source.key("osv").value(Build.VERSION.RELEASE)
        source.key("language").value(Locale.getDefault().language)
        source.key("carrier").value(deviceInfo.carrier)
        source.key("connectiontype").value(CoreServices.connectionType)
        // The MD5 device id is only sent when the privacy audience value is not 1.
        if (CoreServices.privacy.audience != 1) {
            deviceInfo.deviceIdMd5?.let {
                source.key("dpidmd5").value(it)
            }
        }

        // The device size uses raw pixels, with the density and dpi alongside.
        val metrics = context.resources.displayMetrics
        source.key("w").value(metrics.widthPixels)
        source.key("h").value(metrics.heightPixels)
        source.key("pxratio").value(metrics.density)
        source.key("ppi").value(metrics.densityDpi)
        // The device ext object is always written, even empty when there is no vendor id.
        source.key("ext").`object`().run {
            deviceInfo.vendorId?.let {
                key("ifv").value(it)
            }
            endObject()
        }
        return source
    }

    override fun addUser(source: JSONStringer, vararg extensionsObject: Pair<String, Any>): JSONStringer {
        source.key("user").`object`()
        // A non-empty CoreServices.userId wins. Otherwise the first non-null of advertising id,
        // vendor id and MD5 device id is used.
        source.key("id").apply {
            if (CoreServices.userId.isNotEmpty()) value(CoreServices.userId)
            else {
                val id = CoreServices.platform.advertisingId
                    ?: CoreServices.platform.vendorId
                    ?: CoreServices.platform.deviceIdMd5
                value(id)
            }
        }
        source.addUserData()

        source.key("ext").`object`().run {
            // Consent is only written under the "gdpr" regulation when the privacy value is
            // non-null, as the string "1" or "0".
            if (CoreServices.privacy.regulation == "gdpr") {
                CoreServices.privacy.getNullableBoolean("")?.let { consent ->
                    key("consent").value(if (consent) "1" else "0")
                }
            }

            // Extension pairs are written in the order given, after any consent key.
            for (ext in extensionsObject) {
                key(ext.first).value(ext.second)
            }
            endObject()
        }
        return source
    }

    override fun hasUserData(): Boolean {
        // True whenever either an IPv4 or an IPv6 address is known.
        return CoreServices.platform.ipv4 != null || CoreServices.platform.ipv6 != null
    }

    fun addRegulations(source: JSONStringer): JSONStringer {
        // COPPA is only written when the privacy value is non-null, as 1 or 0.
        CoreServices.privacy.getOptionalBoolean("")?.let {
            source.key("coppa").value(if (it) 1L else 0L)
        }
        source.key("ext").`object`().run {
            // The gdpr flag is always present, as 1 or 0.
            key("gdpr").value(if (CoreServices.privacy.gdprApplies) 1L else 0L)
            key("us_privacy").value(CoreServices.privacy.getRawString(""))
            endObject()
        }
        return source
    }

    fun requestBid(unit: BiddingUnit, floor: Double) {
        // The floor must be stored before the unit gets this builder, because addBidFloor reads it
        // during building.
        bidFloor = floor
        startTimer(unit)
        unit.setRequestId(requestId)
        unit.attachBuilder(this)
    }

    /**
     * Appends gender and year of birth to the user object that addUser has open, between the id
     * and the ext object.
     */
    private fun JSONStringer.addUserData() {
        val user = AdManagerBuilder.targetingOptions
        if (user.gender == 1) {
            key("gender").value("M")
        } else if (user.gender == 2) {
            key("gender").value("F")
        }
        if (user.age > 0) {
            try {
                // The year of birth is the current calendar year minus the age, so an age of 30
                // gives the current year minus 30. A failure is logged and skips only this key.
                val year = Calendar.getInstance().get(Calendar.YEAR) - user.age
                key("yob").value(year)
            } catch (e: Throwable) {
                ErrorLogger.logError(e, "Calculate User year of birth failed: ", "CAS.AI", e)
            }
        }
    }
}
