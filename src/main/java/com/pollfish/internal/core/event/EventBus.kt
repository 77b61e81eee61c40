package com.pollfish.internal.core.event

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Carries what the survey page reports to whoever listens.
 */
internal class EventBus {

    enum class Event { SURVEY_COMPLETED, USER_NOT_ELIGIBLE, CLOSED }

    /**
     * Subscribing during a post is allowed. Listeners run on the posting thread in subscription
     * order.
     */
    private val listeners = ConcurrentLinkedQueue<(Event) -> Unit>()

    fun subscribe(listener: (Event) -> Unit) {
        listeners.add(listener)
    }

    fun post(event: Event) {
        listeners.forEach { it(event) }
    }
}
