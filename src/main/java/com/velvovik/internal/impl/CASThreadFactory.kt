/*
 * Wraps the default thread factory and names each thread CASHandler-1, CASHandler-2 and so on,
 * using an atomic counter per factory instance.
 */
package com.velvovik.internal.impl

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class CASThreadFactory : ThreadFactory {
    private val defaultFactory = Executors.defaultThreadFactory()
    private val threadCount = AtomicInteger(0)
    override fun newThread(r: Runnable): Thread {
        val thread = defaultFactory.newThread(r)
        thread.name = "CASHandler-${threadCount.incrementAndGet()}"
        return thread
    }
}
