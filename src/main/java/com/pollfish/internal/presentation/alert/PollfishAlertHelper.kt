package com.pollfish.internal.presentation.alert

/**
 * Handed to the survey panel; the panel shows no alerts of its own yet.
 */
internal class PollfishAlertHelper
