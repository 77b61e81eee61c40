package rendering

/** The version of the renderer that shows the SDK's own ads, released with the SDK. */
object RendererInfo {
    /**
     * A fixed value, so it must be updated by hand whenever the renderer changes.
     */
    @JvmStatic
    fun getVersion(): String = "3.43.0"
}
