package com.velvovik.internal

/**
 * Marks a function kept separate so the classes it uses load only when it is called.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class NotInlineFunction
