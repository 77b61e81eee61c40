package com.fyber.offerwall

/** How the test suite was opened; the value goes with the activity's intent as "opening_method". */
enum class TestSuiteOpeningMethod(val value: String) {
    /**
     * These strings are what the activity receives, so renaming one changes the intent extra.
     */
    POPUP("popup"), DEBUG_HEADERS("debug_headers"), ADB_SETPROP("adb_setprop")
}
