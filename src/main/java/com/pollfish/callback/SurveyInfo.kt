package com.pollfish.callback

/**
 * Handed to the survey received and survey completed listeners.
 */
class SurveyInfo internal constructor()
