package com.velvovik.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * The application and the activity the SDK shows on.
 */
interface ContextService {
    fun getApplication(): Application

    fun getContext(): Context

    /**
     * Nullable counterpart of getContext; callers must handle null.
     */
    fun getContextOrNull(): Context?

    fun getResumedActivity(): Activity?
}
