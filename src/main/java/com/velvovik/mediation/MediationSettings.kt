package com.velvovik.mediation

import org.json.JSONObject

/**
 * The parsed settings of one network in the configuration.
 */
class MediationSettings(json: String) : JSONObject(json)
